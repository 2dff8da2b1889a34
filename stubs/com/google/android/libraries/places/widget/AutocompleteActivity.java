// Stand-in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places:places): the typed query is looked up with the device's Geocoder and the address the user taps is returned.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> countries = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_COUNTRIES);
        EditText query = new EditText(this);
        query.setSingleLine();
        query.setHint("Search");
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Looks up only when the keyboard's action key fires, taking up to 10 Geocoder matches;
        // the Places SDK widget shows predictions as the user types.
        query.setOnEditorActionListener((v, actionId, event) -> {
            found.clear();
            adapter.clear();
            try {
                List<Address> matches = new Geocoder(this).getFromLocationName(v.getText().toString(), 10);
                for (int i = 0; matches != null && i < matches.size(); i++) {
                    Address a = matches.get(i);
                    if (countries == null || countries.isEmpty() || countries.stream().anyMatch(c -> c.equalsIgnoreCase(a.getCountryCode()))) {
                        found.add(a);
                        adapter.add(addressText(a));
                    }
                }
            } catch (IOException e) {
                setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS_CODE, 7)
                        .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, String.valueOf(e.getMessage())));
                finish();
            }
            return true;
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Address a = found.get(position);
            // Only address and coordinates go back, whatever fields were asked for; the Places SDK
            // fills each requested field, such as ID and name.
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_ADDRESS, addressText(a))
                    .putExtra(Autocomplete.EXTRA_LAT, a.getLatitude()).putExtra(Autocomplete.EXTRA_LNG, a.getLongitude()));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(list);
        setContentView(root);
    }

    private static String addressText(Address a) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : String.valueOf(a.getFeatureName());
    }
}
