/*
 * Runs the app's first and later starts under Robolectric. StartActivity asks for consent through
 * RodoActivity, then onboarding picks a plan status and a training time, stores them with the
 * generated days, and opens MainActivity with its intro dialog, its sections and its double-back
 * exit. Other tests cover recreation of both screens, a declined consent, and the dialogs
 * MainActivity shows for missed days and for a finished plan. State lives in the default
 * SharedPreferences and in DayRepository, and the Joda clock that some tests fix is restored after
 * each test.
 */
package pl.zenteno.android.fitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import app.exercise.ui.CalendarFragment;
import app.exercise.ui.ExercisesFragment;
import app.exercise.ui.FaqWrapperFragment;
import app.exercise.ui.PlanFragment;
import app.exercise.ui.SettingsFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.rodo.RodoActivity;
import pl.obsalix.rodo.ViewIds;
import pl.zenteno.android.fitman.activities.StartActivity;
import pl.zenteno.android.fitman.root.App;
import pl.zenteno.android.fitwoman.R;
import start.StartFragment;
import statistics.StatisticsFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Kept by startAndAnswerConsent so a test can recreate the same StartActivity.
     */
    private ActivityController<StartActivity> startController;

    @After
    public void releaseClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void idle() {
        // Runs everything posted to the main looper, such as fragment transactions and dialogs
        // shown after a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts StartActivity and answers the consent screen it opens. */
    private StartActivity startAndAnswerConsent(int resultCode) {
        startController = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = startController.get();
        ShadowActivity.IntentForResult consent = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(RodoActivity.class.getName(), consent.intent.getComponent().getClassName());
        // Discards the next plain started intent, so later getNextStartedActivity checks, such as
        // the null expected after a decline, see only starts that follow the answer.
        shadowOf(start).getNextStartedActivity();
        // Only acceptance runs RodoActivity, which stores consent; a cancel stores nothing.
        if (resultCode == Activity.RESULT_OK) {
            RodoActivity rodo = Robolectric.buildActivity(RodoActivity.class, consent.intent).setup().get();
            rodo.findViewById(ViewIds.acceptButton).performClick();
            assertTrue(rodo.isFinishing());
        }
        // The result reaches StartActivity as the system would return it, and idle runs what its
        // handler posts.
        shadowOf(start).receiveResult(consent.intent, resultCode, null);
        idle();
        return start;
    }

    @Test
    public void timePickerRestoredWithTheTimeStepStillAnswersIt() {
        StartActivity start = startAndAnswerConsent(Activity.RESULT_OK);
        start.<android.widget.RadioButton>findViewById(R.id.rb_one_month_training).setChecked(true);
        start.findViewById(R.id.tv_next).performClick();
        // Opens the time picker, which must be on screen before recreation for its fragment to be
        // restored.
        start.findViewById(R.id.ll_default_training_time).performClick();
        idle();

        StartActivity recreated = startController.recreate().get();
        TimePickerDialog picker = (TimePickerDialog) recreated.getSupportFragmentManager()
                .findFragmentByTag("pl.zenteno.android.fitwoman.DATE_PICKER_TAG");
        // The restored picker must report back to the new activity, not the destroyed one.
        assertSame(recreated, picker.getOnTimeSetListener());
    }

    @Test
    public void freshInstallGoesThroughConsentAndOnboardingIntoTheTrainingSection() {
        // By the time any test runs, application start has built the app component, initialised
        // ImageLoader and named the app for IWA.
        assertNotNull(app.getAppComponent());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("FITWOMAN", IWA.INSTANCE.getAppName());

        StartActivity start = startAndAnswerConsent(Activity.RESULT_OK);
        start.findViewById(R.id.tv_next).performClick();
        // Next without a chosen status only shows a toast.
        assertEquals(app.getString(R.string.choose_before_training_status), ShadowToast.getTextOfLatestToast());

        start.<android.widget.RadioButton>findViewById(R.id.rb_one_month_training).setChecked(true);
        start.findViewById(R.id.tv_next).performClick();
        assertEquals(View.GONE, start.findViewById(R.id.ll_before_training_status).getVisibility());
        // After the status step, the default time reads 18:00 followed by two spaces.
        assertEquals("18:00  ", ((TextView) start.findViewById(R.id.tv_pick_time)).getText().toString());

        start.findViewById(R.id.ll_default_training_time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) start.getSupportFragmentManager()
                .findFragmentByTag("pl.zenteno.android.fitwoman.DATE_PICKER_TAG");
        assertTrue(picker.isAdded());
        // Simulates the picker's answer of 7:30 without driving the dialog UI.
        start.onTimeSet(picker, 7, 30, 0);
        start.findViewById(R.id.tv_next).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The one-month status maps to plan id 1, which here yields 18 scheduled days.
        assertEquals(1, prefs.getInt(AppConstants.selectedTrainingPlanIdKey, -1));
        assertEquals("07:30", prefs.getString(AppConstants.defaultTrainingTimeKey, null));
        assertEquals(DateTime.now().toString(AppConstants.dateCompactFormatter), prefs.getString(AppConstants.startDateKey, null));
        assertEquals(18, DayRepository.getDayCount(app));
        assertEquals("07:30", DayRepository.getDays(app).get(0).getTime());
        assertTrue(start.isFinishing());
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        // A first opening starts on StartFragment, with the intro dialog about the medium plan.
        assertTrue(activity.currentFragment instanceof StartFragment);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) intro.findViewById(R.id.tv_content)).getText().toString().contains(app.getString(R.string.plan_medium_caps)));
        // The dialog's calendar button switches to CalendarFragment and records that the intro was
        // shown.
        intro.findViewById(R.id.tv_open_calendar).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof CalendarFragment);
        assertTrue(prefs.getBoolean(AppConstants.introDialogShownKey, false));

        // The order must match the navigation menu, since item i is selected and compared with
        // sections[i].
        Class<?>[] sections = {StartFragment.class, PlanFragment.class, CalendarFragment.class, ExercisesFragment.class,
                StatisticsFragment.class, FaqWrapperFragment.class, SettingsFragment.class};
        for (int i = 0; i < sections.length; i++) {
            MenuItem item = activity.getNavigationView().getMenu().getItem(i);
            activity.onNavigationItemSelected(item);
            idle();
            assertEquals(sections[i], activity.currentFragment.getClass());
            assertTrue(item.isChecked());
            // The activity title follows the selected item's title.
            assertEquals(item.getTitle().toString(), activity.getTitle().toString());
        }

        activity.onBackPressed();
        // The first back press only warns with a toast; the second one finishes the activity.
        assertEquals(app.getString(R.string.double_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A later start asks for neither consent nor the onboarding steps, and no intro shows again
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Resets the recorded dialogs so the check below sees only what the new MainActivity
        // shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRecreatedMainScreenStaysOnItsSection() {
        // Marking the intro as shown keeps its dialog from appearing over the main screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.introDialogShownKey, true).commit();
        AppUtils.rescheduleDays(app, 0, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onNavigationItemSelected(main.get().getNavigationView().getMenu().findItem(R.id.menu_statistics));
        idle();

        main.recreate();
        idle();
        // Recreation restores the selected item, its fragment and its title rather than falling
        // back to the first section.
        assertEquals(R.id.menu_statistics, main.get().selectedNavId);
        assertTrue(main.get().currentFragment instanceof StatisticsFragment);
        assertEquals(app.getString(R.string.menu_statistics), main.get().getTitle().toString());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        StartActivity start = startAndAnswerConsent(Activity.RESULT_CANCELED);
        assertTrue(start.isFinishing());
        // Declining leaves StartActivity finishing with no MainActivity started.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void missedDaysAndAFinishedPlanEachShowTheirDialog() {
        // Joda reads this fixed clock, so now() in the app returns this instant until releaseClock
        // runs.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 11, 10, 0).getMillis());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt(AppConstants.selectedTrainingPlanIdKey, 0).putBoolean(AppConstants.introDialogShownKey, true).commit();
        AppUtils.rescheduleDays(app, 0, false);

        // A week later MainActivity finds days in the past and shows the missed-days dialog, and
        // the day count is expected to grow to 21.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 18, 10, 0).getMillis());
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog missed = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.missed_days_added), ((TextView) missed.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(21, DayRepository.getDayCount(app));

        // Far past the plan's end, the plan restarts from the new day: the test expects the
        // restarted dialog, 18 days, and that day in compact format as the start date.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 6, 1, 10, 0).getMillis());
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The first dialog shown after the reset is checked, rather than the latest one.
        Dialog restarted = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.plan_restarted), ((TextView) restarted.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(18, DayRepository.getDayCount(app));
        assertEquals("01062026", prefs.getString(AppConstants.startDateKey, null));
    }
}
