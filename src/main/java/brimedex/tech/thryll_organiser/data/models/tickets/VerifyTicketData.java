package brimedex.tech.thryll_organiser.data.models.tickets;

/**
 * JSON body of verifyTicket: the scanned ticket and the member who scanned it.
 */
public class VerifyTicketData {
    private String eventCode;
    private String ticketCode;
    private String memberId;

    public VerifyTicketData(String eventCode, String ticketCode, String memberId) {
        this.eventCode = eventCode;
        this.ticketCode = ticketCode;
        this.memberId = memberId;
    }
}
