package app.sources;

import app.control.Closeable2;

/**
 * Joins KeyedSource lookup and the Closeable2 contract in one type.
 */
public interface CombinedSource<T> extends KeyedSource<T>, Closeable2 { }
