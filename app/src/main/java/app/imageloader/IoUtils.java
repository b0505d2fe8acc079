/*
 * Stream helpers: closing without errors, copying with a progress callback that may cancel, and
 * draining a stream before closing it. copyStream reports progress through shouldStopLoading and
 * closes neither stream.
 */
package app.imageloader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private static final int BUFFER_SIZE = 32768;
    private static final int DEFAULT_TOTAL_SIZE = 512000;
    private static final int CONTINUE_LOADING_PERCENTAGE = 75;

    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    public interface ContinueCheck {
        boolean shouldContinue(int current, int total);
    }

    public static boolean copyStream(InputStream inputStream, OutputStream outputStream, ContinueCheck continueCheck, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate; a value of zero or less falls back to 512000 as the
        // total used for progress.
        int total = inputStream.available();

        if (total <= 0) {
            total = DEFAULT_TOTAL_SIZE;
        }

        byte[] buffer = new byte[bufferSize];

        // The check runs once before any read, at 0, so a caller can cancel before copying starts.
        if (shouldStopLoading(continueCheck, 0, total)) {
            return false;
        }

        while (true) {
            int count = inputStream.read(buffer, 0, buffer.length);

            if (count == -1) {
                break;
            }

            current += count;

            outputStream.write(buffer, 0, count);

            if (shouldStopLoading(continueCheck, current, total)) {
                return false;
            }
        }

        // The output is flushed only when the end of input is reached, not on cancellation.
        outputStream.flush();

        return true;
    }

    public static boolean shouldStopLoading(IoUtils.ContinueCheck continueCheck, int current, int total) {
        // Cancellation is ignored once 75 percent is reached: with a total of 1000, a refusal at
        // 800 bytes does not stop the copy.
        return continueCheck != null
                && !continueCheck.shouldContinue(current, total)
                && current * 100 / total < CONTINUE_LOADING_PERCENTAGE;
    }

    public static void readAndCloseStream(InputStream inputStream) {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            while (inputStream.read(buffer, 0, BUFFER_SIZE) != -1) {
            }
        } catch (IOException e) {
        } finally {
            closeSilently(inputStream);
        }
    }
}
