/*
 * Runs on SmartPush's executor once the first registration has scheduled it. It reads the device
 * id that registration stored, GETs that device's messages, parses them into NotificationData and
 * posts one main-thread task per message, in list order. It holds its own mapper, preferences and
 * config, set up in the constructor, and shares its preferences file with SmartPush.
 */
package pl.zenteno.android.smartpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import app.model.NotificationData;
import config.PushConfig;
import json.JsonMapper;
import push.notify.NotificationBuilder;
import push.notify.ShortcutBuilder;
import push.notify.SmartPushWorkerInjector;
import util.Logger;

/**
 * One fetch of the registered device's pending messages from the push service. Each message goes,
 * on the main thread, to ShortcutBuilder when its kind is "shortcut", otherwise to
 * NotificationBuilder. Nothing is fetched before the device is registered.
 */
public class SmartPushWorker implements Runnable {

    public static final String TAG = Logger.makeTag("SmartPushWorker");

    public JsonMapper jsonMapper;

    public SharedPreferences preferences;

    public PushConfig pushConfig;

    private final Context context;

    public SmartPushWorker(Context context) {
        // The application context is kept, because the worker lives on in the executor's schedule.
        this.context = context.getApplicationContext();
        SmartPushWorkerInjector.setJsonMapper(this, new JsonMapper(new Gson()));
        SmartPushWorkerInjector.setPreferences(this, SmartPush.preferences(this.context));
        SmartPushWorkerInjector.setPushConfig(this, new PushConfig(this.context));
    }

    @Override
    public void run() {
        String deviceId = preferences.getString(SmartPush.KEY_DEVICE_ID, null);
        if (deviceId == null) {
            return;
        }
        try {
            String answer = SmartPush.request("GET",
                    pushConfig.serverUrl + "messages?deviceId=" + URLEncoder.encode(deviceId, "UTF-8"), null);
            List<NotificationData> messages = jsonMapper.fromJson(answer,
                    new TypeToken<List<NotificationData>>() { }.getType());
            Logger.log(TAG, "messages: " + messages.size());

            // The builders run on the main thread, and each message gets its own post.
            Handler handler = new Handler(Looper.getMainLooper());
            for (NotificationData message : messages) {
                handler.post(() -> launch(message));
            }
        } catch (IOException | RuntimeException e) {
            // The worker runs again on the next poll, so a failed fetch only waits for it.
            Logger.error(TAG, "fetch error: " + e);
        }
    }

    private void launch(NotificationData message) {
        if (NotificationData.KIND_SHORTCUT.equals(message.getKind())) {
            ShortcutBuilder.launch(context, message);
        } else {
            NotificationBuilder.launch(context, message);
        }
    }
}
