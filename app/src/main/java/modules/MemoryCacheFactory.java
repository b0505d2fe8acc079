/*
 * Supplies a new LruMemoryCache from ImageLoaderModule on every get(), so configurations built
 * from it never share a cache.
 */
package modules;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger-style factory: provides the LruMemoryCache from the module each time get() is called.
 */
public final class MemoryCacheFactory implements Factory<LruMemoryCache> {

    private final ImageLoaderModule module;

    public MemoryCacheFactory(ImageLoaderModule module) {
        this.module = module;
    }

    @Override
    public LruMemoryCache get() {
        // A null from the module throws a NullPointerException with this message rather than being
        // returned.
        return Preconditions.checkNotNull(module.provideMemoryCache(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static MemoryCacheFactory create(ImageLoaderModule module) {
        return new MemoryCacheFactory(module);
    }
}
