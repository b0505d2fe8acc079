/*
 * Assembles an ImageLoaderConfiguration from three providers (context, display options and memory
 * cache) by handing their current values to ImageLoaderModule.provideConfiguration. Nothing is
 * cached: every get() asks each provider again and builds a new configuration.
 */
package modules;

import android.content.Context;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger-style factory: provides the ImageLoaderConfiguration from the module each time get() is called.
 */
public final class LoaderConfigurationFactory implements Factory<ImageLoaderConfiguration> {

    private final ImageLoaderModule module;
    private final Provider<Context> contextProvider;
    private final Provider<DisplayImageOptions> displayOptionsProvider;
    private final Provider<LruMemoryCache> memoryCacheProvider;

    public LoaderConfigurationFactory(ImageLoaderModule module, Provider<Context> contextProvider, Provider<DisplayImageOptions> displayOptionsProvider, Provider<LruMemoryCache> memoryCacheProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.displayOptionsProvider = displayOptionsProvider;
        this.memoryCacheProvider = memoryCacheProvider;
    }

    @Override
    public ImageLoaderConfiguration get() {
        // The providers are called in argument order, context first. When they are the module's
        // own factories, each configuration gets a new options object and a new 2 MiB cache. A
        // null result throws a NullPointerException.
        return Preconditions.checkNotNull(module.provideConfiguration(contextProvider.get(), displayOptionsProvider.get(), memoryCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LoaderConfigurationFactory create(ImageLoaderModule module, Provider<Context> contextProvider, Provider<DisplayImageOptions> displayOptionsProvider, Provider<LruMemoryCache> memoryCacheProvider) {
        return new LoaderConfigurationFactory(module, contextProvider, displayOptionsProvider, memoryCacheProvider);
    }
}
