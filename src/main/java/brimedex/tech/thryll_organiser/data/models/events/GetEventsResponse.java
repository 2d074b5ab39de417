package brimedex.tech.thryll_organiser.data.models.events;

import java.util.List;

/**
 * Reply of getEvents and getEvent. Code 204 with success false means there is no event.
 */
public class GetEventsResponse {
    private boolean success;
    private String message;
    private int code;
    private List<Event> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public List<Event> getData() {
        return data;
    }
}
