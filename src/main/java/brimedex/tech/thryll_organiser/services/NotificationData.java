/*
 * Keys and names for FCM data messages: FcmService reads ORGANISER_ID and EVENT_ID from purchase
 * messages, and the remaining values equal the same-named NotificationActions constants.
 */
package brimedex.tech.thryll_organiser.services;

public class NotificationData {
    public static final String ORGANISER_ID = "organiser_id";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_APPROVED = "EVENT_APPROVED";
    public static final String EVENT_CREATED = "EVENT_CREATED";
    public static final String EVENT_UPDATED = "EVENT_UPDATED";
    public static final String EVENT_DECLINED = "EVENT_DECLINED";
    public static final String NEW_MEMBER = "NEW_MEMBER";
}
