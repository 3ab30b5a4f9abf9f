/*
 * Fetches the signed-in user's notices from the backend once, when the screen is created, and
 * lists them as plain text rows. A background task reads the user id from SessionManager and asks
 * ServiceHandler for the JSON. Back on the UI thread, it either shows the server's message with
 * the info text or appends one row per notice and refreshes the adapter. The row list, its adapter
 * and the info text are fields shared between onCreate and the task, so onCreate must build them
 * before the task starts.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.clinkedit.util.ServiceHandler;
import com.melrario.clinkedit.util.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the notices for everyone and for the signed-in user, newest first.
 */
public class ActivityNotification extends Activity {

    private String TAG = ActivityNotification.class.getSimpleName();
    /**
     * The adapter's backing list: rows added here are shown only after notifyDataSetChanged.
     */
    private ArrayList<String> notices;
    private ArrayAdapter<String> adapter;
    private TextView textViewDatanotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("Notifications");
        textViewDatanotFound = (TextView) findViewById(R.id.textView_info);
        notices = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notices);
        ((ListView) findViewById(R.id.notification_List)).setAdapter(adapter);
        // Started after the adapter is attached, so onPostExecute always has a list to fill.
        new getNotification().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * The parameter and progress types are unused; the response is kept in jsonStr rather than
     * returned, and null there means the call failed.
     */
    private class getNotification extends AsyncTask<String, String, String> {

        ProgressDialog pg;
        private String jsonStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg = new ProgressDialog(ActivityNotification.this);
            pg.setMessage("Wait...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String id = new SessionManager(ActivityNotification.this).getUserID();
            String url = "http://backend.example/app/notification.php?uid=" + id;
            try {
                // Any failure, such as an HTTP error status or no network, is only logged and
                // leaves jsonStr null, so no toast appears and the list stays empty.
                jsonStr = new ServiceHandler().makeServiceCall(url, 1);
                Log.d(TAG, jsonStr);
            } catch (Exception e) {
                Log.e("bw", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // With no response, the rows and the info text stay as they are and only the dialog is
            // closed.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString also yields "0" when the field is the number 0; any other value
                    // counts as success, and "result" must then be present.
                    if (jsonObject.getString("success").equals("0")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        textViewDatanotFound.setVisibility(View.VISIBLE);
                    } else {
                        textViewDatanotFound.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject notice = jsonArray.getJSONObject(i);
                            // Each notice becomes one row of three lines: title, message and date
                            // joined with newlines, in the server's order.
                            notices.add(notice.getString("title") + "\n" + notice.getString("message") + "\n" + notice.getString("date"));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissing a dialog whose activity is already destroyed can fail, so the dismiss
            // runs only while the activity lives.
            if (!isDestroyed()) {
                pg.dismiss();
            }
        }
    }
}
