/*
 * The statistics model's side: setters for the plan, the days and the seconds prefix, a prepare
 * step, and readers for the plan id, start date, names and totals.
 */
package app.statistics

import app.model.ExerciseCategory
import greendao.database.Day
import org.joda.time.DateTime

interface StatisticsModelContract {
    fun planId(): Int
    fun exerciseNames(): ArrayList<String>
    fun setCurrentPlan(currentPlan: ExerciseCategory?)
    fun exerciseStats(): LinkedHashMap<String, String>
    fun prepare()
    fun setSecondsPrefix(secondsStartLetters: String)
    fun startDate(): DateTime
    fun setDays(days: List<Day>?)
}
