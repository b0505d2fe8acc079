/*
 * Robolectric tests of MainActivity's training section on plan 0. setUp fixes Joda's clock at noon
 * and schedules the plan from that day through TrainingSteps, so the first training day is today;
 * tearDown restores the system clock. The first test checks that today's day is shown and that
 * Start opens TrainingPlayerActivity with that day's extras. The second saves status 1 on today's
 * row, after which the section shows the plan's second day, two days ahead. Start then only opens
 * a dialog whose positive button switches to the calendar.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import app.exercise.ui.CalendarFragment;
import greendao.database.Day;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.TrainingPlayerActivity;
import pl.zenteno.android.fitman.activities.TrainingSteps;
import pl.zenteno.android.fitwoman.R;

/** The training section of MainActivity, plan 0 scheduled from today. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Plan 0's first day as scheduled in setUp; the player intent must carry its id.
     */
    private Day today;

    @Before
    public void setUp() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 3, 5, 12, 0).getMillis());
        // AsyncTask work runs at once on the thread that queues it, so anything the screen starts
        // that way finishes inside the looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        today = TrainingSteps.scheduleToday(context, 0);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private StartFragment trainingSection(MainActivity activity) {
        // The fragment transaction is committed asynchronously. Idling first lets findFragmentById
        // see the section.
        shadowOf(Looper.getMainLooper()).idle();
        return (StartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void todaysDayIsShownAndStartOpensThePlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartFragment fragment = trainingSection(activity);

        assertEquals("Trening dzisiaj", fragment.whenTrainingText.getText().toString());
        assertEquals("Dół ciała", fragment.whatTrainingText.getText().toString());
        assertEquals(R.drawable.trening_dzien_01_36dp, shadowOf(fragment.dayNumberImage.getDrawable()).getCreatedFromResId());
        assertEquals(5, fragment.viewPager.getAdapter().getCount());

        fragment.startButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Day number 1, plan 0 and the Day row's id are the same extras TrainingSteps.start sends
        // when tests open the player directly.
        assertEquals(1, intent.getIntExtra(AppConstants.trainingDayNumberExtra, -1));
        assertEquals(0, intent.getIntExtra(AppConstants.planIdExtra, -1));
        assertEquals((long) today.getId(), intent.getLongExtra(AppConstants.thisTrainingDayIdExtra, -1));
    }

    @Test
    public void laterDayShowsDaysLeftAndTooSoonDialogOpensCalendar() {
        // After status 1 is saved on today's row, the section moves past it to the next training
        // day, which plan 0 places two days later.
        today.setStatus(1);
        DayRepository.updateDay(context, today);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartFragment fragment = trainingSection(activity);

        assertEquals("Trening za 2 dni", fragment.whenTrainingText.getText().toString());
        // only 1 takes the singular
        assertEquals("dzień", AppUtils.getDayUnit(context, 1));
        assertEquals("dni", AppUtils.getDayUnit(context, 21));
        assertEquals("Góra ciała", fragment.whatTrainingText.getText().toString());
        assertEquals(R.drawable.trening_dzien_02_36dp, shadowOf(fragment.dayNumberImage.getDrawable()).getCreatedFromResId());

        fragment.startButton.performClick();
        // With the next day still ahead, Start launches nothing and shows the dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.too_soon_for_training),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to the switch of section only: laying out the calendar is the calendar's own job.
        for (int i = 0; i < 10 && activity.selectedNavId != R.id.menu_calendar; i++) {
            // runOneTask stops as soon as the section has switched, and the limit of 10 tasks
            // means a switch that never happens fails the assertion instead of looping forever.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(R.id.menu_calendar, activity.selectedNavId);
        assertTrue(activity.currentFragment instanceof CalendarFragment);
    }
}
