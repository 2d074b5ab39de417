package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

/**
 * One sale: when, how many, at what price and with what charge (percent of the price; null when
 * the server sent none).
 */
public class SummarizedTicket {
    private long timestamp;
    private Double price;
    private Double charge;
    private int quantity;

    public long getTimestamp() {
        return timestamp;
    }

    public Double getPrice() {
        return price;
    }

    public Double getCharge() {
        return charge;
    }

    public int getQuantity() {
        return quantity;
    }
}
