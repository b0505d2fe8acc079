/*
 * Builds the DataManager by asking DataModule for it with SharedPreferences taken from another
 * provider, so the preferences dependency is resolved only when get runs.
 */
package modules;

import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import db.DataManager;
import javax.inject.Provider;

/**
 * Dagger-style factory: provides the DataManager from the module each time get() is called.
 */
public final class DataManagerFactory implements Factory<DataManager> {

    private final DataModule module;
    private final Provider<SharedPreferences> sharedPreferencesProvider;

    public DataManagerFactory(DataModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
        this.module = module;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    @Override
    public DataManager get() {
        // The preferences are fetched anew from the provider on each call, and a null DataManager
        // throws a NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideDataManager(sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DataManagerFactory create(DataModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
        return new DataManagerFactory(module, sharedPreferencesProvider);
    }
}
