/*
 * Seeds the preferences for plan 0, lets AppUtils.rescheduleDays store that plan's days, marks
 * chosen days done through DayRepository, then opens the statistics screen in a Robolectric
 * MainActivity. It checks the header texts and the per-exercise totals read from the rows of
 * ll_statistics. The main looper must be drained after navigating so the screen exists before any
 * view is looked up. The second test calls StatisticsModel.parseRepeatCount directly to pin how a
 * list with empty pieces is summed.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import app.prefs.PrefsRepository;
import app.statistics.StatisticsModel;
import greendao.database.Day;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitwoman.R;

/**
 * Statistics of the easy plan (0) from its done days, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    /**
     * The Robolectric application context, shared by the preferences, the day repository and the
     * activity, so what is written here is what the screen reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void totalsPerExerciseFromTheDoneDays() {
        DateTime startDate = new DateTime(2024, 3, 4, 0, 0);
        // Preferences go in before the days are scheduled and the activity is built; apply()
        // updates the in-memory values at once, so later reads see them without waiting for the
        // disk write.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConstants.introDialogShownKey, true)
                .putInt(AppConstants.selectedTrainingPlanIdKey, 0)
                .putString(AppConstants.startDateKey, startDate.toString(AppConstants.dateCompactFormatter))
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .apply();
        AppUtils.rescheduleDays(context, 0, false);
        // Done: day 1 twice and day 3 once; day 2 stays planned.
        int[] done = {0, 0, 0, 0};
        for (Day day : DayRepository.getAllDays(context)) {
            // The number indexes done, so it must lie in 0 to 3, or the next line throws
            // ArrayIndexOutOfBoundsException.
            int number = day.getTrainingDayNumber();
            // The cap is 2 for number 1, 1 for number 3 and 0 otherwise: the first two day-1
            // entries returned are marked and any later ones are left as they were.
            if (done[number] < (number == 1 ? 2 : number == 3 ? 1 : 0)) {
                done[number]++;
                day.setStatus(1);
                // Each change is saved before the activity exists, so the statistics are built
                // from these statuses.
                DayRepository.updateDay(context, day);
            }
        }

        // setup() takes the activity through create, start and resume before navigateTo is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo(R.id.menu_statistics, true);
        // Runs the work posted by the navigation before views are looked up; without it the
        // lookups below can find nothing.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Plan: Łatwy", ((TextView) activity.findViewById(R.id.tv_plan)).getText().toString());
        // The date was stored in the compact format but is shown in the long one, so the expected
        // text is built from the same DateTime with dateLongFormatter.
        assertEquals("Start planu: " + startDate.toString(AppConstants.dateLongFormatter),
                ((TextView) activity.findViewById(R.id.tv_start_date)).getText().toString());

        ViewGroup rows = activity.findViewById(R.id.ll_statistics);
        Map<String, String> totals = new HashMap<>();
        // Keyed by exercise name, so two rows with the same name would collapse into one entry and
        // lower the size checked next.
        for (int i = 0; i < rows.getChildCount(); i++) {
            totals.put(((TextView) rows.getChildAt(i).findViewById(R.id.tv_exercise)).getText().toString(),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.tv_total)).getText().toString());
        }
        // Twelve distinct exercise names, counting ones with nothing done.
        assertEquals(12, totals.size());
        // The first row has a total of 0, so a zero total does not push a row to the end.
        assertEquals("Brzuszki", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_exercise)).getText().toString());
        // "15" in 3 series twice, then "15,12,10" summed: a single number counts every seria.
        assertEquals("127", totals.get("Przysiad"));
        // "10" in 2 series on each of 2 sides, twice.
        assertEquals("80", totals.get("Wykroki z hantlami"));
        // "30 sek" in 3 series three times keeps its unit; "45 sek" in 3 series once.
        assertEquals("270sek", totals.get("Deska"));
        // 45 × 3 = 135 plus the unit; likewise Deska is 30 × 3 × 3 = 270, Przysiad 15 × 3 × 2 +
        // (15 + 12 + 10) = 90 + 37 = 127, and Wykroki 10 × 2 × 2 × 2 = 80.
        assertEquals("135sek", totals.get("Pajacyki"));
        // Only "10,8" of day 3; day 2 is not done.
        assertEquals("18", totals.get("Pompki"));
        // A zero total still shows as the text 0, not as a blank.
        assertEquals("0", totals.get("Brzuszki"));
    }

    @Test
    public void aRepeatListWithAnEmptyPieceSumsTheOthers() {
        // Needs only a PrefsRepository over the context; no days or activity are set up for this
        // check.
        StatisticsModel model = new StatisticsModel(new PrefsRepository(context));
        // Empty pieces add nothing: 12 + 10 = 22, and the series count 3 does not multiply a list,
        // as in the 15,12,10 case above.
        assertEquals(22, model.parseRepeatCount(",12,,10", 3, ""));
    }
}
