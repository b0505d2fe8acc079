/*
 * Hosts the main screen, where a navigation drawer swaps one section fragment at a time into a
 * single container, and runs the start-up work and dialogs. onCreate injects dependencies, reads
 * preferences into fields, may restart the training plan, shows the missed-days and intro dialogs,
 * builds the views through initViews and navigateTo, and then starts ads and the notification
 * prompt. selectedNavId is the shared state that navigateTo, analytics and the saved instance
 * state all read. The activity listens on EventBus from onStart to onDestroy for ad responses,
 * which refresh the drawer header's native ad, and for calendar requests.
 */
package pl.zenteno.android.fitman;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import greendao.database.NativeAd;

import analytics.Analytics;
import ads.AdRequester;
import ads.AdResponse;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.NotificationChannelHelper;
import app.exercise.ui.CalendarFragment;
import app.exercise.ui.ExercisesFragment;
import app.exercise.ui.FaqWrapperFragment;
import app.exercise.ui.PlanFragment;
import app.exercise.ui.SettingsFragment;
import app.db.DatabaseHelper;
import app.db.DayRepository;
import data.NativeAdLoader;
import app.db.PlanRestarter;
import app.events.StartCalendarEvent;
import installtracking.InstallLauncher;
import json.JsonMapper;
import start.StartFragment;
import statistics.StatisticsFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.fitman.analytics.FirebaseSceen;
import pl.zenteno.android.fitman.root.App;
import pl.zenteno.android.fitman.services.ExerciseDbPopulatingService;
import pl.zenteno.android.fitwoman.R;

public class MainActivity extends AdMainActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = FitLog.buildTag("MainActivity");

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public View toolbarShadow;
    /**
     * Bound to the main looper, so the delayed drawer close posted by navigateTo runs on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The fragment last placed in fragment_container; navigateTo reuses it for a nav id that has
     * no case.
     */
    public Fragment currentFragment;
    /**
     * The drawer item that is shown and checked; it starts as menu_training and comes back from
     * the saved state after recreation.
     */
    public int selectedNavId;
    /**
     * Plan id read from preferences; getPlanName maps 0 and 1 to easy and medium and any other
     * value to hard.
     */
    public int trainingPlan;
    public boolean reminderEnabled;
    public boolean introSeen;
    /**
     * Interval taken from AppConstants.intervalOffsets at the stored reminder-time position and
     * passed on to every rescheduleAlarms call.
     */
    public long reminderPeriodMillis;
    /**
     * Assigned only in loadPreferences, so showNotificationPrompt, restartPlan and saveIntroSeen
     * all need loadPreferences to have run first.
     */
    public SharedPreferences prefs;
    /**
     * Set by MainActivityBinder through the app component.
     */
    public JsonMapper jsonMapper;
    /**
     * The source that loadPreferences copies into prefs, so it must be set before that call; the
     * inject call in onCreate runs first.
     */
    public SharedPreferences preferences;
    /**
     * Drawer header inflated detached from its parent and then added to navigationView;
     * loadNativeAd looks up the ad logo inside it.
     */
    public View navHeader;
    /**
     * Starting at 0 makes the first back press always show the toast rather than exit.
     */
    public long lastBackPressTime = 0L;
    public Toast backToast;

    // Launcher pytania o zgodę na powiadomienia
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onNotificationPermissionResult
            );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadPreferences, which reads preferences, and before any EventBus
        // event, whose handler uses jsonMapper.
        App.from(this).getAppComponent().inject(this);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        InstallLauncher.launchInstall(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Startujemy usługę w tle do inicjalizacji bazy
        ExerciseDbPopulatingService.enqueueWork(
                getApplicationContext(),
                new Intent(getApplicationContext(), ExerciseDbPopulatingService.class)
        );

        // A recreated screen (after a rotation, say) comes back to the section it showed.
        selectedNavId = savedInstanceState == null ? R.id.menu_training
                : savedInstanceState.getInt("selectedNavId", R.id.menu_training);

        // Fills trainingPlan, which the plan-restart check and the missed-days check below both
        // need.
        loadPreferences();

        // Sprawdzenie, czy trzeba zrestartować plan
        if (DayRepository.shouldRestartPlan(getApplicationContext(), trainingPlan)) {
            restartPlan();
        }

        // Its calendar button calls showCalendar, which uses navigationView. initViews sets that
        // field later in this method, but a click can only be handled after onCreate returns.
        showMissedDaysDialog();
        initViews();

        // Okno wprowadzające
        if (!introSeen) {
            showIntroDialog();
        }

        // Jeśli przypomnienia włączone - reset harmonogramu
        if (reminderEnabled) {
            AppUtils.rescheduleAlarms(this, true, reminderPeriodMillis);
        }

        initAds(findViewById(R.id.adViews));
        new AdRequester(this).requestAds();

        getWindow().setBackgroundDrawableResource(R.color.white_dark);

        // On a fresh install the first-time flag is still true and isFromActivity is false, so
        // nothing is shown, but the flag is cleared. The prompt therefore first appears on the
        // next launch.
        showNotificationPrompt(false, false);
    }

    @Override
    public void onDestroy() {
        // Registration is paired with onStart, so events keep arriving while the activity is
        // stopped until it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Generics are erased, so EventBus delivers any posted ArrayList to this method by its raw
     * class; it logs the list as JSON and reloads the drawer's native ad.
     */
    @Subscribe
    public void onEvent(ArrayList<AdResponse> adResponses) {
        FitLog.logDebug(TAG, "onEvent adResponses: " + jsonMapper.toJson(adResponses));
        loadNativeAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every return to the foreground for the section still selected, separately from
        // the log that navigateTo writes on each change.
        Analytics.logScreen(this, FirebaseSceen.fromNavId(selectedNavId));
        RodoAppConnector.INSTANCE.dynamicBoardAppReadiness(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEvent(StartCalendarEvent startCalendarEvent) {
        FitLog.logDebug(TAG, "onEvent StartCalendarEvent");
        showCalendar();
    }


    //////////////////////////
    // Metody pomocnicze
    //////////////////////////

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Powiadomienie – prezentacja
     */
    public void showNotificationPrompt(Boolean neverShow, Boolean isFromActivity) {
        // Both arguments are boxed, so isFromActivity must not be null, or unboxing throws at the
        // check below. isFromActivity true forces the prompt even on the first run.
        boolean isFirstTime = prefs.getBoolean("NOTIF_FIRST_TIME_START", true);

        if (!isFirstTime || isFromActivity) {
            NotificationChannelHelper.showPermissionPrompt(
                    findViewById(R.id.snakbarContainter),
                    this,
                    notificationPermissionLauncher,
                    neverShow
            );
        }
        // Written on every call, so only the first automatic call is ever skipped.
        prefs.edit().putBoolean("NOTIF_FIRST_TIME_START", false).apply();
    }


    /** Obsługa wyniku z launchera pytania o zgodę na powiadomienia */
    private void onNotificationPermissionResult(Boolean granted) {
        // A denial shows the prompt again with neverShow set to true; a grant does nothing here.
        if (!granted) {
            showNotificationPrompt(true, true);
        }
    }

    /**
     * Ładowanie i wyświetlanie reklam natywnych
     */
    public final void loadNativeAd() {
        // Cases: no ad, or an ad missing a start or end date, hides the logo. Online, the image
        // always loads. Offline, it loads only when now lies strictly between start and end. For
        // example, an ad from yesterday to tomorrow shows, while one that ended an hour ago is
        // hidden.
        ImageView adLogo = navHeader.findViewById(R.id.iv_native_ad_logo);
        NativeAd nativeAd = new NativeAdLoader(this).getNativeAd();
        if (nativeAd != null) {
            if (nativeAd.getDateStart() == null || nativeAd.getDateEnd() == null) {
                adLogo.setVisibility(View.GONE);
            } else {
                adLogo.setVisibility(View.VISIBLE);

                // jeśli offline, ładuj sprawdzając daty
                if (!AppUtils.isNetworkAvailable(this)) {
                    DateTime adDateStart = new DateTime(nativeAd.getDateStart());
                    DateTime adDateEnd = new DateTime(nativeAd.getDateEnd());
                    // Both bounds are exclusive; an ad whose start equals the current instant
                    // stays hidden.
                    if (DateTime.now().isAfter(adDateStart) && DateTime.now().isBefore(adDateEnd)) {
                        ImageLoader.getInstance().displayImage(nativeAd.getImageURL(), adLogo);
                    } else {
                        adLogo.setVisibility(View.GONE);
                    }
                } else {
                    // online -> ładuj zawsze
                    ImageLoader.getInstance().displayImage(nativeAd.getImageURL(), adLogo);
                }

                // Kliknięcie
                if (nativeAd.getClickURL() != null
                        && !TextUtils.isEmpty(nativeAd.getClickURL().trim())) {
                    // The listener is attached only for a non-blank click URL, even when the
                    // offline date check hid the logo.
                    adLogo.setOnClickListener(v -> openAdUrl(nativeAd, v));
                }
            }
        } else {
            adLogo.setVisibility(View.GONE);
        }
    }

    private void openAdUrl(final NativeAd nativeAd, View v) {
        // Sprawdzenie sieci
        if (AppUtils.isNetworkAvailable(this)) {
            Intent loadUriIntent = new Intent(Intent.ACTION_VIEW);

            FitLog.logDebug(TAG, "url: " + nativeAd.getClickURL());
            Uri uri = Uri.parse(nativeAd.getClickURL());
            loadUriIntent.setData(uri);
            startActivity(loadUriIntent);
        } else {
            Toast.makeText(this,
                    R.string.check_inet_connection,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads activity_main.
     */
    public final void initViews() {
        navHeader = LayoutInflater.from(this).inflate(R.layout.nav_header_main, navigationView, false);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        toolbarShadow = findViewById(R.id.toolbar_shadow);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.addHeaderView(navHeader);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Needs drawerLayout and navigationView from the lines above; forceChange is true so the
        // selected section's fragment (the start one on a fresh launch) is always built.
        navigateTo(selectedNavId, true);

        // Runs after the header is added, because it finds the ad logo inside navHeader.
        loadNativeAd();
    }

    public final void loadPreferences() {
        prefs = preferences;
        // Defaults when keys are absent: intro not seen, plan 0 (easy), reminders on, reminder
        // position 0.
        introSeen = prefs.getBoolean(AppConstants.introDialogShownKey, false);
        trainingPlan = prefs.getInt(AppConstants.selectedTrainingPlanIdKey, 0);
        reminderEnabled = prefs.getBoolean(AppConstants.remindersOnKey, true);

        int reminderTime = prefs.getInt(AppConstants.selectedReminderTimePositionKey, 0);
        // The stored position is an index into intervalOffsets, and the value is unboxed into a
        // long.
        reminderPeriodMillis = AppConstants.intervalOffsets.get(reminderTime);
        FitLog.logDebug(TAG, "reminderPeriodMillis: " + reminderPeriodMillis);
    }

    /**
     * Checks the calendar item and sets its title before forcing a rebuild of the calendar
     * fragment, even if the calendar is already shown.
     */
    public final void showCalendar() {
        navigationView.setCheckedItem(R.id.menu_calendar);
        setTitle(R.string.menu_calendar);
        navigateTo(R.id.menu_calendar, true);
    }

    public final void showMissedDaysDialog() {
        // The dialog appears only when addMissedDays returns true; it uses the layout's default
        // text, which restartPlan replaces on the same layout.
        if (DayRepository.addMissedDays(getApplicationContext(), trainingPlan)) {
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_missed_days_added);

            TextView tvUnderstand = dialog.findViewById(R.id.tv_understand);
            TextView tvOpenCalendar = dialog.findViewById(R.id.tv_open_calendar);
            tvUnderstand.setOnClickListener(v -> dialog.dismiss());
            tvOpenCalendar.setOnClickListener(v -> {
                dialog.dismiss();
                showCalendar();
            });

            dialog.show();
        }
    }

    /**
     * Restartuje plan od dzisiaj i pokazuje dialog z informacją.
     */
    public final void restartPlan() {
        // Order matters here: alarms are rescheduled, the days reset, the plan rebuilt in the
        // database and the days rescheduled, and only then is the new start date saved.
        AppUtils.rescheduleAlarms(getApplicationContext(), false, reminderPeriodMillis);

        DayRepository.resetDays(getApplicationContext());

        PlanRestarter planRestarter = new PlanRestarter(
                DatabaseHelper.getInstance(getApplicationContext())
        );
        planRestarter.restart();
        AppUtils.rescheduleDays(getApplicationContext(), trainingPlan, false);

        // Start of today in the default time zone, so the saved start date does not depend on the
        // time of day of the restart.
        DateTime startDate = DateTime.now().withTimeAtStartOfDay();

        prefs.edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, trainingPlan)
                .putString(AppConstants.startDateKey, startDate.toString(AppConstants.dateCompactFormatter))
                .putLong(AppConstants.lastNotificationDayIdKey, -2L)
                .apply();

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_missed_days_added);

        TextView tvUnderstand = dialog.findViewById(R.id.tv_understand);
        TextView tvOpenCalendar = dialog.findViewById(R.id.tv_open_calendar);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        // Replaces the layout's missed-days text, so the shared dialog reads as a plan-restart
        // notice.
        tvContent.setText(R.string.plan_restarted);

        tvUnderstand.setOnClickListener(v -> dialog.dismiss());
        tvOpenCalendar.setOnClickListener(v -> {
            dialog.dismiss();
            // Calls navigateTo directly; navigateTo checks the calendar item and sets the title
            // itself, so showCalendar is not needed.
            navigateTo(R.id.menu_calendar, true);
        });
        dialog.show();
    }

    /**
     * Updates the field and the stored flag together, so the intro is not shown again in this
     * session or on later launches.
     */
    public final void saveIntroSeen() {
        introSeen = true;
        prefs.edit().putBoolean(AppConstants.introDialogShownKey, true).apply();
    }

    public final void showIntroDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_intro);

        TextView tvUnderstand = dialog.findViewById(R.id.tv_understand);
        TextView tvOpenCalendar = dialog.findViewById(R.id.tv_open_calendar);
        TextView tvContent = dialog.findViewById(R.id.tv_content);

        // The plan name sits between the two intro strings, e.g. start text, a space, the medium
        // name, then ". " and the end text.
        String planName = getPlanName(trainingPlan);
        tvContent.setText(
                getString(R.string.intro_selected_training_start)
                        + " " + planName + ". "
                        + getString(R.string.intro_selected_training_end)
        );

        tvUnderstand.setOnClickListener(v -> {
            saveIntroSeen();
            dialog.dismiss();
        });

        tvOpenCalendar.setOnClickListener(v -> {
            saveIntroSeen();
            dialog.dismiss();
            // Both buttons save the flag, so the intro counts as seen whichever button closes it.
            navigateTo(R.id.menu_calendar, true);
        });
        dialog.show();
    }

    public String getPlanName(int planType) {
        String planName;
        switch (planType) {
            case 0:
                planName = getString(R.string.plan_easy_caps);
                break;
            case 1:
                planName = getString(R.string.plan_medium_caps);
                break;
            default:
                planName = getString(R.string.plan_hard_caps);
                break;
        }
        return planName;
    }

    public boolean navigateTo(int navId, boolean forceChange) {
        // Posted on every call, even when nothing changes, so picking the current item still
        // closes the drawer after 400 ms.
        handler.postDelayed(this::closeDrawer, 400);

        // The section is rebuilt only on a forced call or when the id differs from the current
        // one. An id with no case keeps selectedNavId and currentFragment, so the same fragment is
        // put back with a white_dark background.
        if (forceChange || (navId != selectedNavId)) {
            int bgColorId = R.color.white;

            switch (navId) {
                case R.id.menu_calendar:
                    selectedNavId = navId;
                    currentFragment = new CalendarFragment();
                    break;
                case R.id.menu_training:
                    selectedNavId = navId;
                    currentFragment = StartFragment.newInstance();
                    bgColorId = R.color.white_dark;
                    break;
                case R.id.menu_exercises:
                    selectedNavId = navId;
                    currentFragment = new ExercisesFragment();
                    bgColorId = R.color.white_dark;
                    break;
                case R.id.menu_plan:
                    selectedNavId = navId;
                    currentFragment = new PlanFragment();
                    bgColorId = R.color.grey_the_lightest;
                    break;
                case R.id.menu_statistics:
                    selectedNavId = navId;
                    currentFragment = new StatisticsFragment();
                    break;
                case R.id.menu_faq:
                    selectedNavId = navId;
                    currentFragment = new FaqWrapperFragment();
                    bgColorId = R.color.white_dark;
                    break;
                case R.id.menu_settings:
                    selectedNavId = navId;
                    currentFragment = new SettingsFragment();
                    bgColorId = R.color.white_dark;
                    break;
                default:
                    bgColorId = R.color.white_dark;
            }

            // Logs the requested navId, which for an id with no case differs from selectedNavId.
            Analytics.logScreen(this, FirebaseSceen.fromNavId(navId));

            setToolbarShadowVisibility(View.VISIBLE);

            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // A new fragment instance replaces the old one, so section state is not kept across
            // switches.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .commit();

            drawerLayout.setBackgroundColor(ContextCompat.getColor(
                    getApplicationContext(),
                    bgColorId)
            );
        }

        // Runs on every call, so the check mark and title follow selectedNavId even when no
        // transaction happened.
        navigationView.getMenu().findItem(selectedNavId).setChecked(true);

        setTitle(navigationView.getMenu().findItem(selectedNavId).getTitle().toString());
        // Always true, so the drawer marks the tapped item as selected.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The 800 ms delay lets the drawer finish closing at 400 ms first. forceChange is false,
        // so tapping the section already shown does not rebuild it.
        showInterstitialDelayed(800);
        return navigateTo(menuItem.getItemId(), false);
    }

    public final void setToolbarShadowVisibility(int visibility) {
        if (this.toolbarShadow != null) {
            this.toolbarShadow.setVisibility(visibility);
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; results are handled by super and by any fragments it forwards to.
        FitLog.logDebug(TAG, "onActivityResult triggered");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the same section after recreation.
        outState.putInt("selectedNavId", selectedNavId);
    }


    //////////////////
    // Przetwarzanie wciśnięcia przycisku
    //////////////////
    @Override
    public void onBackPressed() {

        // The back button must be pressed twice within 4000 ms to exit. Example: a press at
        // t=10000 finds 0 < 6000, shows the toast and records 10000. A press at 12000 finds 10000
        // < 8000 false and exits, while a press at 15000 finds 10000 < 11000 true and shows the
        // toast again.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            backToast = Toast.makeText(
                    this,
                    getResources().getString(R.string.double_back),
                    Toast.LENGTH_SHORT
            );
            backToast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Hides the reminder toast so it does not stay on screen after the app closes.
            if (backToast != null) backToast.cancel();

            // Domyślne zachowanie => wyjście z aplikacji
            finish();
            super.onBackPressed();
        }
    }
}
