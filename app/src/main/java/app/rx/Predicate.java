package app.rx;

/**
 * A functional interface that has a test method to check a condition on the provided value.
 *
 * @param <T> the value type
 */
public interface Predicate<T> {
    /**
     * Test the given input value and return a boolean.
     *
     * @param value the value
     * @return the boolean result
     * @throws Exception on error
     */
    boolean test(T value) throws Exception;
}
