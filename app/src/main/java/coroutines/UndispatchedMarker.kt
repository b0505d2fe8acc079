package coroutines

/**
 * Marks a frame that was dispatched; the search for an undispatched frame stops there.
 */
interface UndispatchedMarker
