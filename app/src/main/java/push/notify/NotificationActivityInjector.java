/*
 * Gives a SmartNotificationActionActivity its PushConfig by writing the activity's field directly
 * from outside the class.
 */
package push.notify;

import config.PushConfig;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

public final class NotificationActivityInjector {
    /**
     * Only assigns the activity's pushConfig field.
     */
    public static void setPushConfig(SmartNotificationActionActivity instance, PushConfig value) {
        // A null value is stored as given.
        instance.pushConfig = value;
    }

}
