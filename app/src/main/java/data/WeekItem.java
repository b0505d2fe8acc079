/*
 * startDate is set through its setter. addDay appends in call order and accepts duplicates, and
 * getDays returns the live list, not a copy.
 */
package data;

import greendao.database.Day;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * The stored days of one calendar week, starting at startDate.
 */
public class WeekItem {

    public DateTime startDate;
    public ArrayList<Day> days = new ArrayList<>();

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public ArrayList<Day> getDays() {
        return days;
    }

    public void addDay(Day day) {
        days.add(day);
    }
}
