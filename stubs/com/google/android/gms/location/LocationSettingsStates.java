// Stand-in for Play services' LocationSettingsStates (com.google.android.gms:play-services-location): the code only holds it.
package com.google.android.gms.location;

public class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
