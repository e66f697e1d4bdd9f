package com.fenlenor.tjej.api;

import android.os.Handler;
import android.os.Looper;

import com.fenlenor.tjej.utils.KvDataUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * 网络请求管理：ApiManager.getInstance().create(ApiService.class)
 * The base URL is a setting: system property "tjej.api.url", by default the server on this
 * machine, "http://127.0.0.1:8080/". Every request carries the stored Authorization
 * ("token_type access_token") once the user has logged in. Callbacks run on the main thread.
 * Every ApiService method answers Call<ResponseBody>, so Retrofit's built-in converters suffice.
 */
public class ApiManager {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static ApiManager instance;

    private final String baseUrl;
    private final Retrofit retrofit;

    private ApiManager(String baseUrl) {
        this.baseUrl = baseUrl;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String authorization = KvDataUtil.GetAuthorization();
                    if (!authorization.isEmpty()) {
                        request = request.newBuilder().header("Authorization", authorization).build();
                    }
                    return chain.proceed(request);
                })
                .build();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .build();
    }

    public static String getBaseUrl() {
        return System.getProperty("tjej.api.url", DEFAULT_BASE_URL);
    }

    public static synchronized ApiManager getInstance() {
        // Rebuilt when the setting has changed since the last request.
        String url = getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiManager(url);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
