// Stand-in for Google Mobile Ads' AdView: a View that layouts can hold. It keeps the request and the
// listener that it is given and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is shown, so the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /**
     * Google's loadAd fetches an ad and reports to the listener; this one never calls the
     * listener.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
