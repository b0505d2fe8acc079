package app.rx;

/**
 * A functional interface (callback) that abstracts out a mechanism when some mechanism can be cancelled.
 */
public interface Cancellable {
    /**
     * Cancel the operation or free resources.
     *
     * @throws Exception the exception may indicate that there were error(s) during the cleanup
     */
    void cancel() throws Exception;
}
