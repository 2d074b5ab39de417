package brimedex.tech.thryll_organiser.data.FirebaseEnums;

/**
 * Plain int codes, not a Java enum: the event categories, 0 to 8.
 */
public final class EventType {
    public static final int Party=0;
    public static final int Concert=1;
    public static final int Festival=2;
    public static final int Conference=3;
    public static final int Sports=4;
    public static final int Arts=5;
    public static final int Comedy=6;
    public static final int Workshop=7;
    public static final int Other=8;

    // Distinct names: GetAccounts keys its category list by them.
    private static final String[] NAMES = {"Party", "Concert", "Festival", "Conference", "Sports",
            "Arts & Theatre", "Comedy", "Workshop", "Other"};

    /**
     * The display name of a category code; a code outside 0 to 8 gives "Unknown".
     */
    public static String getEventType(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "Unknown";
    }
}
