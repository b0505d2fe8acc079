/*
 * Maps each known action to an outside intent, starts it, reports the click and finishes.
 * createTargetIntent turns the action and its extras into a view, send-to or dial intent, and
 * onCreate starts it in a new task. reportClick then posts the campaign, action and button to the
 * service's click endpoint on its own thread. A missing or unknown action opens nothing and
 * reports nothing. The activity finishes in onCreate on every path, so it shows no screen of its
 * own.
 */
package pl.zenteno.android.smartpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import config.PushConfig;
import push.notify.NotificationActivityInjector;
import util.Logger;

/**
 * Opened by a tapped push notification, one of its big picture buttons, or a push shortcut (intents
 * from NotificationBuilder and ShortcutBuilder): opens the web page, the store page, an SMS to
 * send or the dialer, reports the click with its campaign to the push service, and finishes.
 */
public class SmartNotificationActionActivity extends Activity {

    public static final String TAG = Logger.makeTag("SmartAction");

    /**
     * The notification and shortcut variants of each action differ only in the extras key they
     * read the target from.
     */
    public static final String ACTION_NOTIFICATION_WEB = "pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB";
    public static final String ACTION_NOTIFICATION_MARKET = "pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET";
    public static final String ACTION_NOTIFICATION_SMS = "pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS";
    public static final String ACTION_NOTIFICATION_CLICK2CALL = "pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL";
    public static final String ACTION_SHORTCUT_WEB = "pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB";
    public static final String ACTION_SHORTCUT_MARKET = "pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET";
    public static final String ACTION_SHORTCUT_SMS = "pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS";
    public static final String ACTION_SHORTCUT_CLICK2CALL = "pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL";

    /**
     * reportClick reads serverUrl from this, so the injector call at the top of onCreate has to
     * come before any click is reported.
     */
    public PushConfig pushConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationActivityInjector.setPushConfig(this, new PushConfig(this));

        String action = getIntent().getAction();
        // Missing extras become an empty Bundle, so every lookup below falls back to its default
        // instead of failing on null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Intent target = createTargetIntent(action, extras);
        if (target != null) {
            // NEW_TASK lets the target run in its own task while this activity finishes right
            // after.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                // The failure is only logged; the click is still reported below.
                Logger.error(TAG, "no app for " + target);
            }
            reportClick(action, extras);
        }
        finish();
    }

    /** The intent an action opens; null for an intent without a known action. */
    public static Intent createTargetIntent(String action, Bundle extras) {
        if (action == null) {
            return null;
        }
        switch (action) {
            case ACTION_NOTIFICATION_WEB:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("notification_web_url", "")));
            case ACTION_SHORTCUT_WEB:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("shortcut_web_url", "")));
            case ACTION_NOTIFICATION_MARKET:
                return marketIntent(extras.getString("notification_market_name", ""));
            case ACTION_SHORTCUT_MARKET:
                return marketIntent(extras.getString("shortcut_market_name", ""));
            case ACTION_NOTIFICATION_SMS:
                // Both SMS variants take the text from the same sms_body extra; a missing number
                // leaves only the bare smsto: scheme.
                return smsIntent(extras.getString("notification_smsto", "smsto:"), extras.getString("sms_body", ""));
            case ACTION_SHORTCUT_SMS:
                return smsIntent(extras.getString("shortcut_smsto", "smsto:"), extras.getString("sms_body", ""));
            case ACTION_NOTIFICATION_CLICK2CALL:
                // ACTION_DIAL only fills in the dialer and places no call; a missing number
                // defaults to the bare tel: scheme.
                return new Intent(Intent.ACTION_DIAL, Uri.parse(extras.getString("notification_call_number", "tel:")));
            case ACTION_SHORTCUT_CLICK2CALL:
                return new Intent(Intent.ACTION_DIAL, Uri.parse(extras.getString("shortcut_call_number", "tel:")));
            default:
                return null;
        }
    }

    /** The store page of an app, by its package name. */
    private static Intent marketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /** smsto is "smsto:" and the number. */
    private static Intent smsIntent(String smsto, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsto));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /** Sent in the background: the campaign, the action and the big picture button ("B1"/"B2", if any). */
    private void reportClick(String action, Bundle extras) {
        // The URL and JSON are built on the calling thread, so the new thread gets only finished
        // values and never touches the finishing activity.
        final String url = pushConfig.serverUrl + "click";
        final JSONObject click = new JSONObject();
        try {
            // A missing campaign id is sent as 0. A missing button string is null, and org.json
            // drops a key put with null, so that report has no button field.
            click.put("campaignId", extras.getInt("campaign_id", 0));
            click.put("action", action);
            click.put("button", extras.getString("big_picture_button"));
        } catch (JSONException e) {
            Logger.error(TAG, "click error: " + e);
            return;
        }
        // Each click gets its own non-daemon thread, and the request can outlive this activity. A
        // failed POST, including any non-2xx status from SmartPush.request, is only logged.
        new Thread(() -> {
            try {
                SmartPush.request("POST", url, click.toString());
            } catch (IOException e) {
                Logger.error(TAG, "click report error: " + e);
            }
        }, "SmartPushClick").start();
    }
}
