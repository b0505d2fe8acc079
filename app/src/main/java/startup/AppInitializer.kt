/*
 * Runs the two startup steps in order: the log switch, then the package-manager setup that isHms
 * needs.
 */
package startup

import android.app.Application
import android.content.pm.ApplicationInfo
import app.common.FitLog
import services.MobileServicesChecker

/**
 * First step of App.onCreate: the app's own logging (on in debuggable builds) and the mobile
 * services check, which needs the application to look at the installed packages.
 */
object AppInitializer {

    fun init(application: Application) {
        // The infix and binds tighter than !=, so this tests the masked bit.
        FitLog.loggingEnabled = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        MobileServicesChecker.init(application)
    }
}
