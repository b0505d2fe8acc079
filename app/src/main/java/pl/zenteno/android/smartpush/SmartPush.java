/*
 * Keeps the device's registration state in its own SharedPreferences file: the dev id, rodo
 * keyword and keywords set by the app, plus the device id the service answers with. Every setter
 * stores its value first and then queues a registration. That registration reads all stored values
 * back, so it sends the latest ones. Registrations and polls share one single-thread executor, so
 * a fetch never runs during a registration. The first successful registration starts the polling,
 * and SmartPushWorker reads the stored device id from the same file.
 */
package pl.zenteno.android.smartpush;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import config.PushConfig;
import push.notify.SmartPushInjector;
import util.Logger;

/**
 * The app's side of the SmartPush service: registers this device under the app's dev id with its
 * keywords, and once registered fetches the pending messages (SmartPushWorker) every
 * pushConfig.pollIntervalSeconds. All network work runs on one background thread, in call order.
 */
public class SmartPush {

    public static final String TAG = Logger.makeTag("SmartPush");

    public static final String PREFS_NAME = "smart_push";
    public static final String KEY_DEV_ID = "dev_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_RODO_KEYWORD = "rodo_keyword";
    public static final String KEY_KEYWORDS = "keywords";

    private static SmartPush instance;

    public SharedPreferences preferences;

    public PushConfig pushConfig;

    private final Context context;

    /**
     * The thread is a daemon, so it alone never keeps the JVM alive. Being a single thread, it
     * runs queued registrations and polls strictly one after another.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SmartPush");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Read and written only inside tasks on the executor's one thread, so it needs no lock. It
     * stays null until a registration succeeds.
     */
    private ScheduledFuture<?> polling;

    private SmartPush(Context context) {
        this.context = context;
    }

    public static synchronized SmartPush getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so this process-long singleton holds no
            // activity.
            Context appContext = context.getApplicationContext();
            instance = new SmartPush(appContext);
            // preferences and pushConfig are filled in before the instance is returned, because
            // register reads both.
            SmartPushInjector.setPreferences(instance, preferences(appContext));
            SmartPushInjector.setPushConfig(instance, new PushConfig(appContext));
        }
        return instance;
    }

    /** SmartPush's own preferences file, shared with SmartPushWorker. */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setDevId(String devId) {
        preferences.edit().putString(KEY_DEV_ID, devId).apply();
        register(devId);
    }

    public void setRodoKeyword(String rodoKeyword) {
        preferences.edit().putString(KEY_RODO_KEYWORD, rodoKeyword).apply();
        registerAgain();
    }

    public void setKeywords(String keywords) {
        preferences.edit().putString(KEY_KEYWORDS, keywords).apply();
        registerAgain();
    }

    /** Keywords travel with the registration, so they reach the service once a dev id is known. */
    private void registerAgain() {
        // Without a stored dev id nothing is sent; the new value waits in the preferences for the
        // registration that setDevId triggers.
        String devId = preferences.getString(KEY_DEV_ID, null);
        if (devId != null) {
            register(devId);
        }
    }

    /**
     * Registers under devId, keeping the device id the service gave before (if any), then starts
     * the fetching of messages.
     */
    public void register(final String devId) {
        executor.execute(() -> {
            try {
                JSONObject registration = new JSONObject();
                registration.put("devId", devId);
                // org.json drops a key put with null, so the first registration, made before any
                // device id is stored, has no deviceId field.
                registration.put("deviceId", preferences.getString(KEY_DEVICE_ID, null));
                registration.put("keywords", preferences.getString(KEY_KEYWORDS, null));
                registration.put("rodoKeyword", preferences.getString(KEY_RODO_KEYWORD, null));

                String answer = request("POST", pushConfig.serverUrl + "register", registration.toString());
                // The answer must be a JSON object with a string deviceId. Otherwise the
                // JSONException is logged and nothing is stored or scheduled.
                String deviceId = new JSONObject(answer).getString("deviceId");
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
                Logger.log(TAG, "registered as " + deviceId);

                // Later registrations reuse the running schedule. With delay 0, the first fetch
                // runs as soon as this task frees the single thread.
                if (polling == null) {
                    polling = executor.scheduleWithFixedDelay(new SmartPushWorker(context), 0,
                            pushConfig.pollIntervalSeconds, TimeUnit.SECONDS);
                }
            } catch (IOException | JSONException e) {
                // A failed registration leaves polling null, so the next register call can still
                // start it.
                Logger.error(TAG, "register error: " + e);
            }
        });
    }

    /**
     * One exchange with the push service: body (JSON) is sent when not null; returns the answer's
     * body. Any status but 2xx is an IOException.
     */
    public static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 204 passes and returns an empty body; 404 throws an IOException whose message
            // ends in "HTTP 404".
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException(method + " " + url + ": HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1, then decodes all the
                // bytes at once as UTF-8, so a character split across chunks stays whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            // Runs on every path, the status exception included.
            connection.disconnect();
        }
    }
}
