package com.zalvalor.InnerModules.SwapJobsModule.Model;

import com.zalvalor.helper.MyHelper;

import org.json.JSONObject;

/**
 * A meeting place where two trucks swap jobs: one entry of the getSwapLocation reply (a depot
 * record, whose depotName is the company shown). Missing or
 * null keys read as "".
 */
public class SwapLocationDetail {
    private final String swapLocationId, fullAddress, companyName, gpsCoordinates;

    public SwapLocationDetail(JSONObject object) {
        swapLocationId = MyHelper.checkStringIsNull(object, "locationId", "");
        fullAddress = MyHelper.checkStringIsNull(object, "fullAddress", "");
        companyName = MyHelper.checkStringIsNull(object, "depotName", "");
        gpsCoordinates = MyHelper.checkStringIsNull(object, "gpsCoordinates", "");
    }

    public String getSwapLocationId() {
        return swapLocationId;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * "latitude,longitude"
     */
    public String getGpsCoordinates() {
        return gpsCoordinates;
    }
}
