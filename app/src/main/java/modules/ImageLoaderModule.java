/*
 * Sets up Universal Image Loader in a fixed chain: the display options and a memory cache feed the
 * configuration, and the configuration initialises the shared ImageLoader. Each provide method
 * builds a new object per call, except the loader, which is the library's single instance.
 */
package modules;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader set up as App.onCreate sets it up.
 */
public class ImageLoaderModule {

    public DisplayImageOptions provideDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public LruMemoryCache provideMemoryCache() {
        // The limit is in bytes: 2 × 1024 × 1024 = 2,097,152.
        return new LruMemoryCache(2 * 1024 * 1024);
    }

    public ImageLoaderConfiguration provideConfiguration(Context context, DisplayImageOptions options, LruMemoryCache memoryCache) {
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .memoryCache(memoryCache)
                .build();
    }

    /**
     * The one loader of the app, set up with the configuration unless that was done already.
     */
    public ImageLoader provideImageLoader(ImageLoaderConfiguration configuration) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Only the first configuration passed here takes effect; once the loader is initialised,
        // later ones are dropped.
        if (!imageLoader.isInited()) {
            imageLoader.init(configuration);
        }
        return imageLoader;
    }
}
