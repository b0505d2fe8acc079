/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback):
 * the result of InterstitialAd.load, delivered on the main thread.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Unlike the real class, this does not extend AdLoadCallback.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
