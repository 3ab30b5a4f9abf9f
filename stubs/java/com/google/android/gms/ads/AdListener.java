// Stand-in for Google Mobile Ads' AdListener: the callbacks that the app overrides; no ad ever calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
