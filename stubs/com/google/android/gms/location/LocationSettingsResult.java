// Stand-in for Play services' LocationSettingsResult (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final Status status;
    private final LocationSettingsStates states;

    LocationSettingsResult(Status status, LocationSettingsStates states) {
        this.status = status;
        this.states = states;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Gives a states object holding no flags, unlike the library's.
     */
    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
