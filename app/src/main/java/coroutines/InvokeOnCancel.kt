/*
 * Wraps a plain lambda as the coroutine library's internal CancelHandler and passes the
 * cancellation cause through; the suppression allows access to those internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlinx.coroutines.CancelHandler
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

internal class InvokeOnCancel(val handler: (Throwable?) -> Unit) : CancelHandler() {

    override fun invoke(cause: Throwable?) {
        handler(cause)
    }

    override fun toString(): String = "InvokeOnCancel[" + handler.classSimpleName + "@" + hexAddress + "]"
}
