/*
 * Lists offers fetched from a server for the user id stored in the session, under a banner ad and
 * an action-bar menu that leads to the account, earnings, receipts, notifications, store and share
 * screens. onCreate builds the views, binds a static item list to the adapter and starts a
 * background fetch. The fetch's completion parses the JSON reply into Item objects, appends them
 * to that list and refreshes the adapter. Tapping a row sends that item's fields to the details
 * screen, and the reset menu item clears the list and fetches again. A one-time dialog appears on
 * first launch, tracked by the session manager.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melrario.clinkedit.customegridview.CustomGridViewAdapter;
import com.melrario.clinkedit.customegridview.Item;
import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProductlist extends Activity {

    /**
     * The same list object is handed to the adapter in onCreate, so appending to or clearing it
     * and then calling notifyDataSetChanged is how the visible rows change. It is static, and each
     * onCreate replaces it with a new empty list.
     */
    private static ArrayList<Item> gridArray;
    private ListView productlist;
    private static CustomGridViewAdapter customGridAdapter;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private ArrayList<String> offeriD;
    private TextView textViewDatanotFound;
    private String TAG = ActivityProductlist.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_item);

        // Initializes the ads SDK with the app id before the banner below requests an ad.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");


        // Banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // adding ad event listener to log failed ad loads
        mAdView.setAdListener(new AdListener() {

            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("errorData", String.valueOf(errorCode));
            }
        });

        // Looks up the platform's own action-bar title view by resource name. getIdentifier
        // returns 0 when there is no such id, and findViewById can still return null, so both are
        // checked before the colour is set.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitle > 0) {
            TextView title = (TextView) findViewById(actionBarTitle);
            if (title != null) {
                title.setTextColor(Color.WHITE);
            }
        }

        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setTitle("Offer Listing");

        textViewDatanotFound = (TextView) findViewById(R.id.tavail);
        offeriD = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting Offer..");
        progressDialog.setCancelable(false);

        sessionManager = new SessionManager(this);
        productlist = (ListView) findViewById(R.id.product_List);

        // The dialog shows only while the first-show flag is unset, and the flag is set at once,
        // so later launches skip it.
        if (!sessionManager.getFirstShow()) {
            showDialog();
            sessionManager.setFirstShow();
        }
        // Sets up the image loader singleton with a default configuration built for this context.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        ImageLoader.getInstance().init(config);

        gridArray = new ArrayList<Item>();
        // Rows are inflated from the search-item layout and read from gridArray, the list this
        // activity fills and clears.
        customGridAdapter = new CustomGridViewAdapter(this, R.layout.list_item_product_search, gridArray);
        productlist.setAdapter(customGridAdapter);


        productlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent productDetails = new Intent(ActivityProductlist.this, ActivityProductDetails.class);
                // The position indexes gridArray directly, which holds because the adapter is
                // backed by that same list.
                productDetails.putExtra("pid", gridArray.get(position).getProductid());
                productDetails.putExtra("pname", gridArray.get(position).getName());
                productDetails.putExtra("pprice", gridArray.get(position).getPrice());
                productDetails.putExtra("pdes", gridArray.get(position).getDescription());
                productDetails.putExtra("pimg", gridArray.get(position).getObjID());
                // A loaded bitmap is sent as JPEG bytes at quality 50 under "byteArray". When no
                // bitmap is loaded yet, that extra is left out.
                if (gridArray.get(position).getImage() != null) {
                    Bitmap b = gridArray.get(position).getImage();
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 50, bs);
                    productDetails.putExtra("byteArray", bs.toByteArray());
                }
                startActivity(productDetails);
            }
        });

        // Subscribes this install to the "clinkit" messaging topic, so messages sent to that topic
        // reach the device.
        FirebaseMessaging.getInstance().subscribeToTopic("clinkit");
        // The fetch runs off the main thread; its results reach the list in onPostExecute, on the
        // main thread.
        new getProductList().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        // Returning true makes the inflated action menu show.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.optionmenu_reset:
                // onPostExecute only appends to gridArray and never clears it. Without this clear,
                // every reset would add the same offers a second time. The list is told at once, so
                // it shows no old rows while the offers load, or when they fail to.
                gridArray.clear();
                customGridAdapter.notifyDataSetChanged();
                new getProductList().execute();
                break;
            case R.id.optionmenu:
                // The popup is anchored to the view of the action-bar item that was tapped, so it
                // opens beneath it.
                final View menuItemView = findViewById(R.id.optionmenu);
                PopupMenu popup = new PopupMenu(ActivityProductlist.this, menuItemView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main, popup.getMenu());


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_logout:
                                sessionManager.logoutUser(ActivityProductlist.this);
                                break;
                            case R.id.item_myac:
                                Intent myac = new Intent(ActivityProductlist.this, ActivityMyAccount.class);
                                startActivity(myac);
                                break;
                            case R.id.my_earning:
                                Intent useroffer = new Intent(ActivityProductlist.this, ActivityUserEarning.class);
                                startActivity(useroffer);
                                break;
                            case R.id.my_repeipt:
                                Intent userReceipt = new Intent(ActivityProductlist.this, ActivityUserReceipt.class);
                                startActivity(userReceipt);
                                break;
                            case R.id.item_privacy:
                                Intent privacy = new Intent(ActivityProductlist.this, ActivityPrivacy.class);
                                startActivity(privacy);
                                break;
                            case R.id.item_tc:
                                Intent tc = new Intent(ActivityProductlist.this, ActivityTerms.class);
                                startActivity(tc);
                                break;
                            case R.id.item_Rate_App:
                                // Tries the store app through the market scheme first. If no
                                // activity handles that scheme, the ActivityNotFoundException
                                // falls back to the store's web page.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the store page out of the back stack once the
                                // user leaves it, and NEW_DOCUMENT with MULTIPLE_TASK opens it in
                                // its own task.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                                break;
                            case R.id.item_share:
                                // Opens the system share sheet with plain text that links to the
                                // app's store page.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Earn Money by just sending your purchase Bill,Download Now,https://play.google.com/store/apps/details?id=com.melrario.clinkit");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                        }
                        // Every popup item is reported as handled, including an id that matches no
                        // case.
                        return true;
                    }

                });

                popup.show();
                break;
            case R.id.optionmenu_notify:
                Intent noti = new Intent(ActivityProductlist.this, ActivityNotification.class);
                startActivity(noti);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Fetches the offer list in the background and renders it on the main thread. The reply
     * travels from doInBackground to onPostExecute through the jsonStr field rather than the
     * return value, which is always null.
     */
    private class getProductList extends AsyncTask<String, String, String> {

        ProgressDialog pg;
        String jsonStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task creates and shows its own dialog before the request starts; the activity's
            // progressDialog field is not used by it.
            pg = new ProgressDialog(ActivityProductlist.this);
            pg.setMessage("Wait...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SessionManager session = new SessionManager(ActivityProductlist.this);
            // The user id is URL-encoded before it is appended as the id query parameter.
            String url = "https://api.example/clinkit/productlist.php" + "?id=" + Uri.encode(session.getUserDetails().get("userid"));
            try {
                ServiceHandler sh = new ServiceHandler();
                // 1 = GET request
                jsonStr = sh.makeServiceCall(url, 1);
                Log.d(TAG, jsonStr);

            } catch (Exception e) {
                // Any exception is only logged. The task still reaches onPostExecute with whatever
                // jsonStr holds, which is null if the service call itself threw.
                Log.e("bw", String.valueOf(e.getMessage()));
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // A null reply skips parsing entirely: the list and the not-found text stay as they
            // were, and only the dialog is dismissed.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException when success or message is missing, which
                    // lands in the catch below. A success value of "0" toasts the server's message
                    // and shows the not-found text without touching the list.
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    if (success.equals("0")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        textViewDatanotFound.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray offerobj = jsonObject.getJSONArray("result");
                        Log.d("success", String.valueOf(offerobj.length()
                        ));
                        // The not-found text follows the result count. For example, "result": []
                        // shows it, the loop adds nothing and the list stays empty, while three
                        // offers hide it and add three rows.
                        if (offerobj.length() == 0) {
                            textViewDatanotFound.setVisibility(View.VISIBLE);
                        } else {
                            textViewDatanotFound.setVisibility(View.GONE);
                        }

                        // getString throws JSONException if any field is missing. That stops the
                        // loop at that item; the list is then told of the items added in the catch.
                        for (int i = 0; i < offerobj.length(); i++) {
                            JSONObject data = offerobj.getJSONObject(i);
                            String id = data.getString("pid");
                            String name = data.getString("pname");
                            String price = data.getString("price");
                            String disc = data.getString("discription");
                            String pimage = data.getString("image");
                            Log.d("imagedata1", pimage);
                            // The image string is passed to Item first, ahead of the id, name,
                            // price and description in that order.
                            gridArray.add(new Item(pimage, id, name, price, disc));

                        }
                        customGridAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    customGridAdapter.notifyDataSetChanged();
                }
            }
            // Dismissed on every path, including a null response and a parse error, so the dialog
            // never stays open; the window of a destroyed screen (rotated or closed) is gone already.
            if (!isDestroyed()) {
                pg.dismiss();
            }
        }

    }

    /**
     * Builds a one-off dialog from the prompt_comments layout with three buttons. Each button
     * dismisses the dialog first: OK then opens the earnings screen, Cancel does nothing more, and
     * Share opens the share sheet.
     */
    private void showDialog() {

        // The dialog uses the myBackgroundStyle theme.
        final Dialog dialog = new Dialog(ActivityProductlist.this, R.style.myBackgroundStyle);
        dialog.setContentView(R.layout.prompt_comments);
        dialog.setTitle("                Congratulation!!");
        dialog.show();
        // The buttons are found on the dialog, not the activity, because setContentView above put
        // them in the dialog's own view tree.
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) dialog.findViewById(R.id.btn_cancle);
        ImageButton btnShare = (ImageButton) dialog.findViewById(R.id.btn_share);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent myEarning = new Intent(ActivityProductlist.this, ActivityUserEarning.class);
                startActivity(myEarning);
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text matches the one in the popup menu's share item.
                dialog.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Earn Money by just sending your purchase Bill,Download Now,https://play.google.com/store/apps/details?id=com.melrario.clinkit");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });
    }
}
