/*
 * Serves as its own key, so adding it to a context and looking it up by UndispatchedContextKey
 * both use this one object.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Element and key at once: a context holding it belongs to a coroutine started undispatched.
 */
object UndispatchedContextKey : CoroutineContext.Element, CoroutineContext.Key<UndispatchedContextKey> {
    override val key: CoroutineContext.Key<*>
        get() = this
}
