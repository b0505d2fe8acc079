/*
 * Runs one training day as a walk through exercises and their series, alongside a music panel.
 * onCreate loads the plan's exercise group for the day, resumes saved indices and draws the
 * current exercise's images, series circles and repeats. The next button, or a NextSeriaEvent, may
 * first ask for a weight and then opens TimerActivity with request code 300. The OK result in
 * onActivityResult advances seriaIndex or exerciseIndex and stores them as JSON in shared
 * preferences. The last series of the last exercise marks the Day with status 1 and clears that
 * progress instead. The activity also acts as the MediaPlayerControl for a bound MusicService, and
 * musicService stays null until the connection callback runs.
 */
package pl.zenteno.android.fitman.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdHelper;

import analytics.Analytics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.NoHideMediaController;
import app.common.PlaylistLoader;

import app.data.ExerciseRepository;
import data.NextSeriaEvent;
import data.Song;
import app.model.TrainingProgress;

import app.db.DatabaseHelper;
import app.db.DayRepository;
import app.db.PlanRestarter;

import greendao.database.Day;

import app.model.Exercise2;
import app.model.ExerciseGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import pl.zenteno.android.fitman.analytics.TrackingEvent;
import pl.zenteno.android.fitman.services.MusicService;
import pl.zenteno.android.fitwoman.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.SongListAdapter;

public class TrainingPlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl {

  private static final String TAG = FitLog.buildTag("TrainingPlayerActivity");

  RecyclerView recyclerView;

  TextView emptyPlaylistView;

  TextView closePlayerView;

  LinearLayout playerContainer;

  LinearLayout nextLayout;
  LinearLayout previousLayout;
  LinearLayout playStopLayout;

  ImageView playStopImage;

  /**
   * Songs from the saved playlist, or from all songs as a fallback; the same list is handed to
   * MusicService through setPlaylist.
   */
  private ArrayList<Song> songs;
  /**
   * Null until onServiceConnected, and set back to null in onDestroy and in both ad callbacks, so
   * player code checks it before use.
   */
  MusicService musicService;
  /**
   * Created once in onStart; being non-null stops a later onStart from binding and starting the
   * service again.
   */
  Intent playerIntent;
  private SharedPreferences preferences;
  /**
   * -1 means no playlist has been saved, and loadSongs then loads all songs.
   */
  private long playlistId;

  PlanRestarter planRestarter;
  TextView exerciseTitle;
  TextView repeatsCount;
  TextView nextButton;
  TextView repeatsWord;
  LinearLayout descriptionLayout;
  LinearLayout flipLayout;
  LinearLayout seriesContainer;
  ViewFlipper imageFlipper;

  /**
   * Read from the intent with default 1L; it is the key for DayRepository.getDay and is written
   * into saved progress.
   */
  Long trainingDate;
  Day trainingDay;

  /**
   * Plan id from the intent, default 0; only values 1 and 2 enable the weight dialog and kg stat
   * deletion on restart.
   */
  private int trainingType = 0;
  /**
   * Selects which ExerciseGroup of the plan is shown; compared with getDayNumber in loadExercise.
   */
  private int dayNumber = 1;

  /**
   * Zero-based index into exercises; it may be restored from saved progress before loadExercise
   * reads it.
   */
  private int exerciseIndex = 0;
  /**
   * One-based, from 1 to totalSeries; for example, 2 highlights the second circle and picks the
   * second comma-separated repeats entry.
   */
  private int seriaIndex = 1;

  private Exercise2 currentExercise;
  private ArrayList<Exercise2> exercises;
  /**
   * Set from currentExercise.seriesCount in updateSeries, so updateSeries must run before anything
   * that compares seriaIndex with it.
   */
  private int totalSeries;

  /**
   * Keeps its previous value when a comma list has fewer entries than seriaIndex.
   */
  private String repeatsValue = "";

  private AdHelper adHelper;

  /**
   * Set once the last series is done, so onBackPressed leaves directly instead of showing the end
   * dialog.
   */
  private boolean finished = false;

  /*
  Music player start
  */
  private boolean musicBound = false;
  /**
   * Set by onPause, onStop and onDestroy; onResume rebuilds the player only after a pause and then
   * clears it.
   */
  private boolean paused = false;
  /**
   * Set whenever this activity pauses the music; the next play, skip or track pick rebuilds the
   * controller once and clears it.
   */
  private boolean playOnResume = false;
  /**
   * Controls whether the menu's player item is shown and whether a back press only closes the
   * panel.
   */
  private boolean isPlayerShowing = false;

  private ImageLoader imageLoader;
  private DisplayImageOptions options;

  // current side displayed
  private String currentSide = "a";

  /**
   * While true, onBackPressed does nothing at all, so the weight dialog can be closed only through
   * its own buttons.
   */
  private boolean isKgInputShowing = false;

  /**
   * The bind may complete after onCreate has drawn everything, so the callback pushes the songs to
   * the service and redraws the playlist and play icon.
   */
  ServiceConnection musicConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
      //get service
      musicService = binder.getService();
      //pass list
      musicService.setPlaylist(songs);
      // isPlaying returns false while musicBound is unset, so the flag is raised before the icon
      // is chosen.
      musicBound = true;

      refreshIfBound();

      if (isPlaying()) {
        playStopImage.setImageResource(R.drawable.selector_player_pause);
      } else {
        playStopImage.setImageResource(R.drawable.selector_player_play);
      }

      refreshPlaylist();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; musicService keeps its reference.
      musicBound = false;
    }
  };
  /*
  Music player end
  */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_training);

    planRestarter = new PlanRestarter(DatabaseHelper.getInstance(getApplicationContext()));

    // Preferences are needed by readIntentExtras, which restores saved progress, and by loadSongs,
    // which reads playlistId.
    loadPreferences();

    initAds();

    initImageLoader();

    loadSongs();

    // Must precede loadExercise, because trainingType, dayNumber and exerciseIndex choose the
    // group and the exercise.
    readIntentExtras();

    loadExercise();

    loadTraining();

    // Views are bound only here, so every update method that writes into them has to come after
    // this call.
    bindViews();

    setupPlayer();

    updateExerciseView();

    // updateSeries sets totalSeries, which both updateNextButton and onNextSeriaClicked read.
    updateSeries();

    updateRepeats();

    // Compares references with the list's last element; with 5 exercises, exerciseIndex 4 counts
    // as last, so its final series shows the end training label.
    updateNextButton(currentExercise == exercises.get(exercises.size() - 1));

    nextButton.setOnClickListener(this::onNextSeriaClicked);
  }

  /**
   * The last series of the last exercise finishes here without a timer. Every other case goes
   * through the weight dialog or straight to the timer, and the indices advance only when the
   * timer returns OK in onActivityResult.
   */
  private void onNextSeriaClicked(View v) {

    trackSeriaEvent();

    if (currentExercise == exercises.get(exercises.size() - 1)) {
      // last exercise
      if (seriaIndex == totalSeries) {
        // training finished
        finished = true;

        // Status 1 is stored for the day before finishing, and saveProgress(true) clears the
        // progress so the next launch starts from the first exercise.
        trainingDay.setStatus(1);
        DayRepository.updateDay(getApplicationContext(), trainingDay);
        Toast.makeText(getApplicationContext(),R.string.training_finished,Toast.LENGTH_SHORT).show();

        setResult(RESULT_OK);
        saveProgress(true);
        finish();

      } else {
        // still more series for same exercise

        if (needsKgInput()) {
          showKgInputDialog();
        } else {
          startTimerActivity();
        }

      }

    } else {

      if (needsKgInput()) {
        showKgInputDialog();
      } else {
        startTimerActivity();
      }

    }

  }

  // whether the weight has to be entered for this plan type and statistics type
  private boolean needsKgInput() {

    // For example, trainingType 1 with statisticsType 2 needs no weight, trainingType 2 with
    // statisticsType 2 does, and trainingType 0 never does.
    boolean isKgFullSeria = trainingType == 1 &&
        (currentExercise.statisticsType == 1 || currentExercise.statisticsType == 3);

    boolean isKgPushPullLegs = trainingType == 2 &&
        (currentExercise.statisticsType == 1 || currentExercise.statisticsType == 2 || currentExercise.statisticsType == 3);

    return isKgFullSeria || isKgPushPullLegs;
  }

  /**
   * The dialog cannot be cancelled by touch or back, and isKgInputShowing blocks the activity's
   * back handling while it is open.
   */
  private void showKgInputDialog() {
    final Dialog dialog = new Dialog(this);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_kg_input);

    final TextView done = dialog.findViewById(R.id.tv_done);
    final TextView cancel = dialog.findViewById(R.id.tv_cancel);
    final EditText kgInput = dialog.findViewById(R.id.et_kg_input);

    // Pre-fills the last accepted weight, stored as String.valueOf(double), so 60 comes back as
    // "60.0".
    String previousKg = preferences.getString(AppConstants.previousKgStatKey, null);
    if (previousKg != null) {
      kgInput.setText(previousKg);
    }

    done.setOnClickListener(v -> {
      String inputKg = kgInput.getText().toString().trim();
      if (inputKg.isEmpty()) {
        Toast.makeText(getApplicationContext(),R.string.fill_kg,Toast.LENGTH_SHORT).show();
      } else {
        double kgValueDouble;
        try {
          // A value that is not a number is caught by the outer catch, which shows the
          // enter_number toast and leaves the dialog open.
          kgValueDouble = Double.parseDouble(inputKg);
          int repeats = 0;
          try {
            // A plain number applies to every series; otherwise the entry at position seriaIndex
            // is used, so "12,10,8" at seriaIndex 2 gives 10.
            repeats = Integer.parseInt(currentExercise.repeats.trim());
          } catch (Exception e) {
            // tez spoko,moze byc repats jako ',' oddzielony string
            String[] repeatsArray = currentExercise.repeats.split(",");
            int j = 0;
            for (String repeat : repeatsArray) {
              j++;
              if (j == seriaIndex) {
                repeats = Integer.parseInt(repeat.trim());
                break;
              }
            }
          }

          // Repeats are only logged; the weight is the only value persisted, just below.
          FitLog.logDebug(TAG, "inserted KG: " + kgValueDouble + ", repeats: " + repeats + ", typeForStatistics: " + currentExercise.statisticsType);

          dialog.dismiss();
          isKgInputShowing = false;

          preferences.edit().putString(AppConstants.previousKgStatKey, String.valueOf(kgValueDouble)).apply();

          // The timer starts only after a weight has been accepted.
          startTimerActivity();

        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(getApplicationContext(),R.string.enter_number,Toast.LENGTH_SHORT).show();
        }
      }

    });

    cancel.setOnClickListener(v -> {
      // Cancel starts no timer, so the series stays where it was.
      dialog.dismiss();
      isKgInputShowing = false;
    });

    dialog.show();
    isKgInputShowing = true;
  }

  private void startTimerActivity() {
    // Request code 300 is the only one that onActivityResult acts on.
    startActivityForResult(new Intent(this,TimerActivity.class),300);

    // The ad opens right after the timer, so it appears on top of it, and only for the first
    // series of the first exercise while a network is available.
    if (exerciseIndex == 0 && seriaIndex == 1 && AppUtils.isNetworkAvailable(getApplicationContext())) {
      // show ad at the first seria of the first exercise
      Intent adIntent = new Intent(this,RectangleAdActivity.class);
      startActivity(adIntent);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_player, menu);
    MenuItem item = menu.findItem(R.id.action_player);
    // showPlayer and hidePlayer call invalidateOptionsMenu, which reruns this and hides the item
    // while the panel is open.
    item.setVisible(!isPlayerShowing);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.action_player:
        Analytics.trackEvent(getApplicationContext(), TrackingEvent.TRAINING_MUSIC);

        if (isPlayerShowing) {
          hidePlayer();
        } else {
          // Opening the panel goes through the permission check, which reloads songs and then
          // shows the player.
          requestMusicPermission();
        }
        break;

    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {

    // The order is: an open weight dialog blocks everything, then an open player panel only
    // closes, then a finished training leaves and an unfinished one asks through the end dialog.
    if (!isKgInputShowing) {

      if (isPlayerShowing) {
        hidePlayer();
        return;
      }

      if (finished) {
        releaseAds();
        super.onBackPressed();

      } else {
        showEndDialog();
      }
    }

  }

  private void showDescriptionDialog(View v) {

    Analytics.trackEvent(getApplicationContext(), TrackingEvent.TRAINING_DESCR);

    final Dialog dialog = new Dialog(this);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_exercise_description);

    final TextView understand = dialog.findViewById(R.id.tv_understand);
    final TextView content = dialog.findViewById(R.id.tv_content);

    // Shows the description of whichever exercise is current when the layout is tapped.
    content.setText(currentExercise.description);

    understand.setOnClickListener(v1 -> dialog.dismiss());

    dialog.show();
  }

  /**
   * Update next button
   * @param isLastExercise true shows the end of training label on the last seria,
   *                       false the next exercise label
   */
  private void updateNextButton(boolean isLastExercise) {
    // Relies on seriaIndex and totalSeries already being updated; only the final series gets the
    // accent style and an end training or next exercise label.
    if (seriaIndex == totalSeries) {
      nextButton.setBackgroundResource(R.drawable.selector_button_accent_bg);
      nextButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

      if (isLastExercise) {
        nextButton.setText(getString(R.string.end_training_caps));
      } else {
        nextButton.setText(getString(R.string.next_exercise_caps));
      }
    } else {
      nextButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
      nextButton.setBackgroundResource(R.drawable.selector_button_black_orange_dark_bg);
      nextButton.setText(getString(R.string.end_serie_caps));
    }
  }

  private void updateExerciseView() {
    setTitle(getString(R.string.exercise) + " " + (exerciseIndex + 1));

    exerciseTitle.setText(currentExercise.name);

    descriptionLayout.setOnClickListener(this::showDescriptionDialog);

    loadFlipImages();
  }

  private void updateRepeats() {
    // Seconds are detected by the exercise's repeats text containing a localized string resource,
    // in which case the repeats word is hidden.
    if (currentExercise.repeats.contains(getString(R.string.seconds_start_letters))) {
      repeatsWord.setVisibility(View.GONE);
    } else {
      repeatsWord.setVisibility(View.VISIBLE);
    }

    // fetch repeats based on series
    String repeats = currentExercise.repeats.trim();
    // Three formats are accepted: a plain number such as "12", a seconds value, or a comma list
    // such as "12,10,8", where seriaIndex 3 picks "8".
    try {
      Integer.parseInt(repeats);
      repeatsValue = repeats;
      FitLog.logDebug(TAG, "repeat is a single number: " + repeatsValue);
    } catch (Exception e) {
      // check if seconds
      if (repeats.contains(getString(R.string.seconds_start_letters))) {
        repeatsValue = repeats;
        FitLog.logDebug(TAG, "repeat is a seconds value: " + repeatsValue);
      } else {
        // split per comma
        String[] repeatsArray = repeats.split(",");
        for (int i = 0; i < repeatsArray.length; i++) {
          String repeat = repeatsArray[i];
          FitLog.logDebug(TAG, "repeats for seria: " + repeat);

          if (i == seriaIndex - 1) {
            repeatsValue = repeat;
          }

        }
      }
    }

    repeatsCount.setText(repeatsValue);
  }

  private void updateSeries() {
    // Rebuilds all circles on each call; weightSum equals the count and each item has weight 1, so
    // 4 series share the row in quarters.
    totalSeries = currentExercise.seriesCount;

    seriesContainer.setWeightSum(totalSeries);
    seriesContainer.removeAllViews();

    for (int i = 0; i < totalSeries; i++) {

      View view = View.inflate(getApplicationContext(), R.layout.item_serie_number, null);
      LinearLayout ll = view.findViewById(R.id.ll_whole);
      RelativeLayout rl = view.findViewById(R.id.rl_series_bg);
      TextView tv = view.findViewById(R.id.tv_series_number);

      tv.setText(String.valueOf(i + 1));

      // Only the circle matching the one-based seriaIndex gets the selected background.
      if ((i + 1) == seriaIndex) {
        rl.setBackgroundResource(R.drawable.circle_seria_selected);
      }

      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
      ll.setLayoutParams(params);

      seriesContainer.addView(view);
    }
  }

  private void loadExercise() {
    // exercises comes from the first group whose day number matches dayNumber, and exerciseIndex,
    // possibly restored, selects the current one.
    List<ExerciseGroup> groups = ExerciseRepository.getInstance(getApplicationContext()).getPlan(trainingType).getGroups();
    for (ExerciseGroup group : groups) {
      // find appropriate exercise list to display
      if (group.getDayNumber() == dayNumber) {
        // this list will be displayed
        exercises = group.getExercises();
        currentExercise = exercises.get(exerciseIndex);
        break;
      }
    }
  }

  private void loadTraining() {
    // Loads the Day row keyed by trainingDate; onNextSeriaClicked, onActivityResult and
    // saveProgress all use it.
    trainingDay = DayRepository.getDay(getApplicationContext(), trainingDate);
  }

  private void initImageLoader() {
    imageLoader = ImageLoader.getInstance();

    // EXACTLY scales each decoded image to the target view size.
    options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();

  }

  /**
   * Called again from onResume, after each timer result and on the first play or skip after a
   * pause, building a new disabled controller each time. Note that setPrevNextListeners takes the
   * next listener first.
   */
  private void setupPlayer() {

    NoHideMediaController controller = new NoHideMediaController(this);
    controller.setMediaPlayer(this);
    controller.setAnchorView(findViewById(R.id.song_list));
    controller.setEnabled(false);
    controller.setPrevNextListeners(this::onNextClicked, this::onPreviousClicked);

    nextLayout.setOnClickListener(this::onNextTrackClicked);
    previousLayout.setOnClickListener(this::onPreviousTrackClicked);
    playStopLayout.setOnClickListener(this::togglePlayback);
    closePlayerView.setOnClickListener(this::onClosePlayerClicked);

    // refreshPlaylist reads the service's current index, so it runs only once the service is
    // bound.
    if (musicService != null) {
      refreshPlaylist();
    }
  }

  private void onPreviousClicked(View v) {
    previousTrack();
  }

  private void onNextClicked(View v) {
    nextTrack();
  }

  private void bindViews() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    nextButton = findViewById(R.id.tv_next);
    exerciseTitle = findViewById(R.id.tv_exercise);
    repeatsCount = findViewById(R.id.tv_repeats_count);
    repeatsWord = findViewById(R.id.tv_repeats_word);
    imageFlipper = findViewById(R.id.view_flipper_images);
    descriptionLayout = findViewById(R.id.iv_description);
    flipLayout = findViewById(R.id.iv_flip_perspective);
    seriesContainer = findViewById(R.id.ll_series_container);
    recyclerView = findViewById(R.id.recycler_view);

    playerContainer = findViewById(R.id.ll_player_container);
    emptyPlaylistView = findViewById(R.id.tv_empty_playlist);
    closePlayerView = findViewById(R.id.tv_close_player);

    nextLayout = findViewById(R.id.ll_next);
    previousLayout = findViewById(R.id.ll_previous);
    playStopLayout = findViewById(R.id.ll_play_stop);

    playStopImage = findViewById(R.id.iv_play_stop);
  }

  /**
   * Image names start with the side letter: ["a1","a2","b1"] keeps the toggle visible, while
   * ["b1","b2"] forces currentSide to "b" and hides it.
   */
  private void updateFlipVisibility(List<String> images) {

    boolean isSideAShowing = false;
    boolean isSideBShowing = false;

    for (String image : images) {
      if (image != null && image.startsWith("a")) {
        isSideAShowing = true;
      }

      if (image != null && image.startsWith("b")) {
        isSideBShowing = true;
      }
    }

    if (!isSideAShowing || !isSideBShowing) {
      // only one side available
      if (isSideBShowing) {
        currentSide = "b";
      } else {
        currentSide = "a";
      }

      flipLayout.setVisibility(View.GONE);
    } else {
      // both are displayed
      flipLayout.setVisibility(View.VISIBLE);
    }

    flipLayout.setOnClickListener(this::onFlipClicked);

  }

  private void onFlipClicked(View v) {
    Analytics.trackEvent(getApplicationContext(), TrackingEvent.TRAINING_FLIP_PERSPECTIVE);

    // Switches between sides "a" and "b" and redraws only the images for the new side.
    if (currentSide.equals("a")) {
      currentSide = "b";
    } else {
      currentSide = "a";
    }

    loadFlipImages();
  }

  private void loadFlipImages() {
    imageFlipper = findViewById(R.id.view_flipper_images);

    List<String> images = currentExercise.images;

    // Runs before filtering, so currentSide is already corrected when only one side exists.
    updateFlipVisibility(images);

    imageFlipper.removeAllViews();

    for (int i = 0; i < images.size(); i++) {
      String imageShortName = images.get(i);

      // check if current side
      if (!imageShortName.startsWith(currentSide)) {
        continue;
      }

      View view = View.inflate(getApplicationContext(), R.layout.item_image, null);
      ImageView iv = view.findViewById(R.id.iv_exercise);
      TextView tv = view.findViewById(R.id.tv_position);

      // The label is the position in the full list, so with ["a1","a2","b1","b2"], side b shows 3
      // and 4.
      tv.setText(String.valueOf(i + 1));

      int imgId = getResources().getIdentifier(imageShortName, "drawable", getPackageName());
      String imageUrl = "drawable://" + imgId;

      imageLoader.displayImage(imageUrl, iv, options);

      imageFlipper.addView(view);

    }

    // disable flipping if not necessary
    if (currentExercise.images.size() <= 1) {
      imageFlipper.setInAnimation(null);
      imageFlipper.setOutAnimation(null);
    }
  }

  /* start music player methods */

  final private int REQUEST_PERMISSION = 11;

  /**
   * Check permissions and display player
   */
  void requestMusicPermission() {
    // Runtime permission is needed only from API 23; on older versions it is granted at install
    // time and the player opens directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {

        FitLog.logDebug(TAG, "no permissions granted, ask for it");

        // After an earlier denial the app shows its own dialog instead of asking the system again.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
          AppUtils.showPermissionDeniedDialog(this, false);
        } else {
          FitLog.logDebug(TAG, "showing request permission dialog");
          requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }

      } else {
        // Songs are reloaded before showing because storage access may only now be available.
        loadSongs();
        showPlayer();
      }
    } else {
      loadSongs();
      showPlayer();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    FitLog.logDebug(TAG, "onRequestPermissionsResult");

    // The request code is not checked, only the first result is read, and a denial leaves the
    // panel closed.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      loadSongs();
      showPlayer();
    }
  }

  /**
   * Display player
   */
  private void showPlayer() {

    // Refreshes an existing adapter and scrolls it to the service's current track, if the service
    // is bound.
    if (recyclerView != null && recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyDataSetChanged();
      if (musicService != null) {
        recyclerView.scrollToPosition(musicService.getCurrentIndex());
      }
    }

    if (getSupportActionBar() != null) {
      // Elevation 0 joins the panel to the action bar; hidePlayer restores 4dp after its
      // animation.
      getSupportActionBar().setElevation(0);
    }

    isPlayerShowing = true;
    invalidateOptionsMenu();

    final Animation slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slite_to_bottom);
    playerContainer.startAnimation(slideInAnimation);
    playerContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Hide player
   */
  void hidePlayer() {
    // The flag clears at once so the menu item returns immediately, while the panel becomes GONE
    // only when the slide-out ends.
    isPlayerShowing = false;
    invalidateOptionsMenu();

    final Animation slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
    playerContainer.startAnimation(slideOutAnimation);

    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        playerContainer.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
          getSupportActionBar().setElevation(AppUtils.dpToPx(getApplicationContext(), 4));
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    FitLog.logDebug(TAG, "onActivityResult");

    // Reloads songs if the list is empty, for example after storage access was granted while away.
    if (songs == null || songs.isEmpty()) {
      loadSongs();
    }

    // Only an OK result from the timer advances; a cancelled timer leaves both indices unchanged.
    if (requestCode == 300 && resultCode == RESULT_OK) {

      FitLog.logDebug(TAG, "onActivityResult RESULT_OK");

      // Example: for a middle exercise with 3 series, seriaIndex 3 moves to the next exercise at
      // series 1, while seriaIndex 2 moves to series 3; each advance is saved.
      if (currentExercise == exercises.get(exercises.size() - 1)) {
        // last exercise
        if (seriaIndex == totalSeries) {
          // training finished
          finished = true;

          trainingDay.setStatus(1);
          DayRepository.updateDay(getApplicationContext(), trainingDay);

          Toast.makeText(getApplicationContext(),R.string.training_finished,Toast.LENGTH_SHORT).show();

          setResult(RESULT_OK);
          saveProgress(true);
          finish();
        } else {
          // still more series for same exercise
          seriaIndex++;
          updateSeries();
          updateRepeats();
          updateNextButton(true);
          saveProgress(false);
        }

      } else {

        if (seriaIndex == totalSeries) {
          exerciseIndex++;
          currentExercise = exercises.get(exerciseIndex);
          seriaIndex = 1;
          // The new exercise starts on side a; updateFlipVisibility still switches to b if only b
          // images exist.
          currentSide = "a";
          updateExerciseView();
          updateSeries();
          updateRepeats();
          updateNextButton(false);
          saveProgress(false);
        } else {
          // still more series for same exercise
          seriaIndex++;
          updateSeries();
          updateRepeats();
          updateNextButton(false);
          saveProgress(false);
        }

      }

      // The controller is rebuilt and the play icon resynced after returning from the timer.
      setupPlayer();
      refreshIfBound();
      if (isPlaying()) {
        playStopImage.setImageResource(R.drawable.selector_player_pause);
      } else {
        playStopImage.setImageResource(R.drawable.selector_player_play);
      }

    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (playerIntent == null) {
      playerIntent = new Intent(this, MusicService.class);
      try {
        // Binding gives this activity the service object, while startService keeps the service
        // running apart from the binding; failures are ignored and leave musicService null.
        bindService(playerIntent, musicConnection, Context.BIND_AUTO_CREATE);
        startService(playerIntent);
      } catch (Exception ignored) {
      }
    }

    // onStart runs again after each stop, so registration is guarded to avoid registering twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onPause() {
    FitLog.logDebug(TAG, "onPause");
    super.onPause();
    paused = true;
  }

  @Override
  public void onResume() {
    FitLog.logDebug(TAG, "onResume");
    super.onResume();
    // The player is rebuilt only after a real pause, not on the first resume after onCreate.
    if (paused) {
      setupPlayer();
      paused = false;
    }

    if (recyclerView != null && recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyDataSetChanged();
      if (musicService != null) {
        recyclerView.scrollToPosition(musicService.getCurrentIndex());
      }
    }
  }

  @Override
  public void onDestroy() {
    FitLog.logDebug(TAG, "onDestroy");
    paused = true;
    // The service is stopped first and then unbound.
    stopService(playerIntent);
    // Bound in onStart; a bind that failed there leaves nothing to unbind.
    try {
      unbindService(musicConnection);
    } catch (Exception ignored) {
    }
    musicService = null;

    try {
      if (adHelper != null) {
        adHelper.release();
      }
    } catch (Exception ignored) {
    }

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    super.onDestroy();
  }

  @Override
  public void onStop() {
    FitLog.logDebug(TAG, "onStop");
    super.onStop();

    // Leaving the screen pauses the music and sets playOnResume; the try also covers the case
    // where the service is not bound yet.
    paused = true;

    try {
      playOnResume = true;
      musicService.pause();
      playStopImage.setImageResource(R.drawable.selector_player_play);
    } catch (Exception ignored) {
    }
  }

  /**
   * Moves the service to the given track and prepares it, then shows the pause icon and redraws
   * the playlist.
   */
  public void playSongAt(int position) {
    musicService.setCurrentIndex(position);
    musicService.prepareCurrentTrack();
    if (playOnResume) {
      setupPlayer();
      playOnResume = false;
    }
    setPlayIcon(R.drawable.selector_player_pause);
    refreshIfBound();
  }

  void togglePlayback(View v) {
    // Does nothing with an empty playlist; otherwise it plays or pauses depending on whether the
    // service reports a requested play.
    if (songs == null || songs.isEmpty()) {
      return;
    }

    if (!isPlaying()) {
      if (musicService != null) {
        musicService.play();
        playStopImage.setImageResource(R.drawable.selector_player_pause);
        playOnResume = false;
        refreshPlaylist();
      }
    } else {
      if (musicService != null) {
        playOnResume = true;
        musicService.pause();
        playStopImage.setImageResource(R.drawable.selector_player_play);
      }
    }
  }

  void onClosePlayerClicked(View v) {
    hidePlayer();
  }

  @SuppressWarnings("UnusedParameters")
  void onNextTrackClicked(View v) {
    nextTrack();
  }

  private void onPreviousTrackClicked(View v) {
    previousTrack();
  }

  /**
   * Refreshes the playlist when the music service is bound.
   */
  private void refreshIfBound() {
    if (musicService != null) {
      refreshPlaylist();
    }
  }

  void nextTrack() {
    // Skips in the service, rebuilds the controller once if the music was paused by this activity,
    // and shows the pause icon.
    musicService.playNext();

    if (playOnResume) {
      setupPlayer();
      playOnResume = false;
    }

    setPlayIcon(R.drawable.selector_player_pause);

    refreshIfBound();
  }

  void previousTrack() {
    musicService.playPrevious();

    if (playOnResume) {
      setupPlayer();
      playOnResume = false;
    }

    setPlayIcon(R.drawable.selector_player_pause);

    refreshIfBound();
  }

  private void refreshPlaylist() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    // A new adapter is built on every call with the service's current index, so every caller needs
    // a bound service.
    SongListAdapter songListAdapter = new SongListAdapter(this, songs, recyclerView, null, musicService.getCurrentIndex());
    recyclerView.setAdapter(songListAdapter);

    // An empty or null list shows the empty message in place of the list.
    if (songs == null || songs.isEmpty()) {
      emptyPlaylistView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      recyclerView.scrollToPosition(musicService.getCurrentIndex());
      emptyPlaylistView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void setPlayIcon(int icon) {
    // With no songs the icon is left as it is.
    if (songs == null || songs.isEmpty()) {
      return;
    }
    playStopImage.setImageResource(icon);
  }

  /* end music player methods */

  private void readIntentExtras() {
    if (getIntent() != null && getIntent().getExtras() != null) {
      Intent intent = getIntent();
      // Defaults apply only to missing keys; without any extras, all fields keep their initial
      // values.
      trainingDate = intent.getLongExtra(AppConstants.thisTrainingDayIdExtra, 1L);
      dayNumber = intent.getIntExtra(AppConstants.trainingDayNumberExtra, 1);
      trainingType = intent.getIntExtra(AppConstants.planIdExtra, 0);

      // extra information for saving progress
      String jsonTrainingProgress = preferences.getString(AppConstants.todaysTrainingProgressKey, null);
      // Any stored progress replaces the starting indices 0 and 1; preferences must already be
      // loaded when this runs.
      if (jsonTrainingProgress != null) {
        TrainingProgress trainingProgress = AppConstants.gson.fromJson(jsonTrainingProgress, TrainingProgress.class);
        if (trainingProgress != null) {
          exerciseIndex = trainingProgress.getExerciseIndex();
          seriaIndex = trainingProgress.getSeriaIndex();
        }
      }
    }
  }

  private void loadPreferences() {
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Read once in onCreate; loadSongs uses it on every reload.
    playlistId = preferences.getLong(AppConstants.playlistIdKey, -1);
  }

  private void loadSongs() {
    if (playlistId != -1) {
      songs = PlaylistLoader.loadPlaylistSongs(getApplicationContext(), playlistId);
      // An empty or unreadable saved playlist falls back to all songs.
      if (songs == null || songs.isEmpty()) {
        // fallback to all songs
        songs = PlaylistLoader.loadAllSongs(getApplicationContext());
      }
    } else {
      songs = PlaylistLoader.loadAllSongs(getApplicationContext());
    }

    // Pushes the new list to the service when it is bound; otherwise onServiceConnected hands it
    // over later.
    if (musicService != null) {
      musicService.setPlaylist(songs);
    }
  }

  @Override
  public void seekTo(int pos) {
    if (musicService != null) {
      musicService.seekTo(pos);
    }
  }

  @Override
  public void start() {
    refreshIfBound();

    if (musicService != null) {
      musicService.play();
      setPlayIcon(R.drawable.selector_player_pause);
    }
  }

  @Override
  public void pause() {
    refreshIfBound();

    if (musicService != null) {
      playOnResume = true;
      musicService.pause();
      setPlayIcon(R.drawable.selector_player_play);
    }
  }

  @Override
  public int getDuration() {
    // Reports 0 until the service is bound and a play has been requested.
    if (musicService != null && musicBound && musicService.isPlayRequested()) {
      return musicService.getDuration();
    } else {
      return 0;
    }
  }

  @Override
  public int getCurrentPosition() {
    if (musicService != null && musicBound && musicService.isPlayRequested()) {
      return musicService.getCurrentPosition();
    } else return 0;
  }

  @Override
  public boolean isPlaying() {
    // Playing means the service has a requested play, not necessarily audible output.
    if (musicService != null && musicBound) {
      return musicService.isPlayRequested();
    } else return false;
  }

  @Override
  public int getBufferPercentage() {
    // Buffering, seeking and audio session values are fixed, because playback only uses local
    // files.
    return 0;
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

  @Override
  public int getAudioSessionId() {
    return 0;
  }

  /* load ads start */

  private void initAds() {
    adHelper = new AdHelper(this);
    // When the helper reports its ad closed or failed, the music service is stopped, the reference
    // cleared and the activity finished.
    adHelper.setListener(new AdHelper.InterstitialListener() {
      @Override
      public void onAdClosed() {
        paused = true;
        stopService(playerIntent);
        musicService = null;

        finish();
      }

      @Override
      public void onAdFailed() {
        paused = true;
        stopService(playerIntent);
        musicService = null;

        finish();
      }

    });

    adHelper.show();
  }

  void releaseAds() {
    // Errors from releasing are ignored, so leaving the screen cannot fail here.
    try {
      if (adHelper != null) {
        adHelper.release();
      }
    } catch (Exception ignored) {
    }
  }

  /* load ads end */

  /**
   * Save training progress
   *
   * @param clearProgress true - remove progress, false store progress
   */
  private void saveProgress(boolean clearProgress) {
    // Progress is saved after each advance, so it holds the next series to do; after series 2 of 4
    // at exerciseIndex 1 it stores 1 and 3.
    String jsonTrainingProgress = null;

    if (!clearProgress) { // save
      TrainingProgress trainingProgress =
          new TrainingProgress(trainingDate, exerciseIndex, seriaIndex, new DateTime(trainingDay.getDate()));
      jsonTrainingProgress = AppConstants.gson.toJson(trainingProgress);
    }

    FitLog.logDebug(TAG, "saveProgress: " + jsonTrainingProgress);

    // Clearing writes a null value, which readIntentExtras treats as no saved progress.
    preferences.edit().putString(AppConstants.todaysTrainingProgressKey, jsonTrainingProgress).apply();
  }

  /**
   * Offers cancel, restart and end. Only restart deletes kg stats for plan types 1 and 2 and
   * clears saved progress; end keeps progress so the training can resume later. Both return
   * RESULT_CANCELED.
   */
  private void showEndDialog() {
    final Dialog dialog = new Dialog(this);
    if (dialog.getWindow() != null) {
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(R.layout.dialog_end_training);

    final TextView cancel = dialog.findViewById(R.id.tv_cancel);
    final TextView restart = dialog.findViewById(R.id.tv_restart);
    final TextView end = dialog.findViewById(R.id.tv_end);

    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });

    restart.setOnClickListener(v -> {
      if (trainingType == 1 || trainingType == 2) {
        FitLog.logDebug(TAG, "deleting kg stats...");
        planRestarter = new PlanRestarter(DatabaseHelper.getInstance(getApplicationContext()));
        planRestarter.deleteKgStats(trainingType, trainingDay.getId());
      }

      saveProgress(true);
      releaseAds();
      dialog.dismiss();
      super.onBackPressed();
      setResult(RESULT_CANCELED);
      finish();
    });

    end.setOnClickListener(view -> {
      Analytics.trackEvent(getApplicationContext(), TrackingEvent.TRAINING_PAUSE);

      releaseAds();
      dialog.dismiss();
      super.onBackPressed();
      setResult(RESULT_CANCELED);
      finish();
    });

    dialog.show();
  }

  private void trackSeriaEvent() {
    // Reads the label set by updateNextButton, so the end training and end series labels are both
    // tracked as SERIA_STOP.
    if (nextButton.getText().toString().equals(getString(R.string.next_exercise_caps))) {
      Analytics.trackEvent(getApplicationContext(), TrackingEvent.SERIA_NEXT);
    } else {
      Analytics.trackEvent(getApplicationContext(), TrackingEvent.SERIA_STOP);
    }
  }

  /**
   * Delivered on the main thread while registered, between onStart and onDestroy; the simulated
   * tap takes the same path as a user press.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(NextSeriaEvent event) {
    FitLog.logDebug(TAG, "onEvent NextSeriaEvent");

    if (nextButton != null) {
      nextButton.performClick();
    }
  }
}
