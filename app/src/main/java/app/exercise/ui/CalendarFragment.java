/*
 * Shows a month calendar above the saved training days, which are grouped into weeks and split
 * into an upcoming list and a past list. onCreateView reads the selected plan id, binds the two
 * lists, adds the calendar child fragment, groups the stored days into WeekItem objects in the
 * weeks field and then renders one collapsible row per week. Rendering also saves each day's
 * running sequence number. Editing a week opens a dates dialog under request code 200. An OK
 * result reloads the days and rebuilds both lists.
 */
package app.exercise.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.LayoutParamsFactory;
import app.db.DayRepository;
import app.data.ExerciseRepository;
import app.model.ExerciseGroup;
import data.WeekItem;

import greendao.database.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Weeks;

import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitman.activities.WeekDatesDialogActivity;
import pl.zenteno.android.fitwoman.R;

public class CalendarFragment extends Fragment
{
    // Logging
    public final String LOG_TAG = FitLog.buildTag("CalendarFragment");

    // Views
    public View rootView;
    /**
     * Created in setupCaldroid. onActivityResult calls refreshView on it, so it has to be set
     * before a dates-dialog result arrives.
     */
    public CustomCaldroidFragment caldroidFragment;
    /**
     * A week whose last day is before today goes into pastWeeksContainer, and every other week
     * goes into upcomingWeeksContainer. A title is hidden when its container ends up with no rows.
     */
    public LinearLayout upcomingWeeksContainer;
    public LinearLayout pastWeeksContainer;
    public TextView upcomingWeeksTitle;
    public TextView pastWeeksTitle;

    // Data
    public int planId;
    /**
     * Rebuilt from storage by groupDaysIntoWeeks. It is an empty list when no days are stored, and
     * then both lists stay blank.
     */
    public ArrayList<WeekItem> weeks;

    /**
     * Builds one day row. Its title uses number, the 1-based position of the day across all
     * rendered weeks. Its exercise labels come from the exercise group for planId and the day's
     * training day number. As a side effect it stores number as the day's sequence number and
     * saves the day, so every render rewrites the sequence numbers of all shown days.
     */
    public static View createDayView(Context context, int number, Day day, int planId)
    {
        View dayView = View.inflate(context, R.layout.item_day, null);

        dayView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        TextView dayTitle = dayView.findViewById(R.id.tv_day_title);
        TextView dayExercises = dayView.findViewById(R.id.tv_content);
        TextView dayOfMonth = dayView.findViewById(R.id.tv_day_of_month);
        ImageView dayType = dayView.findViewById(R.id.iv_day_number);

        dayTitle.setText(context.getString(R.string.day_capital_first_letter) + " " + number);
        dayType.setImageResource(AppUtils.trainingDayDrawable(day.getTrainingDayNumber()));
        ExerciseGroup exerciseGroup = ExerciseRepository.getInstance(context).getExerciseGroup(planId, day.getTrainingDayNumber());
        String allNames = AppUtils.formatDayLabels(context, exerciseGroup);
        dayExercises.setText(allNames);

        DateTime dayDate = new DateTime(day.getDate());

        String dateText = dayDate.toString(AppConstants.dateLongFormatter);
        dayOfMonth.setText(dateText);

        day.setSequenceNumber(number);

        // Saved here because the sequence number is known only once renderWeeks' running index
        // reaches this day.
        DayRepository.saveDay(context, day);

        dayView.setOnClickListener(v -> openDayExercises(context, day, planId, v));

        return dayView;
    }

    /**
     * Passes only the training day number and the plan id. FLAG_ACTIVITY_NEW_TASK lets the start
     * succeed from a Context that is not an Activity.
     */
    public static void openDayExercises(Context context, Day day, int planId, View v)
    {
        Intent intent = new Intent(context, SelectedExercisesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppConstants.areDayExercisesExtra, true);
        intent.putExtra(AppConstants.trainingDayNumberExtra, day.getTrainingDayNumber());
        intent.putExtra(AppConstants.planIdExtra, planId);
        context.startActivity(intent);
    }

    /**
     * i is the week's position in weeks, and WeekDatesDialogActivity receives it as the week
     * position.
     */
    private void onWeekEditClicked(int i, View v)
    {
        openWeekDatesDialog(i);
    }

    /**
     * Each click on a week row shows or hides that week's nested days.
     */
    private void onWeekToggleClicked(LinearLayout daysContainer, View v)
    {
        toggleLayout(daysContainer);
    }

    /**
     * Hides the title of any list that got no week rows in the last renderWeeks call.
     */
    public final void updateWeekTitlesVisibility()
    {
        if (upcomingWeeksContainer.getChildCount() == 0)
        {
            upcomingWeeksTitle.setVisibility(View.GONE);
        }

        if (pastWeeksContainer.getChildCount() == 0)
        {
            pastWeeksTitle.setVisibility(View.GONE);
        }
    }

    public final void openWeekDatesDialog(int i)
    {
        Intent intent = new Intent(getActivity(), WeekDatesDialogActivity.class);
        intent.putExtra(AppConstants.weekPositionExtra, i);
        // The selected plan id is what is passed under planIdExtra, and it is also what
        // createDayView receives as planId.
        intent.putExtra(AppConstants.planIdExtra, planId);
        // onActivityResult checks for request code 200 before it rebuilds the weeks.
        startActivityForResult(intent, 200);
    }

    public final void toggleLayout(LinearLayout layout)
    {
        if (layout.getVisibility() == View.VISIBLE) layout.setVisibility(View.GONE);
        else layout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from a delayed post in onCreateView. The click goes through onWeekToggleClicked and
     * opens the first upcoming week's days. With no upcoming week the child is null and nothing
     * happens.
     */
    private void clickFirstWeek()
    {
        View firstWeek = upcomingWeeksContainer.getChildAt(0);
        if (firstWeek != null) firstWeek.performClick();
    }

    public final void loadPlanId()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // 0 is used when no plan has been selected. The value reaches every day row and the dates
        // dialog.
        planId = preferences.getInt(AppConstants.selectedTrainingPlanIdKey, 0);
    }

    public final void bindViews()
    {
        upcomingWeeksContainer = rootView.findViewById(R.id.ll_upcoming_weeks_container);
        pastWeeksContainer = rootView.findViewById(R.id.ll_past_weeks_container);
        upcomingWeeksTitle = rootView.findViewById(R.id.tv_upcoming_weeks_title);
        pastWeeksTitle = rootView.findViewById(R.id.tv_past_weeks_title);
    }

    public final void setupCaldroid()
    {
        caldroidFragment = new CustomCaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to pass a month numbered 1 to 12.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
        args.putBoolean("enableSwipe", true);
        caldroidFragment.setArguments(args);

        final CaldroidListener listener = new CaldroidListener()
        {

            @Override
            public void onCaldroidViewCreated()
            {
                super.onCaldroidViewCreated();

                // The arrow buttons and the title view exist only once the calendar's view is
                // created, so the styling runs from this callback and not right after the commit.
                customizeCaldroid();
            }

            @Override
            public void onSelectDate(Date date, View view)
            {
                try
                {
                    // Any exception from redrawing after a date tap is ignored.
                    caldroidFragment.refreshView();
                }
                catch (Exception e)
                {
                }
            }

        };

        caldroidFragment.setCaldroidListener(listener);

        // replace swaps out a calendar already in caldroid_container instead of stacking a second
        // one. LOG_TAG doubles as the child fragment's tag.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.caldroid_container, caldroidFragment, LOG_TAG)
                .commit();
    }

    /**
     * Restyles the weekday header, the arrows and the month title. Any failure is logged with the
     * exception's class, and the steps after the failing one are not applied. Failures include a
     * dimension string that is not an integer or a title parent that is not a RelativeLayout.
     */
    public final void customizeCaldroid()
    {
        try
        {
            caldroidFragment.getWeekdayGridView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_dark));

            View left = caldroidFragment.getLeftArrowButton();
            View right = caldroidFragment.getRightArrowButton();
            TextView dateTextView = caldroidFragment.getMonthTitleTextView();

            dateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark));

            RelativeLayout.LayoutParams centeredParams = LayoutParamsFactory.createCenteredLayoutParams();

            left.setBackgroundResource(R.drawable.selector_calendar_left);
            right.setBackgroundResource(R.drawable.selector_calendar_right);

            // The arrow size and the margin are string resources holding dp numbers. They are
            // parsed and converted to pixels for the current display.
            int size = AppUtils.dpToPx(getActivity(), Integer.parseInt(getString(R.string.dp_arrows_size)));
            int margin = AppUtils.dpToPx(getActivity(), Integer.parseInt(getString(R.string.dp_margin)));

            ViewGroup.MarginLayoutParams layoutParamsLeft = LayoutParamsFactory.createLayoutParams(true, size, margin);
            ViewGroup.MarginLayoutParams layoutParamsRight = LayoutParamsFactory.createLayoutParams(false, size, margin);

            layoutParamsLeft.setMargins(margin, margin, margin, margin);
            layoutParamsRight.setMargins(margin, margin, margin, margin);

            left.setLayoutParams(layoutParamsLeft);
            right.setLayoutParams(layoutParamsRight);
            dateTextView.setLayoutParams(centeredParams);

            RelativeLayout parent = (RelativeLayout) dateTextView.getParent();
            parent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        catch (Exception e)
        {
            FitLog.logError(LOG_TAG, "customizeCaldroid Exception: " + e.getClass().toString());
        }
    }

    /**
     * Splits the stored days into WeekItem objects, taking the days in list order. The first day
     * fixes the start of week one. Each later day either joins the last week, if it lies before
     * the current span end, or opens a new week a whole number of weeks after that first start.
     * Example: weekCount is 1 and a day lies 17 days after the start. The span ends at day 7,
     * weeksBetween gives 1, weekCount becomes 3 and the new week starts at day 14. The empty week
     * from day 7 to 14 gets no WeekItem.
     */
    public final void groupDaysIntoWeeks()
    {
        List<Day> dbDays = DayRepository.getAllDays(getActivity());
        weeks = new ArrayList<>();
        WeekItem week;
        DateTime weekStartDate = null;
        int counter = 0;
        int weekCount = 1;
        // Passed to Joda's withDayOfWeek, so it must lie in 1 (Monday) to 7 (Sunday). Every week
        // starts on this weekday.
        int dayOfWeek = AppUtils.getWeekendDays()[0];

        // With no days, weeks is already an empty list, so renderWeeks just clears both
        // containers.
        if (dbDays == null || dbDays.isEmpty()) return;

        weekStartDate = new DateTime(dbDays.get(0).getDate());

        // The first week's start stays fixed; each new week widens the span checked by one week
        for (Day day : dbDays)
        {
            if (counter == 0)
            {
                DateTime prevWeek;
                DateTime date = new DateTime(day.getDate());
                week = new WeekItem();
                week.addDay(day);
                // Example with dayOfWeek 6 and a first day on a Wednesday (3): withDayOfWeek moves
                // to the Saturday after it, and minusWeeks(1) gives the Saturday before it.
                prevWeek = date.withDayOfWeek(dayOfWeek).withTimeAtStartOfDay().minusWeeks(1);
                // If the first day is on dayOfWeek or later in the Joda week, one week is added
                // back, so the week starts on the last dayOfWeek at or before that day.
                weekStartDate = nextWeekIfMatching(dayOfWeek, prevWeek, date);
                FitLog.logDebug(LOG_TAG, "weekStartDate: " + weekStartDate.toString(AppConstants.dateCompactFormatter));
                week.setStartDate(weekStartDate);
                weeks.add(week);
            }
            else
            {
                // Interval is half-open, so the end is excluded. Its start stays at the first
                // week's start while the end moves out by weekCount weeks. A day that falls outside
                // opens the week it falls in, skipping the empty weeks of a longer gap.
                DateTime spanEnd = weekStartDate.plusWeeks(weekCount);

                Interval interval = new Interval(weekStartDate, spanEnd);

                if (interval.contains(new DateTime(day.getDate())))
                {
                    // Only the last week can grow, because the span end always sits at the end of
                    // the last week.
                    WeekItem weekItem = weeks.get(weeks.size() - 1);
                    weekItem.addDay(day);
                    weeks.remove(weeks.size() - 1);
                    weeks.add(weekItem);
                }
                else
                {
                    // weeksBetween counts whole weeks from the span end to the day, and the extra
                    // 1 covers the week that holds the day. The new week starts weekCount - 1
                    // weeks after the first start, so it keeps the same weekday.
                    weekCount += Weeks.weeksBetween(spanEnd, new DateTime(day.getDate())).getWeeks() + 1;
                    week = new WeekItem();
                    week.setStartDate(weekStartDate.plusWeeks(weekCount - 1));
                    week.addDay(day);
                    weeks.add(week);
                }
            }

            counter++;
        }
    }

    /**
     * Compares Joda day-of-week numbers. A date on or after dayOfWeek in its Monday-based week
     * moves prevWeek one week forward, and any other date keeps it. Example: dayOfWeek 6 and a
     * Sunday (7) give prevWeek plus one week, which is the Saturday just before that Sunday.
     */
    public static DateTime nextWeekIfMatching(int dayOfWeek, DateTime prevWeek, DateTime date)
    {
        return date.getDayOfWeek() >= dayOfWeek ? prevWeek.plusWeeks(1) : prevWeek;
    }

    /**
     * Rebuilds both lists from weeks, with one inflated row per WeekItem and its days nested in a
     * container that the row click shows or hides. index runs across all weeks, so day titles
     * count 1, 2, 3 through the whole list instead of restarting per week. Week labels use the
     * position in weeks, so past and upcoming rows share one numbering.
     */
    public final void renderWeeks()
    {
        upcomingWeeksContainer.removeAllViews();
        pastWeeksContainer.removeAllViews();
        int index = 1;
        for (int i = 0; i < weeks.size(); i++)
        {
            WeekItem week = weeks.get(i);
            int weekInd = i;
            View weekView = View.inflate(getActivity(), R.layout.item_week, null);
            final LinearLayout ivEdit = weekView.findViewById(R.id.iv_edit);
            TextView weekText = weekView.findViewById(R.id.tv_week);
            // Looked up inside the week row and not the fragment, so it is that week's own days
            // container even though it shares the id of the fragment's upcoming list.
            final LinearLayout daysContainer = weekView.findViewById(R.id.ll_upcoming_weeks_container);

            weekText.setText(getString(R.string.week) + " " + (i + 1));
            // weekInd copies i because a lambda can only capture effectively final locals.
            ivEdit.setOnClickListener(v -> onWeekEditClicked(weekInd, v));

            weekView.setOnClickListener(v -> onWeekToggleClicked(daysContainer, v));

            daysContainer.removeAllViews();

            for (Day day : week.getDays())
            {
                daysContainer.addView(createDayView(getActivity(), index, day, planId));
                index++;
            }

            //check if this week is in the past

            boolean weekPast = week.getStartDate().plusDays(6).isBefore(DateTime.now().withTimeAtStartOfDay());
            boolean today = week.getStartDate().isEqual(DateTime.now().withTimeAtStartOfDay());

            // A week is past only when its seventh day, start plus 6 days, is before today's
            // midnight. Example: a week that started 6 days ago ends today, so it stays in the
            // upcoming list.
            if (weekPast && !today)
            {
                pastWeeksContainer.addView(weekView);
            }
            else
            {
                upcomingWeeksContainer.addView(weekView);
            }
        }

        updateWeekTitlesVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_calendar, container, false);

        // The order matters. renderWeeks reads planId and the bound containers, and
        // groupDaysIntoWeeks must fill weeks before it.
        loadPlanId();
        bindViews();
        setupCaldroid();
        groupDaysIntoWeeks();
        renderWeeks();

        // Posts to the current thread's looper, and after 100 ms the first upcoming week is
        // clicked open.
        new Handler().postDelayed(() -> clickFirstWeek(), 100);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data)
    {
        super.onActivityResult(requestCode, result, data);

        // Matches the code used in openWeekDatesDialog. Only a confirmed dialog redraws the
        // calendar and reads the days from storage again.
        if (requestCode == 200 && result == Activity.RESULT_OK)
        {
            caldroidFragment.refreshView();
            groupDaysIntoWeeks();
            renderWeeks();
        }
    }
}
