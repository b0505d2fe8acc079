/*
 * Holds the app's shared constants: preference and intent-extra key strings, one Gson instance,
 * Joda date formatters, and lookup tables from numeric ids to string resources or time offsets.
 * Every key is the value of App.getAppPackage() followed by a dot and a fixed suffix. All fields
 * are static and are built once at class load, in the order they appear.
 */
package app.common;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.zenteno.android.fitman.helpers.JodaDateTimeConverter;
import pl.zenteno.android.fitman.root.App;
import pl.zenteno.android.fitwoman.R;

public class AppConstants {

	/**
	 * Must stay above the key fields. Static fields initialize in textual order, and every key
	 * below concatenates this value.
	 */
	public final static String appId = App.getAppPackage();

	/**
	 * Registers the Joda DateTime converter so that DateTime values serialize and parse through
	 * it. Other classes reuse this single instance, for example ExerciseMapper when it reads JSON
	 * id lists.
	 */
	public final static Gson gson = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new JodaDateTimeConverter())
			.create();


	/**
	 * Preference keys, each made of appId, a dot and the suffix.
	 */
	public static final String selectedTrainingPlanIdKey = appId + ".SELECTED_TRAINING_PLAN_ID";
	public static final String exerciseNameKey = appId + ".EXTRA_EXERCISE_NAME";
	public static final String startDateKey = appId + ".START_DATE";
	public static final String selectedReminderTimePositionKey = appId + ".SELECTED_REMINDER_TIME_POSITION";
	public static final String remindersOnKey = appId + ".ARE_REMINDERS_ON";
	public static final String defaultTrainingTimeKey = appId + ".DEFAULT_TRAINING_TIME";
	public static final String playlistIdKey = appId + ".PLAYLIST_ID";
	public static final String gridViewKey = appId + ".IS_GRID_VIEW";
	public static final String brakeTimeSecondsKey = appId + ".PREF_BRAKE_TIME_SECONDS";
	public static final String previousKgStatKey = appId + ".PREF_PREVIOUS_KG_STAT";
	public static final String todaysTrainingProgressKey = appId + ".PREF_TODAYS_TRAINING_PROGRESS";


	/**
	 * Intent-extra keys, built the same way as the preference keys above.
	 */
	public static final String weekPositionExtra = appId + ".EXTRA_WEEK_POSITION";
	public static final String planIdExtra = appId + ".EXTRA_PLAN_ID";
	public static final String thisTrainingDayIdExtra = appId + ".EXTRA_THIS_TRAINING_DAY_ID";
	public static final String trainingDayNumberExtra = appId + ".EXTRA_TRAINING_DAY_NUMBER";
	public static final String bodyPartIdExtra = appId + ".EXTRA_BODY_PART_ID";
	public static final String exerciseNameToOpenExtra = appId + ".EXTRA_EXERCISE_NAME_TO_OPEN";
	public static final String areDayExercisesExtra = appId + ".EXTRA_ARE_DAY_EXERCISES";

	public static final String introDialogShownKey = appId + ".IS_INTRO_DIALOG_SHOWN";

	public static final String dayIdExtra = appId + ".EXTRA_DAY_ID";
	public static final String reminderPeriodMillisExtra = appId + ".EXTRA_REMINDER_PERIOD_MILLIS";
	public static final String faqSectionExtra = appId + ".EXTRA_FAQ_SECTION";

	public static final String lastNotificationDayIdKey = appId + ".LAST_NOTIFICATION_DAY_ID";

	/**
	 * Joda formatters are immutable, so one shared instance per pattern can be used from any
	 * thread. For example, this one prints a date as eight digits with the day first, and
	 * timeFormatter prints 24-hour time such as 07:05.
	 */
	public static final DateTimeFormatter dateCompactFormatter = DateTimeFormat.forPattern("ddMMyyyy");
	public static final DateTimeFormatter monthYearFormatter = DateTimeFormat.forPattern("MMM YYYY");
	public static final DateTimeFormatter dateLongFormatter = DateTimeFormat.forPattern("dd MMMM yyyy");
	public static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
	public static final DateTimeFormatter dayNameLongFormatter = DateTimeFormat.forPattern("dd MMMM, EEEE");
	public static final DateTimeFormatter dayNameShortFormatter = DateTimeFormat.forPattern("dd MMM, EEE");
	public static final DateTimeFormatter dateTimeCompactFormatter = DateTimeFormat.forPattern("ddMMyyyyHHmmss");

	/**
	 * Maps body-part ids 1 to 11 onto string resource ids. The double-brace block makes an
	 * anonymous subclass whose initializer fills it. SparseIntArray.get returns 0 for an id not
	 * listed here.
	 */
	public static final SparseIntArray bodyPartLabels = new SparseIntArray() {{
		put(1, R.string.uda);
		put(2, R.string.posladki);
		put(3, R.string.plecy);
		put(4, R.string.bicepsy);
		put(5, R.string.barki);
		put(6, R.string.klatka_piersiowa);
		put(7, R.string.triceps);
		put(8, R.string.abs);
		put(9, R.string.lydki);
		put(10, R.string.miesnie_czworoboczne);
		put(11,R.string.miesnie_przedramion);
	}};

	/**
	 * Maps equipment ids 0 to 7 onto string resources. Unlike in the body-part table, 0 is a real
	 * entry here.
	 */
	public static final SparseIntArray equipmentLabels = new SparseIntArray() {{
		put(0, R.string.no_equipment);
		put(1, R.string.drazek);
		put(2, R.string.opcjonalnie_guma);
		put(3, R.string.lawka);
		put(4, R.string.hantle);
		put(5, R.string.lawka_pod_katem);
		put(6,R.string.opcjonalnie_pas_ledzwiowy);
		put(7,R.string.sztanga);
	}};


	/**
	 * Maps positions 0 to 3 to offsets in milliseconds, each 30 minutes apart: 0, 1800000, 3600000
	 * and 5400000.
	 */
	public static final SparseArray<Long> intervalOffsets = new SparseArray<Long>()
	{{
		long offset = 0;
		for (int i=0; i<4; i++)
		{
			put(i, offset);
			offset += 1800000L; // 30 minutes
		}
	}};

}
