/*
 * Holds one job's details as plain strings plus two JSON arrays of custom fields, filled through
 * setters and read back through getters with no checks and no shared state. Most string fields
 * start as "", so their getters return "" rather than null until a setter stores something else.
 * The array fields can be set from JSON text, and arrayCustomFields can also be set from an
 * existing JSONArray.
 */
package com.zalvalor.model;

import org.json.JSONArray;
import org.json.JSONException;

public class JobDetailsData {
    private String jobReference = "";
    private String jobDate = "";
    private String jobId = "";
    private String clientName = "";
    private String supplierName = "";
    private String pickUpAddress = "";
    private String pickUpTime = "";
    private String customerName = "";
    private String deliveryAddress = "";
    private String orderPlacedBy = "";
    private String deliveryTime = "";
    /**
     * Unlike the other strings, jobPriority has no initializer, so getJobPriority returns null
     * until setJobPriority is called.
     */
    private String jobPriority;
    private String items = "";
    private String comments = "";
    private String subContactNumber = "";
    private String jobNotes = "";
    private String originalSupplierAddress = "";
    private String originalSupplierName = "";
    private String originalCustomerAddress = "";
    private String originalCustomerName = "";
    /**
     * Kept as text rather than a boolean, so callers must compare string values instead of testing
     * a flag.
     */
    private String isCourierMode = "";

    /**
     * Both arrays start null, and their getters return the stored object itself, so a caller must
     * handle null when neither setter has run.
     */
    private JSONArray arrayCustomFields;
    private JSONArray arrayMoreCustomFields;

    public String getJobReference() {
        return jobReference;
    }

    public void setJobReference(String jobReference) {
        this.jobReference = jobReference;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getOrderPlacedBy() {
        return orderPlacedBy;
    }

    public void setOrderPlacedBy(String orderPlacedBy) {
        this.orderPlacedBy = orderPlacedBy;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getJobPriority() {
        return jobPriority;
    }

    public void setJobPriority(String jobPriority) {
        this.jobPriority = jobPriority;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSubContactNumber() {
        return subContactNumber;
    }

    public void setSubContactNumber(String subContactNumber) {
        this.subContactNumber = subContactNumber;
    }

    public String getJobNotes() {
        return jobNotes;
    }

    public void setJobNotes(String jobNotes) {
        this.jobNotes = jobNotes;
    }

    /**
     * Parses customValues into a new JSONArray. If parsing throws anything, the trace is printed
     * and the field keeps its previous value, which is null when nothing was set before. For
     * example, malformed text leaves an earlier array in place rather than clearing it.
     */
    public void setArrayCustomFields(String customValues) {
        try {
            this.arrayCustomFields = new JSONArray(customValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray getArrayCustomFields() {
        return arrayCustomFields;
    }

    public String getOriginalSupplierAddress() {
        return originalSupplierAddress;
    }

    public void setOriginalSupplierAddress(String originalSupplierAddress) {
        this.originalSupplierAddress = originalSupplierAddress;
    }

    public String getOriginalSupplierName() {
        return originalSupplierName;
    }

    public void setOriginalSupplierName(String originalSupplierName) {
        this.originalSupplierName = originalSupplierName;
    }

    public String getOriginalCustomerAddress() {
        return originalCustomerAddress;
    }

    public void setOriginalCustomerAddress(String originalCustomerAddress) {
        this.originalCustomerAddress = originalCustomerAddress;
    }

    public String getOriginalCustomerName() {
        return originalCustomerName;
    }

    public void setOriginalCustomerName(String originalCustomerName) {
        this.originalCustomerName = originalCustomerName;
    }

    /**
     * Stores the given array reference as is, with no parsing or copying, so later changes the
     * caller makes to that array show up through getArrayCustomFields.
     */
    public void setArrayCustomFields(JSONArray arrayCustomFields) {
        this.arrayCustomFields = arrayCustomFields;
    }

    public String getIsCourierMode() {
        return isCourierMode;
    }

    public void setIsCourierMode(String isCourierMode) {
        this.isCourierMode = isCourierMode;
    }

    /**
     * Returns null until setArrayMoreCustomFields succeeds. No overload takes a JSONArray
     * directly, so this field can be set only from text.
     */
    public JSONArray getArrayMoreCustomFields() {
        return arrayMoreCustomFields;
    }

    /**
     * Catches only JSONException, so a failed parse leaves the old value in place. Any other
     * exception type propagates to the caller, unlike in setArrayCustomFields(String), which
     * catches every Exception.
     */
    public void setArrayMoreCustomFields(String arrayMoreCustomFields) {
        try {
            this.arrayMoreCustomFields = new JSONArray(arrayMoreCustomFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
