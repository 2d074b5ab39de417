package brimedex.tech.thryll_organiser.data.models.events;

import java.io.Serializable;
import java.util.List;

import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;

/**
 * An event as the server returns it. Also the body of updateEvent, where only the changed fields
 * are set: every field is an object type, so unset ones stay null and are left out of the JSON.
 */
public class Event implements Serializable {
    private String _id;
    private String eventCode;
    private String eventName;
    private String description;
    private String venue;
    private String city;
    private Double latitude;
    private Double longitude;
    private List<EventDate> eventdates;
    private List<TicketOption> tickets;
    private List<String> images;
    private String icon;
    private String previewImage;
    /**
     * An EventStatus code.
     */
    private Integer eventStatus;
    private Boolean isFree;
    private Long timeStamp;
    private Long liveDate;

    public String get_id() {
        return _id;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the stored list itself; the date adapters add to and remove from it.
     */
    public List<EventDate> getEventdates() {
        return eventdates;
    }

    public List<TicketOption> getTickets() {
        return tickets;
    }

    public List<String> getImages() {
        return images;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    /**
     * Kotlin reads this as isFree.
     */
    public Boolean getIsFree() {
        return isFree;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public Long getLiveDate() {
        return liveDate;
    }
}
