/*
 * Runs TrainingPlayerActivity over days scheduled for today with a fixed clock, using shared
 * TrainingSteps helpers to open the player, end series and read the marked seria. Ending a seria
 * either starts the break timer, whose RESULT_OK is fed back through receiveResult, or, for a
 * weight exercise, first opens a kg dialog that needs a number. The tests cover walking a whole
 * training to completion, the end dialog's pause and restart choices with progress resumed on
 * reopening, and the music panel's list, playback controls and empty state.
 */
package pl.zenteno.android.fitman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.fitman.activities.TrainingSteps.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.AppConstants;
import app.db.DayRepository;
import greendao.database.Day;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitwoman.R;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlayerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicService musicService;

    @Before
    public void setUp() {
        // A fixed clock keeps today's schedule and stored progress on one date; tearDown restores
        // the system clock for other tests.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 3, 5, 12, 0).getMillis());
        musicService = bindMusicService();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void walksEverySeriaWithBreaksThenMarksTheDayDone() {
        Day day = scheduleToday(context, 0);
        TrainingPlayerActivity player = open(context, 0, day);

        List<String> exercises = new ArrayList<>();
        int breaks = 0;
        // Capped at 30 steps so the loop ends even if the player never finishes. Each pass ends
        // one seria, and the player finishes after the last.
        for (int step = 0; step < 30 && !player.isFinishing(); step++) {
            // Each name is collected once, in order of first appearance, so the list shows the
            // exercise order.
            if (!exercises.contains(text(player, R.id.tv_exercise))) {
                exercises.add(text(player, R.id.tv_exercise));
            }
            Intent timer = endSeria(player);
            // endSeria can return null when no timer was started. Only started timers count as
            // breaks, and each is answered with RESULT_OK.
            if (timer != null) {
                assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
                breaks++;
                shadowOf(player).receiveResult(timer, Activity.RESULT_OK, null);
            }
        }

        assertEquals(Arrays.asList("Przysiad", "Mostek biodrowy", "Wykroki z hantlami", "Wspięcia na palce", "Deska"), exercises);
        // There is one break after every seria except the very last, so 3 + 3 + 2 + 3 + 3 = 14
        // series give 13 breaks.
        assertEquals(3 + 3 + 2 + 3 + 3 - 1, breaks);
        // Status 1 is what a finished training leaves on the stored day.
        assertEquals(1, (int) DayRepository.getDay(context, day.getId()).getStatus());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals("Trening ukończony!", ShadowToast.getTextOfLatestToast());
        // Finishing removes the stored progress of today's training.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.todaysTrainingProgressKey, null));
    }

    @Test
    public void weightExerciseShowsEachSeriasRepeatsAndAsksForKgRefusingEmptyOrNonNumber() {
        TrainingPlayerActivity player = open(context, 1, scheduleToday(context, 1));
        assertEquals("12", text(player, R.id.tv_repeats_count));
        // Ending the first seria of 12 repeats opens the kg dialog instead of the timer, so
        // endSeria returns null.
        assertNull(endSeria(player));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText kg = dialog.findViewById(R.id.et_kg_input);

        dialog.findViewById(R.id.tv_done).performClick();
        // An empty field and a non-number each give their own toast, and both keep the dialog open
        // without starting the timer.
        assertEquals("Podaj ciężar", ShadowToast.getTextOfLatestToast());
        kg.setText("dużo");
        dialog.findViewById(R.id.tv_done).performClick();
        assertEquals("Podaj liczbę", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(startedTimer(player));

        kg.setText("80");
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        // A valid weight closes the dialog and starts the timer; answering it moves to seria 2
        // with 10 repeats.
        shadowOf(player).receiveResult(startedTimer(player), Activity.RESULT_OK, null);
        assertEquals("10", text(player, R.id.tv_repeats_count));
        endSeria(player);
        dialog = ShadowDialog.getLatestDialog();
        // The next dialog is prefilled with the last weight, written as the number 80.0.
        assertEquals("80.0", ((EditText) dialog.findViewById(R.id.et_kg_input)).getText().toString());

        // after Cancel, Back asks to end the training again
        dialog.findViewById(R.id.tv_cancel).performClick();
        player.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_end));
    }

    @Test
    public void endDialogPausesKeepingProgressOrRestartsFromTheFirstSeria() {
        Day day = scheduleToday(context, 0);
        TrainingPlayerActivity player = open(context, 0, day);
        // Five ended series cover Przysiad's three and two of Mostek biodrowy, so progress stands
        // on Mostek's third seria.
        for (int i = 0; i < 5; i++) {
            shadowOf(player).receiveResult(endSeria(player), Activity.RESULT_OK, null);
        }
        player.onBackPressed();
        // End keeps the stored progress and finishes the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_end).performClick();
        assertTrue(player.isFinishing());

        // resumed at the exercise's last seria, the button leads on to the next exercise
        TrainingPlayerActivity resumed = open(context, 0, day);
        assertEquals("Mostek biodrowy", text(resumed, R.id.tv_exercise));
        assertEquals(3, markedSeria(resumed));
        assertEquals("NASTĘPNE ĆWICZENIE", text(resumed, R.id.tv_next));
        resumed.onBackPressed();
        // Restart finishes with RESULT_CANCELED and discards the progress, so the next opening
        // starts again at Przysiad, seria 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_restart).performClick();
        assertTrue(resumed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(resumed).getResultCode());

        TrainingPlayerActivity restarted = open(context, 0, day);
        assertEquals("Przysiad", text(restarted, R.id.tv_exercise));
        assertEquals(1, markedSeria(restarted));
    }

    private TrainingPlayerActivity openMusicPanel() {
        // The permission to read songs is granted before the player opens and loads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TrainingPlayerActivity player = open(context, 0, scheduleToday(context, 0));
        // The action_player menu item shows the music panel; idling lets the song list load and
        // lay out.
        shadowOf(player).clickMenuItem(R.id.action_player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_player_container).getVisibility());
        return player;
    }

    @Test
    public void musicPanelListsTheDevicesSongsAndPlaysPausesAndSkips() {
        // Of three songs, Dzwonek, added with 0 as its third value, is not listed, which leaves
        // two.
        Songs.install().add("Bieg", "Zespół", 1, 200000).add("Dzwonek", "Telefon", 0, 200000).add("Sprint", "Zespół", 1, 240000);
        TrainingPlayerActivity player = openMusicPanel();
        assertEquals(View.GONE, player.findViewById(R.id.tv_empty_playlist).getVisibility());
        RecyclerView list = player.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows read as number, artist, then title, unlike the timer's title - artist.
        assertEquals("2. Zespół - Sprint", ((TextView) list.getChildAt(1).findViewById(R.id.tv_song_title)).getText().toString());

        player.findViewById(R.id.ll_play_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(musicService.mediaPlayer.isPlaying());
        // Play starts from the first song, index 0.
        assertEquals(0, musicService.getCurrentIndex());
        player.findViewById(R.id.ll_next).performClick();
        assertEquals(1, musicService.getCurrentIndex());
        player.findViewById(R.id.ll_previous).performClick();
        assertEquals(0, musicService.getCurrentIndex());
        // While a song plays, the play/stop button shows the pause drawable.
        assertEquals(R.drawable.selector_player_pause,
                shadowOf(((ImageView) player.findViewById(R.id.iv_play_stop)).getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();

        ((RecyclerView) player.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Clicking row 1 switches to that song and plays it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, musicService.getCurrentIndex());
        assertTrue(musicService.mediaPlayer.isPlaying());
        player.findViewById(R.id.ll_play_stop).performClick();
        assertFalse(musicService.mediaPlayer.isPlaying());
    }

    @Test
    public void musicPanelWithoutSongsShowsItsEmptyText() {
        // The only song, added with 30000 as its last value, is not listed, so the panel shows its
        // empty text and hides the list.
        Songs.install().add("Krótki", "Zespół", 1, 30000);
        TrainingPlayerActivity player = openMusicPanel();
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_empty_playlist).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.recycler_view).getVisibility());
    }
}
