package com.pelnerel.elearning.util.di.module;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.data.AppPreferences;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Supplies app-wide objects: the Application it was built with, the default SharedPreferences, a
 * Retrofit builder and the NetworkCallManager.
 */
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application;
    }

    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.application);
    }

    @Singleton
    public Retrofit.Builder provideRetrofit() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(40, TimeUnit.SECONDS);
        httpClient.readTimeout(40, TimeUnit.SECONDS);
        httpClient.writeTimeout(40, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        // Retrofit rejects a base URL without a trailing slash. A relative endpoint "Courses"
        // resolves to .../Api/Courses, but "/Courses" would drop the "Api/" segment.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("elearning.host", "https://api.elearning.example") + "/Api/")
                .client(client)
                // Callbacks on the main thread, as Retrofit does by itself only when it detects Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        // A builder is returned, not a Retrofit, so the receiver still has to call build().
        return retrofit;
    }

    @Singleton
    public NetworkCallManager provideNetworkCallManager(Retrofit.Builder retrofit, Application application, AppPreferences appPreferences) {

        // The bound Application must be an ApplicationManager, or this cast throws
        // ClassCastException.
        return new NetworkCallManager(retrofit, (ApplicationManager) application, appPreferences);

    }
}
