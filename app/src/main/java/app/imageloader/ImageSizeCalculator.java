/*
 * Works out how far to downscale an image for a target view without exceeding a maximum bitmap
 * size. That maximum is read once from the OpenGL texture limit at class load and shared through
 * MAX_BITMAP_SIZE. defineTargetSize gives the target. computeImageSampleSize turns image and
 * target into an integer sample size and finishes through computeSampleSizeFromScale, so the
 * result also respects the maximum. computeImageScale gives a float factor for the same pair
 * instead.
 */
package app.imageloader;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeCalculator {
    public static ImageSize MAX_BITMAP_SIZE;

    static {
        final int[] maxTextureSize = new int[1];
        android.opengl.GLES10.glGetIntegerv(android.opengl.GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Floored at 2048, so a small or zero reported limit still gives a maximum of 2048 by
        // 2048.
        int maxWidth = Math.max(maxTextureSize[0], 2048);
        MAX_BITMAP_SIZE = new ImageSize(maxWidth, maxWidth);
    }

    public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (!powerOf2Scale) {
                    // For 4000x3000 into 500x500, FIT_INSIDE takes max(8, 6) = 8 so both sides
                    // fit, while CROP below takes the min, 6, so the view stays covered.
                    scale = Math.max(width / targetWidth, height / targetHeight);
                    break;
                }
                // Power-of-two path for the same sizes: the halves 2000 and 1500 raise the scale
                // from 1 to 2 to 4, where 500 no longer exceeds 500.
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                // doubles the scale until both halved sides fit into the target
                while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
                    scale *= 2;
                }
                break;
            case CROP:
                if (!powerOf2Scale) {
                    scale = Math.min(width / targetWidth, height / targetHeight);
                    break;
                }
                int halfWidth2 = width / 2;
                int halfHeight2 = height / 2;
                // doubles the scale until one of the halved sides fits into the target
                while (halfWidth2 / scale > targetWidth && halfHeight2 / scale > targetHeight) {
                    scale *= 2;
                }
                break;
            default:
                break;
        }
        // Integer division gives 0 when the image is smaller than the target, and the floor turns
        // that into 1.
        if (scale < 1) {
            scale = 1;
        }
        return computeSampleSizeFromScale(width, height, scale, powerOf2Scale);
    }

    public static float computeImageScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = ((float) width) / ((float) targetWidth);
        float heightScale = ((float) height) / ((float) targetHeight);
        // FIT_INSIDE fits by width when widthScale >= heightScale and by height otherwise; CROP
        // does the reverse; other types fit by height. For 1000x500 into 200x200 with FIT_INSIDE,
        // the scales are 5 and 2.5, so targetHeight becomes 100.
        if ((viewScaleType != ViewScaleType.FIT_INSIDE || widthScale < heightScale) && (viewScaleType != ViewScaleType.CROP || widthScale >= heightScale)) {
            targetWidth = (int) (((float) width) / heightScale);
        } else {
            targetHeight = (int) (((float) height) / widthScale);
        }
        // Without stretch the image is never enlarged. With stretch, 1 is returned only when a
        // side already matches. The example returns 200 / 1000 = 0.2.
        if ((stretch || targetWidth >= width || targetHeight >= height) && (!stretch || targetWidth == width || targetHeight == height)) {
            return 1.0f;
        }
        return ((float) targetWidth) / ((float) width);
    }

    public static int computeMaxSampleSize(ImageSize imageSize) {
        int maxWidthScale = (int) Math.ceil((float) imageSize.getWidth() / MAX_BITMAP_SIZE.getWidth());
        int maxHeightScale = (int) Math.ceil((float) imageSize.getHeight() / MAX_BITMAP_SIZE.getHeight());
        return Math.max(maxWidthScale, maxHeightScale);
    }

    public static int computeSampleSizeFromScale(int width, int height, int scale, boolean powerOf2Scale) {
        int maxWidth = MAX_BITMAP_SIZE.getWidth();
        int maxHeight = MAX_BITMAP_SIZE.getHeight();
        // Needs a scale of at least 1. The scale grows by doubling or by one until both sides
        // divided by it fit the maximum.
        while (true) {
            if (width / scale > maxWidth || height / scale > maxHeight) {
                if (powerOf2Scale) {
                    scale = scale * 2;
                } else {
                    scale = scale + 1;
                }
            } else {
                return scale;
            }
        }
    }

    public static ImageSize defineTargetSize(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        int height = imageAware.getHeight();
        // Each non-positive view side falls back on its own to the matching side of maxImageSize.
        if (width <= 0) {
            width = maxImageSize.getWidth();
        }
        if (height <= 0) {
            height = maxImageSize.getHeight();
        }
        return new ImageSize(width, height);
    }
}
