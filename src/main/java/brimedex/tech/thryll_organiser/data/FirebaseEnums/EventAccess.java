/*
 * Plain int constants 0 to 2 for event access levels, used instead of an enum.
 */
package brimedex.tech.thryll_organiser.data.FirebaseEnums;

public final class EventAccess {

    public static final int Everyone=0;
    public static final int Circle=1;
    public static final int Invite=2;

}
