/*
 * STAND-IN for the GetApps store's install-referrer callback (see GetAppsReferrerClient).
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
