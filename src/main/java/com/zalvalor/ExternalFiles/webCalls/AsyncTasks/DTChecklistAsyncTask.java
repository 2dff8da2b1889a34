/*
 * Downloads the checklist list in the background and stores it on the main thread. doInBackground
 * posts a "datetime" parameter taken from the ChecklistDateTime stamp in the "serveraddreshistory"
 * preferences, and returns the reply as text. onPostExecute adds or updates one row per entry in
 * Detail, then saves a new stamp. The reply "No Customer Checklist Available" also saves a new
 * stamp, so the next call asks from that time on.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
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

/**
 * Downloads driver-task checklists and adds or updates them in the local DB by checklistId. On
 * most failures it starts another copy of itself, up to retriesLeft times in a row.
 */
public class DTChecklistAsyncTask extends AsyncTask<Void,Void,String>{

    // A failed download is tried again by a new task, at most this many times in a row.
    int retriesLeft = 3;

    DTChecklistAsyncTask dtChecklistAsyncTask;
    Context context;
    Activity activity;
    DB db;
    SharedPreferences prefServerHistory;
    SharedPreferences.Editor editorServerHistory;

    public DTChecklistAsyncTask(Context context){
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException before the task
        // is built.
        activity = (Activity) context;
        db = DB.getInstance(context);
        prefServerHistory = context.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        editorServerHistory = prefServerHistory.edit();
    }

    @Override
    protected String doInBackground(Void... voids) {

        // The result stays empty when no server address is set, when the reply is null or when the
        // call throws. onPostExecute then fails to parse "" and calls retry(), so even a missing
        // address uses up the retries.
        String result = "";
        try {

            SharedPreferences pref = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
            String serverAddress = pref.getString("serverAddressText", "");

            String lastSyncDateTime = prefServerHistory.getString("ChecklistDateTime", "");
            if (!serverAddress.matches("")) {

                String getDTCheckList = serverAddress + AppConstants.getDTChecklist;
                Uri.Builder builder = new Uri.Builder();;
                // On the first sync no stamp is saved yet, so the parameter is sent empty.
                builder.appendQueryParameter("datetime", (lastSyncDateTime.matches("")?"":lastSyncDateTime));
                JSONObject jsonObject = Parser.Post(getDTCheckList, builder);

                if (jsonObject != null) {
                    result = jsonObject.toString();
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try{
            JSONObject jo = new JSONObject(result);
            if(jo.getString("Result").matches("Success")){
                JSONArray arr = jo.getJSONArray("Detail");
                for (int i = 0; i < arr.length(); i++){

                    JSONObject dataObject = arr.getJSONObject(i);
                    // The cursor count picks insert or update, and the cursor is closed for each
                    // entry before the next one is read.
                    Cursor c = db.getDTChecklist(dataObject.getString("checklistId"));
                    if(c.getCount()<=0){
                        db.saveDTChecklist(dataObject.getString("checklistId"),dataObject.getString("checklistName"),dataObject.getString("checklistDetail"), MyHelper.getDateTime());
                    }else{
                        db.updateDTChecklist(dataObject.getString("checklistId"),dataObject.getString("checklistName"),dataObject.getString("checklistDetail"),MyHelper.getDateTime());
                    }
                    c.close();

                }
                // The stamp is written only after every entry is stored. If an entry without
                // checklistId throws partway through, the old stamp stays and the retry asks from
                // the same point.
                editorServerHistory.putString("ChecklistDateTime", MyHelper.getDateTime()).apply();
            }else {
                if(jo.has("Error")){
                    // matches() needs the whole message to be equal to this text, not just to
                    // contain it.
                    if(!jo.getString("Error").matches("No Customer Checklist Available")){
                        retry();
                    }else{
                        editorServerHistory.putString("ChecklistDateTime", MyHelper.getDateTime()).apply();
                    }
                }else{
                    retry();
                }

            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // Parse errors and missing keys lead to a retry as well.
            retry();
        }

    }

    // Starts the download again as a new task, with one try less, while any are left.
    private void retry() {
        if (retriesLeft > 0) {
            dtChecklistAsyncTask = new DTChecklistAsyncTask(context);
            dtChecklistAsyncTask.retriesLeft = retriesLeft - 1;
            dtChecklistAsyncTask.execute();
        }
    }
}
