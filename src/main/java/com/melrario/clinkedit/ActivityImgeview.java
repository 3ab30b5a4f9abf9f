/*
 * Loads one receipt image from the server into a full-screen view and closes when the action bar's
 * home button is pressed; the image name comes from the "image" extra and is appended to the offer
 * adapter's image base address.
 */
package com.melrario.clinkedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.melrario.clinkedit.customegridview.CustomGridViewAdapter;
import com.squareup.picasso.Picasso;

/**
 * Shows the receipt image named by the extra "image".
 */
public class ActivityImgeview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgeview);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("Receipt");
        ImageView imageView = (ImageView) findViewById(R.id.imageView_receipt);
        // The placeholder drawable shows while loading and again if the load fails, so the view is
        // never left empty.
        Picasso.with(this).load(CustomGridViewAdapter.IMAGES_URL + getIntent().getStringExtra("image"))
                .placeholder(R.drawable.dommy).error(R.drawable.dommy).into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true marks every menu selection as handled, not just home.
        return true;
    }
}
