package brimedex.tech.thryll_organiser.data.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import brimedex.tech.thryll_organiser.R;

/**
 * Builds the one Retrofit client of the app. The base URL is the setting R.string.api_base_url.
 * Java callers use getApi(), Kotlin callers read ApiClient.api.
 */
public class ApiClient {
    public static APIService api;

    public static void Initialize(Context context) {
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers are handed to the callers on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(APIService.class);
    }

    public static APIService getApi() {
        return api;
    }
}
