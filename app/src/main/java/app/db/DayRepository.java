/*
 * Wraps the greenDAO DayDao in static queries over the Day table, each fetching the DAO from the
 * shared DatabaseHelper session. Date filters use Joda-Time values cut to the start of the day in
 * the default time zone. Each one is a ge lower bound plus an exclusive upper bound one day later,
 * so a calendar day is matched as a half-open range. Where days are sorted by date, Id breaks
 * ties, so two days on the same date keep the order in which they were saved.
 */
package app.db;

import android.content.Context;

import app.data.ExerciseRepository;

import greendao.database.Day;
import greendao.database.DayDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.joda.time.DateTime;

/**
 * The stored training days. A day is done at status 1; a past day that was not done is missed, and
 * addMissedDays gives it a stand-in day at the end of the schedule, linked by substitutionDayId.
 */
public class DayRepository {

    public static DayDao getDayDao(Context context) {
        return DatabaseHelper.getInstance(context).getDaoSession().getDayDao();
    }

    /**
     * Inserts a new day (its id is set) or writes an existing one.
     */
    public static void saveDay(Context context, Day day) {
        getDayDao(context).insertOrReplace(day);
    }

    public static void updateDay(Context context, Day day) {
        getDayDao(context).update(day);
    }

    public static void deleteDay(Context context, Day day) {
        getDayDao(context).delete(day);
    }

    /**
     * Removes every day, so that the plan can be scheduled anew.
     */
    public static void resetDays(Context context) {
        getDayDao(context).deleteAll();
    }

    /**
     * Every stored day in the order it was saved.
     */
    public static List<Day> getDays(Context context) {
        return getDayDao(context).queryBuilder().orderAsc(DayDao.Properties.Id).list();
    }

    /**
     * Every stored day by date.
     */
    public static List<Day> getAllDays(Context context) {
        return getDayDao(context).queryBuilder().orderAsc(DayDao.Properties.Date, DayDao.Properties.Id).list();
    }

    /**
     * The days the month calendar marks, by date.
     */
    public static List<Day> getCalendarDays(Context context) {
        return getAllDays(context);
    }

    /**
     * The days still to be trained or already trained, by date: missed days that got a stand-in
     * day are left out.
     */
    public static List<Day> getTrainingDays(Context context) {
        return getDayDao(context).queryBuilder()
                .where(DayDao.Properties.SubstitutionDayId.isNull())
                .orderAsc(DayDao.Properties.Date, DayDao.Properties.Id)
                .list();
    }

    public static Day getDay(Context context, Long id) {
        return getDayDao(context).load(id);
    }

    /**
     * The day dated on that calendar day, or null.
     */
    public static Day getDay(Context context, DateTime date) {
        DateTime dayStart = date.withTimeAtStartOfDay();
        // Example: a date at 14:30 matches anything from that day's midnight up to, but not
        // including, the next midnight. If several days share that date, the earliest saved one is
        // returned.
        List<Day> days = getDayDao(context).queryBuilder()
                .where(DayDao.Properties.Date.ge(dayStart.toDate()), DayDao.Properties.Date.lt(dayStart.plusDays(1).toDate()))
                .orderAsc(DayDao.Properties.Id)
                .limit(1)
                .list();
        return days.isEmpty() ? null : days.get(0);
    }

    public static long getDayCount(Context context) {
        return getDayDao(context).count();
    }

    /**
     * Done days dated from the first date to the last date, both days included; a null date leaves
     * that side open.
     */
    public static int getProgress(Context context, DateTime firstDate, DateTime lastDate) {
        // Only status 1 counts; any other status means not done.
        QueryBuilder<Day> query = getDayDao(context).queryBuilder().where(DayDao.Properties.Status.eq(1));
        if (firstDate != null) {
            query.where(DayDao.Properties.Date.ge(firstDate.withTimeAtStartOfDay().toDate()));
        }
        if (lastDate != null) {
            // Adding one day to the start of lastDate makes the range include all of lastDate.
            // Example: with firstDate and lastDate on the same day, only the done days stored on
            // that day are counted.
            query.where(DayDao.Properties.Date.lt(lastDate.withTimeAtStartOfDay().plusDays(1).toDate()));
        }
        return (int) query.count();
    }

    /**
     * The stand-in day of a missed day, or null when it has none.
     */
    public static Day getSubstitutionDay(Context context, Day day) {
        if (day.getSubstitutionDayId() == null) {
            return null;
        }
        return getDay(context, day.getSubstitutionDayId());
    }

    /**
     * The first day from today on that is not done yet; with a last training date, only days up to
     * that date count. Null when there is none.
     */
    public static Day getClosestTrainingDay(Context context, DateTime lastTrainingDate) {
        // Days dated earlier today still qualify, because the bound is the start of today, not the
        // current time.
        QueryBuilder<Day> query = getDayDao(context).queryBuilder()
                .where(DayDao.Properties.Date.ge(DateTime.now().withTimeAtStartOfDay().toDate()),
                        DayDao.Properties.Status.notEq(1));
        if (lastTrainingDate != null) {
            query.where(DayDao.Properties.Date.lt(lastTrainingDate.withTimeAtStartOfDay().plusDays(1).toDate()));
        }
        List<Day> days = query.orderAsc(DayDao.Properties.Date, DayDao.Properties.Id).limit(1).list();
        return days.isEmpty() ? null : days.get(0);
    }

    /**
     * True when the schedule is over: no day is left from today on (or no day is stored at all).
     */
    public static boolean shouldRestartPlan(Context context, int planId) {
        // A day dated today still counts as left, so the plan restarts only from the day after its
        // last day.
        return getDayDao(context).queryBuilder()
                .where(DayDao.Properties.Date.ge(DateTime.now().withTimeAtStartOfDay().toDate()))
                .count() == 0;
    }

    /**
     * Gives every missed day (past, not done, no stand-in yet) a stand-in day with the same
     * training day and time, after the last day of the schedule: one day apart in four-day plans,
     * two days apart otherwise. Returns true when at least one day was added.
     */
    public static boolean addMissedDays(Context context, int planId) {
        DayDao dayDao = getDayDao(context);
        List<Day> missedDays = dayDao.queryBuilder()
                .where(DayDao.Properties.Date.lt(DateTime.now().withTimeAtStartOfDay().toDate()),
                        DayDao.Properties.Status.notEq(1),
                        DayDao.Properties.SubstitutionDayId.isNull())
                .orderAsc(DayDao.Properties.Date, DayDao.Properties.Id)
                .list();
        if (missedDays.isEmpty()) {
            return false;
        }
        // planId must name a plan in the catalogue, because getPlan's result is used directly.
        int step = ExerciseRepository.getInstance(context).getPlan(planId).getGroups().size() == 4 ? 1 : 2;
        List<Day> allDays = getAllDays(context);
        // missedDays is not empty, so allDays holds at least one day, and its last day by date
        // anchors the new dates.
        DateTime date = new DateTime(allDays.get(allDays.size() - 1).getDate()).withTimeAtStartOfDay();
        List<Day> changed = new ArrayList<>();
        for (Day missedDay : missedDays) {
            date = date.plusDays(step);
            Day substitutionDay = new Day(null, missedDay.getTrainingDayNumber(), date.toDate(), 0, null, null, missedDay.getTime());
            // greenDAO sets the generated id on the inserted entity, which is why it can be read
            // back on the next line.
            dayDao.insert(substitutionDay);
            missedDay.setSubstitutionDayId(substitutionDay.getId());
            changed.add(missedDay);
        }
        dayDao.updateInTx(changed);
        return true;
    }
}
