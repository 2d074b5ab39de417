package brimedex.tech.thryll_organiser.data.models.tickets;

import java.util.List;

/**
 * Reply of getTicketQuantities: one entry per ticket, date and time, with what is left.
 */
public class TicketQuantitiesResponse {
    private boolean success;
    private String message;
    private List<TicketOption> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<TicketOption> getData() {
        return data;
    }
}
