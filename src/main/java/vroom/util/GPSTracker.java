/*
 * Tracks the device position. The constructor registers this listener with each enabled provider,
 * network and GPS, and seeds the position from their last known fixes. onLocationChanged then
 * replaces the position as updates arrive. stopUsingGPS must be called when done; otherwise the
 * LocationManager keeps delivering updates to this object.
 */
package vroom.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import vroom.bobotaxi.passenger.R;

/**
 * Follows the device's position through LocationManager, from GPS and the network provider. The
 * latitude and longitude are 0.0 until a position is known.
 */
public class GPSTracker implements LocationListener {
    /**
     * Updates come at most every 10,000 ms and only after a move of 10 metres or more.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;

    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // If neither permission is granted, nothing is registered, and the getters keep returning
        // 0.0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Network is checked before GPS, so when both have a last fix, GPS's fix wins whatever its
        // age.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                }
            }
        }
    }

    public double getLatitude() {
        // The position is read at call time, so successive calls can return a newer fix.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public void stopUsingGPS() {
        // removeUpdates also accepts a listener that was never registered, so this is harmless
        // after the permission return.
        locationManager.removeUpdates(this);
    }

    /**
     * Asks the user to turn location on, and opens the location settings on yes.
     */
    public static void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.settings, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Whichever provider reports last wins; fixes are not compared by accuracy.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
