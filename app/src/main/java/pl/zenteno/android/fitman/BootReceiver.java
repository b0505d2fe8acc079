/*
 * Registers the app with SmartPush, using the id from the smart_dev_id string resource, on every
 * broadcast it receives; the intent's action is not checked.
 */
package pl.zenteno.android.fitman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.zenteno.android.fitwoman.R;
import pl.zenteno.android.smartpush.SmartPush;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmartPush.getInstance(context)
                .register(context.getString(R.string.smart_dev_id));
    }
}
