package brimedex.tech.thryll_organiser.data.models.tickets;

/**
 * Reply of verifyTicket. data is the ticket, when the server found one, valid or not.
 */
public class VerifyTicketResponse {
    private boolean success;
    private String message;
    private Ticket data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Ticket getData() {
        return data;
    }
}
