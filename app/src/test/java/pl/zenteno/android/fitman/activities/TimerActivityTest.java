/*
 * Drives TimerActivity the way TrainingPlayerActivity opens it: a player is started on today's
 * scheduled day, one seria is ended, and the intent the player started is built into the timer.
 * Each test then idles the main looper to move the countdown, or clicks the timer's controls. It
 * then hands the timer's result back to the player to see whether the seria advanced. A fixed
 * clock, a stored break of 30 seconds and a music service bound before each test are shared setup.
 * The music tests also install songs and inspect the bound service's playlist and MediaPlayer.
 */
package pl.zenteno.android.fitman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.fitman.activities.TrainingSteps.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.common.AppConstants;
import data.Song;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitman.views.CircularSeekBar;
import pl.zenteno.android.fitwoman.R;

/** The break timer as the training player opens it between two series. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicService musicService;
    /**
     * Set by openTimer, which every test calls first; backToPlayer and the unbind test rely on
     * them.
     */
    private ActivityController<TrainingPlayerActivity> playerController;
    private TrainingPlayerActivity player;
    private Intent timerIntent;
    private ActivityController<TimerActivity> timerController;

    @Before
    public void setUp() {
        // Pins Joda's clock, so the schedule made for today and any progress stored against it use
        // the same date on every run. tearDown releases it.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 3, 5, 12, 0).getMillis());
        // commit writes synchronously, so the 30-second break is stored before the timer is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(AppConstants.brakeTimeSecondsKey, 30).commit();
        // The tests read playback state from this instance, so it must be the one the activities
        // bind to.
        musicService = bindMusicService();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private TimerActivity openTimer() {
        playerController = start(context, 0, scheduleToday(context, 0));
        player = playerController.get();
        // The intent the player started for the break becomes the timer's launch intent, and later
        // the request that receiveResult answers.
        timerIntent = endSeria(player);
        timerController = Robolectric.buildActivity(TimerActivity.class, timerIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return timerController.get();
    }

    private void backToPlayer(TimerActivity timer) {
        // Delivers the timer's own result code to the player as the answer to the timer intent, as
        // if the timer had returned.
        shadowOf(player).receiveResult(timerIntent, shadowOf(timer).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsTheStoredBreakDownThenThePlayerMovesOn() {
        TimerActivity timer = openTimer();
        CircularSeekBar seekBar = timer.findViewById(R.id.sb_timer);
        // The seek bar's maximum equals the stored 30 seconds.
        assertEquals(30, seekBar.max);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Whole seconds left, rounded down: 20 or, a few ms later, 19.
        int secondsLeft = Integer.parseInt(text(timer, R.id.tv_seconds).replace("s", ""));
        assertTrue(secondsLeft == 20 || secondsLeft == 19);
        // Progress counts elapsed seconds: with 20 left it is 10, with 19 left it is 11.
        assertEquals(30 - secondsLeft, seekBar.progress);
        assertFalse(timer.isFinishing());

        // 10 + 20 = 30 seconds in total, which is the whole break.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("0s", text(timer, R.id.tv_seconds));
        assertEquals("Koniec przerwy", ShadowToast.getTextOfLatestToast());
        assertTrue(timer.isFinishing());
        backToPlayer(timer);
        // A finished break moves the player from seria 1 to seria 2.
        assertEquals(2, markedSeria(player));
    }

    @Test
    public void endBreakReturnsAtOnceAndTheCountdownStops() {
        TimerActivity timer = openTimer();
        timer.findViewById(R.id.tv_end_brake).performClick();
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());

        // Idling well past the 30-second break shows no end-of-break toast, so ending the break
        // early also stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(ShadowToast.getTextOfLatestToast());
        backToPlayer(timer);
        assertEquals(2, markedSeria(player));
    }

    @Test
    public void homeKeyClosesTheTimerWithoutEndingTheSeria() {
        TimerActivity timer = openTimer();
        // The broadcast the system sends when dialogs are closed, here carrying the reason
        // homekey.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.isFinishing());
        backToPlayer(timer);
        // Unlike a finished or ended break, the home key leaves the player on seria 1.
        assertEquals(1, markedSeria(player));
    }

    @Test
    public void songTitleOpensThePlaylistAndMusicSkipsAndPauses() {
        // Two songs in the order added; the first is the one shown when the timer opens, as title
        // - artist.
        Songs.install().add("Bieg", "Zespół", 1, 200000).add("Sprint", "Zespół", 1, 240000);
        // The storage permission is granted before the timer opens, so the songs can be read when
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TimerActivity timer = openTimer();
        assertEquals("Bieg - Zespół", text(timer, R.id.tv_song));

        timer.findViewById(R.id.tv_song).performClick();
        // The song title opens a playlist dialog; idling lets its list lay out rows before row 1
        // is clicked.
        Dialog playlist = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) playlist.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a row closes the dialog and plays that song, index 1.
        assertFalse(playlist.isShowing());
        assertEquals(1, musicService.getCurrentIndex());
        assertTrue(musicService.mediaPlayer.isPlaying());
        assertEquals("Sprint - Zespół", text(timer, R.id.tv_song));

        timer.findViewById(R.id.ll_next).performClick();
        // With two songs, next from the last wraps to the first, and previous from the first wraps
        // to the last.
        assertEquals("Bieg - Zespół", text(timer, R.id.tv_song));
        timer.findViewById(R.id.ll_previous).performClick();
        assertEquals("Sprint - Zespół", text(timer, R.id.tv_song));
        shadowOf(Looper.getMainLooper()).idle();

        timer.findViewById(R.id.ll_play_stop).performClick();
        // Play/stop while playing pauses the player and clears the play request.
        assertFalse(musicService.isPlayRequested());
        assertFalse(musicService.mediaPlayer.isPlaying());
    }

    @Test
    public void chosenPlaylistPlaysItsOwnSongsUnderTheirTitlesAndATrackThatCannotBeOpenedStopsOnlyItself() throws Exception {
        // Playlist 7 lists songs 3, 2, 1 in that member order, and the playlist is built in that
        // order rather than by id. Song 1 has no artist. The titles with + and % check that such
        // titles are kept as written.
        Songs.install().add("Rock + Roll", null, 1, 200000).add("100% Bieg", "Zespół", 1, 200000)
                .add("Sprint", "Zespół", 1, 240000).member(7, 3).member(7, 2).member(7, 1);
        // Stores 7 as the chosen playlist, so the music service loads that playlist when it fills.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(AppConstants.playlistIdKey, 7).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TimerActivity timer = openTimer();

        List<Song> songs = musicService.playlist;
        assertEquals(3, songs.size());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3), songs.get(0).uri);
        // The first member, song 3, is the one shown.
        assertEquals("Sprint - Zespół", text(timer, R.id.tv_song));
        assertEquals("100% Bieg", songs.get(1).title);
        assertEquals(2, songs.get(1).id);
        assertEquals("Rock + Roll", songs.get(2).title);
        // A missing artist becomes MediaStore's unknown string, which also appears in the shown
        // title.
        assertEquals(MediaStore.UNKNOWN_STRING, songs.get(2).artist);

        // Makes the shadow MediaPlayer throw an IOException when it opens song 2's URI.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, songs.get(1).uri), new IOException("brak pliku"));
        timer.findViewById(R.id.ll_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failing track leaves the player stopped, but the next click still advances to Rock +
        // Roll and plays it.
        assertFalse(musicService.mediaPlayer.isPlaying());
        timer.findViewById(R.id.ll_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(musicService.mediaPlayer.isPlaying());
        assertEquals("Rock + Roll - " + MediaStore.UNKNOWN_STRING, text(timer, R.id.tv_song));
    }

    @Test
    public void closedTimerAndPlayerUnbindTheMusicService() {
        openTimer();
        timerController.pause().stop().destroy();
        playerController.pause().stop().destroy();
        // Destroying the timer and then the player releases two connections, one each.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
