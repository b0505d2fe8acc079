/*
 * Shows three check boxes for the stored state. On save, it turns the boxes back into a state
 * number, stores it through the connector and closes.
 */
package pl.obsalix.rodo

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox

/**
 * Consent settings: the three consents of the stored state, changed with Save (RESULT_OK).
 */
class RodoSettingsActivity : RodoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_pl_obsalix_rodosdk_settings)

        val analytics = findViewById<CheckBox>(R.id.pl_obsalix_rodosdk_analyticsCheckBox)
        val partners = findViewById<CheckBox>(R.id.pl_obsalix_rodosdk_partnersCheckBox)
        val profiling = findViewById<CheckBox>(R.id.pl_obsalix_rodosdk_profilingCheckBox)
        // Only a fresh start copies the stored state; after recreation the check boxes restore
        // their own checked state.
        if (savedInstanceState == null) {
            val state = RodoAppConnector.currentState()
            analytics.isChecked = state.analytics
            partners.isChecked = state.partners
            profiling.isChecked = state.profiling
        }

        findViewById<Button>(R.id.pl_obsalix_rodosdk_saveButton).setOnClickListener {
            // Uses the bits as in RodoState: analytics and profiling checked give 1 + 1 + 4 = 6,
            // which is PROFILING_ANALYTICS.
            val number = 1 + (if (analytics.isChecked) 1 else 0) +
                    (if (partners.isChecked) 2 else 0) + (if (profiling.isChecked) 4 else 0)
            // Any mix of boxes gives a number from 1 to 8, so the lookup never returns null.
            RodoAppConnector.changeStateFromSettings(RodoAppConnector.RodoState.getRodoState(number)!!)
            close(RESULT_OK)
        }
    }
}
