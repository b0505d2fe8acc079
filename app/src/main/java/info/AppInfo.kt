/*
 * Keeps the installed package's version name, and its version code as a long, in one process-wide
 * instance that init fills from the package manager; calling init again replaces it.
 */
package info

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The installed app's version, read once at start by init.
 */
class AppInfo private constructor(val versionName: String?, val versionCode: Long) {

    companion object {
        /** Null until init has run. */
        var current: AppInfo? = null
            private set

        fun init(context: Context) {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            current = AppInfo(packageInfo.versionName, PackageInfoCompat.getLongVersionCode(packageInfo))
        }
    }
}
