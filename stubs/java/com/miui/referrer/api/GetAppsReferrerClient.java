/*
 * STAND-IN for the GetApps store's install-referrer client (com.miui.referrer.api), which the real
 * AppsFlyer SDK asks on Xiaomi devices. It is not served by any registry. This device has no
 * GetApps store, so a connection always ends with SERVICE_UNAVAILABLE and no referrer is read.
 */
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {

    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected.");
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        // The listener is told synchronously, before startConnection returns, where a real service
        // binding answers later; onGetAppsServiceDisconnected is never called.
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
