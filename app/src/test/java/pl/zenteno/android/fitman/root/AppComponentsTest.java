/*
 * Checks the built dependency component: its DataManager reads the application's default shared
 * preferences, every call returns the same DataManager, and building without an AppModule throws
 * IllegalStateException.
 */
package pl.zenteno.android.fitman.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import di.AppComponent;

import modules.AppModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {

    @Test
    public void builtComponentHandsOutOneDataManagerOnTheAppPreferences() {
        App app = (App) RuntimeEnvironment.getApplication();
        AppComponent component = AppComponents.newBuilder().setAppModule(new AppModule(app)).build();

        // commit makes the probe visible at once. Reading 7 back through the DataManager shows it
        // holds the default preferences, not a separate store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("probe", 7).commit();
        assertEquals(7, component.getDataManager().preferences.getInt("probe", 0));
        assertSame(component.getDataManager(), component.getDataManager());
    }

    @Test(expected = IllegalStateException.class)
    public void buildWithoutAppModuleFails() {
        AppComponents.newBuilder().build();
    }
}
