/*
 * Builds the push address once from a string resource and fixes the poll interval. The base must
 * end with a slash, or "push/" joins its last segment: "x/api" becomes "x/apipush/".
 */
package config;

import android.content.Context;

import pl.zenteno.android.fitwoman.R;

/**
 * Where and how often SmartPush talks to the push service. The service sits under "push/" of the
 * app's service address (string service_base_url).
 */
public class PushConfig {

    public final String serverUrl;

    /** Seconds between two fetches of pending messages. */
    public final long pollIntervalSeconds = 60;

    public PushConfig(Context context) {
        serverUrl = context.getString(R.string.service_base_url) + "push/";
    }
}
