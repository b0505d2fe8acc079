package app.events;

/**
 * Posted on EventBus to open the calendar section of MainActivity.
 */
public class StartCalendarEvent {
}
