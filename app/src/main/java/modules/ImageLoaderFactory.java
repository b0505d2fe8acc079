/*
 * Produces the image loader on each get() by fetching a configuration from its provider and
 * passing it to ImageLoaderModule.provideImageLoader.
 */
package modules;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger-style factory: provides the ImageLoader from the module each time get() is called.
 */
public final class ImageLoaderFactory implements Factory<ImageLoader> {

    private final ImageLoaderModule module;
    private final Provider<ImageLoaderConfiguration> configurationProvider;

    public ImageLoaderFactory(ImageLoaderModule module, Provider<ImageLoaderConfiguration> configurationProvider) {
        this.module = module;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public ImageLoader get() {
        // The configuration is built on every call, even when the shared loader is already
        // initialised and the module ignores it; a null loader throws a NullPointerException with
        // this message.
        return Preconditions.checkNotNull(module.provideImageLoader(configurationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ImageLoaderFactory create(ImageLoaderModule module, Provider<ImageLoaderConfiguration> configurationProvider) {
        return new ImageLoaderFactory(module, configurationProvider);
    }
}
