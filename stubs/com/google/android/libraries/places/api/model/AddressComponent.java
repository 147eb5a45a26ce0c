/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places): the served 6.x no
 * longer has this API and Google's Places service can't be reached here. Only the members the app
 * calls; AutocompleteActivity looks places up with android.location.Geocoder.
 */
package com.google.android.libraries.places.api.model;

import java.util.List;

public class AddressComponent {
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
