/*
 * Plays a list of Song URIs through one MediaPlayer for clients that bind to the service and reach
 * it through MusicBinder.getService(). A client sets the playlist and index, then calls play,
 * playNext or playPrevious. Each track change resets the player and prepares it asynchronously,
 * and onPrepared starts playback. The shouldPlay flag, shared by the control methods and the
 * player callbacks, records whether playback is wanted, and onCompletion advances to the next
 * track only while it is true. The player is created in onCreate and stopped and released in
 * onUnbind.
 */
package pl.zenteno.android.fitman.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import app.common.FitLog;

import data.Song;

import java.io.IOException;
import java.util.ArrayList;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String TAG = FitLog.buildTag("MusicService");

    public MediaPlayer mediaPlayer;
    public ArrayList<Song> playlist;
    public int currentIndex;
    public AudioManager audioManager;
    /**
     * Set true by play, by a track change and by onPrepared; set false only by pause.
     */
    public boolean shouldPlay = false;

    public final IBinder binder = new MusicBinder();

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void play() {
        FitLog.logDebug(TAG, "currentSonf: " + currentIndex + ", shouldPlay: " + shouldPlay);
        shouldPlay = true;
        mediaPlayer.start();

        // If start left nothing playing, for instance when no track has been prepared yet, the
        // index is set to -1 so that playNext moves to 0 and playback restarts from the first
        // track.
        if (!mediaPlayer.isPlaying()) {
            FitLog.logDebug(TAG, "!player.isPlaying(), play next");
            currentIndex = -1;
            playNext();
        }
    }

    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();

        // set player properties
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public boolean isPlayRequested() {
        return shouldPlay;
    }

    public void pause() {
        FitLog.logDebug(TAG, "pausePlayer");
        shouldPlay = false;
        mediaPlayer.pause();
    }

    public void playNext() {
        // Wraps around: with 3 songs, index 2 becomes 3 and then 0.
        currentIndex++;
        if (currentIndex >= playlist.size()) currentIndex = 0;
        prepareCurrentTrack();
    }

    public void playPrevious() {
        currentIndex--;
        // Wraps to the last track: with 3 songs, index 0 becomes -1 and then 2.
        if (currentIndex < 0) currentIndex = playlist.size() - 1;
        prepareCurrentTrack();
    }

    /**
     * reset is needed before setDataSource. Playback starts in onPrepared, not here. An empty or
     * null playlist leaves the player untouched; a track that cannot be opened leaves it idle.
     */
    public void prepareCurrentTrack() {
        if (playlist == null || playlist.isEmpty()) return;

        shouldPlay = true;
        mediaPlayer.reset();

        Song playSong = playlist.get(currentIndex);
        Uri trackUri = playSong.uri;
        try {
            mediaPlayer.setDataSource(getApplicationContext(), trackUri);
        } catch (IOException e) {
            FitLog.logErrorThrowable(TAG, "Error setting data source", e);
            return;
        }
        mediaPlayer.prepareAsync();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public void setPlaylist(ArrayList<Song> playlist) {
        this.playlist = playlist;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (shouldPlay) {
            FitLog.logDebug(TAG, "onCompletion: " + mediaPlayer.getCurrentPosition());
            if (mediaPlayer.getCurrentPosition() > 0) {
                FitLog.logDebug(TAG, "onCompletion: " + mediaPlayer.getCurrentPosition());
                player.reset();
                playNext();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentIndex = 0;
        initPlayer();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        FitLog.logDebug(TAG, "onError: " + what);
        if (shouldPlay) {
            player.reset();
        }
        // Returning false reports the error as unhandled, so MediaPlayer then calls onCompletion;
        // the index of -1 makes the next playNext start at the first track.
        currentIndex = -1;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        shouldPlay = true;
        mediaPlayer.start();
        FitLog.logDebug(TAG, "onPrepared");
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        return false;
    }
}
