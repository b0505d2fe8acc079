package app.core;

/**
 * Base type of every filter over T items; the check itself is added by subtypes.
 */
public interface BaseFilter<T> {
}
