/*
 * Gson writes the two fields as the email and password keys of the body.
 */
package brimedex.tech.thryll_organiser.data.models.user;

/**
 * JSON body of login.
 */
public class LoginCredentials {
    private String email;
    private String password;

    public LoginCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
