/*
 * Assembles the app's dependency graph. A builder collects the modules, and the component turns
 * each module's factory into a provider and passes those providers into the factories that depend
 * on them. Every provider is wrapped by DoubleCheck, which calls its factory on the first get()
 * only and then returns the same instance to all later callers, even from other threads.
 * Dependencies are therefore resolved on demand through getDataManager and inject(MainActivity).
 * Within one component, each dependency exists once.
 */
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

    /**
     * Each call returns a fresh builder with no modules set. Two components built from separate
     * builders share no instances, so the app should keep the one it builds.
     */
    public static AppComponentBuilder newBuilder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {

        public AppModule appModule;
        public PreferencesModule preferencesModule;
        public ImageLoaderModule imageLoaderModule;
        public JsonModule jsonModule;
        public DataModule dataModule;

        public AppComponentBuilder() {

        }

        /**
         * Required before build(). The other modules have no setters, so they always come from
         * build().
         */
        public AppComponentBuilder setAppModule(AppModule appModule) {
            // A null module throws NullPointerException here, at the call site, instead of
            // surfacing later inside build().
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException when appModule is still null, meaning build() was
            // called without setAppModule.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            // Each module left null gets a default instance, so setAppModule followed by build()
            // is a complete setup.
            if (preferencesModule == null) {
                this.preferencesModule = new PreferencesModule();
            }

            if (imageLoaderModule == null) {
                this.imageLoaderModule = new ImageLoaderModule();
            }

            if (jsonModule == null) {
                this.jsonModule = new JsonModule();
            }

            if (dataModule == null) {
                this.dataModule = new DataModule();
            }

            // The builder keeps references to the modules it created. Calling build() again reuses
            // those modules but gives a new component with its own, separate instances.
            return new AppComponentImpl(appModule, preferencesModule, imageLoaderModule, jsonModule, dataModule);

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
        public Provider<String> packageNameProvider;
        public Provider<DataManager> dataManagerProvider;
        public Provider<SharedPreferences> sharedPreferencesProvider;

        public AppComponentImpl(AppModule appModule, PreferencesModule preferencesModule, ImageLoaderModule imageLoaderModule, JsonModule jsonModule, DataModule dataModule) {
            this.self = this;
            initialize(appModule, preferencesModule, imageLoaderModule, jsonModule, dataModule);

        }

        @SuppressWarnings("unchecked")
        public final void initialize(final AppModule appModule, final PreferencesModule preferencesModule,
                                     final ImageLoaderModule imageLoaderModule, final JsonModule jsonModule, final DataModule dataModule) {
            // Order matters because each provider is passed to the ones that depend on it.
            // sharedPreferences needs context; configuration needs context, displayOptions and
            // memoryCache; imageLoader needs configuration; dataManager needs sharedPreferences.
            // Moving a line below its users would hand them a null provider.
            this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
            this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(preferencesModule, contextProvider));
            this.jsonMapperProvider = DoubleCheck.provider(JsonMapperFactory.create(jsonModule));
            this.displayOptionsProvider = DoubleCheck.provider(DisplayOptionsFactory.create(imageLoaderModule));
            this.memoryCacheProvider = DoubleCheck.provider(MemoryCacheFactory.create(imageLoaderModule));
            // The configuration receives the same context, options and cache providers held in the
            // fields above. Its image loader setup therefore uses the single shared instances, not
            // copies made just for it.
            this.configurationProvider = DoubleCheck.provider(LoaderConfigurationFactory.create(imageLoaderModule, contextProvider, displayOptionsProvider, memoryCacheProvider));
            // The image loader sits two levels down. Its first get() resolves the configuration,
            // which in turn resolves the context, display options and memory cache.
            this.imageLoaderProvider = DoubleCheck.provider(ImageLoaderFactory.create(imageLoaderModule, this.configurationProvider));
            this.packageNameProvider = DoubleCheck.provider(AppModuleStringFactory.create(appModule));
            // The data manager depends on shared preferences. Requesting it first also creates and
            // caches the preferences instance that inject later hands to MainActivity.
            this.dataManagerProvider = DoubleCheck.provider(DataManagerFactory.create(dataModule, sharedPreferencesProvider));
        }

        @Override
        public DataManager getDataManager() {
            // Every call returns the same DataManager, because DoubleCheck keeps the first
            // instance built.
            return dataManagerProvider.get();
        }

        @Override
        public void inject(MainActivity activity) {
            // Both values come from memoized providers. Every MainActivity injected by this
            // component receives the same mapper and the same preferences object. A new activity
            // after a configuration change gets the existing instances, not fresh ones.
            MainActivityBinder.bindDependency(activity, jsonMapperProvider.get());
            MainActivityBinder.bindPreferences(activity, sharedPreferencesProvider.get());
        }
    }
}
