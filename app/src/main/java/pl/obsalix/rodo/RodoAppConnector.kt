/*
 * Keeps the module's process-wide state: init stores the application context and config and starts
 * a background fetch. Consent, the RodoState number and the last shown board id then live in a
 * private preference file. Every state change goes through storeState, which notifies the listener
 * and refetches the service data, whose keywords depend on the state. Fetched results land in
 * DynamicDataHolder and, back on the main thread, may start the board screen once the app reports
 * readiness; init must run before anything that reads the context.
 */
package pl.obsalix.rodo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import androidx.activity.result.ActivityResultLauncher
import data.DynamicDataHolder
import org.json.JSONObject
import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.KeywordsData
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Entry point of the RODO module: keeps the user's consent and its state, starts the consent,
 * settings and dynamic board screens, and fetches the board and keywords from the consent service.
 */
object RodoAppConnector {

    /** The publisher whose consent is asked; companyName is used until the service sends keywords. */
    enum class RodoClient(val companyName: String) {
        ZENTENO("Zenteno sp. z o.o."),
        OBSALIX("Obsalix sp. z o.o.")
    }

    /**
     * The eight combinations of the three consents. number - 1 holds them as bits: 1 analytics,
     * 2 partners, 4 profiling.
     */
    enum class RodoState(val number: Int) {
        NONE(1),
        ANALYTICS(2),
        PARTNERS(3),
        PARTNERS_ANALYTICS(4),
        PROFILING(5),
        PROFILING_ANALYTICS(6),
        PROFILING_PARTNERS(7),
        PROFILING_PARTNERS_ANALYTICS(8);

        /**
         * PROFILING_ANALYTICS is 6, so 6 - 1 = 5 = binary 101, which makes analytics and profiling
         * true and partners false.
         */
        val analytics: Boolean get() = (number - 1) and 1 != 0
        val partners: Boolean get() = (number - 1) and 2 != 0
        val profiling: Boolean get() = (number - 1) and 4 != 0

        companion object {
            /** Null for numbers outside 1..8. */
            @JvmStatic
            fun getRodoState(number: Int): RodoState? = values().firstOrNull { it.number == number }
        }
    }

    internal const val REGULATIONS_ASSET = "file:///android_asset/pl_obsalix_rodosdk_regulations.html"
    internal const val EXTRA_BOARD = "pl_obsalix_rodosdk_board"
    internal const val PREFS = "pl_obsalix_rodosdk_prefs"
    private const val KEY_CONSENT = "consent"
    private const val KEY_STATE = "state"
    private const val KEY_BOARD_SHOWN = "board_shown"
    private const val DFP_KEY = "rodo"
    private const val EVENT_LOCATION = "rodo"
    private const val TAG = "RODO"

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException, which
     * currentState, acceptConsent and the fetch would all do.
     */
    private lateinit var appContext: Context
    internal var config: RodoConfig? = null
        private set
    private var client: RodoClient? = null
    /**
     * Kept in memory only, so after a restart the app must report readiness again before any board
     * appears.
     */
    private var boardReady = false
    /**
     * One daemon thread runs fetches one after another in submission order, so results of a later
     * fetch overwrite those of an earlier one.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "rodo-fetch").apply { isDaemon = true } }

    fun init(context: Context, rodoConfig: RodoConfig) {
        appContext = context.applicationContext
        config = rodoConfig
        client = rodoConfig.client
        fetchDynamicData()
    }

    fun updateRodoState(state: RodoState) {
        // Because decided is false, the listener fires only if the number differs from the stored
        // one.
        storeState(state, false)
    }

    fun updateRodoClient(rodoClient: RodoClient) {
        // Compared with the effective client, so passing the client already in effect through a
        // default does not refetch.
        if (rodoClient != getRodoClient()) {
            client = rodoClient
            fetchDynamicData()
        }
    }

    /**
     * With no client set, a config's defaultClient is returned; before init, or with neither set,
     * the first RodoClient constant is returned.
     */
    fun getRodoClient(): RodoClient = client ?: config?.defaultClient ?: RodoClient.ZENTENO

    /** Key and value for ad requests and SmartPush: "rodo" and the number of the stored state. */
    fun getDFPKeyword(): Pair<String, String> = Pair(DFP_KEY, currentState().number.toString())

    /** What the consent service sent, or the client's company name alone until then. */
    fun getKeywordsData(): KeywordsData =
        DynamicDataHolder.keywordsData ?: KeywordsData("", "", getRodoClient().companyName, "")

    /** The consent screen shows the regulations and answers this address; an intent may not carry a file:// one. */
    fun getRegulationsURL(): String = "pl-obsalix-rodosdk://regulations"

    /** The app tells when it may show the dynamic board (its main screen is up). */
    fun dynamicBoardAppReadiness(ready: Boolean) {
        // Turning readiness on re-checks at once, so a board fetched earlier is shown now.
        boardReady = ready
        showBoardIfReady()
    }

    /** Starts the consent screen when no consent is stored yet; returns whether it did. */
    @JvmStatic
    fun startRodoActivityForResult(activity: Activity, launcher: ActivityResultLauncher<Intent>): Boolean {
        // Without init, config is null, so the enabled check does not block and only the stored
        // consent flag decides.
        if (config?.enabled == false || prefs(activity).getBoolean(KEY_CONSENT, false)) return false
        launcher.launch(Intent(activity, RodoActivity::class.java))
        return true
    }

    @JvmStatic
    fun startRodoSettingsScreenActivity(activity: Activity) {
        activity.startActivity(Intent(activity, RodoSettingsActivity::class.java))
    }

    @JvmStatic
    fun startRodoDynamicBoardScreenActivity(activity: Activity, boardData: BoardData) {
        activity.startActivity(Intent(activity, RodoDynamicBoardActivity::class.java).putExtra(EXTRA_BOARD, boardData))
    }

    internal fun currentState(): RodoState =
        RodoState.getRodoState(prefs(appContext).getInt(KEY_STATE, 0)) ?: RodoState.NONE

    internal fun callbacks(): RodoActivityCallbacks? =
        config?.application as? RodoActivityCallbacks ?: config?.activity as? RodoActivityCallbacks

    /** Accept on the consent screen: the config's default state, or every consent. */
    internal fun acceptConsent() {
        prefs(appContext).edit().putBoolean(KEY_CONSENT, true).apply()
        val state = config?.defaultState ?: RodoState.PROFILING_PARTNERS_ANALYTICS
        storeState(state, true)
        callbacks()?.onTrafficAction(EVENT_LOCATION, "accept", state.number.toString())
    }

    /** A choice saved on the settings screen; it counts as the user's consent too. */
    internal fun changeStateFromSettings(state: RodoState) {
        prefs(appContext).edit().putBoolean(KEY_CONSENT, true).apply()
        storeState(state, true)
        callbacks()?.onTrafficActionWithData(EVENT_LOCATION, "settings", state.number.toString(), listOf(
            Pair("analytics", if (state.analytics) "1" else "0"),
            Pair("partners", if (state.partners) "1" else "0"),
            Pair("profiling", if (state.profiling) "1" else "0")))
    }

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The listener hears of a user's decision, and of any change of the state. */
    private fun storeState(state: RodoState, decided: Boolean) {
        // A missing state reads as 0 and no state has that number, so the first store always
        // counts as a change.
        val changed = prefs(appContext).getInt(KEY_STATE, 0) != state.number
        // apply updates memory at once and disk later, so the fetch started below already reads
        // the new state.
        prefs(appContext).edit().putInt(KEY_STATE, state.number).apply()
        // A decision made on a screen notifies the listener even when the state stays the same.
        if (changed || decided) {
            config?.listener?.onAgreeChanged(state.number.toString())
            config?.listener?.onProfilingAccepted(state.profiling)
        }
        if (changed) fetchDynamicData()
    }

    /** Keywords depend on the client and the state, the board on the client; a failure leaves null. */
    private fun fetchDynamicData() {
        // The base is joined to the path without a separator, so it must end with a slash.
        val base = appContext.getString(R.string.service_base_url)
        val clientName = getRodoClient().name
        val state = currentState().number
        // The app label may contain spaces and other reserved characters, so it alone is
        // URL-encoded.
        val app = URLEncoder.encode(appContext.applicationInfo.loadLabel(appContext.packageManager).toString(), "UTF-8")
        // Client, state and label are read on the caller's thread before queuing, so the requests
        // reflect the state at call time.
        executor.execute {
            DynamicDataHolder.keywordsData = fetch("${base}consent/keywords?client=$clientName&state=$state")?.let {
                KeywordsData(it.getString("companyAddress"), it.getString("companyEmail"),
                    it.getString("companyName"), it.getString("partners"))
            }
            DynamicDataHolder.boardData = fetch("${base}consent/board?client=$clientName&app=$app")?.let {
                BoardData(it.getString("id"), it.getString("title"), it.getString("message"))
            }
            Handler(Looper.getMainLooper()).post { showBoardIfReady() }
        }
    }

    private fun fetch(url: String): JSONObject? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Five seconds each for connecting and reading; a timeout throws and ends in the catch
        // below.
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) null
            else JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.w(TAG, "consent service: $url", e)
        null
    }

    /** Shows each board once, when the app is ready for it. */
    private fun showBoardIfReady() {
        val boardData = DynamicDataHolder.boardData ?: return
        // Compares with the id stored when a board was last shown, so a board seen once stays
        // hidden across restarts until its id changes.
        if (!boardReady || prefs(appContext).getString(KEY_BOARD_SHOWN, null) == boardData.id) return
        // The id is stored before the activity starts, so a second call arriving meanwhile returns
        // early.
        prefs(appContext).edit().putString(KEY_BOARD_SHOWN, boardData.id).apply()
        // The application context is not an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK
        // to start one.
        appContext.startActivity(Intent(appContext, RodoDynamicBoardActivity::class.java)
            .putExtra(EXTRA_BOARD, boardData)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
