/*
 * Writes a JsonMapper, SharedPreferences and PushConfig directly into the matching fields of a
 * given SmartPushWorker, one static method per field. Each call overwrites whatever that field
 * held before.
 */
package push.notify;

import android.content.SharedPreferences;

import config.PushConfig;
import json.JsonMapper;

import pl.zenteno.android.smartpush.SmartPushWorker;

public final class SmartPushWorkerInjector {
    public static void setJsonMapper(SmartPushWorker instance, JsonMapper value) {
        instance.jsonMapper = value;
    }

    public static void setPreferences(SmartPushWorker instance, SharedPreferences value) {
        instance.preferences = value;
    }

    public static void setPushConfig(SmartPushWorker instance, PushConfig value) {
        instance.pushConfig = value;
    }
}
