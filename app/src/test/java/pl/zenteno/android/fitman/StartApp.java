package pl.zenteno.android.fitman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The start command (see README): starts the app as a device would, the manifest's application
 * and then its launcher activity, follows the screens it opens, and prints the texts the screen
 * shows. Not a test of its own: run it with -Dtest=StartApp. The stand-in services (stubs/) run
 * for its whole length, on the port of service_base_url, from before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Started once for the class in startServices and stopped in stopServices after all its tests.
     */
    private static HttpServer server;

    /** The application is not created yet, so the port is read from the setting's file. */
    @BeforeClass
    public static void startServices() throws Exception {
        // The greedy [^<]* backtracks to the last colon that is followed by digits and a slash in
        // the element's text, so a value ending in :8080/ gives group 1 = 8080.
        Matcher url = Pattern.compile("\"service_base_url\"[^>]*>[^<]*:(\\d+)/")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), "UTF-8"));
        if (!url.find()) throw new IllegalStateException("no port in service_base_url");
        server = StandInServer.start(Integer.parseInt(url.group(1)));
    }

    @AfterClass
    public static void stopServices() {
        server.stop(0);
    }

    @Test
    public void start() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        // Runs the posted main-looper work, so an activity started from a callback is recorded
        // before the loop looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // peek reads the next started intent without consuming it, and get then removes it so the
        // same intent is not followed twice. Only the newest activity is checked, so the loop
        // stops at the first screen that starts nothing.
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null) {
            shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; its class is loaded by name so
            // buildActivity can be given it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning here prunes the whole subtree, which is consistent because isShown is also
        // false for children of a hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
