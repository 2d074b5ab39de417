/*
 * Gson fills the flag, message and data by field name; data is the role record, carrying its
 * account id.
 */
package brimedex.tech.thryll_organiser.data.models.members_roles;

/**
 * Reply of addUserToAccount and removeUserFromAccount.
 */
public class AddMemberResponse {
    private boolean success;
    private String message;
    private AccountRole data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public AccountRole getData() {
        return data;
    }
}
