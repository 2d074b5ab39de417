/*
 * Turns the account form values into multipart request parts, sends them through the API's
 * createAccount call and reports the outcome to the view. createAccount builds the parts:
 * plain-text fields, JSON arrays for the categories and for the role list, and an optional image
 * file part. submitData then enqueues the request asynchronously. Each callback path ends in one
 * call to either onAccountCreated or onCreateFailed on the view.
 */
package brimedex.tech.thryll_organiser.create_account;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.data.FirebaseEnums.UserRole;
import brimedex.tech.thryll_organiser.data.models.account.CreateAccountResponse;
import brimedex.tech.thryll_organiser.data.models.members_roles.AccountRole;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.APIService;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.utils.StringUtils;

import tech.brimedex.trotro_diaries.login.CreateAccountViewContracts;

/**
 * Listens to user actions from the account creation UI, submits the account data and updates the
 * UI as required.
 */
public class CreateAccountViewPresenter implements CreateAccountViewContracts.UserActionsListener {
    private static String TAG = CreateAccountViewPresenter.class.getSimpleName();
    private CreateAccountViewContracts.View mMainView;
    private APIService api;

    public CreateAccountViewPresenter(CreateAccountViewContracts.View mainView) {
        mMainView = mainView;
        // The API client is fetched once and reused for every submission from this presenter.
        api = ApiClient.getApi();
    }

    @Override
    public void createAccount(Context context, String name, String bio, List<Integer> categories,
                              String contactNumber, String contactMail, String website, Uri image) {
        Gson gson = new Gson();
        MediaType jsonType = MediaType.parse("application/json");
        MediaType textType = MediaType.parse("text/plain");
        // The role list has a single entry, the current user as OWNER, so the creator owns the new
        // account. Gson serializes it into a JSON array, and the category indices become an array
        // such as [0,3,5].
        List<AccountRole> roles = new ArrayList<>();
        roles.add(new AccountRole(UserUtils.GetUserId(context), UserRole.OWNER));
        String accounts = gson.toJson(roles) + "";
        String cats = gson.toJson(categories) + "";

        RequestBody userId = RequestBody.create(textType, UserUtils.GetUserId(context));
        RequestBody categoriesBody = RequestBody.create(jsonType, cats);
        RequestBody accountRoles = RequestBody.create(jsonType, accounts);
        RequestBody accountName = RequestBody.create(textType, name);
        // The phone number and website go through the StringUtils formatters before sending. The
        // other text fields are sent as entered.
        RequestBody telephone = RequestBody.create(textType, StringUtils.formatNumber(contactNumber));
        RequestBody email = RequestBody.create(textType, contactMail);
        RequestBody accountBio = RequestBody.create(textType, bio);
        RequestBody webObj = RequestBody.create(textType, StringUtils.formatWebsite(website));
        Log.d(TAG, "Dates json: " + accounts);

        if (image != null) {
            File imageFile = new File(image.getPath());
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("accountImageUrl", imageFile.getName(), fileBody);
            submitData(userId, accountName, telephone, email, accountBio, webObj, categoriesBody, accountRoles, filePart);
        } else {
            submitData(userId, accountName, telephone, email, accountBio, webObj, categoriesBody, accountRoles, null);
        }
    }

    private void submitData(RequestBody userId, RequestBody accountName, RequestBody telephone, RequestBody email,
                            RequestBody accountBio, RequestBody webObj, RequestBody categoriesBody,
                            RequestBody accountRoles, MultipartBody.Part filePart) {
        // enqueue returns at once, and the response arrives later through this callback, so the
        // view has to stay ready for either outcome.
        api.createAccount(userId, accountName, telephone, email, accountBio, webObj, 0, categoriesBody, accountRoles, filePart).enqueue(new Callback<CreateAccountResponse>() {
            @Override
            public void onResponse(Call<CreateAccountResponse> call, Response<CreateAccountResponse> response) {
                // There are three failure paths: a non-2xx HTTP status reports response.message(),
                // a body with success false reports the body's message, and a transport error
                // (onFailure) reports the throwable's message.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        mMainView.onAccountCreated(response.body().getData());
                    } else {
                        mMainView.onCreateFailed(response.body().getMessage());
                    }
                } else {
                    Log.e(TAG, "Create query unsuccessful: " + response.message());
                    mMainView.onCreateFailed(response.message());
                }
            }

            @Override
            public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
                Log.e(TAG, "Create query failed: " + t.getMessage());
                mMainView.onCreateFailed(t.getMessage());
            }
        });
    }
}
