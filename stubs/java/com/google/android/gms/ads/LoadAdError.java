/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): why an ad request got no
 * ad; one of the AdRequest.ERROR_CODE_* codes.
 */
package com.google.android.gms.ads;

/**
 * Unlike the real class: no AdError base, domain, cause or response info.
 */
public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
