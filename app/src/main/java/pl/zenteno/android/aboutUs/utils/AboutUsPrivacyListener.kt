/*
 * A single callback with no arguments and no result.
 */
package pl.zenteno.android.aboutUs.utils

/** Implemented by the host activity to open its privacy settings from the about-us fragment. */
interface AboutUsPrivacyListener {
    fun onPrivacyClick()
}
