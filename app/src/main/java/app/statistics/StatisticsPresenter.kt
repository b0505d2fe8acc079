/*
 * Moves the seconds prefix, current plan and days from the attached view into the model, runs
 * prepare, and sends the resulting totals back to the view. With no view attached, the model gets
 * an empty prefix and null inputs, and nothing is shown.
 */
package app.statistics

class StatisticsPresenter(
    private val model: StatisticsModelContract
) : StatisticsPresenterContract {

    override fun planId(): Int = model.planId()

    private var view: StatisticsView? = null

    override fun loadStatistics() {
        val secondsPrefix = view?.secondsPrefix() ?: ""
        model.setSecondsPrefix(secondsPrefix)
        model.setCurrentPlan(view?.currentPlan())
        model.setDays(view?.days())
        // Every setter must run before prepare, since prepare reads the plan, days and prefix.
        model.prepare()
        view?.showStatistics(
            model.planId(),
            model.startDate(),
            model.exerciseStats(),
            model.exerciseNames()
        )
    }

    override fun attach(view: StatisticsView?) {
        this.view = view
    }
}
