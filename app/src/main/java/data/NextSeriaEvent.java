package data;

/**
 * Posted on EventBus to move the training player on to the next seria.
 */
public class NextSeriaEvent {
}
