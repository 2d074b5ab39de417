/*
 * Keeps one shared instance that sends login and sign-up requests asynchronously through
 * ApiClient's Retrofit API and reports to the view most recently given to getInstance. Both flows
 * count a non-null body whose isSuccess is true as success: the view's onLogin is called, then the
 * returned user data is saved through UserUtils and FcmService sends the device registration. Any
 * other response reaches onError with the server's message or the HTTP reason phrase. A network
 * failure reaches onError with the throwable's message.
 */
package brimedex.tech.thryll_organiser.login;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.data.models.user.LoginCredentials;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.services.FcmService;

public class LoginViewPresenter implements LoginViewContracts.UserActionsListener {

    /**
     * Created lazily by the first getInstance(view) call and then reused for every later caller.
     */
    private static LoginViewPresenter instance;
    /**
     * Replaced on every getInstance(view) call, so a callback goes to the latest bound view, which
     * need not be the one that started the request.
     */
    private LoginViewContracts.MainLoginView mMainView;
    private static String TAG = LoginViewPresenter.class.getSimpleName();


    public static LoginViewPresenter getInstance(LoginViewContracts.MainLoginView mainView) {
        if (instance == null) {
            instance = new LoginViewPresenter();
        }

        instance.mMainView = mainView;
        return instance;
    }


    /**
     * Returns null until getInstance(view) has run at least once.
     */
    public static LoginViewPresenter getInstance() {
        return instance;
    }


    @Override
    public void verifyLoginCredentials(final Context context, String email, String password) {
        // enqueue runs the call asynchronously; on Android, Retrofit delivers onResponse and
        // onFailure on the main thread, which the view callbacks rely on to touch widgets.
        ApiClient.getApi().login(new LoginCredentials(email, password)).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserLoginResponse> call, @NonNull Response<UserLoginResponse> response) {
                // A 2xx body with isSuccess false falls through to the error branch, like a
                // missing body.
                if (response.body() != null && response.body().isSuccess()) {
                    mMainView.onLogin();
                    UserUtils.saveUser(context, response.body().getData());
                    FcmService.sendRegistrationToServer(context);
                } else {
                    // The server's own message is preferred; when the body or its message is null,
                    // response.message() (the HTTP reason phrase, which may be empty) is shown
                    // instead.
                    if (response.body() != null && response.body().getMessage() != null) {
                        Log.e(TAG, "Login error: " + response.body().getMessage());
                        mMainView.onError(response.body().getMessage());
                    } else {
                        Log.e(TAG, "Login error: " + response.message());
                        mMainView.onError(response.message());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserLoginResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Login failed: " + t.getMessage());
                // getMessage() may be null, so the view can receive a null error message.
                mMainView.onError(t.getMessage());
            }
        });
    }


    @Override
    public void createUserWithCredentials(final Context context, String name, String username, String email, String password, String imagePath) {
        // Each text field is sent as its own text/plain part of a multipart request.
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody nameRequest = RequestBody.create(mediaType, name);
        RequestBody usernameRequest = RequestBody.create(mediaType, username);
        RequestBody emailRequest = RequestBody.create(mediaType, email);
        RequestBody passwordRequest = RequestBody.create(mediaType, password);

        // imagePath is read as a file-system path because it is wrapped in a File. It is not
        // resolved as a content URI.
        if (imagePath != null) {
            File image = new File(imagePath);
            RequestBody imageRequest = RequestBody.create(MediaType.parse("image/*"), image);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("profilePicUri", image.getName(), imageRequest);
            submitData(context, nameRequest, usernameRequest, emailRequest, passwordRequest, imagePart);
        } else {
            submitData(context, nameRequest, usernameRequest, emailRequest, passwordRequest, null);
        }
    }


    /**
     * Shared by both branches of createUserWithCredentials; imagePart is null when no picture was
     * chosen.
     */
    private void submitData(final Context context, RequestBody nameRequest, RequestBody usernameRequest, RequestBody emailRequest,
                            RequestBody passwordRequest, MultipartBody.Part imagePart) {
        ApiClient.getApi().signup(nameRequest, usernameRequest, emailRequest, passwordRequest, imagePart).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserLoginResponse> call, @NonNull Response<UserLoginResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    // Success is handled exactly as in login, so a completed sign-up also signs
                    // the user in and saves them.
                    mMainView.onLogin();
                    UserUtils.saveUser(context, response.body().getData());
                    FcmService.sendRegistrationToServer(context);
                } else {
                    // Retrofit leaves body() null for non-2xx responses: the HTTP reason phrase is
                    // shown then.
                    String message = response.body() != null ? response.body().getMessage() : response.message();
                    Log.e(TAG, "Create user unsuccessful: " + message);
                    mMainView.onError(message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserLoginResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Create query failed: " + t.getMessage());
                // Same null-message case as in login: the throwable may carry no message.
                mMainView.onError(t.getMessage());
            }
        });
    }

}
