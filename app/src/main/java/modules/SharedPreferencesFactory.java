/*
 * Gets a Context from its provider on every get() and passes it to PreferencesModule, which yields
 * the app's default SharedPreferences. The factory keeps no preferences between calls.
 */
package modules;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger-style factory: provides the SharedPreferences from the module each time get() is called.
 */
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {

    private final PreferencesModule module;
    private final Provider<Context> contextProvider;

    public SharedPreferencesFactory(PreferencesModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get() {
        // The context is looked up anew on each call; a null from the module throws a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideSharedPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SharedPreferencesFactory create(PreferencesModule module, Provider<Context> contextProvider) {
        return new SharedPreferencesFactory(module, contextProvider);
    }
}
