/*
 * Refreshes three local lists of locations: depots from Detail, and base and loader addresses from
 * AdditionalDetail. doInBackground posts with no parameters and returns the reply text, or "" on
 * failure. On Success, onPostExecute clears all three tables and stores each entry as JSON text
 * keyed by locationId. Retries are new tasks that carry counter forward. Starting at 0, tasks 1 to
 * 5 are started, and the task whose counter is 5 gives up.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepotAddressAsyncTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private SharedPreferences prefServerHistory;
    private DB db;
    private int counter;

    public DepotAddressAsyncTask(Context context , int counter) {
        this.context = context;
        this.counter = counter;
        db = DB.getInstance(context);
        prefServerHistory = context.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
            String serverAddress = pref.getString("serverAddressText", "");

            String lastSyncDateTime = prefServerHistory.getString("DepotAddressDateTime", "");
            if (!serverAddress.matches("")) {

                String depotAddressUrl = serverAddress + AppConstants.getDepotAddress;
                Uri.Builder builder = new Uri.Builder();
                JSONObject jsonObject = Parser.Post(depotAddressUrl, builder);

                if (jsonObject != null) {
                    result = jsonObject.toString();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // An empty result stops here with no retry and leaves the tables as they are.
            if (!result.matches("")) {

                JSONObject jo = new JSONObject(result);
                if (jo.getString("Result").matches("Success")) {
                    JSONArray depotArray = jo.getJSONArray("Detail");
                    JSONArray loaderLocationsArray = null, baseAddessesArray = null;
                    // If AdditionalDetail is present it must contain baseAddresses, or a
                    // JSONException is thrown. That happens before the deletes, so the tables stay
                    // intact and a retry follows. loaderLocationsArray is optional.
                    if(jo.has("AdditionalDetail")){
                        baseAddessesArray = jo.getJSONObject("AdditionalDetail").getJSONArray("baseAddresses");
                        if(jo.getJSONObject("AdditionalDetail").has("loaderLocationsArray"))
                            loaderLocationsArray = jo.getJSONObject("AdditionalDetail").getJSONArray("loaderLocationsArray");
                    }

                    // Emptying the tables first means locations missing from the reply are
                    // removed. After this, the lookups below find a row only when the same
                    // locationId appears twice in one array, and then the later entry updates the
                    // earlier one.
                    db.deleteDepotAddress();
                    db.deleteBaseAddress();
                    db.deleteLoaderAddress();

                    for (int i = 0; i < depotArray.length(); i++) {
                        JSONObject dataObject = depotArray.getJSONObject(i);
                        Cursor cDetail = db.getDepotAddress(dataObject.getString("locationId"));
                        if (cDetail.getCount() <= 0) {
                            // The whole entry object is stored as text, not just selected fields.
                            db.saveDepotAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                        } else {
                            db.updateDepotAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                        }
                        cDetail.close();
                    }

                    if(loaderLocationsArray != null){
                        for (int i = 0; i < loaderLocationsArray.length(); i++) {
                            JSONObject dataObject = loaderLocationsArray.getJSONObject(i);
                            Cursor cDetail = db.getLoaderLocationAddress(dataObject.getString("locationId"));
                            if (cDetail.getCount() <= 0) {
                                db.saveLoaderAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                            } else {
                                db.updateLoaderAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                            }
                            cDetail.close();
                        }
                    }

                    if(baseAddessesArray != null){
                        for (int i = 0; i < baseAddessesArray.length(); i++) {
                            JSONObject dataObject = baseAddessesArray.getJSONObject(i);
                            Cursor cDetail = db.getBaseAddress(dataObject.getString("locationId"));
                            if (cDetail.getCount() <= 0) {
                                db.saveBaseAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                            } else {
                                db.updateBaseAddress(dataObject.getString("locationId"), dataObject.toString(), MyHelper.getDateTime());
                            }
                            cDetail.close();
                        }
                    }
                } else {
                    if (jo.has("Error")) {
                        // Here contains() is used, so any message that includes "No Record Found"
                        // counts as no data. The three tables are then cleared instead of retried.
                        if (!jo.getString("Error").contains("No Record Found")) {
                            if(counter < 5){
                                // Counter is raised on this task and passed on, so each new task
                                // starts one step closer to the limit of 5.
                                counter += 1;
                                new DepotAddressAsyncTask(context, counter).execute();
                            }
                        }else {
                            db.deleteDepotAddress();
                            db.deleteBaseAddress();
                            db.deleteLoaderAddress();
                        }
                    }else {
                        if(counter < 5){
                            counter += 1;
                            new DepotAddressAsyncTask(context, counter).execute();
                        }
                    }
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // An exception after the deletes, for example an entry without locationId, leaves the
            // tables partly filled until a later successful run fills them again.
            if(counter < 5){
                counter += 1;
                new DepotAddressAsyncTask(context, counter).execute();
            }
        }
    }
}
