package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.common.AppUtils;

import greendao.database.Day;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Days;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DateTime today;

    @Before
    public void fixClock() {
        // The pinned clock makes DateTime.now() and rescheduling reproducible, and midnight of
        // that day is the zero point for offsets().
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 11, 10, 0).getMillis());
        today = DateTime.now().withTimeAtStartOfDay();
    }

    @After
    public void releaseClock() {
        // Restores the real clock so the pinned time does not leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Whole days from today to each day that getDays returns, in the order it returns them.
     */
    private int[] offsets() {
        List<Day> days = DayRepository.getDays(context);
        int[] offsets = new int[days.size()];
        for (int i = 0; i < days.size(); i++) {
            offsets[i] = Days.daysBetween(today, new DateTime(days.get(i).getDate())).getDays();
        }
        return offsets;
    }

    @Test
    public void threeDayPlanIsDatedTwoTwoThreeDaysApart() {
        // Plan 0 gives 18 days, six weeks of three. The gaps repeat as 2, 2, 3, so the offsets run
        // 0, 2, 4, 7, 9, 11, 14 and so on.
        AppUtils.rescheduleDays(context, 0, false);

        int[] offsets = offsets();
        assertEquals(18, offsets.length);
        assertEquals("[0, 2, 4, 7, 9, 11, 14, 16, 18, 21]", java.util.Arrays.toString(java.util.Arrays.copyOf(offsets, 10)));
        List<Day> days = DayRepository.getDays(context);
        // Training day numbers run 1 to 3 and start again at the fourth day.
        assertEquals(1, days.get(0).getTrainingDayNumber());
        assertEquals(3, days.get(2).getTrainingDayNumber());
        assertEquals(1, days.get(3).getTrainingDayNumber());
        assertEquals("18:00", days.get(0).getTime());
        assertEquals(0, days.get(0).getStatus());
    }

    @Test
    public void fourDayPlanIsDatedFourTimesAWeekAndStartDateShiftsTwoDays() {
        // Plan 2 with the flag set gives 24 days, six weeks of four, starting two days later. The
        // gaps 1, 2, 1, 3 give the offsets 2, 3, 5, 6, then 9.
        AppUtils.rescheduleDays(context, 2, true);

        int[] offsets = offsets();
        assertEquals(24, offsets.length);
        assertEquals("[2, 3, 5, 6, 9, 10, 12, 13, 16]", java.util.Arrays.toString(java.util.Arrays.copyOf(offsets, 9)));
        assertEquals(4, DayRepository.getDays(context).get(3).getTrainingDayNumber());
    }

    @Test
    public void closestTrainingDaySkipsDoneDaysAndRestartPlanResetsTheSchedule() {
        AppUtils.rescheduleDays(context, 0, false);
        Day first = DayRepository.getDays(context).get(0);
        // With nothing done, the closest training day is the first one, today.
        assertEquals(first.getId(), DayRepository.getClosestTrainingDay(context, null).getId());

        first.setStatus(1);
        DayRepository.updateDay(context, first);
        // Once day one is done, the closest open day is the next one, at offset 2.
        assertEquals(2, Days.daysBetween(today, new DateTime(DayRepository.getClosestTrainingDay(context, null).getDate())).getDays());
        // Progress counts the done days between the two dates: here 1 of the days up to today +
        // 40.
        assertEquals(1, DayRepository.getProgress(context, today, today.plusDays(40)));
        assertNull(DayRepository.getClosestTrainingDay(context, today.plusDays(1)));
        // A plan still running does not ask for a restart. After resetDays and
        // PlanRestarter.restart() it does, and a new schedule again has 18 days and no progress.
        assertFalse(DayRepository.shouldRestartPlan(context, 0));

        // MainActivity.restartPlan: the days go, the plan restarts, the plan is scheduled anew
        DayRepository.resetDays(context);
        new PlanRestarter(DatabaseHelper.getInstance(context)).restart();
        assertTrue(DayRepository.shouldRestartPlan(context, 0));
        AppUtils.rescheduleDays(context, 0, false);
        assertEquals(18, DayRepository.getDayCount(context));
        assertEquals(0, DayRepository.getProgress(context, null, null));
    }

    @Test
    public void missedDaysGetOneStandInDayAfterTheScheduleOnce() {
        AppUtils.rescheduleDays(context, 0, false);
        // A week later the first three training days (offsets 0, 2, 4) lie in the past, one of them done
        DateTimeUtils.setCurrentMillisFixed(today.plusDays(7).plusHours(10).getMillis());
        Day done = DayRepository.getDays(context).get(1);
        done.setStatus(1);
        DayRepository.updateDay(context, done);
        Day lastBefore = DayRepository.getAllDays(context).get(17);

        assertTrue(DayRepository.addMissedDays(context, 0));
        assertFalse(DayRepository.addMissedDays(context, 0));

        List<Day> days = DayRepository.getAllDays(context);
        // Past days at offsets 0, 2 and 4 minus the one marked done leaves two missed days, so 18
        // + 2 = 20 days.
        assertEquals(20, days.size());
        Day missed = DayRepository.getDays(context).get(0);
        Day standIn = DayRepository.getSubstitutionDay(context, missed);
        assertNotNull(standIn);
        assertEquals(missed.getTrainingDayNumber(), standIn.getTrainingDayNumber());
        assertEquals(2, Days.daysBetween(new DateTime(lastBefore.getDate()), new DateTime(standIn.getDate())).getDays());
        assertNull(DayRepository.getSubstitutionDay(context, done));
        // the missed days that got a stand-in no longer count as training days
        assertEquals(18, DayRepository.getTrainingDays(context).size());
    }
}
