/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): a
 * full-screen ad loaded from the stand-in ad service (stubs.ads.StandInAdService). Showing it draws
 * nothing; it counts as on screen until the service's closeInterstitial() closes it.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import stubs.ads.StandInAdService;

/**
 * Final and concrete here, while the real InterstitialAd is abstract.
 */
public final class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * The service answers at once on the calling thread and only the callback is posted, where the
     * real load fetches in the background.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        final StandInAdService.Answer answer = StandInAdService.serve(context, adUnitId,
                StandInAdService.FORMAT_INTERSTITIAL, request);
        final InterstitialAd ad = new InterstitialAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer.error != null) {
                callback.onAdFailedToLoad(answer.error);
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored; dismissal comes from the ad service closing the ad, not from the
     * user as in the real SDK.
     */
    public void show(Activity activity) {
        StandInAdService.interstitialShown(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
