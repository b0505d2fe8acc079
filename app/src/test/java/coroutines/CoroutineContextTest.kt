/*
 * Exercises three coroutine context helpers with small test-only elements and frames.
 * mergeContexts merges copyable elements through mergeWith and lets the right side win for all
 * other elements. newCoroutineContext fills in a default dispatcher. updateUndispatchedContext
 * climbs the callerFrame chain to the ThreadContextFrame that saves the replaced value.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test

class CoroutineContextTest {

    /** Copyable element whose merge joins both sides' names. */
    class Names(val names: List<String>) : CopyableContextElement<Unit> {
        /**
         * The companion object is the key, so merged[Names] finds the element by the class name.
         */
        companion object Key : CoroutineContext.Key<Names>
        override val key get() = Key
        /**
         * The receiver's names come first: merging left a with right b gives [a, b], which shows
         * that the left element is the receiver. The cast fails for any other element type.
         */
        override fun mergeWith(element: CoroutineContext.Element) = Names(names + (element as Names).names)
        /**
         * Returns a new instance with the same list, which is what the assertNotSame checks below
         * rely on.
         */
        override fun copy() = Names(names)
        override fun updateThreadContext(context: CoroutineContext) = Unit
        override fun restoreThreadContext(context: CoroutineContext, oldState: Unit) = Unit
    }

    @Test
    fun mergesCopyableElementsAndLetsTheRightSideWinOtherwise() {
        val a = Names(listOf("a"))
        // Each side holds one Names and one CoroutineName, so one result shows both merge rules.
        val merged = mergeContexts(a + CoroutineName("l"), Names(listOf("b")) + CoroutineName("r"), false)
        assertEquals(listOf("a", "b"), merged[Names]!!.names)
        assertEquals("r", merged[CoroutineName]!!.name)
        assertEquals("r", mergeContexts(CoroutineName("l"), CoroutineName("r"), false)[CoroutineName]!!.name)
        assertTrue(a.hasCopyableElement)
        assertFalse(CoroutineName("l").hasCopyableElement)
        // Left alone, an element is copied only when allowed; on the right it is always copied.
        assertSame(a, mergeContexts(a, CoroutineName("r"), false)[Names])
        assertNotSame(a, mergeContexts(a, CoroutineName("r"), true)[Names])
        assertNotSame(a, mergeContexts(CoroutineName("l"), a, false)[Names])
    }

    @Test
    fun newContextAddsDefaultDispatcherOnlyWhenNoneIsGiven() {
        val scope = CoroutineScope(CoroutineName("scope"))
        assertSame(Dispatchers.Default, newCoroutineContext(scope, CoroutineName("c"))[ContinuationInterceptor])
        // A dispatcher given by the caller is kept instead of the default.
        assertSame(Dispatchers.Unconfined, newCoroutineContext(scope, Dispatchers.Unconfined)[ContinuationInterceptor])
    }

    /** A frame of a coroutine started undispatched; keeps what it is told to put back later. */
    class UndispatchedFrame : ThreadContextFrame<Unit> {
        /**
         * Stays null until saveThreadContext records the context and the value it replaced.
         */
        var saved: Pair<CoroutineContext, Any?>? = null
        /**
         * There is no caller above this frame, so the search up the frames ends here.
         */
        override val callerFrame: CoroutineStackFrame? = null
        override fun getStackTraceElement(): StackTraceElement? = null
        override fun saveThreadContext(context: CoroutineContext, oldValue: Any?) {
            saved = context to oldValue
        }
    }

    /**
     * A plain frame that only links to its caller; the search passes through it.
     */
    class Frame(override val callerFrame: CoroutineStackFrame?) : CoroutineStackFrame, Continuation<Unit> {
        override val context: CoroutineContext = EmptyCoroutineContext
        override fun resumeWith(result: Result<Unit>) = Unit
        override fun getStackTraceElement(): StackTraceElement? = null
    }

    @Test
    fun theUndispatchedFrameUpTheCallersKeepsTheReplacedValueForLater() {
        val undispatched = UndispatchedFrame()
        val context = UndispatchedContextKey + CoroutineName("c")
        // The lookup climbs two plain frames to reach the undispatched frame and returns it.
        assertSame(undispatched, Frame(Frame(undispatched)).updateUndispatchedContext(context, "old"))
        assertEquals(context to "old", undispatched.saved)
        // Without UndispatchedContextKey in the context, null comes back even though the
        // undispatched frame is the caller.
        assertNull(Frame(undispatched).updateUndispatchedContext(CoroutineName("c"), "old"))
    }
}
