package pl.zenteno.android.fitman.root;

import android.content.Context;
import android.content.SharedPreferences;

import app.inject.MainActivityBinder;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import db.DataManager;

import di.AppComponent;

import javax.inject.Provider;

import json.JsonMapper;

import modules.AppModule;
import modules.AppModuleStringFactory;
import modules.ContextFactory;
import modules.DataManagerFactory;
import modules.DataModule;
import modules.DisplayOptionsFactory;
import modules.ImageLoaderFactory;
import modules.ImageLoaderModule;
import modules.JsonMapperFactory;
import modules.JsonModule;
import modules.LoaderConfigurationFactory;
import modules.MemoryCacheFactory;
import modules.PreferencesModule;
import modules.SharedPreferencesFactory;

import pl.zenteno.android.fitman.MainActivity;

/**
 * Builds the app's AppComponent. AppModule is the only module the caller must supply; the others
 * get default instances in build().
 */
public final class AppComponents {

    public static AppComponentBuilder newBuilder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {

        public AppModule appModule;
        public PreferencesModule networkModule;
        public ImageLoaderModule storageModule;
        public JsonModule analyticsModule;
        public DataModule dataModule;

        public AppComponentBuilder() {

        }

        /**
         * Required before build(). The other modules have no setters, so they always come from
         * build().
         */
        public AppComponentBuilder setAppModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            // Each module left null gets a default instance, so setAppModule followed by build()
            // is a complete setup.
            if (networkModule == null) {
                this.networkModule = new PreferencesModule();
            }

            if (storageModule == null) {
                this.storageModule = new ImageLoaderModule();
            }

            if (analyticsModule == null) {
                this.analyticsModule = new JsonModule();
            }

            if (dataModule == null) {
                this.dataModule = new DataModule();
            }

            return new AppComponentImpl(appModule, networkModule, storageModule, analyticsModule, dataModule);

        }
    }

    /**
     * Wires the providers once, in the constructor. getDataManager and inject(MainActivity) use them.
     */
    public static final class AppComponentImpl implements AppComponent {

        public final AppComponentImpl self;
        public Provider<Context> contextProvider;
        public Provider<JsonMapper> jsonMapperProvider;
        public Provider<DisplayImageOptions> displayOptionsProvider;
        public Provider<LruMemoryCache> memoryCacheProvider;
        public Provider<ImageLoaderConfiguration> configurationProvider;
        public Provider<ImageLoader> imageLoaderProvider;
        public Provider<String> stringProvider;
        public Provider<DataManager> dataManagerProvider;
        public Provider<SharedPreferences> sharedPreferencesProvider;

        public AppComponentImpl(AppModule appModule, PreferencesModule networkModule, ImageLoaderModule storageModule, JsonModule analyticsModule, DataModule dataModule) {
            this.self = this;
            initialize(appModule, networkModule, storageModule, analyticsModule, dataModule);

        }

        @SuppressWarnings("unchecked")
        public final void initialize(final AppModule appModule, final PreferencesModule networkModule,
                                     final ImageLoaderModule storageModule, final JsonModule analyticsModule, final DataModule dataModule) {
            // Order matters because each provider is passed to the ones that depend on it.
            // sharedPreferences needs context; configuration needs context, displayOptions and
            // memoryCache; imageLoader needs configuration; dataManager needs sharedPreferences.
            // Moving a line below its users would hand them a null provider.
            this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
            this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(networkModule, contextProvider));
            this.jsonMapperProvider = DoubleCheck.provider(JsonMapperFactory.create(analyticsModule));
            this.displayOptionsProvider = DoubleCheck.provider(DisplayOptionsFactory.create(storageModule));
            this.memoryCacheProvider = DoubleCheck.provider(MemoryCacheFactory.create(storageModule));
            this.configurationProvider = DoubleCheck.provider(LoaderConfigurationFactory.create(storageModule, contextProvider, displayOptionsProvider, memoryCacheProvider));
            this.imageLoaderProvider = DoubleCheck.provider(ImageLoaderFactory.create(storageModule, this.configurationProvider));
            this.stringProvider = DoubleCheck.provider(AppModuleStringFactory.create(appModule));
            this.dataManagerProvider = DoubleCheck.provider(DataManagerFactory.create(dataModule, sharedPreferencesProvider));
        }

        @Override
        public DataManager getDataManager() {
            return dataManagerProvider.get();
        }

        @Override
        public void inject(MainActivity activity) {
            MainActivityBinder.bindDependency(activity, jsonMapperProvider.get());
            MainActivityBinder.bindPreferences(activity, sharedPreferencesProvider.get());
        }
    }
}
