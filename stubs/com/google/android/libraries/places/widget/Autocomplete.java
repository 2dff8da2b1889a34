// Stand-in for the Places SDK's Autocomplete (com.google.android.libraries.places:places): starts the picker and reads the place or status it returns.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {
    static final String EXTRA_COUNTRIES = "places.countries";
    static final String EXTRA_ADDRESS = "places.address";
    static final String EXTRA_LAT = "places.lat";
    static final String EXTRA_LNG = "places.lng";
    static final String EXTRA_STATUS_CODE = "places.status_code";
    static final String EXTRA_STATUS_MESSAGE = "places.status_message";

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE), null);
    }

    /** Builds the Intent that opens AutocompleteActivity; the picked place covers all fields asked for. */
    public static class IntentBuilder {
        private final ArrayList<String> countries = new ArrayList<>();

        /**
         * mode and placeFields are ignored; the Places SDK uses the mode to choose overlay or
         * fullscreen display and the fields to decide what the returned place holds.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> placeFields) {
        }

        public IntentBuilder setCountries(List<String> countries) {
            this.countries.clear();
            this.countries.addAll(countries);
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putStringArrayListExtra(EXTRA_COUNTRIES, countries);
        }
    }
}
