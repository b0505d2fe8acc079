/*
 * Opens the about screen and checks that it hosts AboutUsFragment. It also checks that the about
 * and legal texts carry the app name and the client's company name, and that the version values
 * are the expected ones. Finally it checks that the two links start the regulations and
 * consent-settings screens.
 */
package pl.zenteno.android.fitman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.obsalix.rodo.RodoActivity;
import pl.obsalix.rodo.RodoAppConnector;
import pl.obsalix.rodo.RodoSettingsActivity;
import pl.zenteno.android.aboutUs.ui.AboutUsFragment;
import pl.zenteno.android.fitwoman.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppAndCompanyAndOpensTheRegulationsAndConsentSettings() {
        // Until the consent service answers, the keywords name the app's client
        String company = RodoAppConnector.RodoClient.ZENTENO.getCompanyName();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AboutUsFragment);
        String about = text(activity, R.id.about_app);
        assertTrue(about, about.contains(activity.getString(R.string.app_name)) && about.contains(company)
                && about.contains(activity.getString(R.string.settings_about_content)));
        assertTrue(text(activity, R.id.legal_issues).contains(company));
        // These literal values must be updated whenever the app's version name or code changes.
        assertEquals("1.6.1", text(activity, R.id.app_version_name_value));
        assertEquals("21010601", text(activity, R.id.app_version_code_value));

        activity.findViewById(R.id.regulations_link).performClick();
        // The regulations intent is checked by resolving it through the package manager, so it
        // need not name its component. The privacy intent is read by its explicit component
        // instead.
        Intent regulations = shadowOf(activity).getNextStartedActivity();
        assertEquals(RodoActivity.class.getName(), activity.getPackageManager().resolveActivity(regulations, 0).activityInfo.name);
        activity.findViewById(R.id.privacy_link).performClick();
        assertEquals(RodoSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
