/*
 * Drives the calendar section of MainActivity and WeekDatesDialogActivity under Robolectric. Each
 * test stores the four-day plan 2 through the same preferences and rescheduleDays call that
 * StartActivity uses, with Joda's clock pinned to noon on a 2024 date. It then opens the calendar
 * and reads the Caldroid month grid, the past and upcoming week lists and the intents they start.
 * Edits made in the week screen are checked in the database, the refreshed fragment and the
 * scheduled alarms.
 */
package app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import app.ui.CalendarCellAdapter;
import greendao.database.Day;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitman.activities.WeekDatesDialogActivity;
import pl.zenteno.android.fitwoman.R;

/** Job 8: the calendar section of MainActivity and its week editing screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openCalendar. Later steps read the activities it started and pass results back to it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Every test pins the clock, so the real clock is put back after each one.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void setToday(int month, int day) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, month, day, 12, 0).getMillis());
    }

    /** The 4-day plan scheduled on that day as StartActivity does. */
    private void schedule(int month, int day) {
        setToday(month, day);
        // Plan id 2, a start date of today in the compact format, an 18:00 default time and the
        // intro flag set, as StartActivity stores them before scheduling.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, 2)
                .putString(AppConstants.startDateKey, LocalDate.now().toString(AppConstants.dateCompactFormatter))
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .putBoolean(AppConstants.introDialogShownKey, true).apply();
        AppUtils.rescheduleDays(ctx, 2, false);
    }

    /** Scheduled on Monday 6 May with the 7th and the 14th done; today is Wednesday 15 May. */
    private CalendarFragment calendarWithPastDays() {
        schedule(5, 6);
        // Only 7 and 14 May are marked done. The other days before the 15th stay open, so the grid
        // shows them as missed.
        for (Day d : DayRepository.getAllDays(ctx)) {
            int dayOfMonth = new DateTime(d.getDate()).getDayOfMonth();
            if (new DateTime(d.getDate()).getMonthOfYear() == 5 && (dayOfMonth == 7 || dayOfMonth == 14)) {
                d.setStatus(1);
                DayRepository.updateDay(ctx, d);
            }
        }
        // The clock moves on only after scheduling, so the schedule still starts on 6 May while 6
        // to 14 May now lie in the past.
        setToday(5, 15);
        return openCalendar();
    }

    private CalendarFragment openCalendar() {
        // setup() runs the activity through create, start and resume. Idling the main looper for a
        // second runs the fragment transaction and any delayed posts before the fragment is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(R.id.menu_calendar, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (CalendarFragment) main.currentFragment;
    }

    /** The cell the shown month grid draws for that day of the shown month. */
    private static View cell(CaldroidFragment calendar, int dayOfMonth) {
        // Caldroid reuses NUMBER_OF_PAGES grid pages around a virtual position, so the modulo
        // picks the page now on screen.
        DateGridFragment page = calendar.getFragments().get(calendar.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        List<hirondelle.date4j.DateTime> dates = page.getGridAdapter().getDatetimeList();
        for (int i = 0; i < dates.size(); i++) {
            // The grid also holds days from the neighbouring months, so the month must match as
            // well as the day.
            if (dates.get(i).getMonth() == calendar.getMonth() && dates.get(i).getDay() == dayOfMonth) {
                // getChildAt counts only views on screen, so the adapter index is shifted by the
                // first visible position.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no cell for " + dayOfMonth);
    }

    private static void showMay(CalendarFragment fragment) {
        fragment.caldroidFragment.moveToDateTime(new hirondelle.date4j.DateTime("2024-05-15"));
        // Idling lets the moved pager redraw its May page before cells are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCell(CalendarFragment fragment, int dayOfMonth, int backgroundId, int drawable, String text) {
        View cell = cell(fragment.caldroidFragment, dayOfMonth);
        // getCreatedFromResId tells which drawable resource the background was built from.
        assertEquals("background of " + dayOfMonth, drawable,
                shadowOf(cell.findViewById(backgroundId).getBackground()).getCreatedFromResId());
        assertEquals(text, ((TextView) cell.findViewById(R.id.tv_day_of_month)).getText().toString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void monthMarksDoneMissedAndPlannedDaysAndWeeksAreSplit() {
        CalendarFragment fragment = calendarWithPastDays();

        // the month on show is the device's, with its today circled
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, Caldroid's month from 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, fragment.caldroidFragment.getMonth());
        assertEquals(R.drawable.circle_today_cell_bg, shadowOf(cell(fragment.caldroidFragment, today)
                .findViewById(R.id.rl_whole_background).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selector_calendar_left,
                shadowOf(fragment.caldroidFragment.getLeftArrowButton().getBackground()).getCreatedFromResId());

        showMay(fragment);
        // The drawable's suffix follows the day's training number in the four-day cycle. 7 May is
        // day 2 (done, "ok_two") and 9 May is day 3 (missed, "missed_three").
        assertCell(fragment, 7, R.id.rl_background, R.drawable.calendar_ok_two, "");
        assertCell(fragment, 9, R.id.rl_background, R.drawable.calendar_missed_three, "");
        // the current week (Sunday 12 to Saturday 18) is filled, the weeks after it are outlined
        assertCell(fragment, 13, R.id.rl_background, R.drawable.calendar_missed_one, "");
        assertCell(fragment, 14, R.id.rl_background, R.drawable.calendar_ok_two, "");
        // 16 May is plan day 7, the third of its cycle. It is still to come in the current week,
        // so it is filled and keeps its number.
        assertCell(fragment, 16, R.id.rl_background, R.drawable.circle_cell_bg_third, "16");
        assertCell(fragment, 20, R.id.rl_whole_background, R.drawable.circle_cell_stroke_first, "20");
        // Saturday 11 May holds no training day, so it gets the plain background with its number.
        assertCell(fragment, 11, R.id.rl_background, R.drawable.white_bg, "11");

        LinearLayout past = fragment.pastWeeksContainer;
        LinearLayout upcoming = fragment.upcomingWeeksContainer;
        // Only the week of 5 May is fully past. The week holding today opens the upcoming list as
        // "Tydzień 2".
        assertEquals(1, past.getChildCount());
        assertEquals("Tydzień 1", text(past.getChildAt(0), R.id.tv_week));
        assertEquals("Tydzień 2", text(upcoming.getChildAt(0), R.id.tv_week));
        // missed days got stand-ins after the last day, so there are 7 weeks from 5 May to 22 June
        assertEquals(6, upcoming.getChildCount());
        assertEquals(View.VISIBLE, fragment.upcomingWeeksTitle.getVisibility());
        assertEquals(View.VISIBLE, fragment.pastWeeksTitle.getVisibility());
        LinearLayout thisWeek = upcoming.getChildAt(0).findViewById(R.id.ll_upcoming_weeks_container);
        assertEquals(View.VISIBLE, thisWeek.getVisibility());
        // The current week holds plan days 5 to 8 on 13, 14, 16 and 17 May, and its rows are
        // expanded.
        assertEquals(4, thisWeek.getChildCount());
        assertEquals("Dzień 5", text(thisWeek.getChildAt(0), R.id.tv_day_title));
        assertEquals(new DateTime(2024, 5, 13, 0, 0).toString(AppConstants.dateLongFormatter),
                text(thisWeek.getChildAt(0), R.id.tv_day_of_month));

        // a day opens its exercises
        thisWeek.getChildAt(2).performClick();
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedExercisesActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(3, day.getIntExtra(AppConstants.trainingDayNumberExtra, 0));
        assertEquals(2, day.getIntExtra(AppConstants.planIdExtra, 0));
    }

    @Test
    public void weekEditMovesADayAndItsTimeAndDoneKeepsThem() {
        // Scheduled on Wednesday 15 May itself, plan days fall on 15, 16, 18 and 19. Sunday 19
        // starts the next week, so this week has three rows.
        schedule(5, 15);
        CalendarFragment fragment = openCalendar();
        showMay(fragment);
        // Kept so the same row can be read back by id after the edit.
        Day first = DayRepository.getDay(ctx, new DateTime(2024, 5, 15, 0, 0));

        fragment.upcomingWeeksContainer.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        WeekDatesDialogActivity activity = Robolectric.buildActivity(WeekDatesDialogActivity.class, edit).setup().get();
        LinearLayout rows = activity.findViewById(R.id.ll_upcoming_weeks_container);
        assertEquals(3, rows.getChildCount());

        // week of Sunday 12 May: 12-14 are past, 16 and 18 are taken by the other days
        rows.getChildAt(0).findViewById(R.id.tv_day_of_month).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        RadioGroup group = dates.findViewById(R.id.rg_dates);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) offered.add(((RadioButton) group.getChildAt(i)).getText().toString());
        // Only dates in the week that are neither past nor taken by another day are offered, and
        // the day's own date comes first, already checked.
        assertEquals(List.of(new DateTime(2024, 5, 15, 0, 0).toString(AppConstants.dayNameLongFormatter),
                new DateTime(2024, 5, 17, 0, 0).toString(AppConstants.dayNameLongFormatter)), offered);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        dates.findViewById(R.id.tv_done).performClick();

        rows.getChildAt(0).findViewById(R.id.tv_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time changes only when the positive button is clicked.
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", text(rows.getChildAt(0), R.id.tv_time));

        // The Done menu item saves the edits and closes with RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // detachAll clears greenDAO's cache of loaded entities, so the next read comes from the
        // database and not from the objects the activity changed.
        DayRepository.getDayDao(ctx).detachAll();
        Day saved = DayRepository.getDay(ctx, first.getId());
        assertEquals(new DateTime(2024, 5, 17, 0, 0).toDate(), saved.getDate());
        assertEquals("07:30", saved.getTime());

        // Passing the result back to MainActivity makes the fragment rebuild its weeks. The rows
        // are ordered by date, 16, 17, 18, so 17 is now row 1.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout week = fragment.upcomingWeeksContainer.getChildAt(0).findViewById(R.id.ll_upcoming_weeks_container);
        assertEquals(new DateTime(2024, 5, 17, 0, 0).toString(AppConstants.dateLongFormatter),
                text(week.getChildAt(1), R.id.tv_day_of_month));
        // The moved day is still plan day 1, so 17 gets the "first" fill and 15 goes back to the
        // plain cell.
        assertCell(fragment, 17, R.id.rl_background, R.drawable.circle_cell_bg_first, "17");
        assertCell(fragment, 15, R.id.rl_background, R.drawable.white_bg, "15");
    }

    @Test
    public void gridTakesANewWeekAsCurrentFromItsFirstDay() {
        schedule(5, 6);
        for (Day d : DayRepository.getAllDays(ctx)) {
            // Every day before Sunday 19 May is done, so nothing shows as missed.
            if (new DateTime(d.getDate()).isBefore(new DateTime(2024, 5, 19, 0, 0))) {
                d.setStatus(1);
                DayRepository.updateDay(ctx, d);
            }
        }
        // Sunday 19 May starts the week of Monday 20, so that day is filled, not outlined
        setToday(5, 19);
        CalendarFragment fragment = openCalendar();
        showMay(fragment);
        assertCell(fragment, 20, R.id.rl_background, R.drawable.circle_cell_bg_first, "20");
    }

    @Test
    public void weekEditDoneWithNothingPickedKeepsTheDayAndAlarmsFollowTheEdit() {
        CalendarFragment fragment = calendarWithPastDays();
        // The first upcoming week, Sunday 12 to Saturday 18 May.
        fragment.upcomingWeeksContainer.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        WeekDatesDialogActivity activity = Robolectric.buildActivity(WeekDatesDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout rows = activity.findViewById(R.id.ll_upcoming_weeks_container);

        // Thursday 16 moves to Friday 17
        rows.getChildAt(2).findViewById(R.id.tv_day_of_month).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dates.findViewById(R.id.rg_dates)).getChildAt(2)).setChecked(true);
        dates.findViewById(R.id.tv_done).performClick();
        // the done Tuesday 14 is past, so nothing is checked: Done leaves it
        rows.getChildAt(1).findViewById(R.id.tv_day_of_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        DayRepository.getDayDao(ctx).detachAll();
        // The done Tuesday is left with status 1 and not moved.
        assertEquals(1, (int) DayRepository.getDay(ctx, new DateTime(2024, 5, 14, 0, 0)).getStatus());
        List<Long> alarms = new ArrayList<>();
        // Collects the trigger times of every alarm now set. An alarm at 18:00, the default time,
        // must follow the day to the 17th and be gone from the 16th.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.add(alarm.getTriggerAtMs());
        }
        assertTrue(alarms.contains(new DateTime(2024, 5, 17, 18, 0).getMillis()));
        assertFalse(alarms.contains(new DateTime(2024, 5, 16, 18, 0).getMillis()));
    }

    @Test
    public void weekWithNoFreeDateSaysSo() {
        CalendarFragment fragment = calendarWithPastDays();

        // Every date in the past week lies before 15 May, so the date dialog has nothing to offer.
        fragment.pastWeeksContainer.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        WeekDatesDialogActivity activity = Robolectric.buildActivity(WeekDatesDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((LinearLayout) activity.findViewById(R.id.ll_upcoming_weeks_container)).getChildAt(0)
                .findViewById(R.id.tv_day_of_month).performClick();

        Dialog dates = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dates.findViewById(R.id.rg_dates).getVisibility());
        assertEquals(View.VISIBLE, dates.findViewById(R.id.tv_no_dates).getVisibility());
    }

    @Test
    public void daysAfterAGapOfWeeksFallInTheirOwnCalendarWeeks() {
        // Scheduled on Monday 6 May; from Sunday 19 May on, every day moves two weeks later
        schedule(5, 6);
        // The four days from 19 May on move two weeks later, leaving the weeks of 19 and 26 May
        // empty.
        for (Day d : DayRepository.getAllDays(ctx)) {
            if (!new DateTime(d.getDate()).isBefore(new DateTime(2024, 5, 19, 0, 0))) {
                d.setDate(new DateTime(d.getDate()).plusWeeks(2).toDate());
                DayRepository.updateDay(ctx, d);
            }
        }
        CalendarFragment fragment = openCalendar();

        DateTime june2 = new DateTime(2024, 6, 2, 0, 0);
        // The empty weeks are left out of the list. The third week starts Sunday 2 June, the week
        // the shifted days now fall in, and holds all four.
        assertEquals(new DateTime(2024, 5, 12, 0, 0), fragment.weeks.get(1).getStartDate());
        assertEquals(june2, fragment.weeks.get(2).getStartDate());
        assertEquals(4, fragment.weeks.get(2).getDays().size());
        CaldroidFragment calendar = fragment.caldroidFragment;
        // The grid adapter keeps its own list of weeks, and it must match the fragment's.
        CalendarCellAdapter grid = (CalendarCellAdapter) calendar.getFragments()
                .get(calendar.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES).getGridAdapter();
        assertEquals(june2, grid.weeks.get(2).getStartDate());
        // Today is still 6 May, so the week of 5 May is the first upcoming child, and child 2 is
        // the week of 2 June.
        fragment.upcomingWeeksContainer.getChildAt(2).findViewById(R.id.iv_edit).performClick();
        WeekDatesDialogActivity editor = Robolectric.buildActivity(WeekDatesDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(4, ((LinearLayout) editor.findViewById(R.id.ll_upcoming_weeks_container)).getChildCount());

        // with weeks from Saturday, a Sunday's week starts the day before
        DateTime sunday = new DateTime(2024, 5, 12, 0, 0);
        // sunday.withDayOfWeek(6) is Saturday 11 May, one week back 4 May. The week that starts on
        // the 4th does not reach the 12th, so the Saturday after it, 11 May, is returned.
        assertEquals(sunday.minusDays(1), CalendarFragment.nextWeekIfMatching(6, sunday.withDayOfWeek(6).minusWeeks(1), sunday));
    }
}
