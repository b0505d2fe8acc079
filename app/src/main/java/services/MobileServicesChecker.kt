/*
 * Answers isHms from two package lookups on the stored PackageManager, which init takes from the
 * application context.
 */
package services

import android.content.Context
import android.content.pm.PackageManager

/**
 * Tells Huawei devices (HMS) from Google ones (GMS) by the installed packages.
 */
object MobileServicesChecker {

    private const val HMS_CORE = "com.huawei.hwid"
    private const val GMS_CORE = "com.google.android.gms"

    private var packageManager: PackageManager? = null

    /** Called once by AppInitializer; before that isHms is false. */
    fun init(context: Context) {
        packageManager = context.applicationContext.packageManager
    }

    /** True when HMS Core is installed and Google Play services are not. */
    @JvmStatic
    fun isHms(): Boolean {
        val pm = packageManager ?: return false
        return isInstalled(pm, HMS_CORE) && !isInstalled(pm, GMS_CORE)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
     * becomes false; flags 0 asks for no extra package details.
     */
    private fun isInstalled(pm: PackageManager, packageName: String): Boolean =
        try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
