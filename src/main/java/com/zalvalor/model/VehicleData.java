/*
 * Holds one vehicle's settings and moves them between a JSON array of vehicles, SharedPreferences
 * and object fields. populateVehicleData turns each JSON object into a new instance and fills
 * fallbacks for optional keys. storeVehicleData writes one such instance through a caller-supplied
 * editor and adds a derived totalTruckCapacity key. The Context constructor reads a subset of
 * values back from the "logindata" file. storeVehicleData expects an instance built by
 * populateVehicleData, because it parses gpsFrequency and trailerCapacity, which the two
 * constructors leave null.
 */
package com.zalvalor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field except arrayAxle is a String, numeric values included, so code that needs numbers
 * parses them itself, as storeVehicleData does for gpsFrequency and the two capacities.
 */
public class VehicleData {
    private String truckId;
    private String imgURL;
    private String licensePlate;
    /**
     * Normally the truck's own capacity, but storeVehicleData can overwrite it with the
     * truck-plus-trailer total.
     */
    private String capacity;
    private String fleetName;
    private String className;
    private String cmm;
    private String axles_setup;
    private String OdometerReading;
    private String truckHomeLocation;
    private String truckHomeAddress;
    private String numberOfJobs;
    private String truckName;
    /**
     * Raw axle text filled only by the Context constructor, while populateVehicleData fills the
     * parsed arrayAxle instead.
     */
    private String strAxleData;
    private String trailerCapacity;
    private String trailerId;
    private String trailerName;
    private String vehicleCompartments;
    private String bleIdentifier;
    /**
     * Stays null unless populateVehicleData finds a non-empty Axle value.
     */
    private JSONArray arrayAxle;
    private String avgWashingTime;
    private String totalWashingItems;
    private String totalRefuelingItems;
    private String avgRefuelingTime;
    private String track_truck_odometer;
    private String Checklist_Completed;
    private String CheckListID;
    private String days_checklist_log;
    private String truckHomeGeofenceCoordinate;
    private String truckMode;
    private String gpsModemTracking;
    /**
     * Kept as text already multiplied by a thousand, and parsed to an int only when stored.
     */
    private String gpsFrequency;
    private String vehicleAppType;
    private String cubicMeterDeck;
    private String checklistCompletedBy;
    private String selfAssignBase;
    private String assignedBases;
    private String truckBleUnloader;
    private String bleAutoLoad;

    /**
     * Reads from the private "logindata" file, using "" as the default for most keys and "0" or
     * "{}" for a few. Fields it never reads, such as truckName, imgURL, gpsFrequency and
     * arrayAxle, stay null, so this instance does not meet storeVehicleData's need for a parsable
     * gpsFrequency.
     */
    public VehicleData(Context context){
        SharedPreferences loginDetail = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        setLicensePlate(loginDetail.getString(AppConstants.LicencePlate, ""));
        setCmm(loginDetail.getString(AppConstants.cmm, ""));
        setAxles_setup(loginDetail.getString(AppConstants.axles_setup, ""));
        // Axle data comes back only as raw text in strAxleData, and arrayAxle is not rebuilt from
        // it here.
        setStrAxleData(loginDetail.getString(AppConstants.axleArray, ""));
        setAvgWashingTime(loginDetail.getString(AppConstants.washing_time,""));
        setTotalWashingItems(loginDetail.getString(AppConstants.washing_log_count,""));
        setAvgRefuelingTime(loginDetail.getString(AppConstants.refueling_time,""));
        setTotalRefuelingItems(loginDetail.getString(AppConstants.refueling_log_count,""));
        setCapacity(loginDetail.getString(AppConstants.Capacity, ""));
        setTruckId(loginDetail.getString(AppConstants.TruckId, ""));
        setOdometerReading(loginDetail.getString(AppConstants.OdometerReading, ""));
        setTrack_truck_odometer(loginDetail.getString(AppConstants.track_truck_odometer, ""));
        setChecklist_Completed(loginDetail.getString(AppConstants.Checklist_Completed, ""));
        setCheckListID(loginDetail.getString(AppConstants.CheckListID, ""));
        setDays_checklist_log(loginDetail.getString(AppConstants.DaysChecklistLog, ""));
        // The "0" defaults here match the fallbacks populateVehicleData uses for cubicMeterDeck
        // and truck_ble_unloader.
        setCubicMeterDeck(loginDetail.getString("cubicMeterDeck", "0"));
        setChecklistCompletedBy(loginDetail.getString("checklistCompletedBy", ""));
        setTruckBleUnloader(loginDetail.getString("truck_ble_unloader", "0"));
        setBleIdentifier(loginDetail.getString("ble_identifier", ""));
        setBleAutoLoad(loginDetail.getString("truck_ble_autoload", ""));
        setTrailerCapacity(loginDetail.getString("trailerCapacity",""));
        setTrailerId(loginDetail.getString("trailerId", ""));
        // The trailerRego key fills the trailerName field, the same key storeVehicleData writes
        // that field under.
        setTrailerName(loginDetail.getString("trailerRego", ""));
        // Compartments default to "{}" here but to "" in populateVehicleData, so
        // getVehicleCompartments may return either form when no real data was set.
        setVehicleCompartments(loginDetail.getString("TruckCompartments", "{}"));
    }

    /**
     * Used by populateVehicleData, and every field stays null until a setter runs.
     */
    public VehicleData() {

    }

    /**
     * Keys read with getString are required, because org.json throws JSONException for a missing
     * key, while keys read through MyHelper.checkStringIsNull take the fallback given. One try
     * wraps the whole loop, so the first failure ends parsing. It is printed and recorded to
     * Crashlytics, and the list keeps only the earlier elements: a failure at index 2 returns
     * elements 0 and 1. Uses no state of the instance it is called on.
     */
    public ArrayList<VehicleData> populateVehicleData(JSONArray jsonArray){
        ArrayList<VehicleData> arrayList = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                // An element that is not a JSON object throws here and ends the loop like a
                // missing key.
                JSONObject vehicleObject = jsonArray.getJSONObject(i);
                VehicleData vehicleData = new VehicleData();

                vehicleData.setTruckId(vehicleObject.getString("TruckId"));
                vehicleData.setLicensePlate(vehicleObject.getString("LicencePlate"));
                vehicleData.setTruckName(vehicleObject.getString("TruckName"));
                vehicleData.setCapacity(vehicleObject.getString("Capacity"));
                vehicleData.setFleetName(vehicleObject.getString("FleetName"));
                vehicleData.setClassName(vehicleObject.getString("ClassName"));
                vehicleData.setImgURL(vehicleObject.getString("imageURL"));
                vehicleData.setCmm(vehicleObject.getString("cmm"));
                vehicleData.setAxles_setup(vehicleObject.getString("axles_setup"));
                vehicleData.setOdometerReading(vehicleObject.getString("OdometerReading"));
                vehicleData.setTruckHomeLocation(vehicleObject.getString("truckHomeLocation"));
                vehicleData.setTruckHomeAddress(vehicleObject.getString("truckHomeAddress"));
                vehicleData.setNumberOfJobs(vehicleObject.getString("jobs"));
                vehicleData.setAvgWashingTime(vehicleObject.getString("washing_time"));
                vehicleData.setTotalWashingItems(vehicleObject.getString("washing_log_count"));
                // storeVehicleData writes refueling_log_count back under the same key, so the
                // pairing stays consistent.
                vehicleData.setTotalRefuelingItems(vehicleObject.getString("refueling_log_count"));
                vehicleData.setAvgRefuelingTime(vehicleObject.getString("refueling_time"));
                // Optional keys get their own fallbacks, such as "1" for odometer tracking,
                // "standard" for app type and "Truck" for mode, rather than a single shared
                // default.
                vehicleData.setTrack_truck_odometer(MyHelper.checkStringIsNull(vehicleObject, "track_truck_odometer", "1"));
                vehicleData.setChecklist_Completed(MyHelper.checkStringIsNull(vehicleObject, "Checklist_Completed", "0"));
                vehicleData.setCheckListID(MyHelper.checkStringIsNull(vehicleObject, "CheckListID"));
                vehicleData.setDays_checklist_log(MyHelper.checkStringIsNull(vehicleObject, "days_checklist_log", "0"));
                vehicleData.setVehicleAppType(MyHelper.checkStringIsNull(vehicleObject, "vehicleAppType", "standard"));
                // Geofence coordinates and assigned bases fall back to the text "[]" and are kept
                // as strings, not parsed arrays.
                vehicleData.setTruckHomeGeofenceCoordinate(MyHelper.checkStringIsNull(vehicleObject, "truckHomeGeofenceCoordinate", "[]"));
                vehicleData.setTruckMode(MyHelper.checkStringIsNull(vehicleObject, "truckMode", "Truck"));
                // Concatenating "000" scales the value by a thousand, e.g. "5" becomes "5000", and
                // the fallback "5" gives the same "5000"; storeVehicleData later parses the result
                // as an int, so a source value above 2147483 overflows there and Integer.parseInt
                // throws.
                vehicleData.setGpsFrequency(MyHelper.checkStringIsNull(vehicleObject, "GPSFrequency", "5")+"000");
                vehicleData.setCubicMeterDeck(MyHelper.checkStringIsNull(vehicleObject, "cubicMeterDeck", "0"));
                vehicleData.setChecklistCompletedBy(MyHelper.checkStringIsNull(vehicleObject, "checklistCompletedBy", "0"));
                // The JSON key selfBaseAssign fills selfAssignBase, and storeVehicleData writes
                // neither this nor assignedBases, so both live only on the returned objects.
                vehicleData.setSelfAssignBase(MyHelper.checkStringIsNull(vehicleObject, "selfBaseAssign", "0"));
                vehicleData.setAssignedBases(MyHelper.checkStringIsNull(vehicleObject, "assignedBases", "[]"));
                // getString must still find an Axle key. When its text is empty, arrayAxle stays
                // null; otherwise getJSONArray must succeed, so a non-empty value that is not an
                // array throws and ends the loop.
                if(!vehicleObject.getString("Axle").matches("")){
                    vehicleData.setArrayAxle(vehicleObject.getJSONArray("Axle"));
                }

                // A required key, and a JSON null arrives as the text "null", which
                // getGpsModemTracking later turns into "0".
                vehicleData.setGpsModemTracking(vehicleObject.getString("gps_modem_tracking"));
                vehicleData.setTruckBleUnloader(MyHelper.checkStringIsNull(vehicleObject,"truck_ble_unloader","0"));
                vehicleData.setBleIdentifier(MyHelper.checkStringIsNull(vehicleObject,"ble_identifier",""));
                vehicleData.setBleAutoLoad(MyHelper.checkStringIsNull(vehicleObject,"truck_ble_autoload",""));
                vehicleData.setTrailerId(MyHelper.checkStringIsNull(vehicleObject,"trailerId",""));
                // The JSON key trailerTotalCapacity becomes trailerCapacity, which
                // storeVehicleData parses as a double unless it is "" or "null".
                vehicleData.setTrailerCapacity(MyHelper.checkStringIsNull(vehicleObject,"trailerTotalCapacity",""));
                vehicleData.setTrailerName(MyHelper.checkStringIsNull(vehicleObject,"trailerRego",""));
                vehicleData.setVehicleCompartments(MyHelper.checkStringIsNull(vehicleObject,"TruckCompartments",""));
                arrayList.add(vehicleData);
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return arrayList;
    }

    /**
     * Writes each field of vehicleData under a fixed key and calls apply after every put. The
     * editor's in-memory preferences therefore take each value at once, while the disk write
     * happens in the background. Keys are written in this order, so a throw partway leaves the
     * earlier keys already applied.
     */
    public void storeVehicleData(SharedPreferences.Editor editor, VehicleData vehicleData){
        editor.putString("OdometerReading", vehicleData.getOdometerReading()).apply();
        editor.putString("TruckId", vehicleData.getTruckId()).apply();
        editor.putString("LicencePlate", vehicleData.getLicensePlate()).apply();
        editor.putString("truckName", vehicleData.getTruckName()).apply();
        editor.putString("Capacity", vehicleData.getCapacity()).apply();
        // frequency is the only value stored as an int, so the text "5000" becomes 5000. A null or
        // non-numeric value throws NumberFormatException here, after the first five keys are
        // applied.
        editor.putInt("frequency", Integer.parseInt(vehicleData.getGpsFrequency())).apply();
        editor.putString("FleetName", vehicleData.getFleetName()).apply();
        editor.putString("ClassName", vehicleData.getClassName()).apply();
        editor.putString("cmm", vehicleData.getCmm()).apply();
        editor.putString("axles_setup", vehicleData.getAxles_setup()).apply();
        editor.putString("truckHomeLocation", vehicleData.getTruckHomeLocation()).apply();
        editor.putString("truckHomeAddress", vehicleData.getTruckHomeAddress()).apply();
        editor.putString("jobs",vehicleData.getNumberOfJobs()).apply();
        // The "" + concatenation turns arrayAxle into its JSON text, or into "null" when the Axle
        // value was empty and arrayAxle stayed null.
        editor.putString("axleArray",""+vehicleData.getArrayAxle()).apply();
        editor.putString("washing_time",vehicleData.getAvgWashingTime()).apply();
        editor.putString("washing_log_count",vehicleData.getTotalWashingItems()).apply();
        editor.putString("refueling_log_count",vehicleData.getTotalRefuelingItems()).apply();
        editor.putString("refueling_time",vehicleData.getAvgRefuelingTime()).apply();
        // getGpsModemTracking swaps a null or "null" value for "0", so this key never receives
        // either of them.
        editor.putString("gps_modem_tracking",vehicleData.getGpsModemTracking()).apply();
        editor.putString("track_truck_odometer", vehicleData.getTrack_truck_odometer()).apply();
        editor.putString("Checklist_Completed", vehicleData.getChecklist_Completed()).apply();
        editor.putString("CheckListID", vehicleData.getCheckListID()).apply();
        editor.putString("days_checklist_log", vehicleData.getDays_checklist_log()).apply();
        editor.putString("truckHomeGeofenceCoordinate", vehicleData.getTruckHomeGeofenceCoordinate()).apply();
        editor.putString("truckMode", vehicleData.getTruckMode()).apply();
        editor.putString("vehicleAppType", vehicleData.getVehicleAppType()).apply();
        editor.putString("cubicMeterDeck", vehicleData.getCubicMeterDeck()).apply();
        editor.putString("checklistCompletedBy", vehicleData.getChecklistCompletedBy()).apply();
        editor.putString("truck_ble_unloader", vehicleData.getTruckBleUnloader()).apply();
        editor.putString("ble_identifier", vehicleData.getBleIdentifier()).apply();
        editor.putString("truck_ble_autoload", vehicleData.getBleAutoLoad()).apply();
        editor.putString("trailerRego", vehicleData.getTrailerName()).apply();
        editor.putString("trailerId", vehicleData.getTrailerId()).apply();
        editor.putString("trailerCapacity", vehicleData.getTrailerCapacity()).apply();
        editor.putString("TruckCompartments", vehicleData.getVehicleCompartments()).apply();

        // With no trailer value, the total is the truck capacity text as it is. Otherwise both
        // values are parsed as doubles and added: capacity "30" and trailer "20" give "50.0", with
        // the ".0" coming from Double's string form. A null trailer capacity throws at matches,
        // and non-numeric text throws NumberFormatException.
        if(vehicleData.getTrailerCapacity().matches("") || vehicleData.getTrailerCapacity().matches("null")){
            editor.putString("totalTruckCapacity", ""+vehicleData.getCapacity()).apply();
        }else {
            Double trailerCapInt = Double.parseDouble(vehicleData.getTrailerCapacity());
            Double capInt = Double.parseDouble(vehicleData.getCapacity());

            Double totalCap = trailerCapInt + capInt;
            // Assigns the capacity field of the instance this method is called on, not of
            // vehicleData, while the "Capacity" key written above keeps the truck-only value.
            capacity = ""+totalCap;
            editor.putString("totalTruckCapacity", ""+totalCap).apply();
        }
    }

    public String getTotalWashingItems() {
        return totalWashingItems;
    }

    public void setTotalWashingItems(String totalWashingItems) {
        this.totalWashingItems = totalWashingItems;
    }

    public String getTotalRefuelingItems() {
        return totalRefuelingItems;
    }

    public void setTotalRefuelingItems(String totalRefuelingItems) {
        this.totalRefuelingItems = totalRefuelingItems;
    }

    public String getNumberOfJobs() {
        return numberOfJobs;
    }

    public void setNumberOfJobs(String numberOfJobs) {
        this.numberOfJobs = numberOfJobs;
    }

    public String getAvgWashingTime() {
        return avgWashingTime;
    }

    public void setAvgWashingTime(String avgWashingTime) {
        this.avgWashingTime = avgWashingTime;
    }

    public String getAvgRefuelingTime() {
        return avgRefuelingTime;
    }

    public void setAvgRefuelingTime(String avgRefuelingTime) {
        this.avgRefuelingTime = avgRefuelingTime;
    }

    /**
     * Spaces become %20 on every read, so "a b.png" is returned as "a%20b.png". Within this class
     * only populateVehicleData sets imgURL, and replace throws NullPointerException while the
     * field is null.
     */
    public String getImgURL() {
        return imgURL.replace(" ","%20");
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     * After storeVehicleData runs on this same instance with a trailer value, this returns the
     * combined total, such as "50.0".
     */
    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getFleetName() {
        return fleetName;
    }

    public void setFleetName(String fleetName) {
        this.fleetName = fleetName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Null after either constructor alone, or when the JSON Axle value was empty.
     */
    public JSONArray getArrayAxle() {
        return arrayAxle;
    }

    public void setArrayAxle(JSONArray arrayAxle) {
        this.arrayAxle = arrayAxle;
    }

    public String getTruckHomeAddress() {
        return truckHomeAddress;
    }

    public void setTruckHomeAddress(String truckHomeAddress) {
        this.truckHomeAddress = truckHomeAddress;
    }

    public String getTruckId() {
        return truckId;
    }

    public void setTruckId(String truckId) {
        this.truckId = truckId;
    }

    public String getTruckName() {
        return truckName;
    }

    public void setTruckName(String truckName) {
        this.truckName = truckName;
    }

    public String getCmm() {
        return cmm;
    }

    public void setCmm(String cmm) {
        this.cmm = cmm;
    }

    public String getAxles_setup() {
        return axles_setup;
    }

    public void setAxles_setup(String axles_setup) {
        this.axles_setup = axles_setup;
    }

    public String getOdometerReading() {
        return OdometerReading;
    }

    public void setOdometerReading(String odometerReading) {
        OdometerReading = odometerReading;
    }

    public String getTruckHomeLocation() {
        return truckHomeLocation;
    }

    public void setTruckHomeLocation(String truckHomeLocation) {
        this.truckHomeLocation = truckHomeLocation;
    }

    public String getTrack_truck_odometer() {
        return track_truck_odometer;
    }

    public void setTrack_truck_odometer(String track_truck_odometer) {
        this.track_truck_odometer = track_truck_odometer;
    }

    public String getCheckListID() {
        return CheckListID;
    }

    public void setCheckListID(String checkListID) {
        CheckListID = checkListID;
    }

    public String getChecklist_Completed() {
        return Checklist_Completed;
    }

    public void setChecklist_Completed(String checklist_Completed) {
        Checklist_Completed = checklist_Completed;
    }

    /**
     * Writes "0" back into the field when it is null or the text "null", so the first read can
     * change the object's state.
     */
    public String getGpsModemTracking() {
        if (gpsModemTracking == null || gpsModemTracking.equals("null")) {
            gpsModemTracking = "0";
        }
        return gpsModemTracking;
    }

    public void setGpsModemTracking(String gpsModemTracking) {
        this.gpsModemTracking = gpsModemTracking;
    }

    public String getDays_checklist_log() {
        return days_checklist_log;
    }

    public void setDays_checklist_log(String days_checklist_log) {
        this.days_checklist_log = days_checklist_log;
    }

    public String getTruckHomeGeofenceCoordinate() {
        return truckHomeGeofenceCoordinate;
    }

    public void setTruckHomeGeofenceCoordinate(String truckHomeGeofenceCoordinate) {
        this.truckHomeGeofenceCoordinate = truckHomeGeofenceCoordinate;
    }

    public String getTruckMode() {
        return truckMode;
    }

    public void setTruckMode(String truckMode) {
        this.truckMode = truckMode;
    }

    /**
     * Holds the text populateVehicleData scaled by a thousand, such as "5000". The setter is
     * private and only that method calls it, so instances from the constructors return null.
     */
    public String getGpsFrequency() {
        return gpsFrequency;
    }

    private void setGpsFrequency(String gpsFrequency) {
        this.gpsFrequency = gpsFrequency;
    }

    /**
     * Private, and within this class only storeVehicleData reads it.
     */
    private String getVehicleAppType() {
        return vehicleAppType;
    }

    private void setVehicleAppType(String vehicleAppType) {
        this.vehicleAppType = vehicleAppType;
    }

    /**
     * Falls back to "0" both when read from preferences and when parsed from JSON.
     */
    private String getCubicMeterDeck() {
        return cubicMeterDeck;
    }

    private void setCubicMeterDeck(String cubicMeterDeck) {
        this.cubicMeterDeck = cubicMeterDeck;
    }

    public String getChecklistCompletedBy() {
        return checklistCompletedBy;
    }

    public void setChecklistCompletedBy(String checklistCompletedBy) {
        this.checklistCompletedBy = checklistCompletedBy;
    }

    public String getStrAxleData() {
        return strAxleData;
    }

    public void setStrAxleData(String strAxleData) {
        this.strAxleData = strAxleData;
    }

    /**
     * Filled from the JSON key selfBaseAssign, with "0" when checkStringIsNull supplies the
     * fallback.
     */
    public String getSelfAssignBase() {
        return selfAssignBase;
    }

    public void setSelfAssignBase(String selfAssignBase) {
        this.selfAssignBase = selfAssignBase;
    }

    public String getAssignedBases() {
        return assignedBases;
    }

    public void setAssignedBases(String assignedBases) {
        this.assignedBases = assignedBases;
    }

    /**
     * Falls back to "0" in both the preferences and the JSON path, and is stored under
     * truck_ble_unloader.
     */
    public String getTruckBleUnloader() {
        return truckBleUnloader;
    }

    public void setTruckBleUnloader(String truckBleUnloader) {
        this.truckBleUnloader = truckBleUnloader;
    }

    public String getBleIdentifier() {
        return bleIdentifier;
    }

    public void setBleIdentifier(String bleIdentifier) {
        this.bleIdentifier = bleIdentifier;
    }

    /**
     * Falls back to "" in both paths, and is stored under truck_ble_autoload.
     */
    public String getBleAutoLoad() {
        return bleAutoLoad;
    }

    public void setBleAutoLoad(String bleAutoLoad) {
        this.bleAutoLoad = bleAutoLoad;
    }

    public String getTrailerId() {
        return trailerId;
    }

    public void setTrailerId(String trailerId) {
        this.trailerId = trailerId;
    }

    /**
     * Holds the trailer registration, read from and written to the key trailerRego.
     */
    public String getTrailerName() {
        return trailerName;
    }

    public void setTrailerName(String trailerName) {
        this.trailerName = trailerName;
    }

    /**
     * From JSON this comes from trailerTotalCapacity, and storeVehicleData treats "" and "null" as
     * no trailer.
     */
    public String getTrailerCapacity() {
        return trailerCapacity;
    }

    public void setTrailerCapacity(String trailerCapacity) {
        this.trailerCapacity = trailerCapacity;
    }

    /**
     * Kept as raw text: "{}" by default from preferences and "" by default from JSON.
     */
    public String getVehicleCompartments() {
        return vehicleCompartments;
    }

    public void setVehicleCompartments(String vehicleCompartments) {
        this.vehicleCompartments = vehicleCompartments;
    }
}
