/*
 * STAND-IN for the GetApps store's referrer details (see GetAppsReferrerClient); never handed out
 * here, as no store answers.
 */
package com.miui.referrer.api;

public abstract class GetAppsReferrerDetails {

    public abstract String getInstallReferrer();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();

    public abstract String getInstallVersion();
}
