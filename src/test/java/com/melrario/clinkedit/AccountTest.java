/*
 * Robolectric tests of sign-in, sign-up, account-picker sign-in, logout and the messaging token. A
 * session field built on the application context reads the same preferences file the screens
 * write, so each test checks the stored user directly after driving the screens. Emails that must
 * be new are made unique with System.nanoTime, so repeated runs still register fresh accounts on a
 * backend that keeps its users.
 */
package com.melrario.clinkedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melrario.clinkedit.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Sign in, sign up, Google sign-in, logout and the token, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The platform returns one shared preferences object per file name, so reads here see the
     * screens' writes at once.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /**
     * Returns the field's error right after typing; callers ignore it and read errors after the
     * click instead.
     */
    private static String type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field.getError() == null ? null : field.getError().toString();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The sign-in screen's submit button has the id button_signup; the result is the error on
     * errorField after validation.
     */
    private static String signIn(ActivitySigninSignup screen, String email, String password, int errorField) {
        type(screen, R.id.editText_user, email);
        type(screen, R.id.editText_password, password);
        screen.findViewById(R.id.button_signup).performClick();
        return error(screen, errorField);
    }

    @Test
    public void signInChecksItsFields() {
        ActivitySigninSignup screen = Robolectric.setupActivity(ActivitySigninSignup.class);
        // Each case breaks one input (an empty email, an empty password, then a malformed email)
        // and reads the error on that field.
        assertEquals("Please Enter Email Id", signIn(screen, "", "x", R.id.editText_user));
        assertEquals("Please enter Password", signIn(screen, "ravi@mail.example", "", R.id.editText_password));
        assertEquals("Please enter valid Email Id", signIn(screen, "ravi.mail.example", "x", R.id.editText_user));
        // No check passed, so no screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signInWithTokenKeepsTheUserAndOpensOffers() throws Exception {
        // Delivering the instance-id event makes the service store the current token, which
        // getNoty must then return.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), session.getNoty());

        ActivitySigninSignup screen = Robolectric.setupActivity(ActivitySigninSignup.class);
        // A wrong password gets a toast with the server's answer and leaves the session signed
        // out.
        signIn(screen, "ravi@mail.example", "wrong", R.id.editText_user);
        Screens.until(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());

        signIn(screen, "ravi@mail.example", "ravi1234", R.id.editText_user);
        // A successful sign-in opens the offer list and stores the backend's id and name for the
        // user.
        assertEquals(ActivityProductlist.class.getName(), Screens.next(screen).getComponent().getClassName());
        assertEquals("1", session.getUserID());
        assertEquals("Ravi Kumar", session.getUserDetails().get("name"));
    }

    /**
     * Fills every field, with a fixed phone number, then submits, so each case changes only the
     * fields under test.
     */
    private static ActivitySignup signUp(String name, String email, String password, String confirm) {
        ActivitySignup screen = Robolectric.setupActivity(ActivitySignup.class);
        type(screen, R.id.EditText_username, name);
        type(screen, R.id.editText_mail, email);
        type(screen, R.id.editText_phone, "9000000000");
        type(screen, R.id.editText_password, password);
        type(screen, R.id.editText_confirmpassword, confirm);
        screen.findViewById(R.id.button_signup).performClick();
        return screen;
    }

    @Test
    public void signUpChecksItsFields() {
        // Each case breaks one field and reads the error shown on that field.
        assertEquals("please enter your name", error(signUp("", "a@mail.example", "p", "p"), R.id.EditText_username));
        assertEquals("please enter Email Id", error(signUp("Asha Rao", "", "p", "p"), R.id.editText_mail));
        assertEquals("Password Doesn't Matched", error(signUp("Asha Rao", "a@mail.example", "p", "q"), R.id.editText_confirmpassword));
        assertEquals("Please enter valid Email Id", error(signUp("Asha Rao", "a@mail", "p", "p"), R.id.editText_mail));
    }

    @Test
    public void signUpRegistersOnceAnEmail() throws Exception {
        // Unique per run, so the first registration can't collide with an account from an earlier
        // run.
        String email = "asha" + System.nanoTime() + "@mail.example";
        // The ampersands in name and password check that these values survive the request, since
        // the later sign-in must use this password and read back this name.
        ActivitySignup screen = signUp("Asha & Rao", email, "asha&1234", "asha&1234");
        assertEquals(ActivitySigninSignup.class.getName(), Screens.next(screen).getComponent().getClassName());
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());

        // A second sign-up with the same email, even with other details, is refused with a toast
        // and stays on the screen.
        screen = signUp("Asha Rao", email, "asha1234", "asha1234");
        Screens.until(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Signing in with the first password shows that the stored account is the first
        // registration.
        ActivitySigninSignup signIn = Robolectric.setupActivity(ActivitySigninSignup.class);
        signIn(signIn, email, "asha&1234", R.id.editText_user);
        assertEquals(ActivityProductlist.class.getName(), Screens.next(signIn).getComponent().getClassName());
        assertEquals("Asha & Rao", session.getUserDetails().get("name"));
    }

    /**
     * A null result stands for a cancelled picker; otherwise the account extras come back as
     * RESULT_OK and the offer list must open.
     */
    private void pickGoogleAccount(Intent result) throws Exception {
        ActivitySigninSignup screen = Robolectric.setupActivity(ActivitySigninSignup.class);
        screen.findViewById(R.id.imageView_googleplus).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        if (result != null) {
            assertEquals(ActivityProductlist.class.getName(), Screens.next(screen).getComponent().getClassName());
        }
    }

    @Test
    public void googleSignInRegistersThenSignsIn() throws Exception {
        // A fresh id and email per run make the first pick a registration.
        String id = String.valueOf(System.nanoTime());
        Intent account = new Intent().putExtra("displayName", "Asha & Rao")
                .putExtra("email", "asha.g" + id + "@mail.example").putExtra("id", id);

        // Cancelling leaves the session signed out.
        pickGoogleAccount(null);
        assertFalse(session.isLoggedIn());

        pickGoogleAccount(account);
        String userId = session.getUserID();
        assertEquals("Asha & Rao", session.getUserDetails().get("name"));

        // Logging out starts the sign-in screen; clearing that intent leaves the queue of started
        // activities empty for the next pick.
        session.logoutUser(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pickGoogleAccount(account);
        // The second pick of the same account signs in to the user created by the first one
        // instead of registering again.
        assertEquals(userId, session.getUserID());
        assertEquals("Asha & Rao", session.getUserDetails().get("name"));
    }

    @Test
    public void logoutForgetsTheUserAndOpensSignIn() throws Exception {
        Screens.signIn("1", "Ravi Kumar", "ravi@mail.example");
        // The token is set before logout to show that logout keeps it.
        session.createNoty("token");
        ActivityProductlist offers = Robolectric.setupActivity(ActivityProductlist.class);
        // Logout sits in the popup opened by the overflow item, so the test calls the popup's
        // listener directly.
        shadowOf(offers).clickMenuItem(R.id.optionmenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.item_logout));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySigninSignup.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set so that back can't reach the offer list after logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserID());
        // Only the user's keys are removed; the token survives.
        assertEquals("token", session.getNoty());
    }
}
