/*
 * Drives the consent module through its screens under Robolectric and checks what each step leaves
 * behind: the keyword, the stored state, the analytics hits and the fetched data. StartActivity
 * opens RodoActivity for a result while no consent is stored. Accepting, declining, the settings
 * screen, clearing and TestActivity's buttons each change RodoAppConnector's state. The singletons
 * RodoAppConnector, IWA and DynamicDataHolder outlive each test, so DataCleaner.clearAll runs
 * before every test. Tests that need the network start a local HttpServer through StandInServer,
 * which is stopped afterwards.
 */
package pl.obsalix.rodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.DynamicDataHolder;
import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.iwamobilesdk.traffic.dataType.Type;
import pl.zenteno.android.fitman.activities.StartActivity;
import pl.zenteno.android.fitman.root.App;
import pl.zenteno.android.fitwoman.R;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RodoAppConnectorTest {

    /**
     * The Robolectric application, cast to the app's own App class; the tests inspect its
     * SharedPreferences and started activities.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call startServer, hence the null check on teardown.
     */
    private HttpServer server;

    @Before
    public void clearModuleData() {
        DataCleaner.with(app).clearAll();
    }

    @After
    public void stopServer() {
        // Stops with no delay so the next test can bind the same port.
        if (server != null) server.stop(0);
    }

    private void startServer() throws Exception {
        // The port is every digit of the service base URL joined together, so a URL whose only
        // digits are 8089 gives 8089. The URL must hold no digits besides the port.
        server = StandInServer.start(Integer.parseInt(app.getString(R.string.service_base_url).replaceAll("\\D", "")));
    }

    /** Waits for the module's fetch from the stand-in consent service, then runs what it posted. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 25 ms, about 5 seconds, before idling the main looper and
        // asserting.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static String dfp() {
        // Joins the keyword pair as key=value, so an unanswered module reads rodo=1.
        return RodoAppConnector.INSTANCE.getDFPKeyword().first + "=" + RodoAppConnector.INSTANCE.getDFPKeyword().second;
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (IWA.Hit hit : IWA.INSTANCE.getHits()) {
            // Page views become "view <name>", events become "location/label1/label2", and every
            // other hit type becomes "end", so one list compares a whole session.
            hits.add(hit.type == Type.PAGE_VIEW ? "view " + hit.name : hit.type == Type.EVENT
                    ? hit.location + "/" + hit.label1 + "/" + hit.label2 : "end");
        }
        return hits;
    }

    /** The consent screen the launcher opens on a start without stored consent. */
    private RodoActivity consentFromStart(StartActivity start) {
        // Takes the launch intent off the queue and builds RodoActivity from that same intent, as
        // the system would.
        ShadowActivity.IntentForResult consent = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(RodoActivity.class.getName(), consent.intent.getComponent().getClassName());
        return Robolectric.buildActivity(RodoActivity.class, consent.intent).setup().get();
    }

    @Test
    public void acceptedConsentStoresTheAppStateReportsItAndIsNotAskedAgain() throws Exception {
        startServer();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        RodoActivity rodo = consentFromStart(start);
        ColorStateList tint = rodo.findViewById(ViewIds.acceptButton).getBackgroundTintList();
        // The accept button is tinted with the app's primary color.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), tint.getDefaultColor());
        assertEquals("rodo=1", dfp());

        rodo.findViewById(ViewIds.acceptButton).performClick();
        assertTrue(rodo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rodo).getResultCode());
        // 8 is the accepted state; the same number goes into the event label and the stored
        // preferences below.
        assertEquals("rodo=8", dfp());
        assertEquals(List.of("view FITWOMAN_rodo", "rodo/accept/8", "end"), hits());
        // The app-state log must contain a STARTED change with key 1.
        assertTrue(IWA.INSTANCE.appState.getChanges().stream().anyMatch(c -> c.what.equals(IWA.AppState.STARTED) && c.key == 1));
        assertEquals(8, app.getSharedPreferences("pl_obsalix_rodosdk_prefs", 0).getInt("state", 0));
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the state stored, a new start opens no consent screen.
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        // The new state fetches the keywords of the app's client; the board waits for the main screen
        await(() -> DynamicDataHolder.INSTANCE.getBoardData() != null
                && RodoAppConnector.INSTANCE.getKeywordsData().getPartners().contains("Dopasowanie Reklam"));
        assertEquals("Zenteno sp. z o.o.", RodoAppConnector.INSTANCE.getKeywordsData().getCompanyName());
        // Drops the intents queued so far, so only a start caused by the readiness calls is seen.
        shadowOf(app).clearNextStartedActivities();
        RodoAppConnector.INSTANCE.dynamicBoardAppReadiness(false);
        // An app that is not ready gets no board, even though board data is loaded.
        assertNull(shadowOf(app).getNextStartedActivity());
        RodoAppConnector.INSTANCE.dynamicBoardAppReadiness(true);
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(RodoDynamicBoardActivity.class.getName(), board.getComponent().getClassName());
        RodoDynamicBoardActivity boardScreen = Robolectric.buildActivity(RodoDynamicBoardActivity.class, board).setup().get();
        // The title comes from the board data fetched from the local server.
        assertEquals("Nowości", ((TextView) boardScreen.findViewById(R.id.pl_obsalix_rodosdk_boardTitle)).getText().toString());
        RodoAppConnector.INSTANCE.dynamicBoardAppReadiness(true);
        // A second ready signal starts nothing, so the board opens once per loaded board data.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declinedConsentStoresNothingAndIsAskedAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        RodoActivity rodo = consentFromStart(start);
        // Back is the decline path: the screen finishes with RESULT_CANCELED.
        rodo.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(rodo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rodo).getResultCode());
        assertEquals("rodo=1", dfp());
        // Declining leaves no "state" key, so the keyword stays at 1 and the next start asks
        // again.
        assertFalse(app.getSharedPreferences("pl_obsalix_rodosdk_prefs", 0).contains("state"));

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void settingsScreenChangesTheKeywordAndCountsAsConsent() {
        // PARTNERS_ANALYTICS makes the settings screen open with analytics and partners ticked and
        // profiling unticked.
        RodoAppConnector.INSTANCE.updateRodoState(RodoAppConnector.RodoState.PARTNERS_ANALYTICS);
        RodoSettingsActivity settings = Robolectric.buildActivity(RodoSettingsActivity.class).setup().get();
        CheckBox analytics = settings.findViewById(R.id.pl_obsalix_rodosdk_analyticsCheckBox);
        CheckBox partners = settings.findViewById(R.id.pl_obsalix_rodosdk_partnersCheckBox);
        CheckBox profiling = settings.findViewById(R.id.pl_obsalix_rodosdk_profilingCheckBox);
        assertTrue(analytics.isChecked() && partners.isChecked() && !profiling.isChecked());

        analytics.setChecked(false);
        // Partners and profiling without analytics are expected to give state 7.
        profiling.setChecked(true);
        settings.findViewById(R.id.pl_obsalix_rodosdk_saveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("rodo=7", dfp());
        // The event is the second hit, and its label2 carries the new state.
        IWA.Hit event = IWA.INSTANCE.getHits().get(1);
        assertEquals("rodo/settings/7", event.location + "/" + event.label1 + "/" + event.label2);
        // The custom params report each choice as 0 or 1, in the order analytics, partners,
        // profiling.
        assertEquals("[Pair{analytics 0}, Pair{partners 1}, Pair{profiling 1}]", event.customParams.toString());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A save from settings stores a state, so a start afterwards skips the consent screen.
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }

    @Test
    public void clearAllBringsBackTheFirstStart() {
        RodoAppConnector.INSTANCE.updateRodoState(RodoAppConnector.RodoState.ANALYTICS);
        // Saving without changes stores the preselected ANALYTICS state, which reads as 2.
        Robolectric.buildActivity(RodoSettingsActivity.class).setup().get()
                .findViewById(R.id.pl_obsalix_rodosdk_saveButton).performClick();
        assertEquals("rodo=2", dfp());

        // Clearing resets the keyword to 1 and brings back the consent screen, as on a first
        // start.
        DataCleaner.with(app).clearAll();
        assertEquals("rodo=1", dfp());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(shadowOf(start).getNextStartedActivityForResult());
    }

    @Test
    public void testActivityButtonsDriveTheModule() throws Exception {
        // TestActivity asks for consent as it starts, since no state is stored yet.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView stateInfo = test.findViewById(ViewIds.pl_obsalix_rodosdk_stateInfoTextView);
        assertEquals("state = 1", stateInfo.getText().toString());
        ShadowActivity.IntentForResult consent = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(RodoActivity.class.getName(), consent.intent.getComponent().getClassName());
        // A cancelled result delivered to TestActivity shows the "Result NOT OK" toast once the
        // looper runs.
        shadowOf(test).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Result NOT OK", ShadowToast.getTextOfLatestToast());
        assertEquals(RodoAppConnector.RodoClient.OBSALIX, RodoAppConnector.INSTANCE.getRodoClient());

        // Each numbered state button sets that state directly, updating the label and the keyword
        // together.
        test.findViewById(ViewIds.pl_obsalix_rodosdk_state6).performClick();
        assertEquals("state = 6", stateInfo.getText().toString());
        assertEquals("rodo=6", dfp());

        test.findViewById(ViewIds.pl_obsalix_rodosdk_buttonRodoSettings).performClick();
        assertEquals(RodoSettingsActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        test.findViewById(ViewIds.pl_obsalix_rodosdk_buttonRodoRegulations).performClick();
        Intent regulations = shadowOf(test).getNextStartedActivity();
        assertEquals(RodoAppConnector.INSTANCE.getRegulationsURL(), regulations.getDataString());
        // The regulations intent carries the regulations URL as its data, and the package manager
        // resolves it to RodoActivity.
        assertEquals(RodoActivity.class.getName(), app.getPackageManager().resolveActivity(regulations, 0).activityInfo.name);

        test.findViewById(ViewIds.pl_obsalix_rodosdk_dynamic_board).performClick();
        // Without fetched board data, the board button only shows a toast.
        assertEquals("No board data yet", ShadowToast.getTextOfLatestToast());

        // With the consent service up, a new state fetches the board and keywords for the chosen client
        startServer();
        test.findViewById(ViewIds.pl_obsalix_rodosdk_state3).performClick();
        await(() -> DynamicDataHolder.INSTANCE.getBoardData() != null
                && RodoAppConnector.INSTANCE.getKeywordsData().getPartners().contains("Partner Mediowy"));
        test.findViewById(ViewIds.pl_obsalix_rodosdk_dynamic_board).performClick();
        Intent board = shadowOf(test).getNextStartedActivity();
        RodoDynamicBoardActivity boardScreen = Robolectric.buildActivity(RodoDynamicBoardActivity.class, board).setup().get();
        assertEquals("Komunikat", ((TextView) boardScreen.findViewById(R.id.pl_obsalix_rodosdk_boardTitle)).getText().toString());

        test.findViewById(ViewIds.pl_obsalix_rodosdk_dynamic_keywords).performClick();
        // The keywords button shows a dialog whose message lists the client's company and
        // partners.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Obsalix sp. z o.o.") && message.contains("Partner Mediowy"));

        test.findViewById(ViewIds.pl_obsalix_rodosdk_buttonClearData).performClick();
        // Clearing data also empties the board data holder.
        assertNull(DynamicDataHolder.INSTANCE.getBoardData());
    }
}
