package pl.zenteno.android.fitman.root;

import android.content.Context;
import android.content.SharedPreferences;

import db.DataManager;

import di.AppComponent;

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
            this.appModule = l9.b_2.b(appModule);
            return this;
        }

        public AppComponent build() {
            l9.b_2.a(appModule, AppModule.class);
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
     * Wires the providers once, in the constructor. Only getDataManager is exposed.
     */
    public static final class AppComponentImpl implements AppComponent {

        public final AppComponentImpl self;
        public za.a_2<Context> contextProvider;
        public za.a_2<JsonMapper> jsonMapperProvider;
        public za.a_2<y8.c_2> displayOptionsProvider;
        public za.a_2<x8.b_2> memoryCacheProvider;
        public za.a_2<y8.e_2> configurationProvider;
        public za.a_2<y8.d_2> imageLoaderProvider;
        public za.a_2<String> stringProvider;
        public za.a_2<DataManager> dataManagerProvider;
        public za.a_2<SharedPreferences> sharedPreferencesProvider;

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
            this.contextProvider = l9.a_2.a(ContextFactory.create(appModule));
            this.sharedPreferencesProvider = l9.a_2.a(SharedPreferencesFactory.create(networkModule, contextProvider));
            this.jsonMapperProvider = l9.a_2.a(JsonMapperFactory.create(analyticsModule));
            this.displayOptionsProvider = l9.a_2.a(DisplayOptionsFactory.create(storageModule));
            this.memoryCacheProvider = l9.a_2.a(MemoryCacheFactory.create(storageModule));
            this.configurationProvider = l9.a_2.a(LoaderConfigurationFactory.create(storageModule, contextProvider, displayOptionsProvider, memoryCacheProvider));
            this.imageLoaderProvider = l9.a_2.a(ImageLoaderFactory.create(storageModule, this.configurationProvider));
            this.stringProvider = l9.a_2.a(AppModuleStringFactory.create(appModule));
            this.dataManagerProvider = l9.a_2.a(DataManagerFactory.create(dataModule, sharedPreferencesProvider));
        }

        @Override
        public DataManager getDataManager() {
            return dataManagerProvider.get();
        }
    }
}
