/*
 * Event status codes as int constants 0 to 6, so status fields hold and compare against these
 * numbers rather than an enum type.
 */
package brimedex.tech.thryll_organiser.data.FirebaseEnums;

public final class EventStatus {
    public static final int Pending=0;
    public static final int Approved=1;
    public static final int InProgress=2;
    public static final int Cancelled=3;
    public static final int Rejected=4;
    public static final int Active=5;
    public static final int Ended=6;


}
