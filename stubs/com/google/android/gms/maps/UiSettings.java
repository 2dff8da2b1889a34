// Stand-in for Play services Maps' UiSettings (com.google.android.gms:play-services-maps): keeps the switches; the plain map view draws no controls.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls, myLocationButton, compass, rotateGestures, zoomGestures;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
