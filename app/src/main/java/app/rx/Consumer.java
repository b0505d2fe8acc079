package app.rx;

/**
 * A functional interface (callback).
 *
 * @param <T> the argument type
 */
public interface Consumer<T> {
    /**
     * Performs an operation on the given argument.
     *
     * @param value the argument
     * @throws Exception on error
     */
    void accept(T value) throws Exception;
}
