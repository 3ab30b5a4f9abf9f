/*
 * Runs the registration form. The signup button runs validation and then CreateUser, which sends
 * the name, email, password and mobile as a register request. A nonzero response opens the sign-in
 * screen and finishes this one; a "0" response shows the server message. The sign-in button leaves
 * for the sign-in screen without registering.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.clinkedit.util.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignup extends Activity {

    private Button buttonSignup;
    private Button buttonSignin;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private EditText editTextEmailID;
    private EditText editTextUsername;

    private EditText editTextMobile;
    private ProgressDialog progressDialog;
    private String TAG = "ActivitySignup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_signup);

        // Same action bar title lookup as the sign-in screen, a no-op when the platform id is
        // absent.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
            }
        }

        progressDialog = new ProgressDialog(ActivitySignup.this);
        progressDialog.setMessage("SigningUp..");


        buttonSignup = (Button) findViewById(R.id.button_signup);
        buttonSignin = (Button) findViewById(R.id.button_signin);

        buttonSignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens a new sign-in screen and closes this one, so back does not return to the
                // form.
                Intent login = new Intent(ActivitySignup.this, ActivitySigninSignup.class);
                startActivity(login);
                finish();


            }
        });
        List<String> years = new ArrayList<String>();
        for (int i = 1900; i <= 2050; i++) {
            years.add(String.valueOf(i));

        }


        editTextEmailID = (EditText) findViewById(R.id.editText_mail);


        editTextUsername = (EditText) findViewById(R.id.EditText_username);
        editTextMobile = (EditText) findViewById(R.id.editText_phone);
        editTextPassword = (EditText) findViewById(R.id.editText_password);
        editTextConfirmPassword = (EditText) findViewById(R.id.editText_confirmpassword);


        buttonSignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validation()) {
                    new CreateUser().execute();
                }

            }
        });

    }




    /**
     * Resets name, email and both password fields; the mobile field keeps its text.
     */
    private void clearFields() {
        editTextEmailID.setText("");
        editTextPassword.setText("");
        editTextUsername.setText("");
        editTextConfirmPassword.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and true is returned for every item, so each selection counts as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * The first failing check sets its error and stops. Password and confirmation must be equal
     * strings, so "abc" and "abc " differ. The email pattern is the same one the sign-in screen
     * uses.
     */
    private boolean validation() {

        boolean valid = false;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

        if (editTextUsername.getText().toString().equals("")) {
            editTextUsername.setError("please enter your name");

        } else if (editTextEmailID.getText().toString().equals("")) {
            editTextEmailID.setError("please enter Email Id");

        } else if (editTextPassword.getText().toString().equals("")) {
            editTextPassword.setError("please enter Password");
        } else if (editTextMobile.getText().toString().equals("")) {
            editTextMobile.setError("please enter Contact Number");
        } else if (!editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
            editTextConfirmPassword.setError("Password Doesn't Matched");
        } else if (editTextPassword.getText().toString().equals("")) {
            editTextPassword.setError("please enter Password");
        } else if (!editTextEmailID.getText().toString().matches(emailPattern)) {
            editTextEmailID.setError("Please enter valid Email Id");

        } else {
            valid = true;
        }
        return valid;


    }

    /**
     * Sends the registration and routes the user by the server's "response" value.
     */
    private class CreateUser extends AsyncTask<String, String, String> {
        String jsonStr, name, email, password, mobile;
        ProgressDialog pg;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The form values are copied on the UI thread, because doInBackground must not touch
            // views.
            name = editTextUsername.getText().toString();
            email = editTextEmailID.getText().toString();
            password = editTextPassword.getText().toString();
            mobile = editTextMobile.getText().toString();

            pg = new ProgressDialog(ActivitySignup.this);
            pg.setMessage("Wait...");
            pg.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // Each field is percent-encoded so spaces or symbols in a name cannot break the query
            // string.
            String url = "http://backend.example/clinkit/register.php?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&mobile=" + Uri.encode(mobile);
            // The password is left out of the log
            Log.d("bw", url.substring(0, url.indexOf("&password=")));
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
                String success = null;
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    success = jsonObject.getString("response");
                    String message = jsonObject.getString("message");


                    // "0" keeps the user on the form with the server message. Any other value
                    // counts as registered, but no session is stored, so the user signs in next.
                    if (success.equals("0")) {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {
                        // The sign-in screen is started before finish so the form leaves the back
                        // stack.
                        startActivity(new Intent(ActivitySignup.this, ActivitySigninSignup.class));
                        finish();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("resultdata", String.valueOf(success));
            }
            // The dialog is only dismissed while the activity still exists; finish() above does
            // not destroy it at once.
            if (!isDestroyed()) {
                pg.dismiss();
            }

        }

    }


}
