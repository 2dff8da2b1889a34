package com.zalvalor.InnerModules.AddJobModule.model;

import java.io.Serializable;

/**
 * An address of a contact, from the location search or made through the geocoder.
 * Serializable, as it is kept in the saved instance state.
 */
public class LocationModel implements Serializable {
    private String contactID = "", locationId = "", locationAddress = "", completeAddress = "";

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }
}
