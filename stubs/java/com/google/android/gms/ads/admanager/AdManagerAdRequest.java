/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerAdRequest): an Ad
 * Manager request with custom key-value targeting.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Bundle customTargeting) {
        super(customTargeting);
    }

    /**
     * Only custom targeting can be set, unlike the real builder's many options.
     */
    public static final class Builder {

        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        /** Each build takes a copy, so a kept builder gives equal, separate requests. */
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle(customTargeting));
        }
    }
}
