/*
 * Reuses ActivityPrivacy and swaps in its own layout and title.
 */
package com.melrario.clinkedit;

/**
 * Shows the app's terms of use.
 */
public class ActivityTerms extends ActivityPrivacy {

    {
        layout = R.layout.activity_terms;
        title = "Terms & Conditions";
    }
}
