/*
 * Shows the splash layout, subscribes the device to the clinkit messaging topic and logs
 * signing-key hashes. A background thread then waits DELAY_TIME and opens either the product list
 * or the sign-in screen. The login state is read from SessionManager once in onCreate, before the
 * thread starts, so a change during the delay is not seen.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melrario.clinkedit.util.SessionManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * The splash screen activity
 * 
 */
public class SplashScreen extends Activity {

	/**
	 * Splash duration in milliseconds; 3000 means three seconds.
	 */
	private Long DELAY_TIME = 3000L;

    Boolean isLogin ;
    SessionManager session;
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
         session = new SessionManager(SplashScreen.this);
         isLogin = session.isLoggedIn();

         FirebaseMessaging.getInstance().subscribeToTopic("clinkit");

         /********KeyHash*****************/
         try {
             // Hashes each signing certificate of the named package with SHA and logs it in
             // Base64. If the package isn't installed or the algorithm is unavailable, the
             // exception is swallowed and nothing is logged.
             PackageInfo info = getPackageManager().getPackageInfo(
                     "com.melrario.grocery",
                     PackageManager.GET_SIGNATURES);
             for (Signature signature : info.signatures) {
                 MessageDigest md = MessageDigest.getInstance("SHA");
                 md.update(signature.toByteArray());
                 // digest() resets the digest, so compute the hash once
                 String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                 Log.d("KeyHash:", keyHash);
                 System.out.print("KeyHash:" + keyHash);
             }
         } catch (PackageManager.NameNotFoundException e) {

             } catch (NoSuchAlgorithmException e) {

         }
         /********End KeyHash*****************/
		Thread background = new Thread() {
			public void run() {
				// If the sleep is interrupted, the empty catch below swallows it and neither
				// screen is opened.
				try {
					// Sleep for some time
					sleep(DELAY_TIME);

                     // isLogin is a boxed Boolean set in onCreate. True opens ActivityProductlist
                     // and false opens ActivitySigninSignup; in both cases finish removes the
                     // splash from the back stack.
                     if (isLogin) {
                      // Start your app main activity
                     Intent intent = new Intent(getApplicationContext(), ActivityProductlist.class);
				  	    startActivity(intent);
					// Destroy splash screen
					finish();
                 } else{


                         Intent intent = new Intent(getApplicationContext(), ActivitySigninSignup.class);
                         startActivity(intent);
                         // close this activity
                         finish();
                     }

                     } catch (Exception e) {

				}
			}
		};

		// Start thread
		background.start();
	}
}
