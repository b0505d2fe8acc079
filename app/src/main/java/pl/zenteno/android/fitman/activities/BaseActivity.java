/*
 * Passes the activity's hashCode to IWA's appState from onCreate, onPause and onResume, so each
 * subclass reports these three lifecycle steps under its own hash. The pause call runs before
 * super.onPause and the resume call after super.onResume.
 */
package pl.zenteno.android.fitman.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pl.obsalix.iwamobilesdk.IWA;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWA.INSTANCE.appState.a(hashCode());
    }

    @Override
    public void onPause() {
        IWA.INSTANCE.appState.b(hashCode());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IWA.INSTANCE.appState.c(hashCode());
    }
}
