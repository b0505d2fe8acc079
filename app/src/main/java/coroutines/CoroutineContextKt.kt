/*
 * Combines a scope's coroutine context with an undispatched context. Elements implementing
 * CopyableContextElement are merged when both sides hold the same key, and copied otherwise.
 * newCoroutineContext uses this merge and falls back to Dispatchers.Default when no interceptor is
 * present. The remaining functions walk continuation stack frames to find a ThreadContextFrame and
 * store the thread context and old value on it.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Always returns null, whatever the context.
 */
fun CoroutineContext.getName(): String? = null

fun mergeContexts(context: CoroutineContext, undispatched: CoroutineContext, mayCopy: Boolean
): CoroutineContext {
    val hasCopyableContext = context.hasCopyableElement
    val hasCopyableUndispatched = undispatched.hasCopyableElement
    // With nothing copyable on either side, a plain sum is enough, and undispatched elements
    // replace same-key ones.
    if (!hasCopyableContext && !hasCopyableUndispatched) {
        return context + undispatched
    }
    var mergeUndispatched = undispatched
    // Copyable elements found in both contexts are merged; the others are copied when allowed
    var mergeContext = context.fold<CoroutineContext>(EmptyCoroutineContext) { accContext, elementContext ->
        if (elementContext is CopyableContextElement<*>) {
            val elementUndispatched = mergeUndispatched[elementContext.key]
            if (elementUndispatched == null) {
                accContext + if (mayCopy) {
                    elementContext.copy()
                } else {
                    elementContext
                }
            } else {
                // The key is removed so the merged element is not added a second time at the end.
                mergeUndispatched = mergeUndispatched.minusKey(elementContext.key)
                accContext + elementContext.mergeWith(elementUndispatched)
            }
        } else {
            accContext + elementContext
        }
    }
    if (hasCopyableUndispatched) {
        // Leftover copyable elements from undispatched are copied whether or not mayCopy is set.
        mergeUndispatched = mergeUndispatched.fold(EmptyCoroutineContext, ElementCopier)
    }
    // Undispatched is on the right, so its elements win on any remaining key clash.
    return mergeContext + mergeUndispatched
}

val CoroutineContext.hasCopyableElement: Boolean
    get() = fold(false, CopyableChecker)

fun newCoroutineContext(scope: CoroutineScope, undispatched: CoroutineContext): CoroutineContext {
    val combined = mergeContexts(scope.coroutineContext, undispatched, mayCopy = true)
    // Dispatchers.Default is added only when the combined context is not already it and has no
    // interceptor.
    return if (combined === Dispatchers.Default || combined[ContinuationInterceptor] != null) {
        combined
    } else {
        combined + Dispatchers.Default
    }
}

// Walks up the caller frames until an undispatched frame is found
@PublishedApi
internal fun CoroutineStackFrame.findUndispatchedFrame(): ThreadContextFrame<*>? {
    // The starting frame itself is never returned; the walk returns null as soon as it reaches an
    // UndispatchedMarker or runs out of callers.
    var callerFrame: CoroutineStackFrame = this
    while (true) {
        if (callerFrame is UndispatchedMarker) {
            return null
        } else {
            callerFrame = callerFrame.callerFrame ?: return null
            if (callerFrame is ThreadContextFrame<*>) {
                return callerFrame
            }
        }
    }
}

@PublishedApi
internal fun Continuation<*>.updateUndispatchedContext(context: CoroutineContext, oldValue: Any?): ThreadContextFrame<*>? {
    // Nothing is saved unless the continuation is a stack frame and the context carries
    // UndispatchedContextKey.
    if (this !is CoroutineStackFrame) {
        return null
    } else if (context[UndispatchedContextKey] == null) {
        return null
    } else {
        val undispatchedFrame = findUndispatchedFrame()
        undispatchedFrame?.saveThreadContext(context, oldValue)
        return undispatchedFrame
    }
}
