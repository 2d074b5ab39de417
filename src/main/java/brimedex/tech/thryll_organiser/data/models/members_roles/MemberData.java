package brimedex.tech.thryll_organiser.data.models.members_roles;

import java.io.Serializable;

import brimedex.tech.thryll_organiser.data.models.user.User;

/**
 * A member of an account: the user and their role code. Serializable because the member lists
 * are cached to disk.
 */
public class MemberData implements Serializable {
    private int userRole;
    private User details;

    public int getUserRole() {
        return userRole;
    }

    public User getDetails() {
        return details;
    }
}
