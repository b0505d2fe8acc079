/*
 * Renders Caldroid month cells for a training plan. Beyond the usual out-of-month, disabled,
 * selected and today styling, each day near the plan range is looked up in DayRepository and shown
 * as completed, missed or planned, and highlighted when it falls in the current week. The
 * constructor must run its steps in order: it loads the calendar days to fix startDate and
 * endDate, groups training days into weeks with buildWeeks, then picks currentWeek. getView reads
 * currentWeek through isCurrentWeek for every cell.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import data.WeekItem;

import app.db.DayRepository;

import app.exercise.ui.CalendarFragment;
import app.exercise.ui.CustomCaldroidFragment;

import greendao.database.Day;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Weeks;

import pl.zenteno.android.fitwoman.R;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;

public class CalendarCellAdapter extends CaldroidGridAdapter {
    public static final String TAG = FitLog.buildTag("CustomCaldroidCellAdapter");
    public Context context;
    /**
     * Calendar days from DayRepository; only the first and last are used, to set startDate and
     * endDate.
     */
    public List<Day> days;
    public DateTime startDate;
    public DateTime endDate;
    public ArrayList<WeekItem> weeks;
    /**
     * Null when no week ends on or after today, in which case isCurrentWeek returns false for
     * every date.
     */
    public WeekItem currentWeek;

    public CalendarCellAdapter(Context context, int month, int year,
                               HashMap<String, Object> caldroiddata,
                               HashMap<String, Object> extradata) {
        super(context, month, year, caldroiddata, extradata);
        this.context = context;
        days = DayRepository.getCalendarDays(context);

        // The list must hold at least one day. A null first element falls back to today, and a
        // null last element to six weeks after startDate.
        Day firstDay = days.get(0);
        Day lastDay = days.get(days.size() - 1);
        if (firstDay != null) {
            startDate = new DateTime(firstDay.getDate()).withTimeAtStartOfDay();
        } else {
            startDate = DateTime.now().withTimeAtStartOfDay();
        }
        if (lastDay != null) {
            endDate = new DateTime(lastDay.getDate()).withTimeAtStartOfDay();
        } else {
            endDate = startDate.plusWeeks(6).withTimeAtStartOfDay();
        }
        // weeks must be built before findCurrentWeek, which scans it.
        weeks = buildWeeks(context);
        currentWeek = findCurrentWeek();
        if (currentWeek != null) {
            FitLog.logDebug(TAG, "currentWeek: " + currentWeek.getStartDate().toString(AppConstants.dateCompactFormatter));
        } else {
            FitLog.logDebug(TAG, "currentWeek: null");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cell_view = convertView;
        // A recycled cell keeps its old styling until the branches below overwrite it; inflation
        // happens only for a fresh cell.
        if (convertView == null) {
            cell_view = layoutInflater.inflate(R.layout.custom_calendar_cell, null);
        }
        // Padding is saved before any background is set and restored afterwards, because setting a
        // background resource can replace a view's padding with the drawable's.
        int topPadding = cell_view.getPaddingTop();
        int leftPadding = cell_view.getPaddingLeft();
        int bottomPadding = cell_view.getPaddingBottom();
        int rightPadding = cell_view.getPaddingRight();
        TextView tv_date = cell_view.findViewById(R.id.tv_day_of_month);
        FrameLayout rl_background = cell_view.findViewById(R.id.rl_background);
        hirondelle.date4j.DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();
        // Days from neighbouring months shown in the grid get darker grey text; this.month is the
        // month being displayed.
        if (dateTime.getMonth().intValue() != this.month) {
            tv_date.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
        }
        // The date4j cell date becomes a Joda DateTime at midnight so it can be compared with
        // startDate and endDate and passed to DayRepository.
        DateTime normalizedDateTime = new DateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0).withTimeAtStartOfDay();
        // false when the date is disabled (before min, after max or in the disabled list)
        boolean shouldResetDates = true;
        hirondelle.date4j.DateTime minDateTime = this.minDateTime;
        if (minDateTime != null && dateTime.lt(minDateTime)) {
            shouldResetDates = false;
        } else {
            hirondelle.date4j.DateTime maxDateTime = this.maxDateTime;
            if (maxDateTime != null && dateTime.gt(maxDateTime)) {
                shouldResetDates = false;
            } else {
                ArrayList<hirondelle.date4j.DateTime> disableDates = this.disableDates;
                if (disableDates != null && disableDates.indexOf(dateTime) != -1) {
                    shouldResetDates = false;
                }
            }
        }
        if (!shouldResetDates) {
            tv_date.setTextColor(CaldroidFragment.disabledTextColor);
            int disableBackgroundDrawable = CaldroidFragment.disabledBackgroundDrawable;
            // -1 means no custom disabled drawable has been set, so the default disable_cell is
            // used. Today is then repainted grey even when disabled.
            if (disableBackgroundDrawable == -1) {
                cell_view.setBackgroundResource(R.drawable.disable_cell);
            } else {
                cell_view.setBackgroundResource(disableBackgroundDrawable);
            }
            if (dateTime.equals(getToday())) {
                cell_view.setBackgroundColor(context.getResources().getColor(R.color.grey_calendar_day));
            }
        }
        boolean shouldResetSelected = true;
        ArrayList<hirondelle.date4j.DateTime> selectedDates = this.selectedDates;
        // A selected date uses the custom selection drawable, or white_dark when that is -1, and
        // marks the cell as not plain.
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            shouldResetSelected = false;
            int selectedBackgroundDrawable = CustomCaldroidFragment.selectedBackgroundDrawable;
            if (selectedBackgroundDrawable != -1) {
                cell_view.setBackgroundResource(selectedBackgroundDrawable);
            } else {
                cell_view.setBackgroundColor(resources.getColor(R.color.white_dark));
            }
            tv_date.setTextColor(CustomCaldroidFragment.selectedTextColor);
        }
        FrameLayout wholeBackground = cell_view.findViewById(R.id.rl_whole_background);
        // Only a cell that is neither disabled nor selected gets the today circle or a white whole
        // background.
        if (shouldResetDates && shouldResetSelected) {
            if (dateTime.equals(getToday())) {
                wholeBackground.setBackgroundResource(R.drawable.circle_today_cell_bg);
            } else {
                wholeBackground.setBackgroundResource(R.drawable.white_bg);
            }
        }
        tv_date.setText(String.valueOf(dateTime.getDay()));
        cell_view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // Called after the base styling, so what it sets wins over the lines above, while the plan
        // styling below can still override it.
        setCustomResources(dateTime,
                cell_view, tv_date);
        // The range is inclusive and one day wider than the plan on each side: with startDate the
        // 10th and endDate the 20th, cells from the 9th to the 21st are looked up.
        if ((normalizedDateTime.equals(startDate.minusDays(1)) || normalizedDateTime.isAfter(startDate.minusDays(1)))
                && (normalizedDateTime.isBefore(endDate.plusDays(1)) || normalizedDateTime.equals(endDate.plusDays(1)))) {
            Day day = DayRepository.getDay(context, normalizedDateTime);
            if (day != null) {
                int drawableId;
                boolean isInCurrentWeek = isCurrentWeek(normalizedDateTime);
                boolean resetText = false;
                // Status 1 shows the completed drawable without a number. Status 0 before today
                // shows the missed drawable without a number. Any other case, including today and
                // future days, keeps the number on a circle drawable.
                if (day.getStatus() == 1) {
                    drawableId = AppUtils.calendarOkDrawable(day.getTrainingDayNumber());
                    resetText = true;
                    tv_date.setText("");
                } else {
                    if (normalizedDateTime.isBefore(DateTime.now().withTimeAtStartOfDay()) && day.getStatus() == 0) {
                        drawableId = AppUtils.calendarMissedDrawable(day.getTrainingDayNumber(), isInCurrentWeek);
                        resetText = true;
                        tv_date.setText("");
                    } else {
                        drawableId = AppUtils.circleCellDrawable(day.getTrainingDayNumber(), isInCurrentWeek);
                        tv_date.setText(String.valueOf(dateTime.getDay()));
                    }
                }
                // In the current week the drawable goes on the inner background with white text,
                // or grey text on white_bg. Outside it, completed and missed drawables go on the
                // inner background and planned ones on the whole background, all with grey text.
                if (isInCurrentWeek) {
                    rl_background.setBackgroundResource(drawableId);
                    if (drawableId != R.drawable.white_bg) {
                        tv_date.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        tv_date.setTextColor(context.getResources().getColor(R.color.grey_dark));
                    }
                } else {
                    if (resetText) {
                        rl_background.setBackgroundResource(drawableId);
                    } else {
                        wholeBackground.setBackgroundResource(drawableId);
                    }
                    tv_date.setTextColor(context.getResources().getColor(R.color.grey_dark));
                }
            } else {
                // A day without a record gets plain white with grey text, as does a day outside
                // the range below, which clears plan styling left on a recycled cell.
                rl_background.setBackgroundResource(R.drawable.white_bg);
                tv_date.setTextColor(context.getResources().getColor(R.color.grey_dark));
            }
        } else {
            rl_background.setBackgroundResource(R.drawable.white_bg);
            tv_date.setTextColor(context.getResources().getColor(R.color.grey_dark));
        }
        return cell_view;
    }

    /**
     * Takes the first week whose start plus 6 days is not before today, so it depends on list
     * order. A week starting the 1st still counts on the 7th, not the 8th. Null when none qualify.
     */
    public final WeekItem findCurrentWeek() {
        ArrayList<WeekItem> weeksToSearch = new ArrayList<>();
        for (int i = 0; i < weeks.size(); i++) {
            WeekItem w = weeks.get(i);
            if (!w.getStartDate().plusDays(6).isBefore(DateTime.now().withTimeAtStartOfDay())
                    || w.getStartDate().isEqual(DateTime.now().withTimeAtStartOfDay())) {
                weeksToSearch.add(w);
            }
        }
        if (!weeksToSearch.isEmpty()) {
            return weeksToSearch.get(0);
        }
        return null;
    }

    /**
     * Groups the training days into consecutive weeks.
     */
    public final ArrayList<WeekItem> buildWeeks(Context context) {
        List<Day> daysList = DayRepository.getTrainingDays(context);
        ArrayList<WeekItem> weeksList = new ArrayList<>();
        // The weekday passed to nextWeekIfMatching, and used to place the first week's start, is
        // the first entry of getWeekendDays.
        final int[] weekend = AppUtils.getWeekendDays();
        WeekItem weekItem;
        DateTime weekStartDate = null;
        DateTime nextWeekStartDate;
        DateTime currentDay;
        int weekStartCounter = 1;
        int day = weekend[0];
        int nextWeekCounter = 1;
        if (daysList != null && !daysList.isEmpty()) {
            weekStartDate = new DateTime(daysList.get(0).getDate());
            for (Day d : daysList) {
                // nextWeekCounter is only a first-iteration flag: the first training day always
                // opens a week, and later days either join the last week or open a new one.
                if (nextWeekCounter == 1) {
                    currentDay = new DateTime(d.getDate());
                    weekItem = new WeekItem();
                    weekItem.addDay(d);
                    // The first start is computed from that weekday in the week before the first
                    // training day and from the day itself. Every later week start is a whole
                    // number of weeks after it.
                    weekStartDate = CalendarFragment.nextWeekIfMatching(day,
                            currentDay.withDayOfWeek(day).withTimeAtStartOfDay().minusWeeks(1),
                            currentDay);
                    weekItem.setStartDate(weekStartDate);
                    weeksList.add(weekItem);
                } else {
                    // weekStartDate stays fixed, so the interval runs from the first start to the
                    // latest week's end, end excluded. Starting the 1st, a day on the 9th lies
                    // outside [1st, 8th) and opens a week at the 8th; the 12th then joins it, and
                    // a day on the 23rd opens the week of the 22nd.
                    nextWeekStartDate = weekStartDate.plusWeeks(weekStartCounter);
                    Interval nextWeekInterval = new Interval(weekStartDate, nextWeekStartDate);
                    if (nextWeekInterval.contains(new DateTime(d.getDate()))) {
                        weekItem = weeksList.get(weeksList.size() - 1);
                        weekItem.addDay(d);
                        weeksList.remove(weeksList.size() - 1);
                        weeksList.add(weekItem);
                    } else {
                        // The new week is the one the day falls in, whatever the gap to the day.
                        weekStartCounter += Weeks.weeksBetween(nextWeekStartDate, new DateTime(d.getDate())).getWeeks() + 1;
                        weekItem = new WeekItem();
                        weekItem.setStartDate(weekStartDate.plusWeeks(weekStartCounter - 1));
                        weekItem.addDay(d);
                        weeksList.add(weekItem);
                    }
                }
                nextWeekCounter++;
            }
        }
        return weeksList;
    }

    public final boolean isCurrentWeek(DateTime date) {
        if (currentWeek != null) {
            // Covers seven days, with start and start plus 6 both included. Dates are compared as
            // exact instants, so date should be at midnight like the normalized cell dates.
            if (currentWeek.getStartDate().isEqual(date)
                    || (date.isAfter(currentWeek.getStartDate()) && date.isBefore(currentWeek.getStartDate().plusDays(6)))
                    || date.isEqual(currentWeek.getStartDate().plusDays(6))) {
                return true;
            }
        }
        return false;
    }
}
