package app.db;

import android.preference.PreferenceManager;

import app.common.AppConstants;

import greendao.database.Day;
import greendao.database.DayDao;

import java.util.List;

/**
 * Puts the plan's progress back: days to not done, the unfinished training and the entered kg
 * dropped.
 */
public class PlanRestarter {

    public final DatabaseHelper databaseHelper;

    public PlanRestarter(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Starts the plan over: every day not done and no unfinished training kept.
     */
    public void restart() {
        resetAllDays();
        // apply() makes the change visible in memory at once but may write it to disk later.
        PreferenceManager.getDefaultSharedPreferences(databaseHelper.context).edit()
                .remove(AppConstants.todaysTrainingProgressKey)
                .apply();
    }

    public void resetAllDays() {
        DayDao dayDao = databaseHelper.getDaoSession().getDayDao();
        List<Day> days = dayDao.loadAll();
        for (Day day : days) {
            day.setStatus(0);
        }
        // All days are written back in one transaction.
        dayDao.updateInTx(days);
    }

    /**
     * The day goes back to not done, and what was entered for it is dropped.
     */
    public void resetDay(int planId, Long dayId) {
        Day day = databaseHelper.getDaoSession().getDayDao().load(dayId);
        if (day != null) {
            day.setStatus(0);
            databaseHelper.getDaoSession().getDayDao().update(day);
        }
        // Runs even when no day has this id, so the kg is dropped either way.
        deleteKgStats(planId, dayId);
    }

    /**
     * Drops the kg last entered in a training, the one weight the app keeps.
     */
    public void deleteKgStats(int planType, Long dayId) {
        PreferenceManager.getDefaultSharedPreferences(databaseHelper.context).edit()
                .remove(AppConstants.previousKgStatKey)
                .apply();
    }
}
