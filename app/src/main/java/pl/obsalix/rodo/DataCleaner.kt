/*
 * Wipes the module's preference file, which drops consent, state and the last shown board id, and
 * clears both fetched objects in DynamicDataHolder.
 */
package pl.obsalix.rodo

import android.content.Context
import data.DynamicDataHolder

/** Removes what the module stored, so the next start asks for consent again. */
class DataCleaner private constructor(private val context: Context) {

    fun clearAll() {
        RodoAppConnector.prefs(context).edit().clear().apply()
        DynamicDataHolder.boardData = null
        DynamicDataHolder.keywordsData = null
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = DataCleaner(context.applicationContext)
    }
}
