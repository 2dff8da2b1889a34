/*
 * Fetches the terms-and-conditions entries in the background and stores them on the main thread.
 * doInBackground posts the TermConDateTime stamp from "serveraddreshistory" as "datetime" and
 * returns the reply text. onPostExecute adds or updates a row per Detail entry, keyed by its "id",
 * and then saves a new stamp. The reply "No Terms and Conditions Available" is handled like a
 * success with no entries. Other error replies and parse failures start a new task through
 * retry().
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
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTTermsAndConditionAsyncTask extends AsyncTask<Void,Void,String>{

    // A failed download is tried again by a new task, at most this many times in a row.
    int retriesLeft = 3;

    DTTermsAndConditionAsyncTask dtTermsAndConditionAsyncTask;
    Context context;
    Activity activity;
    Request request;
    DB db;
    SharedPreferences prefServerHistory;
    SharedPreferences.Editor editorServerHistory;

    public DTTermsAndConditionAsyncTask(Context context){
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        db = DB.getInstance(context);
        prefServerHistory = context.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        editorServerHistory = prefServerHistory.edit();
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result = "";
        try {

            SharedPreferences pref = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
            String serverAddress = pref.getString("serverAddressText", "");

            // An empty stamp means the first sync, and the parameter is then sent empty.
            String lastSyncDateTime = prefServerHistory.getString("TermConDateTime", "");
            if (!serverAddress.matches("")) {

                String termsUrl = serverAddress + AppConstants.getDTTermCondition;
                Uri.Builder builder = new Uri.Builder();;
                builder.appendQueryParameter("datetime", (lastSyncDateTime.matches("")?"":lastSyncDateTime));
                JSONObject jsonObject = Parser.Post(termsUrl, builder);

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
            // An empty result means no server address, a null reply or a failure in the
            // background. In that case the task stops here without calling retry(), so these cases
            // are not retried.
            if(result!=null) {
                if(!result.matches("")){
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").matches("Success")) {
                        JSONArray arr = jo.getJSONArray("Detail");
                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject dataObject = arr.getJSONObject(i);
                            // The cursor count decides between save and update for this id. The
                            // cursor is closed before the next entry is read.
                            Cursor cDetail = db.getDTTermAndConditionDetail(dataObject.getString("id"));
                            if (cDetail.getCount() <= 0) {
                                db.saveDTTermAndCondition(dataObject.getString("id"), dataObject.getString("name"), dataObject.getString("content"), MyHelper.getDateTime());
                            } else {
                                db.updateDTTermAndCondition(dataObject.getString("id"), dataObject.getString("name"), dataObject.getString("content"), MyHelper.getDateTime());
                            }
                            cDetail.close();
                        }
                        // The stamp is saved only once all entries are stored. An exception
                        // partway through keeps the old stamp, so the retry asks for the same
                        // range again.
                        editorServerHistory.putString("TermConDateTime", MyHelper.getDateTime()).apply();
                    } else {
                        if(jo.has("Error")){
                            // The comparison is an exact match on the full message.
                            if(!jo.getString("Error").matches("No Terms and Conditions Available")){
                                retry();
                            }else{
                                editorServerHistory.putString("TermConDateTime", MyHelper.getDateTime()).apply();
                            }
                        }else{
                            retry();
                        }


                    }
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // A reply that has no Result key, or an entry that lacks id, name or content, ends
            // here and is retried.
            retry();
        }

    }

    // Starts the download again as a new task, with one try less, while any are left.
    private void retry() {
        if (retriesLeft > 0) {
            dtTermsAndConditionAsyncTask = new DTTermsAndConditionAsyncTask(context);
            dtTermsAndConditionAsyncTask.retriesLeft = retriesLeft - 1;
            dtTermsAndConditionAsyncTask.execute();
        }
    }
}
