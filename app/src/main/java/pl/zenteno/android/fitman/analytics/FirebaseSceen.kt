/*
 * Pairs each screen name string with a navigation menu item id and finds a screen by that id.
 */
package pl.zenteno.android.fitman.analytics

import androidx.annotation.Keep
import pl.zenteno.android.fitwoman.R

@Keep
enum class FirebaseSceen(val screenName: String, val navId: Int) {
    SCREEN_TRAINING("trening", R.id.menu_training),
    SCREEN_PLAN("plan_treningowy", R.id.menu_plan),
    SCREEN_CALENDAR("kalendarz", R.id.menu_calendar),
    SCREEN_EXERCISES("cwiczenia", R.id.menu_exercises),
    SCREEN_STATISTICS("statystyki", R.id.menu_statistics),
    SCREEN_FAQ("faq", R.id.menu_faq),
    SCREEN_SETTINGS("ustawienia", R.id.menu_settings);

    companion object {
        private val map: Map<Int, FirebaseSceen> = values().associateBy { it.navId }

        @JvmStatic
        fun fromNavId(navId: Int): FirebaseSceen = map[navId] ?: SCREEN_TRAINING
    }
}
