package brimedex.tech.thryll_organiser.data.models;

/**
 * JSON body of saveToken: the user and the push token of this device.
 */
public class UserToken {
    private String userId;
    private String token;

    public UserToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
