/*
 * Holds one scan record: the user, which ticket, how many and for which event, with time strings
 * formatted by DateUtils when the object is built. Being Serializable, it can be written whole by
 * Java serialization. userNumber is not touched by either constructor and stays null until
 * setUserNumber is called.
 */
package brimedex.tech.thryll_organiser.data;

import java.io.Serializable;
import java.util.Date;

import brimedex.tech.thryll_organiser.utils.DateUtils;

public class Scan implements Serializable {

    private String username;

    private int quantity;

    private String ticketTime;
    private String ticketName;

    private String userNumber;

    /**
     * Creation time as formatted text, set only in the constructors and with no setter, so it
     * keeps the moment the object was built.
     */
    private String timestamp;
    private String eventName;

    /**
     * Leaves ticketTime null; callers that need it must use the other constructor or call
     * setTicketTime.
     */
    public Scan(String username, String ticketName, int quantity, String eventName) {
        this.username = username;
        this.ticketName = ticketName;
        this.quantity = quantity;

        this.timestamp = DateUtils.FormatDateToDateTime(new Date());

        this.eventName = eventName;
    }
    /**
     * The long argument is read as epoch milliseconds by new Date and becomes ticketTime, while
     * timestamp still records the current moment rather than this value.
     */
    public Scan(String username, String ticketName, int quantity, String eventName, long timestamp) {
        this.username = username;
        this.ticketName = ticketName;
        this.quantity = quantity;

        this.timestamp = DateUtils.FormatDateToDateTime(new Date());
        this.ticketTime = DateUtils.FormatDateToDateTime(new Date(timestamp));

        this.eventName = eventName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTimestamp() {
        return timestamp;
    }


    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(String ticketTime) {
        this.ticketTime = ticketTime;
    }
}
