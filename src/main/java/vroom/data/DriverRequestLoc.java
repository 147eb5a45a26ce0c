package vroom.data;

/**
 * The assigned driver's position for a ride (passenger/getDriverLoc). status "1" while accepted.
 */
public class DriverRequestLoc {
    private String driverLat, driverLng, status, driverLoc;

    public String getDriverLat() { return driverLat; }

    public String getDriverLng() { return driverLng; }

    public String getStatus() { return status; }

    public String getDriverLoc() { return driverLoc; }
}
