/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerAdView): a banner
 * slot for layouts. Its ad unit id comes from the layout attribute ads:adUnitId
 * (xmlns:ads="http://schemas.android.com/apk/res-auto", declared in res/values/strings_ads.xml).
 * loadAd asks the stand-in ad service (stubs.ads.StandInAdService); a served creative shows as its
 * text on a grey slot.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import stubs.ads.StandInAdService;

public final class AdManagerAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    /**
     * Only the XML constructor exists and a null attrs throws here; the real view also has a
     * Context-only constructor and setAdUnitId.
     */
    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("adUnitId".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                adUnitId = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
            }
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** The answer comes on the main thread after this returns, to the listener set by then. */
    public void loadAd(AdManagerAdRequest request) {
        final StandInAdService.Answer answer = StandInAdService.serve(getContext(), adUnitId,
                StandInAdService.FORMAT_BANNER, request);
        handler.post(() -> {
            if (answer.error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(answer.error);
                }
                return;
            }
            // Success calls nothing on the listener, where the real view calls onAdLoaded; the new
            // text replaces any earlier child view.
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(answer.creative.get("text"));
            text.setTextColor(Color.DKGRAY);
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.LTGRAY);
        });
    }

    /** The stand-in refreshes nothing, so there is nothing to hold while paused. */
    public void pause() {
    }

    public void resume() {
    }

    /** Drops an answer still on its way and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
