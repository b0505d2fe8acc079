package app.sources;

import java.io.Closeable;

/**
 * Joins KeyedSource lookup and the Closeable contract in one type.
 */
public interface CombinedSource<T> extends KeyedSource<T>, Closeable { }
