/*
 * Holds one depot address: location and lot IDs, name, address text, post code, suburb ID, state,
 * GPS text, full address, contact ID, address type and tag. Each of the private fields starts as
 * "" and is reached only through its own getter and setter. There is no constructor logic or
 * validation, so a setter may store null.
 */
package com.zalvalor.model;

public class DepotAddressData {
    private String locationId = "", lotNumber = "", depotName = "", depotAddress = "";
    /**
     * Declared above the depotTag field it returns; Java resolves fields anywhere in the class
     * body, so the order has no effect.
     */
    public String getDepotTag() {
        return depotTag;
    }

    public void setDepotTag(String depotTag) {
        this.depotTag = depotTag;
    }

    private String postCode = "", suburbId = "", stateName = "", gpsCoordinates = "", fullAddress = "";
    /**
     * depotTag starts as "", like the other fields, so getDepotTag returns "" until setDepotTag
     * runs.
     */
    private String depotContactId = "", depotAddressType = "", depotTag = "";

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public String getDepotName() {
        return depotName;
    }

    public void setDepotName(String depotName) {
        this.depotName = depotName;
    }

    public String getDepotAddress() {
        return depotAddress;
    }

    public void setDepotAddress(String depotAddress) {
        this.depotAddress = depotAddress;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getSuburbId() {
        return suburbId;
    }

    public void setSuburbId(String suburbId) {
        this.suburbId = suburbId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    public void setGpsCoordinates(String gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getDepotContactId() {
        return depotContactId;
    }

    public void setDepotContactId(String depotContactId) {
        this.depotContactId = depotContactId;
    }

    public String getDepotAddressType() {
        return depotAddressType;
    }

    public void setDepotAddressType(String depotAddressType) {
        this.depotAddressType = depotAddressType;
    }
}
