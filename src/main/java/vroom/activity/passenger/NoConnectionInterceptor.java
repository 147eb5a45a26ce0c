/*
 * An OkHttp interceptor that checks, before every request passes through it, whether the active
 * network offers Wi-Fi or cellular transport. If it does, the request goes on down the chain. If
 * not, it throws an IOException and the network is never tried. The check uses a fresh
 * ConnectivityManager lookup on each call.
 */
package vroom.activity.passenger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NoConnectionInterceptor implements Interceptor {
    Context con;

    /**
     * The context is kept for system service lookups on every request.
     */
    public NoConnectionInterceptor(Context con)
    {

    this.con=con;

    }






    @Override
    public Response intercept(Chain chain) throws IOException {

        Log.i ("BBT" , "Connection check");

        if(isConnectionOn())
        {
            Log.i ("BBT" , "Connection is normal");

            return chain.proceed(chain.request());
        }
        else
        {
            // Offline: a stack trace is logged and the call fails with an IOException.
            Log.i ("BBT" , "Connection is off");

            try {
                throw new Exception("No Internet Connection available");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // IOException is the type intercept may throw, so OkHttp reports it as a failed call,
            // which Retrofit hands to onFailure.
            throw new IOException("No Internet Connection available");
        }



    }

    private boolean isConnectionOn() {

        ConnectivityManager cm=(ConnectivityManager )con.getSystemService(Context.CONNECTIVITY_SERVICE);

        return postAndroidMInternetCheck(cm);
    }

    private boolean preAndroidMInternetCheck(ConnectivityManager conManager){

        boolean connected = false;

        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            activeNetwork.getType();
        }

        return connected;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean postAndroidMInternetCheck(ConnectivityManager conManager)
    {
        Network network = conManager.getActiveNetwork();

        // With no active network, the capabilities are null and the check returns false. A network
        // with only other transports, such as Ethernet, also counts as offline.
        NetworkCapabilities networkCapabilities = conManager.getNetworkCapabilities(network);

        return networkCapabilities != null && ((networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)));
    }
}
