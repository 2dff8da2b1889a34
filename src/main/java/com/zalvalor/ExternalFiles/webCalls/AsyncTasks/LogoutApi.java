/*
 * Logs the driver out on the server and, on a success reply, tears down the local session and
 * leaves the app. The constructor reads the server address from the logindata preferences.
 * doInBackground builds a GET request from the session, odometer reading, truck and current GPS
 * fix, or fakes a Success result when no server address is stored. onPostExecute then stops
 * location tracking and clears stored login and job data. Depending on isActivity, it either sends
 * the user to the home screen or just finishes the activity; any other result only shows a toast.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.ToastHandler;
import com.zalvalor.services.LocationService;
import com.zalvalor.services.LocationThread;
import com.zalvalor.trackn.BaseActivity;

import org.json.JSONObject;

public class LogoutApi extends AsyncTask<String, Void, String> {

    private Activity activity;
    private SharedPreferences loginPref;
    private String driverSessionId="", odometerReading="", truckId="", key_attr="", value ="";
    private MyHelper myHelper;
    private boolean isActivity;
    private ToastHandler toastHandler;
    private LocationHelper locationHelper;

    /**
     * The context must be an Activity, because it is cast and later used to stop services, start
     * the home intent and finish; any other Context makes the cast throw. key_attr stays empty
     * here, which makes doInBackground send device_id.
     */
    public LogoutApi(Context context, String driverSessionId, String odometerReading, String truckId, boolean isActivity) {
        this.activity = (Activity) context;
        this.truckId = truckId;
        this.driverSessionId = driverSessionId;
        this.odometerReading = odometerReading;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        toastHandler = new ToastHandler(activity);
        this.isActivity = isActivity;
        myHelper = MyHelper.getInstance(activity);
        locationHelper = LocationHelper.getInstance();
    }

    /**
     * Like the first constructor but also stores key_attr and value; a non-empty key_attr makes
     * doInBackground send these two parameters in place of device_id.
     */
    public LogoutApi(Context context, String driverSessionId, String odometerReading, String truckId, boolean isActivity, String key_attr ,String value) {
        this.activity = (Activity) context;
        this.truckId = truckId;
        this.driverSessionId = driverSessionId;
        this.odometerReading = odometerReading;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        toastHandler = new ToastHandler(activity);
        this.isActivity = isActivity;
        this.key_attr = key_attr;
        this.value = value;
        locationHelper = LocationHelper.getInstance();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts as an empty object, so if the request throws, "{}" reaches onPostExecute, where
        // the missing Result key throws and the failure toast appears.
        String responseObj = "{}";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseObj);
            // Joined as latitude,longitude without URL encoding; for example 1.5 and 2.5 give
            // "1.5,2.5".
            String mLatLng=locationHelper.getLatitude()+","+locationHelper.getLongitude();
            // matches("") is a whole-string regex test, so this is true only for an exactly empty
            // address.
            if (!loginPref.getString("serverAddressText", "").matches("")) {
                if(key_attr.matches("")) {
                    // Only the datetime is URL encoded; the other values go into the query as
                    // given.
                    jsonObject = Parser.Get(loginPref.getString("serverAddressText", "")
                            + AppConstants.logout + "driver_session_id=" + this.driverSessionId + "&odometer_reading=" + this.odometerReading + "&datetime=" + MyHelper.encodedString(MyHelper.getDateTime()) + "&truck_id=" + this.truckId + "&device_id=" + myHelper.udid+"&gpsCoordinate="+mLatLng);
                }else{
                    jsonObject = Parser.Get(loginPref.getString("serverAddressText", "")
                            + AppConstants.logout + "driver_session_id=" + this.driverSessionId + "&odometer_reading=" + this.odometerReading + "&datetime=" + MyHelper.encodedString(MyHelper.getDateTime()) + "&truck_id=" + this.truckId + "&key_attr="+this.key_attr+"&value="+this.value+"&gpsCoordinate="+mLatLng);
                }
            } else {
                // No server configured: treat the logout as successful locally
                jsonObject.put("Result", "Success");
            }
            responseObj = jsonObject.toString();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("", "" + e.getMessage());
            // If Parser.Get returned null, the toString above threw with jsonObject null, so
            // responseObj keeps "{}"; otherwise the last object held is returned.
            if(jsonObject!=null){
                responseObj = jsonObject.toString();
            }
        }
        return responseObj;
    }

    @Override
    protected void onPostExecute(String sResponse) {
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            // contains is a substring test, so any Result with Success inside it counts; a missing
            // Result key throws and ends in the failure toast.
            if (jsonObject.getString("Result").contains("Success")) {

                try {
                    MyHelper.isShiftEnded=false;
                    activity.stopService(new Intent(activity, LocationService.class));
                    // The last started location thread is interrupted and its static reference
                    // dropped, so tracking stops as well as the service.
                    if(LocationThread.lastStarted!=null){
                        LocationThread.lastStarted.interrupt();
                        LocationThread.lastStarted=null;
                    }
                    activity.getSharedPreferences("AllocatorNotifications", Context.MODE_PRIVATE).edit().clear().apply();
                    // Clearing logindata also removes serverAddressText, so later calls see no
                    // server until it is stored again.
                    activity.getSharedPreferences("logindata", Context.MODE_PRIVATE).edit().clear().apply();

                    activity.getSharedPreferences("jobdata", Context.MODE_PRIVATE).edit().clear().apply();

                    // login_status is written after the clear, so the key ends up present and
                    // false rather than absent; both edits use apply on the same file, in that
                    // order.
                    loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
                    loginPref.edit().putBoolean("login_status", false).apply();
                    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    e.apply();
                }catch (Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (isActivity) {

                    // BaseActivity.instance is a static reference that must be set here; if it is
                    // null, the exception lands in the outer catch and the failure toast shows
                    // even though the server logout succeeded.
                    BaseActivity.instance.cancelFirstBreakAlarm();
                    BaseActivity.instance.cancelSecondBreakAlarm();
                    BaseActivity.instance.cancelThirdBreakAlarm();
                    BaseActivity.instance.cancelNewBreakAlarm();
                    BaseActivity.instance.cancelWorkTimeBreakAlarm();

                    MyHelper.clearCache(activity);

                    // Opens the launcher as a new, cleared task, then finishes this activity and
                    // every activity below it with the same affinity.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                    activity.finish();
                    activity.finishAffinity();

                } else {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Without the activity flag, the activity and its affinity are only finished;
                    // no home screen is launched.
                    activity.finish();
                    activity.finishAffinity();
                }
                // Runs in both branches, so no login fragment name is remembered afterwards.
                AppConstants.curLogFragName = "";
                activity.getSharedPreferences("loginFragmentName", Context.MODE_PRIVATE).edit().putString("logFragmentName", "").apply();
            }
            else {
                Toast.makeText(activity, "Cannot Logout Please Try Again", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(activity, "Cannot Logout Please Try Again", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.v("Exception", "App Crash");
        }


    }
}
