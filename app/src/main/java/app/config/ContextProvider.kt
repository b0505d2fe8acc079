package app.config

/**
 * The provider ContextHolder settles on, built by DefaultFactory or, failing that, FallbackFactory.
 */
interface ContextProvider
