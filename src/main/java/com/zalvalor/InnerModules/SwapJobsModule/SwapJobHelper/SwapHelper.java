/*
 * Holds the state of one swap, shared by every swap screen through a lazily created singleton: the
 * chosen driver and truck, the location, log ids and the plan mode. Screens write these fields
 * step by step. getSwapIntitiateRequest and manageSwapStatuses later read them to build server
 * requests. validateTruckWeight checks the capacity of the incoming jobs against current truck
 * totals. swapJobsCommunicationManager sends job ids to the other device over the given Bluetooth
 * connection.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapHelper {

    public String newDriverId = "";
    public String newTruckId = "";
    public String newTruckCapacity = "";

    public String requestApprovedJobs = "";

    public String driverName = "";
    public String swapTime = "";
    public String swapDateTime = "";

    public String logId = "";
    public String tempLogId = "";
    public String planSwapMode = "";

    /**
     * These store radio button ids, not option values. The default rb_swap_now makes
     * getSwapIntitiateRequest send swapType "0".
     */
    public int truckDriverMode = R.id.rb_online_t_d;
    public int swapTimeMode = R.id.rb_swap_now;

    public SwapLocationDetail swapLocationDetail;
    public DriverTruckDetailModel selectedDriverTruck;
    public JSONArray arraySelectedPJobsSent;
    public JSONArray arraySwapJobResponseDetail;
    public JSONArray arrayClientAcceptedJobs;

    public Fragment curFragment;
    public String curFragmentName;

    public boolean isBaseActivityIntent=false;

    Request request;

    public static SwapHelper instance=null;

    /**
     * Not synchronized; the one shared instance lives as long as the static field does.
     */
    public static SwapHelper getInstance() {
        if (instance == null) {
            instance = new SwapHelper();
        }
        return instance;
    }

    /**
     * Needs selectedDriverTruck and swapLocationDetail to be set already. A JSON failure is only
     * printed, so the object may come back partly filled.
     */
    public JSONObject getSwapIntitiateRequest(){
        Request request = Request.getInstance();

        JSONObject swapJobsObject = new JSONObject();
        try {
            swapJobsObject.put("id","");
            swapJobsObject.put("driverId",request.driverId);
            swapJobsObject.put("truckId",request.truckID);
            swapJobsObject.put("swapTruckId",selectedDriverTruck.getTruckId());
            swapJobsObject.put("swapDriverId",selectedDriverTruck.getDriverID());
            swapJobsObject.put("swapLocationId",swapLocationDetail.getSwapLocationId());
            swapJobsObject.put("swapTime",swapTime);
            // "0" means swap now and any other selected radio id means "1", which is a later time.
            swapJobsObject.put("swapType",swapTimeMode == R.id.rb_swap_now ? "0" : "1");
            swapJobsObject.put("requestStatus","1");
            swapJobsObject.put("swapStatus","0");
            swapJobsObject.put("read","1");
            swapJobsObject.put("createdAt","0");
            swapJobsObject.put("swapRequestDate",MyHelper.getDate());
            swapJobsObject.put("swapPlanInitiator","1");
            swapJobsObject.put("swapPlanAcceptor","0");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return swapJobsObject;
    }

    /**
     * Each call makes exactly one status update. isSwapMode updates "requesterSwapStatus". Not
     * swap mode and not initiating updates "swapStatus". Not swap mode and initiating updates
     * "requestStatus". For example, (true, false, "2") from the start screen sets
     * requesterSwapStatus to "2".
     */
    public void manageSwapStatuses(boolean isSwapMode,boolean isIntiate,String swapStatus){
        Request request = Request.getInstance();
        DB db = DB.instance;

        if(isSwapMode){

            // A null logId is looked up in the local database by tempLogId before the update. An
            // empty string is sent as it is.
            if(logId == null){
                // The cursor is read without a move call, so the query must return it already
                // positioned on a row.
                Cursor cursor = db.getSwapDetail("",tempLogId);
                logId=cursor.getString(cursor.getColumnIndexOrThrow("logId"));
                cursor.close();
            }

            request.updateSwapJobStatus(swapStatus,"requesterSwapStatus",logId,tempLogId);

        }else{

            if(!isIntiate){

                if(tempLogId == null){
                    Cursor cursor = db.getSwapDetail(logId,"");
                    tempLogId=cursor.getString(cursor.getColumnIndexOrThrow("tempId"));
                    cursor.close();
                }

                request.updateSwapJobStatus(swapStatus,"swapStatus",logId,tempLogId);
            }
        }

        // This runs separately from the if/else above. In that chain the initiating, non-swap case
        // does nothing, so this line is the only update for that case.
        if(!isSwapMode && isIntiate){
            request.updateSwapJobStatus(swapStatus,"requestStatus",logId,tempLogId);
        }
    }

    /**
     * Wraps a single {"name", "value"} pair in a one-element array. swapJSONObjManager returns the
     * same pair without the array.
     */
    public JSONArray swapJSONArrayManager(String name,String value){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("name",name); jsonObject.put("value",value);jsonArray.put(jsonObject);
        } catch (JSONException e) { e.printStackTrace(); }
        return jsonArray;
    }

    public JSONObject swapJSONObjManager(String name,String value){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",name); jsonObject.put("value",value);
        } catch (JSONException e) { e.printStackTrace(); }
        return jsonObject;
    }

    // Checks that adding the given jobs keeps the truck within its weight and cubic capacity
    public boolean validateTruckWeight(JSONArray jsonArray,Context context){
        // Stores the Request in the field, so later calls on this helper share it.
        request = Request.getInstance(context);

        boolean isValid=true;

        SharedPreferences prefs = context.getSharedPreferences("logindata", context.MODE_PRIVATE);

        // Starts from the truck's current loaded weight and cubic volume and adds each job in
        // turn, so every check includes all the jobs accepted before it.
        Double curTotalWeight=MyHelper.truckLoadedWeight;
        Double curTotalCubic=MyHelper.truckWeightCubic;

        String truckCapacity = prefs.getString("totalTruckCapacity", "");
        String truckCubicCapasity = request.cubicMeterDeck;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Double[] calTotalWeight = BaseActivity.instance.updateTruckWeightUI(jsonObject,curTotalWeight,curTotalCubic);

                // Accepted while both running totals stay within capacity. When the cubic deck
                // string is exactly "0", the cubic check and the weight check are skipped.
                // Example: capacity 10, deck 5, current totals [6, 2]. A job that brings them to
                // [8, 3] passes, and the next one at [11, 4] fails, which stops the loop. An empty
                // array returns true.
                if((calTotalWeight[0] <= Double.parseDouble(truckCapacity) && calTotalWeight[1] <= Double.parseDouble(truckCubicCapasity)) || truckCubicCapasity.matches("0")){


                    curTotalWeight=calTotalWeight[0];
                    curTotalCubic=calTotalWeight[1];

                    isValid=true;
                }else {
                    isValid=false;

                    break;
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Packs one object with the job ids, the sender's name, the ids and the capacity. messageToken
     * is sent as a string.
     */
    public void swapJobsCommunicationManager(String jobIds, int messageToken, Context context, BluetoothConnectivity bluetoothConnectivity){
        request = Request.getInstance(context);
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("JobIds", jobIds);
            jsonObject.put("driverName",request.firstName + " " + request.lastName);
            jsonObject.put("MESSAGE_TOKEN",messageToken +"");
            jsonObject.put("driverId",request.driverId);
            jsonObject.put("truckId", request.truckID);
            jsonObject.put("truckCapacity", request.capacity);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        // The array's JSON text is followed by the literal "__END__" as an end marker before it is
        // sent to the connected device.
        bluetoothConnectivity.sendMessageToDevice(jsonArray + "__END__");
    }
}
