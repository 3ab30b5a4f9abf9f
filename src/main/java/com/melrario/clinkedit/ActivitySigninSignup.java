/*
 * Runs the sign-in screen, which offers email/password login and Google sign-in and also shows a
 * banner ad. The login button runs validation and then LoginUser. The Google button starts the
 * sign-in activity with request code 920. onActivityResult hands the result to handleSignInResult,
 * which starts CreateUser. CreateUser logs in with the Google email and account id, and when the
 * server answers "0" it chains to makeUser to register that account. Every task that succeeds
 * stores a session through SessionManager, opens ActivityProductlist and finishes this screen;
 * each task owns its own ProgressDialog from onPreExecute to onPostExecute.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySigninSignup extends Activity {

    private EditText et_username;
    private EditText et_password;
    private Button buttonSignin;
    private TextView signUp;
    /**
     * Built in onCreate with the Google sign-in API and gso; its only use here is building the
     * sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    /**
     * Non-cancelable dialog covering only the step from receiving the Google result to
     * handleSignInResult; the async tasks show dialogs of their own.
     */
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private String TAG = "ActivitySigninSignup";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestEmail is what makes the account's getEmail usable as the login identifier sent to
        // the server.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.fragment_signin_signup);
        // Looks up the platform action bar title view by resource name; getIdentifier returns 0
        // when no such id exists, which the next check skips.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
            }
        }
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Logs the ad error code; the screen works the same whether or not the banner
                // loads.
                Log.d("errorData", String.valueOf(i));
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.

            }
        });

        sessionManager = new SessionManager(this);
        progressDialog = new ProgressDialog(ActivitySigninSignup.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        et_username = (EditText) findViewById(R.id.editText_user);
        et_password = (EditText) findViewById(R.id.editText_password);
        buttonSignin = (Button) findViewById(R.id.button_signup);
        signUp = (TextView) findViewById(R.id.TextView_signup);

        Button signInButton = (Button) findViewById(R.id.imageView_googleplus);


        signInButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    // isGooglePlayServicesAvailable already shows the platform error dialog when
                    // it returns false, so the toast is an extra message. 920 must match the check
                    // in onActivityResult.
                    if (isGooglePlayServicesAvailable()) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, 920);
                    } else
                        Toast.makeText(getApplicationContext(), "Google Play Service Not Found", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Update Google Play Service", Toast.LENGTH_LONG).show();
                }

            }
        });


        // The topic subscription is requested again each time this activity is created.
        FirebaseMessaging.getInstance().subscribeToTopic("clinkit");


        signUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent signup = new Intent(ActivitySigninSignup.this, ActivitySignup.class);
                startActivity(signup);

            }
        });

        buttonSignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validation marks the first bad field with an error, so the request is only sent
                // once every check passes.
                if (validation()) {
                    // A fresh task is created on every click because an AsyncTask instance can be
                    // executed only once.
                    new LoginUser().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request is handled; the dialog shown here is dismissed in both
        // branches of handleSignInResult.
        if (requestCode == 920) {
            progressDialog.show();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // Request code 0 is passed for the error dialog, and its result is not handled in
            // onActivityResult.
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    /**
     * On success the display name, email and account id go to CreateUser, with "-" as the mobile
     * value; a failed result only logs and closes the dialog.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully; the account id serves as the password
            GoogleSignInAccount acct = result.getSignInAccount();

            progressDialog.dismiss();
            Log.d(TAG, acct.getDisplayName().toString() + acct.getEmail().toString() + "-");
            new CreateUser(acct.getDisplayName().toString(), acct.getEmail().toString(), String.valueOf(acct.getId()), "-").execute();
        } else {
            Log.d(TAG, "Login Failed");
            progressDialog.dismiss();

        }
    }


    /**
     * Logs a Google user in with the email and account id, and falls back to makeUser when the
     * server does not know the account. The constructor values are kept for that hand-off.
     */
    private class CreateUser extends AsyncTask<String, String, String> {
        String jsonStr, name, email, password, mobile;
        ProgressDialog pg;

        public CreateUser(String name, String email, String password, String mobile) {
            this.name = name;
            this.email = email;
            this.password = password;
            this.mobile = mobile;
            Log.d(TAG, "firstcall");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pg = new ProgressDialog(ActivitySigninSignup.this);
            pg.setMessage("Wait...");
            pg.show();

        }

        @Override
        protected String doInBackground(String... args) {
            String url = "http://backend.example/clinkit/login.php?email=" + Uri.encode(email) + "&password=" + Uri.encode(password);
            // The password is left out of the log
            Log.d("httpurl", url.substring(0, url.indexOf("&password=")));
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(url, 1);

            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            // With no response, parsing is skipped but the dialog is still closed below.
            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String success = jsonObject.getString("response");
                    String message = jsonObject.getString("message");


                    // Every response value other than "0" is treated as a successful login.
                    if (success.equals("0")) {
                        // Unknown account: register it
                        new makeUser(name, email, password, "-").execute();
                    } else {
                        // The session uses the server's stored profile, not the Google account
                        // data. A missing key throws JSONException, so no session is stored and
                        // the screen stays open.
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String email = jsonObject.getString("email");
                        String number = jsonObject.getString("mobile");

                        SessionManager sessionManager = new SessionManager(ActivitySigninSignup.this);
                        sessionManager.createLoginSession(id, name, email, number);

                        // The product list is started before finish so it takes this screen's
                        // place on the back stack.
                        startActivity(new Intent(ActivitySigninSignup.this, ActivityProductlist.class));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        HashMap<String, String> user = sessionManager.getUserDetails();

                        Log.d(TAG, user.get("userid"));
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Dismissing a dialog whose activity has been destroyed would fail, so it is skipped
            // then. finish() above does not destroy the activity at once, so the dialog is
            // normally still dismissed.
            if (!isDestroyed()) {
                pg.dismiss();
            }

        }

    }

    /**
     * Registers the Google account with the same four values CreateUser received, so mobile is
     * "-".
     */
    private class makeUser extends AsyncTask<String, String, String> {
        String jsonStr, name, email, password, mobile;
        ProgressDialog pg;

        public makeUser(String name, String email, String password, String mobile) {
            this.name = name;
            this.email = email;
            this.password = password;
            this.mobile = mobile;
            Log.d(TAG, "secondcall");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pg = new ProgressDialog(ActivitySigninSignup.this);
            pg.setMessage("Wait...");
            pg.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // All four values are percent-encoded separately, as in the login URL.
            String url = "http://backend.example/clinkit/register.php?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&mobile=" + Uri.encode(mobile);
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(url, 1);

            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            if (jsonStr != null) {
                String success = null;
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    success = jsonObject.getString("response");
                    String message = jsonObject.getString("message");


                    // A "0" response only shows the server's message and leaves the user on this
                    // screen.
                    if (success.equals("0")) {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {
                        Intent in = new Intent(ActivitySigninSignup.this, ActivityProductlist.class);
                        // NEW_TASK together with CLEAR_TASK empties the task, so back from the
                        // product list does not return to sign-in.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SessionManager sessionManager = new SessionManager(ActivitySigninSignup.this);
                        // Only the id comes from the server; name, email and mobile are the values
                        // that were sent.
                        sessionManager.createLoginSession(jsonObject.getString("id"), name, email, mobile);

                        HashMap<String, String> user = sessionManager.getUserDetails();
                        Log.d("userdetail", user.get("userid"));
                        startActivity(in);
                        finish();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Logs null when the JSON failed to parse before "response" was read.
                Log.d("resultdata", String.valueOf(success));
            }
            if (!isDestroyed()) {
                pg.dismiss();
            }

        }

    }

    /**
     * Email/password login. The fields are read in onPreExecute and the server reply is handled
     * like the success branch of CreateUser.
     */
    private class LoginUser extends AsyncTask<String, String, String> {
        String jsonStr, username, password;
        String noty;
        ProgressDialog pg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg = new ProgressDialog(ActivitySigninSignup.this);
            pg.setMessage("Wait...");
            pg.show();
            // The EditTexts are read on the UI thread before the background work; doInBackground
            // only uses these copies.
            username = et_username.getText().toString();
            password = et_password.getText().toString();

        }

        @Override
        protected String doInBackground(String... args) {
            SessionManager sessionManager = new SessionManager(ActivitySigninSignup.this);
            // The value from getNoty is sent with the login as the noty parameter.
            noty = sessionManager.getNoty();

            String url = "http://backend.example/clinkit/login.php?email=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&noty=" + Uri.encode(noty);
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(url, 1);

                Log.d("bw", jsonStr);

            } catch (Exception e) {
                Log.d("bw", String.valueOf(e.getMessage()));
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String success = jsonObject.getString("response");
                    String message = jsonObject.getString("message");


                    // "0" means rejected: the server message is shown and the fields keep their
                    // text for another try.
                    if (success.equals("0")) {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String email = jsonObject.getString("email");
                        String number = jsonObject.getString("mobile");

                        SessionManager sessionManager = new SessionManager(ActivitySigninSignup.this);
                        sessionManager.createLoginSession(id, name, email, number);

                        startActivity(new Intent(ActivitySigninSignup.this, ActivityProductlist.class));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        HashMap<String, String> user = sessionManager.getUserDetails();

                        Log.d(TAG, user.get("userid"));
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            if (!isDestroyed()) {
                pg.dismiss();
            }

        }

    }

    private boolean validation() {

        boolean valid = false;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

        if (et_username.getText().toString().equals("")) {
            et_username.setError("Please Enter Email Id");
        } else if (et_password.getText().toString().equals("")) {
            et_password.setError("Please enter Password");
        } else if (!et_username.getText().toString().matches(emailPattern)) {
            et_username.setError("Please enter valid Email Id");

        } else {
            valid = true;
        }
        return valid;


    }
}
