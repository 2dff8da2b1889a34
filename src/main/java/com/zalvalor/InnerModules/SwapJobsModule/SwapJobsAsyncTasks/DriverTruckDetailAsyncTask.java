/*
 * Fetches the driver and truck lists from the server address saved in the login preferences and,
 * on a successful reply, replaces the local driver and truck records with them. doInBackground
 * makes the request and returns the reply as text, or an empty string on failure. onPostExecute
 * runs on the UI thread, parses that text, and either rewrites the two tables or calls retry to
 * start a fresh task. A reply whose Error is exactly No Record Found ends the chain without a
 * retry.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobsAsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverTruckDetailAsyncTask extends AsyncTask<Void, Void, String> {

    // A failed download is tried again by a new task, at most this many times in a row.
    int retriesLeft = 3;

    private Context context;
    private DB db;
    private SharedPreferences.Editor editorServerHistory;

    public DriverTruckDetailAsyncTask(Context con) {
        this.context = con;
        db = DB.getInstance(context);
        editorServerHistory = con.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE).edit();
        editorServerHistory.apply();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";


        try {
            JSONObject reply;
            reply = Parser.Get(context.getSharedPreferences("logindata", Context.MODE_PRIVATE)
                    .getString("serverAddressText", "") + AppConstants.getDriverTruckDetail);
            if (reply != null)
                response = reply.toString();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // A null reply or an exception leaves the empty string, which the JSONObject constructor
        // in onPostExecute rejects, so that path ends in the catch block and a retry.
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            JSONObject obj = new JSONObject(s);
            // matches needs the whole string to fit the pattern, so Result must be exactly
            // Success.
            if (obj.getString("Result").matches("Success")) {

                // Both tables are emptied before drivers and vehicles are parsed, so a missing or
                // malformed field leaves them empty and the catch retries.
                db.deleteDriverRecord();
                db.deleteTruckRecord();
                // Each field is read with getString and parsed again, which also accepts an array
                // sent as a JSON-encoded string.
                JSONArray jDriver = new JSONArray(obj.getJSONObject("Detail").getString("drivers"));
                JSONArray jVehicle = new JSONArray(obj.getJSONObject("Detail").getString("vehicles"));

                db.saveAllDriverDetail(jDriver);
                db.saveAllTruckDetail(jVehicle);


            } else {
                if (obj.has("Error")) {
                    // Only an exact No Record Found stops here; any other error text, or no Error
                    // field at all, asks for another attempt.
                    if (!obj.getString("Error").matches("No Record Found")) {
                        retry();
                    }
                } else {
                    retry();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            retry();
        }

    }

    // Starts the download again as a new task, with one try less, while any are left.
    private void retry() {
        // With the default of 3, tasks run with 3, 2, 1 and 0 left, so there are at most four
        // downloads in all.
        if (retriesLeft > 0) {
            DriverTruckDetailAsyncTask next = new DriverTruckDetailAsyncTask(context);
            next.retriesLeft = retriesLeft - 1;
            next.execute();
        }
    }
}
