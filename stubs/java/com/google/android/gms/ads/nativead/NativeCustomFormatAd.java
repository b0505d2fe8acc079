/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeCustomFormatAd): a
 * native ad of an Ad Manager custom format, read field by field.
 */
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {

    /**
     * Only text can be read here; the real interface also gives images, the format id, clicks and
     * impressions.
     */
    CharSequence getText(String assetName);

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
