package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import java.util.Arrays;
import java.util.List;

import brimedex.tech.thryll_organiser.data.models.tickets.Ticket;

/**
 * A ticket purchase. ticketDetails is null when the purchase was abandoned.
 */
public class Transaction {
    private String transactionNumber;
    /**
     * The ticket bought, as "eventCode-ticketName-date-time".
     */
    private String ticketp;
    private String senderName;
    private String senderMail;
    private long timestamp;
    private Ticket ticketDetails;

    public String getTransactionNumber() {
        return transactionNumber;
    }

    /**
     * The parts of ticketp; element 1 is the ticket name.
     */
    public List<String> getTicketpSplit() {
        return Arrays.asList(ticketp.split("-"));
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderMail() {
        return senderMail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Ticket getTicketDetails() {
        return ticketDetails;
    }
}
