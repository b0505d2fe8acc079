package app.core;

/**
 * A source of T items, handed out by an ItemSourceProvider.
 */
public interface ItemSource<T> {
}
