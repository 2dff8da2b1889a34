/*
 * Drains locally stored work to the server in the background: queued API URLs, break and event
 * calls, GPS coordinate URLs, job images, leftover docket files and earlier failed calls, each
 * read from the DB singleton or the docket folder. onStartCommand replaces a one-thread scheduled
 * executor per queue, builds one Runnable per queue and schedules them. Every Runnable cancels its
 * own periodic future when it starts and, while isServiceRunning is true, most of them schedule a
 * fresh one through a static changeReminder method, so each queue runs one pass at a time with a
 * pause between passes. A pass walks its queue head first, deletes what the server accepts and
 * stops on lost network or failure; some passes count failures in static counters until the row is
 * moved to the API error table. Server errors are reported back through the onServerErrorFunction
 * overloads, and ids returned by some calls are kept in SharedPreferences for the calls queued
 * after them.
 */
package com.zalvalor.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.UploadFileOffline;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the background service through which offline data are uploaded to the server
 */
public class BackgroundAPIService extends Service {
    /**
     * One executor per background queue, static so the static changeReminder methods can schedule
     * on them. onStartCommand shuts down the previous set and creates fresh ones on every start,
     * so schedules never stack across starts, and each holds a single worker thread, so a queue
     * never runs two passes at once.
     */
    public static ScheduledExecutorService executor,executorImage,executorBreak,executorGPSCoordinate,executorJobList
            , executorOldDocketImage, executorFailedApiCall, executorDeletedImages;
    /**
     * Set from DB.getInstance in onStartCommand; every Runnable and the 404 branch of
     * onServerErrorFunction read it, so none of them can work before the service has been started
     * once.
     */
    static DB db;
    Handler mHandler;
    static int requestID;
    ScheduledExecutorService exec;
    /**
     * Failure counters for the queued-API pass (failCount) and the break pass (failCountBreak).
     * They start at 1, rise on each failed try, and when a try fails while the counter is 3 the
     * head row is moved to the error table and the counter restarts at 1. Being static, they carry
     * over between service starts; failCount is also sent as the attempt parameter.
     */
    static int failCount=1,failCountBreak=1,failCountImage=1;
    /**
     * Handles of the latest schedule of each Runnable. Each Runnable cancels its own handle when
     * it starts, which turns the fixed-delay schedule into a single run until a changeReminder
     * method stores a new handle.
     */
    public static ScheduledFuture<?> future,futureImage,futureBreak,futureGPSCoordinate, futureJobList,
            futureOldDocketImage, futureFailedApiCall, futureDeletedImage;
    /**
     * Assigned in onStartCommand before anything is scheduled; a changeReminder call made before
     * that would hand null to the executor, which the scheduled executor rejects with a
     * NullPointerException.
     */
    public static Runnable runnable, runnableImage, runnableBreak, runnableGPSCoordinate, runnableJobList,
            runnableOldDocketImage, runnableFailedApiCall, runnableDeletedImage;
    SharedPreferences prefLogin, prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Break log id copied from the "logId" preferences at the start of each break try; End, Cancel
     * and the generic file or GET break calls append it to their URL, and DeliveryTypeImage rows
     * overwrite it with the DTLogId value.
     */
    public static String logID="";
    /**
     * isServiceRunning is true from onStartCommand until onDestroy and gates every reschedule.
     * isDeletedImageStart is true from changeReminderDelayDeletedImage until runnableDeletedImage
     * begins, so the image pass keeps at most one deleted-image pass pending.
     */
    public static boolean isServiceRunning = false, isDeletedImageStart = false;
    /**
     * Column names read from the DB cursors of the image, break and error queues.
     */
    public final String KEY_ID = "id", key_fragment_name = "FragmentName", key_image_path = "image_path",
            key_customer_id = "CustomerID", key_gps_coordinate = "GPSCoordinate", key_docket_no = "DocketNo",
            key_types = "Types", key_consignee_name = "ConsigneeName", key_location = "Location", key_time = "Time",
            key_api_type = "ApiType", KEY_Data = "data", key_last_image = "lastImage";
    private final String key_image_index="imageIndex", key_image_hires="hiResImage";

    /** This method takes itemWeight and return Uri.Builder */
    private Uri.Builder getDeliverItemWeightBuilder(String itemWeightJson) {
        // Builds POST form fields from the JSON text that follows the item-weight endpoint in a
        // queued entry. Each getString throws when its key is missing, and the catch then returns
        // the builder with only the fields added before it; JSON lacking truckId, for example,
        // yields only idJobCustomer and returnToLocation. Both the queued-API pass and the
        // failed-call pass post the result.
        Uri.Builder builder = new Uri.Builder();
        try {
            JSONObject jsonObject = new JSONObject(itemWeightJson);
            builder.appendQueryParameter("idJobCustomer", jsonObject.getString("idJobCustomer"));
            builder.appendQueryParameter("returnToLocation", jsonObject.getString("returnToLocation"));
            builder.appendQueryParameter("truckId", ""+jsonObject.getString("truckId"));
            builder.appendQueryParameter("driverId", ""+jsonObject.getString("driverId"));
            builder.appendQueryParameter("returnToLocationId", jsonObject.getString("returnToLocationId"));
            builder.appendQueryParameter("returnToContactId", jsonObject.getString("returnToContactId"));
            builder.appendQueryParameter("datetime", jsonObject.getString("datetime"));
            builder.appendQueryParameter("items", ""+jsonObject.getString("items"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return builder;
    }

    /**
     * This method takes requestApi as String and return JsonObject of the response
     */
    private JSONObject getSwapLocationETA(String requestApi) {
        // Sends only the part of the request before "&tempLogId=", so a queued
        // "…?a=1&tempLogId=T5" fetches "…?a=1". The first leg of the first route becomes the
        // result; with no routes key or an empty routes array a fixed object is returned, whose
        // duration of "50" later moves a swap time by 50 seconds. Any exception, including a first
        // route with no legs, leaves object null, which the break pass treats as a failed try.
        JSONObject object = null;
        try {
            String[] urlSplit = requestApi.split("&tempLogId=");
            JSONObject jsonObject = Parser.Get(urlSplit[0]);

            JSONArray routes = null;
            if (jsonObject.has("routes")){
                routes = jsonObject.getJSONArray("routes");
                if (routes != null && routes.length() > 0){
                    JSONObject firstRoute = routes.getJSONObject(0);
                    JSONArray legs = null;
                    if (firstRoute.has("legs")){
                        legs = firstRoute.getJSONArray("legs");
                    }
                    if (legs != null){
                        object = legs.getJSONObject(0);
                    }
                    // Result is set to Success so the break pass accepts the leg and then reads
                    // its duration field.
                    object.put("Result","Success");

                } else {
                    object = new JSONObject();
                    object.put("distance","5 min");
                    object.put("duration","50");
                    object.put("Result","Success");
                }
            } else {
                object = new JSONObject();
                object.put("distance","5 min");
                object.put("duration","50");
                object.put("Result","Success");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Uploads the docket images left in the docket folder; returns false when an upload fails
     */
    private boolean uploadPreviousDocketImages() {
        // Returns true only when the loop finishes without an early return, which includes a path
        // that is not a directory; the caller then records that all docket images are sent and
        // stops rescheduling. A null listing or any other failure ends in a catch and returns
        // false.
        boolean imageUploaded = false;
        File file;
        try {
            file = new File(AppConstants.MEDIA_STORAGE_DIR, AppConstants.MAIN_FOLDER + AppConstants.DIR_JOB_DOCKET);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // The network is checked before every file, so a pass stops as soon as the
                    // connection drops and the remaining files wait for the next pass two minutes
                    // later.
                    if (MyHelper.isNetworkAvailable(getApplicationContext())) {
                        String responseText = null;
                        try {
                            File imageFile = files[i];

                            //Extracting info from image name
                            String filename = imageFile.getName();
                            // The job id is the third underscore-separated part of the file
                            // name. For example, "IMG_x_D12_y_2.jpg" gives job id "D12", and
                            // because it has five parts its index is "2".
                            String[] split = filename.split("_");

                            // A name with fewer than three underscore parts throws here and ends
                            // the pass with false; a name with any count of parts other than five
                            // gets an empty docket index.
                            String jobId = split[2];
                            int lengSplit = split.length;
                            String docketIndex ="";
                            if (lengSplit == 5){
                                String[] lastSplitPart = split[4].split("\\.");
                                docketIndex = lastSplitPart[0];
                            } else {
                                docketIndex ="";
                            }

                            // The file's last-modified time, converted by MyHelper, is sent as the
                            // image time.
                            long lastModified = imageFile.lastModified();
                            String time =  MyHelper.convertMilliToDateTime(lastModified);

                            UploadFileOffline uploadFileOffline = new UploadFileOffline(getApplicationContext(),jobId,"Docket",imageFile,"dummy_docket_54321",time);
                            responseText = uploadFileOffline.uploadFileToServer();

                            JSONObject jsonObject = new JSONObject(responseText);
                            // A Result containing Success deletes the local file, so a later pass
                            // never sends it again; any other Result returns false and leaves this
                            // and all later files in the folder.
                            if (jsonObject.getString("Result").contains("Success")) {
                                imageFile.delete();
                            } else {
                                return imageUploaded;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return imageUploaded;
                        }

                    } else {
                        //images are not marked as sent while the network is not available
                        return imageUploaded;
                    }
                }
            }
            imageUploaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return imageUploaded;
    }

    /**
     * Method to start the runnable/queued API call uploading
     */
    public static void changeReminderDelay(long Delay) {
        // Creates the executor only when the field is still null. The Runnable cancels this
        // schedule when it starts, so in effect each call asks for one more pass Delay seconds
        // from now.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        future = executor.scheduleWithFixedDelay(runnable, Delay, Delay, TimeUnit.SECONDS);
    }

    /**
     * Method to start the runnableImage/Image Upload
     */
    public static void changeReminderDelayForImage(long Delay) {
        // Same pattern as changeReminderDelay, for the image pass; the image pass passes 10
        // seconds after each of its passes.
        if (executorImage == null) {
            executorImage = Executors.newScheduledThreadPool(1);
        }
        futureImage = executorImage.scheduleWithFixedDelay(runnableImage, Delay, Delay, TimeUnit.SECONDS);
    }

    /**
     * Method to start the runnableGPSCoordinate/GPS Upload
     */
    public static void changeReminderDelayForGPSCoordinate(long Delay) {
        if (executorGPSCoordinate == null) {
            executorGPSCoordinate = Executors.newScheduledThreadPool(1);
        }
        futureGPSCoordinate = executorGPSCoordinate.scheduleWithFixedDelay(runnableGPSCoordinate, Delay,
                Delay, TimeUnit.SECONDS);
    }

    /**
     * Method to start the runnableBreak/Uploading break events
     */
    public static void changeReminderDelayBreak(long Delay) {
        // Called by the break pass with 10 seconds after every pass while the service runs.
        if (executorBreak == null) {
            executorBreak = Executors.newScheduledThreadPool(1);
        }
        futureBreak = executorBreak.scheduleWithFixedDelay(runnableBreak, Delay, Delay, TimeUnit.SECONDS);
    }

    /**
     * Does nothing; the job-list call is not rescheduled
     */
    public static void changeReminderDelayJobList(long Delay) {
    }

    /**
     * Method to start the runnableOldDocketImage/Existing DOCKETs Image Upload
     */
    public static void changeReminderDelayOldDocket(long Delay) {
            // Called from runnableOldDocketImage with 120 seconds while docket files remain;
            // onStartCommand schedules the first pass directly instead.
            if (executorOldDocketImage == null) {
                executorOldDocketImage = Executors.newScheduledThreadPool(1);
            }
            futureOldDocketImage = executorOldDocketImage.scheduleWithFixedDelay(runnableOldDocketImage, Delay,
                    Delay, TimeUnit.SECONDS);
    }

    /**
     * Method to start the runnableDeletedImage/Calling API for deleting images after job is finished in deivery/pickup
     */
    public static void changeReminderDelayDeletedImage(long Delay) {
        // The flag is raised before scheduling so the image pass, which checks it after a fifth
        // failed attempt, does not add a second pending deleted-image pass; runnableDeletedImage
        // lowers it when it starts.
        isDeletedImageStart = true;
        if (executorDeletedImages == null) {
            executorDeletedImages = Executors.newScheduledThreadPool(1);
        }
        futureDeletedImage = executorDeletedImages.scheduleWithFixedDelay(runnableDeletedImage, Delay, Delay,
                TimeUnit.SECONDS);
    }

    /***
     * Method to start the runnableFailedApiCall/uploading failed APIs
     */
    public static void changeReminderFailedApiCalls(long Delay) {
        // Unlike the other schedules, Delay here is in minutes, so the 30 passed by the
        // failed-call pass means half an hour between passes.
        if (executorFailedApiCall == null) {
            executorFailedApiCall = Executors.newScheduledThreadPool(1);
        }
        futureFailedApiCall = executorFailedApiCall.scheduleWithFixedDelay(runnableFailedApiCall, Delay, Delay,
                TimeUnit.MINUTES);
    }

    /** Shuts down an executor left from an earlier start */
    private static void shutDownExecutor(ScheduledExecutorService service) {
        // shutdown stops the executor from taking new work but does not interrupt a pass already
        // running; such a pass reschedules through the static fields, which after onStartCommand
        // point to the new executor and Runnable.
        if (service != null) {
            service.shutdown();
        }
    }

    /** Reports an error response to the server */
    public void onServerErrorFunction(String apiString, JSONObject jsonObject) {
        // Acts only when the response has a Details key. An Error of exactly "404" removes the
        // head of the queued-API table and returns without reporting, which the callers in
        // runnable and runnableBreak take into account.
        try {
            if (jsonObject != null && jsonObject.has("Details")) {
                String errorType = "";
                if (jsonObject.has("Error")) {
                    errorType = jsonObject.getString("Error");
                    // matches tests the whole string against a regular expression; for plain
                    // literals such as "404" or "Success" it is an exact comparison, unlike the
                    // contains checks applied to Result elsewhere.
                    if (jsonObject.getString("Error").matches("404")){ // if it is error file not found
                        db.deleteAPICall();
                        return;
                    }
                }

                Request requestObj = Request.getInstance();
                String url = requestObj.baseUrl + AppConstants.reportAPIError;

                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("request", ""+apiString);
                // Details is always present at this point, so result is "Error " plus Details; for
                // {"Error":"500","Details":"timeout"} it is "Error timeout".
                builder.appendQueryParameter("result", "Error "+(jsonObject.has("Details") ? jsonObject.getString("Details") : errorType));
                builder.appendQueryParameter("session_id", requestObj.driver_session_id);

                Parser.Post(url,builder);
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /** When response is string */
    public void onServerErrorFunction(String apiString,String response) {
        try {
            // Falls back to the context form of getInstance when the plain singleton returns null,
            // so the base URL and session id can still be read.
            Request requestObj = Request.getInstance();
            if( requestObj == null )
            {
                requestObj = Request.getInstance(getApplicationContext());
            }

            String url = requestObj.baseUrl + AppConstants.reportAPIError;

            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("request", ""+apiString);
            // The response is sent as-is after a leading space, with no Details parsing, so this
            // overload also carries exception messages.
            builder.appendQueryParameter("result", " "+response);
            builder.appendQueryParameter("session_id", requestObj.driver_session_id);

            Parser.Post(url,builder);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /** Reports a failed file upload */
    public void onServerErrorFunction(String file, String apiString, String response, String error) {
        // Same as the string overload, plus api_file and error fields. The image pass calls it as
        // (apiUrl, params, responseText, errorKey), so api_file carries the endpoint constant,
        // request the parameter string and error the row key such as "77_Proof_pod_delivery".
        try {
            Request requestObj = Request.getInstance();
            if( requestObj == null )
            {
                requestObj = Request.getInstance(getApplicationContext());
            }

            String url = requestObj.baseUrl + AppConstants.reportAPIError;

            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("request", ""+apiString);
            builder.appendQueryParameter("api_file", ""+file);
            builder.appendQueryParameter("result", " "+response);
            builder.appendQueryParameter("session_id", requestObj.driver_session_id);
            builder.appendQueryParameter("error", error);
            Parser.Post(url,builder);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------------------------------------------
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, and its work runs on the
        // executors rather than through a client connection.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.e("Service"," Background");
        // Set before any schedule so the first pass of every Runnable is allowed to reschedule
        // itself.
        isServiceRunning = true;
        requestID = 0;
        // The DB singleton and preferences are refreshed on each start; prefsEditor is what the
        // image pass uses to write isImageFailed.
        db = DB.getInstance(getApplicationContext());
        mHandler = new Handler();
        exec = Executors.newSingleThreadScheduledExecutor();
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        prefLogin = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Executors from an earlier start are shut down before new ones are made, so a repeated
        // start replaces the schedules instead of running two copies of each queue.
        shutDownExecutor(executor);
        shutDownExecutor(executorImage);
        shutDownExecutor(executorGPSCoordinate);
        shutDownExecutor(executorBreak);
        shutDownExecutor(executorJobList);
        shutDownExecutor(executorDeletedImages);
        shutDownExecutor(executorOldDocketImage);
        shutDownExecutor(executorFailedApiCall);
        executor = Executors.newScheduledThreadPool(1);
        executorImage = Executors.newScheduledThreadPool(1);
        executorGPSCoordinate = Executors.newScheduledThreadPool(1);
        executorBreak = Executors.newScheduledThreadPool(1);
        executorJobList = Executors.newScheduledThreadPool(1);
        executorDeletedImages = Executors.newScheduledThreadPool(1);
        executorOldDocketImage = Executors.newScheduledThreadPool(1);
        executorFailedApiCall = Executors.newScheduledThreadPool(1);

        //variable declaration for image upload
        runnableImage = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // Cancelling the fixed-delay handle makes this a single pass; the reschedule at
                // the end sets the next pass 10 seconds after this one ends, so a long pass never
                // overlaps the next.
                futureImage.cancel(false);

                // Rows read with argument 0; runnableDeletedImage reads with argument 1, and rows
                // that fail here are updated with "1" or "2" through updateTracknImage.
                Cursor imageCursor = db.getTracknImageData(0);
                String lastError = "", apiUrl = "", params = "", errorKey = "";

                // Each row gets up to five attempts in the inner loop. A success, an unresolved
                // host, No File Found or the fifth failure moves on to the next row, while lost
                // network or a held-back image ends the whole pass.
                outer:
                while (imageCursor.moveToNext()) {
                    for (int i = 0; i < 5; i++) {
                        if (MyHelper.isNetworkAvailable(getApplicationContext())) {
                            String realImagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_path));
                            File imageFile = new File(realImagePath);
                            String fragmentName = "";
                            try {
                                String responseText = "{}";
                                fragmentName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name));

                                // fragmentName picks the upload form; a name matching none of the
                                // four branches leaves responseText as "{}", whose missing Result
                                // throws and counts as a failed attempt.
                                if (fragmentName.matches("Proof")) {
                                    apiUrl = AppConstants.sendPopPodImages;
                                    String location = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_location));
                                    String jobCustomerID = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                    String lastImage = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_last_image));

                                    // a last delivery image is held back while the item-weight call of its job is still queued
                                    boolean cannotUploadImage = false;
                                    if (location.matches("delivery")){
                                        // Queued item-weight calls are stored as the endpoint name
                                        // followed directly by their JSON body, so this text is
                                        // looked up to find a pending call for the same job
                                        // customer.
                                        String pendingItemWeightCall = "jobDeliveredItemWeight.php{\"idJobCustomer\":\"" + jobCustomerID + "\"";
                                        Cursor cursor = db.getAPIRequest(pendingItemWeightCall);
                                        if (cursor != null){
                                            if (cursor.getCount() > 0){
                                                if (lastImage.matches("1")){
                                                    cannotUploadImage = true;
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }

                                    if (cannotUploadImage){
                                        // break outer ends the whole pass, not just this row, so
                                        // rows after a held-back last image also wait for the next
                                        // pass 10 seconds later.
                                        break outer;
                                    } else {
                                        // errorKey joins customer id, fragment, type and location
                                        // with underscores, for example "77_Proof_pod_delivery".
                                        // apiUrl and params here and in the other branches only
                                        // feed error records and reports; UploadFileOffline does
                                        // the upload itself.
                                        errorKey = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id))
                                                + "_" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name))
                                                + "_" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_types))
                                                + "_" + location;
                                        // The consignee value opens params without a key of its
                                        // own, followed by key=value pairs joined with &.
                                        params = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_consignee_name))
                                                + "&idJobCustomer=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id))
                                                + "&type=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_types))
                                                + "&GPSCoordinates=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_gps_coordinate))
                                                + "&location=" + location
                                                + "&last_image=" + lastImage
                                                + "&time=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time))
                                                + "&hiResImage=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_hires));

                                        UploadFileOffline uploadFileOffline = new UploadFileOffline(getApplicationContext(),
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),
                                                imageFile,
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_gps_coordinate)),
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_types)),
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_consignee_name)),
                                                location,
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time)),
                                                lastImage,
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_hires)));
                                        responseText = uploadFileOffline.uploadFileToServer();
                                    }
                                } else if (fragmentName.matches("Docket")) {
                                    apiUrl = AppConstants.sendDocketImage;
                                    String time = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time));
                                    // The time column of a Docket row holds the time and, after an
                                    // &, the GPS coordinates; "t1&g1" gives datetime t1 and
                                    // gpsCoordinate g1, and a value with no & leaves the
                                    // coordinates empty.
                                    String[] timeSplit = time.split("&");
                                    String currentTime = timeSplit[0];
                                    String gpsCoordinates="";
                                    if(timeSplit.length > 1){
                                        gpsCoordinates = timeSplit[1];
                                    }

                                    params = "idJobCustomer=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) +
                                            "&docket_number=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_docket_no)) +
                                            "&datetime=" + currentTime +
                                            "&gpsCoordinate=" + gpsCoordinates+
                                            "&docketIndex=" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_index));
                                    errorKey = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id))
                                            + "_" + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name));
                                    UploadFileOffline uploadFileOffline = new UploadFileOffline(getApplicationContext(),imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),
                                            imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                            imageFile,imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_docket_no)),
                                            imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time)));
                                    responseText = uploadFileOffline.uploadFileToServer();
                                } else if(fragmentName.matches("JobItemCondition")){
                                    apiUrl = AppConstants.saveItemCondition;
                                    params = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                    UploadFileOffline uploadFileOffline = new UploadFileOffline(imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                            imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_path)));
                                    responseText = uploadFileOffline.uploadFileToServer();
                                }
                                else if(fragmentName.matches("JobDocketWithoutImage")){
                                    // For this fragment the customer-id column holds the whole
                                    // request URL, which is sent as a plain GET with no file.
                                    apiUrl = AppConstants.sendDocketImage;
                                    params = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                    responseText = Parser.Get(params).toString();
                                }

                                // A response without Result throws here and is handled by the
                                // catch below as a failed attempt.
                                JSONObject jsonObject = new JSONObject(responseText);
                                if (jsonObject.getString("Result").contains("Success")) {
                                    lastError = "";
                                    failCountImage = 0;
                                    // The row is deleted before the local file, and break moves on
                                    // to the next row.
                                    db.deleteTracknImageData(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)));
                                    imageFile.delete();
                                    break;
                                } else {
                                    if (jsonObject.has("Details")) {
                                        // An unresolved host leaves the row untouched for the next
                                        // pass and skips its remaining attempts.
                                        if (jsonObject.getString("Details").matches("Unable to resolve host")) {
                                            break;
                                        } else if (jsonObject.getString("Details").matches("No File Found")) {
                                            // A missing file cannot succeed on retry, so the row
                                            // is marked "2", logged and reported once, and its
                                            // remaining attempts are skipped.
                                            db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)), "2", "No File Found");
                                            String error = "No File Found Exception " + fragmentName + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                            db.saveTracknApiError(apiUrl + params, error, responseText, "File",realImagePath,"1");
                                            onServerErrorFunction(apiUrl, params, responseText, errorKey);
                                            break;
                                        } else if(jsonObject.getString("Details").matches("JSONException")){
                                            // A JSONException detail marks the row "1" and is
                                            // logged, but the attempt loop still continues below,
                                            // so later attempts can log it again.
                                            db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)),"1",
                                                    imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) + " " + jsonObject.getString("Error"));
                                            String error = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) + " " + jsonObject.getString("Error");
                                            db.saveTracknApiError(apiUrl + params,fragmentName,error,"File",realImagePath,"1");
                                            onServerErrorFunction(apiUrl, params, responseText, errorKey);
                                        }
                                    }
                                    AppDelegate.getInstance().checkInvalidDeviceId(getApplicationContext(),jsonObject);

                                    // On the fifth failed attempt the response is logged as an
                                    // error, the row is marked "1" with the customer id and
                                    // response, a Proof failure sets isImageFailed in the "data"
                                    // preferences, and a deleted-image pass is scheduled half an
                                    // hour out unless one is already pending.
                                    if (i == 4) {
                                        String error = "Cannot Upload Image of " + fragmentName + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                        db.saveTracknApiError(apiUrl + params, error, responseText, "File",realImagePath,"1");
                                        onServerErrorFunction(apiUrl, params, responseText, errorKey);

                                        String display_response = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) + " " + jsonObject.toString();
                                        db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)), "1", display_response);
                                        if (fragmentName.matches("Proof")){
                                            prefsEditor.putString("isImageFailed", "1").apply();
                                        }

                                        if (!isDeletedImageStart){
                                            changeReminderDelayDeletedImage(1800L);
                                        }

                                        break;
                                    } else{
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                // In the exception path the row is marked only on the fifth
                                // attempt, and only when this message contains lastError, which is
                                // empty until an attempt throws and then holds that attempt's
                                // message; otherwise the row stays as it was for the next pass.
                                if (i == 4) {
                                    if (lastError != null && e.getMessage() != null && e.getMessage().contains(lastError)){
                                        db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)), "1", lastError);
                                    }
                                    if (fragmentName.matches("Proof")){
                                        prefsEditor.putString("isImageFailed", "1").apply();
                                    }
                                    String error = "Cannot Upload Image of " + fragmentName;
                                    db.saveTracknApiError(apiUrl + params,error,e.getMessage(),"File",realImagePath,"1");
                                    onServerErrorFunction(apiUrl, params, e.getMessage(), errorKey);

                                    if (!isDeletedImageStart){
                                        changeReminderDelayDeletedImage(1800L);
                                    }
                                }
                                lastError = e.getMessage();
                            }
                        } else {
                            break outer;
                        }
                    }
                }

                // The cursor is closed before rescheduling; the next pass queries the rows again,
                // so rows added meanwhile are picked up.
                imageCursor.close();

                //checking if service is running
                if (isServiceRunning) {
                    changeReminderDelayForImage(10L);
                }
            }
        };
        /**
         * variables for job-list call in background on interval
         */
        runnableJobList = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // The job-list pass cancels its handle and changeReminderDelayJobList schedules
                // nothing, so the job list is fetched once per service start, about 10 seconds
                // after it.
                futureJobList.cancel(false);
                SharedPreferences prefLogin = getApplicationContext().getSharedPreferences(AppConstants.PREF_LOGIN_DATA,MODE_PRIVATE);

                boolean alreadyCalled = false;
                try
                {
                    Request Obj = Request.getInstance();
                    // The fetch needs the Request singleton, no failure flag on it and a logged-in
                    // state, and is skipped while BaseActivity reports JobListTest as the current
                    // activity; otherwise the pass just ends.
                    if(Obj != null && !Obj.isFailure && prefLogin.getBoolean("login_status", false) ) {
                        String truckId = prefLogin.getString(AppConstants.TruckId, "");
                        String requestedDate = MyHelper.getDate();

                        String params = AppConstants.jobURL + truckId +
                                "&date=" + requestedDate+
                                "&held=2"+
                                "&time=" + MyHelper.encodedString(MyHelper.getDateTime());
                        String url = Obj.baseUrl + params;
                        if(MyHelper.isNetworkAvailable(getApplicationContext()) &&
                                (!BaseActivity.getActivityName().matches("JobListTest")) ) {
                            JSONObject resObj =  Parser.Get(url);
                            if (resObj.getString("Result").contains("Success")) {

                                SharedPreferences jobDetailPref = getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
                                SharedPreferences.Editor jobDetailPrefEditor = jobDetailPref.edit();
                                jobDetailPrefEditor.putString("jsonJobDetails", "" + resObj.getJSONArray("Job_Details")).apply();

                                JSONArray emptyArray = new JSONArray();
                                JSONObject groupObject;
                                String res = resObj.getString("Group_Details");
                                // Group_Details arrives as text; when it equals an empty JSON
                                // array ("[]") an empty object is stored instead, so
                                // groupJobDetails is only ever stored as object text next to the
                                // Job_Details array.
                                if(res.equals(emptyArray.toString())){
                                    groupObject = new JSONObject("{}");
                                }else {
                                    groupObject = new JSONObject(res);
                                }
                                jobDetailPrefEditor.putString("groupJobDetails", "" + groupObject).apply();
                            }

                            // With ably_enabled set to "1" the pass does not ask to be
                            // rescheduled.
                            String ablyEnabled = prefLogin.getString("ably_enabled", "0");
                            if (ablyEnabled.matches("1")) {
                                alreadyCalled = true;
                            }

                        }
                    }
                }
                catch ( Exception e )
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

                if(isServiceRunning && !alreadyCalled){
                    changeReminderDelayJobList(10L);
                }
            }
        };
        /**
         * Variables for uploading the docket images left in the docket folder
         */
        runnableOldDocketImage = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                futureOldDocketImage.cancel(false);
                SharedPreferences prefLogin = getApplicationContext().getSharedPreferences(AppConstants.PREF_LOGIN_DATA, MODE_PRIVATE);
                boolean isImageUploaded = false;
                try {
                    // The old-docket pass needs a logged-in state; when logged out, or when any
                    // file is still left, it tries again two minutes later.
                    if (prefLogin.getBoolean("login_status", false)) {
                        //Uploads the existing images of docket which was taken earlier
                        isImageUploaded = uploadPreviousDocketImages();
                        if (isImageUploaded) {
                            // Once every file is sent, isSendAllDocketImage becomes true in
                            // "serveraddreshistory", which keeps onStartCommand from scheduling
                            // this pass on later starts.
                            SharedPreferences serverHistoryPrefs = getApplicationContext().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = serverHistoryPrefs.edit();
                            editor.putBoolean("isSendAllDocketImage", true).apply();
                            isImageUploaded = true;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

                if (isServiceRunning && !isImageUploaded) {
                    changeReminderDelayOldDocket(120L);
                }
            }
        };
        /**
         * Variables for GPS-asset coordinate
         */
        runnableGPSCoordinate = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // The GPS pass sends queued coordinate URLs head first, one GET each, deleting
                // each entry once settled; an empty string from getGPSCoordinate means the queue
                // is empty.
                futureGPSCoordinate.cancel(false);
                String gpsAPI = db.getGPSCoordinate();

                while (!gpsAPI.matches("") && MyHelper.isNetworkAvailable(getApplicationContext())) {

                    try {
                        // Entries that do not start with http are dropped without a request and
                        // the next entry is read.
                        if(!gpsAPI.startsWith("http")){
                            db.deleteGPSCoordinate();
                            gpsAPI = db.getGPSCoordinate();
                            continue;
                        }

                        JSONObject resObj = Parser.Get(gpsAPI);
                        if (resObj != null) {
                            if (resObj.getString("Result").contains("Success")) {
                                db.deleteGPSCoordinate();
                                gpsAPI = db.getGPSCoordinate();
                                continue;
                            } else {
                                // An Error other than an unresolved host or JsonException also
                                // ends the run. All errors reach the break, and the row is left
                                // for the next run, 10 seconds later.
                                if (resObj.has("Error")){
                                    // other errors retry the same request on the next run
                                    if(!resObj.getString("Error").matches("Unable to resolve host") &&
                                            !resObj.getString("Error").matches("JsonException")){
                                        break;
                                    }
                                } else {
                                    // A failed response with no Error key is not retried here: it
                                    // is copied to the error table as a GET row and removed from
                                    // the queue.
                                    db.saveTracknApiError(gpsAPI,"","" + resObj, "GET","","0");
                                    db.deleteGPSCoordinate();
                                    gpsAPI = db.getGPSCoordinate();
                                    continue;
                                }
                            }
                        } else {
                            // A null response is also moved to the error table;
                            // onServerErrorFunction returns without reporting for a null object.
                            db.saveTracknApiError(gpsAPI,"","" + resObj, "GET","","0");
                            db.deleteGPSCoordinate();
                            gpsAPI = db.getGPSCoordinate();
                            onServerErrorFunction(gpsAPI,resObj);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // Any exception, including a response without Result, drops the entry
                        // without saving it and continues with the next one.
                        db.deleteGPSCoordinate();
                        gpsAPI = db.getGPSCoordinate();
                        e.printStackTrace();
                        continue;
                    }
                    // A null response also ends the pass here, after its entry was removed.
                    break;
                }

                if(isServiceRunning){
                    changeReminderDelayForGPSCoordinate(10L);
                }
            }
        };

        /**
         * Variables to deleted images in delivery/pickup from folder after job is finished and if the images were not deleted previously
         */
        runnableDeletedImage = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // Lowering isDeletedImageStart first lets the image pass schedule another
                // deleted-image pass while this one runs.
                futureDeletedImage.cancel(true);
                isDeletedImageStart = false;
                // Rows read with argument 1 get one upload try each, without the five-attempt loop
                // of the image pass.
                Cursor imageCursor = db.getTracknImageData(1);

                String fragmentName = null;
                outer:
                while (imageCursor.moveToNext()) {
                    if(MyHelper.isNetworkAvailable(getApplicationContext())){
                        String realImagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_path));
                        File imageFile = new File(realImagePath);
                        try {
                            fragmentName = "";
                            String responseText = "{}";
                            fragmentName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name));

                            // The upload forms match those of the image pass, without the
                            // held-back last-image check; JobDocketWithoutImage and unknown
                            // fragments leave "{}" and fail in the catch.
                            if (fragmentName.matches("Proof")) {
                                UploadFileOffline uploadFileOffline = new UploadFileOffline(getApplicationContext(),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),
                                        imageFile,
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_gps_coordinate)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_types)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_consignee_name)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_location)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_last_image)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_hires)));
                                responseText = uploadFileOffline.uploadFileToServer();
                            } else if(fragmentName.matches("Docket")){
                                UploadFileOffline uploadFileOffline = new UploadFileOffline(getApplicationContext(),imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                        imageFile,imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_docket_no)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_time)));
                                responseText = uploadFileOffline.uploadFileToServer();
                            } else if(fragmentName.matches("JobItemCondition")){
                                UploadFileOffline uploadFileOffline = new UploadFileOffline(imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_fragment_name)),
                                        imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)),imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_path)));
                                responseText = uploadFileOffline.uploadFileToServer();
                            }

                            JSONObject jsonObject = new JSONObject(responseText);
                            if (jsonObject.getString("Result").contains("Success")) {
                                db.deleteTracknImageData(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)));
                                imageFile.delete();
                                // This break leaves the row loop, so a pass ends after its first
                                // successful upload and the remaining rows wait until this pass is
                                // scheduled again.
                                break;
                            } else {
                                if (jsonObject.has("Details")) {
                                    // An unresolved host ends the pass without rescheduling it.
                                    if (jsonObject.getString("Details").matches("Unable to resolve host")){
                                        break outer;
                                    }else if (jsonObject.getString("Details").matches("No File Found")) {
                                        // A missing file marks the row "2", is logged and
                                        // reported, and return ends the pass.
                                        db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)),"2","No File Found");
                                        String error = "No File Found Exception " + fragmentName + imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id));
                                        db.saveTracknApiError("",error,responseText,"File",realImagePath,"1");
                                        onServerErrorFunction(error,responseText);
                                        return;
                                    } else if(jsonObject.getString("Details").matches("JSONException")){
                                        // A JSONException marks the row "2" here, where the image
                                        // pass marks "1", and the loop goes on to the next row.
                                        db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)),"2",
                                                imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) + " " + jsonObject.getString("Error"));
                                        String error = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_customer_id)) + " " + jsonObject.getString("Error");
                                        db.saveTracknApiError("",fragmentName,error,"File",realImagePath,"1");
                                        onServerErrorFunction(fragmentName,error);
                                    }
                                } else if(jsonObject.has("msgs")) {
                                    // The row is marked "2" only when msgs contains the text in
                                    // its apiResponse column; otherwise it is left unchanged for a
                                    // later pass.
                                    if (jsonObject.getString("msgs").contains(imageCursor.getString(imageCursor.getColumnIndexOrThrow("apiResponse")))) {
                                        db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)), "2",jsonObject.getString("msgs"));
                                    }
                                }
                                AppDelegate.getInstance().checkInvalidDeviceId(getApplicationContext(),jsonObject);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            // An exception likewise marks the row "2" only when its message
                            // contains the apiResponse text; every exception is logged and
                            // reported, and the loop goes on to the next row.
                            if (e.getMessage() != null && e.getMessage().contains(imageCursor.getString(imageCursor.getColumnIndexOrThrow("apiResponse")))) {
                                db.updateTracknImage(imageCursor.getString(imageCursor.getColumnIndexOrThrow(KEY_ID)),"2",e.getMessage());
                            }
                            String error = "Cannot Upload Image of " + fragmentName;
                            db.saveTracknApiError("",e.getMessage(),error, "File",realImagePath,"1");
                            onServerErrorFunction(error,e.getMessage());

                        }
                    }else {
                        // Without network the pass asks to run again in 60 seconds and stops; this
                        // is the only place it reschedules itself.
                        changeReminderDelayDeletedImage(60L);
                        break;
                    }
                }
            }
        };

        /**
         * variables for failed APIs uploading
         */
        runnableFailedApiCall = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // The failed-call pass retries rows of the error table every 30 minutes, the first
                // pass 30 minutes after start.
                futureFailedApiCall.cancel(false);
                Cursor apicalls = db.getTracknApiError();
                while (apicalls.moveToNext()) {
                    if(MyHelper.isNetworkAvailable(getApplicationContext())){
                        try {
                            String api = apicalls.getString(apicalls.getColumnIndexOrThrow("Api"));
                            String apiType = apicalls.getString(apicalls.getColumnIndexOrThrow(key_types));
                            JSONObject jsonObject = new JSONObject();

                            // Rows whose Api text holds no "http" are skipped and kept.
                            if (api.contains("http")) {
                                if (api.contains("saveDeliveryTypeSignatureAndImage.php?")) {
                                    //failed APIs uploading
                                    String image_path = apicalls.getString(apicalls.getColumnIndexOrThrow(key_image_path));
                                    // A signature-and-image row with no image path is marked "1"
                                    // through updateTracknApiError and not sent; jsonObject stays
                                    // empty, so reading Result below throws and the row is kept.
                                    if (image_path.matches("")){
                                        db.updateTracknApiError(apicalls.getString(apicalls.getColumnIndexOrThrow(KEY_ID)),"1");
                                    } else{
                                        UploadFileOffline uploadFileOffline = new UploadFileOffline("DeliveryTypeImage",api,image_path);
                                        String responseText = uploadFileOffline.uploadFileToServer();
                                        jsonObject = new JSONObject(responseText);
                                    }
                                } else if(api.contains(AppConstants.jobDeliverItemWeight)){
                                    String urlSplit[] = api.split(AppConstants.jobDeliverItemWeight);
                                    Uri.Builder builder = getDeliverItemWeightBuilder(urlSplit[1]);
                                    jsonObject = Parser.Post(urlSplit[0] + AppConstants.jobDeliverItemWeight,builder);
                                }
                                else if (apiType.matches("GET")) {
                                    jsonObject = Parser.Get(api);
                                }

                                // Only an exact "Success" deletes the row here, whereas the queue
                                // passes accept any Result that contains Success.
                                if (jsonObject.getString("Result").matches("Success")) {
                                    db.deleteFromTracknApiError(apicalls.getString(apicalls.getColumnIndexOrThrow(KEY_ID)));
                                }
                            }
                        } catch (Exception e) {
                            // Failures are only printed; the row stays and is tried again in the
                            // next pass.
                            e.printStackTrace();
                        }
                    } else {
                        //stop when the network is not available
                        break;
                    }
                }


                apicalls.close();

                if(isServiceRunning){
                    changeReminderFailedApiCalls(30L);
                }
            }
        };

        /**
         * variables for break events
         */

        runnableBreak = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // The break pass sends the break and event queue strictly in order: each success
                // deletes the head row and reads the next, and the first failure ends the pass, so
                // a later row never overtakes a failed one until that one is moved to the error
                // table.
                futureBreak.cancel(false);
                String apiType = "";
                String api = "";
                String filePath = "";
                Cursor breakCursor = db.getBreakData();
                // The "logId" preferences hold ids returned by earlier calls (log_id, DTLogId,
                // requestId, barrelLogid), some of which later queued calls append to their URLs.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("logId", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The loop runs while getBreakData gives a cursor and the network is up; any
                // failure ends it with a break.
                while (breakCursor != null && MyHelper.isNetworkAvailable(getApplicationContext())){
                    String method = "GET";
                    String imagePath = "";
                    try {

                        // log_id is read again on every row because a Start succeeding earlier in
                        // the same pass stores a new one; an End queued after it then carries that
                        // id.
                        logID = preferences.getString("log_id","");
                        api = breakCursor.getString(breakCursor.getColumnIndexOrThrow(KEY_Data));
                        apiType = breakCursor.getString(breakCursor.getColumnIndexOrThrow("ApiType"));
                        JSONObject jsonObject;


                        if (apiType.matches("End") || apiType.matches("Cancel")) {
                            api += logID;
                            jsonObject = Parser.Get(api);
                        } else if (apiType.matches("BarrelEnd")){
                            // BarrelEnd takes the barrelLogid saved when a BarrelStart succeeded.
                            api += preferences.getString("barrelLogid","");

                            jsonObject = Parser.Get(api);
                        }

                        else if (apiType.matches("Start")) {

                            jsonObject = Parser.Get(api);

                        } else  {

                            if(apiType.matches("BreakDown") || apiType.matches("FatigueBreach")
                                    || apiType.matches("SerialNumber") || apiType.matches("BarrelStart")){
                                jsonObject = Parser.Get(api);

                            }
                            else if (apiType.matches("DeliveryType")) {
                                // For DeliveryType rows the image_path column holds the form body
                                // as k=v pairs joined by &. Only supplierCompany and
                                // locationAddress values are decoded, a pair with no = is sent
                                // with an empty value, and text after a second = is dropped;
                                // "a=1&flag" posts a=1 and flag="".
                                String params = breakCursor.getString(breakCursor.getColumnIndexOrThrow("image_path"));
                                ArrayList<String> items = new ArrayList<String>(Arrays.asList(params.split("&")));
                                Uri.Builder builder = new Uri.Builder();
                                for (int i = 0; i < items.size(); i++) {
                                    String[] split = items.get(i).split("=");
                                    if (split.length > 1 && (split[0].matches("supplierCompany") || split[0].matches("locationAddress"))) {
                                        split[1] = MyHelper.decodedString(split[1]);
                                    }
                                    if (split.length > 1) {
                                        builder.appendQueryParameter(split[0], split[1]);
                                    } else {
                                        builder.appendQueryParameter(split[0], "");
                                    }
                                }
                                // method records how the call was made and is stored with the row
                                // when it is moved to the error table.
                                method = "Post";
                                jsonObject = Parser.Post(api,builder);
                            }

                            else if (apiType.matches("InitialSwapJobRequest")){
                                jsonObject = Parser.Get(api);
                            } else if (apiType.matches("swapStatusUpdate")){
                                filePath = breakCursor.getString(breakCursor.getColumnIndexOrThrow("image_path"));
                                // A URL ending in "logId=" splits into one part, since split drops
                                // the trailing empty string; the swap detail found by the row's
                                // image_path then supplies the logId, appended only when its
                                // tempId equals that path.
                                if (api.contains("logId=") && api.split("logId=").length == 1){
                                    Cursor cursor = db.getSwapDetail("", filePath);
                                    String logId = cursor.getString(cursor.getColumnIndexOrThrow("logId"));
                                    String tempId = cursor.getString(cursor.getColumnIndexOrThrow("tempId"));
                                    if (filePath.matches(tempId)){
                                        api += logId;
                                    }
                                }

                                jsonObject = Parser.Get(api);
                            } else if (apiType.matches("swapLocationETA")){
                                jsonObject = getSwapLocationETA(api);
                            } else {

                                // All remaining types may carry a file in image_path; imagePath
                                // keeps it for the error record.
                                filePath = breakCursor.getString(breakCursor.getColumnIndexOrThrow("image_path"));
                                imagePath = filePath;
                                if (apiType.matches("Prestart")) {
                                    UploadFileOffline uploadFileOffline = new UploadFileOffline(apiType,api,filePath);
                                    String responseText = uploadFileOffline.uploadFileToServer();
                                    jsonObject = new JSONObject(responseText);
                                } else if (apiType.matches("DeliveryTypeImage")){
                                    method = "File";
                                    logID = preferences.getString("DTLogId","");
                                    // DeliveryTypeImage appends the URL-encoded DTLogId saved by a
                                    // DeliveryType success, so it relies on a DeliveryType row
                                    // having succeeded before it.
                                    api = api + URLEncoder.encode(logID,"UTF-8");
                                    UploadFileOffline uploadFileOffline = new UploadFileOffline(apiType,api,filePath);
                                    String responseText = uploadFileOffline.uploadFileToServer();
                                    jsonObject = new JSONObject(responseText);

                                } else {
                                    // Any other type appends log_id and is a GET when image_path
                                    // is empty, otherwise a file upload.
                                    api += logID;
                                    if (filePath.matches("")) {
                                        jsonObject = Parser.Get(api);
                                    } else {
                                        method = "File";
                                        UploadFileOffline uploadFileOffline = new UploadFileOffline(apiType,api,filePath);
                                        String responseText = uploadFileOffline.uploadFileToServer();
                                        jsonObject = new JSONObject(responseText);
                                    }
                                }
                            }

                        }

                        // Success is judged by Result containing "Success"; a null result from
                        // getSwapLocationETA throws here and goes to the catch.
                        if (jsonObject.getString("Result").contains("Success")) {

                            failCountBreak = 1;
                            // The sent row is deleted and the counter reset, so the next row
                            // starts again at attempt 1.
                            db.deleteBreakRecord();

                            /**
                             * save log_id in sharedPref
                             */
                            if (apiType.matches("Start")) {
                                // Start stores Details.log_id, DeliveryType the whole Detail
                                // object as text, SerialNumber Detail.requestID and BarrelStart
                                // Detail.logId, for the rows queued after them.
                                editor.putString("log_id",jsonObject.getJSONObject("Details").getString("log_id")).apply();
                            } else if (apiType.matches("DeliveryType")){
                                editor.putString("DTLogId", ""+jsonObject.getJSONObject("Detail")).apply();
                            } else if (apiType.matches("SerialNumber")){
                                String requestId = jsonObject.getJSONObject("Detail").getString("requestID");
                                editor.putString("requestId", requestId).apply();
                            } else if (apiType.matches("BarrelStart")){
                                String logId = jsonObject.getJSONObject("Detail").getString("logId");
                                editor.putString("barrelLogid", logId).apply();
                            }

                            else if (!apiType.matches("BreakDocket") && !(apiType.matches("Prestart")) && !(apiType.matches("DeliveryTypeImage"))) {
                                // An InitialSwapJobRequest success maps the temporary identifier
                                // to the server logId, both in the stored swap detail, when one
                                // exists, and in the first matching entry of
                                // MyHelper.arrSwapHelper.
                                if (apiType.matches("InitialSwapJobRequest")){
                                    JSONObject object = jsonObject.getJSONObject("Detail");
                                    String tempId = object.getString("identifier");
                                    String logId = object.getString("logId");

                                    int count = db.getSwapDetail("", tempId).getCount();
                                    if (count > 0){
                                        JSONArray detailsArray = new JSONArray();
                                        JSONObject jsonDet = new JSONObject();
                                        jsonDet.put("name", "logId");
                                        jsonDet.put("value", logId);
                                        detailsArray.put(jsonDet);

                                        db.updateSwapRequestDetail("", tempId, detailsArray);
                                    }

                                    for (int p = 0; p < MyHelper.arrSwapHelper.size(); p++) {
                                        if (MyHelper.arrSwapHelper.get(p).tempLogId.matches(tempId)) {
                                            MyHelper.arrSwapHelper.get(p).logId = logId;
                                            break;
                                        }
                                    }

                                } else if (apiType.matches("swapLocationETA")){
                                    // After a swapLocationETA success the new head row is
                                    // inspected: its identifier parameter gives the temporary log
                                    // id used for the swap detail update, and its row id lets the
                                    // rewritten URL replace it.
                                    Cursor cursor = db.getBreakData();
                                    if (cursor != null){
                                        api = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                                        String nextApiType = cursor.getString(cursor.getColumnIndexOrThrow("ApiType"));
                                        String[] urlSplit = api.split("&");
                                        String tempLogId = null;
                                        for (int i = 0; i < urlSplit.length; i++) {
                                            if (urlSplit[i].contains("identifier")) {
                                                tempLogId = urlSplit[i].split("=")[1];
                                            }
                                        }

                                        String rowId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                                        // the queued swap request gets its swap time moved by the travel duration
                                        if (nextApiType.matches("InitialSwapJobRequest")){
                                            // Splitting on "&swapTime=" and replacing the second
                                            // part rewrites everything after it, so swapTime has
                                            // to be the last parameter of the queued URL or the
                                            // parameters after it are lost.
                                            String[] apiSplit = api.split("&swapTime=");
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // Parsing and formatting both use UTC, so only the
                                            // duration changes the time.
                                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                            String decoded = MyHelper.decodedString(apiSplit[1]);
                                            Date date = simpleDateFormat.parse(decoded);
                                            long swapTime = date.getTime();

                                            // duration is read as seconds and its fraction is cut:
                                            // a time of 10:00:00 with duration "90.7" becomes
                                            // 10:01:30, and the fixed fallback of "50" gives
                                            // 10:00:50.
                                            Double duration = Double.parseDouble(jsonObject.getString("duration"));
                                            swapTime = swapTime + duration.longValue()*1000;

                                            String newSwapTime = simpleDateFormat.format(new Date(swapTime));

                                            String parameter = "&swapTime=" + MyHelper.encodedString(newSwapTime);
                                            apiSplit[1] = parameter;

                                            StringBuilder builder1 = new StringBuilder();
                                            for (String string : apiSplit) {
                                                builder1.append(string);
                                            }

                                            JSONArray detailsArray = new JSONArray();
                                            JSONObject jsonDet = new JSONObject();
                                            jsonDet.put("name", "swapTime");
                                            jsonDet.put("value", newSwapTime);
                                            detailsArray.put(jsonDet);

                                            // The new time is written both to the swap detail of
                                            // the temporary id and into the queued row itself, so
                                            // the swap request sent next carries it.
                                            db.updateSwapRequestDetail("", tempLogId, detailsArray);

                                            api = builder1.toString();
                                            db.updateBreakCalls(rowId, api);
                                        }
                                    }
                                }

                            } else { // if the apiType matches "BreakDocket", "Prestart" or "DeliveryTypeImage"

                                // if the api type is "DeliveryTypeImage" and the filePath matches "_RAP_/_RA_/_RAD_", then store the uploaded image url
                                if(apiType.matches("DeliveryTypeImage") && (filePath.contains("_RAP_") || filePath.contains("_RA_") || filePath.contains("_RAD_"))){
                                    insertUrlDtToDb(filePath, api, jsonObject, db);
                                }

                                // Local files are removed after upload except signatures, which
                                // stay on the device.
                                if (!filePath.contains("Signature")){
                                    File file = new File(filePath);
                                    file.delete();
                                }
                            }
                            // The next head row is read for the loop; a null ends it.
                            breakCursor = db.getBreakData();
                        } else {

                            // Requests to a URL containing "osrmapi" are dropped on their first
                            // failure instead of waiting for three.
                            if (api.contains("osrmapi")) {
                                db.deleteBreakRecord();
                            }

                            // An unresolved host ends the pass without counting against the row.
                            if (jsonObject.has("Details") && jsonObject.getString("Details").matches("Unable to resolve host")){
                                break;
                            }
                            AppDelegate.getInstance().checkInvalidDeviceId(getApplicationContext(),jsonObject);
                            // Counter trace: the first failure of a row finds 1 and leaves 2, the
                            // second leaves 3, and the third finds 3, so the row is deleted and
                            // saved to the error table with its method and file path and the
                            // counter returns to 1.
                            if (failCountBreak == 3) {
                                failCountBreak = 0;
                                db.deleteBreakRecord();
                                db.saveTracknApiError(api,apiType,jsonObject.toString(),method,imagePath,"0");
                            }
                            failCountBreak = failCountBreak + 1;
                            // A 404 would make onServerErrorFunction drop the head of the other
                            // API queue, so it is not reported from here.
                            if (!jsonObject.optString("Error").matches("404")) onServerErrorFunction(api,jsonObject);
                            break;
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        // Exceptions count the same way; on the third one the row is moved to the
                        // error table with the exception message and reported.
                        if (failCountBreak == 3) {
                            failCountBreak = 0;
                            db.deleteBreakRecord();
                            db.saveTracknApiError(api,e.getMessage(),"",method,imagePath,"0");
                            onServerErrorFunction(api,e.getMessage());
                        }
                        failCountBreak = failCountBreak + 1;
                        break;
                    }
                }
                if(isServiceRunning){
                    changeReminderDelayBreak(10L);
                }
            }
        };

        //queued API call variables
        runnable = new Runnable() {
            @SuppressLint("LogNotTimber")
            @Override
            public void run() {
                // The queued-API pass sends stored URLs head first; an empty string from
                // getAPIRequest means the queue is empty.
                future.cancel(false);
                String api = db.getAPIRequest();

                while (!api.matches("") && MyHelper.isNetworkAvailable(getApplicationContext())) {
                    String method = "GET";

                    try {
                        // The current failure count is sent as an attempt parameter, so a first
                        // try ends in "&attempt=1"; the URL saved to the error table includes it.
                        api = api +
                                "&attempt=" + failCount;

                        JSONObject resObj;
                        // Item-weight entries are posted the same way as in the failed-call pass;
                        // all others are a GET.
                        if(api.contains(AppConstants.jobDeliverItemWeight)){
                            method = "POST";
                            String urlSplit[] = api.split(AppConstants.jobDeliverItemWeight);
                            Uri.Builder builder = getDeliverItemWeightBuilder(urlSplit[1]);
                            resObj = Parser.Post(urlSplit[0] + AppConstants.jobDeliverItemWeight,builder);
                        } else {
                            resObj = Parser.Get(api);
                        }

                        if (resObj != null) {
                            if (resObj.getString("Result").contains("Success")) {
                                // A success resets the counter, deletes the head and moves
                                // straight on to the next entry in the same pass.
                                failCount = 1;

                                db.deleteAPICall();
                                api = db.getAPIRequest();
                                continue;
                            } else {
                                // Every failed response is reported first; for a 404 with Details
                                // that report has already deleted the head entry.
                                onServerErrorFunction(api, resObj);
                                // an unresolved host is retried on the next run without counting as a failure
                                if (!resObj.has("Error") || !resObj.getString("Error").matches("Unable to resolve host")) {
                                    AppDelegate.getInstance().checkInvalidDeviceId(getApplicationContext(),resObj);
                                    if (failCount == 3) {
                                        failCount = 0;
                                        // So on the third failure the delete is skipped for such a
                                        // 404, since it would remove the entry behind it; the
                                        // response is saved to the error table in either case.
                                        if (!(resObj.has("Details") && resObj.has("Error") && resObj.getString("Error").matches("404"))) {
                                            db.deleteAPICall();
                                        }
                                        db.saveTracknApiError(api,resObj.toString(),"",method,"","0");
                                    }
                                    failCount = failCount + 1;
                                }
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // An exception does not end the pass: the counter rises, the head is read
                        // again and retried at once, so three exceptions in a row within one pass
                        // move the entry to the error table and the pass goes on with the next
                        // one.
                        if (failCount == 3) {
                            failCount = 0;
                            db.deleteAPICall();
                            db.saveTracknApiError(api,e.getMessage(),"",method,"","0");
                            onServerErrorFunction(api,e.getMessage());
                        }
                        failCount = failCount + 1;
                        api = db.getAPIRequest();
                        e.printStackTrace();
                        continue;
                    }
                    // Reached after a failed or null response, so the pass stops and resumes 10
                    // seconds later.
                    break;
                }

                if(isServiceRunning){
                    changeReminderDelay(10L);
                }
            }
        };

        // The first passes start 10 seconds after the start command; from then on each Runnable
        // cancels this handle and sets its own next pass.
        future = executor.scheduleWithFixedDelay(runnable, 10, 10, TimeUnit.SECONDS);
        futureImage = executorImage.scheduleWithFixedDelay(runnableImage, 10, 10, TimeUnit.SECONDS);
        futureGPSCoordinate =
                executorGPSCoordinate.scheduleWithFixedDelay(runnableGPSCoordinate, 10, 10, TimeUnit.SECONDS);
        futureBreak = executorBreak.scheduleWithFixedDelay(runnableBreak, 10, 10, TimeUnit.SECONDS);
        futureJobList = executorJobList.scheduleWithFixedDelay(runnableJobList, 10, 10, TimeUnit.SECONDS);
        futureFailedApiCall = executorFailedApiCall.scheduleWithFixedDelay(runnableFailedApiCall, 30, 30,
                TimeUnit.MINUTES);
        // A failed-image retry that was pending on an executor shut down above is scheduled again.
        if (isDeletedImageStart) {
            changeReminderDelayDeletedImage(1800L);
        }

        SharedPreferences serverHistoryPrefs = getApplicationContext().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

        try {
            // The old-docket pass is scheduled only when isSendAllDocketImage exists and is false;
            // when the key is absent or already true it is not started here.
            if (serverHistoryPrefs.contains("isSendAllDocketImage") && !serverHistoryPrefs.getBoolean("isSendAllDocketImage",false)) {
                futureOldDocketImage = executorOldDocketImage
                        .scheduleWithFixedDelay(runnableOldDocketImage, 5, 10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks Android to recreate the service after the system kills it, calling
        // onStartCommand again, which rebuilds every executor and schedule.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops each pass from rescheduling once its current run finishes; the
        // executors themselves are not shut down here.
        isServiceRunning=false;
    }

    //store the server url of an uploaded delivery/pickup image or signature
    private void insertUrlDtToDb(String filePath, String api, JSONObject jsonObject, DB db) {
        // Stores the server URL returned for an uploaded DeliveryTypeImage in the DB. The job
        // customer id is the text after "idJobCustomer=" in the first &-part of the URL and the
        // second part decides pickup or delivery; "…?idJobCustomer=77&type=pickup" gives 77 and
        // pickup.
        String idJobCustomer = "";
        try {
            if(api.contains("&")){
                String[] urlSplit = api.split("&");
                if(api.contains("idJobCustomer=")){
                    if(urlSplit.length > 0){
                        idJobCustomer = urlSplit[0].split("idJobCustomer=")[1];
                        if(idJobCustomer == null){
                            idJobCustomer = "";
                        }
                    }
                }

                // Nothing is stored unless Detail holds s3_img_path; a missing Detail throws a
                // JSONException that is caught below.
                if(jsonObject.getJSONObject("Detail").has("s3_img_path")){
                    String liveUrl = jsonObject.getJSONObject("Detail").getString("s3_img_path");
                    String auxImgType;

                    // Any second part without "pickup" counts as delivery.
                    if(urlSplit[1] != null && urlSplit[1].contains("pickup")){
                        auxImgType = "pickup";
                    } else {
                        auxImgType = "delivery";
                    }

                    // Signature is tested first, so a signature path is never parsed as a
                    // checklist image; "IMG_RA_" does not occur in "IMG_RAP_" or "IMG_RAD_" names,
                    // so the three image kinds stay apart.
                    if(filePath.contains("Signature")){
                        db.updateDTRiskSignatureURL(idJobCustomer,auxImgType,"signature",liveUrl);
                    } else if(filePath.contains("IMG_RA_")) {
                        // Checklist names are parsed after "IMG_RA_" and before ".jpg" as
                        // underscore parts, where the second is the category and the third the
                        // item; "IMG_RA_k_3_9.jpg" gives category 3 and item 9.
                        String img_ra_nameSplit[] = filePath.split("IMG_RA_");
                        String img_ra_nameSplit2[] = img_ra_nameSplit[1].split(".jpg");
                        String[] split = img_ra_nameSplit2[0].split("_");

                        String cate_id = split[1];
                        String item_id = split[2];
                        db.updateDTRiskCheckListImageURL(idJobCustomer,auxImgType,"checkListImage",liveUrl,item_id,cate_id);

                    } else if(filePath.contains("IMG_RAP") || filePath.contains("IMG_RAD")){
                        String img_nameSplit[];

                        if(filePath.contains("IMG_RAP")){
                            // Job images are named "IMG_RAP_<jobKey>_<imageIndex>.jpg" or
                            // "IMG_RAD_...". For example, "IMG_RAD_k_42.jpg" gives index 42.
                            img_nameSplit = filePath.split("IMG_RAP_");
                        } else {
                            img_nameSplit = filePath.split("IMG_RAD_");
                        }

                        // split treats ".jpg" as a regular expression, so the dot matches any
                        // character; the part before it is then split on underscores.
                        String img_nameSplit2[] = img_nameSplit[1].split(".jpg");
                        String[] split = img_nameSplit2[0].split("_");

                        String jobKey = split[0];
                        String imageIndex = split[1];

                        // Job images store their index in the item-id slot with an empty category.
                        db.updateDTRiskCheckListImageURL(idJobCustomer,auxImgType,"jobDTImage",liveUrl,imageIndex,"");
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; other exceptions reach the catch of the break
            // pass.
            e.printStackTrace();
        }

    }
}
