/*
 * Shared string values, mostly names of data collections and storage folders, kept in one place so
 * that every reader and writer refers to the same path. The fields are static but not final, so an
 * assignment anywhere changes the value for every user of the class in the same process.
 */
package brimedex.tech.thryll_organiser.data;

public class StringData {
    public static String AppName = "THRYLL";

    public static String EVENTS = "events";

    public static String EVENT_UPDATES = "updates";
    public static String EVENT_ACCOUNTS = "event_accounts";
    public static String EVENT_DATES = "event_dates";
    public static String EVENT_IMAGE_LOCATION = "events_images";

    public static String USERS = "users";
    public static String USER_PROFILE_PICS_PATH = "profile_pics";
    public static String USER_TOKENS = "organiser_tokens";

    public static String SEARCH_HISTORY = "search_history";

    public static String TRANSACTIONS = "transactions";
    public static String TICKETS = "tickets";
    public static String CASHOUT_REQUEST = "payment_requests";
    public static String PAST_EVENTS = "ended_events";

    public static String POSTS_IMAGES = "post_images";
    public static String POSTS_VIDEOS = "post_videos";
    public static String COMMENTS = "comments";
    /**
     * Holds the same text as COMMENTS, so both names point at one collection name.
     */
    public static String REPLIES = "comments";
    public static String LIKE_HISTORY = "likes";
    public static String INTERACTIONS = "interactions";

    public static String NOTIFICATION_KEY = "1";

    public static String EVENT = "event";

    public static String SUBSCRIPTIONS = "subscriptions";
    public static String ADVERTISEMENTS = "advertisement";
    public static String ASSOCIATED_ACCOUNTS = "user_account_roles";

    public static String HYPE_MOBILE_MONEY_ACCOUNT_NUMBER = "233000000000";
    public static String QR_IMAGES_PATH = "QRCode_images";
    
}
