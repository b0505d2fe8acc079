/*
 * Shows the app's about screen: onCreate inflates the layout, sets up the toolbar with an up
 * arrow, and places the fragment that AboutUsConnector builds from an AboutUsOptions and a
 * CompanyKeywords into the fragment container. The keywords are read from the consent module's
 * KeywordsData each time the screen is created. A privacy click from the about-us side arrives
 * through onPrivacyClick, which opens the consent settings screen.
 */
package pl.zenteno.android.fitman.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import pl.obsalix.rodo.RodoAppConnector;
import pl.obsalix.rodo.dynamic.KeywordsData;
import pl.zenteno.android.aboutUs.connector.AboutUsConnector;
import pl.zenteno.android.aboutUs.connector.AboutUsOptions;
import pl.zenteno.android.aboutUs.connector.CompanyKeywords;
import pl.zenteno.android.aboutUs.utils.AboutUsPrivacyListener;
import pl.zenteno.android.fitwoman.R;

public class AboutActivity extends BaseActivity implements AboutUsPrivacyListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, which looks up R.id.toolbar in it.
        setContentView(R.layout.activity_about);
        setupToolbar();
        AboutUsOptions aboutUsOptions = new AboutUsOptions(
            getString(R.string.app_name),
            "1.6.1",
            21010601,
            true,
            false,
            getString(R.string.settings_about_content),
            getString(R.string.settings_about_legal_content)
        );
        // replace rather than add, so when onCreate runs again after recreation the container
        // holds one about fragment instead of stacking a second one on the restored one.
        getSupportFragmentManager().beginTransaction()
            .replace(
                R.id.fragmentContainer,
                AboutUsConnector.getFragment(aboutUsOptions, buildCompanyKeywords())
            )
            .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back; the call still falls through to the base class for the
        // return value.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrivacyClick() {
        RodoAppConnector.startRodoSettingsScreenActivity(this);
    }

    /**
     * The consent module's keywords in CompanyKeywords' own order, which differs from theirs.
     */
    public final CompanyKeywords buildCompanyKeywords() {
        KeywordsData keywordsData = RodoAppConnector.INSTANCE.getKeywordsData();
        return new CompanyKeywords(
            keywordsData.getCompanyName(),
            keywordsData.getCompanyAddress(),
            keywordsData.getCompanyEmail(),
            keywordsData.getPartners()
        );
    }

    public final void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
