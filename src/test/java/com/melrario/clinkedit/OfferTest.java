/*
 * Robolectric tests of the offer list as user 2: listing and refresh, the first-launch dialog, the
 * overflow menu, the details screen and the receipt upload through the camera. Before each test,
 * openOffers signs in and waits for the three offers, so every test starts from a loaded list. The
 * upload test then follows the new receipt into the receipt list and the notifications.
 */
package com.melrario.clinkedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.melrario.clinkedit.customegridview.Item;
import com.melrario.clinkedit.customegridview.Recept;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The offer list, its first-launch dialog and options, the details and the receipt upload. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private ActivityProductlist offers;
    private ListView list;

    @Before
    public void openOffers() throws Exception {
        // The session must exist before the offer screen is created.
        Screens.signIn("2", "Meena Iyer", "meena@mail.example");
        offers = Robolectric.setupActivity(ActivityProductlist.class);
        list = offers.findViewById(R.id.product_List);
        // Three offers come back; later tests rely on the third being the masala tea offer.
        Screens.until(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void listShowsOffersAndRefreshDoesNotDoubleThem() throws Exception {
        // Row 0 shows the name, the price with its "Rs. " prefix and the description, one per
        // line.
        assertEquals("Basmati Rice 5 kg\nRs. 150\nGet Rs. 150 back on a 5 kg bag of basmati rice.\n",
                Screens.texts(list.getAdapter().getView(0, null, list)));
        Item first = (Item) list.getAdapter().getItem(0);
        // The adapter's loading listener stores the bitmap on the Item, so a non-null image means
        // the row's image loaded.
        Screens.until(() -> first.getImage() != null);

        // Refresh clears the rows at once and shows a loading dialog; once it closes, the list
        // holds three rows again, not six, so the old rows aren't kept.
        shadowOf(offers).clickMenuItem(R.id.optionmenu_reset);
        assertEquals(0, list.getCount());
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.until(() -> !loading.isShowing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void firstLaunchDialogShowsOnce() throws Exception {
        // Picks the welcome dialog out of all shown dialogs by its OK button.
        Dialog dialog = welcome();
        assertTrue(dialog.isShowing());
        // Cancel only dismisses; the buttons are still clicked afterwards to check what each one
        // starts.
        dialog.findViewById(R.id.btn_cancle).performClick();
        assertFalse(dialog.isShowing());
        // Share starts a send intent, and OK opens the earnings screen.
        dialog.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(offers).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(ActivityUserEarning.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());

        // Forgets the dialogs shown so far, so any welcome dialog found after the second opening
        // would be a new one.
        ShadowDialog.reset();
        Robolectric.setupActivity(ActivityProductlist.class);
        // The second opening finds no welcome dialog.
        assertNull(welcome());
    }

    private static Dialog welcome() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_ok) != null).findFirst().orElse(null);
    }

    /**
     * Opens the overflow popup, clicks the item with the given id through the popup's listener and
     * returns the intent this started.
     */
    private Intent pick(int id) {
        shadowOf(offers).clickMenuItem(R.id.optionmenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        return shadowOf(offers).getNextStartedActivity();
    }

    @Test
    public void optionsOpenTheirScreens() {
        // Paired by index: each popup item with the screen it opens.
        int[] items = {R.id.item_myac, R.id.my_earning, R.id.my_repeipt, R.id.item_privacy, R.id.item_tc};
        Class<?>[] screens = {ActivityMyAccount.class, ActivityUserEarning.class, ActivityUserReceipt.class,
                ActivityPrivacy.class, ActivityTerms.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), pick(items[i]).getComponent().getClassName());
        }
        assertEquals(Intent.ACTION_SEND, pick(R.id.item_share).getAction());
        // Notifications are an action bar item of their own, not part of the popup.
        shadowOf(offers).clickMenuItem(R.id.optionmenu_notify);
        assertEquals(ActivityNotification.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());

        // With activity checks off, the rating intent starts as built, with the market link.
        assertEquals("market://details?id=com.melrario.clinkedit", pick(R.id.item_Rate_App).getDataString());
        String web = "http://play.google.com/store/apps/details?id=com.melrario.clinkedit";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(offers.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, only intents that some registered activity resolves can start; the
        // market link has none, so the app falls back to the web page, which the browser entry
        // registered above handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, pick(R.id.item_Rate_App).getDataString());
    }

    /** The host's media scanner, which the platform asks about the file Uri handed to the camera: the file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with the file Uri of the path passed as arg, under the
            // EXTRA_STREAM key.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void detailsUploadAReceiptForTheOffer() throws Exception {
        // Registered before any photo is taken, so the platform's call about the camera's output
        // Uri reaches MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        // Position 2 is the masala tea offer, whose details are checked below.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ActivityController<ActivityProductDetails> screen = Robolectric.buildActivity(ActivityProductDetails.class,
                shadowOf(offers).getNextStartedActivity()).setup();
        ActivityProductDetails details = screen.get();
        assertEquals("Masala Tea 500 g", Screens.text(details, R.id.textViewProductName));
        // The details screen shows the bare price, without the "Rs. " prefix of the list rows.
        assertEquals("120", Screens.text(details, R.id.textViewPrice));
        assertEquals("Get Rs. 120 back on a 500 g pack of masala tea.", Screens.text(details, R.id.textViewDescription));
        Screens.untilImage(details.findViewById(R.id.imageView_submenu1), 64);

        details.findViewById(R.id.button_upload_receipt).performClick();
        // The upload button starts the camera with a file Uri in EXTRA_OUTPUT, the path the screen
        // reads once the result comes back.
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.delete(); // the photo is gone before the upload reads it
        // A missing photo makes the upload fail with a toast and keeps the screen open.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.until(() -> "Upload failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());

        details.findViewById(R.id.button_upload_receipt).performClick();
        camera = shadowOf(details).getNextStartedActivity();
        // Recreating the screen while the camera is open, as the platform may do, checks that the
        // output path outlives the activity; the photo is written only afterwards.
        details = screen.recreate().get();
        photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // A few bytes are enough for a file to exist at that path and be uploaded.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful upload returns to the offer list.
        assertEquals(ActivityProductlist.class.getName(), Screens.next(details).getComponent().getClassName());

        ActivityUserReceipt receipts = Robolectric.setupActivity(ActivityUserReceipt.class);
        ListView receiptList = receipts.findViewById(R.id.product_List);
        // One receipt shows in the first list; after the switch, the unverified tab holds just the
        // new one.
        Screens.until(() -> receiptList.getAdapter().getCount() == 1);
        receipts.findViewById(R.id.btn_unverified).performClick();
        Screens.until(() -> receiptList.getAdapter().getCount() == 1);
        Recept receipt = (Recept) receiptList.getAdapter().getItem(0);
        // The new receipt carries the offer's name and price and status "0", unverified until
        // checked.
        assertEquals("Masala Tea 500 g 120 0", receipt.getPname() + " " + receipt.getProductprice() + " " + receipt.getStatus());
        // The server names the stored image itself, so only its pattern is checked.
        assertTrue(receipt.getRimage().matches("image_\\d+\\.jpg"));

        ActivityNotification notices = Robolectric.setupActivity(ActivityNotification.class);
        ListView noticeList = notices.findViewById(R.id.notification_List);
        Screens.until(() -> noticeList.getAdapter().getCount() == 1);
        // The upload also adds a notice for the user, confirming the receipt for this offer.
        assertTrue(noticeList.getAdapter().getItem(0).toString().startsWith("Receipt received\nYour receipt for Masala Tea 500 g"));
    }
}
