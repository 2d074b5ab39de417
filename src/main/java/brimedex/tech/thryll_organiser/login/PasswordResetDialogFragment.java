/*
 * Bottom-sheet dialog that asks for an email, checks its format and posts a password-reset request
 * through ApiClient. A progress bar shows while the request runs. On success it toasts and
 * dismisses itself. Otherwise it shows one generic failure toast and stays open for another try.
 */
package brimedex.tech.thryll_organiser.login;

import android.app.Dialog;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;

public class PasswordResetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = PasswordResetDialogFragment.class.getSimpleName();
    EditText emailText;
    ProgressBar progressBar;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_password_reset, null);
        dialog.setContentView(contentView);
        this.progressBar = contentView.findViewById(R.id.progress_bar);
        // Hidden until a valid email is submitted.
        this.progressBar.setVisibility(View.GONE);
        emailText = contentView.findViewById(R.id.edit_email);
        Button contin = contentView.findViewById(R.id.btn_continue);
        ImageView btnBack = contentView.findViewById(R.id.btn_back);

        contin.setOnClickListener(view -> {
            emailText.clearFocus();
            // Unlike the login screen, the email is not trimmed, so surrounding spaces make the
            // pattern check fail.
            String email = emailText.getText().toString();

            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast("Please provide a valid email");
                emailText.requestFocus();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                sendResetLink(email);
            }
        });

        btnBack.setOnClickListener(v -> dismiss());
    }

    private void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void sendResetLink(String email) {
        // The server's message is never read; success needs a non-null body with isSuccess true.
        ApiClient.getApi().requestPasswordReset(email).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserLoginResponse> call, @NonNull Response<UserLoginResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    toast("Reset link sent to your mail");
                    dismiss();
                } else {
                    // An unsuccessful body, a missing body and a network failure all show the same
                    // text, so the user cannot tell them apart.
                    progressBar.setVisibility(View.GONE);
                    toast("Failed to send link. Please try again");
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserLoginResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                toast("Failed to send link. Please try again");
            }
        });
    }

}
