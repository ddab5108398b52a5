// Stand-in for the ads SDK: with no network an ad is ready as soon as it is loaded, and showing
// it shows nothing but uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }

    /**
     * Ignored, so no listener fires; the SDK calls it.
     */
    public void setAdListener(AdListener adListener) {
    }
}
