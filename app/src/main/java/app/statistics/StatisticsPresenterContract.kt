/*
 * What the statistics presenter offers: attaching a view, which may be null, loading statistics
 * and reporting the plan id.
 */
package app.statistics

interface StatisticsPresenterContract {
    fun planId(): Int
    fun loadStatistics()
    fun attach(view: StatisticsView?)
}
