/*
 * Keeps one lazily created DepotJobHelper that screens share for depot-job state: the current
 * fragment and its name, a contact address, job JSON arrays, time strings and a depot address
 * list. All of these are public and start null or empty until some caller sets them. It also turns
 * a depot address JSON object into a ContactAddressData. checkStringIsNull makes absent, null or
 * "[]" values fall back to defaults.
 */
package com.zalvalor.helper;

import android.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.model.ContactAddressData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepotJobHelper {
    public static DepotJobHelper instance = null;
    public String currentFragmentName = "";
    public ContactAddressData currentContactAddressData = null;

    public JSONArray arrayPickupDelivery = null;
    public JSONArray arrayMainJob = null;
    public boolean[] arrayCheckedJob = null;



    public String onRouteToPickupTime = "";
    public String atPickupLocationTime = "";
    public String loadingTime = "";
    public String depotType = "";
    public Fragment currentFragment = null;
    public boolean isConfirmationCheck=false;
    public ArrayList<ContactAddressData> arrayDepotAddress = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards; because
     * instance is public, setting it to null makes the next call build a fresh, empty one.
     */
    public static DepotJobHelper getInstance() {
        if(instance == null){
            instance = new DepotJobHelper();
        }
        return instance;
    }

    /**
     * A base key wins over its depot key whenever it is present, even as null:
     * {"baseName":null,"depotName":"North"} yields an empty name. Missing fields become "", except
     * depotTag, which defaults to Depot Name. Any exception is sent to Crashlytics, and the partly
     * filled object is still returned.
     */
    public ContactAddressData setDepotAddressData(JSONObject jsonObject){
        ContactAddressData depotAddressData = new ContactAddressData();
        try {
            depotAddressData.setContactId(checkStringIsNull(jsonObject, "depotContactId",""));
            if(jsonObject.has("baseAddress"))
                depotAddressData.setDepotAddress(checkStringIsNull(jsonObject, "baseAddress",""));
            else
                depotAddressData.setDepotAddress(checkStringIsNull(jsonObject, "depotAddress",""));
            if(jsonObject.has("baseName"))
                depotAddressData.setDepotName(checkStringIsNull(jsonObject, "baseName",""));
            else
                depotAddressData.setDepotName(checkStringIsNull(jsonObject, "depotName",""));
            depotAddressData.setFullAddress(checkStringIsNull(jsonObject, "fullAddress",""));
            depotAddressData.setGpsCoordinates(checkStringIsNull(jsonObject, "gpsCoordinates",""));
            depotAddressData.setLocationId(checkStringIsNull(jsonObject, "locationId",""));
            depotAddressData.setLotNumber(checkStringIsNull(jsonObject, "lotNumber",""));
            depotAddressData.setPostCode(checkStringIsNull(jsonObject, "postCode",""));
            depotAddressData.setStateName(checkStringIsNull(jsonObject, "stateName",""));
            depotAddressData.setSuburbId(checkStringIsNull(jsonObject, "suburbId",""));
            depotAddressData.setDepotTag(checkStringIsNull(jsonObject, "depotTag","Depot Name"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return depotAddressData;
    }

    /**
     * Returns the key's text only when the key is present, not JSON null, and not the text [].
     * getString renders the number 5 as "5" and an empty array as [], so {"x":[]} keeps the
     * default. Errors are printed and also leave the default.
     */
    public static String checkStringIsNull(JSONObject jObject, String key, String defaultValue) {
        try {
            if (jObject.has(key) && !jObject.isNull(key) && !jObject.getString(key).equals("[]")) {
                defaultValue = jObject.getString(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }
}
