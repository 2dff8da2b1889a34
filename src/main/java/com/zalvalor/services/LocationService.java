/*
 * Runs a foreground location service. It connects to Google Play services, takes a fused fix every
 * second, and keeps the latest fix in the LocationHelper singleton. A chain of updateLocation
 * tasks runs runnableupdateTruck once per pass and sleeps for the configured frequency between
 * passes. Each pass may queue a location update, a home-location report and an overspeed report as
 * request URLs in DB, and may trigger automatic logout inside the home geofence. onStartCommand
 * must set up the preferences, editors and db before the chain starts. The static flag
 * shouldContinueRunnable and the static task field uLocation let onDestroy and other classes stop
 * or restart the chain.
 */
package com.zalvalor.services;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.job.GeoFence;
import com.zalvalor.model.TruckLocation;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

/**
 * Implements the Play services callbacks itself, so startTracking and onConnected can pass this to
 * the client builder and to the location request.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Rebuilt by each updateTruck call and run on a background thread by each updateLocation task,
     * so every pass uses the same logic.
     */
    public static Runnable runnableupdateTruck;

    /**
     * Set in onStartCommand and stays null until the first start; checkUpdateLocationAsyncRunning
     * needs it to create the inner task class.
     */
    public static LocationService instance;
    /**
     * Only set to true in this class, after an automatic logout, so the logout check in the
     * runnable fires at most once while the flag stays set.
     */
    public static boolean isAlertDone;
    /**
     * Gates both the runnable body and the rescheduling in onPostExecute; onStartCommand sets it
     * and onDestroy clears it.
     */
    public static boolean shouldContinueRunnable = true;
    SharedPreferences prefLogin;
    SharedPreferences prefTruckLocation;
    /**
     * Holds the current link of the task chain and is replaced each time a new task is scheduled.
     */
    public static AsyncTask uLocation;
    LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    ArrayList<TruckLocation> arrayTruckLocation;
    String truckId = "";
    SharedPreferences.Editor editorLogin;
    SharedPreferences.Editor editorTruck;
    DB db;
    /**
     * Milliseconds between reports; the runnable re-reads it from preferences on each pass, and
     * doInBackground sleeps for it.
     */
    int frequency;
    SharedPreferences jobDetailPreference;


    /**
     * Handed to clients in onBind so bound code can reach this instance through getService.
     */
    private IBinder mBinder = new LocationServiceBinder();

    @Override
    public void onCreate() {


        // Only logs; all setup is in onStartCommand, which runs on every start request.
        super.onCreate();
        Log.e("Service", " Location");

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Service", " Location");
        // Set again here so the chain runs after an earlier onDestroy cleared the flag.
        shouldContinueRunnable = true;
        instance = this;
        // Connection happens asynchronously: onConnected or onConnectionFailed is called later,
        // after the setup below.
        startTracking();
        // Must run before updateTruck, because the runnable writes through editorLogin and
        // editorTruck and reads jobDetailPreference.
        initializeSharedPrefs();
        // Falls back to AppConstants.defaultFrequencyTime when no frequency was saved at login.
        frequency = prefLogin.getInt("frequency", AppConstants.defaultFrequencyTime);
        truckId = prefLogin.getString("TruckId", "");
        arrayTruckLocation = new ArrayList<>();
        String gps_modem_tracking = prefLogin.getString("gps_modem_tracking", "0");

        // Set before updateTruck so the first pass can queue URLs; the runnable also fetches it
        // again if it is null.
        db = DB.getInstance(getApplicationContext());
        // Starts the first task of the chain, which then schedules the next one itself.
        updateTruck();


        // Run as a foreground service so the system does not kill it


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // Notification channels exist only from API 26, so older versions skip the foreground
            // notification.
            startMyOwnForeground();
        }


        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null restart intent does no harm.
        return START_STICKY;
    }

    /**
     * Also called from onDestroy when the service is destroyed before onStartCommand had set the
     * editors.
     */
    private void initializeSharedPrefs()
    {
        // logindata holds the truck, server, geofence and overspeed settings read by the runnable.
        prefLogin = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefTruckLocation = getSharedPreferences("truckLocation", Context.MODE_PRIVATE);
        jobDetailPreference = getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        // The apply on an untouched editor writes nothing; these editors are kept and reused by
        // the runnable and getFenceValue.
        editorLogin = prefLogin.edit();
        editorLogin.apply();
        editorTruck = prefTruckLocation.edit();
        editorTruck.apply();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){

        //Channel code

        try {
            String NOTIFICATION_CHANNEL_ID = "location_service";
            String channelName = "location_service";
            // The id and the visible channel name are the same string.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            manager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .build();
            // startForeground needs a non-zero id; any failure is only printed, and the service
            // keeps running without the notification.
            startForeground(3, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Example: min 5, max 10 gives nextInt(6), which is 0..5, plus 5, so 5..10. If max is below
     * min, the bound is not positive and nextInt throws.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();
        // Random integer between min and max, inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Starts the repeating task that records the truck location, home location state
     * and overspeed reports at the configured frequency.
     */


    void updateTruck() {
        // Records the start of a new task chain in the tracker log kept by MyHelper.
        MyHelper.manageLocationTrackerPrefs("Inside Update Truck - Runnable Thread Starting in Location Service", "Location Service", MyHelper.getDateTime(), "1", "", getApplicationContext(), "0");

        runnableupdateTruck = new Runnable() {
            @Override
            public void run() {
                // When the flag is cleared the pass does nothing, but a task still sleeps before
                // it finishes.
                if (shouldContinueRunnable) {
                    try {

                        // Fetches db again if a pass runs before the field was set.
                        if (db == null)
                            db = DB.getInstance(getApplicationContext());

                        LocationHelper locationHelper = LocationHelper.getInstance();
                        // Reads logindata afresh on each pass instead of prefLogin, so values
                        // changed by other screens are picked up.
                        SharedPreferences locationPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE);
                        frequency = locationPreferences.getInt("frequency", AppConstants.defaultFrequencyTime);

                        LocationHelper.currentTimeRecord = System.currentTimeMillis();
                        // Example: frequency 30000 and previousTimeRecord 1000000; at 1029000 the
                        // difference is 29000, so nothing is sent; at 1031000 it is 31000, so the
                        // pass reports. currentTimeRecord is updated even when the pass sends
                        // nothing.
                        long tempTimeDifference = LocationHelper.currentTimeRecord - LocationHelper.previousTimeRecord;
                        String tempTruckId = locationPreferences.getString("TruckId", "");
                        String isDriverInHomeLocation = locationPreferences.getString("isDriverInHomeLocation", "");

                        // A pass reports only when a fix has arrived (longitude not empty) and a
                        // truck id is saved; matches("") is true only for an empty string.
                        if (!locationHelper.getLongitude().matches("") && !tempTruckId.matches("")) {
                            // A previousTimeRecord of 0 means nothing was sent yet, so the first
                            // pass with a fix reports at once.
                            if (frequency <= tempTimeDifference || LocationHelper.previousTimeRecord == 0) {
                                // Returns "1" inside the fence, "0" outside, or "-1" when no fence
                                // is set or the fence cannot be read.
                                String isGeoHomeLocation = getFenceValue();

                                /**
                                 * Report the home location state when it is unknown or has changed.
                                 */
                                if (isDriverInHomeLocation.matches("") || !isDriverInHomeLocation.matches(isGeoHomeLocation)) {
                                    // This report is built only when the stored state is empty or
                                    // differs from the new value; for example, stored "1" and now
                                    // "0" sends a report and stores "0".
                                    String serverAddress = locationPreferences.getString("serverAddressText", "");
                                    String requestUrl = serverAddress + AppConstants.reportHomeLocation;

                                    // Values are appended as they are; only the time is passed
                                    // through MyHelper.encodedString.
                                    requestUrl += tempTruckId + "&latitude=" + locationHelper.getLatitude()
                                            + "&longitude=" + locationHelper.getLongitude()
                                            + "&heading=" + locationHelper.getBearing()
                                            + "&driverSessionId=" + locationPreferences.getString("driver_session_id", "")
                                            + "&isAtHomeLocation=" + isGeoHomeLocation
                                            + "&time=" + MyHelper.encodedString(MyHelper.getDateTime());

                                    // Saved before the URL is queued, so the next pass compares
                                    // against the new state and does not report it again.
                                    editorLogin.putString("isDriverInHomeLocation", isGeoHomeLocation).apply();

                                    // The URL is only handed to DB.saveAPICall here; nothing in
                                    // this class sends it.
                                    db.saveAPICall(requestUrl);
                                }


                                // Both a local time string and a UTC timestamp go into the
                                // location update.
                                String dateTimeUTC = MyHelper.getDateTimeUTC();
                                String serverAddress = locationPreferences.getString("serverAddressText", "");
                                // Built on every pass that reaches this point, whatever the home
                                // state; the speed is in km/h, as set in onLocationChanged.
                                String requestUrl = serverAddress + AppConstants.locationUpdate + tempTruckId + "&latitude=" + locationHelper.getLatitude()
                                        + "&longitude=" + locationHelper.getLongitude()
                                        + "&speed=" + locationHelper.getSpeed()
                                        + "&heading=" + locationHelper.getBearing()
                                        + "&driverSessionId=" + locationPreferences.getString("driver_session_id", "")
                                        + "&isAtHomeLocation=" + isGeoHomeLocation
                                        + "&time=" + MyHelper.encodedString(MyHelper.getDateTime())
                                        + "&utcTimeStamp=" + MyHelper.encodedString(dateTimeUTC);

                                // Location updates go through saveGPSCoordinate, unlike the home
                                // and overspeed reports, which use saveAPICall.
                                db.saveGPSCoordinate(requestUrl);

                                // Taken after queuing, so the next report waits at least frequency
                                // milliseconds from this point.
                                LocationHelper.previousTimeRecord = System.currentTimeMillis();

                                //Clear Truck Location
                                editorTruck.putString("objects", "").apply();

                                // The final "1" and the URL record a successful pass in the
                                // tracker log.
                                MyHelper.manageLocationTrackerPrefs("Inside Thread - Runnable Thread - Location Service", "Location Service", MyHelper.getDateTime(), "1", requestUrl, getApplicationContext(), "1");

                                // Automatic logout is considered only with no job available, no
                                // job in progress and no earlier logout.
                                boolean isJobAvailable = jobDetailPreference.getBoolean("isJobAvailable", false);
                                if (!isJobAvailable && !isAlertDone && !MyHelper.isJobInProgress) {
                                    // Both a home address and a non-empty coordinate array must be
                                    // saved before the fence is tested.
                                    if (!locationPreferences.getString("truckHomeAddress", "").matches("") && !locationPreferences.getString("truckHomeGeofenceCoordinate", "[]").equals("[]")) {
                                        try {
                                            JSONArray jsonarray = new JSONArray(locationPreferences.getString("truckHomeGeofenceCoordinate", "[]"));

                                            boolean inHomeLoc = isInHomeLocation(jsonarray);
                                            if (inHomeLoc) {
                                                // Logout needs the base activity and the job list to
                                                // exist and today's filter to be checked; otherwise
                                                // the check is repeated on the next pass.
                                                if (BaseActivity.instance != null) {
                                                    if (JobListTest.jobListInstance != null) {
                                                        if (JobListTest.jobListInstance.r_today.isChecked()) {
                                                            BaseActivity.instance.automaticLogoutFunction();
                                                            // Set after logout so that later passes skip this
                                                            // block.
                                                            isAlertDone = true;
                                                        }
                                                    }

                                                }
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }


                                    }
                                }

                                String enabledOverSpeed = locationPreferences.getString("overspeed", "0");
                                String strMaxSpeed = locationPreferences.getString("overspeed_max_speed", "0");
                                // Example: overspeed "1" and max "80"; a speed string of "92.5" is
                                // above 80, so a report is queued. An empty speed counts as 0.0,
                                // and text that is not a number throws, is caught, and queues no
                                // report.
                                if (enabledOverSpeed.matches("1") && !strMaxSpeed.matches("0")) {
                                    try {
                                        Double maxSpeed = Double.parseDouble(strMaxSpeed);
                                        Double vehicleSpeed = 0.0;
                                        if (!locationHelper.getSpeed().matches(""))
                                            vehicleSpeed = Double.parseDouble(locationHelper.getSpeed());
                                        if (vehicleSpeed > maxSpeed) {

                                            // requestUrl is reused for the overspeed report after
                                            // the location update has already been queued.
                                            requestUrl = locationPreferences.getString("serverAddressText", "") +
                                                    AppConstants.saveVehicleOverspeedReport
                                                    + "driverId=" + locationPreferences.getString(AppConstants.DriverId, "")
                                                    + "&truckId=" + tempTruckId
                                                    + "&gpsCoordinates=" + locationHelper.getGpsCoordinate()
                                                    + "&speed=" + locationHelper.getSpeed()
                                                    + "&maxSpeed=" + strMaxSpeed
                                                    + "&driverSessionId=" + locationPreferences.getString("driver_session_id", "")
                                                    + "&datetime=" + MyHelper.encodedString(MyHelper.getDateTime());

                                            db.saveAPICall(requestUrl);
                                        }
                                    } catch (NumberFormatException nfe) {
                                        nfe.printStackTrace();
                                    }


                                }

                            }
                        }


                    } catch (Exception e) {
                        // The failure ends only this pass; onPostExecute still schedules the next
                        // task.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MyHelper.manageLocationTrackerPrefs("Exeption Inside Runnable Thread" + e, "Location Service", MyHelper.getDateTime(), "1", "", getApplicationContext(), "0");
                    }
                }
            }
        };

        // Sets the static field before the task starts, so checkUpdateLocationAsyncRunning and
        // stopLocationUpdates find the current task.
        uLocation = new updateLocation();
        MyHelper.runAsyncTaskWithout(uLocation);
    }


    /**
     * Starts at "1", but every branch overwrites it. Only "1" and "0" are saved under
     * isGeoHomeLocation; "-1" is returned without being saved. Reads prefLogin, which was fetched
     * in initializeSharedPrefs.
     */
    private String getFenceValue() {
        String isGeoHomeLocation = "1";
        if (!prefLogin.getString("truckHomeAddress", "").matches("") && !prefLogin.getString("truckHomeGeofenceCoordinate", "[]").equals("[]")) {
            try {
                JSONArray jsonarray = new JSONArray(prefLogin.getString("truckHomeGeofenceCoordinate", "[]"));

                boolean inHomeLoc = isInHomeLocation(jsonarray);
                if (inHomeLoc) {
                    isGeoHomeLocation = "1";
                    editorLogin.putString("isGeoHomeLocation", "1").apply();
                } else {
                    isGeoHomeLocation = "0";
                    editorLogin.putString("isGeoHomeLocation", "0").apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // isInHomeLocation catches its own errors, so this mostly covers coordinate text
                // that is not a valid JSON array.
                isGeoHomeLocation = "-1";
                FirebaseCrashlytics.getInstance().recordException(e);
            }


        } else {
            isGeoHomeLocation = "-1";
        }

        return isGeoHomeLocation;
    }


    private void startTracking() {
        // Without Play services no client is built, so no fixes arrive and every pass skips
        // reporting.
        if (AppDelegate.getInstance().isPlayServiceAvailable() == ConnectionResult.SUCCESS) {
            // Disconnecting the earlier client ends its location updates before it is replaced.
            if (mGoogleApiClient != null)
                mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addApiIfAvailable(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // A newly built client is neither connected nor connecting, so connect is called here.
            if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting())
                mGoogleApiClient.connect();
        } else
            Log.e(TAG, "unable to connect to google play services.");
    }

    /**
     * Returns whether a task chain was ever started. A task that is not running is cancelled and
     * a new task is handed to the runner.
     */
    public static boolean checkUpdateLocationAsyncRunning() {
        // Example: a finished task is cancelled and a new one is started, and the result is true;
        // a running task is left alone and the result is also true. false means updateTruck never
        // ran.
        if (uLocation != null) {
            if (uLocation.getStatus() != AsyncTask.Status.RUNNING) {
                uLocation.cancel(true);

                // Uses instance to create the inner class, so it relies on onStartCommand having
                // run.
                uLocation = instance.new updateLocation();
                MyHelper.runAsyncTaskWithout(uLocation);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(editorLogin==null)
                initializeSharedPrefs();
            // commit writes synchronously, so the flag is stored before the process can be torn
            // down.
            editorLogin.putBoolean("isLocationServiceRunning", false).commit();
            // Cleared before the task is cancelled, so a task that still finishes will not
            // schedule another.
            shouldContinueRunnable = false;
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the chain ends
            // here as well.
            stopLocationUpdates();

            // Starts a thread that waits one minute and then stops the service or its foreground
            // state.
            new Thread(new timeRunner()).start();

            // Before API 26 the service is stopped; from API 26 only the foreground notification
            // is removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                stopSelf();
            } else {
                stopForeground(true);
            }
            Log.v("Responce", "Destroy Location Data");

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            MyHelper.manageLocationTrackerPrefs("Exception in OnDestroy Method" + e, "On Destroy", MyHelper.getDateTime(), "0", "", getApplicationContext(), "0");
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, which returns this service.
        return mBinder;
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public class LocationServiceBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        LocationService getService() {
            return LocationService.this;
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        // The fix is stored in LocationHelper as strings; the runnable and isInHomeLocation read
        // them later.
        if (location != null) {

            float gpsAccuracy = location.getAccuracy();
            LocationHelper locationHelper = LocationHelper.getInstance();
            locationHelper.setLatitude("" + location.getLatitude());
            locationHelper.setLongitude("" + location.getLongitude());
            // Converts m/s to km/h: 10 m/s is stored as "36.0".
            locationHelper.setSpeed("" + (location.getSpeed() * 3.6));
            locationHelper.setBearing("" + location.getBearing());
            // Stored as "lat,lng", the format used in the overspeed report and the map URI.
            locationHelper.setGpsCoordinate(location.getLatitude() + "," + location.getLongitude());
            locationHelper.setLocation(location);

            //Get Coordinates for Geofence
            if (MyHelper.isDoJobActivity) {
                // Lets the job screen recheck its geofence on each new fix while it is shown.
                DoJob.instance.fenceLocation();
            }
        }

    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");

        mLocationRequest = LocationRequest.create();
        // Asks for a fix every second, with high accuracy.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        // Without fine or coarse permission no updates are requested, and LocationHelper keeps
        // whatever it held before.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Passing this makes onLocationChanged the receiver for each fix.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);


    }

    public void stopLocationUpdates() {
        // Disconnecting the client ends its location updates; cancelling the task stops the chain
        // from rescheduling.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        if (uLocation != null)
            uLocation.cancel(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed");

        // A failed connection stops updates and the task chain and then stops the service, leaving
        // a log entry marked "0".
        stopLocationUpdates();
        stopSelf();
        MyHelper.manageLocationTrackerPrefs("Connection Result Failed - onConnectionFailed", "Location Service", MyHelper.getDateTime(), "0", "", getApplicationContext(), "0");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "GoogleApiClient connection has been suspend");
    }


    /**
     * Each task is one link of the chain: run the pass if logged in, sleep, then start the next
     * task.
     */
    public class updateLocation extends AsyncTask<Object, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            boolean loginStatus = false;
            // Replaces the prefLogin field with a fresh handle on every run.
            prefLogin = getSharedPreferences("logindata", Context.MODE_PRIVATE);
            loginStatus=prefLogin.getBoolean("login_status", false);

            if(BaseActivity.instance==null)
            {
                SharedPreferences preferences = getSharedPreferences("loginFragmentName", Context.MODE_PRIVATE);
                String logFragmentName = preferences.getString("logFragmentName", "");

                // With no base activity, the user counts as logged in unless the last fragment
                // name is empty, "LoginScreenFragment" or "VehicleFragment".
                loginStatus = (!logFragmentName.matches("LoginScreenFragment"))&&(!logFragmentName.matches(""))&&(!logFragmentName.matches("VehicleFragment"));


            }

            if (loginStatus) {
                try {
                    // The pass runs on this task's background thread, not on the main thread.
                    runnableupdateTruck.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            try {
                // Example: with frequency 30000, passes start about 30 seconds plus the pass time
                // apart; cancel(true) interrupts the sleep, and the interrupt flag is restored.
                Thread.sleep(frequency);
            } catch (InterruptedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once the sleep ends; the new task becomes uLocation.
            if (shouldContinueRunnable) {
                uLocation = new updateLocation();
                MyHelper.runAsyncTaskWithout(uLocation);
            }

        }
    }


    public class timeRunner implements Runnable {

        @Override
        public void run() {
            // The loop normally runs once: after the one-minute sleep and the stop call, the
            // thread interrupts itself. A non-interrupt exception instead causes another
            // one-minute wait.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(60000);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        stopSelf();
                    } else {
                        stopForeground(true);
                    }

                    Thread.currentThread().interrupt();
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public static void startBreakChecking() {
        // Only sets the shared break flag in MyHelper; nothing in this class reads it.
        MyHelper.isBreakInProgress = true;
    }

    public static void stopBreakChecking() {
        MyHelper.isBreakInProgress = false;
    }

    public void bringAppToForeground() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // not from an activity.
        Intent intent = new Intent(this, DoJob.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    /**
     * @param activity activity
     * @return true if pkgName app is currently installed in your phone
     */
    private boolean isAppInstalled(Activity activity, String pkgName) {
        // Returns false when the package manager throws NameNotFoundException for pkgName.
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * This method is used to get the navigation re-direction URI for navigation manager,
     *
     * @param lat     latitude of destination
     * @param lng     longitude of destination
     * @param pkgName package Name
     * @return re-direction URI for respective package
     */
    private String navManRedirectionURI(String lat, String lng, String pkgName) {
        // lat and lng are joined into the URI in that order; pkgName is not part of the result.
        return "com.sygic.aura://coordinate|" + lat + "|" + lng + "|drive";
    }

    public void stopNavigation(Activity activity) {
        try {
            // When the checked package is installed, its URI is opened with the current fix;
            // otherwise a geo: URI is used.
            if (isAppInstalled(activity, "com.teletracnavman.apac.smartnav3d")) {
                Uri navUri = Uri.parse(navManRedirectionURI(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude(), "com.teletracnavman.apac.smartnav3d"));
                Intent navManIntent = new Intent(Intent.ACTION_VIEW, navUri);
                if (navManIntent.resolveActivity(activity.getPackageManager()) != null) {
                    navManIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(navManIntent);
                }
            }
            else {
                // Example: coordinate "12.5,77.6" gives "geo:12.5,77.6?q=12.5,77.6", so the map
                // opens at the current position.
                Uri gmmIntentUri = Uri.parse("geo:" + LocationHelper.getInstance().getGpsCoordinate() + "?q=" + LocationHelper.getInstance().getGpsCoordinate());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is started only when some activity can handle it, so nothing happens
                // when none resolves.
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapIntent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The array shape picks the test: empty gives false, three values are a circle, and any other
     * length is a flat list of latitude and longitude pairs for a polygon. Errors are recorded and
     * give false.
     */
    public boolean isInHomeLocation(JSONArray jsonArray) {
        GeoFence.Point position;
        boolean isHomeLocation = false;
        LocationHelper locationHelper = LocationHelper.getInstance();
        try {
            if (jsonArray.length() == 0) {
                isHomeLocation = false;
            } else if (jsonArray.length() == 3) {

                // Circle: center latitude, center longitude, radius in meters
                Location locationA = new Location("point A");

                locationA.setLatitude(jsonArray.getDouble(0));
                locationA.setLongitude(jsonArray.getDouble(1));

                // Example: centre 120 m away and radius 150 gives a negative comparison, so
                // inside; at exactly 150 the result is 0, which counts as outside.
                int comparison = Double.compare(locationA.distanceTo(locationHelper.getLocation()), jsonArray.getDouble(2));

                if (comparison < 0) {
                    isHomeLocation = true;
                }

            } else {
                GeoFence.Builder builder = new GeoFence.Builder();
                // Polygon: flat list of latitude, longitude pairs
                if (jsonArray != null && !jsonArray.toString().contains("[]")) {


                    //Maintain Longitude latitude
                    int length = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        double vertexLat;
                        double vertexLng;

                        // i counts pairs: pair i uses indexes 2i and 2i+1. With length 6 this
                        // reads (0,1), (2,3) and (4,5), then stops at index 5. With length 5, the
                        // third pair asks for index 5, the read throws, and the result is false.
                        int latIndex = i + i;

                        int lngIndex = latIndex + 1;

                        // A pair whose latitude is an empty string adds the vertex (0.0, 0.0).
                        if (!jsonArray.getString(latIndex).matches("")) {
                            vertexLat = Double.parseDouble(jsonArray.getString(latIndex));
                            vertexLng = Double.parseDouble(jsonArray.getString(lngIndex));
                        } else {
                            vertexLat = 0.0;
                            vertexLng = 0.0;
                        }


                        builder.addVertex(new GeoFence.Point(vertexLat, vertexLng));
                        if (lngIndex == length - 1)
                            break;


                    }

                    GeoFence geoFence = builder.build();

                    // Uses the stored string fix, not the Location object; an empty latitude
                    // throws here and gives false.
                    position = new GeoFence.Point(Double.parseDouble(locationHelper.getLatitude()), Double.parseDouble(locationHelper.getLongitude()));

                    // The polygon result is returned directly; the circle and empty cases fall
                    // through to the return at the end.
                    return geoFence.contains(position);

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        // Remains false unless the circle test matched or an exception cut the polygon test short.
        return isHomeLocation;
    }


}
