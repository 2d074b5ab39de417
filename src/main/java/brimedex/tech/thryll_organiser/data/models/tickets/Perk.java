/*
 * A title and a details text, both fixed at construction; it is Serializable so it can travel
 * inside a serialized TicketOption.
 */
package brimedex.tech.thryll_organiser.data.models.tickets;

import java.io.Serializable;

/**
 * A benefit that comes with a ticket.
 */
public class Perk implements Serializable {
    private String title;
    private String details;

    public Perk(String title, String details) {
        this.title = title;
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
