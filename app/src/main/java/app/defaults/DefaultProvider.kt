package app.defaults

import app.config.ContextProvider

/**
 * The provider used normally; DefaultFactory returns this one instance.
 */
object DefaultProvider : ContextProvider
