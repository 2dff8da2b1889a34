package com.zalvalor.InnerModules.AddJobModule.model;

import java.io.Serializable;

/**
 * A product picked in Add Job, from the product search, with the quantity entered for it.
 * Serializable, as the picked list is kept in the saved instance state.
 */
public class AddItemModel implements Serializable {
    private String itemId = "", itemDescription = "", itemUnit = "", itemCode = "";
    private String itemCubicMeasurement = "", itemKgPerUnit = "", itemQuantity = "";

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemCubicMeasurement(String itemCubicMeasurement) {
        this.itemCubicMeasurement = itemCubicMeasurement;
    }

    public void setItemKgPerUnit(String itemKgPerUnit) {
        this.itemKgPerUnit = itemKgPerUnit;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }
}
