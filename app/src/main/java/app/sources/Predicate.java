/*
 * A BaseFilter of T that also declares a boolean test on one T.
 */
package app.sources;

import app.core.BaseFilter;

public interface Predicate<T> extends BaseFilter<T> {

	boolean test(T t);

}
