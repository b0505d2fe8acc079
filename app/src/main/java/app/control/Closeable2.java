package app.control;

/**
 * Something holding resources that are freed by close.
 */
public interface Closeable2 {

    void close();

}
