/*
 * Robolectric tests of the account screens, run against a backend serving the data described in
 * the comment on open. Each test signs a user in through Screens, opens a screen and waits until
 * the asynchronous load has filled the view. It then checks texts, visibility, colors and the
 * intents that clicks start. Users 1, 2 and 9 give a balance above 250, a smaller one and none,
 * which covers both branches of each screen.
 */
package com.melrario.clinkedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My Account, My Earning, My Receipt, the receipt image, notifications, privacy and terms. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** User 1 of stubs/backend.tsv has Rs. 270 verified, user 2 Rs. 40, user 9 nothing at all. */
    private static <T extends Activity> T open(String userId, Class<T> screen) {
        // The session must exist before the screen is created, since loads such as
        // ActivityNotification's read the user id when they start.
        Screens.signIn(userId, "Ravi Kumar", "ravi@mail.example");
        return Robolectric.setupActivity(screen);
    }

    private static void untilListed(Activity screen, int listId, int count) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        // Counts the adapter's rows, so it waits for data rather than for laid-out views.
        Screens.until(() -> list.getAdapter().getCount() == count);
    }

    private static void untilToast(String text) throws InterruptedException {
        // Toasts come from the response handling, so waiting for the text also waits for the
        // response to be processed.
        Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myAccountFrom250ShowsProfileAndRedeem() throws Exception {
        ActivityMyAccount account = open("1", ActivityMyAccount.class);
        // The redeem button exists only after loading, so its presence marks the end of the load
        // for user 1.
        Screens.until(() -> account.findViewById(R.id.btn_redeem) != null);
        assertEquals(View.GONE, account.findViewById(R.id.textView_info).getVisibility());
        assertEquals("Name :   Ravi Kumar", Screens.text(account, R.id.textView_name));
        // User 1's Rs. 270 is above the 250 in the test's name, which gives the profile and the
        // redeem button.
        assertEquals("Rs. 270", Screens.text(account, R.id.tv_balance));
        account.findViewById(R.id.btn_redeem).performClick();
        Intent mail = shadowOf(account).getNextStartedActivity();
        // The button starts an email intent addressed to the redeem mailbox.
        assertArrayEquals(new String[]{"redeem@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void myAccountUnder250ShowsTheInfoOnly() throws Exception {
        // Both Rs. 40 and no earnings fall below the limit: the info text shows and the redeem
        // button isn't in the view tree at all.
        for (String user : new String[]{"2", "9"}) {
            ActivityMyAccount account = open(user, ActivityMyAccount.class);
            Screens.until(() -> account.findViewById(R.id.textView_info).getVisibility() == View.VISIBLE);
            assertNull(account.findViewById(R.id.btn_redeem));
        }
    }

    @Test
    public void myEarningSumsTheVerifiedReceipts() throws Exception {
        ActivityUserEarning earning = open("1", ActivityUserEarning.class);
        untilListed(earning, R.id.product_List, 2);
        ListView list = earning.findViewById(R.id.product_List);
        // A row lists name, amount, date and status; with 270 in all, the second verified receipt
        // is worth 270 − 150 = 120.
        assertEquals("Basmati Rice 5 kg\nRs. 150\n2026-11-20\nVerified\n", Screens.texts(list.getAdapter().getView(0, null, list)));
        assertEquals("Your Earnings : 270 INR", Screens.text(earning, R.id.textView_total_earning));
        assertEquals(View.INVISIBLE, earning.findViewById(R.id.textView_info).getVisibility());
        // Home on this screen starts the offer list instead of only finishing.
        shadowOf(earning).clickMenuItem(android.R.id.home);
        assertEquals(ActivityProductlist.class.getName(), shadowOf(earning).getNextStartedActivity().getComponent().getClassName());

        // User 9 has no receipts, so the screen reports this by toast and shows the info text.
        earning = open("9", ActivityUserEarning.class);
        untilToast("No earnings yet");
        assertEquals(View.VISIBLE, earning.findViewById(R.id.textView_info).getVisibility());
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void myReceiptListsByStatusAndOpensTheImage() throws Exception {
        ActivityUserReceipt receipts = open("1", ActivityUserReceipt.class);
        untilListed(receipts, R.id.product_List, 2);
        View unverified = receipts.findViewById(R.id.btn_unverified);
        unverified.performClick();
        ListView list = receipts.findViewById(R.id.product_List);
        // Switching tabs empties the list at once, before the new request returns, so verified
        // rows don't linger under the unverified tab.
        assertEquals(0, list.getCount());
        untilListed(receipts, R.id.product_List, 1);
        // The selected tab takes the dark color and the other one the normal color.
        assertEquals(receipts.getColor(R.color.colorPrimaryDark), color(unverified));
        assertEquals(receipts.getColor(R.color.colorPrimary), color(receipts.findViewById(R.id.btn_verified)));

        // A row click starts ActivityImgeview with the receipt's image name as the "image" extra,
        // and the image then loads into its full-screen view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent image = shadowOf(receipts).getNextStartedActivity();
        assertEquals("receipt3.png", image.getStringExtra("image"));
        Screens.untilImage(Screens.open(ActivityImgeview.class, image).findViewById(R.id.imageView_receipt), 64);
    }

    @Test
    public void notificationsNewestFirst() throws Exception {
        ActivityNotification notices = open("1", ActivityNotification.class);
        untilListed(notices, R.id.notification_List, 2);
        ListView list = notices.findViewById(R.id.notification_List);
        // Row 0, the newest notice, reports the verification of the masala tea receipt.
        assertTrue(list.getAdapter().getItem(0).toString().contains("Masala Tea 500 g is verified"));

        notices = open("9", ActivityNotification.class);
        // User 9 gets the server's success "0" message as a toast, the branch in which
        // ActivityNotification shows the info text.
        untilToast("No notification yet");
        assertEquals(View.VISIBLE, notices.findViewById(R.id.textView_info).getVisibility());
    }

    @Test
    public void privacyAndTermsShowTheirTexts() {
        // The arrays pair by index: each screen with the string it must show.
        Class<?>[] screens = {ActivityPrivacy.class, ActivityTerms.class};
        int[] texts = {R.string.privacy_text, R.string.terms_text};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.setupActivity(screens[i].asSubclass(Activity.class));
            // Searches every text under the decor view, so the check doesn't depend on which view
            // holds the text.
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains(screen.getString(texts[i])));
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // Home calls finish, which isFinishing then reports.
            assertTrue(screen.isFinishing());
        }
    }
}
