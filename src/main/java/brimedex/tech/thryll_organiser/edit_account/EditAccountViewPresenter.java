/*
 * Turns the edit-account form values into multipart request parts and sends them to the account
 * update endpoint, then reports the outcome back to the view. updateAccount builds one text or
 * JSON part per field plus an optional image part and hands them all to submitData. submitData
 * enqueues the Retrofit call, and each branch of its callback calls either onAccountUpdated or
 * onUpdateFailed on the view. The only state kept is the view given to the constructor.
 */
package brimedex.tech.thryll_organiser.edit_account;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.create_account.CreateAccountViewPresenter;
import brimedex.tech.thryll_organiser.data.models.account.CreateAccountResponse;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.utils.StringUtils;

public class EditAccountViewPresenter implements EditAccountViewContracts.UserActionsListener {

    private static String TAG = CreateAccountViewPresenter.class.getSimpleName();

    /**
     * Receives the result callbacks; set once in the constructor.
     */
    private EditAccountViewContracts.View mMainView;

    public EditAccountViewPresenter(EditAccountViewContracts.View mMainView) {
        this.mMainView = mMainView;
    }

    @Override
    public void updateAccount(Context context, EventAccount oldAccount,
                              String accountName,
                              String accountBio,
                              List<Integer> eventCategories,
                              String accountNumber,
                              String accountMail,
                              String accountWebsite,
                              Uri profilePicUri) {

        // Categories are serialized as a JSON array in a part typed application/json, so a
        // selection of 1, 4 and 7 is sent as [1,4,7]; the other fields are sent as text/plain.
        Gson gson = new Gson();
        MediaType mediaType = MediaType.parse("application/json");
        MediaType textMediaType = MediaType.parse("text/plain");
        String newAccountCats = "" + gson.toJson(eventCategories);

        //create request bodies
        RequestBody newEventAccountCats = RequestBody.create(mediaType, newAccountCats);
        RequestBody requestAccountName = RequestBody.create(textMediaType, accountName);
        // The number and website go through the StringUtils formatters before being wrapped; the
        // name, mail and bio are sent exactly as typed.
        RequestBody requestAccountNumber = RequestBody.create(textMediaType, StringUtils.formatNumber(accountNumber));
        RequestBody requestAccountMail = RequestBody.create(textMediaType, accountMail);
        RequestBody requestAccountBio = RequestBody.create(textMediaType, accountBio);
        RequestBody requestWebsite = RequestBody.create(textMediaType, StringUtils.formatWebsite(accountWebsite));

        // Stays null when no new picture was picked, and is passed on as null in that case.
        MultipartBody.Part imageFile = null;
        if (profilePicUri != null) {
            // The URI's path is used directly as a file path, so this expects a file URI such as
            // the one the cropper returns.
            File imgFile = new File(profilePicUri.getPath());
            // create RequestBody instance from imgFile
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imgFile);

            // MultipartBody.Part is used to send also the actual file name
            imageFile = MultipartBody.Part.createFormData("accountImageUrl", imgFile.getName(), requestFile);
        }

        submitData(requestAccountName,requestAccountNumber,requestAccountMail,requestAccountBio,requestWebsite,newEventAccountCats,imageFile);
    }

    /**
     * The parts arrive already built, in the order the API method takes them; the result comes
     * back only through the view callbacks, which Retrofit on Android runs on the main thread.
     */
    private void submitData(RequestBody requestAccountName, RequestBody requestAccountNumber, RequestBody requestAccountMail, RequestBody requestAccountBio, RequestBody requestWebsite, RequestBody newEventAccountCats, MultipartBody.Part imageFile) {

        // The account id is read from AccountsManager at send time, not taken from the
        // oldAccount argument.
        ApiClient
                .getApi()
                .updateAccount(AccountsManager.getActiveAccountId(),
                        requestAccountName,
                        requestAccountNumber,
                        requestAccountMail,
                        requestAccountBio,
                        requestWebsite,
                        newEventAccountCats,
                        imageFile)
                .enqueue(new Callback<CreateAccountResponse>() {
                    @Override
                    public void onResponse(Call<CreateAccountResponse> call, Response<CreateAccountResponse> response) {

                        // Failure is checked at two levels: a non-2xx status goes to the else
                        // branch with the HTTP status message, while a 2xx reply whose body
                        // reports isSuccess false passes on the server's own message.
                        if (response.isSuccessful()) {

                            if (response.body().isSuccess()){
                                //update local data
                                mMainView.onAccountUpdated(response.body().getData());
                            } else {
                                //an error occurred
                                mMainView.onUpdateFailed(response.body().getMessage());
                            }

                        } else {
                            Log.e(TAG, "Create query unsuccessful: " + response.message());
                            mMainView.onUpdateFailed(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateAccountResponse> call, Throwable t) {

                        // Covers requests that got no response at all, such as no network; the
                        // exception message passed on may be null.
                        Log.e(TAG, "Create query failed: " + t.getMessage());
                        mMainView.onUpdateFailed(t.getMessage());
                    }
                });
    }
}
