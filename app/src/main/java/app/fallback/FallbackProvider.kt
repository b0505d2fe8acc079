package app.fallback

import app.config.ContextProvider

/**
 * The provider used when DefaultFactory cannot give one; FallbackFactory returns this one instance.
 */
object FallbackProvider : ContextProvider
