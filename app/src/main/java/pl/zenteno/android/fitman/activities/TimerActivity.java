/*
 * Counts down a rest period on a circular progress bar while letting the user control music played
 * by a bound MusicService. The length comes from shared preferences; when the countdown finishes,
 * the end button is pressed or a BrakeEndEvent arrives, the activity sets RESULT_OK and leaves
 * through onBackPressed. The activity loads a playlist (the saved one, or all songs as a fallback)
 * and hands it to the service once it connects. It then mirrors the service's play state in the
 * play/stop icon and the song title. On API 23 and up, reading songs needs storage permission, and
 * pendingPlay records whether a grant should start playback or open the playlist dialog.
 */
package pl.zenteno.android.fitman.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.NoHideMediaController;
import app.common.PlaylistLoader;
import app.home.HomeWatcher;
import app.model.BrakeEndEvent;
import data.Song;
import app.ui.SongListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.zenteno.android.fitman.analytics.TrackingEvent;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitman.views.CircularSeekBar;
import pl.zenteno.android.fitwoman.R;

public class TimerActivity extends BaseActivity implements MediaController.MediaPlayerControl {

    private static final String TAG = FitLog.buildTag("TimerActivity");

    private CircularSeekBar timerSeekBar;
    private TextView secondsText;
    private TextView endBrakeText;

    private SharedPreferences preferences;

    /**
     * Countdown length in milliseconds, read from preferences in seconds and multiplied by 1000,
     * so the default of 90 seconds gives 90000.
     */
    private int brakeDurationMs;

    private final int tickIntervalMs = 1000;
    private BrakeCountDownTimer countDownTimer;
    private TextView songTitleText;
    private HomeWatcher homeWatcher;

    private LinearLayout nextButton;
    private LinearLayout previousButton;
    private LinearLayout playStopButton;

    private ImageView playStopImage;

    /**
     * Loaded in onCreate before the service connects; onServiceConnected passes this list to the
     * service, and the title lookup in updateSongDisplay indexes into it with the service's
     * current index.
     */
    private ArrayList<Song> playlist;
    /**
     * Set to -1 when no playlist id is saved, which makes loadPlaylist use all songs.
     */
    private long playlistId;

    private MusicService musicService;
    private Intent serviceIntent;
    /**
     * True only between onServiceConnected and onServiceDisconnected; isPlaying,
     * getCurrentPosition and getDuration report nothing playing while it is false.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever the activity is paused, stopped or ended, so onResume rebuilds the media
     * controller and rebinds the control listeners.
     */
    private boolean needsReload = false;
    /**
     * Marks that playback was paused by the user or by leaving the screen; next, previous and
     * playSongAt clear it and rebuild the media controller.
     */
    private boolean stoppedByUser = false;
    /**
     * Set by onBackPressed so onStop does not pause music when the screen is left on purpose.
     */
    private boolean backPressed = false;
    /**
     * Remembers which action asked for storage permission: true means play, false means open the
     * playlist dialog once the permission is granted.
     */
    private boolean pendingPlay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // Must run before loadBrakeDuration, which reads from the preferences object set here, and
        // before loadPlaylist, which needs playlistId.
        loadPreferences();

        startHomeWatcher();

        // Views must be found before startCountdown and showMediaController use them.
        bindViews();

        loadBrakeDuration();

        startCountdown();

        endBrakeText.setOnClickListener(this::onEndBrakeClicked);

        // The service is not connected yet at this point, so this only fills the playlist field
        // for onServiceConnected to pass on.
        loadPlaylist();

        showMediaController();
    }

    /**
     * Used for home presses: cancels the countdown, stops the music service and finishes without
     * setting a result.
     */
    private void stopAndFinish() {
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }

        needsReload = true;

        // The service is also bound, so stopping it here does not unbind it; onDestroy unbinds it
        // when finish completes.
        stopService(serviceIntent);
        musicService = null;
        finish();
    }

    /**
     * Builds a new controller on each call and wires the on-screen next, previous, play/stop and
     * title views to their handlers.
     */
    private void showMediaController() {
        NoHideMediaController mediaController = new NoHideMediaController(this);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(false);
        // MediaController takes the next listener first and then the previous one, so
        // onNextClicked is the next action.
        mediaController.setPrevNextListeners(this::onNextClicked, this::onPreviousClicked);

        nextButton.setOnClickListener(this::onNextButtonClick);
        previousButton.setOnClickListener(this::onPreviousButtonClick);
        playStopButton.setOnClickListener(this::onPlayStopClick);
        songTitleText.setOnClickListener(this::onSongTitleClick);
    }

    private void onNextButtonClick(View v) {
        onNextClicked(null);
    }

    private void onPreviousButtonClick(View v) {
        onPreviousClicked(null);
    }

    private void onPlayStopClick(View v) {

        // isPlaying is false whenever the service is not yet bound, so a tap before connection
        // takes this branch, and startPlayback then does nothing.
        if (!isPlaying()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(TimerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    FitLog.logDebug(TAG, "no permissions granted, ask for it");

                    // Read in onRequestPermissionsResult to start playback after the user grants
                    // access.
                    pendingPlay = true;

                    // Should we show an explanation?
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // After an earlier denial a dialog is shown instead of the system request,
                        // so no permission result arrives from this tap.
                        AppUtils.showPermissionDeniedDialog(TimerActivity.this, false);

                    } else {
                        FitLog.logDebug(TAG, "showing request permission dialog");
                        // No explanation needed, we can request the permission.
                        requestPermissions(
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                11
                        );
                    }
                } else {
                    // The playlist is reloaded before playing so songs readable only after the
                    // permission grant are picked up.
                    loadPlaylist();
                    startPlayback();
                }
            } else {
                loadPlaylist();
                startPlayback();
            }

        } else {
            // Pausing needs the service; without it the tap is ignored and the icon is unchanged.
            if (musicService != null) {
                FitLog.logDebug(TAG, "STOP, set image to play icon");
                stoppedByUser = true;
                musicService.pause();
                setPlayPauseImage(R.drawable.selector_player_play);
            }
        }
    }

    /**
     * Same permission flow as play/stop, but with pendingPlay false so a grant opens the playlist
     * dialog instead of playing.
     */
    private void onSongTitleClick(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(TimerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                FitLog.logDebug(TAG, "no permissions granted, ask for it");

                pendingPlay = false;

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AppUtils.showPermissionDeniedDialog(TimerActivity.this, false);

                } else {
                    FitLog.logDebug(TAG, "showing request permission dialog");
                    // No explanation needed, we can request the permission.
                    requestPermissions(
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            11
                    );
                }
            } else {
                loadPlaylist();
                showPlaylistDialog();
            }
        } else {
            loadPlaylist();
            showPlaylistDialog();
        }
    }

    private void bindViews() {
        timerSeekBar = findViewById(R.id.sb_timer);
        secondsText = findViewById(R.id.tv_seconds);
        endBrakeText = findViewById(R.id.tv_end_brake);

        songTitleText = findViewById(R.id.tv_song);

        nextButton = findViewById(R.id.ll_next);
        previousButton = findViewById(R.id.ll_previous);

        playStopButton = findViewById(R.id.ll_play_stop);
        playStopImage = findViewById(R.id.iv_play_stop);
    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        playlistId = preferences.getLong(AppConstants.playlistIdKey, -1);
    }

    /**
     * Uses the saved playlist when an id exists and it loads with songs; an empty or null result
     * falls back to all songs. The service receives the new list only if it is already connected.
     */
    private void loadPlaylist() {

        if (playlistId != -1) {
            playlist = PlaylistLoader.loadPlaylistSongs(getApplicationContext(), playlistId);
            if (playlist == null || playlist.isEmpty()) {
                playlist = PlaylistLoader.loadAllSongs(getApplicationContext());
            }
        } else {
            playlist = PlaylistLoader.loadAllSongs(getApplicationContext());
        }

        if (musicService != null) {
            musicService.setPlaylist(playlist);
        }
    }

    /**
     * Plays the next track and shows the pause icon, rebuilding the controller first if playback
     * had been paused by the user.
     */
    private void onNextClicked(View view) {
        // Before the service connects there is no track to change.
        if (musicService == null) return;
        musicService.playNext();

        if (stoppedByUser) {
            showMediaController();
            stoppedByUser = false;
        }

        setPlayPauseImage(R.drawable.selector_player_pause);
        updateSongDisplay();
    }

    private void onPreviousClicked(View view) {
        // Before the service connects there is no track to change.
        if (musicService == null) return;
        musicService.playPrevious();

        if (stoppedByUser) {
            showMediaController();
            stoppedByUser = false;
        }

        setPlayPauseImage(R.drawable.selector_player_pause);
        updateSongDisplay();
    }

    /**
     * Does nothing until the service is connected, so the icon and stoppedByUser stay as they
     * were.
     */
    private void startPlayback() {
        if (musicService != null) {
            FitLog.logDebug(TAG, "PLAY, set image to stop icon");
            musicService.play();
            setPlayPauseImage(R.drawable.selector_player_pause);
            stoppedByUser = false;
        }
    }

    /**
     * Any failure, such as no service yet, no playlist or an index past the end of the list, shows
     * the no-music text instead of a title.
     */
    private void updateSongDisplay() {
        try {
            int songPosition = musicService.getCurrentIndex();
            FitLog.logDebug(TAG, "songPosition: " + songPosition + ", size: " + playlist.size());
            Song currentSong = playlist.get(songPosition);
            songTitleText.setText(currentSong.title + " - " + currentSong.artist);
        } catch (Exception e) {
            songTitleText.setText(getString(R.string.no_music));
            FitLog.logDebugThrowable(TAG, "setCurrentSongDisplayed exception: ", e);
        }
    }

    /**
     * With no songs the icon is never changed, so the play image stays in place.
     */
    private void setPlayPauseImage(int drawableId) {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }

        playStopImage.setImageResource(drawableId);
    }

    private void loadBrakeDuration() {
        brakeDurationMs = preferences.getInt(AppConstants.brakeTimeSecondsKey, 90) * 1000;
    }

    /**
     * Progress is counted in whole seconds: with 90000 ms the bar's maximum is 90 and each tick
     * raises it by about one.
     */
    private void startCountdown() {
        timerSeekBar.setProgress(0);

        timerSeekBar.setMax(brakeDurationMs / 1000);

        countDownTimer = new BrakeCountDownTimer(brakeDurationMs, tickIntervalMs);
        countDownTimer.start();
    }

    /**
     * Expects the service to be connected, since the current index passed to the adapter and used
     * for scrolling comes from it.
     */
    private void showPlaylistDialog() {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        //set content
        dialog.setContentView(R.layout.dialog_playlist);

        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        SongListAdapter adapter = new SongListAdapter(this, playlist, recyclerView, dialog, musicService.getCurrentIndex());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(musicService.getCurrentIndex());

        dialog.show();
    }

    /**
     * Requires a connected service because it calls it without a null check; it selects and
     * prepares the track at songIndex, then updates the icon and title like next and previous do.
     */
    public void playSongAt(int songIndex) {

        musicService.setCurrentIndex(songIndex);
        musicService.prepareCurrentTrack();

        if (stoppedByUser) {
            showMediaController();
            stoppedByUser = false;
        }

        setPlayPauseImage(R.drawable.selector_player_pause);
        updateSongDisplay();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * No audio session is shared with the controller, so 0 is returned.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Returns 0 unless the service is bound and playback has been requested, so the controller's
     * progress stays at zero while idle.
     */
    @Override
    public int getCurrentPosition() {
        if (musicService != null && serviceBound) {
            if (musicService.isPlayRequested()) {
                return musicService.getCurrentPosition();
            }
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (musicService != null && serviceBound) {
            if (musicService.isPlayRequested()) {
                return musicService.getDuration();
            }
        }

        return 0;
    }

    /**
     * Reports the service's play-requested flag rather than the player's state, and false while
     * unbound.
     */
    @Override
    public boolean isPlaying() {

        if (musicService != null && serviceBound) {
            return musicService.isPlayRequested();
        }

        return false;
    }

    /**
     * Called by the media controller; marks the pause as user-initiated so a later next or
     * previous rebuilds the controller.
     */
    @Override
    public void pause() {

        updateSongDisplay();

        if (musicService != null) {
            stoppedByUser = true;
            musicService.pause();
        }
    }

    @Override
    public void seekTo(int i) {
        if (musicService != null) {
            musicService.seekTo(i);
        }
    }

    /**
     * Called by the media controller; unlike startPlayback it does not change the play/stop icon.
     */
    @Override
    public void start() {

        updateSongDisplay();

        if (musicService != null) {
            musicService.play();
        }
    }

    /**
     * Any home press ends the rest screen and stops music through stopAndFinish.
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                FitLog.logDebug(TAG, "onHomePressed");
                stopAndFinish();
            }

            @Override
            public void onHomeLongPressed() {
                FitLog.logDebug(TAG, "onHomeLongPressed");
                stopAndFinish();
            }
        });
        homeWatcher.startWatch();
    }

    public void stopHomeWatcher() {
        try {
            if (homeWatcher != null) {
                homeWatcher.stopWatch();
            }
        } catch (Exception e) {
            FitLog.logError(TAG, "stopHomeWatcher Exception(homeWatcher): " + e.getMessage());
        }
    }

    /**
     * Cancelling first keeps onFinish from firing later and calling onBackPressed a second time.
     */
    private void onEndBrakeClicked(View view) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        Analytics.trackEvent(getApplicationContext(), TrackingEvent.SERIA_PAUSE);

        // onBackPressed sets RESULT_OK and marks backPressed, so onStop will not pause the music
        // on the way out.
        onBackPressed();
    }

    /**
     * Forces the final state of 0 seconds left and a full bar, since tick values are rounded down.
     */
    private void updateTimerDisplay() {
        secondsText.setText("0s");
        timerSeekBar.setProgress(brakeDurationMs / 1000);
    }

    public class BrakeCountDownTimer extends CountDownTimer {

        public BrakeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Example: total 90 s and 59500 ms left gives 59 seconds left by integer division, so
         * progress is set to 31.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            long totalSeconds = brakeDurationMs / 1000;
            long secondsLeft = millisUntilFinished / 1000;

            secondsText.setText(secondsLeft + "s");
            timerSeekBar.setProgress((int) (totalSeconds - secondsLeft));
        }

        @Override
        public void onFinish() {

            // The last onTick may not land on zero, so the display is forced to "0s" left and to
            // max progress before leaving.
            updateTimerDisplay();

            Toast.makeText(getApplicationContext(), getString(R.string.brake_ended), Toast.LENGTH_SHORT).show();

            // Leaving through onBackPressed sets the same result again and marks backPressed
            // before the activity closes.
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Links the activity to MusicService; until it connects, musicService is null and most
     * controls do nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicService = binder.getService();
            //pass list
            musicService.setPlaylist(playlist);
            // Set before isPlaying is called below, because isPlaying returns false while
            // serviceBound is false.
            serviceBound = true;

            updateSongDisplay();

            if (isPlaying()) {
                playStopImage.setImageResource(R.drawable.selector_player_pause);
            } else {
                playStopImage.setImageResource(R.drawable.selector_player_play);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicService keeps its reference, so methods that check
            // only for null still call it.
            serviceBound = false;
        }
    };

    @Override
    public void onDestroy() {
        // The service is both started and bound, so it is stopped and unbound when the activity
        // goes away.
        stopService(serviceIntent);
        // Bound once in onStart; unbinding lets the stopped service go.
        if (serviceIntent != null) {
            unbindService(serviceConnection);
        }
        // Cleared so any late callback sees no service.
        musicService = null;

        try {
            if (homeWatcher != null) {
                homeWatcher.stopWatch();
            }
        } catch (Exception e) {
        }

        // Registration happens in onStart, so the check avoids unregistering a subscriber that was
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // serviceIntent doubles as the marker that binding already happened, so later onStart
        // calls do not bind or start the service again.
        if (serviceIntent == null) {
            //Connect to the service
            serviceIntent = new Intent(this, MusicService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }

        // Registered here so BrakeEndEvent can end the rest period while the activity exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        needsReload = true;

        // Leaving the screen other than by back pauses music and shows the play icon;
        // stoppedByUser makes a later next or previous rebuild the controller.
        if (!backPressed) {
            //stop playing
            if (musicService != null) {
                stoppedByUser = true;
                musicService.pause();
                playStopImage.setImageResource(R.drawable.selector_player_play);
            }
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Makes onResume rebuild the media controller, whose window may not survive the pause.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsReload) {
            showMediaController();
            needsReload = false;
        }
    }

    /**
     * Every exit through here reports RESULT_OK; if the default handling throws, the activity is
     * finished directly.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        backPressed = true;
        stopHomeWatcher();
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Delivered on the main thread, and routed through performClick so it follows the same path as
     * tapping the end button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrakeEndEvent e) {
        FitLog.logDebug(TAG, "onEvent: BrakeEndEvent");
        if (endBrakeText != null) {
            endBrakeText.performClick();
        }
    }

    /**
     * The request code is not checked, since both permission requests use the same one;
     * pendingPlay alone picks between playing and showing the playlist. A denial or empty result
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        FitLog.logDebug(TAG, "onRequestPermissionsResult");

        if (grantResults.length >= 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            loadPlaylist();

            if (pendingPlay) {
                startPlayback();
                updateSongDisplay();
            } else {
                showPlaylistDialog();
                updateSongDisplay();
            }

        }
    }
}
