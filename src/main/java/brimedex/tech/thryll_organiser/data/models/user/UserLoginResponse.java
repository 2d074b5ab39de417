package brimedex.tech.thryll_organiser.data.models.user;

/**
 * Reply of login, signup, updateUser, requestPasswordReset and saveToken.
 */
public class UserLoginResponse {
    private boolean success;
    private String message;
    private User data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getData() {
        return data;
    }
}
