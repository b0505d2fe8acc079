/*
 * Puts plan 1 on a fixed clock, marks some of its days done, opens MainActivity's plan section,
 * and then checks the plan list, a plan's details with its days, and changing plans from both the
 * details menu and the list's stars. openPlans does the setup shared by every test and sets main,
 * which other steps then use to catch started activities. layout idles and then lays the list out
 * so cards exist to be read. resOf, shows and assertRestartedFromToday read back star icons, shown
 * messages, and the state of a restarted schedule.
 */
package app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import greendao.database.Day;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.PlanDetailsActivity;
import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitwoman.R;

/** Job 7: the plan list, a plan's details and the change of plan, in MainActivity's plan section. */
@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

    /**
     * The application context is passed both to the repository and to the scheduling call, so the
     * activity and the test read the same days and preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    /**
     * Set only by openPlans, so a test must call openPlans before it uses this field.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Wednesday 15 May 2024, noon in the machine's zone
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 5, 15, 12, 0).getMillis());
    }

    @After
    public void tearDown() {
        // Resets Joda's clock so later tests get real time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Plan 1 scheduled from today as StartActivity does, 3 of its 18 days done, the plan section open. */
    private RecyclerView openPlans() {
        // Stores what the schedule needs: plan 1, today as the start date in the compact format,
        // 18:00, and the intro flag.
        prefs.edit().putInt(AppConstants.selectedTrainingPlanIdKey, 1)
                .putString(AppConstants.startDateKey, LocalDate.now().toString(AppConstants.dateCompactFormatter))
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .putBoolean(AppConstants.introDialogShownKey, true).apply();
        // Builds the stored Day rows for plan 1 from the preferences above, so this runs only
        // after they are applied.
        AppUtils.rescheduleDays(ctx, 1, false);
        List<Day> days = DayRepository.getAllDays(ctx);
        // The first three days in getAllDays order get status 1, the status that counts as done
        // here.
        for (int i = 0; i < 3; i++) {
            days.get(i).setStatus(1);
            DayRepository.updateDay(ctx, days.get(i));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(R.id.menu_plan, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the list from whichever fragment the activity reports as current after navigating.
        return layout((RecyclerView) main.currentFragment.getView().findViewById(R.id.recycler_view));
    }

    private static RecyclerView layout(RecyclerView list) {
        // Idles first so pending adapter updates run before measuring; 4000 pixels of height fit
        // all three cards.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Robolectric's shadow drawable keeps the resource id it was created from, so icons are
     * compared by id rather than by pixels.
     */
    private static int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search for a TextView with exactly this text; isShown needs the view and all of
     * its ancestors visible, so hidden copies do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * A restart means: the new plan id is stored, the start date is the fixed today, there is the
     * expected number of days, the first falls on 15 May 2024, and every status is back to 0.
     */
    private static void assertRestartedFromToday(SharedPreferences prefs, int planId, int dayCount) {
        assertEquals(planId, prefs.getInt(AppConstants.selectedTrainingPlanIdKey, -1));
        assertEquals("15052024", prefs.getString(AppConstants.startDateKey, null));
        List<Day> days = DayRepository.getAllDays(RuntimeEnvironment.getApplication());
        assertEquals(dayCount, days.size());
        assertEquals(new LocalDate(2024, 5, 15), new LocalDate(days.get(0).getDate()));
        for (Day d : days) assertEquals(0, (int) d.getStatus());
    }

    @Test
    public void listShowsThreePlansWithTheChosenOneStarredAndItsProgress() {
        RecyclerView list = openPlans();

        // Card positions follow plan ids, so plan 1, the chosen one, is card 1, the only card with
        // the filled star and a progress bar.
        assertEquals(3, list.getChildCount());
        String[] names = {"Łatwy", "Średni", "Trudny"};
        for (int i = 0; i < 3; i++) {
            View card = list.getChildAt(i);
            assertEquals(names[i], ((TextView) card.findViewById(R.id.tv_plan_type)).getText().toString());
            boolean chosen = i == 1;
            assertEquals(chosen ? R.drawable.ic_star_24dp_accent : R.drawable.ic_star_border_28dp_black_disabled,
                    resOf(card.findViewById(R.id.iv_selection_status)));
            assertEquals(chosen ? View.VISIBLE : View.GONE, card.findViewById(R.id.ll_progress_bar).getVisibility());
        }
        // 3 of 18 days done
        assertEquals("16%", ((TextView) list.getChildAt(1).findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void progressRunsFromTheEarliestToTheLatestDayWhateverTheirIds() {
        openPlans();
        // only the second day done, and the first moved past it as the week editor does
        List<Day> days = DayRepository.getDays(ctx);
        // Day 0 now falls one day after day 1, so id order and date order no longer agree.
        days.get(0).setDate(new DateTime(days.get(1).getDate()).plusDays(1).toDate());
        for (int i = 0; i < 3; i++) {
            // Only day index 1 is done; 1 of 18 is 5.56%, which shows as "5%".
            days.get(i).setStatus(i == 1 ? 1 : 0);
            DayRepository.updateDay(ctx, days.get(i));
        }
        // Navigating again rebuilds the list from the changed days.
        main.navigateTo(R.id.menu_plan, true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = layout((RecyclerView) main.currentFragment.getView().findViewById(R.id.recycler_view));
        assertEquals("5%", ((TextView) list.getChildAt(1).findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void detailsShowPlanAndADayOpensItsExercises() {
        RecyclerView list = openPlans();
        // Robolectric records the started activity instead of running it, so the details screen is
        // built by hand from the captured intent.
        list.getChildAt(2).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanDetailsActivity.class.getName(), details.getComponent().getClassName());

        PlanDetailsActivity activity = Robolectric.buildActivity(PlanDetailsActivity.class, details).setup().get();
        assertEquals("Cztery mocne treningi w tygodniu: push, pull, nogi oraz barki z brzuchem.",
                ((TextView) activity.findViewById(R.id.tv_for_whom_is_training)).getText().toString());
        // The equipment text holds one item per line: eight lines, with "Sztanga" last.
        String[] equipment = ((TextView) activity.findViewById(R.id.tv_training_equipment)).getText().toString().split("\n");
        assertEquals(8, equipment.length);
        assertEquals("Sztanga", equipment[7]);
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_days_count)).getText().toString());
        LinearLayout days = activity.findViewById(R.id.ll_upcoming_weeks_container);
        assertEquals(4, days.getChildCount());
        View third = days.getChildAt(2);
        assertEquals("Dzień 3", ((TextView) third.findViewById(R.id.tv_day_title)).getText().toString());
        assertEquals("Uda, pośladki i łydki", ((TextView) third.findViewById(R.id.tv_content)).getText().toString());

        // Clicking a day row starts the exercises screen in day mode, titled after the row and
        // showing five pages.
        third.performClick();
        Intent dayIntent = shadowOf(activity).getNextStartedActivity();
        SelectedExercisesActivity day = Robolectric.buildActivity(SelectedExercisesActivity.class, dayIntent).setup().get();
        assertTrue(day.isDayMode);
        assertEquals("Dzień 3", day.getTitle().toString());
        assertEquals(5, ((ViewPager) day.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void menuStarAsksThenRestartsScheduleWithThatPlanAndListFollows() {
        RecyclerView list = openPlans();
        list.getChildAt(2).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        PlanDetailsActivity activity = Robolectric.buildActivity(PlanDetailsActivity.class, details).setup().get();

        // Choosing plan 2 from its details menu asks first, and the question names that plan.
        shadowOf(activity).clickMenuItem(R.id.action_choose_plan);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv_content)).getText().toString().contains("Trudny"));
        // tv_open_calendar leaves everything as it was: plan 1 is still stored and 3 days are
        // still done.
        ask.findViewById(R.id.tv_open_calendar).performClick();
        assertEquals(1, prefs.getInt(AppConstants.selectedTrainingPlanIdKey, -1));
        assertEquals(3, DayRepository.getProgress(ctx, null, null));

        shadowOf(activity).clickMenuItem(R.id.action_choose_plan);
        // tv_understand confirms the change: plan 2 restarts from today with 24 days, and
        // RESULT_OK is set for the caller.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_understand).performClick();
        assertRestartedFromToday(prefs, 2, 24);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the current plan's star now only says so
        shadowOf(activity).clickMenuItem(R.id.action_choose_plan);
        // Plan 2 is now the current plan, so the menu item shows a message instead of a dialog;
        // idling lets it appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "To jest Twój obecny plan"));

        // Hands the result back to MainActivity as if details had finished, which makes the list
        // move the star to card 2 and hide card 1's progress bar.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        layout(list);
        assertEquals(R.drawable.ic_star_24dp_accent, resOf(list.getChildAt(2).findViewById(R.id.iv_selection_status)));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_progress_bar).getVisibility());
    }

    @Test
    public void listStarAsksThenRestartsScheduleAndCurrentStarSaysItIsYourPlan() {
        RecyclerView list = openPlans();

        // The star on the current plan's card only shows the message.
        list.getChildAt(1).findViewById(R.id.iv_selection_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "To jest Twój obecny plan"));

        // The star on another card asks first; confirming restarts plan 0 from today with 18 days.
        list.getChildAt(0).findViewById(R.id.iv_selection_status).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(((TextView) ask.findViewById(R.id.tv_content)).getText().toString().contains("Łatwy"));
        ask.findViewById(R.id.tv_understand).performClick();
        assertRestartedFromToday(prefs, 0, 18);

        // The list is laid out again so the cards are rebound with the new stars.
        layout(list);
        assertEquals(R.drawable.ic_star_24dp_accent, resOf(list.getChildAt(0).findViewById(R.id.iv_selection_status)));
        assertEquals(R.drawable.ic_star_border_28dp_black_disabled,
                resOf(list.getChildAt(1).findViewById(R.id.iv_selection_status)));
    }
}
