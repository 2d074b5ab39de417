package brimedex.tech.thryll_organiser.data;

/**
 * A subscription to an event, counted per day in the event statistics.
 */
public class Subscription {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
