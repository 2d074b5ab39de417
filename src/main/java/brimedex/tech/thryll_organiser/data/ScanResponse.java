package brimedex.tech.thryll_organiser.data;

import java.util.Date;

import brimedex.tech.thryll_organiser.data.models.tickets.Ticket;
import brimedex.tech.thryll_organiser.utils.DateUtils;

/**
 * The outcome of one ticket scan, for display. The times are formatted from the ticket the
 * server returned; without one (data null) both are empty.
 */
public class ScanResponse {

    private boolean success;
    private String responseMessage;
    private String user;
    private String eventCode;
    private Ticket data;
    /**
     * The ticket's timestamp.
     */
    private String timestamp = "";
    /**
     * When the ticket was put in use (its activeTime).
     */
    private String ticketTime = "";

    public ScanResponse(boolean success, String responseMessage, String user, String eventCode, Ticket data) {
        this.success = success;
        this.responseMessage = responseMessage;
        this.user = user;
        this.eventCode = eventCode;
        this.data = data;
        if (data != null) {
            this.timestamp = DateUtils.FormatDateToDateTime(new Date(data.getTimestamp()));
            this.ticketTime = DateUtils.FormatDateToDateTime(new Date(data.getActiveTime()));
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTicketTime() {
        return ticketTime;
    }
}
