/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.AdLoader): loads a native ad of one
 * custom format from the stand-in ad service (stubs.ads.StandInAdService); the result comes on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Map;

import stubs.ads.StandInAdService;

public final class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final String customFormatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.customFormatId = builder.customFormatId;
        this.loadedListener = builder.loadedListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        // The service answers at once on the calling thread and only delivery is posted, unlike
        // the real loader, which requests in the background.
        final StandInAdService.Answer answer = StandInAdService.serve(context, adUnitId, customFormatId, request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer.error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(answer.error);
                }
                return;
            }
            final Map<String, String> creative = answer.creative;
            // The ad passed on is only a map lookup by asset name; the real ad also offers images,
            // clicks and impressions.
            loadedListener.onCustomFormatAdLoaded(creative::get);
        });
    }

    public static final class Builder {

        private final Context context;
        private final String adUnitId;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** The stand-in reports no clicks, so the click listener is not kept. */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.loadedListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
