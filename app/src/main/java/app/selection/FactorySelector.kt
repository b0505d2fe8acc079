/*
 * Returns the first factory's result. It calls the second factory only if the first throws an
 * Exception or a LinkageError. Other Errors, such as OutOfMemoryError, still propagate, and an
 * exception thrown by the fallback is not caught.
 */
package app.selection

/**
 * Picks between two factories once, at the caller's start-up.
 */
object FactorySelector {

    /**
     * The first factory's result. The fallback is called only when the first one throws, e.g. with
     * NoClassDefFoundError when a class it needs is missing at run time.
     */
    fun <T> select(factory: () -> T, fallback: () -> T): T =
        try {
            factory()
        } catch (e: Exception) {
            fallback()
        } catch (e: LinkageError) {
            fallback()
        }
}
