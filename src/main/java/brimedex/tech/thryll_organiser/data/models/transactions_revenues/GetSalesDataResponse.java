/*
 * Gson fills success, message and data by field name; data holds one entry per sale, with its
 * time, quantity, price and charge.
 */
package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import java.util.List;

/**
 * Reply of getSalesDataForPeriod: the tickets sold in the period.
 */
public class GetSalesDataResponse {
    private boolean success;
    private String message;
    private List<SummarizedTicket> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<SummarizedTicket> getData() {
        return data;
    }
}
