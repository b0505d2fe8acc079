/*
 * Robolectric tests of the app's ads, all run against StandInAdService, which records each ad
 * request with its format and custom targeting, holds booked creatives and no-fill units, and
 * closes interstitials. Helpers find the last request of a format, compare the consent keyword
 * pair, switch the shadow network on or off and build creative maps. Each test drives a real
 * activity and idles the main looper so queued ad callbacks run before it asserts.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import greendao.database.Day;
import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.RectangleAdActivity;
import pl.zenteno.android.fitman.activities.TrainingPlayerActivity;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitwoman.R;
import stubs.ads.StandInAdService;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this, bookings, no-fill units and recorded requests would carry over into the next
     * test.
     */
    @After
    public void resetAdService() {
        StandInAdService.reset();
    }

    private static void idle() {
        // Runs every task already due on the main looper; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Targeting of the last request of a format. */
    private static Bundle lastTargeting(String format) {
        List<StandInAdService.Received> received = StandInAdService.received();
        // Searching from the end makes the newest request of that format win.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).format.equals(format)) {
                return received.get(i).customTargeting;
            }
        }
        // Failing here when the format was never requested keeps later asserts from reading a
        // missing bundle.
        throw new AssertionError("no " + format + " request");
    }

    private static void assertConsentPair(Bundle targeting) {
        Pair<String, String> rodo = RodoAppConnector.INSTANCE.getDFPKeyword();
        // Whatever key and value the consent connector gives, the targeting must hold that value
        // under that key.
        assertEquals(rodo.second, targeting.getString(rodo.first));
    }

    private void setOnline(boolean online) {
        // A Wi-Fi network that is CONNECTED and available when online, and DISCONNECTED and
        // unavailable otherwise.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    private static Map<String, String> campaign(DateTime start, DateTime end) {
        // Holds the keys clickURL, dateStart and dateEnd, with dates in DateTime's default string
        // form; a null end leaves out dateEnd.
        Map<String, String> creative = new HashMap<>();
        creative.put("clickURL", "https://example.com/promo");
        creative.put("dateStart", start.toString());
        if (end != null) {
            creative.put("dateEnd", end.toString());
        }
        return creative;
    }

    @Test
    public void mainScreenAdsCarryTheConsentPairAndStrukturaOnHms() {
        // With this package installed and the other one absent, MobileServicesChecker reports HMS.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Bundle banner = lastTargeting(StandInAdService.FORMAT_BANNER);
        assertConsentPair(banner);
        assertEquals("hms", banner.getString("struktura"));
        assertEquals("hms", lastTargeting(StandInAdService.FORMAT_INTERSTITIAL).getString("struktura"));
    }

    @Test
    public void drawerShowsItsInterstitialOnceAndInitAdsLoadsAnother() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Menu drawer = main.getNavigationView().getMenu();
        main.onNavigationItemSelected(drawer.findItem(R.id.menu_faq));
        // Idling one second runs the drawer's delayed work, so an interstitial can be showing when
        // closeInterstitial is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StandInAdService.closeInterstitial());
        idle();
        main.onNavigationItemSelected(drawer.findItem(R.id.menu_plan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second drawer choice shows no interstitial, because the first one was already shown.
        assertFalse(StandInAdService.closeInterstitial());

        int asked = StandInAdService.received().size();
        main.initAds(main.findViewById(R.id.adViews));
        idle();
        // Index asked + 1 is the second request initAds makes, and it must be an interstitial.
        assertEquals(StandInAdService.FORMAT_INTERSTITIAL, StandInAdService.received().get(asked + 1).format);
    }

    @Test
    public void mainBannerIsAskedWithItsUnitAndShowsTheAnswer() {
        ViewGroup banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adViewAdmob);
        idle();
        assertEquals("Reklama", ((TextView) banner.getChildAt(0)).getText().toString());

        StandInAdService.setNoFill(app.getString(R.string.dfp_banner_unit_id));
        // A fresh activity is needed, because the banner is requested during setup.
        banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adViewAdmob);
        idle();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void rectangleStaysUntilClosedAndAFailedOneClosesItsScreen() {
        RectangleAdActivity shown = Robolectric.buildActivity(RectangleAdActivity.class).setup().get();
        idle();
        Bundle targeting = lastTargeting(StandInAdService.FORMAT_BANNER);
        assertConsentPair(targeting);
        // This test installs no HMS package, so struktura must be absent.
        assertFalse(targeting.containsKey("struktura"));
        assertFalse(shown.isFinishing());
        shown.findViewById(R.id.btnCloseAd).performClick();
        assertTrue(shown.isFinishing());

        // No fill for the rectangle unit makes the screen finish itself, with no close click.
        StandInAdService.setNoFill(app.getString(R.string.dfp_rectangle_unit_id));
        RectangleAdActivity failed = Robolectric.buildActivity(RectangleAdActivity.class).setup().get();
        idle();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void drawerLogoFollowsTheAdsDatesAndTheNetwork() {
        String unit = app.getString(R.string.dfp_native_unit_id);
        DateTime now = DateTime.now();
        // Started ten days ago and ended yesterday, so the campaign is already over.
        StandInAdService.book(unit, campaign(now.minusDays(10), now.minusDays(1)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ImageView logo = activity.navHeader.findViewById(R.id.iv_native_ad_logo);
        // online the logo shows whatever the dates, and opens its link
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/promo", open.getDataString());

        // offline an ended campaign hides
        setOnline(false);
        activity.loadNativeAd();
        assertEquals(View.GONE, logo.getVisibility());

        // a running campaign stays shown offline (the stored ad), but its link needs the network
        setOnline(true);
        // Runs from yesterday to tomorrow, so the campaign is current.
        StandInAdService.book(unit, campaign(now.minusDays(1), now.plusDays(1)));
        new AdRequester(activity).requestAds();
        idle();
        setOnline(false);
        new AdRequester(activity).requestAds();
        idle();
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        assertEquals(app.getString(R.string.check_inet_connection), ShadowToast.getTextOfLatestToast());

        // an ad without its end date hides; no fill drops the stored ad
        setOnline(true);
        StandInAdService.book(unit, campaign(now.minusDays(1), null));
        new AdRequester(activity).requestAds();
        idle();
        assertEquals(View.GONE, logo.getVisibility());
        StandInAdService.book(unit, campaign(now.minusDays(1), now.plusDays(1)));
        new AdRequester(activity).requestAds();
        idle();
        assertEquals(View.VISIBLE, logo.getVisibility());
        StandInAdService.setNoFill(unit);
        new AdRequester(activity).requestAds();
        idle();
        assertEquals(View.GONE, logo.getVisibility());
    }

    private TrainingPlayerActivity startTraining() {
        // commit writes synchronously, so plan 0 and the 18:00 time are in place before
        // rescheduleDays reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, 0)
                .putString(AppConstants.defaultTrainingTimeKey, "18:00").commit();
        AppUtils.rescheduleDays(app, 0, false);
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // Any bindService for MusicService gets the created service's binder, so the player gets a
        // connected service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        // The nearest scheduled training day, whose number and id the player opens with.
        Day day = DayRepository.getClosestTrainingDay(app, null);
        Intent intent = new Intent(app, TrainingPlayerActivity.class)
                .putExtra(AppConstants.trainingDayNumberExtra, day.getTrainingDayNumber())
                .putExtra(AppConstants.thisTrainingDayIdExtra, day.getId());
        TrainingPlayerActivity player = Robolectric.buildActivity(TrainingPlayerActivity.class, intent).setup().get();
        idle();
        return player;
    }

    @Test
    public void trainingEndsOnlyWhenItsInterstitialIsClosedOrFails() {
        TrainingPlayerActivity player = startTraining();
        // The player stays open while its closing interstitial is showing.
        assertFalse(player.isFinishing());
        assertTrue(StandInAdService.closeInterstitial());
        idle();
        assertTrue(player.isFinishing());

        StandInAdService.setNoFill(app.getString(R.string.dfp_interstitial_unit_id));
        // With no fill, the player finishes during setup without waiting for a close.
        assertTrue(startTraining().isFinishing());
    }
}
