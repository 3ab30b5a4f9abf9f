/*
 * Lists the signed-in user's receipts, filtered by a status flag. onCreate builds the list, the ad
 * banner and two filter buttons, then loads status 1. Each button clears the shared gridArray,
 * refreshes the adapter so the old rows vanish at once, swaps the two buttons' colours and starts
 * a new getReceipts with 1 or 0. The task fetches receipts for that status off the main thread and
 * appends them in onPostExecute. Tapping a row opens ActivityImgeview with that row's image value.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melrario.clinkedit.customegridview.Recept;
import com.melrario.clinkedit.customegridview.CustomRecptViewAdapter;
import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserReceipt extends Activity {

    ListView productlist;
    /**
     * Backs customGridAdapter and is indexed by list position in the click handler, so it should
     * change only on the main thread, followed by a notifyDataSetChanged call.
     */
    private ArrayList<Recept> gridArray;
    private CustomRecptViewAdapter customGridAdapter;
    private String TAG = ActivityUserReceipt.class.getSimpleName();
    private TextView textViewDatanotFound;
    private PopupWindow pwindo;
    private Button btn_verified, btn_unverified;

    ProgressDialog p;
    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_item);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("My Receipt");
        // Looks up the platform's action-bar title view by name; if the id is 0 or the view is
        // missing, the title keeps its default colour.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id",
                "android");
        if (actionBarTitle > 0) {
            TextView actionBarTitleView = (TextView) findViewById(actionBarTitle);
            if (actionBarTitleView != null) {
                actionBarTitleView.setTextColor(Color.WHITE);
            }
        }

        // The ads SDK is initialised before the layout's banner requests an ad; failures only log
        // their error code.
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
                Log.d("errorData", String.valueOf(i));
            }


        });


        p = new ProgressDialog(this);


        p.setMessage("Getting User receipts..");


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        ImageLoader.getInstance().init(config);




        sessionManager = new SessionManager(ActivityUserReceipt.this);
        productlist = (ListView) findViewById(R.id.product_List);
        // Fast scroll adds a draggable thumb for long lists, and the scrolling cache is switched
        // off so rows are drawn directly while scrolling.
        productlist.setFastScrollEnabled(true);
        productlist.setScrollingCacheEnabled(false);
        btn_verified = (Button)findViewById(R.id.btn_verified);
        btn_unverified = (Button)findViewById(R.id.btn_unverified);

        gridArray = new ArrayList<>();
        customGridAdapter = new CustomRecptViewAdapter(this, R.layout.list_item_product_search, gridArray);
        textViewDatanotFound = (TextView)findViewById(R.id.textView_info);


        textViewDatanotFound.setVisibility(View.VISIBLE);
        productlist.setAdapter(customGridAdapter);

        productlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent showReceipt = new Intent(ActivityUserReceipt.this, ActivityImgeview.class);
                // position indexes gridArray directly. This matches the adapter's rows because no
                // header views are added to the list.
                showReceipt.putExtra("image", gridArray.get(position).getRimage());
                startActivity(showReceipt);
            }
        });

        // The screen opens on status 1, the same filter the verified button requests.
        new getReceipts("1").execute();

        btn_verified.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing and notifying before the request makes the previous filter's rows
                // disappear while the new ones load.
                gridArray.clear();
                customGridAdapter.notifyDataSetChanged();
                new getReceipts("1").execute();
                // colorPrimaryDark marks the active filter and colorPrimary the inactive one; the
                // unverified handler applies the reverse pair.
                btn_unverified.setBackgroundResource(R.color.colorPrimary);
                btn_verified.setBackgroundResource(R.color.colorPrimaryDark);
            }
        });

        btn_unverified.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_unverified.setBackgroundResource(R.color.colorPrimaryDark);
                btn_verified.setBackgroundResource(R.color.colorPrimary);
                gridArray.clear();
                customGridAdapter.notifyDataSetChanged();
                new getReceipts("0").execute();
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up navigation finishes this activity, which returns to whatever screen started
                // it.
                finish();
                break;

        }
        return true;
    }


    /**
     * Loads receipts for one status value. A new instance is made for each request because an
     * AsyncTask can be executed only once.
     */
    private class getReceipts extends AsyncTask<String, String, String> {

        ProgressDialog pg;
        private String jsonStr;
        /**
         * Filter sent as the status query parameter: 1 on start and from the verified button, 0
         * from the unverified button.
         */
        String status;

        public getReceipts(String status) {

            this.status = status;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pg = new ProgressDialog(ActivityUserReceipt.this);
            pg.setMessage("Wait...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SessionManager session = new SessionManager(ActivityUserReceipt.this);
            HashMap<String, String> user = session.getUserDetails();
            String id = user.get("userid");
            // The user id and status are joined into the query without encoding, and the full URL
            // is logged before the call.
            String url = "http://backend.example/app/userrecept.php?uid="+id+"&status="+status;


            Log.d(TAG, url);
            try {

                ServiceHandler sh = new ServiceHandler();
                // On any exception jsonStr stays null, so onPostExecute skips parsing and only
                // dismisses the dialog.
                jsonStr = sh.makeServiceCall(url, 1);
                Log.d(TAG, jsonStr);




            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }

            return null;
        }

        protected void onPostExecute(String file_url) {


            Integer total= 0;
            if (jsonStr != null) {
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");

                    // Only the exact string 0 counts as failure: it toasts the server message and
                    // keeps the info text shown.
                    if(success.equals("0")){


                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                                .show();
                        textViewDatanotFound.setVisibility(View.VISIBLE);


                    }else{

                        // GONE, unlike INVISIBLE, also frees the info text's layout space for the
                        // list.
                        textViewDatanotFound.setVisibility(View.GONE);
                        // A missing key in any row throws JSONException and ends the loop. Rows
                        // already appended stay in gridArray, but the adapter is not notified.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for(int i=0; i<jsonArray.length(); i++ ){
                            JSONObject data = jsonArray.getJSONObject(i);
                            String   id = data.getString("id");
                            String   userid = data.getString("userid");
                            String   productid = data.getString("productid");
                            String   productprice = data.getString("productprice");
                            String   date = data.getString("date");
                            // This local status shadows the task's status field only inside the
                            // loop body; the request has already used the field.
                            String   status = data.getString("status");
                            String   rimage = data.getString("rimage");
                            String   pname = data.getString("pname");

                            total = total + Integer.parseInt(productprice);

                            Log.d("imagedata1", id + " "+userid+" "+productid+" "+productprice+" "+date+" "+status+" "+rimage);

                            // userid is only logged; Recept receives the remaining seven fields in
                            // this order.
                            gridArray.add(new Recept(id, productid, productprice, date, status,rimage, pname));

                        }


                        // A single notify after the loop redraws the list once with every appended
                        // row.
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
    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {

            pwindo.dismiss();
        }
    };
}
