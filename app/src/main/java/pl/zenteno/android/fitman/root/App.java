/*
 * Sets up process-wide services when the application starts and forwards consent-screen analytics
 * callbacks to IWA. onCreate runs once per process before any activity, initializing in turn
 * time-zone data, the app initializer, AppsFlyer attribution, the dependency component, the image
 * loader, Timber logging into the crash reporter, app info and settings, IWA and then the Rodo
 * connector. The RodoActivityCallbacks methods at the end each pass their arguments on to IWA or
 * SmartPush, and activities reach the shared component through from(Activity) or
 * getAppComponent().
 */
package pl.zenteno.android.fitman.root;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.common.FitLog;

import crash.CrashReporter;

import di.AppComponent;

import info.AppInfo;

import java.util.List;
import java.util.Map;

import modules.AppModule;

import net.danlew.android.joda.JodaTimeAndroid;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.rodo.RodoAppConnector;
import pl.obsalix.rodo.RodoConfig;
import pl.obsalix.rodo.RodoActivityCallbacks;
import pl.zenteno.android.fitwoman.R;
import pl.zenteno.android.smartpush.SmartPush;

import settings.AppSettings;

import startup.AppInitializer;

import timber.log.Timber;

public class App extends Application implements RodoActivityCallbacks {

    public static final String TAG = FitLog.buildTag("App");

    public AppComponent appComponent;

    /**
     * Casts the activity's Application to App, so it throws ClassCastException if the manifest
     * names another Application class.
     */
    public static App from(Activity activity) {
        return ((App) activity.getApplication());
    }
    /**
     * Set from the package name at the start of onCreate; getAppPackage returns null before that.
     */
    public static String appPackageName;

    public static String getAppPackage() {
        return appPackageName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appPackageName = getApplicationContext().getPackageName();

        JodaTimeAndroid.init(getApplicationContext());

        AppInitializer.INSTANCE.init(this);


        // Inicjalizacja AppsFlyera
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // The key comes from a string resource, and init is called before start, which begins
        // tracking for this application.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);

        appComponent = AppComponents.newBuilder()
                .setAppModule(new AppModule(this))
                .build();

        // Defaults for every display call: images are cached in memory and on disk, scaled to the
        // exact target size, and decoded as RGB_565, which takes 2 bytes per pixel instead of the
        // 4 of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, and past that limit the
        // least recently used bitmaps are evicted; the singleton must be initialized here before
        // any image is displayed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .build();

        ImageLoader.getInstance().init(config);

        Timber.plant(new CrashReportingTree());

        CrashReporter.INSTANCE.setEnabled(true);

        AppInfo.Companion.init(this);

        AppSettings.Companion.getInstance(this).setEnabled(true);

        IWA.INSTANCE.init(getApplicationContext(), "FITWOMAN");

        // This App, which implements RodoActivityCallbacks, is passed both as init's first
        // argument and as the builder's application.
        RodoAppConnector.INSTANCE.init(this, new RodoConfig.RodoConfigBuilder()
                .setApplication(this)
                .setColor(R.color.colorPrimary)
                .setClient(RodoAppConnector.RodoClient.ZENTENO)
                .build());
        RodoAppConnector.INSTANCE.dynamicBoardAppReadiness(false);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }



    /**
     * A tree which logs important information for crash reporting.
     */
    public static class CrashReportingTree extends Timber.Tree {
        /**
         * Drops VERBOSE and DEBUG. Any higher priority is prefixed with the thread name, e.g.
         * "[main] Saved", and sent to the crash reporter, which also records the throwable when
         * there is one. The message is then echoed to Logcat at INFO under the FITWOMAN tag,
         * whatever its original priority.
         */
        @Override
        public void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            final String logMessage = "[" + Thread.currentThread().getName() + "] " + message;
            CrashReporter crashReporter = CrashReporter.INSTANCE;
            crashReporter.log(logMessage);

            if (t != null) {
                crashReporter.recordException(t);
            }
            Log.i("FITWOMAN", message, t);
        }
    }

    @Override
    public void sendPageViewEnd() {
        // Only the second element of the keyword pair becomes the SmartPush keywords; the IWA page
        // view is then closed with zero values and false.
        String dfpKeywords = RodoAppConnector.INSTANCE.getDFPKeyword().second;
        SmartPush.getInstance(getApplicationContext()).setKeywords(dfpKeywords);
        IWA.INSTANCE.onEndPageView(0f, 0f, 0f, false);
    }

    @Override
    public void sendPageView() {
        IWA.INSTANCE.onPageView("FITWOMAN_rodo", null, null, null, null, null, false);
    }

    @Override
    public void sendEvent(String i_location, String i_label1, String i_label2) {
        IWA.INSTANCE.onEvent(i_location, i_label1, i_label2);
    }

    @Override
    public void sendEventWithParams(String i_location, String i_label1, String i_label2, List<Pair<String, String>> i_customParams) {
        // With null custom parameters no event is sent at all; there is no fallback to the
        // three-argument onEvent.
        if (i_customParams != null) {
            IWA.INSTANCE.onEvent(i_customParams, i_location, i_label1, i_label2);
        }
    }

    @Override
    public void onAppStateStarted(int i_state) {
        IWA.INSTANCE.appState.onStart(i_state);
    }

    @Override
    public void onAppStateStopped(int i_state) {
        IWA.INSTANCE.appState.onStop(i_state);
    }
}
