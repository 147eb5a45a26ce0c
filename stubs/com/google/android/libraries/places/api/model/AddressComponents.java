/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places): the served 6.x no
 * longer has this API and Google's Places service can't be reached here. Only the members the app
 * calls; AutocompleteActivity looks places up with android.location.Geocoder.
 */
package com.google.android.libraries.places.api.model;

import java.util.List;

public class AddressComponents {
    private final List<AddressComponent> list;

    public AddressComponents(List<AddressComponent> list) {
        this.list = list;
    }

    public List<AddressComponent> asList() {
        return list;
    }
}
