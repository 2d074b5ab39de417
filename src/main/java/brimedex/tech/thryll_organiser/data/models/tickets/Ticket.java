/*
 * Ticket record parsed from JSON by Gson, adding ownership, timing, transfer and usage fields to
 * those it inherits from Item. Each @SerializedName fixes the JSON key, and two keys differ from
 * the Java names: "_id" fills ticketId and "qrCode" fills code. The accessors only read and write
 * fields, so any rule about when a ticket is active, expired or used has to be applied by the code
 * that calls them.
 */
package brimedex.tech.thryll_organiser.data.models.tickets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Item;

public class Ticket extends Item implements Serializable {

    @SerializedName("_id")
    private String ticketId;
    @SerializedName("ownerId")
    private String ownerId;
    @SerializedName("perks")
    private List<Perk> perks;
    /**
     * Primitive longs: when a key is absent they stay at 0, so code comparing them with a current
     * time sees 0 for an unset value rather than a real instant.
     */
    @SerializedName("expiryTime")
    private long expiryTime;
    @SerializedName("activeTime")
    private long activeTime;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("eventCode")
    private String eventCode;
    @SerializedName("senderId")
    private String senderId;
    @SerializedName("receiverId")
    private String receiverId;
    /**
     * Primitive boolean and int: a missing "inUse" reads as false and a missing "useCount" as 0.
     */
    @SerializedName("inUse")
    private boolean inUse;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("useCount")
    private int useCount;
    /**
     * Filled from the key "qrCode"; getCode and setCode read and write it under the shorter field
     * name.
     */
    @SerializedName("qrCode")
    private String code;





    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }




    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the held list, not a copy, so edits through it change this ticket.
     */
    public List<Perk> getPerks() {
        return perks;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
