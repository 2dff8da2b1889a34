/*
 * Builds an inventory entry by reading string fields from a JSON object when it is constructed.
 */
package com.zalvalor.model

import org.json.JSONObject

class InventoryItemData(objData: JSONObject) {
    var locationId : String?
    var productName: String?
    var itemQuantity: String?
    var actualitemQuantity: String?
    var isSelected: Boolean = false
    var kgperunit: String?
    var customFieldId: String?
    var itemId: String?

    init {
        // getString throws if a key is missing, so the object needs every key read here.
        locationId = objData.getString("locationId")
        productName = objData.getString("Description")
        itemQuantity = objData.getString("quantity")
        // Starts with the same value as itemQuantity.
        actualitemQuantity = objData.getString("quantity")
        kgperunit = objData.getString("kgperunit")
        customFieldId = objData.getString("customFieldId")
        itemId = objData.getString("itemId")
    }
}
