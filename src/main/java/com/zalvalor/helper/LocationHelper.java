package com.zalvalor.helper;

import android.location.Location;

/**
 * The last GPS fix, shared by the whole process. LocationService.onLocationChanged writes it and
 * every API call reads it. The text values stay "" until the first fix arrives; location stays
 * null until then.
 */
public class LocationHelper {

    private static LocationHelper instance;

    /**
     * Times in milliseconds of the current tick and of the last queued location report. A
     * previousTimeRecord of 0 means nothing has been sent yet.
     */
    public static long currentTimeRecord, previousTimeRecord;

    private volatile String latitude = "", longitude = "", speed = "", bearing = "", gpsCoordinate = "";
    private volatile Location location;

    public static synchronized LocationHelper getInstance() {
        if (instance == null)
            instance = new LocationHelper();
        return instance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Speed in km/h, as text.
     */
    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    /**
     * "latitude,longitude"
     */
    public String getGpsCoordinate() {
        return gpsCoordinate;
    }

    public void setGpsCoordinate(String gpsCoordinate) {
        this.gpsCoordinate = gpsCoordinate;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
