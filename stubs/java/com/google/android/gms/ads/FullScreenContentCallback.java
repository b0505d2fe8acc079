/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): told when
 * a shown interstitial is closed by the user.
 */
package com.google.android.gms.ads;

/**
 * Only dismissal exists; the real callback also reports showing, failure to show, impressions and
 * clicks.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
