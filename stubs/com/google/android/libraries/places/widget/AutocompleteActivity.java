/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places): the served 6.x no
 * longer has this API and Google's Places service can't be reached here. Only the members the app
 * calls; AutocompleteActivity looks places up with android.location.Geocoder.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.Places;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search field and a list of the places the Geocoder finds for the typed text. A tap on one
 * returns it; a failed look-up returns RESULT_ERROR with its message.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(found.get(position)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(list);
        setContentView(layout);
    }

    /** Looks the text up, within the country the intent names, and lists what is found. */
    private void search(String text) {
        Locale locale = Places.getLocale() != null ? Places.getLocale() : Locale.getDefault();
        String country = getIntent().getStringExtra(Autocomplete.COUNTRY);
        found.clear();
        adapter.clear();
        try {
            List<Address> addresses = new Geocoder(this, locale).getFromLocationName(text, 5);
            for (Address a : addresses) {
                if (a.hasLatitude() && (country == null || a.getCountryCode() == null || country.equalsIgnoreCase(a.getCountryCode()))) {
                    found.add(a);
                    adapter.add(name(a) + "\n" + line(a));
                }
            }
        } catch (IOException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.ERROR, e.getMessage()));
            finish();
        }
    }

    private void choose(Address a) {
        List<String> parts = new ArrayList<>(), types = new ArrayList<>();
        String[][] components = {{a.getSubLocality(), "neighborhood"}, {a.getThoroughfare(), "route"}, {a.getSubThoroughfare(), "street_number"}};
        for (String[] c : components) {
            if (c[0] != null) {
                parts.add(c[0]);
                types.add(c[1]);
            }
        }
        Intent data = new Intent()
                .putExtra(Autocomplete.ID, a.getLatitude() + "," + a.getLongitude())
                .putExtra(Autocomplete.NAME, name(a))
                .putExtra(Autocomplete.ADDRESS, line(a))
                .putExtra(Autocomplete.LAT, a.getLatitude())
                .putExtra(Autocomplete.LNG, a.getLongitude())
                .putExtra(Autocomplete.PARTS, parts.toArray(new String[0]))
                .putExtra(Autocomplete.PART_TYPES, types.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    private static String name(Address a) {
        return a.getFeatureName() != null ? a.getFeatureName() : line(a);
    }

    private static String line(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
    }
}
