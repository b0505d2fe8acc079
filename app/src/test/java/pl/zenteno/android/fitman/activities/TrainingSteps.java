/*
 * Shared helpers for the Robolectric tests of the training screens. They write the preferences and
 * build the day schedule, register a MusicService the screens can bind to, start
 * TrainingPlayerActivity with the extras it reads, and read back what it shows and launches.
 * scheduleToday reads DateTime.now(), so a caller that fixes Joda's clock first gets that day as
 * the schedule's start. bindMusicService must run before the player starts, or the screen's bind
 * finds no registered binder. Songs is a content provider over an in-memory SQLite database,
 * installed under the media authority, and tests fill it through add and member.
 */
package pl.zenteno.android.fitman.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import greendao.database.Day;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitwoman.R;

/** Steps the training tests share: a plan scheduled as onboarding does it, the player, the music. */
public class TrainingSteps {

    /** Schedules the plan from today with the preferences onboarding writes (intro seen); returns today's day. */
    public static Day scheduleToday(Context context, int planId) {
        // commit writes synchronously, so rescheduleDays below already sees the plan, start date
        // and training time. The start date is today in the compact format, which follows a fixed
        // Joda clock.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, planId)
                .putString(AppConstants.startDateKey, DateTime.now().toString(AppConstants.dateCompactFormatter))
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .putBoolean(AppConstants.introDialogShownKey, true)
                .commit();
        // This lays out the plan's days from the preferences just committed, so it must come after
        // the commit.
        AppUtils.rescheduleDays(context, planId, false);
        return DayRepository.getClosestTrainingDay(context, null);
    }

    /** A MusicService that the screens' bindService reaches, its player failing as a device's does. */
    public static MusicService bindMusicService() {
        // Every data source the player is given reports 180000 ms (three minutes) and no
        // preparation delay, so prepare succeeds for any song URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // This registers the service's own binder for the MusicService component, so every
        // bindService the app makes for it connects to this instance and tests can read its state
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        return service;
    }

    /** Opens the player with the extras StartFragment gives it. */
    static TrainingPlayerActivity open(Context context, int planId, Day day) {
        return start(context, planId, day).get();
    }

    /**
     * It returns the controller rather than the activity so a test can drive later lifecycle
     * steps. setup runs create through resume and makes the window visible, and idling the main
     * looper then runs the work those steps posted.
     */
    static ActivityController<TrainingPlayerActivity> start(Context context, int planId, Day day) {
        // These are the same three extras StartFragmentTest checks on the intent the Start button
        // sends: day number, plan id and the Day row's id.
        Intent intent = new Intent(context, TrainingPlayerActivity.class)
                .putExtra(AppConstants.trainingDayNumberExtra, day.getTrainingDayNumber())
                .putExtra(AppConstants.planIdExtra, planId)
                .putExtra(AppConstants.thisTrainingDayIdExtra, day.getId());
        ActivityController<TrainingPlayerActivity> player = Robolectric.buildActivity(TrainingPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Taps the seria button; returns the timer it opened, or null. */
    static Intent endSeria(TrainingPlayerActivity player) {
        player.findViewById(R.id.tv_next).performClick();
        return startedTimer(player);
    }

    /**
     * It drains every activity the player started for result since the last drain and keeps the
     * last one with request code 300. Other requests are skipped, and null means none was started.
     * Because the queue is emptied, a second call sees only launches made after the first.
     */
    static Intent startedTimer(TrainingPlayerActivity player) {
        Intent timer = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(player).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == 300) {
                timer = started.intent;
            }
        }
        return timer;
    }

    /**
     * getText on a missing view throws NullPointerException, and a view that is not a TextView
     * throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 1-based seria whose circle is marked. */
    static int markedSeria(TrainingPlayerActivity player) {
        // Each child of the container is one seria, in order. The marked one is found by the
        // drawable resource its circle background was created from.
        ViewGroup series = player.findViewById(R.id.ll_series_container);
        for (int i = 0; i < series.getChildCount(); i++) {
            View circle = series.getChildAt(i).findViewById(R.id.rl_series_bg);
            // A circle with no background, or one built from another drawable, counts as unmarked.
            // If the third child is marked the result is 3, and with none marked it is 0.
            if (circle.getBackground() != null
                    && shadowOf(circle.getBackground()).getCreatedFromResId() == R.drawable.circle_seria_selected) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The device's music: MediaStore's audio table behind "media", queried with the caller's
     * selection, and its playlists' members table, whose own _id numbers the member rows.
     */
    public static class Songs extends ContentProvider {
        /**
         * The database is created in onCreate and lives as long as this provider instance, so each
         * install starts empty.
         */
        private SQLiteDatabase db;

        /**
         * create("media") registers the provider under that authority, so resolver queries on
         * media URIs reach it. onCreate has run by the time the instance is returned.
         */
        static Songs install() {
            return Robolectric.buildContentProvider(Songs.class).create("media").get();
        }

        /**
         * The audio _id is the rowid SQLite assigns: 1 for the first song added, 2 for the next,
         * and so on. Member rows refer to songs by these numbers. _data and _display_name stay
         * null, and the method returns this so calls chain.
         */
        Songs add(String title, String artist, int isMusic, long durationMs) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("artist", artist);
            values.put("is_music", isMusic);
            values.put("mime_type", "audio/mpeg");
            values.put("duration", durationMs);
            db.insert("audio", null, values);
            return this;
        }

        /**
         * A row's own _id grows with each call, so members keep the order they were added in, not
         * audio order. audioId is not checked here, and a member with no matching song drops out
         * of the join in the view.
         */
        Songs member(long playlistId, long audioId) {
            db.execSQL("INSERT INTO member_rows (playlist_id, audio_id) VALUES (?, ?)", new Object[]{playlistId, audioId});
            return this;
        }

        @Override
        public boolean onCreate() {
            // A null path gives a database that exists only in memory.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, _data TEXT,"
                    + " _display_name TEXT, is_music INTEGER, mime_type TEXT, duration INTEGER)");
            db.execSQL("CREATE TABLE member_rows (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER)");
            // The view gives each member row the song's title, artist and file columns, so one
            // query on it answers a playlist members request.
            db.execSQL("CREATE VIEW members AS SELECT m._id, m.playlist_id, m.audio_id, a.title, a.artist, a._data,"
                    + " a._display_name FROM member_rows m JOIN audio a ON a._id = m.audio_id");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // .../audio/playlists/<id>/members lists that playlist's songs in their order
            if ("members".equals(uri.getLastPathSegment())) {
                // The playlist id is path segment 3. For .../external/audio/playlists/5/members
                // the segments are external, audio, playlists, 5, members, so 5 is used. The
                // caller's selection, arguments and sort order are ignored on this path.
                return db.query("members", projection, "playlist_id = ?", new String[]{uri.getPathSegments().get(3)},
                        null, null, "_id");
            }
            // Any other URI reads the audio table with the caller's own projection, selection,
            // arguments and sort order.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        /**
         * Type lookups and writes through the resolver do nothing, so rows come only from add and
         * member.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
