/*
 * Thread context element that a new coroutine can copy, or merge with another element under its
 * key.
 */
package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

interface CopyableContextElement<S> : ThreadContextElement<S> {

    fun mergeWith(element: CoroutineContext.Element): CoroutineContext

    fun copy(): CopyableContextElement<S>

}
