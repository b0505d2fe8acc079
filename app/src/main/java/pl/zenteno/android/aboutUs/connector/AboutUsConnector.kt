/*
 * Passes the options and company keywords straight to AboutUsFragment.newInstance, so callers
 * never build the fragment themselves.
 */
package pl.zenteno.android.aboutUs.connector

import pl.zenteno.android.aboutUs.ui.AboutUsFragment

/** Builds the about-us fragment for the host app. */
object AboutUsConnector {

    @JvmStatic
    fun getFragment(options: AboutUsOptions, companyKeywords: CompanyKeywords): AboutUsFragment =
        AboutUsFragment.newInstance(options, companyKeywords)
}
