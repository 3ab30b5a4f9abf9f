/*
 * Stores the signed-in user, the messaging token and the first-launch flag in one private
 * preferences file. Every instance opens the same file, so a session written by one screen is
 * visible to a SessionManager built later anywhere else. Writes use apply, which updates the
 * values in memory at once and saves them to disk in the background.
 */
package com.melrario.clinkedit.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melrario.clinkedit.ActivitySigninSignup;

import java.util.HashMap;

/**
 * Keeps the signed-in user, the messaging token and the first-launch flag in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "ClinkItSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_NOTY = "noty";
    private static final String KEY_FIRST_SHOW = "firstShow";
    private static final String KEY_ID = "userid";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // The file name, not the context, decides which data is shared; any context works.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the logged-in flag and the user's fields in one edit, which is applied as a whole.
     */
    public void createLoginSession(String id, String name, String email, String mobile) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_MOBILE, mobile)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Each value is null when no user is signed in; the map's keys are the stored key names, such
     * as "name", which callers use to read from it.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        return user;
    }

    public String getUserID() {
        return pref.getString(KEY_ID, null);
    }

    public void createNoty(String token) {
        pref.edit().putString(KEY_NOTY, token).apply();
    }

    /**
     * Returns an empty string rather than null before a token is stored.
     */
    public String getNoty() {
        return pref.getString(KEY_NOTY, "");
    }

    /**
     * False until setFirstShow has run once; logoutUser leaves this flag in place.
     */
    public boolean getFirstShow() {
        return pref.getBoolean(KEY_FIRST_SHOW, false);
    }

    public void setFirstShow() {
        pref.edit().putBoolean(KEY_FIRST_SHOW, true).apply();
    }

    /**
     * Forgets the user, keeping the token and the first-launch flag, and opens the sign-in screen
     * as a new task.
     */
    public void logoutUser(Context context) {
        pref.edit().remove(IS_LOGIN).remove(KEY_ID).remove(KEY_NAME).remove(KEY_EMAIL).remove(KEY_MOBILE).apply();
        Intent login = new Intent(context, ActivitySigninSignup.class);
        // NEW_TASK lets a non-activity context, such as the application, start the screen;
        // CLEAR_TASK drops the back stack so back can't return to signed-in screens.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }
}
