package brimedex.tech.thryll_organiser.data.models.events;

/**
 * Reply of event creation and of every event edit, carrying the event as stored.
 */
public class EventResponse {
    private boolean success;
    private String message;
    private Event data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Event getData() {
        return data;
    }
}
