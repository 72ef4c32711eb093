package app.upload;

import android.text.TextUtils;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's REST client: one Retrofit HubApiService, built on first use. The base URL is the
 * system property api.base.url when set, else the string resource api_base_url. Each request
 * carries the signed-in user's token, tenant and language unless the call gives its own, and
 * every PostProcessable in an answer is post-processed once read.
 */
public class ApiService {

    private static HubApiService hubApiService;

    public static synchronized HubApiService getInstance() {
        if (hubApiService == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SessionHeaders()).build();
            hubApiService = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(client)
                    // callbacks of enqueued calls on the main thread, as Retrofit does on Android itself (any VM)
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HubApiService.class);
        }
        return hubApiService;
    }

    /**
     * Drops the client, so the next getInstance builds one for the current settings.
     */
    public static synchronized void reset() {
        hubApiService = null;
    }

    public static String baseUrl() {
        String url = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(url)) {
            url = HENetworkApp.getAppContext().getString(R.string.api_base_url);
        }
        return url;
    }

    static class SessionHeaders implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            addIfMissing(request, builder, "Authorization",
                    TextUtils.isEmpty(NewPreferenceHelper.accessToken) ? null : "Bearer " + NewPreferenceHelper.accessToken);
            addIfMissing(request, builder, "tenant", NewPreferenceHelper.tenantSubdomain);
            addIfMissing(request, builder, "Accept-Language", NewPreferenceHelper.languageCode);
            return chain.proceed(builder.build());
        }

        private static void addIfMissing(Request request, Request.Builder builder, String name, String value) {
            if (request.header(name) == null && !TextUtils.isEmpty(value)) {
                builder.header(name, value);
            }
        }
    }
}
