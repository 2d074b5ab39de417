package brimedex.tech.thryll_organiser.data.models.account;

import java.io.Serializable;

/**
 * An account the user belongs to, with the user's role in it (UserRole codes).
 */
public class AccountData implements Serializable {
    private EventAccount accountData;
    private int userRole;

    public EventAccount getAccountData() {
        return accountData;
    }

    public void setAccountData(EventAccount accountData) {
        this.accountData = accountData;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }
}
