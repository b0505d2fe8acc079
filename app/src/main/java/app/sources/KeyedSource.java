/*
 * A one-method lookup interface; what a missing key returns is left to each implementation.
 */
package app.sources;

/**
 * Looks up one T by its key.
 */
public interface KeyedSource<T> {

    T get(String key);

}
