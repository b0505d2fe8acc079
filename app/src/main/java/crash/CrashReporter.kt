/*
 * Forwards each call to the FirebaseCrashlytics singleton, fetched anew every time. setEnabled
 * switches collection on or off, log adds a message to later reports, and recordException reports
 * a non-fatal throwable.
 */
package crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The crash-reporting service behind the app's logging tree (App.CrashReportingTree).
 */
object CrashReporter {

    fun setEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
