// Stand-in for the legacy Play services PlacePicker (com.google.android.gms:play-services-places): the code only sets the bounds.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    public static class IntentBuilder {
        private LatLngBounds bounds;

        public IntentBuilder setLatLngBounds(LatLngBounds latLngBounds) {
            bounds = latLngBounds;
            return this;
        }
    }
}
