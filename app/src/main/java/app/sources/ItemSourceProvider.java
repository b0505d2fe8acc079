/*
 * Supplies an ItemSource of T through its single method, provideSource.
 */
package app.sources;

import app.core.ItemSource;

public interface ItemSourceProvider<T> {

    ItemSource<T> provideSource();

}
