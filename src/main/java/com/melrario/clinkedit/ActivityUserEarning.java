/*
 * Shows the signed-in user's earnings. onCreate sets up the action bar, a banner ad, the image
 * loader and an empty list bound to CustomRecptViewAdapter, then starts getEarnings. That task
 * reads the user id from SessionManager and fetches JSON off the main thread. Back on the main
 * thread it fills the shared gridArray, sums the prices into the total label and refreshes the
 * adapter. The list, adapter and labels must exist before the task starts, because onPostExecute
 * writes to them.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melrario.clinkedit.customegridview.CustomRecptViewAdapter;
import com.melrario.clinkedit.customegridview.Recept;
import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserEarning  extends Activity {

    ListView productlist;
    /**
     * Backing list shared with customGridAdapter; rows are appended only in onPostExecute, and the
     * adapter is told to redraw after the loop.
     */
    private ArrayList<Recept> gridArray;
    private CustomRecptViewAdapter customGridAdapter;
    private String TAG = ActivityUserEarning.class.getSimpleName();
    private TextView textViewDatanotFound;
    private TextView textView_total_earning;

    ProgressDialog p;
    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("My Earning");
        // Looks up the platform's own action-bar title view id by name. A result of 0 means no
        // such id, and a null view means the current layout doesn't contain it; in either case the
        // colour change is skipped.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id",
                "android");
        if (actionBarTitle > 0) {
            TextView actionBarTitleView = (TextView) findViewById(actionBarTitle);
            if (actionBarTitleView != null) {
                actionBarTitleView.setTextColor(Color.WHITE);
            }
        }


        // Initialises the ads SDK before the banner in the layout is asked to load.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only load failures are logged, with the numeric error code the SDK passes in.
                Log.d("errorData", String.valueOf(i));
            }


        });

        p = new ProgressDialog(this);
        p.setMessage("Getting Offer..");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        // Initialises the process-wide ImageLoader singleton with default settings.
        ImageLoader.getInstance().init(config);
        sessionManager = new SessionManager(ActivityUserEarning.this);
        productlist = (ListView) findViewById(R.id.product_List);
        gridArray = new ArrayList<>();
        customGridAdapter = new CustomRecptViewAdapter(this, R.layout.list_item_product_search, gridArray);
        textViewDatanotFound = (TextView)findViewById(R.id.textView_info);
        textView_total_earning = (TextView)findViewById(R.id.textView_total_earning);



        // The info text starts visible and is hidden only once the server reports success.
        textViewDatanotFound.setVisibility(View.VISIBLE);
        productlist.setAdapter(customGridAdapter);


        // Fetching starts at once, but the result arrives asynchronously, so the list stays empty
        // until onPostExecute runs.
        new getEarnings().execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation starts a new ActivityProductlist instead of finishing this screen,
                // so this activity stays on the back stack.
                Intent goHome = new Intent(ActivityUserEarning.this, ActivityProductlist.class);
                startActivity(goHome);
                break;
        }
        return true;
    }


    /**
     * One-shot loader: onPreExecute shows a dialog, doInBackground fetches the raw response into
     * jsonStr, and onPostExecute parses it. An AsyncTask instance can be executed only once, so
     * onCreate creates a fresh one.
     */
    private class getEarnings extends AsyncTask<String, String, String> {

        ProgressDialog pg;
        /**
         * Carries the response from the background thread to onPostExecute; the task's return
         * value is always null and is not used.
         */
        private String jsonStr;




        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pg = new ProgressDialog(ActivityUserEarning.this);
            pg.setMessage("Wait...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Reads the user id stored in the session; it is appended to the query without
            // encoding.
            SessionManager session = new SessionManager(ActivityUserEarning.this);
            HashMap<String, String> user = session.getUserDetails();
            String id = user.get("userid");
            String url = "http://backend.example/app/getEarnings.php?uid="+id;
            try {

                ServiceHandler sh = new ServiceHandler();
                // On any exception the message is logged and jsonStr stays null, so onPostExecute
                // skips parsing and only closes the dialog.
                jsonStr = sh.makeServiceCall(url, 1);
                Log.d(TAG, jsonStr);




            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }

            return null;
        }

        protected void onPostExecute(String file_url) {


            // Running sum of productprice values. For example, rows priced 120 and 80 give 200,
            // shown as Your Earnings : 200 INR.
            Integer total= 0;
            if (jsonStr != null) {
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");

                    // success is compared as a string, so only the exact text 0 counts as failure;
                    // any other value is read as a list of results.
                    if(success.equals("0")){


                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                                .show();
                        textViewDatanotFound.setVisibility(View.VISIBLE);


                    }else{

                        textViewDatanotFound.setVisibility(View.INVISIBLE);
                        // Every row must carry all eight keys. getString throws JSONException on a
                        // missing key, which ends the parse: rows already added stay in gridArray,
                        // but the adapter is not notified and the total label is not set.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for(int i=0; i<jsonArray.length(); i++ ){
                            JSONObject data = jsonArray.getJSONObject(i);
                            String   id = data.getString("id");
                            String   userid = data.getString("userid");
                            String   productid = data.getString("productid");
                            String   productprice = data.getString("productprice");
                            String   date = data.getString("date");
                            String   status = data.getString("status");
                            String   rimage = data.getString("rimage");
                            String   pname = data.getString("pname");

                            // productprice is parsed as a base-10 int, so it has to be a
                            // whole-number string such as 120.
                            total = total + Integer.parseInt(productprice);

                            Log.d("imagedata1", id + " "+userid+" "+productid+" "+productprice+" "+date+" "+status+" "+rimage);

                            // userid is only logged; Recept receives the other seven fields in
                            // this order.
                            gridArray.add(new Recept(id, productid, productprice, date, status,rimage, pname));

                        }
                        textView_total_earning.setText("Your Earnings : " + total +" INR");

                        // Called once after the loop, so the list redraws a single time with all
                        // the rows.
                        customGridAdapter.notifyDataSetChanged();


                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The dialog is dismissed only while the activity is alive, since a destroyed
            // activity's window can no longer host it.
            if (!isDestroyed()) {
                pg.dismiss();
            }
        }
    }

}
