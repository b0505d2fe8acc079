/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.AdListener): the result of a banner
 * or native ad load, delivered on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
