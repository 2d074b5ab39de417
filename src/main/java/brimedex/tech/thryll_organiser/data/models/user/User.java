package brimedex.tech.thryll_organiser.data.models.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user or an account member. Serializable because members are cached to disk.
 */
public class User implements Serializable {

    /**
     * The server's id key is "_id". getUserId and getId both return it.
     */
    @SerializedName("_id")
    private String userId;
    private String name;
    private String username;
    private String email;
    private String bio;
    /**
     * The JSON key is "userMobile", the same name updateUser sends it under.
     */
    @SerializedName("userMobile")
    private String phoneNumber;
    /**
     * Boxed so that a user without a gender reads as null.
     */
    private Integer gender;
    private String profilePicUri;
    private String ighandle;
    private String currentCity;

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getProfilePicUri() {
        return profilePicUri;
    }

    public void setProfilePicUri(String profilePicUri) {
        this.profilePicUri = profilePicUri;
    }

    public void setIghandle(String ighandle) {
        this.ighandle = ighandle;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }
}
