/*
 * Writes SharedPreferences and PushConfig directly into the matching fields of a given SmartPush,
 * one static method per field.
 */
package push.notify;

import android.content.SharedPreferences;

import config.PushConfig;

import pl.zenteno.android.smartpush.SmartPush;

public final class SmartPushInjector {
    public static void setPreferences(SmartPush instance, SharedPreferences value) {
        instance.preferences = value;
    }

    public static void setPushConfig(SmartPush instance, PushConfig value) {
        instance.pushConfig = value;
    }

}
