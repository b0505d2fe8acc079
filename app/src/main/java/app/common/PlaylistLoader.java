/*
 * Reads the device's audio playlists and songs through MediaStore queries and turns the rows into
 * Song objects or name lists. Content URIs are chosen by SDK level, using the per-volume form from
 * Q onward. The methods that take a SettingsFragment check read-storage permission before querying
 * and return empty results when it is missing. Each method that opens a cursor closes it before a
 * normal return, except queryPlaylists, which hands its cursor to the caller.
 */
package app.common;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.exercise.ui.SettingsFragment;
import data.Song;

import java.util.ArrayList;

public class PlaylistLoader {

    /**
     * Built once at class load through FitLog.buildTag, which adds the prefix.
     */
    public static final String logTag = FitLog.buildTag("PlaylistHelper");

    /**
     * From Q onward the URI is requested for the external volume by name; below Q the static
     * external constant is used.
     */
    public static Uri getPlaylistContentUri() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }

    public static Cursor queryPlaylists(Context context) {
        // Returns only the _id and name columns, with no filter or sort. The caller owns the
        // cursor and must close it, and it can be null if the query fails.
        return context.getContentResolver().query(getPlaylistContentUri(), new String[]{"_id", "name"}, null, null, null);
    }

    public static Uri getAudioContentUri() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }

    public static ArrayList<Song> loadPlaylistSongs(Context context, long playlistId) {
        ArrayList<Song> results = new ArrayList<>();
        Cursor cursor = null;

        // The members URI is built before the id check. An id of -1 returns the empty list without
        // any query.
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL, playlistId);
        if (playlistId == -1) {
            return results;
        }

        try {

            String[] projection = new String[]{
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME

            };

            // Column indexes below follow the projection order: 0 is the song's audio id (the
            // members table's own _id numbers its rows), 1 title, 2 artist, 3 data.
            cursor = context.getContentResolver().query(membersUri, projection, null, null, null);
            if (cursor != null) {
                // An empty cursor reports isAfterLast, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = new Song();
                    song.id = cursor.getLong(0);
                    // Title and artist are MediaStore's plain text, taken as they are; a missing
                    // artist is MediaStore's unknown one.
                    song.title = cursor.getString(1);
                    song.artist = cursor.isNull(2) ? MediaStore.UNKNOWN_STRING : cursor.getString(2);
                    song.path = cursor.getString(3);
                    // The playable URI is the audio id appended to the static external audio URI,
                    // whatever the SDK level.
                    song.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id);
                    results.add(song);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FitLog.logError(logTag, "loadAllSongsFromCard Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public static ArrayList<String> getPlaylistNamesWithPermission(SettingsFragment fragment) {
        ArrayList<String> playlists = new ArrayList<>();
        // The runtime check runs only on M through P. Below M and from Q onward, names are read
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {  //marshmallow but less than android q
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                FitLog.logDebug(logTag, "no permissions granted, ask for it");
                // Neither branch queries anything, so the list comes back empty. The request code
                // 11 is what the fragment's permission result callback receives.
                if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AppUtils.showFragmentPermissionDialog(fragment, false);
                } else {
                    FitLog.logDebug(logTag, "showing request permission dialog");
                    fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                }
            } else {
                PlaylistLoader.fillPlaylistNames((AppCompatActivity) fragment.getActivity(), playlists);
            }

        } else {
            PlaylistLoader.fillPlaylistNames((AppCompatActivity) fragment.getActivity(), playlists);

        }
        return playlists;
    }

    public static String getPlaylistName(SettingsFragment fragment, long id) {
        String playlistName = null;
        // Unlike the list method, this check also applies from Q onward. Without the permission
        // the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                 playlistName = getPlaylistNameFromSystem(fragment.getActivity(), id);
            }
        } else {
                playlistName = getPlaylistNameFromSystem(fragment.getActivity(), id);
        }
        return playlistName;
    }

    public static String getPlaylistNameFromSystem(Context context, long id) {
        final String[] columns = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        };
        // The id is a long, so appending it directly gives a plain numeric comparison such as _id
        // = 42.
        String selection = MediaStore.Audio.Playlists._ID + " = " + id;
        Cursor cursor = context.getContentResolver().query(getPlaylistContentUri(), columns, selection, null, null);
        // Only the first matching row is read. No row, or no cursor, gives null.
        if (cursor != null && cursor.moveToFirst()) {
            String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
            FitLog.logDebug(logTag, "getPlayListFromSystem: " + playlistName);
            cursor.close();
            return playlistName;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public static boolean fillPlaylistNames(AppCompatActivity activity, ArrayList<String> playlistNames) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        // The flag is true only when the query returns no cursor. A cursor with zero rows still
        // gives false and adds nothing.
        boolean playlistEmpty = false;

        // Always uses the static external playlists URI and fetches all columns, unlike
        // queryPlaylists.
        cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            FitLog.logError(logTag, "Not having any Playlist on phone");
            playlistEmpty = true;
        } else {
            System.gc();
            // Names are appended to the caller's list in cursor order, keeping whatever it already
            // held.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                FitLog.logDebug(logTag, "playlist: " + i + "  : " + name);
                playlistNames.add(name);
            }
            cursor.close();
        }
        return playlistEmpty;
    }

    public static ArrayList<Song> loadAllSongs(Context context) {
        ArrayList<Song> results = new ArrayList<>();
        Cursor cursor = null;

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME

        };

        try {
            Uri playlistsUri = PlaylistLoader.getAudioContentUri();
            // Keeps only rows flagged as music, with an audio MIME type and a duration over 60000
            // ms, which is one minute. A 45-second clip, for example, is skipped.
            cursor = context.getContentResolver().query(playlistsUri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " + MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/%'" + " AND " + MediaStore.Audio.Media.DURATION + " > 60000", null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = new Song();
                    song.id = cursor.getLong(0);
                    song.title = cursor.getString(1);
                    song.artist = cursor.isNull(2) ? MediaStore.UNKNOWN_STRING : cursor.getString(2);
                    song.path = cursor.getString(3);
                    song.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id);
                    results.add(song);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FitLog.logError(logTag, "loadAllSongsFromCard Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
}
