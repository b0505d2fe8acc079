/*
 * Each constant names one tracked user action and carries two encodings of it: a category, action
 * and optional label under the iwa prefix, and one flat event name for Firebase. A caller picks a
 * constant and reads whichever fields its tracker needs, so the enum holds no state and needs no
 * call order.
 */
package pl.zenteno.android.fitman.analytics

import androidx.annotation.Keep

@Keep
enum class TrackingEvent(val iwaCategory: String,
                         val iwaAction: String,
                         val iwaLabel: String? = null,
                         val firebaseEvent: String) {
    /**
     * firebaseEvent here joins category and label, e.g. "trening" + "play" gives "trening_play".
     */
    TRAINING_START("trening", "klik", "play", "trening_play"),
    /**
     * Same category and action as TRAINING_START; only the label tells the two apart.
     */
    TRAINING_PAUSE("trening", "klik", "pause", "trening_pause"),
    /**
     * Without a label, firebaseEvent joins category and action: "utworz_watek" + "klik".
     */
    NEW_THREAD("utworz_watek", "klik", firebaseEvent = "utworz_watek_klik"),
    SERIA_STOP("seria", "klik", "zakoncz", "seria_zakoncz"),
    SERIA_PAUSE("seria", "klik", "przerwa", "seria_przerwa"),
    SERIA_NEXT("seria", "klik", "nast_cw", "seria_nast_cw"),
    TRAINING_MUSIC("trening", "klik", "nutka", "trening_nutka"),
    TRAINING_FLIP_PERSPECTIVE("trening", "klik", "oko", "trening_oko"),
    TRAINING_DESCR("trening", "klik", "opis", "trening_opis"),
    /**
     * From here on iwaLabel keeps its null default.
     */
    EXERCISES_SEARCH("lupa", "klik", firebaseEvent = "lupa_klik"),
    EXERCISES_MENU("menu_czwiczenia", "klik", firebaseEvent = "menu_czwiczenia_klik"),
    LOGIN("zaloguj", "klik", firebaseEvent = "zaloguj_klik"),
    SETTINGS_REMINDER("przypomnienia", "klik", firebaseEvent = "przypomnienia_klik"),
    SETTINGS_TIME("godzina", "klik", firebaseEvent = "godzina_klik"),
    SETTINGS_BREAK("przerwa", "klik", firebaseEvent = "przerwa_klik")
}
