/*
 * Holds a context lookup that always returns null and a provider chosen from two factories.
 */
package app.config

import app.selection.FactorySelector

object ContextHolder {

    fun getContext(): ContextSnapshot? = null

    val DEFAULT_PROVIDER: ContextProvider = FactorySelector.select(DefaultFactory, FallbackFactory)
}
