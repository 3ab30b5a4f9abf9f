/*
 * Shows a static text screen whose layout and title come from two fields that a subclass may
 * overwrite before onCreate runs; home finishes it.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Shows the app's privacy policy; ActivityTerms shows the terms the same way.
 */
public class ActivityPrivacy extends Activity {

    /**
     * Non-final and package-visible so that ActivityTerms can replace both values in its instance
     * initializer, which runs before onCreate.
     */
    int layout = R.layout.activity_privacy;
    String title = "Privacy Policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
