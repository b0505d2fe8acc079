package app.model;

/**
 * Posted on EventBus to end the break on the timer screen.
 */
public class BrakeEndEvent {
}
