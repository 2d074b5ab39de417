/*
 * Shows the sign-in form, checks the email and password on the device, then passes them to the
 * shared LoginViewPresenter, which answers through onLogin or onError. On success it opens
 * AccountsActivity and finishes itself. If a user id is already stored when the screen is created,
 * it goes straight there. Signup is started for a result, so a sign-up that returns RESULT_OK also
 * closes this screen.
 */
package brimedex.tech.thryll_organiser.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;

public class Login extends AppCompatActivity implements LoginViewContracts.MainLoginView {

    private LoginViewPresenter mActionListener;
    private ProgressBar progressBar;
    /**
     * Request code used to start Signup; onActivityResult compares against it to decide whether to
     * finish.
     */
    private int REQUEST_EXIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        // The presenter is one shared instance, and getInstance points its callbacks at whichever
        // view passed itself last, so results of this request reach this activity only while it is
        // the latest caller.
        this.mActionListener = LoginViewPresenter.getInstance(this);
        this.progressBar = findViewById(R.id.progress_bar);
        EditText emailText = findViewById(R.id.edit_email);
        EditText passwordText = findViewById(R.id.edit_password);
        TextView resetPassword = findViewById(R.id.reset_password);
        TextView signUp = findViewById(R.id.go_to_signup);
        Button login = findViewById(R.id.btn_continue);

        resetPassword.setOnClickListener(v -> {
            PasswordResetDialogFragment passwordResetDialogFragment = new PasswordResetDialogFragment();
            passwordResetDialogFragment.show(getSupportFragmentManager(), passwordResetDialogFragment.getTag());
        });

        signUp.setOnClickListener(view -> {
            Intent signupIntent = new Intent(Login.this, Signup.class);
            startActivityForResult(signupIntent, REQUEST_EXIT);
        });

        login.setOnClickListener(v -> {
            emailText.clearFocus();
            passwordText.clearFocus();
            // The email is trimmed but the password is not, so leading or trailing spaces stay
            // part of the password.
            String email = emailText.getText().toString().trim();
            String password = passwordText.getText().toString();

            // Only the first failing check shows a message per tap: an invalid email hides any
            // password problem until the email passes.
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast("Please provide a valid email");
                emailText.requestFocus();
            } else if (password.isEmpty()) {
                toast("Please fill in your password");
                passwordText.requestFocus();
            } else {
                // The progress bar is hidden again only by showLoginSuccess or showLoginError,
                // which the presenter reaches through onLogin or onError.
                progressBar.setVisibility(View.VISIBLE);
                mActionListener.verifyLoginCredentials(Login.this, email, password);
            }
        });

        // A stored user id skips the form: showLoginSuccess starts AccountsActivity and finishes
        // this activity during creation.
        if (UserUtils.isUserIdSet(this)) {
            Login.this.showLoginSuccess();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signup rebinds the shared presenter to itself, so binding again on resume sends later
        // callbacks back to this screen after returning.
        this.mActionListener = LoginViewPresenter.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signup sets RESULT_OK only in its onLogin, so leaving Signup by back navigation keeps
        // this screen open.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    public void showLoginSuccess() {
        this.progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(Login.this, AccountsActivity.class);
        startActivity(intent);
        finish();
    }

    public void showLoginError(String message) {
        this.progressBar.setVisibility(View.GONE);
        toast(message);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String errorMessage) {
        showLoginError(errorMessage);
    }

    @Override
    public void onLogin() {
        showLoginSuccess();
    }
}
