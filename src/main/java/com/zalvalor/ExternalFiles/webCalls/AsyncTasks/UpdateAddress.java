/*
 * Sends a changed pickup or delivery address with its GPS coordinates for one job to the server,
 * then mirrors the change into the open job screen. doInBackground returns the response text, or
 * an empty string when the request throws. onPostExecute picks the pickup fragment when type is
 * "supplier" and the delivery fragment otherwise. It then updates that fragment's job object, its
 * saved jobInfo and JobHelper's current job, and redraws. After both a success and a failure
 * result, it also removes the map from an open map dialog.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.ToastHandler;
import com.zalvalor.job.JobDeliverAddressFragment;
import com.zalvalor.job.JobPickUpAddressFragment;
import com.zalvalor.job.MapDialogFragment;

import org.json.JSONObject;

public class UpdateAddress extends AsyncTask<Object, Void, String> {
    String baseUrl = "";
    private Activity activity;
    ToastHandler toastHandler;
    SharedPreferences loginPref;
    String idJobCustomer, GPSCoordinates, address, type;
    boolean isDialog;
    MyHelper myHelper;

    /**
     * baseUrl is read once here, so a server address changed after construction is not used by
     * this task.
     */
    public UpdateAddress(Activity activity, String idJobCustomer, String GPSCoordinates, String address, String type, boolean isDialog) {
        this.activity = activity;
        this.idJobCustomer = idJobCustomer;
        this.GPSCoordinates = GPSCoordinates;
        this.address = address;
        this.type = type;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        toastHandler = new ToastHandler(this.activity);
        this.isDialog = isDialog;
        myHelper = MyHelper.getInstance(activity);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseObj = "";
        try {
            // The GPS coordinates, address and time are URL encoded; idJobCustomer, type and
            // device_id go into the query as given.
            JSONObject jsonObject = Parser.Get(baseUrl + AppConstants.changeAddress + "idJobCustomer=" + this.idJobCustomer + "&GPSCoordinates=" + MyHelper.encodedString(this.GPSCoordinates) + "&address=" + MyHelper.encodedString(this.address) + "&type=" + this.type + "&device_id=" + myHelper.udid + "&time=" + MyHelper.encodedString(MyHelper.getDateTime()));
            responseObj = jsonObject.toString();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("", "" + e.getMessage());
        }
        return responseObj;

    }

    @Override
    protected void onPostExecute(String sResponse) {
        try {
            // An empty response is handled as a failed update.
            String strMessage = sResponse.isEmpty() ? "" : new JSONObject(sResponse).getString("Result");

            // contains is a substring test, so any Result with Success inside it counts as
            // success.
            if (strMessage.contains("Success")) {
                // matches is a whole-string test; any type other than exactly supplier is handled
                // as a delivery address.
                if (this.type.matches("supplier")) {
                    // The map is removed only when the call came from the dialog and its map
                    // fragment is resumed; googleMap is cleared so the removed map is not used
                    // again.
                    if (isDialog && MapDialogFragment.instance.mapFragment != null && MapDialogFragment.instance.mapFragment.isResumed()) {
                        MapDialogFragment.instance.fragmentTransaction.remove(MapDialogFragment.instance.mapFragment).commit();
                        MapDialogFragment.instance.googleMap = null;
                    }
                    // Both the specific and the generic address keys get the new address, so
                    // readers of either key see the same value.
                    JobPickUpAddressFragment.instance.obj.put("Supplier_Address", this.address);
                    JobPickUpAddressFragment.instance.obj.put("pickup_address", this.address);
                    JobPickUpAddressFragment.instance.obj.put("supplierGPSCoordinates", this.GPSCoordinates);
                    // The object is saved as jobInfo text before JobHelper points at the same
                    // object and the screen is redrawn from it.
                    JobPickUpAddressFragment.instance.editorPrefJobs.putString("jobInfo", "" + JobPickUpAddressFragment.instance.obj).apply();
                    JobHelper.getInstance().currentJobDetail = JobPickUpAddressFragment.instance.obj;
                    JobPickUpAddressFragment.instance.settingJobInformation();
                } else {
                    if (isDialog && MapDialogFragment.instance.mapFragment != null && MapDialogFragment.instance.mapFragment.isResumed()) {
                        MapDialogFragment.instance.fragmentTransaction.remove(MapDialogFragment.instance.mapFragment).commit();
                        MapDialogFragment.instance.googleMap = null;
                    }
                    JobDeliverAddressFragment.instance.obj.put("Customer_Address", this.address);
                    JobDeliverAddressFragment.instance.obj.put("delivery_address", this.address);
                    JobDeliverAddressFragment.instance.obj.put("customerGPSCoordinates", this.GPSCoordinates);
                    JobDeliverAddressFragment.instance.editorPrefJobs.putString("jobInfo", "" + JobDeliverAddressFragment.instance.obj).apply();
                    JobHelper.getInstance().currentJobDetail = JobDeliverAddressFragment.instance.obj;
                    JobDeliverAddressFragment.instance.settingJobInformation();
                }

                // The last search position is reset to 0.0 only after a successful update.
                MyHelper.lastSearchLat = 0.0;
                MyHelper.lastSearchLon = 0.0;
            } else {
                if (this.type.matches("supplier")) {
                    if (isDialog && MapDialogFragment.instance.mapFragment != null && MapDialogFragment.instance.mapFragment.isResumed()) {
                        MapDialogFragment.instance.fragmentTransaction.remove(MapDialogFragment.instance.mapFragment).commit();
                        MapDialogFragment.instance.googleMap = null;
                    }
                } else {
                    if (isDialog && MapDialogFragment.instance.mapFragment != null && MapDialogFragment.instance.mapFragment.isResumed()) {
                        MapDialogFragment.instance.fragmentTransaction.remove(MapDialogFragment.instance.mapFragment).commit();
                        MapDialogFragment.instance.googleMap = null;
                    }
                }
                // Shown for any result without Success, including the empty response from a failed
                // request.
                toastHandler.showToast("Cannot Update address at the moment", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            // A null static fragment or dialog instance throws here and is only recorded, with no
            // toast shown.
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.v("Exception", "App Crash");
        }
    }
}
