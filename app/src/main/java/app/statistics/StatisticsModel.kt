/*
 * Builds per-exercise totals for a training plan over a list of recorded days, reading the plan id
 * and start date from preferences. The caller first sets the plan, days and seconds prefix, then
 * calls prepare. prepare first collects sorted, unique exercise names and seeds each total with
 * "0". It then walks the days and adds each matching exercise's repeat count. Totals are kept as
 * strings so that a seconds prefix can stay attached to the number.
 */
package app.statistics

import app.common.AppConstants
import app.model.ExerciseCategory
import app.prefs.PrefsRepository
import greendao.database.Day
import org.joda.time.DateTime

class StatisticsModel(
    private val prefsRepository: PrefsRepository
) : StatisticsModelContract {

    private val logTag = "StatisticsModel->"

    override fun planId(): Int = prefsRepository.planId

    private val exerciseNames: ArrayList<String> = arrayListOf()

    override fun exerciseNames(): ArrayList<String> = exerciseNames

    private var currentPlan: ExerciseCategory? = null

    override fun setCurrentPlan(currentPlan: ExerciseCategory?) {
        this.currentPlan = currentPlan
    }

    private val exerciseStats: LinkedHashMap<String, String> = LinkedHashMap()

    override fun exerciseStats(): LinkedHashMap<String, String> = exerciseStats

    /**
     * Names must be collected first, because that step resets each total to "0" before
     * accumulateStats adds to it.
     */
    override fun prepare() {
        collectExerciseNames()
        accumulateStats()
    }

    private var secondsPrefix = ""
    override fun setSecondsPrefix(secondsStartLetters: String) {
        this.secondsPrefix = secondsStartLetters
    }

    /**
     * With no stored date, the result is today at midnight; otherwise the stored string is parsed
     * with the compact date formatter.
     */
    override fun startDate(): DateTime {
        val startDateString = prefsRepository.startDate
        return if (startDateString == null) {
            DateTime.now().withTimeAtStartOfDay()
        } else {
            AppConstants.dateCompactFormatter.parseDateTime(startDateString)
        }
    }

    private var days: List<Day> = ArrayList()

    override fun setDays(days: List<Day>?) {
        // A null list becomes empty, so accumulateStats then adds nothing.
        this.days = days ?: arrayListOf()
    }

    /**
     * Each day uses the first plan group whose dayNumber equals the day's trainingDayNumber; with
     * no plan or no matching group, that day is skipped.
     */
    fun accumulateStats() {
        days.forEach { day ->
            val dayExercises = currentPlan?.groups?.firstOrNull { group ->
                group.dayNumber == day.trainingDayNumber
            }
            dayExercises?.exercises?.forEach { exercise ->
                val value = exerciseStats[exercise.name] ?: "0"
                val parsedValue = value.parseNumber()
                val repeatCount = exercise.repeats.trim()
                // The prefix is kept only when the repeats text contains it, and it is then
                // appended to the stored total.
                val prefix =if(repeatCount.contains(secondsPrefix)) secondsPrefix else ""
                val repeatCountResult = repeatCount.parseRepeatCount(exercise.multiplier, prefix)
                val summedResult = parsedValue + repeatCountResult
                // Example with prefix "s": the stored "30s" parses to 30, repeats "15s" with
                // multiplier 2 gives 30, so the stored total becomes "60s".
                exerciseStats[exercise.name] = "$summedResult$prefix"
            }
        }
    }

    /**
     * Names are added without duplicates and sorted in natural string order.
     */
    fun collectExerciseNames() {
        currentPlan?.groups?.forEach { group ->
            group?.exercises?.forEach { exercise ->
                if (!exerciseNames.contains(exercise.name)) {
                    exerciseNames.add(exercise.name)
                }
            }
        }
        exerciseNames.sort()
        exerciseNames.forEach { name ->
            exerciseStats[name] = "0"
        }
    }

    // Comma-separated values are summed as they are, an empty piece counting 0; other values are
    // multiplied
    fun String.parseRepeatCount(multiplier: Int, seconds: String): Int {
        return try {
            // A plain integer such as "12" with multiplier 3 gives 36.
            this.toInt() * multiplier
        } catch (e: Exception) {
            // Example: "10, 8, 6," is reduced to "10,8,6,", split into 10, 8, 6 and a trailing
            // empty piece, which is dropped, so the result is 24 and the multiplier is not
            // applied.
            if (this.contains(",")) {
                val commaParsed = this
                    .replace(Regex("[^0-9,]"), "")
                    .split(Regex(","))
                val lastIndex = commaParsed.indexOfLast { it.isNotEmpty() }
                val valuesToSum =
                    commaParsed.take(lastIndex + 1)
                var result = 0
                valuesToSum.forEach { value ->
                    result += value.trim { it <= ' ' }.toIntOrNull() ?: 0
                }
                result
            } else {
                this.parseNumber() * multiplier
            }
        }
    }

    /**
     * Keeps only digits and dots, so "30s" gives 30, while "12.5" fails toInt and gives 0.
     */
    fun String.parseNumber(): Int {
        val cleanedString = this.replace(Regex("[^\\d.]"), "")
        if (cleanedString.isEmpty()) {
            return 0
        }
        if(!cleanedString.contains(Regex("\\d"))) {
            return 0
        }
        return try {
            cleanedString.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }
}
