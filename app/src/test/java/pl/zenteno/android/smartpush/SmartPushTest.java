/*
 * End-to-end test of SmartPush against a local push service. Messages are queued on the service
 * through SmartPush.request, fetched by the app, and turned into notifications and a launcher
 * shortcut. Each tap goes through SmartNotificationActionActivity, which opens the target and
 * reports the click to the service. The server listens on the port in service_base_url and also
 * serves a PNG for big-picture messages. Fetching, image loading and click reporting happen off
 * the test thread, so the test polls with ten-second limits and idles the main looper between
 * tries.
 */
package pl.zenteno.android.smartpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.fitwoman.R;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmartPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Message paths and the image URL are appended to this directly, with no separator added.
     */
    private final String base = app.getString(R.string.service_base_url);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // SmartPush is one per process, but Robolectric makes a new application for each test
        ReflectionHelpers.setStaticField(SmartPush.class, "instance", null);
        // The port is the number formed by every digit in the base URL.
        server = StandInServer.start(Integer.parseInt(base.replaceAll("\\D", "")));
        // the big picture of a message, served beside the push service
        server.createContext("/obrazek.png", exchange -> {
            // The body is the raw bytes of a bundled drawable, sent with their exact length as the
            // content length.
            try (InputStream in = app.getResources().openRawResource(R.drawable.btn_black_normal)) {
                byte[] png = in.readAllBytes();
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            }
        });
        // builders' tasks run where the looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * fields holds name and value pairs: fields[0] is a property name, fields[1] its value, and so
     * on. Number-valued properties are added by the caller.
     */
    private static JsonObject message(String kind, int campaignId, String... fields) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", kind);
        message.addProperty("campaignId", campaignId);
        for (int i = 0; i < fields.length; i += 2) {
            message.addProperty(fields[i], fields[i + 1]);
        }
        return message;
    }

    /** Sends a message to the app's devices with the consent keyword; returns how many got it. */
    private int send(JsonObject message) throws Exception {
        JsonObject body = new JsonObject();
        body.add("message", message);
        body.addProperty("devId", app.getString(R.string.smart_dev_id));
        body.addProperty("keyword", "7");
        // The reply is JSON whose queued field counts the devices the message was queued for, so 0
        // means no matching device is known yet.
        String answer = SmartPush.request("POST", base + "push/send", body.toString());
        return JsonParser.parseString(answer).getAsJsonObject().get("queued").getAsInt();
    }

    /**
     * It starts the action activity with the intent the PendingIntent wraps, as a tap would. The
     * activity must finish at once, and what it started is the tap's target. Each call builds a
     * fresh activity, so getNextStartedActivity sees only that tap's launch.
     */
    private Intent tap(PendingIntent pendingIntent) {
        SmartNotificationActionActivity activity = Robolectric.buildActivity(SmartNotificationActionActivity.class,
                shadowOf(pendingIntent).getSavedIntent()).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messagesFetchedFromTheServiceBecomeNotificationsAndShortcutsWhoseTapsOpenTheirTargets() throws Exception {
        // as AdMainActivity and App register: dev id, consent keyword, keywords
        SmartPush push = SmartPush.getInstance(app);
        push.setDevId(app.getString(R.string.smart_dev_id));
        push.setRodoKeyword("7");
        push.setKeywords("7");

        JsonObject simple = message("notification", 1, "title", "Trening", "message", "Czas ćwiczyć",
                "webUrl", "https://example.com/a");
        simple.addProperty("category", 1);
        long until = System.currentTimeMillis() + 10_000;
        // send returns 0 until the registration above has reached the service. The first message
        // is therefore resent every 50 ms for up to 10 seconds, and after that each message must
        // reach exactly one device.
        while (send(simple) == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        JsonObject bigText = message("notification", 2, "title", "Plan", "message", "Długi tekst", "marketName", "pl.example");
        bigText.addProperty("category", 4);
        bigText.addProperty("type", 1);
        // The message field here is the picture URL on the local server. Button 1's param
        // 456#%#hej becomes the SMS number 456 with body hej, as the tap below asserts.
        JsonObject bigPicture = message("notification", 3, "title", "Promocja", "message", base + "obrazek.png",
                "callNumber", "123", "bigPictureButton1Label", "SMS", "bigPictureButton1Param", "456#%#hej",
                "bigPictureButton2Label", "WWW", "bigPictureButton2Param", "https://example.com/b");
        bigPicture.addProperty("category", 6);
        bigPicture.addProperty("type", 3);
        bigPicture.addProperty("bigPictureButton1ActionType", 2);
        bigPicture.addProperty("bigPictureButton2ActionType", 0);
        JsonObject shortcut = message("shortcut", 4, "shortcutTitle", "Skrót", "shortcutCallNumber", "789");
        shortcut.addProperty("shortcutType", 3);
        // its main tap and its button both open a page
        JsonObject twoPages = message("notification", 5, "title", "Strony", "message", base + "obrazek.png",
                "webUrl", "https://example.com/c", "bigPictureButton1Label", "WWW", "bigPictureButton1Param", "https://example.com/d");
        twoPages.addProperty("category", 6);
        twoPages.addProperty("type", 0);
        twoPages.addProperty("bigPictureButton1ActionType", 0);
        for (JsonObject other : new JsonObject[]{bigText, bigPicture, shortcut, twoPages}) {
            assertEquals(1, send(other));
        }

        // the poll that registration starts may fetch some of them first; a fetch now takes the rest
        new SmartPushWorker(app).run();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        List<Intent> shortcuts = new ArrayList<>();
        until = System.currentTimeMillis() + 10_000;
        // This waits up to 10 seconds for at least four notifications (ids 1, 2, 3 and 5 are read
        // below) and for the shortcut broadcast. Each round idles the main looper so posted
        // builder work runs.
        while ((notifications.size() < 4 || shortcuts.isEmpty()) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            shortcuts = shadowOf(app).getBroadcastIntents();
            Thread.sleep(20);
        }

        // Notification ids equal the campaign ids, so each message is looked up by the id it was
        // sent with.
        Notification n1 = notifications.getNotification(1);
        assertEquals("Trening", n1.extras.getString(Notification.EXTRA_TITLE));
        // No style template means the first message produced a standard notification.
        assertNull(n1.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification n2 = notifications.getNotification(2);
        assertEquals(Notification.BigTextStyle.class.getName(), n2.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Długi tekst", n2.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Notification n3 = notifications.getNotification(3);
        assertEquals(Notification.BigPictureStyle.class.getName(), n3.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, n3.actions.length);
        assertEquals("SMS", n3.actions[0].title.toString());
        // The shortcut arrives as the launcher's install broadcast, named from shortcutTitle, with
        // its launch intent in EXTRA_SHORTCUT_INTENT.
        Intent install = shortcuts.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Skrót", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // each tap opens its target
        Intent web = tap(n1.contentIntent);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/a", web.getDataString());
        // A marketName of pl.example becomes a market details URI for that package.
        assertEquals("market://details?id=pl.example", tap(n2.contentIntent).getDataString());
        Intent call = tap(n3.contentIntent);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:123", call.getDataString());
        Intent sms = tap(n3.actions[0].actionIntent);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:456", sms.getDataString());
        assertEquals("hej", sms.getStringExtra("sms_body"));
        assertEquals("https://example.com/b", tap(n3.actions[1].actionIntent).getDataString());
        Notification n5 = notifications.getNotification(5);
        assertEquals("https://example.com/c", tap(n5.contentIntent).getDataString());
        assertEquals("https://example.com/d", tap(n5.actions[0].actionIntent).getDataString());
        // The shortcut's own intent also goes through the action activity, which dials
        // shortcutCallNumber.
        Intent shortcutTarget = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        SmartNotificationActionActivity fromShortcut = Robolectric.buildActivity(SmartNotificationActionActivity.class,
                shortcutTarget).setup().get();
        assertEquals("tel:789", shadowOf(fromShortcut).getNextStartedActivity().getDataString());

        // the taps reach the push service with their campaign and button
        JsonArray clicks = new JsonArray();
        until = System.currentTimeMillis() + 10_000;
        // Eight taps were made: one each on n1 and n2, three on n3, two on n5, and the shortcut.
        // The click list is polled until all eight have been reported.
        while (clicks.size() < 8 && System.currentTimeMillis() < until) {
            clicks = JsonParser.parseString(SmartPush.request("GET", base + "push/clicks", null)).getAsJsonArray();
            Thread.sleep(20);
        }
        assertEquals(8, clicks.size());
        boolean b1 = false;
        for (int i = 0; i < clicks.size(); i++) {
            JsonObject click = clicks.get(i).getAsJsonObject();
            // At least one click must be campaign 3's first button, reported as B1. The has check
            // skips clicks that carry no button field.
            b1 |= click.get("campaignId").getAsInt() == 3 && click.has("button") && click.get("button").getAsString().equals("B1");
        }
        assertTrue(b1);
    }
}
