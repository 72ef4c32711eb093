package app.upload;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the repositories the app's Retrofit, configured like ApiService's (same base URL and
 * session headers), to create their own service interfaces from.
 */
public final class ApiClient {

    private static ApiClient instance;

    private final Retrofit retrofit;

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiService.SessionHeaders()).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
