/*
 * Hands out the App instance given at construction, both as a Context and as the source of the
 * package name.
 */
package modules;

import android.content.Context;

import pl.zenteno.android.fitman.root.App;

/**
 * Provides the application itself.
 */
public class AppModule {

    public final App app;

    public AppModule(App app) {
        this.app = app;
    }

    public Context provideContext() {
        return app;
    }

    public String providePackageName() {
        return app.getPackageName();
    }
}
