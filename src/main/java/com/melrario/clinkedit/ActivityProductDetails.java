/*
 * Shows one offer that is passed in through intent extras, and lets the user photograph a receipt
 * for it and upload the photo. Pressing the upload button picks a timestamped JPEG path in
 * external storage and asks the camera app to write the photo there. That path is kept across
 * recreation through saved instance state. A successful camera result starts UploadFileToServer,
 * which sends the file as a multipart POST. The query string carries the user id, the offer id,
 * the price, the file name and the session's noty value. A JSON reply whose error field is false
 * sends the user to the product list in a fresh task; any other reply shows a retry toast.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melrario.clinkedit.util.AndroidMultiPartEntity;
import com.melrario.clinkedit.util.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProductDetails extends Activity implements View.OnClickListener {
    /**
     * name, price, desc and pid come from the extras, and price and pid are reused in the upload
     * URL. fpath is the photo's full path and outString its bare file name; both are set on each
     * button press and read by the upload.
     */
    String name, price, desc, fpath, outString, pid;
    TextView txtName, txtPrice, txtdesc;
    HashMap<String, String> user;
    SessionManager session;
    Button btnUploadReceipt;
    ImageView imgOffer;
    ProgressDialog p;
    /**
     * Request code for the camera, matched again in onActivityResult.
     */
    Integer TAKE_PICTURE = 101;
    private String TAG = ActivityProductDetails.class.getSimpleName();
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * Set from the entity's length just before sending, and read by the progress callback to turn
     * bytes sent into a percentage.
     */
    private long totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_detail);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("Offer Details");
        progressBar = new ProgressBar(this);
        progressDialog = new ProgressDialog(this);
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

        mAdView.setAdListener(new AdListener() {
            public void onAdOpened() {

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("errorData",String.valueOf(errorCode));
            }
        });
        session = new SessionManager(this);
        user = session.getUserDetails();
        txtName = (TextView) findViewById(R.id.textViewProductName);
        txtPrice = (TextView) findViewById(R.id.textViewPrice);
        imgOffer = (ImageView) findViewById(R.id.imageView_submenu1);
        txtdesc = (TextView) findViewById(R.id.textViewDescription);
        Intent i = getIntent();
        // Each extra is optional: a missing one leaves its field null and its view showing the
        // layout's own text.
        if (i.getStringExtra("pname") != null) {
            name = i.getStringExtra("pname");
            txtName.setText(i.getStringExtra("pname"));
        }
        if (i.getStringExtra("pprice") != null) {
            price = i.getStringExtra("pprice");
            txtPrice.setText(i.getStringExtra("pprice"));
        }
        if (i.getStringExtra("pdes") != null) {
            desc = i.getStringExtra("pdes");
            txtdesc.setText(i.getStringExtra("pdes"));
        }
        if (i.getStringExtra("pid") != null) {
            pid = i.getStringExtra("pid");
        }
        if (i.getStringExtra("pimg") != null) {
            // The image extra is a file name under the server's images folder; the same drawable
            // is shown while loading and on error.
            Picasso.with(this).load("http://server.example/api/images/" + i.getStringExtra("pimg")).placeholder(R.drawable.dommy).error(R.drawable.dommy).into(imgOffer);
        }
        p = new ProgressDialog(this);
        p.setMessage("wait...");
        btnUploadReceipt = (Button) findViewById(R.id.button_upload_receipt);
        btnUploadReceipt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_upload_receipt:
                // The timestamp down to the second gives each press its own file name of the form
                // image_<ddMMyyyyhhmmss>.jpg.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
                String format = dateFormat.format(new Date());
                outString = "image_" + format + ".jpg";
                fpath = Environment.getExternalStorageDirectory() + File.separator + outString;
                Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file, so the result's
                // data intent is never read.
                in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fpath)));
                startActivityForResult(in, TAKE_PICTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen: the photo's path comes back with it
        outState.putString("fpath", fpath);
        outState.putString("outString", outString);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings the path back if the activity was recreated while the camera was open, so the
        // upload reads the photo just taken.
        fpath = savedInstanceState.getString("fpath");
        outString = savedInstanceState.getString("outString");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "first");
        // A cancelled or failed capture uploads nothing.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "second");
            new UploadFileToServer().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }


    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        SessionManager sessionManager= new SessionManager(ActivityProductDetails.this);
        /**
         * Copied from fpath in onPreExecute, on the UI thread, so the background upload keeps the
         * path chosen at start.
         */
        String filepath = "";

        @Override
        protected void onPreExecute() {
            filepath = fpath;
            progressBar.setProgress(0);
            progressDialog.setMessage("Uploading");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making Visibility Visible
            progressBar.setVisibility(View.VISIBLE);
            // Updating progress bar
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            String noty = sessionManager.getNoty();
            HttpClient httpclient = new DefaultHttpClient();
            // Only the price is URI-encoded; the ids, the file name and noty are added to the
            // query string as they are.
            HttpPost httppost = new HttpPost("http://server.example/api/fileUpload.php?uid=" + sessionManager.getUserID() + "&pid=" + pid + "&price=" + Uri.encode(price) + "&img=" + outString + "&noty=" + noty);

            Log.d("Httpurl", "http://server.example/api/fileUpload.php?uid=" + sessionManager.getUserDetails().get("userid") + "&pid=" + pid + "&price=" + price + "&img=" + outString + "&noty=" + noty);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // Turns bytes sent into a percentage, e.g. 50,000 of 200,000 bytes gives
                        // 0.25 × 100 = 25. totalSize is assigned before execute, so every callback
                        // sees the full length.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                File sourceFile = new File(filepath);
                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));
                // Extra parameters if you want to pass to server
                entity.addPart("notify", new StringBody("www.androidhive.info"));
                // Must run after both parts are added, or the length would leave parts out.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                // Any status other than 200 becomes plain text, which fails the JSON parse in
                // onPostExecute and so counts as a failed upload.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Network errors likewise become text that reads as a failure in onPostExecute.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Releases the client's connections on every path, because both exceptions are caught
            // above.
            httpclient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
            // Counts the upload as done only when the reply is JSON carrying error false; an
            // unparseable reply or a missing field counts as failed.
            boolean failed;
            try {
                failed = new JSONObject(result).getBoolean("error");
            } catch (JSONException e) {
                failed = true;
            }
            if (failed) {
                // Nothing was kept: the user stays on the offer to take the receipt again
                Toast.makeText(getApplicationContext(), "Upload failed, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            Intent mainActivity = new Intent(ActivityProductDetails.this, ActivityProductlist.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
            // this offer after a successful upload.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityProductDetails.this.startActivity(mainActivity);
            super.onPostExecute(result);
        }
    }
}
