/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places): the served 6.x no
 * longer has this API and Google's Places service can't be reached here. Only the members the app
 * calls; AutocompleteActivity looks places up with android.location.Geocoder.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Autocomplete {
    static final String COUNTRY = "country", ID = "place_id", NAME = "place_name", ADDRESS = "place_address",
            LAT = "place_lat", LNG = "place_lng", PARTS = "place_parts", PART_TYPES = "place_part_types",
            ERROR = "error";

    public static class IntentBuilder {
        private String country;

        /**
         * Mode and fields are ignored here and every result carries all fields, unlike the
         * library, which honours the mode and returns only the requested fields.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(COUNTRY, country);
        }
    }

    public static Place getPlaceFromIntent(Intent data) {
        String[] parts = data.getStringArrayExtra(PARTS);
        String[] types = data.getStringArrayExtra(PART_TYPES);
        List<AddressComponent> components = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            components.add(new AddressComponent(parts[i], Arrays.asList(types[i])));
        }
        return new Place(data.getStringExtra(ID), data.getStringExtra(NAME), data.getStringExtra(ADDRESS),
                new LatLng(data.getDoubleExtra(LAT, 0), data.getDoubleExtra(LNG, 0)), new AddressComponents(components));
    }

    public static Status getStatusFromIntent(Intent data) {
        // Always gives ERROR here, whatever the result was, unlike the library, which returns the
        // status the widget recorded.
        return new Status(CommonStatusCodes.ERROR, data.getStringExtra(ERROR));
    }
}
