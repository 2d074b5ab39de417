package brimedex.tech.thryll_organiser.data.models.account;

import java.util.List;

/**
 * Reply of getUserAccounts. Code 204 with success false means the user has no account.
 */
public class GetAccountsResponse {
    private boolean success;
    private String message;
    private int code;
    private List<AccountData> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public List<AccountData> getData() {
        return data;
    }
}
