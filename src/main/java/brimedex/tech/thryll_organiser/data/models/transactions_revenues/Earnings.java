/*
 * Revenue record for one payment, read from and written to JSON by Gson. Every field carries
 * @Expose, so it is still included when Gson is set to skip unannotated fields, and
 * @SerializedName, which for several fields names a key unlike the Java name. Amounts and flags
 * are stored exactly as given: nothing here checks that the two shares add up to the total.
 */
package brimedex.tech.thryll_organiser.data.models.transactions_revenues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Earnings implements Serializable {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("datePaid")
    private long datePaid;

    /**
     * Boxed Boolean from the key "isPaid": null when the key is absent, so it has three states,
     * and unboxing a null into a boolean throws NullPointerException.
     */
    @Expose
    @SerializedName("isPaid")
    private Boolean paidToOrganiser;

    /**
     * The key "totalAmount" fills the field named totalRevenue, so the JSON and Java names differ.
     */
    @Expose
    @SerializedName("totalAmount")
    private double totalRevenue;

    @Expose
    @SerializedName("amountForOrganiser")
    private double amountForOrganiser;
    @Expose

    @SerializedName("amountForThryll")
    private double amountForThryll;

    @Expose
    @SerializedName("eventCode")
    private String eventCode;

    @Expose
    @SerializedName("eventAccountId")
    private String eventAccountId;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * The key "paymentType" fills this field named type.
     */
    @Expose
    @SerializedName("paymentType")
    private String type;

    /**
     * Boxed like paidToOrganiser: null when "isPayoutRequest" is missing, so test for null before
     * using it as a condition.
     */
    @Expose
    @SerializedName("isPayoutRequest")
    private Boolean payoutRequested;


    /**
     * Returns the wrapper as stored, which may be null.
     */
    public Boolean getPaidToOrganiser() {
        return paidToOrganiser;
    }

    public void setPaidToOrganiser(Boolean paidToOrganiser) {
        this.paidToOrganiser = paidToOrganiser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDatePaid() {
        return datePaid;
    }

    public void setDatePaid(long datePaid) {
        this.datePaid = datePaid;
    }

    public double getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public double getAmountForOrganiser() {
        return amountForOrganiser;
    }

    public void setAmountForOrganiser(double amountForOrganiser) {
        this.amountForOrganiser = amountForOrganiser;
    }

    public double getAmountForThryll() {
        return amountForThryll;
    }

    public void setAmountForThryll(double amountForThryll) {
        this.amountForThryll = amountForThryll;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventAccountId() {
        return eventAccountId;
    }

    public void setEventAccountId(String eventAccountId) {
        this.eventAccountId = eventAccountId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getPayoutRequested() {
        return payoutRequested;
    }

    public void setPayoutRequested(Boolean payoutRequested) {
        this.payoutRequested = payoutRequested;
    }
}
