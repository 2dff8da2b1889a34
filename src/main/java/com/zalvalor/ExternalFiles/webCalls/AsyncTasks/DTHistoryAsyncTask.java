/*
 * Downloads the driver's job history and rebuilds the local risk-assessment data from it.
 * doInBackground sends a GET to the history URL with DriverId appended and returns the reply text,
 * or "" on any failure. On a Success reply, onPostExecute clears all DT risk data and job items,
 * then handles each job in Detail. For each job it saves the job's item list and calls
 * updateDataInDB twice, once for "pickup" and once for "delivery". There is no retry: a failed
 * call only logs the error and leaves local data untouched.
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
import org.json.JSONException;
import org.json.JSONObject;

public class DTHistoryAsyncTask extends AsyncTask<Void,Void,String> {

    private Context context;
    private DB db;

    public DTHistoryAsyncTask(Context context) {
        this.context = context;
        db = DB.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {

        SharedPreferences pref = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        String result = "";
        String serverAddress = pref.getString("serverAddressText", "");
        String driverId;
        SharedPreferences settings = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        if (!serverAddress.matches("")) {

            // An empty DriverId still builds a URL, which then ends with the constant path.
            driverId = settings.getString("DriverId", "");
            String getDTHistory = serverAddress + AppConstants.getDTHistory + driverId;

            try {

                JSONObject jsonObject = Parser.Get(getDTHistory);
                if (jsonObject != null)
                    result = jsonObject.toString();

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // "" makes the JSONObject constructor in onPostExecute throw. That exception is caught
        // there before any delete runs.
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getString("Result").matches("Success")) {

                // These deletes run on every Success reply, even one with no Detail array, and in
                // that case the local risk data is left empty.
                db.deleteAllDTRiskData();
                db.deleteItems();
                if(jsonObject.has("Detail")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Detail");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobObject = jsonArray.getJSONObject(i);
                        // Holds the job summary under local key names, for example jobNumber is
                        // stored as jobReference and customerAddress as deliveryAddress. Each read
                        // passes "" as the fallback value. The same object goes to both the pickup
                        // and the delivery call.
                        JSONObject data = new JSONObject();
                        data.put("idJobCustomer", MyHelper.checkStringIsNull(jobObject, "jobId", ""));
                        data.put("dateTime", MyHelper.checkStringIsNull(jobObject, "jobCreationDate", ""));
                        data.put("jobReference", MyHelper.checkStringIsNull(jobObject, "jobNumber", ""));
                        data.put("supplierCompany", MyHelper.checkStringIsNull(jobObject, "supplier", ""));
                        data.put("deliveryAddress", MyHelper.checkStringIsNull(jobObject, "customerAddress", ""));
                        data.put("customerCompany", MyHelper.checkStringIsNull(jobObject, "customer", ""));
                        data.put("pickUpAddress", MyHelper.checkStringIsNull(jobObject, "supplierAddress", ""));
                        data.put("vehicleName", MyHelper.checkStringIsNull(jobObject, "vehicleName", ""));
                        data.put("vehicleRego", MyHelper.checkStringIsNull(jobObject, "vehicleRego", ""));

                        // jobitem holds a JSON array as a string. The "[]" fallback gives an empty
                        // array, and jobItems+"" stores it back as JSON text.
                        JSONArray jobItems = new JSONArray(MyHelper.checkStringIsNull(jobObject,"jobitem","[]"));
                        db.saveJobItems(MyHelper.checkStringIsNull(jobObject,"jobId",""),jobItems+"","data");
                        updateDataInDB("pickup", jobObject, data);
                        updateDataInDB("delivery", jobObject, data);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * type selects the sub-object of the job, "pickup" or "delivery". If the job has no such key,
     * nothing is written. The JSONException is caught here, so a bad section skips only its own
     * record and the loop in onPostExecute goes on.
     */
    private void updateDataInDB(String type, JSONObject jobObject, JSONObject data) {
        try{
            JSONObject deliveryObject = new JSONObject();
            JSONArray deliveryTypeArray = new JSONArray();
            String jobId = MyHelper.checkStringIsNull(jobObject, "jobId", "");
            if (jobObject.has(type)) {
                JSONObject objectData = jobObject.getJSONObject(type);
                // riskAssessmentCL and riskAssessmentTC are JSON strings nested inside the JSON,
                // so each is parsed a second time. The "{}" and "[]" fallbacks give empty
                // structures, and the loop below then simply does not run.
                JSONObject riskChecklist = new JSONObject(MyHelper.checkStringIsNull(objectData, "riskAssessmentCL", "{}"));
                JSONObject riskTerms = new JSONObject(MyHelper.checkStringIsNull(objectData, "riskAssessmentTC", "{}"));
                JSONArray checklistDetailArr = new JSONArray(MyHelper.checkStringIsNull(riskChecklist, "checklistDetail", "[]"));
                JSONArray checklistResponses = new JSONArray();
                JSONArray items = new JSONArray();

                // signature
                db.saveDTRiskImages(jobId, "", "0", type, "signature", MyHelper.checkStringIsNull(objectData, "signature", ""),MyHelper.checkStringIsNull(objectData,"consigneeName",""));

                // jobDTImages
                JSONArray jobDTImages = new JSONArray(MyHelper.checkStringIsNull(objectData, "jobImages", "[]"));
                if(jobDTImages.length()>0){
                    for(int i=0; i<jobDTImages.length(); i++){
                        JSONObject jobDtImagesObject = jobDTImages.getJSONObject(i);
                        String jobDTImage = MyHelper.checkStringIsNull(jobDtImagesObject,"image","");
                        // The image's position in jobImages, as a string, tells the rows apart.
                        // The signature above always uses position "0" and an empty item id.
                        db.saveDTRiskImages(jobId, "", i+"", type,"jobDTImage", jobDTImage,"");
                    }
                }

                // Each checklist entry adds one response and one item at the same index, so
                // checkListResponse and checkListData stay in step.
                for (int i = 0; i < checklistDetailArr.length(); i++) {
                    JSONObject objectForData = checklistDetailArr.getJSONObject(i);
                    JSONObject innerObject = new JSONObject();
                    innerObject.put("questionID", MyHelper.checkStringIsNull(objectForData, "ItemId", ""));
                    innerObject.put("responsecode", MyHelper.checkStringIsNull(objectForData, "responseCode", ""));
                    innerObject.put("responsenote", MyHelper.checkStringIsNull(objectForData, "answer", ""));
                    checklistResponses.put(innerObject);

                    JSONObject objectItems = new JSONObject();
                    objectItems.put("itemId", MyHelper.checkStringIsNull(objectForData, "ItemId", ""));
                    objectItems.put("itemName", MyHelper.checkStringIsNull(objectForData, "question", ""));
                    items.put(objectItems);

                    // checklist Images
                    JSONArray checkListImages = new JSONArray(MyHelper.checkStringIsNull(objectForData, "checklistImages", "[]"));
                    if(checkListImages.length()>0){
                        for(int a=0; a<checkListImages.length(); a++){
                            JSONObject checklistObject = checkListImages.getJSONObject(a);
                            String checklistImage = MyHelper.checkStringIsNull(checklistObject,"image","");
                            // Checklist images are keyed by the question's ItemId plus their
                            // position a inside that question, for example the second image of
                            // item 7 is stored with "7" and "1".
                            db.saveDTRiskImages(jobId, MyHelper.checkStringIsNull(objectForData, "ItemId", ""), a+"",type,"checkListImage", checklistImage,"");
                        }
                    }

                }

                deliveryObject.put("checkListId", MyHelper.checkStringIsNull(riskChecklist,"checklistId",""));
                deliveryObject.put("termCondId",MyHelper.checkStringIsNull(riskTerms,"termConditionId",""));
                deliveryObject.put("term&Conditions", MyHelper.checkStringIsNull(riskTerms,"body",""));
                deliveryObject.put("deliveryTypeId", MyHelper.checkStringIsNull(jobObject,"deliveryTypeId",""));


                // Any type other than exactly "pickup" gets the delivery title and riskType.
                if(type.matches("pickup")){
                    deliveryObject.put("checkListTitle","RA PICKUP CHECKLIST (");
                    deliveryObject.put("riskType", "pickupRiskAssessment");
                }else {
                    deliveryObject.put("checkListTitle","RA Delivery CHECKLIST (");
                    deliveryObject.put("riskType", "deliveryRiskAssessment");
                }
                deliveryObject.put("checkListResponse", checklistResponses);
                deliveryObject.put("checkListData", items);
                deliveryObject.put("checkListDateAndTime",MyHelper.checkStringIsNull(riskTerms,"submittedAt",""));
                deliveryObject.put("consigneeName",MyHelper.checkStringIsNull(objectData,"consigneeName",""));

                deliveryTypeArray.put(deliveryObject);

                // The count checks only jobId, not type. For a job with both sections, the pickup
                // call finds 0 rows and saves. The delivery call then finds that row and updates
                // it with type "delivery" instead of adding a second row.
                Cursor cDTData = db.getDeliveryTypeData(jobId);
                int dtCount = cDTData.getCount();
                cDTData.close();
                if(dtCount <= 0){
                    db.saveDeliveryTypeData(deliveryTypeArray,jobId,type,data);
                }else {
                    db.updateDeliveryTypeData(deliveryTypeArray,jobId,type,data);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
