/*
 * doInBackground returns the raw checklist response text, or an empty string when the request
 * returns null or throws. onPostExecute parses that text on the main thread, so an empty string
 * fails to parse and counts as a failure that leads to a retry. All rows written in one pass share
 * one timestamp, which is also the value stored as prestartChecklistDateTime.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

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

/**
 * Downloads the prestart checklists and upserts them by checklistId, stamping
 * prestartChecklistDateTime on success. On failure it retries by starting a new task, at most
 * retriesLeft times in a row.
 */
public class PrestartChecklistAsyncTask extends AsyncTask<Void, Void, String> {

    // A failed download is tried again by a new task, at most this many times in a row.
    int retriesLeft = 3;

    private Context context;
    private DB db;
    private SharedPreferences prefLogin;
    private SharedPreferences prefAppDetail;
    private SharedPreferences.Editor editorAppDetail;

    /**
     * Each new task, including each retry, gets its database and preference handles again from the
     * same context; retriesLeft keeps its default of 3 unless retry sets it.
     */
    public PrestartChecklistAsyncTask(Context context) {
        this.context = context;
        db = DB.getInstance(context);
        prefLogin = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefAppDetail = context.getSharedPreferences("AppDetailPreference", Context.MODE_PRIVATE);
        editorAppDetail = prefAppDetail.edit();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";

        try {
            String url = prefLogin.getString("serverAddressText", "") + AppConstants.getCheckList;
            // url already holds AppConstants.getCheckList after the server address, so it is empty
            // only if both parts are empty.
            if (!url.matches("")) {
                JSONObject jsonObject = Parser.Get(url);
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Taken once, so every saved checklist and the stamp below carry the same time.
            String currentDateTime = MyHelper.getDateTime();
            if (jsonObject.getString("Result").matches("Success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Detail");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                    Cursor cursor = db.getChecklistData(jsonObjectDetail.getString("checklistId"));
                    // A count of zero inserts the checklist and any other count updates it by
                    // checklistId, so an id repeated in one response is inserted once and then
                    // updated.
                    int count = cursor.getCount();
                    cursor.close();
                    if (count <= 0)
                        db.saveCheckListDetail(
                                jsonObjectDetail.getString("checklistId")
                                , jsonObjectDetail.getString("checklistName")
                                , jsonObjectDetail.getString("questions")
                                , currentDateTime
                        );
                    else {
                        db.updateChecklistDetail(
                                jsonObjectDetail.getString("checklistId")
                                , jsonObjectDetail.getString("checklistName")
                                , jsonObjectDetail.getString("questions")
                                , currentDateTime
                        );
                    }
                }
                // The stamp is written only after every item was saved; an exception in the loop
                // skips it and leads to a retry instead.
                editorAppDetail.putString("prestartChecklistDateTime", currentDateTime).apply();
            } else {
                if (jsonObject.has("Error")) {
                    // Retry unless the server reports a non-recoverable error
                    if (!jsonObject.getString("Error").contains("Required fields") && !jsonObject.getString("Error").contains("Unable to fetch"))
                        retry();
                    else
                        editorAppDetail.putString("prestartChecklistDateTime", currentDateTime).apply();
                } else
                    retry();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // A parse failure, including the empty string from doInBackground, or a missing Result
            // or Detail key ends here and retries.
            retry();
        }
    }

    // Starts the download again as a new task, with one try less, while any are left.
    private void retry() {
        // With the default of 3, the chain runs at most four downloads: this task, then tasks with
        // 2, 1 and 0 tries left, and the last one fails without retrying.
        if (retriesLeft > 0) {
            PrestartChecklistAsyncTask next = new PrestartChecklistAsyncTask(context);
            next.retriesLeft = retriesLeft - 1;
            next.execute();
        }
    }
}
