/*
 * Shows the signed-in user's account screen, which is visible only once their earnings reach a
 * threshold. onCreate sets up the action bar and a banner ad, then starts getEarnings, which
 * fetches the user's earnings records by the session's user id on a worker thread. In
 * onPostExecute the task sums every record's productprice. A reply with success "0", or a total
 * under 250, shows the info text. A higher total inflates the profile layout into the stub, fills
 * it from the session details and the total, and wires the redeem button to open a mail compose
 * screen. The progress dialog is shown before the fetch and dismissed after the reply is handled.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyAccount extends Activity {
    private String TAG = ActivityMyAccount.class.getSimpleName();
    /**
     * Stays empty until the earnings total reaches 250; only then is the profile layout put into
     * it.
     */
    private ViewStub viewStub;
    /**
     * These stay null unless the profile layout has been inflated, so nothing outside the
     * qualifying branch may touch them.
     */
    private TextView tv_username, tv_email, tv_number;
    private Button btn_redeem;
    private SessionManager sessionManager;
    private TextView textView_info, tv_balance;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_myac);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("My Account");
        // Looks up the platform's own action bar title view by name; 0 means no such id, so the
        // colour change is skipped.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitle > 0) {
            TextView title = (TextView) findViewById(actionBarTitle);
            if (title != null) {
                title.setTextColor(Color.WHITE);
            }
        }
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        // The listener only logs the error code of a failed ad load; the rest of the screen does
        // not depend on the ad.
        mAdView.setAdListener(new AdListener() {
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("errorData", String.valueOf(i));
            }
        });
        // Must be set before the task starts, because doInBackground reads the user id through it.
        sessionManager = new SessionManager(this);
        textView_info = (TextView) findViewById(R.id.textView_info);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative);
        viewStub = (ViewStub) findViewById(R.id.layout_stub);
        // Started last so that textView_info and viewStub are already looked up when onPostExecute
        // uses them.
        new getEarnings().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item closes the screen; every item returns true and so counts as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private class getEarnings extends AsyncTask<String, String, String> {
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the UI
         * thread; it stays null when the call throws. The task's own result is always null and is
         * not used.
         */
        String jsonStr;
        ProgressDialog pg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg = new ProgressDialog(ActivityMyAccount.this);
            pg.setMessage("Wait...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String id = sessionManager.getUserDetails().get("userid");
            String url = "http://server.example/api/getEarnings.php?uid=" + id;
            try {
                ServiceHandler s = new ServiceHandler();
                jsonStr = s.makeServiceCall(url, 1);
                Log.d(TAG, jsonStr);
            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (jsonStr != null) {
                // Sums productprice over all records, e.g. "100" and "200" give 300, which shows
                // the profile, while "100" and "120" give 220, which shows the info text.
                Integer total = 0;
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A success value of "0" means there is nothing to total, so the info text is
                    // shown without reading "result".
                    if (jsonObject.getString("success").equals("0")) {
                        textView_info.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            String productprice = data.getString("productprice");
                            total = total + Integer.parseInt(productprice);
                        }
                        Log.d(TAG, String.valueOf(total));
                        if (total < 250) {
                            textView_info.setVisibility(View.VISIBLE);
                        } else {
                            textView_info.setVisibility(View.GONE);
                            viewStub.setLayoutResource(R.layout.activity_profile);
                            final View inflated = viewStub.inflate();
                            tv_username = (TextView) inflated.findViewById(R.id.textView_name);
                            tv_email = (TextView) inflated.findViewById(R.id.textView_email);
                            tv_number = (TextView) inflated.findViewById(R.id.textView_mobile);
                            tv_balance = (TextView) inflated.findViewById(R.id.tv_balance);
                            // Looked up from the whole activity rather than from the inflated
                            // view; the inflated layout has replaced the stub in the activity's
                            // hierarchy, so the lookup reaches it there.
                            btn_redeem = (Button) findViewById(R.id.btn_redeem);
                            tv_username.setText("Name :   " + sessionManager.getUserDetails().get("name"));
                            tv_email.setText("Email :  " + sessionManager.getUserDetails().get("email"));
                            tv_number.setText("Number : " + sessionManager.getUserDetails().get("mobile"));
                            tv_balance.setText("Rs. " + total);
                            btn_redeem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Builds a compose request aimed at one mail app's compose
                                    // activity, with the redeem address, a subject and a body
                                    // filled in.
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    String address = "redeem@mail.example";
                                    sendIntent.setType("plain/text");
                                    sendIntent.setData(Uri.parse(address));
                                    sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                                    sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
                                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Redeem Cash From ClinkIt");
                                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hy user, Congratulation");
                                    startActivity(sendIntent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resetting to null routes an unreadable reply into the same toast as a failed
                    // request.
                    jsonStr = null;
                }
            }
            // A failed request or an answer that can't be read leaves the screen empty, so say so
            if (jsonStr == null) {
                Toast.makeText(getApplicationContext(), "Loading failed, please try again", Toast.LENGTH_LONG).show();
            }
            // Skips dismissing once the activity is destroyed, because the dialog's window is
            // already gone.
            if (!isDestroyed()) {
                pg.dismiss();
            }

        }
    }
}
