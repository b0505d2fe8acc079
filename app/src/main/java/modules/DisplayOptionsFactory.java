/*
 * Hands out the module's display options by calling provideDisplayOptions on every get(), so each
 * caller receives a newly built DisplayImageOptions. A null result fails at once with a
 * NullPointerException carrying the message below instead of reaching the caller.
 */
package modules;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger-style factory: provides the DisplayImageOptions from the module each time get() is called.
 */
public final class DisplayOptionsFactory implements Factory<DisplayImageOptions> {

    private final ImageLoaderModule module;

    public DisplayOptionsFactory(ImageLoaderModule module) {
        this.module = module;
    }

    @Override
    public DisplayImageOptions get() {
        return Preconditions.checkNotNull(module.provideDisplayOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DisplayOptionsFactory create(ImageLoaderModule module) {
        return new DisplayOptionsFactory(module);
    }
}
