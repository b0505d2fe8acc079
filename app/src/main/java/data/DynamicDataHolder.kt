/*
 * Both fields are @Volatile, so a value written on one thread is seen by reads on any other
 * without locking.
 */
package data

import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.KeywordsData

/** What the consent service last sent; null until it answers, or when it failed. */
object DynamicDataHolder {
    @Volatile
    var boardData: BoardData? = null

    @Volatile
    var keywordsData: KeywordsData? = null
}
