/*
 * Keeps one interstitial ad: the constructor only stores the context, and each createAd builds a
 * new ad, sets its unit id, starts loading it and replaces the one getAd returns.
 */
package com.example.terminator.qiblacompass;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial, loaded as soon as it is created.
 */
public class AdManager {

    private Context context;
    private InterstitialAd interstitialAd;

    public AdManager(Context context)
    {
        this.context = context;
    }

    public void createAd()
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Null until createAd has first run.
     */
    public InterstitialAd getAd()
    {
        return interstitialAd;
    }
}
