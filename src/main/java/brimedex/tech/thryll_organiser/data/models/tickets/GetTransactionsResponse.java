/*
 * Gson fills success, message and data by field name; data lists the purchases, and abandoned ones
 * carry no ticket details.
 */
package brimedex.tech.thryll_organiser.data.models.tickets;

import java.util.List;

import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Transaction;

/**
 * Reply of getTransactionsForEventByStatus.
 */
public class GetTransactionsResponse {
    private boolean success;
    private String message;
    private List<Transaction> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Transaction> getData() {
        return data;
    }
}
