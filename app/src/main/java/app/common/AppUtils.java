/*
 * Static helpers for a training app: building a plan's training days, dating them on a weekly
 * rhythm, and setting a reminder alarm for each stored day. It also holds UI helpers for
 * drawables, dialogs, permissions, dp conversion and reading raw resources. Plan rescheduling runs
 * createDays and then assignDatesToDays. Both of those and rescheduleAlarms go through
 * DayRepository, so alarms follow whatever days and dates were saved last. The permission dialog
 * helpers build on showAlertDialog, whose positive button routes to the activity or fragment click
 * handlers.
 */
package app.common;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import greendao.database.Day;

import app.exercise.ui.SettingsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Exercise2;
import app.model.ExerciseCategory;
import app.model.ExerciseGroup;
import app.data.ExerciseRepository;
import app.db.DayRepository;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

import pl.zenteno.android.fitman.services.TrainingAlarmReceiver;
import pl.zenteno.android.fitwoman.R;

public class AppUtils {

  /**
   * Log tag for this class; readRawResource logs its encoding fallback under it.
   */
  public static final String TAG = FitLog.buildTag("Utils");

  /**
   * Rebuilds a plan's schedule: it saves six rounds of days from the plan's groups, then dates the
   * stored days, using the group count to pick the weekly rhythm. planId must resolve to a plan,
   * since its group list size is read directly.
   */
  public static void rescheduleDays(Context context, int planId, boolean startLater) {
    ExerciseCategory exerciseCategory = ExerciseRepository.getInstance(context).getPlan(planId);
    createDays(context, exerciseCategory);
    assignDatesToDays(context, exerciseCategory.getGroups().size(), startLater);
  }

  /**
   * Saves one Day per group per round over six rounds, so a plan with 3 groups yields 18 days in
   * group order. Each day gets the current time as a provisional date and the default training
   * time from preferences, or 18:00 if none is set. A null context, a null plan or an empty group
   * list saves nothing.
   */
  public static void createDays(Context context, ExerciseCategory exerciseCategory) {
    if (context != null) {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      String defaultTrainingTime = sharedPrefs.getString(AppConstants.defaultTrainingTimeKey, "18:00");

      if (exerciseCategory != null) {
        ArrayList<ExerciseGroup> exerciseGroups = exerciseCategory.getGroups();
        if (exerciseGroups != null && !exerciseGroups.isEmpty()) {
            for (int i = 0; i < 6; i++) {
                for (ExerciseGroup exerciseGroup : exerciseGroups) {
                    Day day = ExerciseMapper.createDay(exerciseGroup, DateTime.now(), 0, defaultTrainingTime);
                    DayRepository.saveDay(context, day);
                }
            }
        }
      }
    }
  }

  /**
   * Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 3 dp at density
   * 2.625 gives 7.875 + 0.5 = 8.375, so 8.
   */
  public static int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Lists the distinct method names used by the group's exercises, in first-seen order. Each new
   * id appends " name,", then the trailing comma is cut and the leading space trimmed: ids 3, 5, 3
   * give " A, B," and then "A, B". A null group, or one without methods, returns an empty string.
   */
  public static String formatDayLabels(final Context context, ExerciseGroup treningDzien) {
    StringBuilder dayLabels = new StringBuilder();
    if (treningDzien != null) {
      ArrayList<Exercise2> exercises = treningDzien.getExercises();
      ArrayList<Integer> exerciseMethodUsedIdList = new ArrayList<>();
      if (exercises != null && !exercises.isEmpty()) {
        for (Exercise2 exercise : exercises) {
          if (exercise.methodIds != null && !exercise.methodIds.isEmpty()) {
            for (Integer metodaID : exercise.methodIds) {
              if (!exerciseMethodUsedIdList.contains(metodaID)) {
                exerciseMethodUsedIdList.add(metodaID);
                dayLabels.append(" ").append(ExerciseRepository.getInstance(context).getMethodName(metodaID)).append(",");
              }
            }
          }
        }
      }
      dayLabels = new StringBuilder(dayLabels.toString().replaceAll(",$", "").trim());
    }
    return dayLabels.toString();
  }

  public static String getTrainingName(Context context, int planId, int dayNumber) {
    String trainingName = "";
    // Stays empty when no group matches the plan id and day number.
    ExerciseGroup trainingDay = ExerciseRepository.getInstance(context).getExerciseGroup(planId, dayNumber);
    if (trainingDay != null) {
      trainingName = trainingDay.getName();
    }
    return trainingName;
  }

  public static String getDayUnit(final Context context, int days) {
    String dayUnit = context.getApplicationContext().getString(R.string.days);
    // Only 1 takes the singular; 2, 11 and 21 take the plural.
    if (days == 1) {
      dayUnit = context.getApplicationContext().getString(R.string.day);
    }
    return dayUnit;
  }

  /**
   * Days 1 to 4 map to their own drawables, and any other day number gets the white background.
   */
  public static int calendarOkDrawable(int dayNumber) {
    switch (dayNumber) {
      case 1:
        return R.drawable.calendar_ok_one;
      case 2:
        return R.drawable.calendar_ok_two;
      case 3:
        return R.drawable.calendar_ok_three;
      case 4:
        return R.drawable.calendar_ok_four;
    }
    return R.drawable.white_bg;
  }

  /**
   * On API 23 and later, where FLAG_IMMUTABLE exists, it is ORed onto the given flags; older
   * versions get the flags back unchanged.
   */
  public static int withImmutableFlag(int flags) {
    int immutableFlag = flags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      immutableFlag = immutableFlag | PendingIntent.FLAG_IMMUTABLE;
    }
    return immutableFlag;
  }

  /**
   * Uses the same 1 to 4 mapping as calendarOkDrawable, with the missed-day images; any other
   * number gets the white background.
   */
  public static int calendarMissedDrawable(int dayNumber, boolean training) {
    switch (dayNumber) {
      case 1:
        return R.drawable.calendar_missed_one;
      case 2:
        return R.drawable.calendar_missed_two;
      case 3:
        return R.drawable.calendar_missed_three;
      case 4:
        return R.drawable.calendar_missed_four;
    }
    return R.drawable.white_bg;
  }

  /**
   * Unlike the calendar helpers, any day number outside 2 to 4, including 0 and 5, gets the first
   * training-day icon.
   */
  public static int trainingDayDrawable(int dayNumber) {
    switch (dayNumber) {
      case 2:
        return R.drawable.trening_dzien_02_36dp;
      case 3:
        return R.drawable.trening_dzien_03_36dp;
      case 4:
        return R.drawable.trening_dzien_04_36dp;
      default:
        return R.drawable.trening_dzien_01_36dp;
    }
  }

  /**
   * Today's cell gets the filled background for its day number and other days get the outlined
   * one; numbers outside 1 to 4 get the white background whatever isToday is.
   */
  public static int circleCellDrawable(int dayNumber, boolean isToday) {
    switch (dayNumber) {
      case 1:
        if (isToday) {
          return R.drawable.circle_cell_bg_first;
        } else {
          return R.drawable.circle_cell_stroke_first;
        }
      case 2:
        if (isToday) {
          return R.drawable.circle_cell_bg_second;
        } else {
          return R.drawable.circle_cell_stroke_second;
        }
      case 3:
        if (isToday) {
          return R.drawable.circle_cell_bg_third;
        } else {
          return R.drawable.circle_cell_stroke_third;
        }
      case 4:
        if (isToday) {
          return R.drawable.circle_cell_bg_fourth;
        } else {
          return R.drawable.circle_cell_stroke_fourth;
        }

    }
    return R.drawable.white_bg;
  }

  /**
   * A new array is built on each call, so a caller can change its copy without affecting others.
   */
  public static int[] getWeekendDays() {
    return new int[]{7, 6};
  }

  /**
   * True only when an active network reports both available and connected; a missing
   * ConnectivityManager or no active network gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = null;
    if (connectivityManager != null) {
      activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
  }

  /**
   * Has the DialogInterface.OnClickListener shape so showAlertDialog can use it for the negative
   * button.
   */
  public static void cancelDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  /**
   * Handles the positive button of the fragment permission dialog. With the rationale flag it
   * opens the system app-details screen for the package named below, where the permission can be
   * granted by hand. Otherwise it asks again for READ_EXTERNAL_STORAGE with request code 11, which
   * comes back to the fragment's permission result callback.
   */
  public static void onFragmentPermissionClick(boolean shouldShowRationale, SettingsFragment fragment,
                                                DialogInterface dialog, int which) {
    dialog.dismiss();
    if (shouldShowRationale) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", "com.example.fitwoman", null);
      intent.setData(uri);
      fragment.startActivity(intent);
    } else {
      fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
    }
    dialog.dismiss();
  }

  /**
   * Activity counterpart of onFragmentPermissionClick; it requests through ActivityCompat, so the
   * result with code 11 reaches the activity.
   */
  public static void onActivityPermissionClick(boolean shouldShowRationale, AppCompatActivity activity,
                                                DialogInterface dialog, int which) {
    dialog.dismiss();
    if (shouldShowRationale) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", "com.example.fitwoman", null);
      intent.setData(uri);
      activity.startActivity(intent);
    } else {
      ActivityCompat.requestPermissions(activity,
              new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
    }
    dialog.dismiss();
  }

  /**
   * Reads the resource as UTF-8 and falls back to the platform charset if UTF-8 is reported
   * unsupported. readLine strips line endings and each line gets '\n' back, so "\r\n" becomes "\n"
   * and any non-empty result ends with a newline. An empty resource gives ""; a read error gives
   * null.
   */
  public static String readRawResource(Context applicationContext, int resourceId) {
    InputStream inputStream = applicationContext.getResources().openRawResource(resourceId);
    String utf8 = "utf-8";
    InputStreamReader inputreader;
    try {
      inputreader = new InputStreamReader(inputStream, utf8);
    } catch (UnsupportedEncodingException e) {
      FitLog.logErrorThrowable(TAG, "readTextFile UnsupportedEncodingException", e);
      inputreader = new InputStreamReader(inputStream);
    }
    BufferedReader buffreader = new BufferedReader(inputreader);
    StringBuilder text = new StringBuilder();
    try {
      String line;
      while ((line = buffreader.readLine()) != null) {
        text.append(line);
        text.append('\n');
      }
    } catch (IOException e) {
      return null;
    } finally {
      // Closing the reader closes the resource stream under it.
      try {
        buffreader.close();
      } catch (IOException ignored) {
      }
    }
    return text.toString();
  }

  /**
   * Dates every stored day in the order DayRepository returns them, saving each one as it goes.
   * With startLater the first day is two days after today; otherwise it is today.
   */
  public static List<Day> assignDatesToDays(Context context, int daysSize, boolean startLater) {

    // Pobieranie dni do edycji
    List<Day> daysToEdit = DayRepository.getDays(context);

    // Ustalenie daty pierwszegot reningu na
    DateTime dateSeed = DateTime.now().withTimeAtStartOfDay();
    if (startLater) {
      dateSeed = dateSeed.plusDays(2);
    }

    // Dodanie dni wraz z datami
    int index=2;
    // Four groups use four days a week: index walks 2, 3, 4, 5 and then resets to 2, giving gaps
    // of 1, 2, 1 and 3 days. From a Monday seed the days fall on Mon, Tue, Thu, Fri, then Mon
    // again.
    if (daysSize == 4) {
      for (int i = 0; i < daysToEdit.size(); i++) {
        Day day = daysToEdit.get(i);
        // The first day keeps the seed; each later day first moves the seed by the current gap, so
        // the gaps add up.
        if (i == 0) {
          day.setDate(dateSeed.toDate());
        } else {
          if (index == 1 || index == 2 || index == 4) {
            dateSeed = dateSeed.plusDays(1);
          } else if (index == 3) {
            dateSeed = dateSeed.plusDays(2);
          } else if (index == 5) {
            dateSeed = dateSeed.plusDays(3);
          }
          day.setDate(dateSeed.withTimeAtStartOfDay().toDate());
          index++;
          if (index == 6) {
            index = 2;
          }
        }
        DayRepository.saveDay(context, day);
      }
    } else {
      // Any other group count uses three days a week: index walks 2, 3, 4 and then resets to 2,
      // giving gaps of 2, 2 and 3 days, so a Monday seed yields Mon, Wed, Fri, then Mon.
      dateSeed = DateTime.now().withTimeAtStartOfDay();
      if (startLater) {
        dateSeed = dateSeed.plusDays(2);
      }
      for (int i = 0; i < daysToEdit.size(); i++) {
        Day day = daysToEdit.get(i);
        if (i == 0) {
          day.setDate(dateSeed.toDate());
        } else {
          if (index == 2 || index == 3) {
            dateSeed = dateSeed.plusDays(2);
          } else if (index == 4) {
            dateSeed = dateSeed.plusDays(3);
          }
          day.setDate(dateSeed.withTimeAtStartOfDay().toDate());
          index++;
          if (index == 5) {
            index = 2;
          }
        }
        DayRepository.saveDay(context, day);
      }
    }
    return daysToEdit;
  }

  /**
   * Passing -1 as negativeButtonId leaves out the negative button; otherwise that button only
   * cancels the dialog.
   */
  public static void showAlertDialog(AppCompatActivity activity, int titleId, int msgId,
                                      int positiveButtonId, int negativeButtonId, final DialogInterface.OnClickListener positiveButtonListener) {
    String positiveButtonText = activity.getString(positiveButtonId);
    String negativeButtonText;
    AlertDialog.Builder builder;

    builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert_LightTheme);

    builder.setTitle(titleId);
    builder.setMessage(msgId);
    builder.setPositiveButton(positiveButtonText, positiveButtonListener);
    if (negativeButtonId != -1) {
      negativeButtonText = activity.getString(negativeButtonId);
      builder.setNegativeButton(negativeButtonText, (dialog, which) -> cancelDialog(dialog, which));
    }
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * The positive button reads settings when the rationale flag is set and retry otherwise. Its
   * click goes to onActivityPermissionClick with the same flag, and the negative button cancels.
   */
  public static void showPermissionDeniedDialog(AppCompatActivity dialogHost, boolean shouldShowRationale) {
    int msgId;
    if (shouldShowRationale) {
      msgId = R.string.playlist_rationale;
    } else {
      msgId = R.string.playlist_rationale;
    }
    int positiveButton = shouldShowRationale ? R.string.settings_caps : R.string.retry_caps;
    AppUtils.showAlertDialog(dialogHost, R.string.permission_denied,
            msgId, positiveButton, R.string.i_am_sure_caps,
            (dialog, which) -> onActivityPermissionClick(shouldShowRationale, dialogHost, dialog, which));
  }

  /**
   * The fragment must be attached to an AppCompatActivity, because its host is cast to one to show
   * the dialog.
   */
  public static void showFragmentPermissionDialog(SettingsFragment fragment, boolean shouldShowRationale) {
    int msgId;
    if (shouldShowRationale) {
      msgId = R.string.playlist_rationale;
    } else {
      msgId = R.string.playlist_rationale;
    }
    int positiveButton = shouldShowRationale ? R.string.settings_caps : R.string.retry_caps;
    AppUtils.showAlertDialog((AppCompatActivity) fragment.getActivity(), R.string.permission_denied,
            msgId, positiveButton, R.string.i_am_sure_caps,
            (dialog, which) -> onFragmentPermissionClick(shouldShowRationale, fragment, dialog, which));
  }

  /**
   * Each day's PendingIntent uses the day id as its request code, so cancel finds the alarm set
   * earlier for that same day before a new one is set. When shouldRepeatAlarm is false, alarms are
   * only cancelled. An empty or null day list does nothing.
   */
  public static void rescheduleAlarms(Context context, boolean shouldRepeatAlarm, long millisBeforeTraining) {
    List<Day> daysWithDates = DayRepository.getDays(context);
    if (daysWithDates != null && !daysWithDates.isEmpty()) {
      if (context != null) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Day day : daysWithDates) {
          Intent alarmIntent = new Intent(context, TrainingAlarmReceiver.class);
          alarmIntent.putExtra(AppConstants.dayIdExtra, day.getId());
          alarmIntent.putExtra(AppConstants.reminderPeriodMillisExtra, millisBeforeTraining);
          PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, day.getId().intValue(),
                  alarmIntent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
          alarmManager.cancel(alarmPendingIntent);
          if (shouldRepeatAlarm) {
            Date date = day.getDate();
            // The alarm moment is the day's date with the hour and minute taken from its time
            // string, for example 18:00 on that date.
            MutableDateTime alarmDateTime = new MutableDateTime(date);
            DateTime time = AppConstants.timeFormatter.parseDateTime(day.getTime());
            alarmDateTime.setHourOfDay(time.getHourOfDay());
            alarmDateTime.setMinuteOfHour(time.getMinuteOfHour());
            // Only future training times are armed, and they fire millisBeforeTraining early:
            // 18:00 with 3,600,000 ms triggers at 17:00. The check uses the training time, so a
            // trigger already in the past can still be set, and AlarmManager delivers it at once.
            if (alarmDateTime.isAfterNow()) {
              alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getMillis() - millisBeforeTraining, alarmPendingIntent);
            }
          }
        }
      }
    }
  }

  /**
   * Nothing happens when progressBar is null, even if a swipe layout is given; hiding also stops
   * the swipe-refresh spinner.
   */
  public static void updateLoadingState(FrameLayout progressBar, SwipeRefreshLayout swipeRefreshLayout,
                                        boolean makeVisible) {
    if (progressBar != null) {
      if (makeVisible) {
        progressBar.setVisibility(View.VISIBLE);
      } else {
        if (swipeRefreshLayout != null) {
          swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
      }
    }
  }
}
