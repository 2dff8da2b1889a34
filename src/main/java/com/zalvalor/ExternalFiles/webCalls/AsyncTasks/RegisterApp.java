/*
 * Sends the device's push token, license and hardware details to the server's updateDevice
 * endpoint. When the server does not answer Failed, it saves the token in the FCMData preferences.
 * doInBackground returns either a success message or a string starting with "Error :", and
 * onPostExecute uses that prefix to decide whether to show the completion toast.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import java.io.IOException;

import org.json.JSONObject;

public class RegisterApp extends AsyncTask<Void, Void, String> {

    Context ctx;
    private static final String TAG = "GCMRelated";
    String SENDER_ID = "YOUR_SENDER_ID";
    String license, udid;
    String refreshedToken;
    private int appVersion;
    MyHelper myHelper;

    /**
     * appVersion is the number stored alongside the token; it is separate from the app_version
     * sent with the request.
     */
    public RegisterApp(Context ctx, String refreshedToken, int appVersion, String license, String udid) {
        this.ctx = ctx;
        this.license = license;
        this.udid = udid;
        this.appVersion = appVersion;
        this.refreshedToken = refreshedToken;
        myHelper = MyHelper.getInstance(ctx);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String msg = "";
        JSONObject deviceData = null;

        try {
            // Set before the request, so this message is returned unless a failure replaces it.
            msg = "Device registered, registration ID=" + refreshedToken;

            try {
                // A failure partway through leaves deviceData non-null but only partly filled, and
                // it is still sent, because only null is skipped below.
                deviceData = new JSONObject();
                deviceData.put("IMEI", myHelper.imeiNumbers);
                deviceData.put("osRelase", myHelper.osRelease);
                deviceData.put("apiLevel", myHelper.apiLevel);
                deviceData.put("deviceModel", myHelper.deviceModel);
                deviceData.put("deviceId", myHelper.udid + "");
                deviceData.put("densityDPI", myHelper.densityDpi);
                deviceData.put("resolution", myHelper.resolution);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // license, udid and the token are appended as given, while the query builder below
            // encodes app_version and deviceData.
            String url = ctx.getSharedPreferences("logindata", Context.MODE_PRIVATE)
                    .getString("serverAddressText", "")
                    + AppConstants.updateDevice
                    + "license=" + license
                    + "&udid=" + udid
                    + "&gcm_token=" + refreshedToken;
            Uri.Builder uri = new Uri.Builder();
            uri.appendQueryParameter("app_version", "3.136.5");
            if (deviceData != null) {
                uri.appendQueryParameter("deviceData", deviceData.toString());
            }
            JSONObject jObj = Parser.Post(url, uri);
            Log.v("Result (RegisterApp)", "" + jObj);

            // Parser.Post answers a network or server failure with a "Failed" object instead of
            // throwing; such a request leaves the stored registration id unchanged.
            if ("Failed".equals(jObj.optString("Result"))) {
                return "Error :" + jObj.optString("Error");
            }
            // The token is stored only after the server answered without Failed.
            storeRegistrationId(ctx, refreshedToken);
        } catch (IOException ex) {
            // Both catch paths produce the "Error :" prefix that onPostExecute checks, so neither
            // shows the toast.
            FirebaseCrashlytics.getInstance().recordException(ex);

            msg = "Error :" + ex.getMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            msg = "Error :" + e.getMessage();
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Saves the token together with appVersion under FCMData; apply writes the change in the
     * background.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefsRegID = context.getSharedPreferences("FCMData", Context.MODE_PRIVATE);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefsRegID.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);
        // Shown only when the request did not fail.
        if (!msg.startsWith("Error :")) {
            Toast.makeText(ctx, "Registration Completed. Now you can get Push Notifications", Toast.LENGTH_SHORT).show();
        }
        // The message is logged in every case, success or error.
        Log.v(TAG, msg);
    }
}
