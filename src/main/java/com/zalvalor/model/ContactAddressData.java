/*
 * Holds one contact's location: address parts, GPS and fence text, comment, lot number, Pod, Pop
 * and Docket flags, a list-selection flag and a position. The JSON constructor copies most fields
 * from the object and takes the contact name, position and address type from its arguments. The
 * no-argument constructor leaves text fields "", position -1 and selection false. Every getter and
 * setter passes values through unchanged.
 */
package com.zalvalor.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.MyHelper;

import org.json.JSONObject;

public class ContactAddressData {
    private String locationId = "", lotNumber = "", depotName = "", depotAddress = "", depotTag = "";
    /**
     * The capitalised Suburb field is reached only through getSuburb and setSuburb.
     */
    private String postCode = "", suburbId = "", stateName = "", Suburb = "", gpsCoordinates = "", fullAddress = "";
    /**
     * The Pod, Pop and Docket flags are kept as the strings returned by getString, not as
     * booleans, so compare them as text. contactId and depotAddressType are set only through their
     * setters, never by the JSON constructor.
     */
    private String contactId = "", contactName = "", depotAddressType = "", podEnabled = "", podImageEnabled = "", popEnabled = "", popImageEnabled = "", docketEnabled = "", docketImageEnabled = "";
    /**
     * locationFence and notificationFence are stored as raw text from JSON and are not parsed
     * here.
     */
    private String locationComment = "", locationFence = "", notificationFence = "";
    private String addressType = "";
    /**
     * Stays -1 when the no-argument constructor is used; the JSON constructor replaces it with the
     * caller's value if every earlier read succeeds.
     */
    private int postion = -1;

    /**
     * Starts false under both constructors; only setSelected changes it.
     */
    private boolean isSelected = false;

    public String getDepotTag() {
        return depotTag;
    }

    public void setDepotTag(String depotTag) {
        this.depotTag = depotTag;
    }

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

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDepotAddressType() {
        return depotAddressType;
    }

    public void setDepotAddressType(String depotAddressType) {
        this.depotAddressType = depotAddressType;
    }

    public String getPodEnabled() {
        return podEnabled;
    }

    public void setPodEnabled(String podEnabled) {
        this.podEnabled = podEnabled;
    }

    public String getPodImageEnabled() {
        return podImageEnabled;
    }

    public void setPodImageEnabled(String podImageEnabled) {
        this.podImageEnabled = podImageEnabled;
    }

    public String getPopEnabled() {
        return popEnabled;
    }

    public void setPopEnabled(String popEnabled) {
        this.popEnabled = popEnabled;
    }

    public String getPopImageEnabled() {
        return popImageEnabled;
    }

    public void setPopImageEnabled(String popImageEnabled) {
        this.popImageEnabled = popImageEnabled;
    }

    public String getDocketEnabled() {
        return docketEnabled;
    }

    public void setDocketEnabled(String docketEnabled) {
        this.docketEnabled = docketEnabled;
    }

    public String getDocketImageEnabled() {
        return docketImageEnabled;
    }

    public void setDocketImageEnabled(String docketImageEnabled) {
        this.docketImageEnabled = docketImageEnabled;
    }

    public String getLocationComment() {
        return locationComment;
    }

    public void setLocationComment(String locationComment) {
        this.locationComment = locationComment;
    }

    public String getLocationFence() {
        return locationFence;
    }

    public void setLocationFence(String locationFence) {
        this.locationFence = locationFence;
    }

    public String getNotificationFence() {
        return notificationFence;
    }

    public void setNotificationFence(String notificationFence) {
        this.notificationFence = notificationFence;
    }

    public ContactAddressData() {
    }

    /**
     * depotName, depotAddress, postCode and stateName are not read here and keep their ""
     * defaults.
     */
    public ContactAddressData(JSONObject jsonObject, String contactName, int postion, String addressType) {
        try {
            // The reads run in order, and getString throws on the first missing key, which skips
            // every later line. If "Suburb" is missing, LocationId and FullAddress are set, while
            // the rest of the fields, including contactName, position and addressType, keep their
            // defaults.
            setLocationId(jsonObject.getString("LocationId"));
            setFullAddress(jsonObject.getString("FormattedAddress"));
            setSuburb(jsonObject.getString("Suburb"));
            setSuburbId(jsonObject.getString("SuburbID"));
            setPodEnabled(jsonObject.getString("PodEnabled"));
            setPodImageEnabled(jsonObject.getString("PodImageEnabled"));
            setPopEnabled(jsonObject.getString("PopEnabled"));
            setPopImageEnabled(jsonObject.getString("PopImageEnabled"));
            setDocketEnabled(jsonObject.getString("DocketEnabled"));
            setDocketImageEnabled(jsonObject.getString("DocketImageEnabled"));
            setGpsCoordinates(jsonObject.getString("GPSCoordinates"));
            setLocationFence(jsonObject.getString("LocationFence"));
            setNotificationFence(jsonObject.getString("NotificationFence"));
            setLocationComment(jsonObject.getString("Comment"));
            setLotNumber(jsonObject.getString("LotNumber"));
            // Only depotTag is read through MyHelper.checkStringIsNull, with "Depot Name" as its
            // fallback argument. Its key is spelled "depotTag", in lower camel case, unlike the
            // other keys.
            setDepotTag(MyHelper.checkStringIsNull(jsonObject, "depotTag", "Depot Name"));
            // These three come from the arguments, not from JSON, and are applied only if every
            // JSON read above succeeded.
            setContactName(contactName);
            setPostion(postion);
            setAddressType(addressType);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is printed and sent to Firebase Crashlytics, and the object is still
            // returned partly filled; callers get no other signal.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSuburb() {
        return Suburb;
    }

    public void setSuburb(String suburb) {
        Suburb = suburb;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
