/*
 * Looks up one contact in the DynamicContactDetail JSON array cached in the private logindata
 * preferences and turns its data into models: its Addresses into ContactAddressData and its
 * Products into PickupItemDetailData. Each lookup scans the array in order and stops at the first
 * usable ContactId match, and failures are printed and recorded to Crashlytics rather than thrown.
 * convertMapToArraylist flattens the item map built by getContactItemDetail into a list.
 */
package com.zalvalor.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.model.PickupItemDetailData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicJobHelper {
    private Context context;
    private JSONObject jobDetail;
    SharedPreferences loginPreferences;

    public DynamicJobHelper(Context context, JSONObject jobDetail) {
        this.context = context;
        this.jobDetail = jobDetail;
        // The cached detail is read again on every lookup, so each call sees the current value; a
        // missing key falls back to an empty array and an empty result.
        loginPreferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);

    }

    /**
     * Builds one ContactAddressData per address, passing the address position as its index. A
     * matching contact without Addresses is passed over and the scan goes on, so a later duplicate
     * ContactId can supply them. Example: entries [{ContactId 7}, {ContactId 7, Addresses [a, b]}]
     * give two entries, indexed 0 and 1, from the second.
     */
    public ArrayList<ContactAddressData> getContactAddressesDetail(String contactId, String contactName, String addressType) {
        ArrayList<ContactAddressData> contactAddresses = new ArrayList<>();

        try {
            String dynamicContactDetail = this.loginPreferences.getString("DynamicContactDetail", "[]");
            JSONArray jsonArray = new JSONArray(dynamicContactDetail);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // matches compares the whole ContactId against contactId read as a regular
                    // expression.
                    if (jsonObject.getString("ContactId").matches(contactId)) {
                        if (jsonObject.has("Addresses")) {
                            JSONArray addresses = jsonObject.getJSONArray("Addresses");
                            for (int j = 0; j < addresses.length(); j++) {
                                ContactAddressData contactAddressData = new ContactAddressData(addresses.getJSONObject(j), contactName, j, addressType);
                                contactAddressData.setContactId(contactId);
                                contactAddresses.add(contactAddressData);
                            }
                            // only the first matching contact with addresses is used
                            return contactAddresses;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Entries built before a failure stay in the list, so a bad address midway yields a
            // partial result rather than an empty one.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return contactAddresses;
    }

    /**
     * Adds the contact's products to the caller's map, keyed by ItemId, and returns that same map.
     * Unlike the address lookup, the first matching contact ends the scan even if it has no
     * Products. A repeated ItemId replaces the earlier entry, so the last product with that id
     * wins.
     */
    public HashMap<String, PickupItemDetailData> getContactItemDetail(String contactId, HashMap<String, PickupItemDetailData> mItemSelectedMap) {
        try {
            String dynamicContactDetail = this.loginPreferences.getString("DynamicContactDetail", "[]");
            JSONArray jsonArray = new JSONArray(dynamicContactDetail);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("ContactId").matches(contactId)) {
                        JSONArray products = jsonObject.getJSONArray("Products");
                        for (int j = 0; j < products.length(); j++) {
                            JSONObject product = products.getJSONObject(j);
                            PickupItemDetailData pickupItemDetailData = new PickupItemDetailData();
                            // Every key here is required: a product missing any of them throws,
                            // the catch ends the loop, and products added before it remain in the
                            // map.
                            pickupItemDetailData.setItemID(product.getString("ItemId"));
                            pickupItemDetailData.setItemName(product.getString("ProductName"));
                            pickupItemDetailData.setItemUnit(product.getString("Unit"));
                            pickupItemDetailData.setProductCode(product.getString("ProductCode"));
                            pickupItemDetailData.setComment(product.getString("Comment"));
                            pickupItemDetailData.setKgPerUnitWebConstant(product.getString("WeightPerUnit"));
                            pickupItemDetailData.setKgPerUnitType(product.getString("WeightPerUnitType"));
                            pickupItemDetailData.setCubicUnitType(product.getString("CubesPerUnit"));
                            pickupItemDetailData.setCubicMeasurementType(product.getString("CubicType"));
                            pickupItemDetailData.setPrePickup(product.getString("PrePickup"));
                            pickupItemDetailData.setPostPickup(product.getString("PostPickup"));
                            pickupItemDetailData.setPreDelivery(product.getString("PreDelivery"));
                            pickupItemDetailData.setPostDelivery(product.getString("PostDelivery"));
                            pickupItemDetailData.setItemTracking(product.getString("ItemTracking"));
                            mItemSelectedMap.put(pickupItemDetailData.getItemID(), pickupItemDetailData);
                        }
                        // only the first matching contact is used
                        return mItemSelectedMap;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mItemSelectedMap;
    }

    /**
     * The list follows HashMap iteration order, not the order the products appeared in the JSON.
     */
    public ArrayList<PickupItemDetailData> convertMapToArraylist(HashMap<String, PickupItemDetailData> mItemSelectedMap) {
        ArrayList<PickupItemDetailData> mItemDetailList = new ArrayList<>();
        mItemDetailList.addAll(mItemSelectedMap.values());
        return mItemDetailList;
    }
}
