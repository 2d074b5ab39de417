package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import java.util.List;

/**
 * Reply of getEarningsForEvent. Code 204 with success false means no earnings yet.
 */
public class GetRevenuesResponse {
    private boolean success;
    private String message;
    private int code;
    private List<Earnings> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public List<Earnings> getData() {
        return data;
    }
}
