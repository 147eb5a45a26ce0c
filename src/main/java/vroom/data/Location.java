package vroom.data;

/**
 * A place found by a location search: its name and coordinates as text.
 */
public class Location {
    private String name, latitude, longitude;

    public String getName() { return name; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }
}
