package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import java.io.Serializable;

/**
 * A sold item; Ticket extends it, so "quantity" must not be a JSON key of Ticket too.
 */
public class Item implements Serializable {
    private int quantity;

    public int getQuantity() {
        return quantity;
    }
}
