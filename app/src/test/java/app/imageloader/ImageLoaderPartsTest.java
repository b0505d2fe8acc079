/*
 * Pins the numbers of the image-loading helpers under Robolectric. It covers sample sizes and
 * scale from ImageSizeCalculator, the stop rule of IoUtils.copyStream, and which Logger calls
 * reach the Android log. The Logger switches are static, so the logger test turns them back to
 * their defaults before it ends.
 */
package app.imageloader;

import static org.junit.Assert.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderPartsTest {

    @Test
    public void sampleSizeAndScaleFollowTheViewScaleType() {
        ImageSize image = new ImageSize(4000, 3000);
        ImageSize target = new ImageSize(1000, 1000);
        // Against 1000x1000 the ratios are 4000/1000 = 4 and 3000/1000 = 3. FIT_INSIDE takes the
        // larger so the whole image fits, and CROP takes the smaller so the image still fills the
        // target.
        assertEquals(4, ImageSizeCalculator.computeImageSampleSize(image, target, ViewScaleType.FIT_INSIDE, false));
        assertEquals(3, ImageSizeCalculator.computeImageSampleSize(image, target, ViewScaleType.CROP, false));
        // Power-of-two sampling expects 2 here, not 4.
        assertEquals(2, ImageSizeCalculator.computeImageSampleSize(image, target, ViewScaleType.FIT_INSIDE, true));
        // 1000/4000 gives the expected scale of 0.25.
        assertEquals(0.25f, ImageSizeCalculator.computeImageScale(image, target, ViewScaleType.FIT_INSIDE, false), 0f);
        // The GL query gives 0 here, so the limit is 2048: 5000 needs 4 doubling, 3 adding 1.
        assertEquals(3, ImageSizeCalculator.computeMaxSampleSize(new ImageSize(5000, 100)));
        assertEquals(4, ImageSizeCalculator.computeSampleSizeFromScale(5000, 100, 1, true));
        assertEquals(3, ImageSizeCalculator.computeSampleSizeFromScale(5000, 100, 1, false));
        ImageSize defined = ImageSizeCalculator.defineTargetSize(
                new NonViewAware(new ImageSize(0, 300), ViewScaleType.CROP), new ImageSize(800, 600));
        // The zero width is taken from the 800x600 maximum, while the given height of 300 is kept.
        assertEquals("800x300", defined.toString());
    }

    @Test
    public void copyStreamCopiesAndStopsOnlyBelow75Percent() throws Exception {
        byte[] data = {1, 2, 3};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), out, null, 2));
        assertArrayEquals(data, out.toByteArray());
        // With 2-byte reads the listener first sees at most 2 of 3 bytes, about 67%, so its false
        // stops the copy and copyStream returns false.
        assertFalse(IoUtils.copyStream(new ByteArrayInputStream(data), out, (c, t) -> false, 2));
        // 400000 of 512000 is about 78%, at or above 75%, so the listener's false does not stop
        // loading.
        assertFalse(IoUtils.shouldStopLoading((c, t) -> false, 400000, 512000));
    }

    @Test
    public void loggerWritesOnlyWhenSwitchedOn() {
        ShadowLog.clear();
        Logger.debug("hidden");
        Logger.info("shown %d", 5);
        Logger.writeLogs = false;
        Logger.error("off");
        Logger.writeLogs = true;
        Logger.setWritingDebugLogs(true);
        // The message is logged as given: a lone percent sign shows that a message without
        // arguments is not formatted.
        Logger.debug("100%");
        Logger.setWritingDebugLogs(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ImageLoader.TAG);
        assertEquals(2, logs.size());
        assertEquals("shown 5", logs.get(0).msg);
        assertEquals("100%", logs.get(1).msg);
    }
}
