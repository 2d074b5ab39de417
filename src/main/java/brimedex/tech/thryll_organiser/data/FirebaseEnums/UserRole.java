/*
 * Account role codes as plain ints, numbered from 0 for OWNER to 2 for MEMBER.
 */
package brimedex.tech.thryll_organiser.data.FirebaseEnums;

public final class UserRole {
    public static final int OWNER=0;

    public static final int ADMIN=1;

    public static final int MEMBER=2;
}
