/*
 * Hands out the DataManager and fills the injected members of MainActivity.
 */
package di;

import db.DataManager;

import pl.zenteno.android.fitman.MainActivity;

/**
 * The application's DI component (built by AppComponents).
 */
public interface AppComponent {

    DataManager getDataManager();

    void inject(MainActivity activity);
}
