package brimedex.tech.thryll_organiser.data.models.members_roles;

/**
 * JSON body of addUserToAccount: the user (by id or email) to add to the account, or whose role
 * to change.
 */
public class AddMemberData {
    private String userId;
    private String email;
    private int userRole;
    private String accountId;

    public AddMemberData(String userId, String email, int userRole, String accountId) {
        this.userId = userId;
        this.email = email;
        this.userRole = userRole;
        this.accountId = accountId;
    }
}
