/*
 * Fold step that rebuilds a context, replacing each CopyableContextElement with its copy and
 * keeping every other element; mergeContexts applies it to leftover undispatched elements.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

internal object ElementCopier : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {

    override fun invoke(
        accUndispatched: CoroutineContext,
        elementUndispatched: CoroutineContext.Element
    ): CoroutineContext {
        if (elementUndispatched is CopyableContextElement<*>) {
            return accUndispatched + elementUndispatched.copy()
        } else {
            return accUndispatched + elementUndispatched
        }
    }
}
