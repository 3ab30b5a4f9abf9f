/*
 * Receives registration-token refresh callbacks from Firebase Instance ID. It reads the current
 * token, logs it, and passes it to SessionManager.createNoty.
 */
package com.melrario.clinkedit;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melrario.clinkedit.util.SessionManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    String refreshedToken;

    @Override
    public void onTokenRefresh() {

        //Getting registration token
      refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        //Storing token in the session
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * A new SessionManager is built on this service's context on every refresh, so nothing is held
     * between calls. The token passed in may be null if none is available yet.
     */
    private void sendRegistrationToServer(String token) {

        SessionManager sessionManager = new SessionManager(MyFirebaseInstanceIDService.this);
        sessionManager.createNoty(token);


    }



}
