package app.core;

/**
 * T items that can be walked through in order.
 */
public interface ItemIterable<T> extends Iterable<T> {
}
