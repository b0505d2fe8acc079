/*
 * Factory object that returns the shared DefaultProvider each time it is invoked.
 */
package app.config

import app.defaults.DefaultProvider

object DefaultFactory : () -> ContextProvider {
    override fun invoke(): ContextProvider {
        return DefaultProvider
    }
}
