/*
 * Wraps AppModule.provideContext so the dependency graph can request the App as a Context; the
 * module returns the same App on every call.
 */
package modules;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger-style factory: provides the Context from the module each time get() is called.
 */
public final class ContextFactory implements Factory<Context> {

    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        // A null from the module becomes a NullPointerException with this message rather than a
        // null injection.
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }
}
