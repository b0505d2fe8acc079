/*
 * Holds the options passed to RodoAppConnector.init, copied from the builder once in the
 * constructor, so later builder changes do not reach a built config. Only enabled starts with a
 * non-null value, true; the connector treats every null field as a cue to use its own default.
 */
package pl.obsalix.rodo

import android.app.Activity
import android.app.Application

/**
 * Settings of the RODO module, built with RodoConfigBuilder. Colours are colour resource ids; the
 * callbacks come from the application or the activity when they implement RodoActivityCallbacks.
 */
class RodoConfig private constructor(builder: RodoConfigBuilder) {

    /**
     * Checked before activity when the connector looks for an implementation of
     * RodoActivityCallbacks.
     */
    val application: Application? = builder.application
    val activity: Activity? = builder.activity
    val color: Int? = builder.color
    val acceptButtonColor: Int? = builder.acceptButtonColor
    /**
     * Becomes the connector's client at init; when it is null, defaultClient and then the first
     * RodoClient constant are used.
     */
    val client: RodoAppConnector.RodoClient? = builder.client
    val defaultClient: RodoAppConnector.RodoClient? = builder.defaultClient
    /** The state that accepting the consent screen stores. */
    val defaultState: RodoAppConnector.RodoState? = builder.defaultState
    /** When false the consent screen is never started. */
    val enabled: Boolean = builder.enabled
    /**
     * Told of every stored change and of each decision made on a screen, with the state number as
     * a string and whether profiling is on.
     */
    val listener: RodoAgreementListener? = builder.listener

    /** The accept button's colour: its own, else the module colour, else the default one. */
    internal fun buttonColor(): Int = acceptButtonColor ?: color ?: ColorIds.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor

    class RodoConfigBuilder {
        internal var application: Application? = null
        internal var activity: Activity? = null
        internal var color: Int? = null
        internal var acceptButtonColor: Int? = null
        internal var client: RodoAppConnector.RodoClient? = null
        internal var defaultClient: RodoAppConnector.RodoClient? = null
        internal var defaultState: RodoAppConnector.RodoState? = null
        /**
         * The only field that starts non-null: a config that never calls setEnabled lets the
         * consent screen start.
         */
        internal var enabled = true
        internal var listener: RodoAgreementListener? = null

        fun setApplication(application: Application) = apply { this.application = application }
        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setColor(color: Int) = apply { this.color = color }
        fun setAcceptButtonColor(color: Int) = apply { this.acceptButtonColor = color }
        fun setClient(client: RodoAppConnector.RodoClient) = apply { this.client = client }
        fun setDefaultClient(client: RodoAppConnector.RodoClient) = apply { this.defaultClient = client }
        fun setDefaultState(state: RodoAppConnector.RodoState) = apply { this.defaultState = state }
        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun setListener(listener: RodoAgreementListener) = apply { this.listener = listener }
        fun build() = RodoConfig(this)
    }
}
