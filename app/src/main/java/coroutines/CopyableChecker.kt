/*
 * Fold step that stays true once any CopyableContextElement has been seen in a context.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

internal object CopyableChecker : (Boolean, CoroutineContext.Element) -> Boolean {

    override fun invoke(hasCopyable: Boolean, element: CoroutineContext.Element): Boolean =
        hasCopyable || element is CopyableContextElement<*>
}
