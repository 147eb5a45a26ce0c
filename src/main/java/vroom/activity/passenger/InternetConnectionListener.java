/*
 * Callback to run when no internet connection is available.
 */
package vroom.activity.passenger;

public interface InternetConnectionListener {
    void onInternetUnavailable();
}
