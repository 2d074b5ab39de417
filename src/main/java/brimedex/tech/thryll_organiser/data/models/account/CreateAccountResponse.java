package brimedex.tech.thryll_organiser.data.models.account;

/**
 * Reply of createAccount and updateAccount, carrying the account as stored.
 */
public class CreateAccountResponse {
    private boolean success;
    private String message;
    private EventAccount data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public EventAccount getData() {
        return data;
    }
}
