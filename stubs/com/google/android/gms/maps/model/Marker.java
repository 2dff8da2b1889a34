// Stand-in for Play services Maps' Marker (com.google.android.gms:play-services-maps): a marker kept in its map's list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {
    private final LatLng position;
    private final String title;
    private final Collection<Marker> map;

    /** Made by GoogleMap.addMarker, which keeps it in map. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        position = options.position;
        title = options.title;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
