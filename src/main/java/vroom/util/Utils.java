/*
 * Holds static checks and notices shared by screens: network and GPS state, number and email
 * format, and a no-internet message. The only state is the application context that init stores
 * and that getApp hands to SPUtils.
 */
package vroom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import vroom.bobotaxi.passenger.R;

/**
 * Static helpers. init must run first (App.onCreate): SPUtils reads its preferences through the
 * application context kept here.
 */
public class Utils {
    private static Context app;

    public static void init(Context context) {
        // Keeping the application context rather than the one passed means no activity is held
        // after it is destroyed.
        app = context.getApplicationContext();
    }

    static Context getApp() {
        return app;
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is reported as no connection instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A dialog on an activity; a toast on any other context, which can't show a dialog.
     */
    public static void showNoInternetDialog(Context context) {
        // A finishing activity can no longer show a dialog, so it also gets the toast.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.no_internet)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNumeric(String s) {
        // After trimming, this allows an optional minus, digits and an optional decimal part: "-3"
        // and " 4.50 " pass, while "4." and "1e3" do not.
        return s != null && s.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isGPSOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network location alone reports false.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
