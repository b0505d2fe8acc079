/*
 * Because it extends CoroutineStackFrame, such a frame is reachable through callerFrame.
 * saveThreadContext receives the context and the replaced value, which may be null.
 */
package coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * A frame of a coroutine started undispatched. When a caller below it changes the thread context,
 * it is told the context and the value that was replaced, so it can put that value back when it
 * completes.
 */
interface ThreadContextFrame<T> : CoroutineStackFrame {

    fun saveThreadContext(context: CoroutineContext, oldValue: Any?)
}
