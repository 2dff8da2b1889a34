package com.zalvalor.InnerModules.SwapJobsModule.Model;

import android.database.Cursor;

/**
 * One driver and truck row of the swap partner list, read from the current row of a
 * DriverDetail/TruckDetail cursor. Columns that are absent or NULL (e.g. the side a LEFT JOIN
 * found nothing for) read as "".
 */
public class DriverTruckDetailModel {
    private String driverID = "", fullName = "", isLoggedIn = "";
    private final String truckId, truckRego;

    public DriverTruckDetailModel(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * With isTruckOnly the cursor holds TruckDetail rows alone (trucks without a driver), so the
     * driver fields stay "".
     */
    public DriverTruckDetailModel(Cursor cursor, boolean isTruckOnly) {
        truckId = value(cursor, "truckId");
        truckRego = value(cursor, "truckRego");
        if (!isTruckOnly) {
            driverID = value(cursor, "driverId");
            fullName = (value(cursor, "firstName") + " " + value(cursor, "lastName")).trim();
            isLoggedIn = value(cursor, "isLoggedIn");
        }
    }

    private static String value(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    public String getDriverID() {
        return driverID;
    }

    public String getTruckId() {
        return truckId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTruckRego() {
        return truckRego;
    }

    /**
     * "1" when the driver is logged in.
     */
    public String getIsLoggedIn() {
        return isLoggedIn;
    }
}
