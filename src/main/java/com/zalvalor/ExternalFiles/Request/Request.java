/*
 * Sends the truck app's server requests. A shared instance keeps the driver, truck and session
 * values that were read from the login preferences at construction. Some calls are sent at once
 * through WebAPICallRequest, WebAPISecureRequest or UploadFile. Many others only build a URL and
 * put it in the local DB queue (saveAPICall, saveBreakCalls, saveTracknImagesPath), and the method
 * returns the DB result. A static apiName is set just before several of these calls, and
 * RequestFinished branches on it when a response is handed back. That is how a break start stores
 * its log id and how a successful logout clears the session and stops location tracking.
 */
package com.zalvalor.ExternalFiles.Request;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.UploadFile;
import com.zalvalor.Receiver.AblyReceiver;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.breakModule.BreakAlarm;
import com.zalvalor.model.VehicleData;
import com.zalvalor.services.LocationService;
import com.zalvalor.services.LocationThread;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.LoginScreenFragment;
import com.zalvalor.trackn.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a lazily created singleton. Its string fields are copied from preferences once, in the
 * constructor, so later preference changes are not seen until instance is reset to null
 * (RequestFinished does this after a successful logout) and getInstance(Context) builds a new one.
 */
public class Request {

    /**
     * Stays null until the first getInstance(Context) call, and goes back to null after a
     * successful logout, so getInstance() with no argument can return null.
     */
    public static Request instance = null;
    /**
     * The string fields below are snapshots of login-preference values and default to an empty
     * string when the key is missing. Many methods test them with matches(""), which is true only
     * for the empty string, to detect "not logged in / no truck".
     */
    public String driverId = "";
    public String lastName = "";
    public String firstName = "";
    public String licencePlate = "";
    public String cmm = "";
    public String axles_setup = "";
    public String axle = "";
    public String washing_time = "";
    public String washing_log_count = "";
    public String refueling_time = "";
    public String refueling_log_count = "";
    /**
     * Defaults to "0" rather than empty. saveProcessedSwapJob sends it as the old truck's
     * capacity.
     */
    public String capacity = "";
    public String baseUrl = "";
    public String driver_session_id = "";
    public String odometerReading = "";
    public String truckID = "";
    public String checkListID = "";
    public String checklist_Completed = "";
    public String track_truck_odometer = "";
    /**
     * isActivity is written by both logout methods just before dispatch. RequestFinished reads it
     * to decide between finishing the current activity and swapping in the login fragment.
     */
    public static boolean isDialogVisible, isActivity;
    public String cubicMeterDeck = "";
    public String days_checklist_log = "";
    public boolean isFailure = true;
    public static ProgressDialog dialog;
    /**
     * Static and overwritten on every getInstance(Context) call, so requests always use the most
     * recently supplied context. RequestFinished casts it to Activity during logout.
     */
    public static Context context;
    SharedPreferences prefLogin;
    public VehicleData vehicleData;
    public MyHelper myHelper;
    /**
     * Static label shared by all callers. Queueing methods set it before saving, and
     * saveBreakCalls receives it as the call's category. RequestFinished acts on whatever value
     * was set last, so interleaved calls can change which branch a response takes.
     */
    public static String apiName;

    /**
     * Reads every cached value from the PREF_LOGIN_DATA preferences. It must run after login data
     * has been stored, or all identifiers stay empty.
     */
    public Request(Context context) {
        Request.context = context;
        prefLogin = context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        driverId = prefLogin.getString(AppConstants.DriverId, "");
        lastName = prefLogin.getString(AppConstants.LastName, "");
        firstName = prefLogin.getString(AppConstants.FirstName, "");
        licencePlate = prefLogin.getString(AppConstants.LicencePlate, "");
        cmm = prefLogin.getString(AppConstants.cmm, "");
        axles_setup = prefLogin.getString(AppConstants.axles_setup, "");
        axle = prefLogin.getString(AppConstants.axleArray, "");
        washing_time = prefLogin.getString(AppConstants.washing_time, "");
        washing_log_count = prefLogin.getString(AppConstants.washing_log_count, "");
        refueling_time = prefLogin.getString(AppConstants.refueling_time, "");
        refueling_log_count = prefLogin.getString(AppConstants.refueling_log_count, "");
        // Capacity and cubicMeterDeck (below) use literal keys and default to "0"; every other
        // field here defaults to "".
        capacity = prefLogin.getString("totalTruckCapacity", "0");

        driver_session_id = prefLogin.getString(AppConstants.DRIVERSESSIONID, "");
        // baseUrl is the prefix of almost every request in this class. If it is empty, the URLs
        // built below are relative endpoint paths only.
        baseUrl = prefLogin.getString(AppConstants.BASEURL, "");
        truckID = prefLogin.getString(AppConstants.TruckId, "");
        odometerReading = prefLogin.getString(AppConstants.OdometerReading, "");
        track_truck_odometer = prefLogin.getString(AppConstants.track_truck_odometer, "");
        checklist_Completed = prefLogin.getString(AppConstants.Checklist_Completed, "");
        checkListID = prefLogin.getString(AppConstants.CheckListID, "");
        days_checklist_log = prefLogin.getString(AppConstants.DaysChecklistLog, "");
        cubicMeterDeck = prefLogin.getString("cubicMeterDeck", "0");
        // Built with the static context assigned just above, so it uses the same context as this
        // instance.
        vehicleData = new VehicleData(Request.context);

        // myHelper supplies udid, sent as device_id in most requests, and the device details used
        // by upDateUDID.
        myHelper = MyHelper.getInstance(context);

    }

    /**
     * Builds the instance only on the first call. Later calls keep the old field values but still
     * replace the static context. For example, a second call from another activity reuses the
     * first driverId while toasts and logout act on the new context.
     */
    public static Request getInstance(Context context) {
        if (instance == null) {
            instance = new Request(context);
        }
        Request.context = context;
        return instance;
    }

    /**
     * Does not create the instance, so callers must handle null before the first
     * getInstance(Context) or after logout.
     */
    public static Request getInstance() {
        return instance;
    }

    /**
     * Login check. It is the one request built from a server address typed by the user instead of
     * the cached baseUrl, and it is executed directly rather than through MyHelper.runAsyncTask.
     */
    public void checkDriverLicense(String serverAddressText, String licence, String password, String forceLogout) {
        // The stored protocol prefix comes from the "logindata" preferences, separate from the
        // cached fields.
        String serverAddress = context.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("httpApprovedProtocol", "");

        if (serverAddress.matches("")) {
            serverAddress = "http://" + serverAddressText;
        } else {
            serverAddress = serverAddress + serverAddressText;
        }
        String url = AppConstants.checkDriverLicence;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String gpsCoordinate = "";
        // The coordinate is sent as "lat,lon" only when a latitude is known. Otherwise an empty
        // gpsCoordinate parameter is sent.
        if (!locationHelper.getLatitude().matches("")) {
            gpsCoordinate = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
        }

        String finalUrl = serverAddress + url;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("licence", "" + licence);
        builder.appendQueryParameter("password", "" + password);
        builder.appendQueryParameter("datetime", MyHelper.getDateTime());
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("force_logout", forceLogout);
        builder.appendQueryParameter("gpsCoordinate", gpsCoordinate);
        builder.appendQueryParameter("isOdoMeterFloat", "1");
        // The endpoint path is passed as its own argument alongside the full URL, and
        // "LoginScreenFragment" is the tag given to the request.
        new WebAPICallRequest("LoginScreenFragment", url, finalUrl, builder).execute();

    }

    /**
     * Requests an OAuth token with the password grant. The device udid is used as client_id, and
     * the request is POSTed through WebAPISecureRequest. isShowDialog is passed straight through.
     */
    public void getOAuthToken(String username, String password, String fragmentName, boolean isShowDialog) {

        String getOAuthTokenURL = AppConstants.getOAuthToken;
        String finalUrl = baseUrl + getOAuthTokenURL;
        Uri.Builder builderSecure = new Uri.Builder().appendQueryParameter("client_id", "" + myHelper.udid)
                .appendQueryParameter("username", "" + username)
                .appendQueryParameter("password", password)
                .appendQueryParameter("app_type", "truck")
                .appendQueryParameter("grant_type", "password");
        new WebAPISecureRequest(context, getOAuthTokenURL, fragmentName, finalUrl, builderSecure, "POST", isShowDialog).execute();
    }

    /**
     * Fetches settings with no query parameters. The empty builder is still passed because the
     * request constructor takes one.
     */
    public void getAppSettings() {

        String setURL = AppConstants.setting;
        String url = baseUrl + setURL;
        Uri.Builder builder = new Uri.Builder();
        new WebAPICallRequest("LoginScreenFragment", setURL, url, builder).execute();

    }

    /**
     * Loads one checklist by id and tags the request for the prestart checklist screen.
     */
    public void getCheckListData(String checkListId) {

        String getCheckListURL = AppConstants.getCheckList;
        String url = baseUrl + getCheckListURL;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("checklist_id", checkListId);
        new WebAPICallRequest("PrestartCheckFragmentExpandable", getCheckListURL, url, builder).execute();

    }

    /**
     * Registers the device. The deviceData JSON is attached only when it is non-null.
     */
    public void upDateUDID(String licence, String udid, String gcmToken) {

        JSONObject deviceData = null;
        try {
            // deviceData is assigned before the puts. If a put throws, the catch leaves a partly
            // filled object that is still sent, so the null check below only skips it when
            // construction itself fails.
            deviceData = new JSONObject();
            deviceData.put("IMEI", myHelper.imeiNumbers);
            deviceData.put("osRelase", myHelper.osRelease);
            deviceData.put("apiLevel", myHelper.apiLevel);
            deviceData.put("deviceModel", myHelper.deviceModel);
            deviceData.put("deviceId", "" + udid);
            deviceData.put("densityDPI", myHelper.densityDpi);
            deviceData.put("resolution", myHelper.resolution);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        String updateDeviceURL = AppConstants.updateDevice;
        String url = baseUrl + updateDeviceURL;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("license", "" + licence);
        builder.appendQueryParameter("udid", "" + udid);
        builder.appendQueryParameter("gcm_token", "" + gcmToken);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("app_version", "3.136.5");
        if (deviceData != null) {
            builder.appendQueryParameter("deviceData", deviceData.toString());
        }
        // Sent through MyHelper.runAsyncTask. The false in this constructor slot is the same slot
        // getJobListData fills with its isProgress flag.
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "LoginScreenFragment", updateDeviceURL, false, url, builder));
    }

    /**
     * Uploads a breath-test reading as multipart form data: the image file plus session, device,
     * result, coordinates and status fields. Any exception while building is recorded to
     * Crashlytics and swallowed, so the caller gets no failure signal.
     */
    public void sendBacTrackReading(String driverSessionIdText, String deviceIdText, String bacResultText, String gPSCoOrdinateText, String bac_status, String filePath, boolean isDialogShow) throws UnsupportedEncodingException {
        try {
            String finalUrl = baseUrl + AppConstants.checkDriverBacLimit;
            File file = new File(filePath);
            ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(finalUrl);
            builder.addMultipartFile("image", file);
            builder.addMultipartParameter("driver_session_id", driverSessionIdText);
            builder.addMultipartParameter("device_id", "" + deviceIdText);
            builder.addMultipartParameter("bac_result", "" + bacResultText);
            builder.addMultipartParameter("GPSCoordinates", "" + gPSCoOrdinateText);
            builder.addMultipartParameter("bac_status", "" + bac_status);
            MyHelper.runAsyncTask(new UploadFile(context, "BacTrackFragment", builder, isDialogShow));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the odometer value for a truck at once, tagged for the odometer screen, together with
     * the session and device ids.
     */
    public void updateOdometerReading(String truckId, String odometerReadingValue, String driverSessionId) {

        String url = baseUrl + AppConstants.updateOdometer;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("truckid", "" + truckId);
        builder.appendQueryParameter("odometer_reading", "" + odometerReadingValue);
        builder.appendQueryParameter("driver_session_id", driverSessionId);
        builder.appendQueryParameter("device_id", myHelper.udid);

        MyHelper.runAsyncTask(new WebAPICallRequest("OdometerVerifyFragment", AppConstants.updateOdometer, url, builder));
    }

    /**
     * Asks the server for the GPS reporting frequency of a truck, with the progress flag off.
     */
    public void getGPSFrequency(String truckId) {

        String url = baseUrl + AppConstants.gpsFrequency;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("truckid", "" + truckId);
        builder.appendQueryParameter("device_id", myHelper.udid);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "OdometerVerifyFragment", AppConstants.gpsFrequency, false, url, builder));
    }

    /**
     * Self-assigns a truck to a driver for today's date from MyHelper.getDate(). force_logout is
     * forwarded as force_logout_double_truck, and the progress flag is on.
     */
    public void updateSelfAssignTruck(String truckId, String driverSessionId, String driverIdValue, String force_logout) {

        String url = baseUrl + AppConstants.selfAssignDriver;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("driver_id", "" + driverIdValue);
        builder.appendQueryParameter("driver_session_id", "" + driverSessionId);
        builder.appendQueryParameter("truckid", "" + truckId);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("truck_assignment_date", "" + MyHelper.getDate());
        builder.appendQueryParameter("force_logout_double_truck", force_logout);

        MyHelper.runAsyncTask(new WebAPICallRequest(context, "VehicleFragment", AppConstants.selfAssignDriver, true, url, builder));

    }

    /**
     * Submits completed checklist answers immediately. The response argument goes out as a single
     * query parameter.
     */
    public void saveCheckListData(String truckId, String driverIdValue, String checkListIDValue, String timeCompleted, String response, String severityAlert, String gps_Coordinate) {

        String url = baseUrl + AppConstants.savedCheckList;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("truckid", truckId);
        builder.appendQueryParameter("driverid", driverIdValue);
        builder.appendQueryParameter("checkListID", checkListIDValue);
        builder.appendQueryParameter("timeCompleted", timeCompleted);
        builder.appendQueryParameter("severityAlert", severityAlert);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("response", response);
        builder.appendQueryParameter("gpsCoordinates", gps_Coordinate);
        MyHelper.runAsyncTask(new WebAPICallRequest("PrestartCheckFragmentExpandable", AppConstants.savedCheckList, url, builder));

    }

    /**
     * Does not send anything. It builds an image-upload URL by plain concatenation (LogID,
     * question id, parent checklist id) and queues it with the image path under the "Prestart"
     * label. It returns whether the DB save succeeded.
     */
    public boolean saveCheckListImages(String checkListQuestionID_, String log_id, String checkListImage_, String checklistId) {

        String finalUrl = baseUrl + AppConstants.saveCheckListImages + "LogID=" + log_id + "&checklist_questionID=" + checkListQuestionID_ + "&parentQuestionId=" + checklistId;
        apiName = "Prestart";
        return DB.getInstance(context).saveBreakCalls(finalUrl, checkListImage_, apiName);

    }

    /**
     * Lists documents for a truck and driver with an empty tag and the progress flag on.
     */
    public void viewDocumentsData(String truckId, String driverIdValue) {

        String url = baseUrl + AppConstants.docList;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("truckid", truckId);
        builder.appendQueryParameter("driverid", driverIdValue);
        builder.appendQueryParameter("device_id", myHelper.udid);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "", AppConstants.docList, true, url, builder));

    }

    /**
     * Uses the same document endpoint, keyed by jobs instead. job_ids is the JSONArray's text
     * form, so ids 1 and 2 are sent as [1,2].
     */
    public void viewJobDocumentsData(JSONArray jobIds, String locationId) {

        String url = baseUrl + AppConstants.docList;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("job_ids", "" + jobIds);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("location_id", locationId);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "", AppConstants.docList, true, url, builder));

    }

    /**
     * Creates a job with a POST through WebAPISecureRequest. JobType is fixed at "0", the jobType
     * argument is sent as returnDeliveryJob, the cached truck and driver are set as assignees, and
     * the stored OAuth token goes in as access_token. Extra parameters depend on Tag.
     */
    public void createNewJob(String clientId, String supplierId, String supplierAddressId, String customerId,
                             String customerAddressId, JSONArray itemArray, String jobType, String Tag, String jobOrder, JSONObject groupItems, boolean isGroup, String jopParentId) {

        String jobDetailURL = AppConstants.jobDetail;
        String url = baseUrl + jobDetailURL;
        try {
            Uri.Builder builderSecure = new Uri.Builder()
                    .appendQueryParameter("JobType", "0")
                    .appendQueryParameter("SupplierId", supplierId)
                    .appendQueryParameter("SupplierLocationId", supplierAddressId)
                    .appendQueryParameter("CustomerId", customerId)
                    .appendQueryParameter("CustomerLocationId", customerAddressId)
                    .appendQueryParameter("Items", "" + itemArray)
                    .appendQueryParameter("Jobdate", MyHelper.getCreateJobFormat())
                    .appendQueryParameter("assignTruckId", truckID)
                    .appendQueryParameter("assignDriverId", driverId)
                    .appendQueryParameter("json", "0")
                    .appendQueryParameter("ClientId", clientId)
                    .appendQueryParameter("returnDeliveryJob", jobType)
                    .appendQueryParameter("app_type", "truck")
                    .appendQueryParameter("access_token", prefLogin.getString(AppConstants.OAUTH_TOKEN, ""))
                    .appendQueryParameter("grant_type", "access_token");
            // Inventory-return screens mark the pickup as already completed and send the job
            // order. The Group data is added only when isGroup is true.
            if (Tag.matches("JobInventoryReturnFragment") || Tag.matches("InventoryReturnActivity")) {
                builderSecure.appendQueryParameter("JobOrder", jobOrder);
                builderSecure.appendQueryParameter("PickupCompleted", "1");
                if (isGroup) {
                    builderSecure.appendQueryParameter("Group", "" + groupItems);
                }

            } else if (Tag.matches("DynamicNewJobFragment")) {
                if (supplierAddressId.matches("")) {
                    builderSecure.appendQueryParameter("isDynamicSupplierAddress", "1");
                }
                if (customerAddressId.matches("")) {
                    builderSecure.appendQueryParameter("isDynamicCustomerAddress", "1");
                }
                if (itemArray.length() == 0) {
                    builderSecure.appendQueryParameter("isDynamicItems", "1");
                }
                builderSecure.appendQueryParameter("jobParentId", jopParentId);
            }
            new WebAPISecureRequest(context, jobDetailURL, Tag, url, builderSecure, "POST", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Copies an existing job into a new run using a JSON body sent with the "OPTIONS" method.
     * JobType is fixed at "5" and newRun at 1. Items is nested as a real JSON array, whereas
     * createNewJob sends it as text.
     */
    public void createCopyJob(String copyJobId, String dynamicRun, String jobParentId, String tag, String completeRun, String clientId, String supplierId, String supplierAddressId, String customerId,
                              String customerAddressId, JSONArray itemArray) {

        String jobDetailURL = AppConstants.jobDetail;
        String url = baseUrl + jobDetailURL;
        try {
            JSONObject jobDetailObject = new JSONObject();
            // A JSONException here is recorded, but the request below is still executed with
            // whatever keys were added before the failure.
            try {

                jobDetailObject.put("copyJobId", copyJobId);
                jobDetailObject.put("assignDriverId", driverId);
                jobDetailObject.put("assignTruckId", truckID);
                jobDetailObject.put("dynamicRun", dynamicRun);
                jobDetailObject.put("jobParentId", jobParentId);
                jobDetailObject.put("completeRun", completeRun);
                jobDetailObject.put("app_type", "truck");

                jobDetailObject.put("SupplierId", supplierId);
                jobDetailObject.put("SupplierLocationId", supplierAddressId);
                jobDetailObject.put("CustomerId", customerId);
                jobDetailObject.put("CustomerLocationId", customerAddressId);
                jobDetailObject.put("ClientId", clientId);
                jobDetailObject.put("JobType", "5");
                jobDetailObject.put("newRun", 1);
                jobDetailObject.put("Items", itemArray);
                // Uses the same dynamic-flag rules as createNewJob: a flag is added for an empty
                // supplier address, an empty customer address or an item array of length zero.
                if (supplierAddressId.matches("")) {
                    jobDetailObject.put("isDynamicSupplierAddress", "1");
                }
                if (customerAddressId.matches("")) {
                    jobDetailObject.put("isDynamicCustomerAddress", "1");
                }
                if (itemArray.length() == 0) {
                    jobDetailObject.put("isDynamicItems", "1");
                }
                jobDetailObject.put("jobParentId", jobParentId);

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            new WebAPISecureRequest(context, jobDetailURL, tag, url, jobDetailObject, "OPTIONS", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shorter copy request that carries only the copy, assignee, run and parent fields, again with
     * the "OPTIONS" method. A JSONException still lets the partial body be sent.
     */
    public void createCopyJob(String copyJobId, String dynamicRun, String jopParentId, String tag, String completeRun) {

        String jobDetailURL = AppConstants.jobDetail;
        String url = baseUrl + jobDetailURL;
        try {
            JSONObject jobDetailObject = new JSONObject();
            try {

                jobDetailObject.put("copyJobId", copyJobId);
                jobDetailObject.put("assignDriverId", driverId);
                jobDetailObject.put("assignTruckId", truckID);
                jobDetailObject.put("dynamicRun", dynamicRun);
                jobDetailObject.put("jobParentId", jopParentId);
                jobDetailObject.put("completeRun", completeRun);
                jobDetailObject.put("app_type", "truck");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new WebAPISecureRequest(context, jobDetailURL, tag, url, jobDetailObject, "OPTIONS", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Replaces job details with a "PUT" JSON body. Items is nested as a JSON array, and the job
     * date comes from the caller rather than the clock.
     */
    public void updateJobInfo(String jobId, String clientId, String supplierId, String supplierLocatinId, String customerId,
                              String customerLocatinId, JSONArray itemArray, String jobType, String Tag, String jobDate) {

        String jobDetailURL = AppConstants.jobDetail;
        String url = baseUrl + jobDetailURL;
        try {
            JSONObject jobDetailObject = new JSONObject();
            try {

                jobDetailObject.put("JobId", jobId);
                jobDetailObject.put("JobType", jobType);
                jobDetailObject.put("ClientId", clientId);
                jobDetailObject.put("SupplierId", supplierId);
                jobDetailObject.put("SupplierLocationId", supplierLocatinId);
                jobDetailObject.put("CustomerId", customerId);
                jobDetailObject.put("CustomerLocationId", customerLocatinId);
                jobDetailObject.put("Jobdate", jobDate);
                jobDetailObject.put("Items", itemArray);
                jobDetailObject.put("app_type", "truck");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new WebAPISecureRequest(context, jobDetailURL, Tag, url, jobDetailObject, "PUT", true).execute();


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends a caller-built JSON body unchanged with "PATCH" to the job endpoint. Every key the
     * server needs must already be in jsonObject.
     */
    public void patchJob(JSONObject jsonObject, String Tag) {

        String jobDetailURL = AppConstants.jobDetail;
        String url = baseUrl + jobDetailURL;
        try {

            new WebAPISecureRequest(context, jobDetailURL, Tag, url, jsonObject, "PATCH", true).execute();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Creates a contact location from an Android Address and POSTs it with the stored OAuth token.
     * Geocoder fields that can be null are replaced by fallbacks before sending.
     */
    public void createNewLocationAddress(String contactId, Address address, String tag, String duplicateAllow) {

        Uri.Builder builder = new Uri.Builder();
        String locationUrl = AppConstants.locationDetail;
        String url = baseUrl + locationUrl;
        try {

            String addressValue = "";
            // The street line is built only when both the number and the street name exist. For
            // example, "12" and "Main St" give "12 Main St".
            if (address.getSubThoroughfare() != null && address.getThoroughfare() != null) {
                addressValue = address.getSubThoroughfare() + " " + address.getThoroughfare();
            }
            builder.appendQueryParameter("ContactId", contactId);
            // When the joined text contains the word "null", the part of the first address line
            // before its first comma is used instead. For example, "5 High St, Town, State" gives
            // "5 High St".
            if (addressValue.contains("null")) {
                builder.appendQueryParameter("Address", address.getAddressLine(0).split(",")[0]);
            } else {
                builder.appendQueryParameter("Address", addressValue);
            }
            // Suburb and City both use the locality and fall back to the admin area, while State
            // is always the admin area. So an address without a locality sends the same value
            // three times.
            if (address.getLocality() != null) {
                builder.appendQueryParameter("Suburb", address.getLocality());
            } else {
                builder.appendQueryParameter("Suburb", address.getAdminArea());
            }

            builder.appendQueryParameter("State", address.getAdminArea());
            if (address.getLocality() != null) {
                builder.appendQueryParameter("City", address.getLocality());
            } else {
                builder.appendQueryParameter("City", address.getAdminArea());
            }

            // A missing postal code is sent as an empty PostCode rather than omitted.
            if (address.getPostalCode() != null) {
                builder.appendQueryParameter("PostCode", address.getPostalCode());
            } else {
                builder.appendQueryParameter("PostCode", "");
            }
            builder.appendQueryParameter("app_type", "truck");
            // DuplicateAllow is forwarded from the caller, and DetailResponse=1 is always added.
            builder.appendQueryParameter("DuplicateAllow", duplicateAllow);
            builder.appendQueryParameter("DetailResponse", "1");
            builder.appendQueryParameter("access_token", prefLogin.getString(AppConstants.OAUTH_TOKEN, ""));
            builder.appendQueryParameter("grant_type", "access_token");
            new WebAPISecureRequest(context, locationUrl, tag, url, builder, "POST", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Fetches a contact with its addresses and products using the "GETREQUEST" mode of
     * WebAPISecureRequest. isShowDialog controls the progress dialog.
     */
    public void getContactDetailById(String contactId, String addresses, String products, String tag, boolean isShowDialog) {

        String contactDetailURL = AppConstants.contactDetail;
        String url = baseUrl + contactDetailURL;
        Uri.Builder builderSecure = new Uri.Builder()
                .appendQueryParameter("ContactId", MyHelper.decodedString(contactId))
                .appendQueryParameter("Addresses", addresses)
                .appendQueryParameter("Products", products)
                .appendQueryParameter("access_token", prefLogin.getString(AppConstants.OAUTH_TOKEN, ""))
                .appendQueryParameter("grant_type", "access_token");

        // This map is what is passed to the request. Its ContactId is the value as given, not the
        // MyHelper.decodedString form used in the query builder above.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("grant_type", "access_token");
        headerParams.put("access_token", prefLogin.getString(AppConstants.OAUTH_TOKEN, ""));
        headerParams.put("ContactId", contactId);
        headerParams.put("Addresses", addresses);
        headerParams.put("Products", products);
        new WebAPISecureRequest(context, contactDetailURL, tag, url, headerParams, "GETREQUEST", isShowDialog).execute();


    }

    /**
     * Loads the job list for the cached driver and the given truck. held is fixed at "2", and
     * shadowJobs comes from the "depot_shadow_legs" preference, defaulting to "0".
     */
    public void getJobListData(String truckId, String tag) {

        String url = baseUrl + AppConstants.jobURL;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("held", "2");
        builder.appendQueryParameter("driverId", driverId);
        builder.appendQueryParameter("truckid", truckId);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("shadowJobs", prefLogin.getString("depot_shadow_legs", "0"));

        MyHelper.runAsyncTask(new WebAPICallRequest(context, tag, AppConstants.jobURL, true, url, builder));

    }

    /**
     * Same job list request with date, oldJobs and unAcceptedJob filters, and the caller choosing
     * whether a progress dialog shows.
     */
    public void getJobListData(String truckId, String Tag, boolean isProgress, String jobDate, String oldJobs, String unAcceptedJob) {

        String url = baseUrl + AppConstants.jobURL;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("held", "2");
        builder.appendQueryParameter("driverId", driverId);
        builder.appendQueryParameter("truckid", truckId);
        builder.appendQueryParameter("date", jobDate);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("unAcceptedJob", unAcceptedJob);
        builder.appendQueryParameter("oldJobs", oldJobs);
        builder.appendQueryParameter("shadowJobs", prefLogin.getString("depot_shadow_legs", "0"));

        MyHelper.runAsyncTask(new WebAPICallRequest(context, Tag, AppConstants.jobURL, isProgress, url, builder));

    }

    public void getJobListData(String truckId, String Tag, boolean isProgress, String jobDate, String oldJobs, String unAcceptedJob, String driverId, String serverAddress) {

        String url = "http://" + serverAddress + AppConstants.jobURL2 + driverId;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("date", jobDate);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("oldJobs", oldJobs);
        builder.appendQueryParameter("shadowJobs", prefLogin.getString("depot_shadow_legs", "0"));

        MyHelper.runAsyncTask(new WebAPICallRequest(context, Tag, AppConstants.jobURL2, isProgress, url, builder));

    }

    /**
     * Loads checklist history for a truck, with the progress flag on.
     */
    public void getCheckListHistoryData(String truckId, String tag) {

        String finalUrl = baseUrl + AppConstants.getCheckListHistory;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("truckid", truckId);
        builder.appendQueryParameter("device_id", myHelper.udid);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, tag, AppConstants.getCheckListHistory, true, finalUrl, builder));

    }

    /**
     * Looks up inventory items for a contact address, with the progress flag off.
     */
    public void getInventoryItemDetail(String contactAddressId, String tag) {

        String finalUrl = baseUrl + AppConstants.getInventoryItemDetail;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("contactAddressId", contactAddressId);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, tag, AppConstants.getInventoryItemDetail, false, finalUrl, builder));

    }


    /**
     * Marks a push notification as read (read=1) at the given time for the cached driver, sent
     * immediately without a dialog.
     */
    public void sendPustNotification(String notification_id_value, String timeValue, String tag) {

        String finalUrl = baseUrl + AppConstants.sendPushNotifStatus;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("notification_id", "" + notification_id_value);
        builder.appendQueryParameter("read", "1");
        builder.appendQueryParameter("time_read", "" + timeValue);
        builder.appendQueryParameter("driver_id", "" + driverId);
        builder.appendQueryParameter("device_id", myHelper.udid);
        MyHelper.runAsyncTask(new WebAPICallRequest(context, tag, AppConstants.sendPushNotifStatus, false, finalUrl, builder));

    }


    /**
     * Unlike the storeJobStatus methods, this sends the acceptance status immediately instead of
     * queueing it. The consecutive-job fields are fixed at "0".
     */
    public void saveJobAcceptanceStatus(String customerId, String jobAcceptanceStatus) {

        LocationHelper locationHelper = LocationHelper.getInstance();
        String finalUrl = baseUrl + AppConstants.jobStatus;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("job_customerid", "" + customerId);
        builder.appendQueryParameter("status", jobAcceptanceStatus);
        builder.appendQueryParameter("time", MyHelper.getDateTime());
        builder.appendQueryParameter("driver_id", "" + driverId);
        builder.appendQueryParameter("truck_id", "" + truckID);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("driverSessionId", driver_session_id);
        builder.appendQueryParameter("consecutiveStatusParentId", "0");
        builder.appendQueryParameter("consecutiveJob", "0");
        builder.appendQueryParameter("gpsCoordinate", locationHelper.getGpsCoordinate());
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "JobAcceptanceActivity", AppConstants.jobStatus, true, finalUrl, builder));

    }

    /**
     * Logs out with extra key_attr/value fields. apiName and isActivity must be set before
     * dispatch because RequestFinished relies on both to run the logout teardown.
     */
    public void logoutDriverWithPreloadJob(String driver_session_id, String odometerValue, String truck_id, boolean isBaseActivity, String key_attr, String value) {

        String finalUrl = baseUrl + AppConstants.logout;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String gpsCoordinate = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("driver_session_id", driver_session_id);
        builder.appendQueryParameter("odometer_reading", odometerValue);
        builder.appendQueryParameter("datetime", MyHelper.getDateTime());
        builder.appendQueryParameter("key_attr", key_attr);
        builder.appendQueryParameter("truck_id", truck_id);
        builder.appendQueryParameter("value", value);
        builder.appendQueryParameter("gpsCoordinate", gpsCoordinate);
        apiName = "Logout";
        isActivity = isBaseActivity;
        // This constructor form takes no separate endpoint argument. The request is tagged
        // "Request", which ties its response back to this class's RequestFinished.
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "Request", false, finalUrl, builder));

    }

    /**
     * Same logout flow without the key_attr/value pair, but including device_id, which the preload
     * variant does not send.
     */
    public void logoutDriverWithoutPreloadJob(String driver_session_id, String odometerValue, String truck_id, boolean isBaseActivity) {

        String finalUrl = baseUrl + AppConstants.logout;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String gpsCoordinate = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("driver_session_id", driver_session_id);
        builder.appendQueryParameter("odometer_reading", odometerValue);
        builder.appendQueryParameter("datetime", MyHelper.getDateTime());
        builder.appendQueryParameter("truck_id", truck_id);
        builder.appendQueryParameter("device_id", myHelper.udid);
        builder.appendQueryParameter("gpsCoordinate", gpsCoordinate);
        apiName = "Logout";
        isActivity = isBaseActivity;
        MyHelper.runAsyncTask(new WebAPICallRequest(context, "Request", false, finalUrl, builder));

    }

    /**
     * Uploads the app's SQLite database file for diagnostics. The path is the data directory
     * followed by "/data/<packageName>/databases/TracknDB.db". Nothing is sent when the file does
     * not exist, and exceptions are recorded and swallowed.
     */
    public void sendDeviceLog(String deviceId, String driverName, String license, boolean isBugLog, String packageName) throws UnsupportedEncodingException {

        try {
            String finalUrl = baseUrl + AppConstants.sendDeviceLog;
            File file = new File(Environment.getDataDirectory(), "/data/" + packageName + "/databases/TracknDB.db");
            if (file.exists()) {

                ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(finalUrl);
                builder.addMultipartFile("file", file);
                builder.addMultipartParameter("device_id", "" + myHelper.udid);
                // The driver_name field also carries an "AppVersion" suffix so the upload
                // identifies the build.
                builder.addMultipartParameter("driver_name", driverName + " - AppVersion : (3.136.5)");
                builder.addMultipartParameter("truck_license", "" + license);
                MyHelper.runAsyncTask(new UploadFile(context, "JobListTest", builder, false));

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Queues a job comment in the local DB instead of sending it. The comment and timestamp pass
     * through MyHelper.encodedString before being concatenated into the URL. It returns the DB
     * save result.
     */
    public boolean storeComment(String driverId, String jobComment, String customer_Id, String gpsCoordinate) {
        String finalUrl = "";

        String time = MyHelper.encodedString(MyHelper.getDateTime());
        finalUrl = baseUrl + AppConstants.addComment + "driver_id=" + driverId +
                "&comments=" + MyHelper.encodedString(jobComment) +
                "&gpsCoordinate=" + gpsCoordinate +
                "&idJobCustomer=" + customer_Id +
                "&time=" + time +
                "&device_id=" + myHelper.udid;
        return DB.getInstance(context).saveAPICall(finalUrl);
    }

    /**
     * Queues a job status change that also carries a supervisor id. It uses the same
     * consecutive-job rules as storeJobStatus.
     */
    public boolean storeJobStatusWithSupervisorId(String customer_Id, String jobStatusValue, String supervisorId) {

        String finalUrl;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String consecutiveParentId = getConsecutiveParentId(customer_Id);
        String consecutiveJob = "1";
        // A parent id of "-1" means the job is not part of a consecutive group, so consecutiveJob
        // becomes "0". Both "-1" and "0" are then sent as parent "0". Traces: "-1" gives job 0,
        // parent 0; "0" (this job leads its group) gives job 1, parent 0; "42" (another job leads)
        // gives job 1, parent 42.
        if (consecutiveParentId.matches("-1")) {
            consecutiveJob = "0";
        }
        if (consecutiveParentId.matches("-1") || consecutiveParentId.matches("0")) {
            consecutiveParentId = "0";
        }
        finalUrl = baseUrl + AppConstants.jobStatus + "job_customerid=" + customer_Id +
                "&status=" + jobStatusValue +
                "&time=" + MyHelper.encodedString(MyHelper.getDateTime()) +
                "&device_id=" + myHelper.udid +
                "&updateAddressStatus=0" +
                "&gpsCoordinate=" + locationHelper.getGpsCoordinate() +
                "&driverSessionId=" + driver_session_id +
                "&consecutiveStatusParentId=" + consecutiveParentId +
                "&consecutiveJob=" + consecutiveJob +
                "&driver_id=" + driverId +
                "&supervisorId=" + supervisorId;
        // Status "1" also sets podpop_mail_sent=1.
        if (jobStatusValue.matches("1")) {
            finalUrl += "&podpop_mail_sent=1";
        }

        // instantTruckId is appended only when a truck id is cached.
        if (!truckID.matches("")) {
            finalUrl += "&instantTruckId=" + truckID;
        }
        DB db = DB.getInstance(context);
        // The realtime publish happens before the DB save and regardless of whether the save
        // succeeds.
        sortDanStatuses(jobStatusValue, customer_Id);
        return db.saveAPICall(finalUrl);

    }

    /**
     * Standard status queueing with the current time. It adds app=4 and, compared with the
     * supervisor variant, leaves out supervisorId.
     */
    public boolean storeJobStatus(String customer_Id, String jobStatusValue) {

        String finalUrl;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String consecutiveParentId = getConsecutiveParentId(customer_Id);
        String consecutiveJob = "1";
        if (consecutiveParentId.matches("-1")) {
            consecutiveJob = "0";
        }
        if (consecutiveParentId.matches("-1") || consecutiveParentId.matches("0")) {
            consecutiveParentId = "0";
        }
        finalUrl = baseUrl + AppConstants.jobStatus + "job_customerid=" + customer_Id +
                "&status=" + jobStatusValue +
                "&time=" + MyHelper.encodedString(MyHelper.getDateTime()) +
                "&device_id=" + myHelper.udid +
                "&updateAddressStatus=0" +
                "&gpsCoordinate=" + locationHelper.getGpsCoordinate() +
                "&driverSessionId=" + driver_session_id +
                "&consecutiveStatusParentId=" + consecutiveParentId +
                "&consecutiveJob=" + consecutiveJob +
                "&driver_id=" + driverId +
                "&app=" + 4;
        if (jobStatusValue.matches("1")) {
            finalUrl += "&podpop_mail_sent=1";
        }

        if (!truckID.matches("")) {
            finalUrl += "&instantTruckId=" + truckID;
        }
        DB db = DB.getInstance(context);
        sortDanStatuses(jobStatusValue, customer_Id);
        return db.saveAPICall(finalUrl);

    }

    /**
     * Same as storeJobStatus but with a caller-supplied timestamp, which is encoded. No app
     * parameter is added.
     */
    public boolean storeJobStatus(String customer_Id, String jobStatusValue, String sendTime) {

        String finalUrl;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String consecutiveParentId = getConsecutiveParentId(customer_Id);
        String consecutiveJob = "1";
        if (consecutiveParentId.matches("-1")) {
            consecutiveJob = "0";
        }
        if (consecutiveParentId.matches("-1") || consecutiveParentId.matches("0")) {
            consecutiveParentId = "0";
        }
        finalUrl = baseUrl + AppConstants.jobStatus + "job_customerid=" + customer_Id +
                "&status=" + jobStatusValue +
                "&time=" + MyHelper.encodedString(sendTime) +
                "&device_id=" + myHelper.udid +
                "&updateAddressStatus=0" +
                "&gpsCoordinate=" + locationHelper.getGpsCoordinate() +
                "&driverSessionId=" + driver_session_id +
                "&consecutiveStatusParentId=" + consecutiveParentId +
                "&consecutiveJob=" + consecutiveJob +
                "&driver_id=" + driverId;
        if (jobStatusValue.matches("1")) {
            finalUrl += "&podpop_mail_sent=1";
        }

        if (!truckID.matches("")) {
            finalUrl += "&instantTruckId=" + truckID;
        }
        sortDanStatuses(jobStatusValue, customer_Id);
        return DB.getInstance(context).saveAPICall(finalUrl);

    }

    /**
     * Builds a barrel-sensor report from at least seven bytes. Indexes 0 to 6 are read, so a
     * shorter array throws ArrayIndexOutOfBoundsException. Each byte is concatenated as a signed
     * decimal, so a byte holding 200 prints as -56.
     */
    public boolean updateBarrellSensorData(String customer_Id, byte[] parts, String drumOpen, String type, Boolean publish) {

        // Type "1" labels the timestamp as endDatetime and any other type as startDatetime. Either
        // way a separate datetime field is also sent.
        String date = "&startDatetime=" + MyHelper.encodedString(MyHelper.getDateTime());
        if (type.matches("1")) {
            date = "&endDatetime=" + MyHelper.encodedString(MyHelper.getDateTime());
        }

        String url = baseUrl + AppConstants.updateBarrelSensorData +
                "drumState=" + parts[0] +
                "&type=" + type +
                "&barrellRotationCountLow=" + parts[1] +
                "&barrellRotationCountHigh=" + parts[2] +
                "&washoutTimeSecondLow=" + parts[3] +
                "&washoutTimeSecondHigh=" + parts[4] +
                "&washoutTotalLiterLow=" + parts[5] +
                "&washoutTotalLiterHigh=" + parts[6] +
                "&datetime=" + MyHelper.encodedString(MyHelper.getDateTime()) +
                date +
                "&state=" + drumOpen +
                "&truckId=" + truckID +
                "&idJobCustomer=" + customer_Id;

        // With publish true, the URL is only added to the in-memory MyHelper.barrelUpdateUrl list;
        // nothing is written to the DB and the method returns true.
        if (publish) {

            JobHelper.getInstance();
            MyHelper.barrelUpdateUrl.add(url);


            return true;
        } else {
            // Otherwise the URL gets an empty logId= and is queued as a break call labeled
            // "BarrelStart" for type "0" and "BarrelEnd" for any other type.
            String finalUrl = url + "&logId=";
            String breakActivity = "BarrelStart";
            if (type.matches("0")) {
                breakActivity = "BarrelStart";
            } else {
                breakActivity = "BarrelEnd";
            }
            return DB.getInstance(context).saveBreakCalls(finalUrl, "", breakActivity);
        }


    }

    /**
     * Queues a barrel URL that was built earlier. The type is recovered from the URL text, and
     * idJobCustomer is appended with no separator, so queuedUrl must end right where that value
     * belongs.
     */
    public boolean updateBarrellSensorData(String queuedUrl, String idJobCustomer) {

        String type = "0";

        String[] arraySensor = queuedUrl.split("&");


        // Takes the first "&"-separated piece that contains "type" and reads the text after its
        // first "=". For example, "type=1" gives "1". If no piece matches, the type stays "0" and
        // the call is labeled "BarrelStart".
        for (String value : arraySensor) {

            if (value.contains("type")) {
                type = value.split("=")[1];
                break;

            }
        }


        String finalUrl = queuedUrl + idJobCustomer + "&logId=";
        String breakActivity = "BarrelStart";
        if (type.matches("0")) {
            breakActivity = "BarrelStart";
        } else {
            breakActivity = "BarrelEnd";
        }
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", breakActivity);


    }

    /**
     * Queues a status with a comment and an explicit driver id that shadows the cached field.
     * There is no podpop flag or app parameter, and the consecutive rules are the same as in
     * storeJobStatus.
     */
    public boolean storeJobStatus(String customer_Id, String jobStatusValue, String comment, String driverId) {

        String finalUrl;
        LocationHelper locationHelper = LocationHelper.getInstance();
        String consecutiveParentId = getConsecutiveParentId(customer_Id);
        String consecutiveJob = "1";
        if (consecutiveParentId.matches("-1")) {
            consecutiveJob = "0";
        }
        if (consecutiveParentId.matches("-1") || consecutiveParentId.matches("0")) {
            consecutiveParentId = "0";
        }
        finalUrl = baseUrl + AppConstants.jobStatus + "job_customerid=" + customer_Id +
                "&status=" + jobStatusValue +
                "&comments=" + comment +
                "&driver_id=" + driverId +
                "&time=" + MyHelper.encodedString(MyHelper.getDateTime()) +
                "&device_id=" + myHelper.udid +
                "&updateAddressStatus=0" +
                "&gpsCoordinate=" + locationHelper.getGpsCoordinate() +
                "&driverSessionId=" + driver_session_id +
                "&consecutiveStatusParentId=" + consecutiveParentId +
                "&consecutiveJob=" + consecutiveJob;

        if (!truckID.matches("")) {
            finalUrl += "&instantTruckId=" + truckID;
        }
        sortDanStatuses(jobStatusValue, customer_Id);
        return DB.getInstance(context).saveAPICall(finalUrl);

    }

    /**
     * Returns "-1" when the job is not in a consecutive group or when anything fails, "0" when it
     * is the first job of its group, and otherwise the group's first job id.
     */
    private String getConsecutiveParentId(String customer_Id) {
        String consecutiveParentId = "-1";
        try {
            JSONArray arrayConsecutive;
            JobHelper jobHelper = JobHelper.getInstance();
            // The group list is chosen by JobHelper's current fragmentLocation: "pickup" uses the
            // pickup list, and every other value uses the delivery list.
            if (jobHelper.fragmentLocation.matches("pickup")) {
                arrayConsecutive = jobHelper.arrayConsecutivePickup;
            } else {
                arrayConsecutive = jobHelper.arrayConsecutiveDelivery;
            }
            // if customerId is the first entry of the consecutive array then store 0 as parent id, else store the first entry as parent id
            if (arrayConsecutive.length() > 1) {

                // matches treats customer_Id as a regular expression over the whole string, which
                // for plain digit ids is the same as equality.
                if (arrayConsecutive.getString(0).matches(customer_Id)) {
                    consecutiveParentId = "0";
                } else {
                    consecutiveParentId = arrayConsecutive.getString(0);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return consecutiveParentId;
    }

    /**
     * Maps status values to realtime alert codes: "6"→"1", "supplier"→"2", "10"→"3",
     * "delivery"→"4", and "0" passes through as "0". Any other status publishes nothing.
     */
    public void sortDanStatuses(String jobStatusValue, String customerId) {

        if (jobStatusValue.matches("6")) {
            timeSiteAlertsDataPublishManager(customerId, "1");
        } else if (jobStatusValue.matches("10")) {
            timeSiteAlertsDataPublishManager(customerId, "3");
        } else if (jobStatusValue.matches("supplier")) {
            timeSiteAlertsDataPublishManager(customerId, "2");
        } else if (jobStatusValue.matches("delivery")) {
            timeSiteAlertsDataPublishManager(customerId, "4");
        } else if (jobStatusValue.matches("0")) {
            timeSiteAlertsDataPublishManager(customerId, jobStatusValue);
        }

    }

    /**
     * Publishes a realtime status message built from the job details, current position and the
     * cached driver and truck. When AblyReceiver has no instance the message is dropped silently,
     * and JSON errors are only printed.
     */
    private void timeSiteAlertsDataPublishManager(String customerId, String status) {
        JobHelper jobHelper = JobHelper.getInstance();
        LocationHelper locationHelper = LocationHelper.getInstance();
        try {
            JSONObject messageBody = new JSONObject();
            JSONObject jobDetail = jobHelper.searchJobDetail(customerId);
            if (jobDetail != null) {
                messageBody.put("jobDetail", jobDetail);
            } else {
                // When the job is not found, jobDetail becomes the string "{}" rather than an
                // empty JSON object.
                messageBody.put("jobDetail", "{}");
            }
            messageBody.put("locationCoordintes", locationHelper.getGpsCoordinate());
            messageBody.put("driverId", driverId);
            messageBody.put("driverName", firstName + " " + lastName);
            messageBody.put("truckId", truckID);
            messageBody.put("truckIdentifier", licencePlate);
            messageBody.put("timeStamp", MyHelper.getTime());
            messageBody.put("jobStatus", status);

            if (AblyReceiver.instance != null) {
                AblyReceiver.instance.publishTestingMethodDaniel(messageBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a break start under apiName "Start". When a response comes back while apiName is
     * still "Start", RequestFinished stores the returned log_id in the "logId" preferences.
     */
    public boolean saveBreakStartTime(String truckId, String driverId, String task, String start_Time, String gpsCoordinate) {

        String finalUrl = baseUrl + AppConstants.startBreak + "driverid=" + driverId + "&activity=" + task + "&start_time=" + start_Time + "&gps_coordinates=" + gpsCoordinate + "&truckid=" + truckId + "&device_id=" + myHelper.udid + "&driverSessionId=" + driver_session_id;

        apiName = "Start";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);

    }

    public boolean saveBreakEndTime(String log_id, String endTime) {

        // The URL ends with an empty activity_logid=, so the break's log id is not part of the URL
        // built here.
        String finalUrl = baseUrl + AppConstants.startBreak + "end_time=" + endTime + "&device_id=" + myHelper.udid + "&driverSessionId=" + driver_session_id + "&activity_logid=";

        apiName = "End";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);
    }

    /**
     * Queues a docket number with no image. It uses the image-path table with an empty path and
     * the "JobDocketWithoutImage" label, and encodes the docket number and time.
     */
    public boolean saveJobDocket(String customer_Id, String docketNumber, String gpsCoordinate, String docketIndex, String resetDockets) {

        String date = MyHelper.encodedString(MyHelper.getDateTime());

        String finalUrl = baseUrl + AppConstants.sendDocketImage + "idJobCustomer=" + customer_Id + "&device_id=" + myHelper.udid + "&docket_number=" + MyHelper.encodedString(docketNumber) + "&datetime=" + date + "&gpsCoordinate=" + gpsCoordinate + "&docketIndex=" + docketIndex + "&resetDockets=" + resetDockets;

        return DB.getInstance(context).saveTracknImagesPath(finalUrl, "", "JobDocketWithoutImage");

    }

    /**
     * Queues a weight-compliance report. Uri.Builder's string form is "?" followed by the encoded
     * parameters, so the result is the endpoint followed by a query string, and axles goes in as
     * the array's JSON text.
     */
    public boolean updateCmmData(String customerID, String reason, String weightType, JSONArray axles, String isBreach) {

        String finalUrl = baseUrl + AppConstants.updateCmm;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("idJobCustomer", customerID)
                .appendQueryParameter("reason", MyHelper.encodedString(reason))
                .appendQueryParameter("weightType", weightType)
                .appendQueryParameter("breached", isBreach)
                .appendQueryParameter("device_id", "" + myHelper.udid)
                .appendQueryParameter("axles", "" + axles);
        return DB.getInstance(context).saveAPICall(finalUrl + builder);

    }

    /**
     * Queues item weight and volume updates. Dimensions are appended only when dimensionsObj has
     * entries, and then it must contain length, width and height.
     */
    public boolean updateItemsData(String itemID, String loadedWeight, String kgPerUnit, String cubicMeterPerUnit, JSONObject dimensionsObj, String customer_Id, String isTotalWeight) {


        String finalUrl = "";
        try {
            finalUrl = baseUrl + AppConstants.getJobUpdateItemWeightUrl + itemID + "&kgPerUnit=" + kgPerUnit + "&cubicMeter=" + cubicMeterPerUnit + "&loaded_weight=" + loadedWeight + "&device_id=" + myHelper.udid + "&idJobCustomer=" + customer_Id + "&driverSessionId=" + driver_session_id + "&isTotalUnit=" + isTotalWeight;

            // If a dimension key is missing, getString throws before the += assignment, so
            // finalUrl keeps the base URL and the call is queued without any dimensions.
            if (dimensionsObj.length() > 0) {
                finalUrl += "&length=" + dimensionsObj.getString("length") + "&width=" + dimensionsObj.getString("width") + "&height=" + dimensionsObj.getString("height");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return DB.getInstance(context).saveAPICall(finalUrl);

    }

    /**
     * Queues a request to advance the job's address status (updateNextStatus=1) stamped with the
     * current time.
     */
    public boolean updateAddressStatus(String customerId) {
        String sendTime = MyHelper.encodedString(MyHelper.getDateTime());

        String finalUrl = baseUrl + AppConstants.getJobUpdateStatusUrl + customerId + "&time=" + sendTime + "&updateNextStatus=1&device_id=" + myHelper.udid;

        return DB.getInstance(context).saveAPICall(finalUrl);

    }

    /**
     * Like updateAddressStatus above but with an explicit status and address type. preLoadedJob
     * true adds preLoadedJob=0.
     */
    public boolean updateAddressStatus(String customerId, String completedStatus, String fragmentLocation, boolean preLoadedJob) {
        String sendTime = MyHelper.encodedString(MyHelper.getDateTime());

        String finalUrl = baseUrl + AppConstants.getJobUpdateStatusUrl2 + customerId + "&status=" + completedStatus + "&updateNextStatus=1&address_type=" + fragmentLocation + "&time=" + sendTime + "&device_id=" + myHelper.udid;

        if (preLoadedJob) {
            finalUrl += "&preLoadedJob=0";
        }
        DB db = DB.getInstance(context);
        // Pickup completions also update the local job record under "supplier" before the call is
        // queued, so local state changes even if the save fails.
        if (fragmentLocation.matches("pickup")) {
            db.updateJobDetails(customerId, "supplier", completedStatus);
        }
        return db.saveAPICall(finalUrl);

    }

    /**
     * Queues conversion of the given jobs to courier jobs at a depot address. The jobs string is
     * sent as given.
     */
    public boolean convertJobsToCourier(String jobs, String dateTime, String depotAddressId) {

        String finalUrl = baseUrl + AppConstants.convertToCourier;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("idDepotAddress", depotAddressId)
                .appendQueryParameter("datetime", MyHelper.encodedString(dateTime))
                .appendQueryParameter("device_id", myHelper.udid)
                .appendQueryParameter("jobs", "" + jobs);
        return DB.getInstance(context).saveAPICall(finalUrl + builder);

    }

    /**
     * Cancels a break by queueing an end time with cancelled=1 under apiName "Cancel". Like
     * saveBreakEndTime, it leaves activity_logid empty.
     */
    public boolean CancelBreakRequest(String logId, String cancelTime) {

        String finalUrl = baseUrl + AppConstants.startBreak + "end_time=" + cancelTime + "&driverSessionId=" + driver_session_id + "&device_id=" + myHelper.udid + "&cancelled=1&activity_logid=";

        apiName = "Cancel";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);
    }

    /**
     * Queues a breakdown report for the given session, location and time under apiName
     * "BreakDown".
     */
    public boolean saveBreakDown(String driverSessionId, String gpsCoordinate, String time) {

        String finalUrl = baseUrl + AppConstants.breakDown + "driver_session_id=" + driverSessionId + "&gps_coordinates=" + gpsCoordinate + "&time=" + time + "&device_id=" + myHelper.udid;

        apiName = "BreakDown";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);
    }


    /**
     * Queues a job geofence crossing. entrance_type is taken from MyHelper.getFragmentLocation()
     * at the time of the call.
     */
    public boolean saveFenceCoordinates(String idJobCustomer, String fenceType, String address_LocationId, String fence_time, String type) {


        String finalUrl = baseUrl + AppConstants.reportFenceEntrance + "idJobCustomer=" + idJobCustomer + "&fence_type=" + fenceType + "&address_LocationId=" + address_LocationId + "&time=" + fence_time + "&device_id=" + myHelper.udid + "&entrance_type=" + MyHelper.getFragmentLocation() + "&type=" + type;
        apiName = "FenceEntrance";
        return DB.getInstance(context).saveAPICall(finalUrl);
    }

    /**
     * Queues a base-location geofence crossing. idJobCustomer is deliberately empty, and the
     * driver, truck and encoded address details plus a live "lat,lon" are added.
     */
    public boolean saveBaseFenceCoordinates(String location_Id, String fenceType, String address_LocationId, String fence_time, String fence_status, String fullAddressString) {
        LocationHelper locationHelper = LocationHelper.getInstance();
        String gpsCoordinate = locationHelper.getLatitude() + "," + locationHelper.getLongitude();

        String finalUrl = baseUrl + AppConstants.reportFenceEntrance + "idJobCustomer=" + "" + "&fence_type=" + fenceType + "&address_LocationId=" + address_LocationId + "&time=" + fence_time + "&device_id=" + myHelper.udid + "&entrance_type=" + MyHelper.getFragmentLocation() + "&driverId=" + driverId + "&truckId=" + truckID + "&type=" + fence_status + "&fullAddressString=" + MyHelper.encodedString(fullAddressString) + "&driverName=" + MyHelper.encodedString(firstName + " " + lastName) + "&truckIdentifier=" + MyHelper.encodedString(licencePlate) + "&locationCoordintes=" + gpsCoordinate;

        apiName = "FenceEntrance";

        return DB.getInstance(context).saveAPICall(finalUrl);
    }


    /**
     * Queues a fatigue breach with breachStatus fixed to "breach", under the "FatigueBreach"
     * label.
     */
    public boolean reportDriverFatigue(String currentCoordinates, String fatigueType, String datetime, String fatigueAlertType) {

        String finalUrl = baseUrl + AppConstants.reportDriverFatigue + "driverSessionId=" + driver_session_id + "&gpsCoordinates=" + currentCoordinates + "&breachStatus=breach" + "&datetime=" + datetime + "&fatigueType=" + fatigueType + "&fatigueAlertType=" + fatigueAlertType;
        apiName = "FatigueBreach";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);
    }

    /**
     * Uses the same endpoint and label as reportDriverFatigue, but flags inBreakBreach=1 and sends
     * no fatigueAlertType.
     */
    public boolean reportBreakBreach(String currentCoordinates, String fatigueType, String datetime) {

        String finalUrl = baseUrl + AppConstants.reportDriverFatigue + "driverSessionId=" + driver_session_id + "&gpsCoordinates=" + currentCoordinates + "&breachStatus=breach" + "&datetime=" + datetime + "&fatigueType=" + fatigueType + "&inBreakBreach=1";
        apiName = "FatigueBreach";
        return DB.getInstance(context).saveBreakCalls(finalUrl, "", apiName);
    }

    /**
     * Queues a fuel docket with its image path. price_perlitre is added only when fuel_perLitre is
     * non-empty, and activity_logid is left empty at the end.
     */
    public boolean saveBreakImage(String file_path, String currentOdometerReading, String litres, String fuel_perLitre, String fuelEnd_time) {

        String finalUrl = "";
        if (fuel_perLitre.matches("")) {
            finalUrl = baseUrl + AppConstants.fuelDocket + "end_time=" + fuelEnd_time + "&odometer_reading=" + currentOdometerReading + "&litre=" + litres + "&device_id=" + myHelper.udid + "&activity_logid=";
        } else {
            finalUrl = baseUrl + AppConstants.fuelDocket + "end_time=" + fuelEnd_time + "&odometer_reading=" + currentOdometerReading + "&litre=" + litres + "&device_id=" + myHelper.udid + "&price_perlitre=" + fuel_perLitre + "&activity_logid=";
        }

        apiName = "BreakDocket";
        return DB.getInstance(context).saveBreakCalls(finalUrl, file_path, apiName);

    }


    public boolean saveItemCondition(String idJobCustomer, String itemId, String condition, String comment, String lastImage, String gpsCoordinates, String datetime, String idJobItem, String fPath, String fImage) {

        // Spaces are removed from the job id, so "12 34" becomes "1234". The comment is encoded,
        // and the image path is queued through saveTracknImagesPath.
        idJobCustomer = idJobCustomer.replaceAll(" ", "");
        String finalUrl = baseUrl + AppConstants.saveItemCondition + "idJobCustomer=" + idJobCustomer + "&itemId=" + itemId + "&conditionAt=" + condition + "&comment=" + MyHelper.encodedString(comment) + "&lastImage=" + lastImage + "&gpsCoordinates=" + gpsCoordinates + "&datetime=" + datetime + "&idJobItem=" + idJobItem + "&driverId=" + driverId + "&fImage=" + fImage;
        apiName = "JobItemCondition";
        return DB.getInstance(context).saveTracknImagesPath(finalUrl, fPath, apiName);

    }


    /**
     * Queues item serial numbers with items_detail as the array's JSON text, appended as a
     * Uri.Builder query string.
     */
    public boolean updateItemSerialNumber(String idJobCustomer, JSONArray itemDetails, String datetime, String gpsCoordinates) {
        String finalUrl = baseUrl + AppConstants.updateItemSerialNo;
        apiName = "SerialNumber";

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("IdJobCustomer", idJobCustomer)
                .appendQueryParameter("gpsCoordinates", "" + gpsCoordinates)
                .appendQueryParameter("datetime", "" + datetime)
                .appendQueryParameter("driverId", "" + driverId)
                .appendQueryParameter("items_detail", "" + itemDetails);
        return DB.getInstance(context).saveBreakCalls(finalUrl + builder, "", apiName);
    }

    /**
     * Queues a delivery checklist image with the image path. The consignee name is encoded, and
     * logId is left empty.
     */
    public boolean saveDTChecklistImages(String idJobCustomer, String type, String consigneeName, String firstImage, String lastImage, String imagePath, String datetime, String imageType, String lrQuestionId) {
        idJobCustomer = idJobCustomer.replaceAll(" ", "");

        String finalUrl = baseUrl + AppConstants.saveDTImages + "idJobCustomer=" + idJobCustomer + "&type=" + type + "&consigneeName=" + MyHelper.encodedString(consigneeName) + "&fImage=" + firstImage + "&lastImage=" + lastImage + "&datetime=" + datetime + "&imageType=" + imageType + "&lrQuestionId=" + lrQuestionId + "&logId=";
        apiName = "DeliveryTypeImage";
        return DB.getInstance(context).saveBreakCalls(finalUrl, imagePath, apiName);
    }


    /**
     * Queues a swap request. The identifier sent, and stored as the second saveBreakCalls
     * argument, is the cached truck id followed by identifier, so truck "7" with "abc" gives
     * "7abc".
     */
    public boolean saveSwapJobRequest(String swapTime, String locationId, String requestType, String swapDriverId, String swapTruckId, String identifier) {

        String finalUrl = baseUrl + AppConstants.requestSwapJob + "driverId=" + driverId + "&truckId=" + truckID + "&swapLocationId=" + locationId + "&type=" + requestType + "&swapDriverId=" + swapDriverId + "&swapTruckId=" + swapTruckId + "&identifier=" + truckID + identifier + "&swapTime=" + MyHelper.encodedString(swapTime);
        apiName = "InitialSwapJobRequest";
        return DB.getInstance(context).saveBreakCalls(finalUrl, truckID + identifier, apiName);

    }


    /**
     * Queues a swap status update keyed by the identifier, which is also passed as the stored
     * second value.
     */
    public boolean updateSwapJobStatus(String status, String requestType, String logId, String identifier) {

        String finalUrl = baseUrl + AppConstants.updateSwapRequestStatus + "status=" + status + "&type=" + requestType + "&identifier=" + identifier + "&logId=" + logId;
        apiName = "swapStatusUpdate";
        return DB.getInstance(context).saveBreakCalls(finalUrl, identifier, apiName);

    }


    /**
     * Does not touch the DB. It stores endpoint plus the JSON text of postBody on JobHelper:
     * apiCallUpdateItemWeight keeps only the latest entry, while the list accumulates every call.
     * It always returns true; publishChangeItemApiRequest later queues the list.
     */
    public boolean updateDeliverItemChangeDetail(String idJobCustomer, String returnToLocation, String returnToLocationId, JSONArray itemDetail, String returnToContactId) {
        String finalUrl = baseUrl + AppConstants.jobDeliverItemWeight;
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("idJobCustomer", idJobCustomer);
            postBody.put("returnToLocation", returnToLocation);
            postBody.put("truckId", "" + truckID);
            postBody.put("driverId", "" + driverId);
            postBody.put("driverSessionId", "" + driver_session_id);
            postBody.put("returnToLocationId", returnToLocationId);
            postBody.put("returnToContactId", returnToContactId);
            postBody.put("datetime", MyHelper.encodedString(MyHelper.getDateTime()));
            postBody.put("items", "" + itemDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JobHelper instanse = JobHelper.getInstance();
        instanse.apiCallUpdateItemWeight = finalUrl + postBody;
        instanse.arrApiCallUpdateItemWeight.add(finalUrl + postBody);
        return true;
    }


    /**
     * Moves every buffered item-weight call into the DB queue, then resets the list and the
     * last-call string. If the list is null nothing happens, and the reset is skipped too.
     */
    public void publishChangeItemApiRequest(JobHelper jobHelper) {

        DB db = DB.getInstance(context);
        if (jobHelper.arrApiCallUpdateItemWeight != null) {
            for (String url : jobHelper.arrApiCallUpdateItemWeight) {
                db.saveAPICall(url);
            }
            jobHelper.arrApiCallUpdateItemWeight = new ArrayList<>();
            jobHelper.apiCallUpdateItemWeight = "";
        }

    }

    /**
     * Handles a JSON response. apiName is read at the time of the response, not when the request
     * was made. Any exception, such as a missing key, a null apiName or a non-Activity context, is
     * recorded and the rest is skipped.
     */
    public void RequestFinished(String response) {
        try {
            JSONObject returnObj = new JSONObject(response);
            if (apiName.matches("Start")) {

                String result = returnObj.getString("Result");

                // A "Success" result saves Details.log_id under "log_id" in the "logId"
                // preferences.
                if (result.matches("Success")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("logId", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("log_id", returnObj.getJSONObject("Details").getString("log_id")).apply();
                }
            }
            if (apiName.matches("Logout")) {

                String result = returnObj.getString("Result");
                Activity activity = (Activity) context;
                // Logout uses contains rather than an exact match, so any Result containing
                // "Success" runs the teardown.
                if (result.contains("Success")) {

                    // isActivity true cancels BaseActivity's five break alarms and finishes the
                    // activity. Otherwise the login fragment replaces the container with a slide
                    // animation.
                    if (isActivity) {
                        BaseActivity.instance.cancelFirstBreakAlarm();
                        BaseActivity.instance.cancelSecondBreakAlarm();
                        BaseActivity.instance.cancelThirdBreakAlarm();
                        BaseActivity.instance.cancelNewBreakAlarm();
                        BaseActivity.instance.cancelWorkTimeBreakAlarm();
                        activity.finish();
                    } else {
                        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.animator.slideout_left, R.animator.slidein_right);
                        fragmentTransaction.replace(R.id.loginprocess_fragment_container, new LoginScreenFragment(), "LoginScreenFragment");
                        fragmentTransaction.commit();

                    }
                    // The BreakAlarm singleton's alarms are cancelled only when it exists.
                    BreakAlarm breakAlarm = BreakAlarm.getInstance();
                    if (breakAlarm != null) {
                        breakAlarm.cancelFirstBreakAlarm();
                        breakAlarm.cancelSecondBreakAlarm();
                        breakAlarm.cancelThirdBreakAlarm();
                        breakAlarm.cancelNewBreakAlarm();
                        breakAlarm.cancelWorkTimeBreakAlarm();
                    }
                    // The location service is stopped and the last location thread is interrupted
                    // and cleared, so a later login starts tracking afresh.
                    context.stopService(new Intent(context, LocationService.class));
                    if (LocationThread.lastStarted != null) {
                        LocationThread.lastStarted.interrupt();
                        LocationThread.lastStarted = null;
                    }
                    MyHelper.manageLocationTrackerPrefs("Location Service Stopped on Logout from Request", "Location Service", MyHelper.getDateTime(), "0", "", context, "0");
                    // The notification, login and job preference files are cleared, and the saved
                    // fragment name is blanked.
                    context.getSharedPreferences(AppConstants.PREF_ALLOCATOR_NOTIFICATIONS, Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences(AppConstants.PREF_JOB_DATA, Context.MODE_PRIVATE).edit().clear().apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().apply();
                    AppConstants.curLogFragName = "";
                    activity.getSharedPreferences(AppConstants.PREF_LOGIN_FRAGMENT_NAME, Context.MODE_PRIVATE).edit().putString("logFragmentName", "").apply();
                    // Clearing the singleton makes the next getInstance(Context) rebuild from the
                    // now-empty preferences.
                    Request.instance = null;

                    if (LocationService.instance != null) {
                        LocationService locationService = new LocationService();
                        locationService.stopLocationUpdates();
                        MyHelper.manageLocationTrackerPrefs("Location Service Updates Stopped on Logout from Request", "Location Service", MyHelper.getDateTime(), "0", "", context, "0");
                    }


                } else {
                    // The failure toast is posted to the UI thread because this method can run off
                    // it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, AppConstants.ERROR_LOGOUT, Toast.LENGTH_LONG).show();

                        }
                    });
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Queues a home-location report only when the given preferences hold both a session id and an
     * at-home flag. The local driver_session_id from those preferences shadows the cached field.
     */
    public void isDriverInHomeLocation(SharedPreferences loginDataPref) {

        LocationHelper locationHelper = LocationHelper.getInstance();
        String isDriverAtHomeLocation = loginDataPref.getString("isDriverInHomeLocation", "");
        String driver_session_id = loginDataPref.getString("driver_session_id", "");
        if (!driver_session_id.matches("") && !isDriverAtHomeLocation.matches("")) {

            // The base comes from the "serverAddressText" preference instead of baseUrl. The truck
            // id is placed directly after reportHomeLocation, and the position, heading and
            // encoded time follow.
            String url = loginDataPref.getString("serverAddressText", "") + AppConstants.reportHomeLocation + truckID + "&latitude=" + locationHelper.getLatitude() + "&longitude=" + locationHelper.getLongitude() + "&heading=" + locationHelper.getBearing() + "&driverSessionId=" + driver_session_id + "&isAtHomeLocation=" + isDriverAtHomeLocation + "&time=" + MyHelper.encodedString(MyHelper.getDateTime());

            DB.getInstance(context).saveAPICall(url);


        }
    }

    /**
     * Queues custom field updates for a pickup and delivery address pair as a Uri.Builder query
     * string.
     */
    public boolean updateCustomField(String updatedBy, String fieldValue, String pickupAddressId, String deliveryAddressId) {

        String url = baseUrl + AppConstants.updateJobCustomField;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("updatedBy", updatedBy)
                .appendQueryParameter("updatedFields", fieldValue)
                .appendQueryParameter("pickupAddressId", pickupAddressId)
                .appendQueryParameter("deliveryAddressId", deliveryAddressId);
        return DB.getInstance(context).saveAPICall(url + builder);

    }


    /**
     * Stores the base URL with idJobCustomer and the remaining parameters as two separate values
     * in the break queue under "DeliveryType". Supplier company and address are encoded.
     */
    public boolean saveDeliveryTypeResponse(String deliveryTypeId, String idJobCustomer, String checkListId, String termAndCondId,
                                            String checkListResponse, String dateTime, String gpsCoordinates, String termAndCondType, String checkListType, String supplierCompany, String locationAddress, boolean isLoadRestraint) {

        String finalUlr = baseUrl + AppConstants.saveDeliveryTypeResponse + "idJobCustomer=" + idJobCustomer;
        apiName = "DeliveryType";
        String finalUlr2 = "deliveryTypeId=" + deliveryTypeId + "&checkListId=" + checkListId + "&termAndCondId=" + termAndCondId + "&checkListResponse=" + checkListResponse + "&dateTime=" + dateTime + "&gpsCoordinates=" + gpsCoordinates + "&termAndCondtype=" + termAndCondType + "&checkListType=" + checkListType + "&supplierCompany=" + MyHelper.encodedString(supplierCompany) + "&locationAddress=" + MyHelper.encodedString(locationAddress);
        // Load-restraint checklists also record the cached driver as completer and the cached
        // truck id.
        if (isLoadRestraint) {
            finalUlr2 = finalUlr2 + "&dtLRCheckListCompletedBy=" + driverId + "&truckId=" + truckID;
        }

        return DB.getInstance(context).saveBreakCalls(finalUlr, finalUlr2, apiName);

    }

    /**
     * Queues a job swap. The new driver and truck come from the arguments, the old ones from the
     * cached fields, and the datetime is encoded.
     */
    public void saveProcessedSwapJob(String newDriverId, String newTruckId, String newTruckCapacity, String currentLocationId, String jobIds, String datetime) {
        String finalUlr = baseUrl + AppConstants.processSwapJob;

        String finalUlr2 = "newDriverId=" + newDriverId + "&newTruckId=" + newTruckId + "&newTruckCapacity=" + newTruckCapacity + "&oldDriverId=" + driverId + "&oldTruckId=" + truckID + "&oldTruckCapacity=" + capacity + "&swapLocationId=" + currentLocationId + "&jobId=" + jobIds + "&datetime=" + MyHelper.encodedString(MyHelper.getDateTime());

        DB.getInstance(context).saveAPICall(finalUlr + finalUlr2);

    }

    /**
     * Queues a driving-route request from the current position to the swap location under
     * "swapLocationETA". Coordinates are written longitude first, and tempLogId rides along as a
     * query parameter.
     */
    public void getETAToSwapLocation(String lat, String lon, String tempLogId) {


        LocationHelper locationHelper = LocationHelper.getInstance();
        apiName = "swapLocationETA";
        // Nothing is queued until both latitude and longitude are known.
        if (!locationHelper.getLatitude().matches("") && !locationHelper.getLongitude().matches("")) {
            // route request from the current position to the swap location, queued for later dispatch
            String eTaUrl = "http://osm.routing.example/osrmapi/route/v1/driving/" + locationHelper.getLongitude() + "," + locationHelper.getLatitude() + ";" + lon + "," + lat + "?overview=full&alternatives=true&steps=false&tempLogId=" + tempLogId;
            DB.getInstance(context).saveBreakCalls(eTaUrl, "", apiName);
        }

    }

    /**
     * Queues a job's time record with a live "lat,lon". The start, end and hire-entry values are
     * encoded, while the description is concatenated as given.
     */
    public void saveJobHourlyTimeDetail(String customerId, String jobStartTime, String jobEndTime, String isHourlyCharge, String jobReturnTime, String hourlyHireEntiresArray, String isHourlyHire, String descript) {

        LocationHelper locationHelper = LocationHelper.getInstance();
        String jobGpsCoordinates = locationHelper.getLatitude() + "," + locationHelper.getLongitude();

        String finalUrl = baseUrl + AppConstants.saveJobTimeDetail + "idJobCustomer=" + customerId + "&jobStartTime=" + MyHelper.encodedString(jobStartTime) + "&jobEndTime=" + MyHelper.encodedString(jobEndTime) + "&jobReturnCharge=" + isHourlyCharge + "&gpsCoordinate=" + jobGpsCoordinates + "&hourlyHireEntiresArray=" + MyHelper.encodedString(hourlyHireEntiresArray) + "&driverId=" + driverId + "&jobHourlyDescription=" + descript;

        // jobReturnTime is sent only when isHourlyCharge is "1", and jobHourlyHire only when
        // isHourlyHire is "1".
        if (isHourlyCharge.matches("1")) {
            finalUrl += "&jobReturnTime=" + MyHelper.encodedString(jobReturnTime);
        }
        if (isHourlyHire.matches("1")) {
            finalUrl += "&jobHourlyHire=" + isHourlyHire;
        }
        DB.getInstance(context).saveAPICall(finalUrl);
    }

    /**
     * Queues the selected truck base only when both truck and driver ids are cached. The session
     * id is re-read from preferences rather than taken from the cached field.
     */
    public void saveSelectedBaseLocation(String addressLocationId, boolean isHomeLocation, boolean isSetDefaultBase, String fullAddressString) {

        LocationHelper locationHelper = LocationHelper.getInstance();
        String baseGpsCoordinates = locationHelper.getLatitude() + "," + locationHelper.getLongitude();

        if (!truckID.matches("") && !driverId.matches("")) {
            String finalUrl = baseUrl + AppConstants.saveSelectedTruckBase + "truckId=" + truckID + "&driverId=" + driverId + "&locationId=" + addressLocationId + "&driverSessionId=" + prefLogin.getString(AppConstants.DRIVERSESSIONID, "") + "&dateTime=" + MyHelper.encodedString(MyHelper.getDateTime()) + "&driverName=" + MyHelper.encodedString(firstName + " " + lastName) + "&truckIdentifier=" + MyHelper.encodedString(licencePlate) + "&fullAddressString=" + MyHelper.encodedString(fullAddressString) + "&locationCoordintes=" + baseGpsCoordinates;
            // isHomeLocation adds driverLocationStatus=others, and isSetDefaultBase adds
            // resetSelectedLocation=1.
            if (isHomeLocation) {
                finalUrl += "&driverLocationStatus=others";
            }
            if (isSetDefaultBase) {
                finalUrl += "&resetSelectedLocation=1";
            }
            DB.getInstance(context).saveAPICall(finalUrl);
        }
    }

    /**
     * Queues a request to email delivery-type documents for a job to the selected address, with
     * flags for terms and checklist content.
     */
    public boolean sendDeliveryTypeEmail(String jobId, String emailIdSelected, String dateTime, String type, String isTc, String isChecklist) {

        String url = baseUrl + AppConstants.sendDeliveryTypeEmail + "idJobCustomer=" + jobId + "&emailId=" + emailIdSelected + "&driverSessionId=" + driver_session_id + "&dateTime=" + MyHelper.encodedString(dateTime) + "&type=" + type + "&isTermCond=" + isTc + "&isCheckList=" + isChecklist;
        apiName = "DeliveryTypeEmail";
        return DB.getInstance(context).saveAPICall(url);
    }

    /**
     * Changes the password through a "POST_AUTH" JSON body. Both passwords are trimmed, so leading
     * and trailing spaces are dropped. JSON errors are only printed.
     */
    public void updatePassword(String newPassword, String oldPassword, String tag, String user_name) {

        String resetPasswordURL = AppConstants.resetPassword;
        String url = baseUrl + resetPasswordURL;
        try {
            JSONObject linkServerDetail = new JSONObject();
            linkServerDetail.put("password", "" + newPassword.trim());
            linkServerDetail.put("oldPassword", "" + oldPassword.trim());
            linkServerDetail.put("username", "" + user_name);

            new WebAPISecureRequest(context, resetPasswordURL, "ResetPasswordFragment", url, linkServerDetail, "POST_AUTH", true).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the driver's document PIN with "PATCH". Integer.parseInt(driverId) throws on an empty
     * or non-numeric id; the exception is caught and recorded, and nothing is sent.
     */
    public void saveDriverPin(String driverPin, String Tag) {
        String driverURL = AppConstants.driver;
        String url = baseUrl + driverURL;
        try {
            JSONObject linkServerDetail = new JSONObject();
            linkServerDetail.put("DriverId", Integer.parseInt(driverId));
            linkServerDetail.put("DriverDocumentPin", driverPin);

            new WebAPISecureRequest(context, driverURL, Tag, url, linkServerDetail, "PATCH", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * PATCHes the driver's two-step verification object as supplied, keyed by the numeric driver
     * id.
     */
    public void verifyEnableDisable2Fa(String Tag, JSONObject twoStepVerification) {

        String driverURL = AppConstants.driver;
        String url = baseUrl + driverURL;
        try {
            JSONObject linkServerDetail = new JSONObject();

            linkServerDetail.put("DriverId", Integer.parseInt(driverId));
            linkServerDetail.put("TwoStepVerification", twoStepVerification);

            new WebAPISecureRequest(context, driverURL, Tag, url, linkServerDetail, "PATCH", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends only the fields that are non-empty. For example, a phone number alone gives a body
     * with ContactNo and DriverId. When all three are empty, nothing is sent.
     */
    public void updateDriverInfo(String email, String phoneNo, String password, String Tag) {
        String driverURL = AppConstants.driver;
        String url = baseUrl + driverURL;
        try {

            JSONObject linkServerDetail = new JSONObject();

            if (!password.matches("")) {
                linkServerDetail.put("Password", password);

            }

            if (!email.matches("")) {
                linkServerDetail.put("Email", email);

            }
            if (!phoneNo.matches("")) {
                linkServerDetail.put("ContactNo", phoneNo.trim());

            }

            if (linkServerDetail.length() > 0) {
                linkServerDetail.put("DriverId", Integer.parseInt(driverId));

                new WebAPISecureRequest(context, driverURL, Tag, url, linkServerDetail, "PATCH", true).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Requests the two-factor key by PATCHing TwoStepVerification with TwoFaFlag "1" under the
     * user-profile tag. It fails silently, apart from a Crashlytics record, when driverId is not
     * numeric.
     */
    public void fetch2FaKey() {

        String driverURL = AppConstants.driver;
        String url = baseUrl + driverURL;
        try {
            JSONObject linkServerDetail = new JSONObject();

            JSONObject twoFactor = new JSONObject();
            twoFactor.put("TwoFaFlag", "1");
            linkServerDetail.put("DriverId", Integer.parseInt(driverId));
            linkServerDetail.put("TwoStepVerification", twoFactor);
            new WebAPISecureRequest(context, driverURL, AppConstants.User_Profile_Fragment_Key_tag, url, linkServerDetail, "PATCH", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Fetches vehicle details with compartments only when a truck id is cached. The query is
     * written into the URL, and the JSON body is empty. It uses "GET_AUTH" with no dialog.
     */
    public void getVehicleDetails() {

        if (!truckID.matches("")) {
            String vehicleDetails = AppConstants.vehicleDetails;
            String url = baseUrl + vehicleDetails + "?VehicleId=" + truckID + "&Compartment=1";
            try {
                JSONObject linkServerDetail = new JSONObject();

                new WebAPISecureRequest(context, vehicleDetails, AppConstants.VehicleDetailEvent, url, linkServerDetail, "GET_AUTH", false).execute();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }
}
