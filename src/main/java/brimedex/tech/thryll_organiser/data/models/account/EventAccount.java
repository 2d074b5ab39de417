/*
 * Event account record shaped for Gson: each field's @SerializedName gives the JSON key it is read
 * from and written to, so renaming a Java field leaves the JSON format unchanged. The getters and
 * setters only read and write fields, with no validation or copying. Serializable lets the whole
 * object also pass through Java serialization.
 */
package brimedex.tech.thryll_organiser.data.models.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EventAccount implements Serializable {


    /**
     * Filled from the JSON key "_id", not "id"; changing the annotation would leave this null
     * after parsing.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("creatorId")
    private String creatorId;

    @SerializedName("accountName")
    private String accountName;

    @SerializedName("accountNumber")
    private String accountNumber;

    @SerializedName("accountBio")
    private String accountBio;

    @SerializedName("accountMail")
    private String accountMail;

    @SerializedName("accountWebsite")
    private String accountWebsite;

    /**
     * Category codes as integers; the class has no constructor that sets it, so it stays null when
     * the key is missing and callers should check before iterating.
     */
    @SerializedName("eventCategories")
    private List<Integer> eventCategories;

    @SerializedName("accountImageUrl")
    private String accountImageUrl;

    /**
     * Plain int, so a missing key parses as 0, which cannot be told apart from an explicit 0.
     */
    @SerializedName("accountType")
    private int accountType;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountBio() {
        return accountBio;
    }

    public void setAccountBio(String accountBio) {
        this.accountBio = accountBio;
    }

    public String getAccountMail() {
        return accountMail;
    }

    public void setAccountMail(String accountMail) {
        this.accountMail = accountMail;
    }

    public String getAccountWebsite() {
        return accountWebsite;
    }

    public void setAccountWebsite(String accountWebsite) {
        this.accountWebsite = accountWebsite;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this account.
     */
    public List<Integer> getEventCategories() {
        return eventCategories;
    }

    public void setEventCategories(List<Integer> eventCategories) {
        this.eventCategories = eventCategories;
    }

    public String getAccountImageUrl() {
        return accountImageUrl;
    }

    public void setAccountImageUrl(String accountImageUrl) {
        this.accountImageUrl = accountImageUrl;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
