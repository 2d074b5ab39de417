package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

/**
 * Sales of one kind of ticket over the whole event.
 */
public class SalesSummary {
    private String ticketName;
    private Double price;
    private int quantity;

    public String getTicketName() {
        return ticketName;
    }

    public Double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
