/*
 * Helpers for the Robolectric tests that drive the app's screens. signIn stores a session through
 * the app's SessionManager, so it has to run before the screen that reads the session is built.
 * until is the only waiting loop, and next and untilImage both poll through it. open builds a
 * screen from the Intent that next caught, and text and texts read what a screen shows.
 */
package com.melrario.clinkedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.clinkedit.util.SessionManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: signing in a user of stubs/backend.tsv, waiting for the backend, following screens. */
final class Screens {

    static void signIn(String id, String name, String email) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id, name, email, "9876543210");
    }

    /**
     * Runs the main looper until done holds, while the app's requests go on in the background; the
     * clock goes on with it, for the delayed messages of Picasso's dispatcher.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Checks done before every round, so a condition that already holds returns at once.
        // Otherwise each round sleeps 20 ms of real time and then idles the looper for 20 ms, and
        // it gives up after 20 s, which is about 1000 rounds.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The next screen that activity started, waited for. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so a later call gives the screen
        // started after it. The one-slot array carries the result out of the lambda.
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the intent names. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the image view shows a loaded image of that height (dommy is 48 high). */
    static void untilImage(ImageView view, int height) throws InterruptedException {
        until(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height);
    }

    /** The texts that a screen shows, one a line. */
    static String texts(View view) {
        // A view that is not visible gives nothing, and neither do its children, because the walk
        // stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty field with the hint Email gives
            // "Email\n". With no text and no hint, the view gives nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            return text != null ? text + "\n" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
