/*
 * Gson fills the fields by name; each entry in data gives a ticket name, its price and the
 * quantity sold.
 */
package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import java.util.List;

/**
 * Reply of getSalesSummary: sales per ticket kind.
 */
public class GetSalesSummaryResponse {
    private boolean success;
    private String message;
    private List<SalesSummary> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<SalesSummary> getData() {
        return data;
    }
}
