/*
 * Holds one checklist and terms-and-conditions record: IDs, titles, response text, timestamp, GPS
 * text, addresses, the checklist rows as a JSONArray, a signature bitmap and a list of camera
 * images. Nearly every member is a plain getter and setter over a field that starts as an empty
 * string, so unset text reads as "" rather than null. The JSONArray and Bitmap fields start as
 * null. setCheckListType is the one setter with side effects: it also fills fragImageName and
 * enumCheckListType, which have no setters, so set the type before reading either.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;

public class CheckListAndTCData {
    /**
     * Each of these starts as "" rather than null, so a getter returns "" until its setter runs; a
     * setter can still store null.
     */
    private String deliveryTypeId = "", idJobCustomer = "", checkListId = "", termAndCondId = "", checkListResponce = "", dateTime = "", gpsCoordinates = "", termAndCondtype = "", checkListType = "", supplierCompany = "", locationAddress = "", imagesPath = "";
    private String termConditions = "", checkListTitle = "", termAndConditionTitle = "";
    private String imageUniqueId = "";
    private String clientName = "";
    /**
     * Derived only inside setCheckListType and has no setter, so it stays "" until that method
     * matches a known type.
     */
    private String fragImageName = "";
    /**
     * Each value string equals one of the lower-case labels accepted by setCheckListType, so
     * passing getValue() back to that setter yields the same constant. For example,
     * PICKUP_RISK_ASSESSMENT gives "pickupRiskAssessment", which maps back to
     * PICKUP_RISK_ASSESSMENT.
     */
    public enum EnumCheckListType {
        PICKUP("pickup"), DELIVERY("delivery"), PICKUP_RISK_ASSESSMENT("pickupRiskAssessment"), DELIVERY_RISK_ASSESSMENT("deliveryRiskAssessment"),;

        private String value;

        EnumCheckListType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Null until setCheckListType matches a known type; being public, it can also be assigned
     * directly, which leaves fragImageName unchanged.
     */
    public EnumCheckListType enumCheckListType;

    /**
     * Null until setDtCheckListData runs; the getter hands back this same array reference, so
     * changes made through it show here.
     */
    private JSONArray dtCheckListData;
    /**
     * Null until setSignatureBitmap runs.
     */
    private Bitmap signatureBitmap;

    /**
     * Created empty for each instance; callers add to this public list directly rather than
     * through a setter.
     */
    public ArrayList<CameraImagesData> cameraImagesData = new ArrayList<>();

    /**
     * Leaves every field at its initialiser: text fields "", the enum, JSONArray and Bitmap null,
     * and the image list empty.
     */
    public CheckListAndTCData() {

    }

    public String getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public void setDeliveryTypeId(String deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public String getIdJobCustomer() {
        return idJobCustomer;
    }

    public void setIdJobCustomer(String idJobCustomer) {
        this.idJobCustomer = idJobCustomer;
    }

    public String getCheckListId() {
        return checkListId;
    }

    public void setCheckListId(String checkListId) {
        this.checkListId = checkListId;
    }

    public String getTermAndCondId() {
        return termAndCondId;
    }

    public void setTermAndCondId(String termAndCondId) {
        this.termAndCondId = termAndCondId;
    }

    public String getCheckListResponce() {
        return checkListResponce;
    }

    public void setCheckListResponce(String checkListResponce) {
        this.checkListResponce = checkListResponce;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    public void setGpsCoordinates(String gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public String getTermAndCondtype() {
        return termAndCondtype;
    }

    public void setTermAndCondtype(String termAndCondtype) {
        this.termAndCondtype = termAndCondtype;
    }

    public String getCheckListType() {
        return checkListType;
    }

    /**
     * Stores the raw text first, then derives fragImageName and enumCheckListType from it.
     * Matching is exact and case-sensitive: the recognised values are "pickup", "Delivery",
     * "delivery", "pickupRiskAssessment" and "deliveryRiskAssessment". Any other text takes
     * the default branch. A null argument throws NullPointerException at the switch, after
     * checkListType has already been assigned.
     */
    public void setCheckListType(String checkListType) {
        this.checkListType = checkListType;
        switch (checkListType) {
            case "pickup":
                fragImageName = "Pic";
                enumCheckListType = EnumCheckListType.PICKUP;
                break;
            case "Delivery":
            case "delivery":
                fragImageName = "Del";
                enumCheckListType = EnumCheckListType.DELIVERY;
                break;
            case "pickupRiskAssessment":
                // The short tag stored for each type is what getFragImageName later returns, for
                // example "RAP" for "pickupRiskAssessment".
                fragImageName = "RAP";
                enumCheckListType = EnumCheckListType.PICKUP_RISK_ASSESSMENT;
                break;
            case "deliveryRiskAssessment":
                fragImageName = "RAD";
                enumCheckListType = EnumCheckListType.DELIVERY_RISK_ASSESSMENT;
                break;
            // This branch clears fragImageName but does not touch enumCheckListType, so an earlier
            // constant survives. Calling setCheckListType("pickup") and then
            // setCheckListType("other") leaves PICKUP with fragImageName "".
            default:
                fragImageName = "";
                break;
        }
    }

    public String getSupplierCompany() {
        return supplierCompany;
    }

    public void setSupplierCompany(String supplierCompany) {
        this.supplierCompany = supplierCompany;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public void setImagesPath(String imagesPath) {
        this.imagesPath = imagesPath;
    }

    public JSONArray getDtCheckListData() {
        return dtCheckListData;
    }

    public void setDtCheckListData(JSONArray dtCheckListData) {
        this.dtCheckListData = dtCheckListData;
    }

    public String getTermConditions() {
        return termConditions;
    }

    public void setTermConditions(String termConditions) {
        this.termConditions = termConditions;
    }

    public String getCheckListTitle() {
        return checkListTitle;
    }

    public void setCheckListTitle(String checkListTitle) {
        this.checkListTitle = checkListTitle;
    }

    public String getTermAndConditionTitle() {
        return termAndConditionTitle;
    }

    public void setTermAndConditionTitle(String termAndConditionTitle) {
        this.termAndConditionTitle = termAndConditionTitle;
    }

    public String getImageUniqueId() {
        return imageUniqueId;
    }

    public void setImageUniqueId(String imageUniqueId) {
        this.imageUniqueId = imageUniqueId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
    }

    /**
     * Returns "Pic", "Del", "RAP", "RAD" or "", depending on the last text passed to
     * setCheckListType.
     */
    public String getFragImageName() {
        return fragImageName;
    }

    public EnumCheckListType getEnumCheckListType() {
        return enumCheckListType;
    }
}
