/*
 * Supplies an ItemIterable of T through its single method, provideItems.
 */
package app.sources;

import app.core.ItemIterable;

public interface ItemsProvider<T> {

    ItemIterable<T> provideItems();

}
