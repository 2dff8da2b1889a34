/*
 * Downloads the list of swap locations from the saved server address and stores each entry as JSON
 * text, keyed by its locationId and stamped with MyHelper.getDateTime. doInBackground returns the
 * reply text, or an empty string when the request fails. onPostExecute runs on the UI thread,
 * parses that text, and either writes the entries or calls retry. Each retry builds a new task
 * with one fewer try left and keeps it in the swapLocationAsyncTask field.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobsAsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwapLocationAsyncTask extends AsyncTask<Void, Void, String> {

    // A failed download is tried again by a new task, at most this many times in a row.
    int retriesLeft = 3;

    private Context context;
    private DB db;
    private SharedPreferences prefServerHistory;
    private SharedPreferences.Editor editorServerHistory;
    /**
     * Set by retry to the next task in the chain, so each task holds a reference to the one it
     * started.
     */
    protected SwapLocationAsyncTask swapLocationAsyncTask;

    public SwapLocationAsyncTask(Context con) {
        this.context = con;
        db = DB.getInstance(context);
        prefServerHistory = context.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        editorServerHistory = prefServerHistory.edit();

    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";


        try {
            JSONObject reply;
            reply = Parser.Get(context.getSharedPreferences("logindata", Context.MODE_PRIVATE)
                    .getString("serverAddressText", "") + AppConstants.getSwapLocation);
            if (reply != null)
                response = reply.toString();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // An empty string here makes the JSONObject constructor in onPostExecute throw, which
        // leads to a retry.
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            JSONObject obj = new JSONObject(s);
            if (obj.getString("Result").matches("Success")) {

                // Detail must be a JSON array; anything else throws before deleteSwapLocation
                // runs, so the stored locations are left as they were and a retry follows.
                JSONArray jSwapLocation = obj.getJSONArray("Detail");
                db.deleteSwapLocation();

                JSONObject jDetail;
                for (int i = 0; i < jSwapLocation.length(); i++) {
                    jDetail = jSwapLocation.getJSONObject(i);
                    // The cursor is closed right after counting so it is not held across
                    // iterations; a count of 0 takes the save branch, and 1 or more takes the
                    // update branch.
                    Cursor cSwapLocation = db.getSwapLocation(jDetail.getString("locationId"));
                    int swapLocationCount = cSwapLocation.getCount();
                    cSwapLocation.close();
                    if (swapLocationCount <= 0) {
                        // The whole entry is stored as text, so every field the server sends is
                        // kept, not just locationId.
                        db.saveSwapLocation(jDetail.getString("locationId"), jDetail.toString(), MyHelper.getDateTime());

                    } else {
                        db.updateSwapLocation(jDetail.getString("locationId"), jDetail.toString(), MyHelper.getDateTime());
                    }
                }

            } else {
                if (obj.has("Error")) {
                    // contains is used here, so any Error text that includes No Record Found stops
                    // the retries, a looser test than the exact match in the driver and truck
                    // task.
                    if (!obj.getString("Error").contains("No Record Found")) {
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
        // Starting from 3, the chain runs with 3, 2, 1 and 0 left, for at most four downloads.
        if (retriesLeft > 0) {
            swapLocationAsyncTask = new SwapLocationAsyncTask(context);
            swapLocationAsyncTask.retriesLeft = retriesLeft - 1;
            swapLocationAsyncTask.execute();
        }
    }
}
