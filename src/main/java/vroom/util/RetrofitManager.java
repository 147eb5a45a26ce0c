/*
 * Provides one shared, eagerly created instance through getInstance; its private constructor
 * configures an OkHttp client with a twenty-second connect timeout and a connectivity interceptor,
 * and the two getters hand out the passenger and advertising service fields.
 */
package vroom.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import vroom.activity.interface2.AdvService;
import vroom.activity.interface2.PassengerService;
import vroom.activity.passenger.NetworkConnectionInterceptor;

public class RetrofitManager {

    private PassengerService myAPIService;
    private AdvService myAPIService2;
    /**
     * Created during class initialization, so getInstance needs no locking and never builds a
     * second instance.
     */
    private static RetrofitManager mInstance = new RetrofitManager();

    /**
     * Private so that instances come only from the static field.
     */
    private RetrofitManager() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new NetworkConnectionInterceptor() {
                    @Override
                    public boolean isInternetAvailable() {
                        return false;
                    }

                    @Override
                    public void onInternetUnavailable() {
                    }
                })
                .build();
    }

    public static RetrofitManager getInstance() {
        return mInstance;
    }

    public PassengerService getAPI() {
        return myAPIService;
    }
    public AdvService getAPI2() {
        return myAPIService2;
    }
}
