/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which is not served here:
 * the base of the ad requests and the error codes the stand-in ad service (stubs.ads.StandInAdService)
 * answers with.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /**
     * The real class also defines ERROR_CODE_INTERNAL_ERROR, which this stub lacks.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    /** Key-value targeting the app put on the request. */
    public Bundle getCustomTargeting() {
        return customTargeting;
    }
}
