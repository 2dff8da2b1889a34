// Stand-in for Play services Maps' MarkerOptions (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;

    /**
     * Null accepted; Play services throws instead.
     */
    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
