package vroom.activity.passenger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Lets a request through only while isInternetAvailable says so. Otherwise it calls
 * onInternetUnavailable and fails the call with an IOException.
 */
public abstract class NetworkConnectionInterceptor implements Interceptor, InternetConnectionListener {

    public abstract boolean isInternetAvailable();

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isInternetAvailable()) {
            onInternetUnavailable();
            throw new IOException("No internet connection");
        }
        return chain.proceed(chain.request());
    }
}
