/*
 * Holds app-wide state for the Android application: onCreate runs at process start, stores this
 * instance for getInstance, restores the saved night-mode flag and settles which language Lingver
 * applies. The two Retrofit services are built lazily on first request and then cached. Each is
 * built on an OkHttp client from provideOkHttpClient, which adds basic-auth and connectivity
 * interceptors. isInternetAvailable is used both by callers and by that connectivity interceptor.
 */
package vroom.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import vroom.activity.interface2.AdvService;
import vroom.activity.interface2.PassengerService;
import vroom.activity.passenger.NetworkConnectionInterceptor;
import vroom.util.BasicAuthInterceptor;
import vroom.util.GlobalVariable;
import vroom.util.SPUtils;
import vroom.util.Utils;

public class App extends Application {

    public static String defaultLang = "";

    /**
     * Set in onCreate; getInstance reads it, so code that runs after startup gets the running
     * Application object.
     */
    private static App singleton;

    private PassengerService apiService;

    private AdvService apiService2;

    /**
     * Returns the instance stored by onCreate; if called before onCreate has run, it creates and
     * stores a new App instead.
     */
    public static App getInstance() {
        if (singleton == null) {
            singleton = new App();
        }
        return singleton;
    }

    /**
     * In-memory copy of the NIGHT_MODE preference; onCreate loads it and setIsNightModeEnabled
     * keeps the field and the preference in step.
     */
    private boolean isNightModeEnabled = false;
    private Locale locale = null;
    public static final String NIGHT_MODE = "NIGHT_MODE";

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    /**
     * Writes the flag to the default shared preferences under NIGHT_MODE with apply, which saves
     * asynchronously, so onCreate can read it back after a restart.
     */
    public void setIsNightModeEnabled(boolean isNightModeEnabled) {
        this.isNightModeEnabled = isNightModeEnabled;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NIGHT_MODE, isNightModeEnabled);
        editor.apply();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Stored first so getInstance returns this object for everything that follows.
        singleton = this;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean defaultValue = sharedPreferences.getBoolean(NIGHT_MODE, false);
        // Reads the flag saved by setIsNightModeEnabled; when none was saved, both lookups fall
        // back to false.
        isNightModeEnabled = sharedPreferences.getBoolean(NIGHT_MODE, defaultValue);

        // Lingver.init must run before the language check below so that Lingver.getInstance is
        // ready when setLocale is called.
        Lingver.init(this);
        Utils.init(this);

        // Read from the system resources, so this is the device language rather than the app's
        // current locale.
        locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        // A stored -1 is rewritten as 0, so the check below treats it as no language chosen.
        if (SPUtils.getInstance("setting").getInt("user_language") == -1) {
            SPUtils.getInstance("setting").put("user_language", 0);
        }
        String currentLang = locale.getLanguage();
        // The system language is applied only while none has been chosen in Account (the seeded
        // 0). A chosen one (2 or 3) is kept: Lingver.init has already applied it.
        if (SPUtils.getInstance("setting").getInt("user_language") == 0) {
            Lingver.getInstance().setLocale(this, currentLang);
        }
    }

    private void changeLanguage(int langIndex) {
        SPUtils.getInstance("setting").put("user_language", langIndex);
        Intent restart = new Intent(this, this.getClass());
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
    }

    /**
     * Created on first call and kept for the life of this App; both services use the
     * GlobalVariable.API2 base URL, each with its own Retrofit and OkHttp client.
     */
    public PassengerService getApiService() {
        if (apiService == null) {
            apiService = provideRetrofit(GlobalVariable.API2).create(PassengerService.class);
        }

        return apiService;
    }

    public AdvService getApiService2() {
        if (apiService2 == null) {
            apiService2 = provideRetrofit(GlobalVariable.API2).create(AdvService.class);
        }

        return apiService2;
    }

    /**
     * Builds a Retrofit for the given base URL with Gson converters and a fresh client from
     * provideOkHttpClient, so each service gets its own connection pool.
     */
    private Retrofit provideRetrofit(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(provideOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
    }

    public OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, read and write each time out after 30 seconds.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);

        // Adding Auth Interceptor.
        httpClient.addInterceptor(new BasicAuthInterceptor("API_USERNAME", "API_PASSWORD"));

        // Adding Network Interceptor.
        httpClient.addInterceptor(new NetworkConnectionInterceptor() {
            @Override
            public boolean isInternetAvailable() {
                return App.this.isInternetAvailable();
            }

            @Override
            public void onInternetUnavailable() {
                Log.i("BBT","internet is not available");
            }
        });

        return httpClient.build();
    }

    /**
     * Asks the ConnectivityManager for the active network; when there is none, the result is null
     * and the method returns false.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected(); // whether any network connection is available
    }
}
