/*
 * Factory object that returns the shared FallbackProvider each time it is invoked.
 */
package app.config

import app.fallback.FallbackProvider

object FallbackFactory : () -> ContextProvider {
    override fun invoke(): ContextProvider {
        return FallbackProvider
    }
}
