/*
 * secondsPrefix, currentPlan and days may all return null. showStatistics receives the computed
 * plan id, start date, per-exercise totals and exercise names.
 */
package app.statistics

import app.model.ExerciseCategory
import greendao.database.Day
import org.joda.time.DateTime

/**
 * The statistics screen as the presenter sees it: it supplies the plan, the days and the seconds
 * letters, and shows the totals.
 */
interface StatisticsView {
    fun secondsPrefix(): String?
    fun currentPlan(): ExerciseCategory?
    fun days(): List<Day>?
    fun showStatistics(planId: Int, startDate: DateTime, exerciseStats: LinkedHashMap<String, String>, exerciseNames: ArrayList<String>)
}
