/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.AdListener): told, on the main thread,
 * when a banner or native ad load fails.
 */
package com.google.android.gms.ads;

/**
 * Only the failure callback exists here; the real AdListener also has onAdLoaded, onAdClicked,
 * onAdClosed and other callbacks.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
