/*
 * Holds one row of a pickup item list, built from a JSON object whose "type" value selects either
 * an item row or a custom-field row. Both JSON constructors branch on that value: item rows are
 * filled by setItemDetail, and custom-field rows are filled inline. Every value is read through
 * checkStringIsNull, so an absent, JSON-null or "[]" entry falls back to a per-key default. Nearly
 * every value, including numbers and flags, is stored as a string, and the rest of the class is
 * plain getters and setters plus a few public fields that callers set directly. Parse errors are
 * caught and logged inside the class, so bad input yields a partly filled row rather than an
 * exception.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PickupItemDetailData {

    /**
     * Becomes "Items" or "CustomFields" once a JSON constructor gets past the type check. It stays
     * null with the no-argument constructor, or when "type" is missing, because the exception
     * skips both branches.
     */
    private String rowType;
    /**
     * Fields here without initialisers stay null until setItemDetail runs. On custom-field rows,
     * values such as itemID, itemName and productCode therefore remain null, while the initialised
     * fields start as empty strings.
     */
    private String jobId, itemID, itemName, itemUnit, itemWeight, itemWeightLoaded, idJobItem,
            productCode, prePickup, preDelivery, postDelivery, postPickup, itemTracking,
            oldSerialKey = "", newSerialKey = "", serialKey = "", comment = "", itemDeliverQuantity = "",
            remainingDeliverQuantity = "", productComments = "" , customFieldName = "", customFieldId = "",
            customFieldValue = "" ,customFieldLoad = "", customFieldUnLoad = "";
    /**
     * itemType starts empty here, but setItemDetail replaces it with "mandatory" when the JSON has
     * no itemType.
     */
    private String itemType = "", customFieldType = "", custFieldUnitType = "";

    /**
     * Both JSON constructors set these flags again for item rows. Custom-field rows keep the false
     * defaults.
     */
    private boolean isReturnEnabled = false ,isPickupRowSelected = false;

    private String itemWeightCalculated = "", cubicMeterWebConstant = "", kgPerUnitWebConstant = "", kgPerUnitType = "", cubicUnitType = "";
    private String kgPerUnitRequestParam = "", dropDownData = "";
    /**
     * Public selection flag held as a string; no code in this class reads or changes it.
     */
    public String isAnySelected = "1";

    /**
     * Neither image list is created here. Both stay null until a caller assigns a list, so code
     * that adds to them must create the list first.
     */
    public ArrayList<Bitmap> arrayBitmap;
    public ArrayList<File> arrayImages;

    /**
     * Left at the int default of 0; only callers set it.
     */
    public int itemIndex;

    /**
     * These defaults survive only when setItemDetail does not run. For item rows it overwrites
     * them with its own per-key defaults; for example, itemLoaderStagingArea becomes "0", not
     * "Nil", when stagingAreaName is absent. pickUpVarianceMin and pickUpVarianceMax are never
     * read from JSON, so they stay "0" until a setter is called.
     */
    private String accurateWeight = "0", itemCubicLength = "", itemCubicLengthUpdated = "", itemCubicWidth = "",
            itemCubicWidthUpdated = "",itemCubicHeight = "", itemCubicHeightUpdated = "", itemCubicHeightReserved = "",
            itemCubicWidthReserved = "", itemCubicLengthReserved = "", cubicMeasurementType = "", volM3 = "",
            volM3Updated = "", kgPerUnitSingleCTonne = "", kgPerUnitMulWQuan = "", kgPerUnitSingleReserved = "",
            cubicMeterSingle = "", cubicMeterMulWQuan = "", cubicMeterSingleReserved = "",
            actualItemWeightLoaded = "", itemLoaderStatus = "", itemLoaderStagingArea = "Nil",
            itemLoaderEnable = "0",itemMakeUpEnable = "0", pickUpVarianceMin = "0", pickUpVarianceMax = "0";
    /**
     * Public tolerance flags that this class never sets; they start false on every row.
     */
    public boolean isItemMiniTolerated = false,isItemMaxTolerated = false ;

    /**
     * Defaults to "1" here and in setItemDetail, so an item without isItemCheckedFSerial in its
     * JSON is treated the same as one sent with "1".
     */
    public String isItemCheckedFSerial = "1";

    public String isLoaderLocation = "0";
    public String isTotalUnit = "0", isCustomFieldMandatory = "0";

    /**
     * Starts as the text of an empty JSON object, so a caller can parse it as JSON even when the
     * row had no compartmentDetail. setItemDetail replaces it when compartment data is present.
     */
    public String itemCompartmentObject = "{}";

    /**
     * Set to -1 for item rows by both JSON constructors. Custom-field rows and the no-argument
     * constructor leave it at the int default of 0.
     */
    private int selectedIndex;

    /**
     * Serial state and the two approval values below are never read from JSON; they keep these
     * defaults until a caller sets them.
     */
    public String itemSerialState = "0";

    public String itemSerialApprovalState = "";

    public String itemSerialOfflineApprovalCode = "";

    /**
     * These start empty here, but setItemDetail stores "0" for each when its key is absent. An
     * item row therefore reads "0", while other rows read "".
     */
    public String kgFixedWeight = "", m3FixedVolume = "", isTotalWeightLocked = "", isTotalVolumeLocked = "";

    /**
     * Leaves every field at its declared default; rowType stays null and selectedIndex stays 0.
     */
    public PickupItemDetailData() {

    }

    /**
     * Builds a row from server JSON with the return option off. Any exception, including a missing
     * "type" key, is only printed, so the object may be partly filled.
     */
    public PickupItemDetailData(JSONObject jsonObject) {
        try {
            // String.matches tests the whole string as a regular expression, so only exactly
            // "Items" takes this branch. A value such as "items" or "ItemsX" is handled as a
            // custom field.
            if (jsonObject.getString("type").matches("Items")) {
                setRowType("Items");
                setItemDetail(jsonObject);
                // Per-row UI state is reset after the item data is read, so every new item row
                // starts unselected, with an empty deliver quantity and selectedIndex -1.
                setItemDeliverQuantity("");
                setReturnEnabled(false);
                setPickupRowSelected(false);
                selectedIndex = -1;
            } else {
                setRowType("CustomFields");
                setCustomFieldName(checkStringIsNull(jsonObject, "Name", ""));
                setJobId(checkStringIsNull(jsonObject, "idJobCustomer", ""));
                // The custom field's "Value" is also copied into itemWeight, so code that reads
                // itemWeight gets the same text as customFieldValue on these rows.
                setItemWeight(checkStringIsNull(jsonObject, "Value", ""));
                setCustomFieldValue(checkStringIsNull(jsonObject, "Value", ""));
                setItemWeightLoaded(checkStringIsNull(jsonObject, "itemWeight_loaded", ""));
                // Load and unload screen flags default to "0" when absent. isMandatory below also
                // defaults to "0".
                setCustomFieldLoad(checkStringIsNull(jsonObject, "loadScreen", "0"));
                setCustomFieldUnLoad(checkStringIsNull(jsonObject, "unloadScreen", "0"));
                setIsCustomFieldMandatory(checkStringIsNull(jsonObject, "isMandatory", "0"));

                if (checkStringIsNull(jsonObject, "customFieldType", "").matches("MoreCustomFieldData")) {
                    setCustomFieldId(checkStringIsNull(jsonObject, "id", ""));
                    // Only "MoreCustomFieldData" rows take their id from "id" and carry a
                    // fieldType; other custom rows keep custFieldUnitType as "".
                    setCustFieldUnitType(checkStringIsNull(jsonObject, "fieldType", ""));
                }
                else {
                    setCustomFieldId(checkStringIsNull(jsonObject, "customFieldId", ""));
                }
                setCustomFieldType(checkStringIsNull(jsonObject, "customFieldType", "CustomItemsData"));
                // checkStringIsNull already maps a literal "[]" value to the default. With "[]" as
                // the default, an absent, JSON-null or empty-array dropDownData is always stored
                // as "[]".
                setDropDownData(checkStringIsNull(jsonObject, "dropDownData", "[]"));
            }
        } catch (Exception e) {
            // Only prints the trace. Unlike setItemDetail, this catch does not report to
            // Crashlytics.
            e.printStackTrace();
        }
    }


    /**
     * Same parsing as the one-argument constructor, except that item rows take their return flag
     * from the caller. Custom-field rows ignore returnEnabled and keep false.
     */
    public PickupItemDetailData(JSONObject jsonObject, boolean returnEnabled) {
        try {
            if (jsonObject.getString("type").matches("Items")) {
                setRowType("Items");
                setItemDetail(jsonObject);
                setItemDeliverQuantity("");
                setReturnEnabled(returnEnabled);
                setPickupRowSelected(false);
                selectedIndex = -1;
            } else {
                setRowType("CustomFields");
                setCustomFieldName(checkStringIsNull(jsonObject, "Name", ""));
                setJobId(checkStringIsNull(jsonObject, "idJobCustomer", ""));
                setCustomFieldValue(checkStringIsNull(jsonObject, "Value", ""));
                setCustomFieldLoad(checkStringIsNull(jsonObject, "loadScreen", "0"));
                setCustomFieldUnLoad(checkStringIsNull(jsonObject, "unloadScreen", "0"));
                setItemWeight(checkStringIsNull(jsonObject, "Value", ""));
                setItemWeightLoaded(checkStringIsNull(jsonObject, "itemWeight_loaded", ""));
                // Whichever branch below runs sets customFieldId again, so the value kept is the
                // one chosen there: "id" for "MoreCustomFieldData" rows and "customFieldId" for
                // all others.
                setCustomFieldId(checkStringIsNull(jsonObject, "customFieldId", ""));
                setIsCustomFieldMandatory(checkStringIsNull(jsonObject, "isMandatory", "0"));
                if (checkStringIsNull(jsonObject, "customFieldType", "").matches("MoreCustomFieldData")) {
                    setCustFieldUnitType(checkStringIsNull(jsonObject, "fieldType", ""));
                    setCustomFieldId(checkStringIsNull(jsonObject, "id", ""));
                } else {
                    setCustomFieldId(checkStringIsNull(jsonObject, "customFieldId", ""));
                }
                setCustomFieldType(checkStringIsNull(jsonObject, "customFieldType", "CustomItemsData"));
                setDropDownData(checkStringIsNull(jsonObject, "dropDownData", "[]"));
            }
        } catch (Exception e) {
            // Parse failures here are printed only, so a caller cannot tell a partly filled row
            // from a complete one.
            e.printStackTrace();
        }
    }

    /**
     * Copies the item keys from the JSON into the fields, one checkStringIsNull call per key. Each
     * call supplies its own default, mostly "0" or "". If a later step throws, fields set before
     * the failure keep their new values.
     */
    private void setItemDetail(JSONObject jsonObject) {
        //  items Details
        try {
            setJobId(checkStringIsNull(jsonObject, "jobId", ""));
            setItemID(checkStringIsNull(jsonObject, "itemID", ""));
            setItemName(checkStringIsNull(jsonObject, "itemName", ""));
            setItemUnit(checkStringIsNull(jsonObject, "itemUnit", ""));
            setItemWeight(checkStringIsNull(jsonObject, "itemWeight", ""));
            setItemWeightLoaded(checkStringIsNull(jsonObject, "itemWeight_loaded", ""));
            // The same "itemWeight_loaded" value seeds both itemWeightLoaded and
            // actualItemWeightLoaded. The two then change independently through their setters.
            setActualItemWeightLoaded(checkStringIsNull(jsonObject, "itemWeight_loaded", ""));
            setIdJobItem(checkStringIsNull(jsonObject, "idJobItem", ""));
            setPrePickup(checkStringIsNull(jsonObject, "prePickup", "0"));
            setPreDelivery(checkStringIsNull(jsonObject, "preDelivery", "0"));
            setPostDelivery(checkStringIsNull(jsonObject, "postDelivery", "0"));
            setPostPickup(checkStringIsNull(jsonObject, "postPickup", "0"));
            setItemTracking(checkStringIsNull(jsonObject, "itemTracking", "0"));
            // The serial number fills both oldSerialKey and serialKey. If serialKey is changed
            // later, oldSerialKey still holds the loaded value, while newSerialKey comes from its
            // own key.
            setOldSerialKey(checkStringIsNull(jsonObject, "serialNumber", ""));
            setSerialKey(checkStringIsNull(jsonObject, "serialNumber", ""));
            setNewSerialKey(checkStringIsNull(jsonObject, "newSerialNumber", ""));
            setProductCode(checkStringIsNull(jsonObject, "itemCode", ""));
            setItemType(checkStringIsNull(jsonObject, "itemType", "mandatory"));

            setProductComments(checkStringIsNull(jsonObject, "itemComment", ""));

            setKgPerUnitType(checkStringIsNull(jsonObject, "kgPerUnitType", "0"));
            setCubicUnitType(checkStringIsNull(jsonObject, "cubicType", "0"));
            setItemType(checkStringIsNull(jsonObject, "itemType", "mandatory"));

            setKgPerUnitWebConstant(checkStringIsNull(jsonObject, "kgperunit", ""));
            setCubicMeterWebConstant(checkStringIsNull(jsonObject, "cubicMeter", "0.00"));

            setItemWeightCalculated(checkStringIsNull(jsonObject, "itemWeightCalculated", "0"));
            setAccurateWeight(checkStringIsNull(jsonObject, "accurateWeight", "0"));

            setItemCubicHeight(checkStringIsNull(jsonObject, "height", "0"));
            setItemCubicHeightUpdated(checkStringIsNull(jsonObject, "heightUpdated", "0"));
            setItemCubicLength(checkStringIsNull(jsonObject, "length", "0"));
            setItemCubicLengthUpdated(checkStringIsNull(jsonObject, "lengthUpdated", "0"));
            setItemCubicWidth(checkStringIsNull(jsonObject, "width", "0"));
            setItemCubicWidthUpdated(checkStringIsNull(jsonObject, "widthUpdated", "0"));
            // Both volume fields start from the same "volM3" key; there is no separate updated key
            // for volume.
            setVolM3(checkStringIsNull(jsonObject, "volM3", "0"));
            setVolM3Updated(checkStringIsNull(jsonObject, "volM3", "0"));
            setCubicMeasurementType(checkStringIsNull(jsonObject, "cubicMeasurementType", "0"));

            setKgPerUnitSingleCTonne(checkStringIsNull(jsonObject, "kgPerUnitSingle", "0"));
            setKgPerUnitMulWQuan(checkStringIsNull(jsonObject, "kgPerUnitMulWithQuant", "0"));
            setKgPerUnitSingleReserved(checkStringIsNull(jsonObject, "kgPerUnitSingleReserved", "0"));
            setCubicMeterSingle(checkStringIsNull(jsonObject, "cubicMeterSingle", "0.00"));
            setCubicMeterMulWQuan(checkStringIsNull(jsonObject, "cubicMeterMulWithQuant", "0"));
            setCubicMeterSingleReserved(checkStringIsNull(jsonObject, "cubicMeterSingleReserved", "0"));

            // The reserved dimensions come from the "...UpdatedReserved" keys and default to "0"
            // when absent.
            setItemCubicLengthReserved(checkStringIsNull(jsonObject, "lengthUpdatedReserved", "0"));
            setItemCubicHeightReserved(checkStringIsNull(jsonObject, "heightUpdatedReserved", "0"));
            setItemCubicWidthReserved(checkStringIsNull(jsonObject, "widthUpdatedReserved", "0"));

            // When stagingAreaName is absent this stores "0", replacing the "Nil" field default
            // for item rows.
            setItemLoaderStagingArea(checkStringIsNull(jsonObject, "stagingAreaName", "0"));
            setItemLoaderStatus(checkStringIsNull(jsonObject, "fromLoader", "0"));

            setItemMakeUpEnable(checkStringIsNull(jsonObject, "itemMakeEnabled", "0"));
            setItemLoaderEnable(checkStringIsNull(jsonObject, "itemLoaderEnabled", "0"));
            setTotalUnit(checkStringIsNull(jsonObject, "isTotalUnit", "0"));
            setItemCheckedFSerial(checkStringIsNull(jsonObject, "isItemCheckedFSerial", "1"));
            setIsTotalVolumeLocked(checkStringIsNull(jsonObject, "totalVolumeLocked", "0"));
            setIsTotalWeightLocked(checkStringIsNull(jsonObject, "totalWeightLocked", "0"));

            setKgFixedWeight(checkStringIsNull(jsonObject, "kgFixedWeight", "0"));
            setM3FixedVolume(checkStringIsNull(jsonObject, "m3FixedVolume", "0"));

            // matches("") is true only for an empty string, so compartment data is parsed only
            // when the key exists and is non-empty. A JSON-null value fails the has/getString path
            // or the parse and ends in the catch.
            if (jsonObject.has("compartmentDetail") && !jsonObject.getString("compartmentDetail").matches("")) {
                // getString returns the text of a nested object as well as a string holding JSON,
                // so both forms parse here. Text that is not a JSON object throws and skips the
                // rest of this block.
                JSONObject compartmentDetailObj = new JSONObject(jsonObject.getString("compartmentDetail"));
                // Each freshly loaded compartment object is marked unchanged with the string
                // "false" before it is stored back as text.
                compartmentDetailObj.put("isChanged", "false");
                setItemCompartmentObject("" + compartmentDetailObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Item parse failures are also sent to Crashlytics as non-fatal reports, besides the
            // printed trace.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the key's string value, or defaultValue when the key is absent, JSON null, or
     * exactly "[]". getString turns non-string values into text, so {"q":12} gives "12",
     * {"q":null} and {"q":[]} give the default, and {"q":[1]} gives "[1]". Any exception is
     * printed and the default returned.
     */
    private String checkStringIsNull(JSONObject object, String key, String defaultValue) {
        try {
            if (object.has(key) && !object.isNull(key)) {
                // An empty array is treated like a missing value. A JSON string holding the text
                // "[]" gets the same treatment.
                if (!object.getString(key).equals("[]")) {
                    defaultValue = object.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns "0" for item rows sent without totalWeightLocked, but "" for rows never passed
     * through setItemDetail.
     */
    public String getIsTotalWeightLocked() {
        return isTotalWeightLocked;
    }

    public void setIsTotalWeightLocked(String isTotalWeightLocked) {
        this.isTotalWeightLocked = isTotalWeightLocked;
    }

    public String getIsTotalVolumeLocked() {
        return isTotalVolumeLocked;
    }

    public void setIsTotalVolumeLocked(String isTotalVolumeLocked) {
        this.isTotalVolumeLocked = isTotalVolumeLocked;
    }

    public String getKgFixedWeight() {
        return kgFixedWeight;
    }

    public void setKgFixedWeight(String kgFixedWeight) {
        this.kgFixedWeight = kgFixedWeight;
    }

    public String getM3FixedVolume() {
        return m3FixedVolume;
    }

    public void setM3FixedVolume(String m3FixedVolume) {
        this.m3FixedVolume = m3FixedVolume;
    }

    /**
     * Returns the isMandatory text; it is "0" when absent, and also on item rows, which never read
     * that key.
     */
    public String getIsCustomFieldMandatory() {
        return isCustomFieldMandatory;
    }

    public void setIsCustomFieldMandatory(String isCustomFieldMandatory) {
        this.isCustomFieldMandatory = isCustomFieldMandatory;
    }

    //Items  Details
    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    /**
     * On item rows this holds "itemWeight". On custom-field rows it holds the field's "Value"
     * text.
     */
    public String getItemWeight() {
        return itemWeight;
    }

    public void setItemWeight(String itemWeight) {
        this.itemWeight = itemWeight;
    }

    public String getItemWeightLoaded() {
        return itemWeightLoaded;
    }

    public void setItemWeightLoaded(String itemWeightLoaded) {
        this.itemWeightLoaded = itemWeightLoaded;
    }

    public String getIdJobItem() {
        return idJobItem;
    }

    public void setIdJobItem(String idJobItem) {
        this.idJobItem = idJobItem;
    }

    public String getKgPerUnitWebConstant() {
        return kgPerUnitWebConstant;
    }

    public void setKgPerUnitWebConstant(String kgPerUnitWebConstant) {
        this.kgPerUnitWebConstant = kgPerUnitWebConstant;
    }

    public String getPrePickup() {
        return prePickup;
    }

    public void setPrePickup(String prePickup) {
        this.prePickup = prePickup;
    }

    public String getPreDelivery() {
        return preDelivery;
    }

    public void setPreDelivery(String preDelivery) {
        this.preDelivery = preDelivery;
    }

    public String getPostDelivery() {
        return postDelivery;
    }

    public void setPostDelivery(String postDelivery) {
        this.postDelivery = postDelivery;
    }

    public String getPostPickup() {
        return postPickup;
    }

    public void setPostPickup(String postPickup) {
        this.postPickup = postPickup;
    }

    public String getItemTracking() {
        return itemTracking;
    }

    public void setItemTracking(String itemTracking) {
        this.itemTracking = itemTracking;
    }

    /**
     * Keeps the serial number as first loaded; setSerialKey does not change it.
     */
    public String getOldSerialKey() {
        return oldSerialKey;
    }

    public void setOldSerialKey(String oldSerialKey) {
        this.oldSerialKey = oldSerialKey;
    }

    public String getNewSerialKey() {
        return newSerialKey;
    }

    public void setNewSerialKey(String newSerialKey) {
        this.newSerialKey = newSerialKey;
    }

    /**
     * Returns -1 for freshly parsed item rows and 0 for other rows until a caller sets it.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Item rows read this from "jobId"; custom-field rows read it from "idJobCustomer".
     */
    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Starts equal to oldSerialKey for item rows and stays empty for custom-field rows.
     */
    public String getSerialKey() {
        return serialKey;
    }

    public void setSerialKey(String serialKey) {
        this.serialKey = serialKey;
    }

    public String getItemDeliverQuantity() {
        return itemDeliverQuantity;
    }

    public void setItemDeliverQuantity(String itemDeliverQuantity) {
        this.itemDeliverQuantity = itemDeliverQuantity;
    }

    public String getRemainingDeliverQuantity() {
        return remainingDeliverQuantity;
    }

    public void setRemainingDeliverQuantity(String remainingDeliverQuantity) {
        this.remainingDeliverQuantity = remainingDeliverQuantity;
    }

    public boolean isReturnEnabled() {
        return isReturnEnabled;
    }

    public void setReturnEnabled(boolean returnEnabled) {
        isReturnEnabled = returnEnabled;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public boolean isPickupRowSelected() {
        return isPickupRowSelected;
    }

    public void setPickupRowSelected(boolean pickupRowSelected) {
        isPickupRowSelected = pickupRowSelected;
    }

    public String getProductComments() {
        return productComments;
    }

    public void setProductComments(String productComments) {
        this.productComments = productComments;
    }


    public String getCustomFieldName() {
        return customFieldName;
    }

    public void setCustomFieldName(String customFieldName) {
        this.customFieldName = customFieldName;
    }

    /**
     * Comes from "id" for "MoreCustomFieldData" rows and from "customFieldId" for other
     * custom-field rows; empty on item rows.
     */
    public String getCustomFieldId() {
        return customFieldId;
    }

    public void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    public String getCustomFieldValue() {
        return customFieldValue;
    }

    public void setCustomFieldValue(String customFieldValue) {
        this.customFieldValue = customFieldValue;
    }

    public String getCustomFieldLoad() {
        return customFieldLoad;
    }

    public void setCustomFieldLoad(String customFieldLoad) {
        this.customFieldLoad = customFieldLoad;
    }

    public String getCustomFieldUnLoad() {
        return customFieldUnLoad;
    }

    public void setCustomFieldUnLoad(String customFieldUnLoad) {
        this.customFieldUnLoad = customFieldUnLoad;
    }

    /**
     * Callers can tell the two row kinds apart only by this value, which is null when construction
     * did not reach the type branch.
     */
    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public String getKgPerUnitType() {
        return kgPerUnitType;
    }

    public void setKgPerUnitType(String kgPerUnitType) {
        this.kgPerUnitType = kgPerUnitType;
    }

    public String getCubicUnitType() {
        return cubicUnitType;
    }

    public void setCubicUnitType(String cubicUnitType) {
        this.cubicUnitType = cubicUnitType;
    }

    public String getCubicMeterWebConstant() {
        return cubicMeterWebConstant;
    }

    public void setCubicMeterWebConstant(String cubicMeterWebConstant) {
        this.cubicMeterWebConstant = cubicMeterWebConstant;
    }

    public String getItemWeightCalculated() {
        return itemWeightCalculated;
    }

    public void setItemWeightCalculated(String itemWeightCalculated) {
        this.itemWeightCalculated = itemWeightCalculated;
    }

    /**
     * Never filled from JSON; it stays "" until a caller sets it.
     */
    public String getKgPerUnitRequestParam() {
        return kgPerUnitRequestParam;
    }

    public void setKgPerUnitRequestParam(String kgPerUnitRequestParam) {
        this.kgPerUnitRequestParam = kgPerUnitRequestParam;
    }

    public String getCustomFieldType() {
        return customFieldType;
    }

    public void setCustomFieldType(String customFieldType) {
        this.customFieldType = customFieldType;
    }

    /**
     * Holds the raw dropdown JSON text, "[]" when the server sent none, or "" on item rows.
     */
    public String getDropDownData() {
        return dropDownData;
    }

    public void setDropDownData(String dropDownData) {
        this.dropDownData = dropDownData;
    }

    public String getCustFieldUnitType() {
        return custFieldUnitType;
    }

    public void setCustFieldUnitType(String custFieldUnitType) {
        this.custFieldUnitType = custFieldUnitType;
    }

    public String getAccurateWeight() {
        return accurateWeight;
    }

    public void setAccurateWeight(String accurateWeight) {
        this.accurateWeight = accurateWeight;
    }

    public String getItemCubicLength() {
        return itemCubicLength;
    }

    public void setItemCubicLength(String itemCubicLength) {
        this.itemCubicLength = itemCubicLength;
    }

    public String getItemCubicLengthUpdated() {
        return itemCubicLengthUpdated;
    }

    public void setItemCubicLengthUpdated(String itemCubicLengthUpdated) {
        this.itemCubicLengthUpdated = itemCubicLengthUpdated;
    }

    public String getItemCubicWidth() {
        return itemCubicWidth;
    }

    public void setItemCubicWidth(String itemCubicWidth) {
        this.itemCubicWidth = itemCubicWidth;
    }

    public String getItemCubicWidthUpdated() {
        return itemCubicWidthUpdated;
    }

    public void setItemCubicWidthUpdated(String itemCubicWidthUpdated) {
        this.itemCubicWidthUpdated = itemCubicWidthUpdated;
    }

    public String getItemCubicHeight() {
        return itemCubicHeight;
    }

    public void setItemCubicHeight(String itemCubicHeight) {
        this.itemCubicHeight = itemCubicHeight;
    }

    public String getItemCubicHeightUpdated() {
        return itemCubicHeightUpdated;
    }

    public void setItemCubicHeightUpdated(String itemCubicHeightUpdated) {
        this.itemCubicHeightUpdated = itemCubicHeightUpdated;
    }

    public String getCubicMeasurementType() {
        return cubicMeasurementType;
    }

    public void setCubicMeasurementType(String cubicMeasurementType) {
        this.cubicMeasurementType = cubicMeasurementType;
    }

    public String getVolM3() {
        return volM3;
    }

    public void setVolM3(String volM3) {
        this.volM3 = volM3;
    }

    /**
     * Starts equal to volM3 for item rows because both read the same key.
     */
    public String getVolM3Updated() {
        return volM3Updated;
    }

    public void setVolM3Updated(String volM3Updated) {
        this.volM3Updated = volM3Updated;
    }

    public String getKgPerUnitSingleCTonne() {
        return kgPerUnitSingleCTonne;
    }

    public void setKgPerUnitSingleCTonne(String kgPerUnitSingleCTonne) {
        this.kgPerUnitSingleCTonne = kgPerUnitSingleCTonne;
    }

    public String getKgPerUnitMulWQuan() {
        return kgPerUnitMulWQuan;
    }

    public void setKgPerUnitMulWQuan(String kgPerUnitMulWQuan) {
        this.kgPerUnitMulWQuan = kgPerUnitMulWQuan;
    }

    public String getCubicMeterSingle() {
        return cubicMeterSingle;
    }

    public void setCubicMeterSingle(String cubicMeterSingle) {
        this.cubicMeterSingle = cubicMeterSingle;
    }

    public String getCubicMeterMulWQuan() {
        return cubicMeterMulWQuan;
    }

    public void setCubicMeterMulWQuan(String cubicMeterMulWQuan) {
        this.cubicMeterMulWQuan = cubicMeterMulWQuan;
    }

    public String getCubicMeterSingleReserved() {
        return cubicMeterSingleReserved;
    }

    public void setCubicMeterSingleReserved(String cubicMeterSingleReserved) {
        this.cubicMeterSingleReserved = cubicMeterSingleReserved;
    }

    public String getKgPerUnitSingleReserved() {
        return kgPerUnitSingleReserved;
    }

    public void setKgPerUnitSingleReserved(String kgPerUnitSingleReserved) {
        this.kgPerUnitSingleReserved = kgPerUnitSingleReserved;
    }

    public String getItemCubicHeightReserved() {
        return itemCubicHeightReserved;
    }

    public void setItemCubicHeightReserved(String itemCubicHeightReserved) {
        this.itemCubicHeightReserved = itemCubicHeightReserved;
    }

    public String getItemCubicWidthReserved() {
        return itemCubicWidthReserved;
    }

    public void setItemCubicWidthReserved(String itemCubicWidthReserved) {
        this.itemCubicWidthReserved = itemCubicWidthReserved;
    }

    public String getItemCubicLengthReserved() {
        return itemCubicLengthReserved;
    }

    public void setItemCubicLengthReserved(String itemCubicLengthReserved) {
        this.itemCubicLengthReserved = itemCubicLengthReserved;
    }

    /**
     * Keeps the loaded weight from "itemWeight_loaded" even after itemWeightLoaded is changed
     * through its own setter.
     */
    public String getActualItemWeightLoaded() {
        return actualItemWeightLoaded;
    }

    public void setActualItemWeightLoaded(String actualItemWeightLoaded) {
        this.actualItemWeightLoaded = actualItemWeightLoaded;
    }

    public String getItemLoaderStatus() {
        return itemLoaderStatus;
    }

    public void setItemLoaderStatus(String itemLoaderStatus) {
        this.itemLoaderStatus = itemLoaderStatus;
    }

    /**
     * Returns "Nil" only for rows that never ran setItemDetail. Item rows without a staging area
     * return "0".
     */
    public String getItemLoaderStagingArea() {
        return itemLoaderStagingArea;
    }

    public void setItemLoaderStagingArea(String itemLoaderStagingArea) {
        this.itemLoaderStagingArea = itemLoaderStagingArea;
    }

    public String getItemLoaderEnable() {
        return itemLoaderEnable;
    }

    public void setItemLoaderEnable(String itemLoaderEnable) {
        this.itemLoaderEnable = itemLoaderEnable;
    }

    public String getItemMakeUpEnable() {
        return itemMakeUpEnable;
    }

    public void setItemMakeUpEnable(String itemMakeUpEnable) {
        this.itemMakeUpEnable = itemMakeUpEnable;
    }

    /**
     * Not read from JSON; returns "0" unless a caller has set it, and the same holds for the
     * maximum below.
     */
    public String getPickUpVarianceMin() {
        return pickUpVarianceMin;
    }

    public void setPickUpVarianceMin(String pickUpVarianceMin) {
        this.pickUpVarianceMin = pickUpVarianceMin;
    }

    public String getPickUpVarianceMax() {
        return pickUpVarianceMax;
    }

    public void setPickUpVarianceMax(String pickUpVarianceMax) {
        this.pickUpVarianceMax = pickUpVarianceMax;
    }

    public String getIsLoaderLocation() {
        return isLoaderLocation;
    }

    public void setIsLoaderLocation(String isLoaderLocation) {
        this.isLoaderLocation = isLoaderLocation;
    }

    /**
     * Despite the boolean-style name, this returns the flag as text, "0" by default.
     */
    public String isTotalUnit() {
        return isTotalUnit;
    }

    /**
     * Stores the same flag that isTotalUnit returns.
     */
    public void setTotalUnit(String totalUnit) {
        isTotalUnit = totalUnit;
    }

    public String getIsItemCheckedFSerial() {
        return isItemCheckedFSerial;
    }

    public void setItemCheckedFSerial(String itemCheckedFSerial) {
        isItemCheckedFSerial = itemCheckedFSerial;
    }

    public void setItemCompartmentObject(String itemCompartmentObject){
        this.itemCompartmentObject = itemCompartmentObject;
    }

    /**
     * Returns JSON object text: "{}" when there was no compartment data, otherwise the parsed
     * compartment object with "isChanged" added.
     */
    public String getItemCompartmentObject(){
        return itemCompartmentObject;
    }

    /**
     * Serial state starts as "0" for every row; only callers change it, and the two approval
     * values below likewise start empty.
     */
    public String getItemSerialState() {
        return itemSerialState;
    }

    public void setItemSerialState(String itemSerialState) {
        this.itemSerialState = itemSerialState;
    }

    public String getItemSerialOfflineApprovalCode() {
        return itemSerialOfflineApprovalCode;
    }

    public void setItemSerialOfflineApprovalCode(String itemSerialOfflineApprovalCode) {
        this.itemSerialOfflineApprovalCode = itemSerialOfflineApprovalCode;
    }

    public String getItemSerialApprovalState() {
        return itemSerialApprovalState;
    }

    public void setItemSerialApprovalState(String itemSerialApprovalState) {
        this.itemSerialApprovalState = itemSerialApprovalState;
    }
}
