package brimedex.tech.thryll_organiser.data.models.members_roles;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of getAccountMembers. data groups the members by role code: keys "0", "1" and "2".
 */
public class GetMembersResponse {
    private boolean success;
    private String message;
    private HashMap<String, List<MemberData>> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, List<MemberData>> getData() {
        return data;
    }
}
