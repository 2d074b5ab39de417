package brimedex.tech.thryll_organiser.data.models.members_roles;

/**
 * A user's role in an account. Sent as JSON in createAccount's account_role part and returned
 * by addUserToAccount.
 */
public class AccountRole {
    private String userId;
    private String accountId;
    private int userRole;

    public AccountRole(String userId, int userRole) {
        this.userId = userId;
        this.userRole = userRole;
    }

    public String getAccountId() {
        return accountId;
    }
}
