/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks.
 * setOnHomePressedListener must come before startWatch because it is what creates the receiver;
 * until then startWatch and stopWatch do nothing. While registered, InnerReceiver reads the
 * broadcast's "reason" extra and picks the listener's short or long press method.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Tells its listener when the Home key (or the recent-apps key, a long Home press) closes the
 * system dialogs, between startWatch and stopWatch.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public final Context context;
    public final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public OnHomePressedListener listener;
    public InnerReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        // A new receiver is made on every call, and stopWatch unregisters only the one held at
        // that moment, so set the listener before startWatch rather than while watching.
        receiver = new InnerReceiver();
    }

    public void startWatch() {
        if (receiver != null) {
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            // Android throws IllegalArgumentException when asked to unregister a receiver that is
            // not registered, so each stopWatch needs a prior startWatch on the same context.
            context.unregisterReceiver(receiver);
        }
    }

    public class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && listener != null) {
                if (reason.equals("homekey")) {
                    listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    listener.onHomeLongPressed();
                }
            }
        }
    }
}
