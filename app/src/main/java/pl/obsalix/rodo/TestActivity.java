/*
 * Drives a manual test screen for RodoAppConnector. onCreate initialises the connector singleton
 * with a config that names this activity as listener, restores the last chosen state number from
 * SharedPreferences and pushes it to the connector, wires a client spinner and the buttons, then
 * launches the Rodo activity through resultLauncher. State buttons store and apply a new number.
 * The callback methods only log under the tag RODO, and the launched activity's result only shows
 * a toast.
 */
package pl.obsalix.rodo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import data.DynamicDataHolder;
import pl.obsalix.rodo.dynamic.BoardData;
import pl.obsalix.rodo.dynamic.KeywordsData;

public class TestActivity extends AppCompatActivity implements RodoActivityCallbacks, RodoAgreementListener  {

    /**
     * Registered in the constructor because registerForActivityResult has to be called before the
     * activity is started; onCreate later hands it to startRodoActivityForResult, and handleResult
     * receives the outcome.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    public TestActivity() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleResult(result));
    }


    /**
     * ads_state is not used; the call is only logged, as in onPauseCalled.
     */
    @Override
    public void onResumeCalled(int ads_state) {
        Log.d("RODO", "onResumeCalled");
    }

    @Override
    public void onEndPageView() {
        Log.d("RODO", "onEndPageView");
    }

    @Override
    public void onProfilingAccepted(boolean accepted) {
        Log.d("RODO", "onProfilingAccepted: accepted = " + accepted);
    }

    @Override
    public void onPauseCalled(int ads_state) {
        Log.d("RODO", "onPauseCalled");
    }

    @Override
    public void onTrafficActionWithData(String ec1, String ea, String el, List<Pair<String, String>> eventData) {
        // eventData has to be non-null, since toString() is called on it directly.
        Log.d("RODO", "onTrafficAction: ec1 = " + ec1 + " ec2 = " + ea + " ec3 = " + el + " eventData = " + eventData.toString());

    }

    @Override
    public void onAgreeChanged(String agree) {
        Log.d("RODO", "onChange: agree = " + agree);
    }

    @Override
    public void onTrafficAction(String ec1, String ea, String el) {
        Log.d("RODO", "onTrafficAction: ec1 = " + ec1 + " ec2 = " + ea + " ec3 = " + el);
    }

    @Override
    public void onPageView() {
        Log.d("RODO", "onPageView");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that every findViewById below can find its view.
        setContentView(LayoutIds.activity_pl_obsalix_rodosdk_test);


        RodoAppConnector rodoAppConnector = RodoAppConnector.INSTANCE;
        // init runs before updateRodoState, getRodoClient and the launch below, which all use the
        // same INSTANCE.
        rodoAppConnector.init(this, buildRodoConfig());

        // The private file's key state is read here and written by onStateButtonClicked, so a
        // chosen number survives a restart.
        SharedPreferences prefs = getSharedPreferences("pl_obsalix_rodosdk_testprefs", MODE_PRIVATE);

        ((Button) findViewById(ViewIds.pl_obsalix_rodosdk_buttonRodoRegulations)).setOnClickListener(this::openRegulations);
        ((Button) findViewById(ViewIds.pl_obsalix_rodosdk_buttonRodoSettings)).setOnClickListener(this::openSettings);
        ((Button) findViewById(ViewIds.pl_obsalix_rodosdk_dynamic_board)).setOnClickListener(this::startDynamicBoardScreen);
        ((Button) findViewById(ViewIds.pl_obsalix_rodosdk_dynamic_keywords)).setOnClickListener(this::showKeywordsDialog);
        ((Button) findViewById(ViewIds.pl_obsalix_rodosdk_buttonClearData)).setOnClickListener(this::clearData);

        // Each button captures its own number, 1 to 8, which a click later stores and applies.
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state1), 1);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state2), 2);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state3), 3);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state4), 4);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state5), 5);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state6), 6);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state7), 7);
        bindStateButton(prefs, (Button) findViewById(ViewIds.pl_obsalix_rodosdk_state8), 8);

        // Falls back to 1 when nothing is stored, so the first launch shows state = 1.
        int currentState = prefs.getInt("state", 1);
        showState(currentState);
        RodoAppConnector.RodoState rodoState = RodoAppConnector.RodoState.getRodoState(currentState);
        // getRodoState may return null for a number it does not map, and the connector is then
        // left at its configured default state.
        if (rodoState != null) {
            rodoAppConnector.updateRodoState(rodoState);
        }


        Spinner spinner = findViewById(ViewIds.pl_obsalix_rodosdk_clientSpinner);

// Create an ArrayAdapter using a simple spinner layout and the client values
        ArrayAdapter<RodoAppConnector.RodoClient> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RodoAppConnector.RodoClient.values());
// Set layout to use when the list of choices appear
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Set Adapter to Spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter lists values() in the same order, so the spinner position equals the
                // enum ordinal; position 1, for example, is values()[1].
                RodoAppConnector.RodoClient client = RodoAppConnector.RodoClient.values()[position];
                RodoAppConnector.INSTANCE.updateRodoClient(client);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Uses the same position-equals-ordinal rule in reverse to show the connector's current
        // client.
        spinner.setSelection(rodoAppConnector.getRodoClient().ordinal());

        // Runs on every onCreate, so each new instance of this activity launches the Rodo activity
        // again.
        RodoAppConnector.startRodoActivityForResult(this, resultLauncher);
    }

    /**
     * Sets PARTNERS_ANALYTICS as the default state and OBSALIX as the default client, and passes
     * this activity as the listener.
     */
    public final RodoConfig buildRodoConfig() {
        return new RodoConfig.RodoConfigBuilder()
                .setActivity(this)
                .setAcceptButtonColor(ColorIds.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor)
                .setDefaultState(RodoAppConnector.RodoState.PARTNERS_ANALYTICS)
                .setDefaultClient(RodoAppConnector.RodoClient.OBSALIX)
                .setEnabled(true)
                .setListener(this)
                .build();
    }

    private void startDynamicBoardScreen(View view) {
        BoardData boardData = DynamicDataHolder.INSTANCE.getBoardData();
        // The holder may not have board data yet. In that case a toast is shown and no screen
        // opens.
        if (boardData != null) {
            RodoAppConnector.startRodoDynamicBoardScreenActivity(this, boardData);
        } else {
            Toast.makeText(this, "No board data yet", Toast.LENGTH_SHORT).show();
        }
    }

    private void showKeywordsDialog(View view) {
        KeywordsData keywordsData = RodoAppConnector.INSTANCE.getKeywordsData();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // getKeywordsData has to return non-null here, because toString() is called on the result
        // directly.
        alertDialogBuilder.setTitle("Keywords")
                .setMessage(keywordsData.toString());
        alertDialogBuilder.create().show();
    }


    private void clearData(View view) {
        Toast.makeText(this, "Clear Data clicked", Toast.LENGTH_SHORT).show();
        DataCleaner.with(this).clearAll();
    }

    private void onStateButtonClicked(int state, SharedPreferences prefs, View buttonView) {
        Toast.makeText(this, "state" + state + " clicked", Toast.LENGTH_SHORT).show();
        // apply() writes in the background, but the new value is visible to the next getInt at
        // once; onCreate reads it back after a restart.
        prefs.edit().putInt("state", state).apply();
        RodoAppConnector rodoAppConnector = RodoAppConnector.INSTANCE;
        showState(state);
        // Only 1 to 8 reach this line, from the buttons bound in onCreate.
        rodoAppConnector.updateRodoState(RodoAppConnector.RodoState.getRodoState(state));
    }


    private void handleResult(ActivityResult result) {
        String message;
        // Any other code gives Result NOT OK, including RESULT_CANCELED when the user backs out.
        if (result.getResultCode() == Activity.RESULT_OK) {
            message = "Result OK";
        } else {
            message = "Result NOT OK";
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void openRegulations(View view) {
        Toast.makeText(this, "Rodo regulations Clicked", Toast.LENGTH_SHORT).show();
        RodoAppConnector rodoAppConnector = RodoAppConnector.INSTANCE;
        Log.d("TestActivity", "onClick: " + rodoAppConnector.getRegulationsURL());

        // If no installed app can handle this VIEW intent, startActivity throws
        // ActivityNotFoundException.
        Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rodoAppConnector.getRegulationsURL()));
        startActivity(startIntent);
    }

    private void openSettings(View view) {
        Toast.makeText(this, "Rodo settings Clicked", Toast.LENGTH_SHORT).show();
        RodoAppConnector.startRodoSettingsScreenActivity(this);
    }

    /**
     * The lambda keeps prefs and state, so one shared preferences object serves all eight buttons.
     */
    public final void bindStateButton(SharedPreferences prefs, Button button, int state) {
        button.setOnClickListener(v -> onStateButtonClicked(state, prefs, v));

    }

    /**
     * The text view is looked up on each call; for state 4 it reads state = 4.
     */
    public final void showState(int state) {
        TextView stateInfoTextView = findViewById(ViewIds.pl_obsalix_rodosdk_stateInfoTextView);
        stateInfoTextView.setText("state = " + state);
    }
}
