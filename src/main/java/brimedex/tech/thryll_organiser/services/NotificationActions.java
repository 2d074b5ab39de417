/*
 * Holds the string values carried under the "action" key of FCM data messages; FcmService's switch
 * compares each incoming action against EVENT_PURCHASE.
 */
package brimedex.tech.thryll_organiser.services;

public class NotificationActions {
    public static final String EVENT_PURCHASE = "EVENT_PURCHASE";
    public static final String EVENT_ADDED = "EVENT_ADDED";
    public static final String EVENT_CREATED = "EVENT_CREATED";
    public static final String EVENT_UPDATED = "EVENT_UPDATED";
    public static final String EVENT_APPROVED = "EVENT_APPROVED";
    public static final String EVENT_DECLINED = "EVENT_DECLINED";
    public static final String NEW_MEMBER = "NEW_MEMBER";
}
