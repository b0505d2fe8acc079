package app.rx;

/**
 * A functional interface (callback) that computes a value based on an input value.
 *
 * @param <T> the input value type
 * @param <R> the result type
 */
public interface Function<T, R> {
    /**
     * Calculate a value based on the input value.
     *
     * @param value the input value
     * @return the result value
     * @throws Exception on error
     */
    R apply(T value) throws Exception;
}
