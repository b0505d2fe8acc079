/*
 * Wraps AppModule's package name so the dependency graph can request it as a String; create and
 * the constructor do the same thing.
 */
package modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger-style factory: provides the String from the module each time get() is called.
 */
public final class AppModuleStringFactory implements Factory<String> {

    private final AppModule module;

    public AppModuleStringFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.providePackageName(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppModuleStringFactory create(AppModule module) {
        return new AppModuleStringFactory(module);
    }
}
