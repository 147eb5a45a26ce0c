/*
 * Stands in for Geocoder in Robolectric tests with three fixed places. A name search matches a
 * case-insensitive substring of each place's feature name. A reverse lookup returns the one place
 * nearest the point. The tests build their expected ride forms from these same Address constants,
 * so what a screen sends can be compared with them.
 */
package vroom;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A geocoder backend for the tests: a few Hong Kong places, found by name or as the nearest to a
 * point.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    public static final Address CENTRAL = place("Central Pier", "Man Kwong Street", "Central", 22.2870, 114.1610);
    public static final Address AIRPORT = place("Airport", "Sky Plaza Road", "Chek Lap Kok", 22.3080, 113.9185);
    public static final Address MONG_KOK = place("Mong Kok", "Nathan Road", "Mong Kok", 22.3193, 114.1694);
    private static final Address[] PLACES = {CENTRAL, AIRPORT, MONG_KOK};

    private static Address place(String name, String street, String district, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setFeatureName(name);
        a.setThoroughfare(street);
        a.setSubThoroughfare("1");
        a.setSubLocality(district);
        a.setAddressLine(0, "1 " + street + ", " + district);
        a.setCountryCode("HK");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        // Reporting the geocoder as present lets code that checks isPresent go on to call it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            // Only the query is trimmed. Adding stops at max, so with max 1 only the first match
            // in PLACES order is kept. An empty query matches every place.
            if (a.getFeatureName().toLowerCase().contains(name.trim().toLowerCase()) && found.size() < max) found.add(a);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        Address nearest = PLACES[0];
        for (Address a : PLACES) {
            // Distance is plain Euclidean on degrees. openBookingScreen's point 22.2871, 114.1612
            // is nearest CENTRAL. max is not used: the list always holds exactly one address.
            if (Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng) < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng)) nearest = a;
        }
        List<Address> found = new ArrayList<>();
        found.add(nearest);
        return found;
    }
}
