/*
 * Holds, in one JobHelper reached through getInstance, the state of the job in progress: current
 * job JSON, item rows, checklist and terms entries, consecutive pickup and delivery job ids, times
 * and fragment bundles. Methods read job JSON from DoJob's preferences (jobInfo for one job,
 * groupJobInfo for a group) and item, checklist and terms rows from the local DB. They build model
 * lists, move the truck weight and cubic totals kept in MyHelper, set job statuses through
 * doJobContext, and write changes back to the DB, preferences or Request. doJobContext and the
 * public db field must be set before the methods that use them.
 */
package com.zalvalor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.job.DeliveryTypeFragment;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.BlueToothAdRecord;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.model.CheckListAndTCData;
import com.zalvalor.model.DTChecklistData;
import com.zalvalor.model.DepotAddressData;
import com.zalvalor.model.InventoryItemData;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.JobDocketData;
import com.zalvalor.model.JobItemDetailModel;
import com.zalvalor.model.PickupItemDetailData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and read or written directly by callers. The getters hand out the stored
 * lists themselves, so a list returned by a report getter is the same object kept in
 * arrayItemTypeData.
 */
public class JobHelper {
    /**
     * Created lazily by the getInstance overloads. Being static, it keeps its state between
     * screens, so values from a previous job stay until something resets them, for example
     * clearItemDetailData.
     */
    public static JobHelper instance = null;
    /**
     * Receives the setJobStatus calls made by the condition report getters and by the DT checklist
     * and terms checks. In this class only getInstance(DoJob) assigns it, so those methods need
     * that overload to have run.
     */
    public static DoJob doJobContext;


    public String jobMode = "";
    public String jobStatus = "0", textStatus = "0", pod = "0";
    public String startJobDateTime;
    public boolean isGroupJob;
    public boolean isPreloadStatus;
    /**
     * Read directly by getJobItemWeight, the DT checklist and terms checks, setChecklistData, the
     * load restraint methods, updateItemsDB and getCurrentItem. This class never assigns it, so a
     * caller must set it before those run. Other methods take DB.getInstance(context) instead.
     */
    public DB db;
    /**
     * JSON of the single current job. Single-job paths read idJobCustomer, returnJobStatus,
     * supplierConditionReport and the dt ids from it, so it must be non-null there.
     * updateJobLoadRestraintStatus and updateDocketStatusParam write into it.
     */
    public JSONObject currentJobDetail;

    public String currentStatus = "";

    //***Delivery Type DT ***
    public String dtTitle = "", dtSubtitle = "";
    /**
     * Prefix for checklist images: checkDTPickupChecklist sets "pickup" and the delivery checklist
     * check sets "delivery".
     */
    public String dtImageName = "";
    /**
     * Prefix for terms images: "DT_PTC" after a pickup terms check, "DT_DTC" after a delivery one.
     */
    public String dtTCImageName = "";
    /**
     * Set to "loadRestraint" by checkLRChecklistData once a job has a usable load restraint
     * checklist id, before the DB lookup decides the result.
     */
    public String loadRestraintImageName = "";

    /**
     * dtChecklistID holds either a checklist id or a terms id, whichever check ran last, and
     * clearItemDetailData empties it. dtCustomerId is the idJobCustomer of that job.
     */
    public String dtChecklistID = "", dtRAChecklistID = "", dtRATCID = "", dtTermCon = "", dtCustomerId = "";

    // item details
    public String itemType = "";
    /**
     * Header of the condition report built last. itemType, the field above, names that report and
     * acts as a cache key: the no-arg report getters skip their work when it already matches.
     * clearItemDetailData sets it to "".
     */
    public String itemTypeText = "";
    /**
     * Image prefix of that report: "PreP_", "PostP_", "PreD_" or "PostD_".
     */
    public String itemImageName = "";
    public String[] jobItemDescription;
    public HashMap<String, ArrayList<PickupItemDetailData>> mapNegativeItemData;

    /**
     * Three states: 0 means not yet checked, 1 means tracked items were found, 2 means none were
     * found. checkItemTracking and checkMultipleJobPickupItemTracking do their work only at 0 and
     * otherwise return the stored value. clearItemDetailData puts it back to 0.
     */
    public int itemTrackingEnabled = 0;
    /**
     * Filled by the group branch of checkItemTracking with the consecutive delivery ids that have
     * at least one tracked item.
     */
    public ArrayList<String> arrayItemTrackingJobId;

    /**
     * Item rows of the job or jobs in progress. Null means not loaded, and that is what lets the
     * tracking checks fill it. The report getters that take a job id replace it outright.
     */
    public ArrayList<PickupItemDetailData> arrayItemData;
    /**
     * Subset of arrayItemData whose itemTracking is "1". It holds the same objects, not copies.
     * getChangedSerialKeyDetail needs it to be non-null.
     */
    public ArrayList<PickupItemDetailData> arrayTrackingItem;
    /**
     * Rows of the condition report now shown, picked from arrayItemData by the pre/post
     * pickup/delivery getters.
     */
    public ArrayList<PickupItemDetailData> arrayItemTypeData;

    /**
     * Job ids that setDeliveryTypeData leaves out when it gathers delivery checklists.
     * setDeliveryReturnTypeDetail takes its first entry as the supplier source.
     */
    public ArrayList<String> arrayChangeItemJobId;
    /**
     * Tags for the checklist and terms kinds met. pCL, pTC, dCL, dTC, pRACL, pRATC, dRACL and
     * dRATC are added only if absent; lrCheckList is appended once per qualifying load restraint
     * job.
     */
    public ArrayList<String> arrayEmailDeliveryTypes;
    public int docketIndex = 0;
    public int currentDocketPosition = 0;
    public int consigneeEmailType = -1;
    /**
     * Email and terms checkbox states. updateCheckBoxesState sets all four back to false.
     */
    public boolean emilOptionsPOP = false, emilOptionsTC = false, emilOptionsCheck = false, termsAndCondCheck = false;

    public ArrayList<CameraImagesData> cameraImagesData;
    public ArrayList<JobDocketData> arrayDocketData;

    // global variables
    public boolean isInSecondFence = false, isInFirstFence = false, isJobAvailable = false, isFirstTime = true;
    public String roadMapFlag = "0";
    public String groupId = "";


    //customer/depot Content Detail
    public String consigneeSelection = "consignee", consigneeEmail = "", consigneeName = "";
    public String locationComment = "";

    /**
     * Read by getJobItemWeight to choose between its pickup and delivery formulas.
     * checkItemTracking uses MyHelper.getFragmentLocation() instead.
     */
    public String fragmentLocation = "";
    /**
     * Return destinations built by setDeliveryReturnTypeDetail, which replaces the list with a new
     * one on each call.
     */
    public ArrayList<DepotAddressData> arrayDepotDetail;
    /**
     * JSON arrays of idJobCustomer strings. The delivery ids drive the group branches of
     * checkItemTracking and checkIsReturnButtonEnabled. When non-empty, they replace the current
     * job in setDeliveryTypeData and setLoadRestraintCheckListData. updateItemsDB and the group
     * path of updateDocketResetStatus walk the pickup ids.
     */
    public JSONArray arrayConsecutiveDelivery = new JSONArray(), arrayConsecutivePickup = new JSONArray();
    /**
     * dtConsecutiveIndex counts the group delivery jobs already handled. The delivery checklist
     * and terms checks return false once it equals arrayConsecutiveDelivery.length(),
     * checkGroupDTFragment raises it, and setDeliveryTypeData resets it for types other than
     * pickup and the risk assessments. checkMultipleJobPickupItemTracking raises
     * consecutivePickupIndex when a job has no tracked items.
     */
    public int selectedIndex = 0, dtConsecutiveIndex = 0, consecutivePickupIndex = 0, jobTimerIndex = 0;
    public int jobDocketTabIndex = 1; // docket tab index
    /**
     * Starts true. checkIsReturnButtonEnabled can only turn it false, while checkItemTracking sets
     * it from returnJobStatus.
     */
    public boolean isReturnButtonVisible = true;
    public boolean isGroupInvoiceJob = false;


    //Job times update variables
    public String onRouteToPickupTime = "", onLoadingTime = "", onRouteToDeliverTime = "", onUnLoadingTime = "";
    /**
     * replaceRiskAssessmentFrag stamps riskAssessmentStatusTime with MyHelper.getDateTime() when
     * it opens the checklist screen.
     */
    public String atPickupLocationTime = "", riskAssessmentStatusTime = "";
    public String atDeliveryLocationTime = "";
    public String apiCallUpdateItemWeight = "";
    public String hourlyHireWorkDescription = "";

    public ArrayList<String> strBarrelData = new ArrayList<>();
    public ArrayList<String> arrApiCallUpdateItemWeight = new ArrayList<>();
    /**
     * Weight and cubic from the last updateTruckLoadedWeight or deliverTruckLoadedWeight call,
     * which is the amount last added to or taken from the MyHelper truck totals. Weight here is
     * quantity times the per-unit value, divided by 1000.
     */
    public double itemLoadedWeight = 0, itemLoadedCubic = 0;
    public ArrayList<String> strBackMovementArray = new ArrayList<>();
    public ArrayList<Fragment> fragBackMovementArray = new ArrayList<>();
    public ArrayList<InventoryItemData> arrInventoryPickupItem = new ArrayList<>(), arrInventoryDeliveryItem = new ArrayList<>();

    //Calculations Modes
    public String calculationMode = "0";
    public String loadItemNav = "0";


    public int selectedGroupJobIndex = 0, jobDeliverItemIndex = 0;

    //Bundle for Job Timer Fragment
    public Bundle hourlyJobBundle = null;
    public Bundle hourlyHireEntryBundle = null;
    public Bundle hourlyHireBundle = null;

    // Bundle for Return To Base Fragment
    public Bundle returnToBaseBundle = null;
    public Bundle returnToBaseAddressBundle = null;


    /**
     * isCheckList and isTermAndCond hold the result for the last job that setDeliveryTypeData
     * processed. isLRCheckList turns true once checkLRChecklistData finds a load restraint
     * checklist, and setLoadRestraintCheckListData resets it.
     */
    public boolean isCheckList = false, isTermAndCond = false, isLRCheckList = false;
    // update ItemOnTruck Weight in List

    public boolean isShowItemWeightLoaded = false, isShowDeliverItemWeightLoaded = false;
    public boolean isOverridePressed = false;
    /**
     * Set true by checkBarrelSensorAvailable when barrel scanning starts. Nothing in this class
     * sets it back to false.
     */
    public boolean isBarellDependent = false;

    // dt checklist
    public ArrayList<DTChecklistData> arrayLRChecklist;

    public JSONArray objGroupJobsAddress;
    public boolean isBLEAutoLoad = false;
    public String truckMode = "Truck";
    public boolean isDynamicJobUpdated = false;

    // dynamic view thanks fragment
    public boolean thankYouFragDynamicViewState = false;
    public boolean fragmentCosecutiveState = false;


    /**
     * Checklist and terms entries gathered by setDeliveryTypeData, one per distinct
     * deliveryTypeId. A job whose type is already present is appended to that entry's
     * comma-separated idJobCustomer. Index i here matches index i of arrayDeliveryTypeId.
     */
    public ArrayList<CheckListAndTCData> checkListAndTCData;
    /**
     * The entry of checkListAndTCData now on screen. checkGroupDTFragment advances it, and
     * replaceRiskAssessmentFrag sets it to 0.
     */
    public int checkListAndTCDataIndex = 0;
    /**
     * Position in loadRestraintCheckListData, which setLoadRestraintCheckListData sets to 0.
     */
    public int loadRestraintDataIndex = 0;


    /**
     * BLE scanner created by checkBarrelSensorAvailable. A new one replaces it once the old one
     * has stopped scanning.
     */
    public BluetoothHelper bluetoothHelper;
    /**
     * Parsed groupJobInfo: an object keyed "0", "1" and so on, with one job JSON per key. Several
     * methods refresh it from preferences before use.
     */
    public JSONObject objGroupJob;
    public BlueToothAdRecord prevStateValue;
    public String currentPhotoPath;
    public JSONObject groupTimerDetail = new JSONObject();
    public ArrayList<CameraImagesData> tempCameraImagesData;
    public String fragmentLocationTag = "";
    public boolean isItemLoaderStatusPending = true, is1loop = false;
    public String isGoBack = "0";
    public String pendingJobIds;
    public boolean isItemQuantityChanges = false;
    public ArrayList<CameraImagesData> cameraImagesDataTemp;
    /**
     * DT checklist rows for the checklist last loaded by checkDTPickupChecklist or
     * checkDTDeliveryChecklist. The terms checks reset it to an empty list.
     */
    public ArrayList<DTChecklistData> arrayDTChecklist = new ArrayList<>();
    public ArrayList<CameraImagesData> tempCameraImages = new ArrayList<>();
    /**
     * Keys parallel to checkListAndTCData (deliveryTypeId), or to loadRestraintCheckListData
     * (dtLoadRestraintChecklistId) after setLoadRestraintCheckListData runs. Position i holds the
     * key of entry i, which is how the grouping finds an entry with indexOf.
     */
    public ArrayList<String> arrayDeliveryTypeId = new ArrayList<>();
    public ArrayList<String> arrayHourlyTimerJobs = new ArrayList<>(); // job Id's
    /**
     * Load restraint checklist entries, one per distinct dtLoadRestraintChecklistId, rebuilt by
     * setLoadRestraintCheckListData.
     */
    public ArrayList<CheckListAndTCData> loadRestraintCheckListData;
    public HashMap<String, ArrayList<DTChecklistData>> mapLRChecklistData = new HashMap<>();


    /**
     * Adds one load to the shared truck totals. The weight is rounded to three decimals before it
     * is added, and the sum is rounded again. The cubic is added unrounded and only the sum is
     * rounded. Example: totals 1.2 and 0.5 with inputs 0.3456 and 0.1 give itemLoadedWeight 0.346,
     * truckLoadedWeight 1.546 and truckWeightCubic 0.6. Null arguments throw on unboxing.
     */
    public void updateTruckLoadedWeight(Double itemLoadedWeight, Double itemLoadedCubic) {
        this.itemLoadedWeight = itemLoadedWeight;
        this.itemLoadedCubic = itemLoadedCubic;
        // Rounding goes through String.format with Locale.US so the decimal separator is a dot,
        // which Double.parseDouble needs. A device locale that writes a comma would make
        // parseDouble fail.
        this.itemLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", this.itemLoadedWeight));
        // MyHelper.truckLoadedWeight is a static running total. This line adds rather than sets,
        // so calling the method twice for one load counts that load twice.
        MyHelper.truckLoadedWeight = MyHelper.truckLoadedWeight + this.itemLoadedWeight;
        MyHelper.truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckLoadedWeight));
        MyHelper.truckWeightCubic = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckWeightCubic + this.itemLoadedCubic));
    }

    /**
     * this method is used for delivering items load weight in truck
     */
    public void deliverTruckLoadedWeight() {
        // Both fields are recomputed from zero, so they end up holding the total over the Items
        // rows of arrayItemData, which is then taken off the MyHelper truck totals. If
        // arrayItemData is null, the fields stay at zero and the totals are untouched.
        itemLoadedWeight = 0;
        itemLoadedCubic = 0;
        double temp;
        if (arrayItemData != null) {
            for (int i = 0; i < arrayItemData.size(); i++) {
                PickupItemDetailData item = arrayItemData.get(i);
                // Rows of other types, such as CustomFields, carry no weight and are skipped.
                if (item.getRowType().matches("Items")) {
                    String strWeight = "";
                    // Quantity precedence: the deliver quantity if set, else the loaded quantity
                    // if set, else the booked itemWeight. Example: itemWeight "10", loaded "8" and
                    // deliver "6" give 6.
                    strWeight = item.getItemWeightLoaded().matches("") ? item.getItemWeight() : item.getItemWeightLoaded();
                    if (!item.getItemDeliverQuantity().matches("")) {
                        strWeight = item.getItemDeliverQuantity();
                    }
                    // A non-numeric or empty quantity throws NumberFormatException here. This
                    // method has no try/catch, so the exception reaches the caller.
                    double weightItem = Double.parseDouble(strWeight);

                    // The per-unit value comes from kgPerUnitRequestParam when it is set,
                    // otherwise from kgPerUnitSingleCTonne.
                    temp = item.getKgPerUnitRequestParam().matches("") ? Double.parseDouble(item.getKgPerUnitSingleCTonne()) : Double.parseDouble(item.getKgPerUnitRequestParam());
                    // Example: quantity 4 and per-unit 250 give 4 * 250 / 1000 = 1.0.
                    temp = (weightItem * temp) / 1000;
                    itemLoadedWeight += temp;

                    String cubicMeterString = "";
                    // Cubic uses the stored quantity-multiplied value when present. Otherwise it
                    // is quantity times the single-unit cubic, for example 4 * 0.5 = 2.0.
                    if (!item.getCubicMeterMulWQuan().matches("")) {
                        cubicMeterString = item.getCubicMeterMulWQuan();
                    } else {
                        cubicMeterString = String.valueOf(weightItem * Double.parseDouble(item.getCubicMeterSingle()));
                    }
                    itemLoadedCubic += Double.parseDouble(cubicMeterString);
                }
            }

            itemLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", itemLoadedWeight));
            // The running total is rounded before and after the subtraction, so it stays at three
            // decimals. Example: 3.0 - 1.0 gives 2.0.
            MyHelper.truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckLoadedWeight));
            MyHelper.truckLoadedWeight = MyHelper.truckLoadedWeight - itemLoadedWeight;
            MyHelper.truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckLoadedWeight));
            MyHelper.truckWeightCubic = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckWeightCubic - itemLoadedCubic));
        }
    }


    // get the job's custom fields whose given field is not "0"
    public JSONArray jobCustomFields(String idJobCustomer, DB db, String field, String tableName) {
        // Returns an empty array when the stored value is null or empty. Example: stored
        // [{"show":"1"},{"show":"0"}] with field "show" returns only the first object, which now
        // carries customFieldType and idJobCustomer.
        JSONArray arrJobCustomfields = new JSONArray();
        try {
            // Reads the JSON array stored for this job in the column named by tableName.
            String dbData = db.getJobItem(idJobCustomer, tableName);
            if (dbData != null && !dbData.matches("")) {
                JSONArray arrCustomFieldsData = new JSONArray(dbData);
                for (int i = 0; i < arrCustomFieldsData.length(); i++) {
                    // String.matches tests the whole string, so only an exact "0" excludes an
                    // entry. A missing field key throws JSONException, and the catch returns the
                    // entries kept so far.
                    if (!arrCustomFieldsData.getJSONObject(i).getString(field).matches("0")) {
                        // Each kept object is tagged with its source table and job, so both travel
                        // with the field once arrays from several jobs or tables are combined.
                        arrCustomFieldsData.getJSONObject(i).put("customFieldType", tableName);
                        arrCustomFieldsData.getJSONObject(i).put("idJobCustomer", idJobCustomer);
                        arrJobCustomfields.put(arrCustomFieldsData.getJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return arrJobCustomfields;
    }


    /**
     * builds the update request params of the custom fields whose value was changed, grouped by job
     *
     * @return changed custom fields per job
     */
    public JSONArray getUpdatedCustomField(PickupItemDetailData[] pickupItemDetailData) {
        // One entry is built per run of same-job rows. Each entry holds idJobCustomer, one key per
        // changed CustomItemsData field id mapped to its new value, and a moreCustomFields array
        // of {customFieldId, value, fieldType, name} for other field types. Example: changed rows
        // A:f1 (CustomItemsData), A:f2 (other) and B:f3 (other) give [{idJobCustomer:A, f1:v1,
        // moreCustomFields:[f2]}, {idJobCustomer:B, moreCustomFields:[f3]}].
        JSONArray arrJobUpdateCustomFields = new JSONArray();
        // len is the index of the last entry appended, or -1 while none exists. After each append
        // it equals length() - 1.
        int len = -1;
        try {
            int lastEntryIndex = 0;
            for (int i = 0; i < pickupItemDetailData.length; i++) {
                JSONObject objUpdateCustomFieldParam = new JSONObject();
                // lastEntryIndex is taken as it stood before this row. Whenever an entry
                // exists it equals len, so the moreCustomFields test on lastEntryIndex and the put on len
                // reach the same entry.
                if (arrJobUpdateCustomFields.length() > 0) {
                    lastEntryIndex = arrJobUpdateCustomFields.length() - 1;
                }
                // Only CustomFields rows whose edited value (itemWeightLoaded) differs, ignoring
                // case, from the stored customFieldValue are sent. Unchanged rows and item rows
                // are skipped without touching len.
                if (pickupItemDetailData[i].getRowType().matches("CustomFields") && !pickupItemDetailData[i].getItemWeightLoaded().equalsIgnoreCase(pickupItemDetailData[i].getCustomFieldValue())) {
                    // Row 0 can only open the first entry, and len = i sets len to 0.
                    if (i == 0) {
                        objUpdateCustomFieldParam.put("idJobCustomer", pickupItemDetailData[i].getJobId());
                        if (pickupItemDetailData[i].getCustomFieldType().matches("CustomItemsData")) {
                            objUpdateCustomFieldParam.put(pickupItemDetailData[i].getCustomFieldId(), pickupItemDetailData[i].getItemWeightLoaded());
                        } else {
                            JSONObject objMoreJsonParam = new JSONObject();
                            objMoreJsonParam.put("customFieldId", pickupItemDetailData[i].getCustomFieldId());
                            objMoreJsonParam.put("value", pickupItemDetailData[i].getItemWeightLoaded());
                            objMoreJsonParam.put("fieldType", pickupItemDetailData[i].getCustFieldUnitType());
                            objMoreJsonParam.put("name", pickupItemDetailData[i].getCustomFieldName());
                            JSONArray arrMoreCustomFieldsParam = new JSONArray();
                            arrMoreCustomFieldsParam.put(objMoreJsonParam);
                            objUpdateCustomFieldParam.put("moreCustomFields", arrMoreCustomFieldsParam);
                        }
                        arrJobUpdateCustomFields.put(objUpdateCustomFieldParam);
                        len = i;
                    } else {
                        if (arrJobUpdateCustomFields.length() > 0) {
                            // Grouping compares only with the last entry. Rows for job A, then B,
                            // then A again produce three entries rather than two.
                            if (pickupItemDetailData[i].getJobId().matches(arrJobUpdateCustomFields.getJSONObject(len).getString("idJobCustomer"))) {
                                if (pickupItemDetailData[i].getCustomFieldType().matches("CustomItemsData")) {
                                    arrJobUpdateCustomFields.getJSONObject(len).put(pickupItemDetailData[i].getCustomFieldId(), pickupItemDetailData[i].getItemWeightLoaded());
                                } else {
                                    JSONObject objMoreJsonParam = new JSONObject();
                                    objMoreJsonParam.put("customFieldId", pickupItemDetailData[i].getCustomFieldId());
                                    objMoreJsonParam.put("value", pickupItemDetailData[i].getItemWeightLoaded());
                                    objMoreJsonParam.put("fieldType", pickupItemDetailData[i].getCustFieldUnitType());
                                    objMoreJsonParam.put("name", pickupItemDetailData[i].getCustomFieldName());
                                    // A non-CustomItemsData field joins the last entry's
                                    // moreCustomFields array. The array is created when that entry
                                    // so far held only CustomItemsData keys.
                                    if (arrJobUpdateCustomFields.getJSONObject(lastEntryIndex).has("moreCustomFields")) {
                                        arrJobUpdateCustomFields.getJSONObject(lastEntryIndex).getJSONArray("moreCustomFields").put(objMoreJsonParam);
                                    } else {
                                        JSONArray arrMoreCustomFieldsParam = new JSONArray();
                                        arrMoreCustomFieldsParam.put(objMoreJsonParam);
                                        arrJobUpdateCustomFields.getJSONObject(len).put("moreCustomFields", arrMoreCustomFieldsParam);
                                    }
                                }
                                // same job: the entry index stays unchanged
                                continue;
                            } else {
                                // A different job opens a new entry, and len moves to it below.
                                objUpdateCustomFieldParam.put("idJobCustomer", pickupItemDetailData[i].getJobId());
                                if (pickupItemDetailData[i].getCustomFieldType().matches("CustomItemsData")) {
                                    objUpdateCustomFieldParam.put(pickupItemDetailData[i].getCustomFieldId(), pickupItemDetailData[i].getItemWeightLoaded());
                                } else {
                                    JSONObject objMoreJsonParam = new JSONObject();
                                    objMoreJsonParam.put("customFieldId", pickupItemDetailData[i].getCustomFieldId());
                                    objMoreJsonParam.put("value", pickupItemDetailData[i].getItemWeightLoaded());
                                    objMoreJsonParam.put("fieldType", pickupItemDetailData[i].getCustFieldUnitType());
                                    objMoreJsonParam.put("name", pickupItemDetailData[i].getCustomFieldName());
                                    JSONArray arrMoreCustomFieldsParam = new JSONArray();
                                    arrMoreCustomFieldsParam.put(objMoreJsonParam);
                                    objUpdateCustomFieldParam.put("moreCustomFields", arrMoreCustomFieldsParam);
                                }
                                arrJobUpdateCustomFields.put(objUpdateCustomFieldParam);
                            }
                        } else {
                            // Reached when every earlier row was skipped, so this row opens the
                            // first entry and len goes from -1 to 0.
                            objUpdateCustomFieldParam.put("idJobCustomer", pickupItemDetailData[i].getJobId());
                            if (pickupItemDetailData[i].getCustomFieldType().matches("CustomItemsData")) {
                                objUpdateCustomFieldParam.put(pickupItemDetailData[i].getCustomFieldId(), pickupItemDetailData[i].getItemWeightLoaded());
                            } else {
                                JSONObject objMoreJsonParam = new JSONObject();
                                objMoreJsonParam.put("customFieldId", pickupItemDetailData[i].getCustomFieldId());
                                objMoreJsonParam.put("value", pickupItemDetailData[i].getItemWeightLoaded());
                                objMoreJsonParam.put("fieldType", pickupItemDetailData[i].getCustFieldUnitType());
                                objMoreJsonParam.put("name", pickupItemDetailData[i].getCustomFieldName());
                                if (arrJobUpdateCustomFields.length() > 0 && arrJobUpdateCustomFields.getJSONObject(lastEntryIndex).has("moreCustomFields")) {
                                    arrJobUpdateCustomFields.getJSONObject(lastEntryIndex).getJSONArray("moreCustomFields").put(objMoreJsonParam);
                                } else {
                                    JSONArray arrMoreCustomFieldsParam = new JSONArray();
                                    arrMoreCustomFieldsParam.put(objMoreJsonParam);
                                    objUpdateCustomFieldParam.put("moreCustomFields", arrMoreCustomFieldsParam);
                                }
                            }
                            arrJobUpdateCustomFields.put(objUpdateCustomFieldParam);
                        }
                        // Runs after either kind of append in this branch. The same-job path above
                        // skips it through continue.
                        len = len + 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // On a JSONException, the entries built before the error are returned.
        return arrJobUpdateCustomFields;
    }


    /**
     * this method is used for fetching ArrayConsecutiveDelivery || pickup jobids and checking items tracking
     *
     * @param _activity activity context
     * @return item tracking state (1 = tracked items present, 2 = none)
     */
    public int checkItemTracking(Context _activity) {
        try {
            // Work happens only while the state is 0; later calls return the stored 1 or 2. An
            // exception is caught and the value is returned as it stood.
            if (itemTrackingEnabled == 0) {
                DB db = DB.getInstance(_activity);
                // Single-job path, taken at pickup or for a non-group job. Items come from the DB
                // data column of the job in currentJobDetail.
                if (MyHelper.getFragmentLocation().matches("pickup") || !isGroupJob) {
                    boolean isReturnJobStatus = false;
                    if (MyHelper.getFragmentLocation().matches("delivery")) {
                        // returnJobStatus "1" counts only at delivery. There it hides the return
                        // button and is passed into each PickupItemDetailData.
                        isReturnJobStatus = currentJobDetail.has("returnJobStatus") && currentJobDetail.getString("returnJobStatus").matches("1") ? true : false;
                    }
                    isReturnButtonVisible = !isReturnJobStatus;
                    String str = db.getJobItem(currentJobDetail.getString("idJobCustomer"), "data");
                    JSONArray arrItemData = new JSONArray(str);
                    // Rows are loaded only when arrayItemData is null, so a list already built is
                    // kept. arrayTrackingItem is built alongside it and must also exist when
                    // arrayItemData does, or the size check below throws and is caught.
                    if (arrayItemData == null) {
                        arrayItemData = new ArrayList<>();
                        arrayTrackingItem = new ArrayList<>();
                        for (int i = 0; i < arrItemData.length(); i++) {
                            arrItemData.getJSONObject(i).put("type", "Items");
                            PickupItemDetailData detailData = new PickupItemDetailData(arrItemData.getJSONObject(i), isReturnJobStatus);
                            String strWeight = "";
                            strWeight = detailData.getItemWeightLoaded().matches("") ? detailData.getItemWeight() : detailData.getItemWeightLoaded();
                            // Optional items with a quantity of "0" are dropped except at pickup.
                            // Example: loaded "" and itemWeight "0" give quantity "0", so the row
                            // is left out at delivery and kept at pickup.
                            if (!(detailData.getItemType().matches("optional") && strWeight.matches("0") && !MyHelper.getFragmentLocation().matches("pickup"))) {
                                arrayItemData.add(detailData);
                                if (detailData.getItemTracking().matches("1")) {
                                    arrayTrackingItem.add(detailData);
                                }
                            }
                        }
                    }

                } else {
                    // Group delivery path. arrayItemTrackingJobId is rebuilt on each pass through
                    // here, while arrayItemData is filled only if it is null.
                    arrayItemTrackingJobId = new ArrayList<>();
                    // A missing groupJobInfo yields "" here, which throws JSONException, and the
                    // catch then returns 0.
                    objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", ""));
                    if (arrayItemData == null) {
                        arrayItemData = new ArrayList<>();
                        arrayTrackingItem = new ArrayList<>();
                        boolean isItemTracking = false;
                        for (int j = 0; j < arrayConsecutiveDelivery.length(); j++) {
                            JSONObject objCurJobInfo = searchJobDetail(arrayConsecutiveDelivery.getString(j));
                            isItemTracking = false;
                            if (objCurJobInfo != null) {
                                boolean isReturnJobStatus = false;
                                if (objCurJobInfo.has("returnJobStatus")) {
                                    isReturnJobStatus = objCurJobInfo.getString("returnJobStatus").matches("1") ? true : false;
                                }
                                // isReturnButtonVisible changes here only while it is false, so
                                // once a job sets it true, later jobs cannot clear it in this
                                // loop.
                                if (!isReturnButtonVisible) {
                                    isReturnButtonVisible = !isReturnJobStatus;
                                }
                                JSONArray arrItemDetailInfo = new JSONArray(db.getJobItem(arrayConsecutiveDelivery.getString(j), "data"));
                                for (int i = 0; i < arrItemDetailInfo.length(); i++) {
                                    arrItemDetailInfo.getJSONObject(i).put("type", "Items");
                                    PickupItemDetailData detailData = new PickupItemDetailData(arrItemDetailInfo.getJSONObject(i), isReturnJobStatus);
                                    String strWeight = "";
                                    strWeight = detailData.getItemWeightLoaded().matches("") ? detailData.getItemWeight() : detailData.getItemWeightLoaded();
                                    // Unlike the single-job path, optional zero-quantity items are
                                    // dropped whatever the location.
                                    if (!(detailData.getItemType().matches("optional") && strWeight.matches("0"))) {
                                        arrayItemData.add(detailData);
                                        if (detailData.getItemTracking().matches("1")) {
                                            arrayTrackingItem.add(detailData);
                                            isItemTracking = true;
                                        }
                                    }
                                }

                                // A job id is recorded once, after its items, if at least one of
                                // them is tracked.
                                if (isItemTracking) {
                                    arrayItemTrackingJobId.add(arrayConsecutiveDelivery.getString(j));
                                }
                            }
                        }
                    }
                }
                if (arrayTrackingItem.size() > 0) {
                    itemTrackingEnabled = 1;
                } else {
                    itemTrackingEnabled = 2;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return itemTrackingEnabled;
    }

    /**
     * this method is used for checking if return button is disabled or enabled
     */

    public void checkIsReturnButtonEnabled() {
        try {
            // This check only narrows: when the button is already hidden nothing runs, so it
            // cannot show the button again.
            if (isReturnButtonVisible) {
                if (isGroupJob) {
                    // For a group, the first consecutive delivery job with returnJobStatus "1"
                    // hides the button and ends the scan. Jobs that searchJobDetail cannot find
                    // are passed over.
                    for (int j = 0; j < arrayConsecutiveDelivery.length(); j++) {
                        JSONObject objCurJobInfo = searchJobDetail(arrayConsecutiveDelivery.getString(j));
                        if (objCurJobInfo != null) {


                            boolean isReturnJobStatus = false;
                            if (objCurJobInfo.has("returnJobStatus")) {
                                isReturnJobStatus = objCurJobInfo.getString("returnJobStatus").matches("1") ? true : false;
                            }
                            if (isReturnJobStatus) {
                                isReturnButtonVisible = false;
                                break;
                            }
                        }
                    }
                } else {
                    // For a single job, the button is visible unless returnJobStatus is "1". When
                    // the key is absent, the button stays visible.
                    boolean isReturnJobStatus = true;
                    if (currentJobDetail.has("returnJobStatus")) {
                        isReturnJobStatus = currentJobDetail.getString("returnJobStatus").matches("1") ? false : true;
                    }
                    isReturnButtonVisible = isReturnJobStatus;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * this method is used for loading the pickup items of the given job and checking items tracking
     *
     * @param idJobCustomer idJobCustomer
     */
    public int checkMultipleJobPickupItemTracking(String idJobCustomer) {
        try {
            // Uses the same caching as checkItemTracking, but items come from the job's items_json
            // in preferences. No optional-item filter is applied, and the plain
            // PickupItemDetailData constructor is used.
            if (itemTrackingEnabled == 0) {
                // searchJobDetail returns null for an unknown job. The resulting
                // NullPointerException is caught, and 0 is returned.
                JSONObject objCurJobInfo = searchJobDetail(idJobCustomer);
                JSONArray arrItemData = new JSONArray(objCurJobInfo.getString("items_json"));
                if (arrayItemData == null) {
                    arrayItemData = new ArrayList<>();
                    arrayTrackingItem = new ArrayList<>();
                    for (int i = 0; i < arrItemData.length(); i++) {
                        arrItemData.getJSONObject(i).put("type", "Items");
                        PickupItemDetailData detailData = new PickupItemDetailData(arrItemData.getJSONObject(i));
                        arrayItemData.add(detailData);
                        if (detailData.getItemTracking().matches("1")) {
                            arrayTrackingItem.add(detailData);
                        }
                    }
                }
                if (arrayTrackingItem.size() > 0) {
                    itemTrackingEnabled = 1;
                } else {
                    // With no tracked items, consecutivePickupIndex moves on by one. This happens
                    // only when the state was 0, so clearItemDetailData must run before the next
                    // job is checked, or the index does not move again.
                    consecutivePickupIndex++;
                    itemTrackingEnabled = 2;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return itemTrackingEnabled;
    }


    // get particular job details
    public JSONObject searchJobDetail(String jobId) {
        // Each call returns a freshly parsed object, so edits to it are not saved unless the
        // caller writes it back to preferences. Returns null when no job matches, when
        // DoJob.instance is null in the single branch, or on a parse error.
        try {
            if (isGroupJob) {
                // For group jobs, groupJobInfo is re-read into objGroupJob and keys "0" to
                // length()-1 are walked until idJobCustomer matches. String.matches treats jobId
                // as a regular expression, so ids containing regex symbols would not compare
                // literally.
                objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", "{}"));
                for (int i = 0; i < objGroupJob.length(); i++) {
                    JSONObject objCurJobInfo = objGroupJob.getJSONObject("" + i);
                    if (objCurJobInfo.getString("idJobCustomer").matches(jobId)) {
                        return objCurJobInfo;
                    }
                }
            } else {
                // For a single job, the stored jobInfo is returned without comparing jobId.
                if (DoJob.instance != null)
                    return new JSONObject(DoJob.instance.prefJobs.getString("jobInfo", "{}"));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    // get Weight and Cubic Meter
    public Double[] getJobItemWeight(JSONObject objJobDetail) {
        // Returns {weight, cubic} summed over the job's items, where weight is quantity times the
        // per-unit value divided by 1000. Example: two items of quantity 10 at 50 give 0.5 each,
        // 1.0 in total.
        double weight = 0, itemWeight = 0;
        double cubicMeter = 0, itemCubicMeter = 0;
        try {
            // items_json is parsed even at delivery, so it must be present there too. At delivery,
            // the DB data column, read through the db field, then replaces it.
            JSONArray arrJob = new JSONArray(objJobDetail.getString("items_json"));
            if (fragmentLocation.matches("delivery")) {
                arrJob = new JSONArray(db.getJobItem(objJobDetail.getString("idJobCustomer"), "data"));
            }
            for (int i = 0; i < arrJob.length(); i++) {
                JSONObject objItems = arrJob.getJSONObject(i);
                String strItemWeight;
                // Away from delivery, the booked itemWeight and kgperunit are used. At delivery,
                // the loaded quantity wins when it is set, paired with kgperunitUpdated.
                if (!fragmentLocation.matches("delivery")) {
                    strItemWeight = objItems.getString("itemWeight");
                    itemWeight = Double.parseDouble(strItemWeight) * Double.parseDouble(objItems.getString("kgperunit")) / 1000;
                    weight = weight + itemWeight;
                } else {
                    strItemWeight = objItems.getString("itemWeight_loaded").matches("") ? objItems.getString("itemWeight") : objItems.getString("itemWeight_loaded");
                    itemWeight = Double.parseDouble(strItemWeight) * Double.parseDouble(objItems.getString("kgperunitUpdated")) / 1000;
                    weight = weight + itemWeight;
                }
                // Cubic counts only for items that have a cubicType key. Type "1" multiplies the
                // booked itemWeight by cubicMeter, or by cubicMeterUpdated at delivery. Other
                // types multiply the quantity chosen above by cubicMeter.
                if (objItems.has("cubicType")) {
                    if (objItems.getString("cubicType").matches("1")) {
                        if (!fragmentLocation.matches("delivery")) {
                            itemCubicMeter = Double.parseDouble(objItems.getString("itemWeight")) * Double.parseDouble(objItems.getString("cubicMeter"));
                            cubicMeter = cubicMeter + itemCubicMeter;
                        } else {
                            itemCubicMeter = Double.parseDouble(objItems.getString("itemWeight")) * Double.parseDouble(objItems.getString("cubicMeterUpdated"));
                            cubicMeter = cubicMeter + itemCubicMeter;
                        }
                    } else {
                        itemCubicMeter = Double.parseDouble(strItemWeight) * Double.parseDouble(objItems.getString("cubicMeter"));
                        cubicMeter = cubicMeter + itemCubicMeter;
                    }
                }
            }
            return new Double[]{weight, cubicMeter};
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // A failure on any item, even the last one, yields {0.0, 0.0} rather than a partial
            // sum.
            return new Double[]{0.0, 0.0};
        }
    }

    // get Pre Pickup detail by Job ID
    public ArrayList<PickupItemDetailData> getPrePickupDetail(String jobId) {
        try {
            // Unlike the no-arg form, there is no cache check. arrayItemData is rebuilt from the
            // job's items_json, replacing whatever was loaded, while arrayTrackingItem is left as
            // it was.
            JSONObject objCurJobInfo = searchJobDetail(jobId);
            itemType = "prePickup";
            String idJobCustomer = objCurJobInfo.getString("idJobCustomer");
            String str = objCurJobInfo.getString("items_json");
            JSONArray arrItemData = new JSONArray(str);
            arrayItemData = new ArrayList<>();
            boolean isconditionReport = false;

            for (int i = 0; i < arrItemData.length(); i++) {
                arrItemData.getJSONObject(i).put("type", "Items");
                PickupItemDetailData detailData = new PickupItemDetailData(arrItemData.getJSONObject(i));
                arrayItemData.add(detailData);
            }
            itemTypeText = "Pre Pickup Item Condition Report" + " (" + jobId + " - " + objCurJobInfo.getString("job_Number") + ")";
            itemImageName = "PreP_";
            arrayItemTypeData = new ArrayList<>();

            // supplierConditionReport defaults to "1" when it is absent, null or "[]", so the
            // report is built unless the job holds another value. Rows with prePickup "1" are
            // picked.
            if (checkStringIsNull(objCurJobInfo, "supplierConditionReport", "1").matches("1")) {
                for (int i = 0; i < arrayItemData.size(); i++) {
                    if (arrayItemData.get(i).getPrePickup().matches("1")) {
                        arrayItemTypeData.add(arrayItemData.get(i));
                        isconditionReport = true;
                    }
                }
            }
            // Status "40" is set through doJobContext only when at least one row was picked.
            if (isconditionReport) {
                doJobContext.setJobStatus(idJobCustomer, "40");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // On an exception, the field is returned as it stood, which may be the previous report's
        // list or null.
        return arrayItemTypeData;
    }

    // get Pre Pickup detail of the current job
    public ArrayList<PickupItemDetailData> getPrePickupDetail() {
        try {
            // Cached: when itemType is already "prePickup", the stored list is returned untouched.
            // Otherwise rows are picked from the loaded arrayItemData, which must be non-null.
            if (itemType.matches("prePickup")) {
            } else {
                itemType = "prePickup";
                String idJobCustomer = currentJobDetail.getString("idJobCustomer");
                itemTypeText = "Pre Pickup Item Condition Report";
                itemImageName = "PreP_";
                arrayItemTypeData = new ArrayList<>();
                boolean isconditionReport = false;

                if (checkStringIsNull(currentJobDetail, "supplierConditionReport", "1").matches("1")) {
                    // Rows are not filtered by row type here, unlike in the post-pickup form.
                    for (int i = 0; i < arrayItemData.size(); i++) {
                        if (arrayItemData.get(i).getPrePickup().matches("1")) {
                            arrayItemTypeData.add(arrayItemData.get(i));
                            isconditionReport = true;
                        }
                    }
                }
                if (isconditionReport) {
                    doJobContext.setJobStatus(idJobCustomer, "40");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return arrayItemTypeData;
    }

    // get Post Pickup detail of the current job
    public ArrayList<PickupItemDetailData> getPostPickupDetail() {
        try {
            // Follows the same cache rule as the pre-pickup getter, keyed on "postPickup". Picked
            // rows must be Items with postPickup "1", and a match sets status "41".
            if (itemType.matches("postPickup")) {
            } else {
                itemType = "postPickup";
                itemImageName = "PostP_";
                itemTypeText = "Post Pickup Item Condition Report";
                String idJobCustomer = currentJobDetail.getString("idJobCustomer");
                arrayItemTypeData = new ArrayList<>();
                boolean isConditionReport = false;
                if (checkStringIsNull(currentJobDetail, "supplierConditionReport", "1").matches("1")) {
                    for (int i = 0; i < arrayItemData.size(); i++) {
                        if (arrayItemData.get(i).getRowType().matches("Items") && arrayItemData.get(i).getPostPickup().matches("1")) {
                            arrayItemTypeData.add(arrayItemData.get(i));
                            isConditionReport = true;
                        }
                    }
                }
                if (isConditionReport) {
                    doJobContext.setJobStatus(idJobCustomer, "41");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return arrayItemTypeData;

    }


    // get Post Pickup detail by Job ID
    public ArrayList<PickupItemDetailData> getPostPickupDetail(String jobId) {
        try {
            // Rebuilds arrayItemData from items_json like the pre-pickup form, so a call replaces
            // the rows the next getter will use. Picked rows need postPickup "1" and set status
            // "41".
            JSONObject objCurJobInfo = searchJobDetail(jobId);
            itemType = "postPickup";
            String idJobCustomer = objCurJobInfo.getString("idJobCustomer");
            String str = objCurJobInfo.getString("items_json");
            JSONArray arrItemData = new JSONArray(str);
            arrayItemData = new ArrayList<>();
            boolean isconditionReport = false;
            for (int i = 0; i < arrItemData.length(); i++) {
                arrItemData.getJSONObject(i).put("type", "Items");
                PickupItemDetailData detailData = new PickupItemDetailData(arrItemData.getJSONObject(i));
                arrayItemData.add(detailData);
            }

            itemTypeText = "Post Pickup Item Condition Report" + " (" + jobId + " - " + objCurJobInfo.getString("job_Number") + ")";
            itemImageName = "PostP_";
            arrayItemTypeData = new ArrayList<>();

            if (checkStringIsNull(objCurJobInfo, "supplierConditionReport", "1").matches("1")) {
                for (int i = 0; i < arrayItemData.size(); i++) {
                    if (arrayItemData.get(i).getPostPickup().matches("1")) {
                        arrayItemTypeData.add(arrayItemData.get(i));
                        isconditionReport = true;
                    }
                }
            }
            if (isconditionReport) {
                doJobContext.setJobStatus(idJobCustomer, "41");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return arrayItemTypeData;
    }

    // get Pre Delivery detail of the loaded items
    public ArrayList<PickupItemDetailData> getPreDeliveryDetail() {

        try {
            // Cached on itemType "preDelivery". The report flag is the customerConditionReport of
            // the job owning the first row, so arrayItemData must not be empty. With no rows,
            // get(0) throws, the catch returns the fresh empty list, and later calls keep
            // returning it until itemType changes.
            if (itemType.matches("preDelivery")) {
            } else {
                itemType = "preDelivery";
                itemImageName = "PreD_";
                itemTypeText = "Pre Delivery Item Condition Report";
                JSONArray arrIDSidJobCustomer = new JSONArray();
                String prevIDJobCustomer = "";
                arrayItemTypeData = new ArrayList<>();

                if (checkStringIsNull(searchJobDetail(arrayItemData.get(0).getJobId()), "customerConditionReport", "1").matches("1")) {
                    for (int i = 0; i < arrayItemData.size(); i++) {
                        if (arrayItemData.get(i).getPreDelivery().matches("1")) {
                            arrayItemTypeData.add(arrayItemData.get(i));
                            // A job id is recorded when it differs from the previous picked row's
                            // job, so rows grouped by job give one status call per job. Example:
                            // picked rows of jobs A, A, B record A and B.
                            if (!prevIDJobCustomer.matches(arrayItemData.get(i).getJobId())) {
                                prevIDJobCustomer = arrayItemData.get(i).getJobId();
                                arrIDSidJobCustomer.put(prevIDJobCustomer);
                            }
                        }
                    }
                }
                // Status "44" is set for each recorded job.
                for (int i = 0; i < arrIDSidJobCustomer.length(); i++) {
                    doJobContext.setJobStatus(arrIDSidJobCustomer.getString(i), "44");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return arrayItemTypeData;
    }


    // get Post Delivery detail of the loaded items
    public ArrayList<PickupItemDetailData> getPostDeliveryDetail() {
        try {
            if (itemType.matches("postDelivery")) {
            } else {

                itemType = "postDelivery";
                itemImageName = "PostD_";
                itemTypeText = "Post Delivery Item Condition Report";
                JSONArray arrIDSidJobCustomer = new JSONArray();
                String prevIDJobCustomer = "";
                arrayItemTypeData = new ArrayList<>();


                // Same flow as the pre-delivery getter, keyed on "postDelivery". It picks Items
                // rows with postDelivery "1" and sets status "45" for each recorded job.
                if (checkStringIsNull(searchJobDetail(arrayItemData.get(0).getJobId()), "customerConditionReport", "1").matches("1")) {
                    for (int i = 0; i < arrayItemData.size(); i++) {
                        if (arrayItemData.get(i).getRowType().matches("Items") && arrayItemData.get(i).getPostDelivery().matches("1")) {
                            arrayItemTypeData.add(arrayItemData.get(i));
                            if (!prevIDJobCustomer.matches(arrayItemData.get(i).getJobId())) {
                                prevIDJobCustomer = arrayItemData.get(i).getJobId();
                                arrIDSidJobCustomer.put(prevIDJobCustomer);
                            }

                        }
                    }
                }
                for (int i = 0; i < arrIDSidJobCustomer.length(); i++) {
                    doJobContext.setJobStatus(arrIDSidJobCustomer.getString(i), "45");
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return arrayItemTypeData;
    }

    // get item serial key changed list
    public ArrayList<PickupItemDetailData> getChangedSerialKeyDetail() {
        // Returns the tracked rows whose newSerialKey is non-empty, as the same objects.
        // arrayTrackingItem must already be loaded, and there is no try/catch here.
        ArrayList<PickupItemDetailData> arrSerialChangedList = new ArrayList<>();
        for (int i = 0; i < arrayTrackingItem.size(); i++) {
            if (!arrayTrackingItem.get(i).getNewSerialKey().matches("")) {
                arrSerialChangedList.add(arrayTrackingItem.get(i));
            }
        }
        return arrSerialChangedList;
    }

    //set DT pickup checklist data
    public boolean checkDTPickupChecklist(JSONObject objCurJobInfo) {
        // Needs the dtPickupChecklistId key to be present and not "0"; otherwise it returns false
        // and changes no state. On success, dtCustomerId, dtTitle, dtImageName, dtChecklistID,
        // dtSubtitle and arrayDTChecklist describe this job's checklist.
        try {
            if (objCurJobInfo.has("dtPickupChecklistId") && !objCurJobInfo.getString("dtPickupChecklistId").matches("0")) {
                dtCustomerId = objCurJobInfo.getString("idJobCustomer");
                dtTitle = "PICKUP CHECKLIST" + " (" + objCurJobInfo.getString("job_Number");
                dtImageName = "pickup";
                dtChecklistID = objCurJobInfo.getString("dtPickupChecklistId");
                dtSubtitle = "To be filled by Supplier";
                arrayDTChecklist = new ArrayList<>();

                // Status "42" is set before the checklist rows are read, so it is sent even if
                // reading them then fails.
                doJobContext.setJobStatus(dtCustomerId, "42");

                Cursor cursor = db.getDTChecklist(dtChecklistID);
                // With no stored checklist row, the method still returns true, with an empty
                // arrayDTChecklist.
                if (cursor.getCount() > 0) {
                    String dtPickupData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                    JSONArray arrItemData = new JSONArray(dtPickupData);
                    for (int i = 0; i < arrItemData.length(); i++) {
                        DTChecklistData detailData = new DTChecklistData(arrItemData.getJSONObject(i));
                        arrayDTChecklist.add(detailData);
                    }
                }
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Reached on an unusable id or after an exception. After an exception, the fields set
        // before it keep their new values.
        return false;
    }

    //set DT delivery checklist data
    public boolean checkDTDeliveryChecklist(JSONObject objCurJobInfo) {
        // Group jobs return false once dtConsecutiveIndex reaches the number of consecutive
        // deliveries. The entry test needs the dtDeliveryChecklistId key to be present and not
        // "0".
        // The single-job branch reads currentJobDetail and ignores the argument.
        try {
            if (isGroupJob) {
                if (dtConsecutiveIndex == arrayConsecutiveDelivery.length()) {
                    return false;
                } else {
                    // groupJobInfo is read into objGroupJob. When it is missing, the "" default
                    // throws and the method returns false.
                    objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", ""));
                    if (objCurJobInfo.has("dtDeliveryChecklistId") && !objCurJobInfo.getString("dtDeliveryChecklistId").matches("0")) {
                        dtCustomerId = objCurJobInfo.getString("idJobCustomer");
                        // Status "47" is set before the checklist rows are read.
                        doJobContext.setJobStatus(dtCustomerId, "47");

                        dtTitle = "DELIVERY CHECKLIST" + " (" + dtCustomerId + ")";
                        dtImageName = "delivery";
                        dtChecklistID = objCurJobInfo.getString("dtDeliveryChecklistId");
                        dtSubtitle = "To be filled by Customer";
                        arrayDTChecklist = new ArrayList<>();

                        Cursor cursor = db.getDTChecklist(dtChecklistID);
                        if (cursor.getCount() > 0) {
                            String dtDeliveryData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                            JSONArray arrItemData = new JSONArray(dtDeliveryData);
                            for (int i = 0; i < arrItemData.length(); i++) {
                                DTChecklistData detailData = new DTChecklistData(arrItemData.getJSONObject(i));
                                arrayDTChecklist.add(detailData);
                            }
                        }
                        cursor.close();
                        return true;
                    }
                }
            } else {
                if (currentJobDetail.has("dtDeliveryChecklistId") && !currentJobDetail.getString("dtDeliveryChecklistId").matches("0")) {
                    dtTitle = "DELIVERY CHECKLIST";
                    dtImageName = "delivery";
                    dtChecklistID = currentJobDetail.getString("dtDeliveryChecklistId");
                    dtSubtitle = "To be filled by Customer";
                    arrayDTChecklist = new ArrayList<>();

                    dtCustomerId = currentJobDetail.getString("idJobCustomer");
                    doJobContext.setJobStatus(dtCustomerId, "47");

                    Cursor cursor = db.getDTChecklist(dtChecklistID);
                    if (cursor.getCount() > 0) {
                        String dtDeliveryData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                        JSONArray arrItemData = new JSONArray(dtDeliveryData);
                        for (int i = 0; i < arrItemData.length(); i++) {
                            DTChecklistData detailData = new DTChecklistData(arrItemData.getJSONObject(i));
                            arrayDTChecklist.add(detailData);
                        }
                    }
                    cursor.close();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }


    /**
     * this method is used for checking if there are any checkList&tcFrag data items present and replacing it with DeliveryFrag and also updating value of dtConsecutiveIndex
     *
     * @return "DTTermCondition" when the next checklist is shown, otherwise ""
     */
    public String checkGroupDTFragment() {
        // Advances within checkListAndTCData first; dtConsecutiveIndex moves on only once the last
        // entry has been reached. Example: with size 3 and index 1, the index becomes 2 and a new
        // screen opens. The next call finds 2 > 2 false and raises dtConsecutiveIndex.
        if (checkListAndTCData != null) {
            if (checkListAndTCData.size() - 1 > checkListAndTCDataIndex) {
                checkListAndTCDataIndex++;
                // Stored proof images are cleared so the next checklist screen starts without the
                // previous entry's images.
                DoJob.instance.getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit().putString("proofImages", "").apply();
                // The same DeliveryTypeFragment is shown again for the new index.
                DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                return "DTTermCondition";
            }
        }
        dtConsecutiveIndex++;
        return "";
    }


    //set DT pickup Terms & Condition data
    public boolean checkDTPickupTermsAndCondition(JSONObject objCurJobInfo) {
        try {
            // Needs dtPickupTermCondId to be present and not "0". It sets status "43", then loads
            // the terms text into dtTermCon, or "" when no row exists. arrayDTChecklist is
            // emptied.
            if (objCurJobInfo.has("dtPickupTermCondId") && !objCurJobInfo.getString("dtPickupTermCondId").matches("0")) {
                dtCustomerId = objCurJobInfo.getString("idJobCustomer");
                dtTitle = "PICKUP TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number");
                dtTCImageName = "DT_PTC";
                dtChecklistID = objCurJobInfo.getString("dtPickupTermCondId");
                dtSubtitle = "To be filled by Supplier";
                doJobContext.setJobStatus(dtCustomerId, "43");

                arrayDTChecklist = new ArrayList<>();
                Cursor cursor = db.getDTTermAndConditionDetail(dtChecklistID);
                if (cursor.getCount() > 0) {
                    dtTermCon = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                } else {
                    dtTermCon = "";
                }
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }


    //set DT Delivery Terms & Condition data
    public boolean checkDTDeliveryTermsAndCondition(JSONObject objCurJobInfo) {
        try {
            // Group jobs follow the delivery checklist rule: false once dtConsecutiveIndex equals
            // the number of consecutive deliveries, otherwise the argument's dtDeliveryTermCondId
            // is used. The single-job branch reads currentJobDetail and ignores the argument.
            // Status "48" is set when terms exist.
            if (isGroupJob) {
                if (dtConsecutiveIndex == arrayConsecutiveDelivery.length()) {
                    return false;
                } else {
                    objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", ""));
                    if (objCurJobInfo.has("dtDeliveryTermCondId") && !objCurJobInfo.getString("dtDeliveryTermCondId").matches("0")) {
                        dtCustomerId = objCurJobInfo.getString("idJobCustomer");
                        doJobContext.setJobStatus(dtCustomerId, "48");
                        dtTitle = "DELIVERY TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number");
                        dtTCImageName = "DT_DTC";
                        dtChecklistID = objCurJobInfo.getString("dtDeliveryTermCondId");
                        dtSubtitle = "To be filled by Customer";
                        arrayDTChecklist = new ArrayList<>();
                        Cursor cursor = db.getDTTermAndConditionDetail(dtChecklistID);
                        if (cursor.getCount() > 0) {
                            dtTermCon = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                        } else {
                            dtTermCon = "";
                        }
                        cursor.close();
                        return true;
                    }
                }
            } else {
                if (currentJobDetail.has("dtDeliveryTermCondId") && !currentJobDetail.getString("dtDeliveryTermCondId").matches("0")) {
                    dtTitle = "DELIVERY TERMS & CONDITION";
                    dtTCImageName = "DT_DTC";
                    dtChecklistID = currentJobDetail.getString("dtDeliveryTermCondId");
                    dtSubtitle = "To be filled by Customer";
                    arrayDTChecklist = new ArrayList<>();

                    dtCustomerId = currentJobDetail.getString("idJobCustomer");
                    doJobContext.setJobStatus(dtCustomerId, "48");

                    Cursor cursor = db.getDTTermAndConditionDetail(dtChecklistID);
                    if (cursor.getCount() > 0) {
                        dtTermCon = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                    } else {
                        dtTermCon = "";
                    }
                    cursor.close();
                    return true;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets the item cache so the next tracking check reloads rows from storage and the no-arg
     * report getters rebuild. dtChecklistID is emptied as well. Call it when moving on to another
     * job.
     */
    public void clearItemDetailData() {
        itemTrackingEnabled = 0;
        arrayTrackingItem = null;
        arrayItemData = null;
        arrayItemTypeData = null;
        itemType = "";
        dtChecklistID = "";
    }


    /**
     * this method is used for getting depot AddressData of delivery type return by filteration
     *
     * @param context context
     */
    public void setDeliveryReturnTypeDetail(Context context, String deliveryReturnTypes) {
        // deliveryReturnTypes is a comma-separated list. "return_to_supplier" adds the supplier of the
        // first job in arrayChangeItemJobId, which must not be empty. Any other id loads every
        // depot from the local database, once no matter how many such ids appear. Example:
        // "return_to_supplier,5,7" gives the supplier plus all depots. Entries without a contact
        // id are dropped.
        try {
            // Starts over on each call: the item index goes back to 0 and the destination list is
            // replaced.
            jobDeliverItemIndex = 0;
            arrayDepotDetail = new ArrayList<>();
            boolean isSetDepotLocalDb = false;
            String returnTypes[] = deliveryReturnTypes.split(",");
            for (int i = 0; i < returnTypes.length; i++) {
                // matches needs the whole token, so a token with spaces around it, such as "
                // return_to_supplier", falls into the depot branch.
                if (returnTypes[i].matches("return_to_supplier")) {
                    JSONObject objCurJobInfo = searchJobDetail(arrayChangeItemJobId.get(0));
                    DepotAddressData depotAddressData = new DepotAddressData();
                    // The supplier entry is built from the job's Supplier_ fields and
                    // pickup_address, with lot "0" and an empty postcode and suburb.
                    depotAddressData.setLocationId(objCurJobInfo.getString("Supplier_LocationId"));
                    depotAddressData.setLotNumber("0");
                    depotAddressData.setDepotName(objCurJobInfo.getString("supplierCompany"));
                    depotAddressData.setPostCode("");
                    depotAddressData.setSuburbId("");
                    depotAddressData.setStateName(objCurJobInfo.getString("Supplier_state"));
                    depotAddressData.setGpsCoordinates(objCurJobInfo.getString("supplierGPSCoordinates"));
                    depotAddressData.setFullAddress(objCurJobInfo.getString("pickup_address"));
                    depotAddressData.setDepotContactId(checkStringIsNull(objCurJobInfo, "supplierContactId", ""));
                    depotAddressData.setDepotAddressType("supplier");

                    if (!depotAddressData.getDepotContactId().matches("")) {
                        arrayDepotDetail.add(depotAddressData);
                    }
                } else {

                    // isSetDepotLocalDb keeps the depot table from being added twice when several
                    // depot tokens appear.
                    if (!isSetDepotLocalDb) {
                        DB db = DB.getInstance(context);
                        Cursor cursor = db.getDepotAddress();
                        // Each stored depot row holds a JSON object in its data column, which
                        // setDepotAddressData maps.
                        while (cursor.moveToNext()) {
                            JSONObject objDepoDetail = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                            DepotAddressData depotAddressData = setDepotAddressData(objDepoDetail);
                            if (!depotAddressData.getDepotContactId().matches("")) {
                                arrayDepotDetail.add(depotAddressData);
                            }
                        }
                        cursor.close();
                        isSetDepotLocalDb = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Maps one stored depot JSON to DepotAddressData. Missing or null keys become "", depotTag
     * defaults to "Depot Name", and the entry is typed "depot". On an error, the partly filled
     * object is still returned.
     */
    private DepotAddressData setDepotAddressData(JSONObject objDepoDetail) {
        DepotAddressData depotAddressData = new DepotAddressData();
        try {
            depotAddressData.setDepotContactId(checkStringIsNull(objDepoDetail, "depotContactId", ""));
            depotAddressData.setDepotAddress(checkStringIsNull(objDepoDetail, "depotAddress", ""));
            depotAddressData.setDepotName(checkStringIsNull(objDepoDetail, "depotName", ""));
            depotAddressData.setFullAddress(checkStringIsNull(objDepoDetail, "fullAddress", ""));
            depotAddressData.setGpsCoordinates(checkStringIsNull(objDepoDetail, "gpsCoordinates", ""));
            depotAddressData.setLocationId(checkStringIsNull(objDepoDetail, "locationId", ""));
            depotAddressData.setLotNumber(checkStringIsNull(objDepoDetail, "lotNumber", ""));
            depotAddressData.setPostCode(checkStringIsNull(objDepoDetail, "postCode", ""));
            depotAddressData.setStateName(checkStringIsNull(objDepoDetail, "stateName", ""));
            depotAddressData.setSuburbId(checkStringIsNull(objDepoDetail, "suburbId", ""));
            depotAddressData.setDepotTag(checkStringIsNull(objDepoDetail, "depotTag", "Depot Name"));
            depotAddressData.setDepotAddressType("depot");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return depotAddressData;
    }


    /**
     * Returns the key's value as a string when the key exists, is not JSON null and is not the
     * literal "[]"; otherwise it returns defaultValue. Example: {"a":null} or {"a":"[]"} give the
     * default, and {"a":5} gives "5". A null object is caught and also gives the default.
     */
    public static String checkStringIsNull(JSONObject objItem, String tag, String defaultValue) {
        try {
            if (objItem.has(tag) && !objItem.isNull(tag) && !objItem.getString(tag).equals("[]")) {
                defaultValue = objItem.getString(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return defaultValue;
    }


    /**
     * Writes edited custom field values back to the DB column named by jobCustomFields, one job at
     * a time. Rows must be grouped by job in the same order as arrIdJobCustomer. Example: rows
     * A:f1, A:f2, B:f3 with ids [A, B]. Pass 0 updates f1 and f2 in A's array and writes it when
     * B's row appears. Pass 1 updates f3, and the final write stores B.
     */
    public void updateCustomFieldDb(ItemStateAndQuantityManager itemStateAndQuantityManager, DB db, JSONArray arrIdJobCustomer, String jobCustomFields) {
        String prevIdJobCustomer;
        JSONArray arrActualJobCustomerFields = new JSONArray();
        try {
            int len = 0;
            // Both branches take the first row's job id, so the starting job is that of row 0
            // whatever its type. An empty row array throws and is caught.
            if (itemStateAndQuantityManager.pickupItemDetailData[len].getRowType().matches("Items")) {
                prevIdJobCustomer = itemStateAndQuantityManager.pickupItemDetailData[len].getJobId();
            } else {
                prevIdJobCustomer = itemStateAndQuantityManager.pickupItemDetailData[len].getJobId();
            }

            for (int j = 0; j < arrIdJobCustomer.length(); j++) {
                String customField = db.getJobItem(arrIdJobCustomer.getString(j), jobCustomFields);
                if (customField != null && !customField.matches("")) {
                    arrActualJobCustomerFields = new JSONArray(customField);
                    // len carries over between passes, so each pass resumes at the first row of
                    // the next job.
                    for (int i = len; i < itemStateAndQuantityManager.pickupItemDetailData.length; i++) {
                        if (itemStateAndQuantityManager.pickupItemDetailData[i].getRowType().matches("CustomFields")) {
                            if (prevIdJobCustomer.matches(itemStateAndQuantityManager.pickupItemDetailData[i].getJobId())) {
                                for (int k = 0; k < arrActualJobCustomerFields.length(); k++) {
                                    // Stored CustomItemsData fields are matched by customFieldId;
                                    // fields from other tables are matched by id.
                                    String ID = jobCustomFields.matches("CustomItemsData") ? arrActualJobCustomerFields.getJSONObject(k).getString("customFieldId") : arrActualJobCustomerFields.getJSONObject(k).getString("id");
                                    if (ID.matches(itemStateAndQuantityManager.pickupItemDetailData[i].getCustomFieldId())) {
                                        // Both Value and itemWeight_loaded receive the edited
                                        // value.
                                        arrActualJobCustomerFields.getJSONObject(k).put("Value", itemStateAndQuantityManager.pickupItemDetailData[i].getItemWeightLoaded());
                                        arrActualJobCustomerFields.getJSONObject(k).put("itemWeight_loaded", itemStateAndQuantityManager.pickupItemDetailData[i].getItemWeightLoaded());
                                    }
                                }
                            } else {
                                prevIdJobCustomer = itemStateAndQuantityManager.pickupItemDetailData[i].getJobId();
                                // Meeting another job's row writes the current job's array and
                                // ends this pass.
                                db.updateJobItems(arrIdJobCustomer.getString(j), arrActualJobCustomerFields.toString(), jobCustomFields);
                                len = i;
                                break;
                            }
                        }
                    }
                }
            }
            // The last job's array is written here because no following row triggers its write.
            // For a single job, this is the only write.
            db.updateJobItems(arrIdJobCustomer.getString(arrIdJobCustomer.length() - 1), arrActualJobCustomerFields.toString(), jobCustomFields);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends only when some custom field changed, passing the array as its JSON string. The
     * supplier and customer location ids come from the job of the first row, so one pair goes with
     * the whole request even when it spans several jobs.
     */
    public void requestCustomFieldUpdate(String updatedBy, Request request, PickupItemDetailData[] pickupItemDetailData) {
        try {
            JSONArray arrUpdateCustomField = getUpdatedCustomField(pickupItemDetailData);
            if (arrUpdateCustomField.length() > 0) {
                JSONObject objCurJobInfo = searchJobDetail(pickupItemDetailData[0].getJobId());
                request.updateCustomField(updatedBy, arrUpdateCustomField + "", objCurJobInfo.getString("Supplier_LocationId"), objCurJobInfo.getString("Customer_LocationId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * this method is used for collecting the checklist and terms & condition data of the jobs
     * for the given type i.e pickup, delivery, pickupRiskAssessment, deliveryRiskAssessment
     **/

    public void setDeliveryTypeData(String checklistType) {
        try {
            // Comma-terminated list of job ids to skip, for example "12,40,". It is filled only
            // for "delivery".
            StringBuilder excludedJobIds = new StringBuilder();
            JSONArray arrJobIds = new JSONArray();
            // These flags are reset per call and then overwritten per job, so afterwards they hold
            // the values of the last job that set them.
            isCheckList = false;
            isTermAndCond = false;
            // arrayEmailDeliveryTypes and checkListAndTCData are not cleared here, so repeated
            // calls add to them. replaceRiskAssessmentFrag sets checkListAndTCData to null first.
            if (arrayEmailDeliveryTypes == null) {
                arrayEmailDeliveryTypes = new ArrayList<>();
            }
            // Job selection: pickup uses the consecutive pickups, else the current job. The two
            // risk assessment types use only the current job. Any other type uses the consecutive
            // deliveries, else the current job.
            if (checklistType.matches("pickup")) {
                if (arrayConsecutivePickup.length() > 0) {
                    arrJobIds = arrayConsecutivePickup;
                } else {
                    arrJobIds.put(currentJobDetail.getString("idJobCustomer"));
                }
            } else if (checklistType.matches("pickupRiskAssessment")) {
                //fetching delivery type from single Job
                arrJobIds.put(currentJobDetail.getString("idJobCustomer"));
            } else if (checklistType.matches("deliveryRiskAssessment")) {
                //fetching delivery type from single Job
                arrJobIds.put(currentJobDetail.getString("idJobCustomer"));
            } else {
                if (arrayConsecutiveDelivery.length() > 0) {
                    arrJobIds = arrayConsecutiveDelivery;
                } else {
                    arrJobIds.put(currentJobDetail.getString("idJobCustomer"));
                }
                // Group delivery handling starts again from the first job.
                dtConsecutiveIndex = 0;

                // get uncheck jobIds
                if (arrayChangeItemJobId != null) {
                    if (checklistType.matches("delivery")) {
                        for (String jobId : arrayChangeItemJobId) {
                            excludedJobIds.append(jobId).append(",");
                        }
                    }
                }
            }

            // The exclusion test below wraps both sides in commas to stop partial matches. With
            // ",12,40,", the id 4 tests ",4," and is not excluded, while 40 is.
            for (int i = 0; i < arrJobIds.length(); i++) {
                // a JSON error on one job doesn't stop the others
                try {
                    // check for uncheck job id
                    if (!("," + excludedJobIds).contains("," + arrJobIds.getString(i) + ",")) {
                        // A job that searchJobDetail cannot find yields null and a
                        // NullPointerException. The inner catch takes only JSONException, so the
                        // outer catch ends the loop for the remaining jobs too.
                        JSONObject objCurJobInfo = searchJobDetail(arrJobIds.getString(i));
                        // Jobs with an empty deliveryTypeId are skipped.
                        if (!objCurJobInfo.getString("deliveryTypeId").matches("")) {

                            if (checklistType.matches("pickup")) {
                                // The pickup and delivery checks also set dt fields and job
                                // statuses. The terms call runs second, so when both exist, the
                                // shared fields such as dtTitle and dtChecklistID end with the
                                // terms values.
                                isCheckList = checkDTPickupChecklist(objCurJobInfo);
                                isTermAndCond = checkDTPickupTermsAndCondition(objCurJobInfo);
                                if (isCheckList && !arrayEmailDeliveryTypes.contains("pCL")) {
                                    arrayEmailDeliveryTypes.add("pCL");
                                }
                                if (isTermAndCond & !arrayEmailDeliveryTypes.contains("pTC")) {
                                    arrayEmailDeliveryTypes.add("pTC");
                                }
                            } else {
                                if (checklistType.matches("pickupRiskAssessment") || checklistType.matches("deliveryRiskAssessment")) {

                                    if (objCurJobInfo.has("DeliveryChecklistData")) {
                                        // DeliveryChecklistData is a JSON string inside the job,
                                        // and an empty id in it means that part is absent.
                                        JSONObject objDeliveryChecklistData = new JSONObject(objCurJobInfo.getString("DeliveryChecklistData"));
                                        if (checklistType.matches("pickupRiskAssessment")) {
                                            // true means have data
                                            isCheckList = !objDeliveryChecklistData.getString("riskAssessmentPickupChecklistId").matches("");
                                            isTermAndCond = !objDeliveryChecklistData.getString("riskAssessmentPickupTermConditionId").matches("");
                                            if (isCheckList && !arrayEmailDeliveryTypes.contains("pRACL")) {
                                                arrayEmailDeliveryTypes.add("pRACL");
                                            }
                                            if (isTermAndCond && !arrayEmailDeliveryTypes.contains("pRATC")) {
                                                arrayEmailDeliveryTypes.add("pRATC");
                                            }
                                        } else {
                                            // true means have data
                                            isCheckList = !objDeliveryChecklistData.getString("riskAssessmentDeliveryChecklistId").matches("");
                                            isTermAndCond = !objDeliveryChecklistData.getString("riskAssessmentDeliveryTermConditionId").matches("");
                                            if (isCheckList && !arrayEmailDeliveryTypes.contains("dRACL")) {
                                                arrayEmailDeliveryTypes.add("dRACL");
                                            }
                                            if (isTermAndCond && !arrayEmailDeliveryTypes.contains("dRATC")) {
                                                arrayEmailDeliveryTypes.add("dRATC");
                                            }
                                        }
                                    }
                                } else {
                                    isCheckList = checkDTDeliveryChecklist(objCurJobInfo);
                                    isTermAndCond = checkDTDeliveryTermsAndCondition(objCurJobInfo);
                                    if (isCheckList && !arrayEmailDeliveryTypes.contains("dCL")) {
                                        arrayEmailDeliveryTypes.add("dCL");
                                    }
                                    if (isTermAndCond && !arrayEmailDeliveryTypes.contains("dTC")) {
                                        arrayEmailDeliveryTypes.add("dTC");
                                    }
                                }
                            }
                            if (checkListAndTCData == null) {
                                checkListAndTCData = new ArrayList<>();
                            }
                            if (arrayDeliveryTypeId == null) {
                                arrayDeliveryTypeId = new ArrayList<>();
                            }
                            // Jobs with neither part add nothing. If the deliveryTypeId is already
                            // present, this job is appended to that entry's comma list unless it
                            // is already in it. A new deliveryTypeId gets its own entry through
                            // setChecklistData.
                            if (isCheckList || isTermAndCond) {
                                if (checkListAndTCData.size() > 0) {
                                    if (arrayDeliveryTypeId.contains(objCurJobInfo.getString("deliveryTypeId"))) {
                                        int index = arrayDeliveryTypeId.indexOf(objCurJobInfo.getString("deliveryTypeId"));
                                        if (!("," + checkListAndTCData.get(index).getIdJobCustomer() + ",").contains("," + objCurJobInfo.getString("idJobCustomer") + ",")) {
                                            checkListAndTCData.get(index).setIdJobCustomer(checkListAndTCData.get(index).getIdJobCustomer() + "," + objCurJobInfo.getString("idJobCustomer"));
                                        }
                                    } else {
                                        setChecklistData(checklistType, objCurJobInfo);
                                    }
                                } else {
                                    setChecklistData(checklistType, objCurJobInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one CheckListAndTCData for the job and appends it. The deliveryTypeId is added to
     * arrayDeliveryTypeId first to keep the two lists in step. Delivery and delivery risk
     * assessment take the customer address and company; pickup and pickup risk assessment take the
     * supplier's.
     */
    private void setChecklistData(String checklistType, JSONObject objCurJobInfo) {
        try {
            arrayDeliveryTypeId.add(objCurJobInfo.getString("deliveryTypeId"));
            CheckListAndTCData checkListData = new CheckListAndTCData();
            if (checklistType.matches("delivery")) {
                checkListData.setCheckListId(objCurJobInfo.getString("dtDeliveryChecklistId"));
                checkListData.setTermAndCondId(objCurJobInfo.getString("dtDeliveryTermCondId"));
                checkListData.setLocationAddress(objCurJobInfo.getString("Customer_Address"));
                checkListData.setSupplierCompany(objCurJobInfo.getString("customerCompany"));

            } else if (checklistType.matches("pickup")) {
                checkListData.setCheckListId(objCurJobInfo.getString("dtPickupChecklistId"));
                checkListData.setTermAndCondId(objCurJobInfo.getString("dtPickupTermCondId"));
                checkListData.setLocationAddress(objCurJobInfo.getString("Supplier_Address"));
                checkListData.setSupplierCompany(objCurJobInfo.getString("supplierCompany"));

            } else if (checklistType.matches("pickupRiskAssessment")) {
                JSONObject objCurJobInfo_DeliveryChecklistData = new JSONObject(objCurJobInfo.getString("DeliveryChecklistData"));
                checkListData.setCheckListId(objCurJobInfo_DeliveryChecklistData.getString("riskAssessmentPickupChecklistId"));
                checkListData.setTermAndCondId(objCurJobInfo_DeliveryChecklistData.getString("riskAssessmentPickupTermConditionId"));
                checkListData.setLocationAddress(objCurJobInfo.getString("Supplier_Address"));
                checkListData.setSupplierCompany(objCurJobInfo.getString("supplierCompany"));

            } else {
                // This final branch covers deliveryRiskAssessment and any other type not matched
                // above, reading the ids from the nested DeliveryChecklistData.
                JSONObject objCurJobInfo_DeliveryChecklistData = new JSONObject(objCurJobInfo.getString("DeliveryChecklistData"));
                checkListData.setCheckListId(objCurJobInfo_DeliveryChecklistData.getString("riskAssessmentDeliveryChecklistId"));
                checkListData.setTermAndCondId(objCurJobInfo_DeliveryChecklistData.getString("riskAssessmentDeliveryTermConditionId"));
                checkListData.setLocationAddress(objCurJobInfo.getString("Customer_Address"));
                checkListData.setSupplierCompany(objCurJobInfo.getString("customerCompany"));

            }

            checkListData.setDeliveryTypeId(objCurJobInfo.getString("deliveryTypeId"));
            checkListData.setIdJobCustomer(objCurJobInfo.getString("idJobCustomer"));
            checkListData.setCheckListType(checklistType);
            checkListData.setTermAndCondtype(checklistType);
            checkListData.setDateTime(MyHelper.getDateTime());
            // The job id also serves as the unique id for this entry's images.
            checkListData.setImageUniqueId(objCurJobInfo.getString("idJobCustomer"));
            if (checklistType.matches("pickup")) {
                checkListData.setCheckListTitle("PICKUP CHECKLIST" + " (" + objCurJobInfo.getString("job_Number"));
                checkListData.setTermAndConditionTitle("PICKUP TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number"));
            } else {
                if (checklistType.matches("delivery")) {
                    checkListData.setCheckListTitle("DELIVERY CHECKLIST" + " (");
                    checkListData.setTermAndConditionTitle("DELIVERY TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number"));
                } else if (checklistType.matches("pickupRiskAssessment")) {
                    checkListData.setCheckListTitle("RA PICKUP CHECKLIST" + " (");
                    checkListData.setTermAndConditionTitle("RA PICKUP TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number"));
                } else {
                    checkListData.setCheckListTitle("RA DELIVERY CHECKLIST" + " (");
                    checkListData.setTermAndConditionTitle("RA DELIVERY TERMS & CONDITION" + " (" + objCurJobInfo.getString("job_Number"));
                }
            }
            // Checklist rows and terms text are loaded only for non-empty ids. When no row is
            // stored, they stay unset on the entry.
            if (!checkListData.getCheckListId().matches("")) {
                Cursor cursor = db.getDTChecklist(checkListData.getCheckListId());
                if (cursor.getCount() > 0) {
                    String dtCheckList = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                    checkListData.setDtCheckListData(new JSONArray(dtCheckList));
                }
                cursor.close();
            }
            if (!checkListData.getTermAndCondId().matches("")) {
                Cursor cursor = db.getDTTermAndConditionDetail(checkListData.getTermAndCondId());
                if (cursor.getCount() > 0) {
                    String dtTermCondition = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                    checkListData.setTermConditions(dtTermCondition);
                }
                cursor.close();
            }
            checkListAndTCData.add(checkListData);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a text list of a job's items as "name quantity unit serial, " per item, trailing
     * separator included, for example "Pipe 4 m S1, Valve 2 ea S2, ". Returns "" when nothing was
     * appended or on a JSON error.
     */
    public String getUpdatedItemDescription(String idJobCustomer, Context context) {
        DB db = DB.getInstance(context);
        StringBuilder strBuffer = new StringBuilder();
        String strItemDescription = "";
        try {
            String strJobDetail = db.getJobItem(idJobCustomer, "data");
            // The DB string is parsed in both modes, so a bad stored value returns "" even when
            // arrayItemData would have been used.
            JSONArray arrJobDetail = new JSONArray((strJobDetail));
            // Stored DB rows are used unless isShowDeliverItemWeightLoaded is set. In that case,
            // this job's in-memory arrayItemData rows are used, with the deliver, loaded, booked
            // quantity precedence.
            if (!isShowDeliverItemWeightLoaded) {
                for (int i = 0; i < arrJobDetail.length(); i++) {
                    String strItemWeight = "";
                    JSONObject objCurItemDetail = arrJobDetail.getJSONObject(i);
                    strItemWeight = objCurItemDetail.getString("itemWeight");
                    // An item with fromLoader "1" turns isShowItemWeightLoaded on, and it stays
                    // true after this call. Rows before it in this loop have already used
                    // itemWeight.
                    if (objCurItemDetail.has("fromLoader") && objCurItemDetail.getString("fromLoader").matches("1")) {
                        isShowItemWeightLoaded = true;
                    }
                    if (isShowItemWeightLoaded) {
                        // With the flag on, the loaded quantity is shown when set, else the booked
                        // one.
                        strItemWeight = !objCurItemDetail.getString("itemWeight_loaded").matches("") ? objCurItemDetail.getString("itemWeight_loaded") : objCurItemDetail.getString("itemWeight");
                    }
                    strBuffer.append(objCurItemDetail.getString("itemName") + " " +
                            strItemWeight + " " +
                            objCurItemDetail.getString("itemUnit") + " " +
                            objCurItemDetail.getString("serialNumber") + ", ");
                    strItemDescription = strBuffer.toString();
                }
            } else {
                for (int i = 0; i < arrayItemData.size(); i++) {
                    PickupItemDetailData item = arrayItemData.get(i);
                    if (item.getRowType().matches("Items") && item.getJobId().matches(idJobCustomer)) {
                        String strWeight = "";
                        strWeight = item.getItemWeightLoaded().matches("") ? item.getItemWeight() : item.getItemWeightLoaded();
                        if (!item.getItemDeliverQuantity().matches("")) {
                            strWeight = item.getItemDeliverQuantity();
                        }
                        strBuffer.append(item.getItemName() + " " +
                                strWeight + " " +
                                item.getItemUnit() + " " +
                                item.getSerialKey() + ", ");
                        strItemDescription = strBuffer.toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return strItemDescription;
    }

    public void setLoadRestraintCheckListData() {
        try {
            // Rebuilds the load restraint list from scratch. arrayDeliveryTypeId is replaced too
            // and now lines up with loadRestraintCheckListData instead of checkListAndTCData.
            JSONArray arrJobIds = new JSONArray();
            arrayDeliveryTypeId = new ArrayList<>();
            loadRestraintCheckListData = new ArrayList<>();
            loadRestraintDataIndex = 0;
            isLRCheckList = false;
            // Job selection: with no consecutive deliveries (null for a single job, or empty), the
            // stored jobInfo job is used. A group with null consecutive deliveries uses its jobs
            // with status_pickup "1". Otherwise the consecutive delivery ids are used.
            if ((arrayConsecutiveDelivery == null && !isGroupJob) || (arrayConsecutiveDelivery != null && arrayConsecutiveDelivery.length() == 0)) {
                arrJobIds.put(new JSONObject(DoJob.instance.prefJobs.getString("jobInfo", "")).getString("idJobCustomer"));
            } else if (isGroupJob && arrayConsecutiveDelivery == null) {
                if (objGroupJob != null) {
                    for (int j = 0; j < objGroupJob.length(); j++) {
                        if (objGroupJob.getJSONObject("" + j).getString("status_pickup").matches("1")) {
                            arrJobIds.put(objGroupJob.getJSONObject("" + j).getString("idJobCustomer"));
                        }
                    }
                }
            } else {
                arrJobIds = arrayConsecutiveDelivery;
            }

            // load data of restraint data in a separate array
            for (int i = 0; i < arrJobIds.length(); i++) {
                // Status columns come from the job's DB row. Jobs for which getJobDetail returns
                // null are skipped.
                Cursor cursor = db.getJobDetail(arrJobIds.getString(i));
                if (cursor != null) {
                    String supplierStatus = cursor.getString(cursor.getColumnIndexOrThrow("SupplierStatus"));
                    String jobCompleteStatus = cursor.getString(cursor.getColumnIndexOrThrow("JobCompleteStatus"));
                    String lrCheckListCompletedBy = cursor.getString(cursor.getColumnIndexOrThrow("dtLRCheckListCompletedBy"));
                    cursor.close();
                    JSONObject objCurJobInfo = searchJobDetail(arrJobIds.getString(i));

                    // skip jobs whose checklist the current driver already completed
                    if (lrCheckListCompletedBy.matches(DoJob.instance.request.driverId)) {
                        continue;
                    }

                    // Only jobs with SupplierStatus "1" and JobCompleteStatus "0" are checked for
                    // a checklist.
                    if (supplierStatus.matches("1") && jobCompleteStatus.matches("0")) {
                        boolean isHaveChecklist = checkLRChecklistData(objCurJobInfo);
                        if (isHaveChecklist) {

                            if (loadRestraintCheckListData == null) {
                                loadRestraintCheckListData = new ArrayList<>();
                            }
                            if (arrayDeliveryTypeId == null) {
                                arrayDeliveryTypeId = new ArrayList<>();
                            }
                            // Jobs sharing a dtLoadRestraintChecklistId join one entry's
                            // comma-separated job list, and a new id gets its own entry.
                            if (loadRestraintCheckListData.size() > 0) {
                                if (arrayDeliveryTypeId.contains(objCurJobInfo.getString("dtLoadRestraintChecklistId"))) {
                                    int index = arrayDeliveryTypeId.indexOf(objCurJobInfo.getString("dtLoadRestraintChecklistId"));
                                    if (!("," + loadRestraintCheckListData.get(index).getIdJobCustomer() + ",").contains("," + objCurJobInfo.getString("idJobCustomer") + ",")) {
                                        loadRestraintCheckListData.get(index).setIdJobCustomer(loadRestraintCheckListData.get(index).getIdJobCustomer() + "," + objCurJobInfo.getString("idJobCustomer"));
                                    }
                                } else {
                                    manageLoadRestraintData(objCurJobInfo);
                                }
                            } else {
                                manageLoadRestraintData(objCurJobInfo);
                            }

                            if (arrayEmailDeliveryTypes == null) {
                                arrayEmailDeliveryTypes = new ArrayList<>();
                            }
                            // Unlike the other tags, "lrCheckList" is added once per qualifying
                            // job without a contains check.
                            arrayEmailDeliveryTypes.add("lrCheckList");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Appends one load restraint entry for the job, typed "loadRestraint", with the customer
     * address and company, clientName, and the checklist rows from the DB when present. The
     * checklist id goes into arrayDeliveryTypeId first so the two lists stay aligned.
     */
    private void manageLoadRestraintData(JSONObject objCurJobInfo) {
        try {
            arrayDeliveryTypeId.add(objCurJobInfo.getString("dtLoadRestraintChecklistId"));
            CheckListAndTCData checkListData = new CheckListAndTCData();
            checkListData.setCheckListId(objCurJobInfo.getString("dtLoadRestraintChecklistId"));
            checkListData.setLocationAddress(objCurJobInfo.getString("Customer_Address"));
            checkListData.setSupplierCompany(objCurJobInfo.getString("customerCompany"));
            checkListData.setDeliveryTypeId(objCurJobInfo.getString("deliveryTypeId"));
            checkListData.setIdJobCustomer(objCurJobInfo.getString("idJobCustomer"));
            checkListData.setClientName(objCurJobInfo.getString("clientName"));
            checkListData.setCheckListType("loadRestraint");
            checkListData.setDateTime(MyHelper.getDateTime());
            checkListData.setImageUniqueId(objCurJobInfo.getString("idJobCustomer"));
            checkListData.setCheckListTitle("LOAD RESTRAINT CHECKLIST");
            Cursor cursor = db.getDTChecklist(objCurJobInfo.getString("dtLoadRestraintChecklistId"));
            if (cursor.getCount() > 0) {
                String dtCheckList = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                checkListData.setDtCheckListData(new JSONArray(dtCheckList));
            }
            cursor.close();
            loadRestraintCheckListData.add(checkListData);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns true only when dtLoadRestraintChecklistId exists, is neither "0" nor "", and the DB
     * holds at least one checklist row for it; isLRCheckList is then set true. The image prefix is
     * set before the DB check, so it changes even when false is returned.
     */
    public boolean checkLRChecklistData(JSONObject objCurJobInfo) {
        try {
            if (objCurJobInfo.has("dtLoadRestraintChecklistId")) {
                if (objCurJobInfo.getString("dtLoadRestraintChecklistId").matches("0") || objCurJobInfo.getString("dtLoadRestraintChecklistId").matches("")) {
                    return false;
                } else {
                    loadRestraintImageName = "loadRestraint";
                    Cursor cursor = db.getDTChecklist(objCurJobInfo.getString("dtLoadRestraintChecklistId"));
                    int count = cursor.getCount();
                    cursor.close();
                    if (count > 0) {
                        isLRCheckList = true;
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }


    /**
     * Records that the current driver completed the job's load restraint checklist.
     * dtLRCheckListCompletedBy is written into the group or single job JSON in DoJob's preferences
     * (together with status_pickup "1"), into the matching entries of jsonJobDetails, and into
     * currentJobDetail.
     */
    public boolean updateJobLoadRestraintStatus(String idJobCustomer, Context context) {
        try {
            SharedPreferences prefJobsData = context.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            // jsonJobDetails is parsed before anything is written, so when it is missing, the ""
            // default throws and no store changes.
            JSONArray arrayJobInfo = new JSONArray(prefJobsData.getString("jsonJobDetails", ""));
            SharedPreferences.Editor editorJobData = prefJobsData.edit();
            if (isGroupJob) {
                objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", ""));
                for (int i = 0; i < objGroupJob.length(); i++) {
                    JSONObject objCurJobInfo = objGroupJob.getJSONObject("" + i);
                    if (objCurJobInfo.getString("idJobCustomer").matches(idJobCustomer)) {
                        objGroupJob.getJSONObject("" + i).put("dtLRCheckListCompletedBy", Request.instance.driverId);
                        objGroupJob.getJSONObject("" + i).put("status_pickup", "1");
                        // The edit is made through objGroupJob itself, so writing the whole object
                        // back saves it.
                        DoJob.instance.editorJobsData.putString("groupJobInfo", "" + objGroupJob).apply();
                    }
                }
            } else {
                JSONObject objCurJobInfo = new JSONObject(DoJob.instance.prefJobs.getString("jobInfo", ""));
                objCurJobInfo.put("dtLRCheckListCompletedBy", Request.instance.driverId);
                objCurJobInfo.put("status_pickup", "1");
                DoJob.instance.editorJobsData.putString("jobInfo", "" + objCurJobInfo).apply();
            }

            // jsonJobDetails receives only the completedBy marker, not status_pickup.
            for (int i = 0; i < arrayJobInfo.length(); i++) {
                if (arrayJobInfo.getJSONObject(i).getString("idJobCustomer").matches(idJobCustomer)) {
                    arrayJobInfo.getJSONObject(i).put("dtLRCheckListCompletedBy", Request.instance.driverId);
                }
            }
            editorJobData.putString("jsonJobDetails", "" + arrayJobInfo).apply();
            currentJobDetail.put("dtLRCheckListCompletedBy", Request.instance.driverId);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }


    /**
     * this method is used for saving a reset docket entry for each current job,
     * unless the docket page is the current fragment
     *
     * @param context context
     */
    public void updateDocketResetStatus(Context context) {
        Request request = Request.getInstance(context);
        // Skipped while the docket screen is the current fragment.
        if (!AppConstants.curFragmentName.matches("JobDocketFragment")) {
            try {
                if (isGroupJob) {
                    for (int i = 0; i < arrayConsecutivePickup.length(); i++) {
                        // For a group, one reset entry per consecutive pickup job is saved through
                        // Request, with the same fixed arguments as the single-job call.
                        request.saveJobDocket(arrayConsecutivePickup.getString(i), "0000", "", "", "1");
                    }
                } else {
                    request.saveJobDocket(currentJobDetail.getString("idJobCustomer"), "0000", "", "", "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * this method is used for showing the date and time picker and writing the formatted selection into the editText
     *
     * @param editTextTag editText tag
     * @param etCustomFieldValue editText
     * @param context     activity context
     * @param fieldType   "3" shows hours and minutes too
     */

    public void dateTimePickerManager(int editTextTag, EditText etCustomFieldValue, Context context, String fieldType) {
        try {
            // The picker's minimum date is this string parsed with the pattern below. A
            // ParseException skips the dialog and is recorded.
            String currentDateTime = MyHelper.getDateTime() + " 00:00:00";
            boolean hourMinuteVisible = fieldType.matches("3") ? true : false;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date minimumDate = simpleDateFormat.parse(currentDateTime);
                // context must be an Activity for this cast, and a ClassCastException is caught by
                // the outer handler. The dialog is not shown while the activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    new SingleDateAndTimePickerDialog.Builder(context)
                            .bottomSheet()
                            .curved()
                            .displayMinutes(hourMinuteVisible)
                            .displayHours(hourMinuteVisible)
                            .minutesStep(15)
                            .displayYears(false)
                            .minDateRange(minimumDate)
                            .mainColor(Color.parseColor("#25b7e0"))
                            .backgroundColor(Color.parseColor("#FFFFFF"))
                            .titleTextColor(Color.parseColor("#25b7e0"))
                            .curved()
                            .title("Please Select Date And Time")
                            .listener(new SingleDateAndTimePickerDialog.Listener() {
                                @Override
                                public void onDateSelected(Date date) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);
                                    // Calendar.MONTH counts from 0, hence month + 1 below.
                                    int month = calendar.get(Calendar.MONTH);
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("year", calendar.get(Calendar.YEAR));
                                        obj.put("monthOfYear", month + 1);
                                        obj.put("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
                                        obj.put("hourOfDay", calendar.get(Calendar.HOUR_OF_DAY));
                                        obj.put("minute", calendar.get(Calendar.MINUTE));
                                        obj.put("second", 0);
                                        obj.put("editTextTag", editTextTag);
                                        HourlyTimerHelper hourlyTimerHelper = new HourlyTimerHelper(context);
                                        int year = Integer.parseInt(obj.getString("year"));
                                        int hourOfDay = Integer.parseInt(obj.getString("hourOfDay"));
                                        int minute = Integer.parseInt(obj.getString("minute"));
                                        String strDateTime = "";
                                        // Output is day-month-year, plus " HH:mm" when fieldType
                                        // is "3". Minutes are offered in 15-minute steps.
                                        if (hourMinuteVisible)
                                            strDateTime = hourlyTimerHelper.putZeroWithDate(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + hourlyTimerHelper.putZeroWithDate(month + 1) + "-" + year + " " + hourlyTimerHelper.putZeroWithDate(hourOfDay) + ":" + hourlyTimerHelper.putZeroWithDate(minute);
                                        else
                                            strDateTime = hourlyTimerHelper.putZeroWithDate(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + hourlyTimerHelper.putZeroWithDate(month + 1) + "-" + year;
                                        // The text replaces the field's content. A JSONException
                                        // in this listener is only printed and leaves the field as
                                        // it was.
                                        etCustomFieldValue.setText(strDateTime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).display();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * this method is used for more custom field Dialouge
     *
     * @param context              context
     * @param etCustomFieldValue   editText that receives the picked choice
     */

    public void moreCustomFieldDialougeData(Context context, EditText etCustomFieldValue, String strJson) {
        try {
            // strJson is a JSON array whose entries become the choices. Null, "" or an empty array
            // shows nothing.
            if (strJson != null && !strJson.matches("")) {
                JSONArray arrChoiceData = new JSONArray(strJson);
                if (arrChoiceData.length() > 0) {
                    final CharSequence[] items = new String[arrChoiceData.length()];
                    final boolean[] checkedItems = new boolean[arrChoiceData.length()];
                    for (int i = 0; i < arrChoiceData.length(); i++) {
                        items[i] = arrChoiceData.getString(i);
                        checkedItems[i] = false;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select Your Choice");
                    // Picking a choice writes its text into the field and closes the dialog.
                    builder.setItems(items, (dialog, item) -> {
                        etCustomFieldValue.setText(items[item]);
                        dialog.dismiss();

                    });
                    // context must be an Activity. The cast throws otherwise, and only
                    // JSONException is caught here.
                    if (!((Activity) context).isFinishing()) {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts a date (fieldType "2") or date-time (fieldType "3") Value in place through
     * MyHelper.getAusDate or getAusDateTime, when the text before the first dash is longer than
     * two characters, such as a four-digit year. A one- or two-character first part, an empty
     * value, or "null" in any case is left as it is. Returns the same object.
     */
    public JSONObject setFieldsDateTimeFormat(JSONObject obj) {
        try {
            if (obj.getString("fieldType").matches("2") || obj.getString("fieldType").matches("3")) {
                if (!obj.getString("Value").toLowerCase().matches("null") && !obj.getString("Value").matches("")) {
                    if (obj.getString("fieldType").matches("2")) {
                        String[] currentDate = obj.getString("Value").split("-");
                        if (currentDate[0].length() > 2) {
                            obj.put("Value", MyHelper.getAusDate(obj.getString("Value")));
                        }
                    } else {
                        String[] currentDate = obj.getString("Value").split("-");
                        if (currentDate[0].length() > 2) {
                            obj.put("Value", MyHelper.getAusDateTime(obj.getString("Value")));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return obj;
    }


    /**
     * Writes edited item rows back to each consecutive pickup job's data column. mergedItemsData
     * must be grouped by job in the order of arrayConsecutivePickup. The array written for a job
     * holds only the Items rows gathered from mergedItemsData.
     */
    public void updateItemsDB(PickupItemDetailData[] mergedItemsData) {
        JSONArray arrItemDataUpdate = new JSONArray();
        String prevIdJobCustomer;
        try {
            int len = 0;
            // An empty mergedItemsData throws ArrayIndexOutOfBoundsException, which the
            // JSONException catch does not take.
            prevIdJobCustomer = mergedItemsData[len].getJobId();
            for (int j = 0; j < arrayConsecutivePickup.length(); j++) {
                for (int i = len; i < mergedItemsData.length; i++) {
                    if (mergedItemsData[i].getRowType().matches("Items")) {
                        PickupItemDetailData data = mergedItemsData[i];
                        // The stored object for this item is re-read from the DB for each row and
                        // then edited. An unknown idJobItem yields a new empty object, which is
                        // filled with the edited values only.
                        JSONObject currentItem = getCurrentItem(data.getIdJobItem(), j);
                        if (prevIdJobCustomer.matches(data.getJobId())) {
                            // The chosen per-unit value is also written back into the model, so
                            // later reads of getKgPerUnitSingleCTonne see it. Example: request
                            // param "12" and single "10" store "12" in all three per-unit keys
                            // that use it.
                            String kgPerUnitSingleCTonne = !data.getKgPerUnitRequestParam().matches("") ? data.getKgPerUnitRequestParam() : data.getKgPerUnitSingleCTonne();
                            data.setKgPerUnitSingleCTonne(kgPerUnitSingleCTonne);
                            currentItem.put("itemWeight_loaded", data.getItemWeightLoaded());
                            currentItem.put("kgPerUnitSingle", data.getKgPerUnitSingleCTonne());
                            currentItem.put("kgPerUnitMulWithQuant", data.getKgPerUnitMulWQuan());
                            currentItem.put("kgperunitUpdated", kgPerUnitSingleCTonne);
                            currentItem.put("kgPerUnitRequestParam", kgPerUnitSingleCTonne);
                            currentItem.put("cubicMeterMulWithQuant", data.getCubicMeterMulWQuan());
                            currentItem.put("cubicMeterUpdated", data.getCubicMeterSingle());
                            currentItem.put("cubicMeterSingle", data.getCubicMeterSingle());
                            currentItem.put("heightUpdated", data.getItemCubicHeightUpdated());
                            currentItem.put("lengthUpdated", data.getItemCubicLengthUpdated());
                            currentItem.put("widthUpdated", data.getItemCubicWidthUpdated());
                            currentItem.put("isTotalUnit", data.isTotalUnit());
                            // isItemCheckedFSerial is normalised: "0" stays "0", and any other
                            // value becomes "1".
                            if (data.getIsItemCheckedFSerial().matches("0")) {
                                currentItem.put("isItemCheckedFSerial", "0");
                            } else {
                                currentItem.put("isItemCheckedFSerial", "1");
                            }
                            arrItemDataUpdate.put(currentItem);
                        } else {
                            // A row of the next job writes the batch for job j, starts a new batch
                            // and ends the pass. len lets the next pass resume at this row.
                            prevIdJobCustomer = data.getJobId();
                            db.updateJobItems(arrayConsecutivePickup.getString(j), arrItemDataUpdate.toString(), "data");
                            arrItemDataUpdate = new JSONArray();
                            len = i;
                            break;
                        }
                    }
                }
            }
            // The last batch goes to the last pickup job here. With no consecutive pickups,
            // getString(-1) throws, nothing is written and the flag below is not set.
            db.updateJobItems(arrayConsecutivePickup.getString(arrayConsecutivePickup.length() - 1), arrItemDataUpdate.toString(), "data");
            // getUpdatedItemDescription then shows loaded quantities where they are set.
            isShowItemWeightLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored item object with the given idJobItem from the data column of pickup job
     * number index. Returns a new empty JSONObject when none matches or parsing fails. The DB is
     * read and parsed on every call.
     */
    private JSONObject getCurrentItem(String idJobItem, int index) {
        try {
            String str = db.getJobItem(arrayConsecutivePickup.getString(index), "data");
            JSONArray arrItemData = new JSONArray(str);
            for (int j = 0; j < arrItemData.length(); j++) {
                if (arrItemData.getJSONObject(j).getString("idJobItem").matches(idJobItem)) {
                    return arrItemData.getJSONObject(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public void checkBarrelSensorAvailable(Context context, SharedPreferences prefLoginData) {
        try {
            // start BLE scanning for the barrel sensor if not already scanning
            if (bluetoothHelper == null || !bluetoothHelper.btScanning) {
                // Both the user-level and the truck-level ble_unloader flags must be "1";
                // otherwise nothing happens and no message is shown.
                if (prefLoginData.getString("ble_unloader", "0").matches("1") && prefLoginData.getString("truck_ble_unloader", "0").matches("1")) {
                    String strBLEIdentifier = prefLoginData.getString("ble_identifier", "");
                    if (!strBLEIdentifier.matches("")) {
                        isBarellDependent = true;
                        // A helper that exists but has stopped scanning is replaced by a new one
                        // here.
                        bluetoothHelper = new BluetoothHelper(context, "", strBLEIdentifier);
                        bluetoothHelper.startScanning();
                    } else {
                        // Shown when both flags are on but no identifier is stored.
                        Toast.makeText(context, "Please Contact administator to add Ble Identifier first", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the quantity-multiplied cubic when set, else the web constant. There is no
     * try/catch, so an empty or non-numeric value throws NumberFormatException to the caller.
     */
    public double getItemCubicValue(PickupItemDetailData data) {
        return Double.parseDouble(!data.getCubicMeterMulWQuan().matches("") ? data.getCubicMeterMulWQuan() : data.getCubicMeterWebConstant());
    }

    /**
     * Returns true when the caller should try again: either no entries were gathered or a
     * JSONException occurred. Otherwise it stores the given statuses, stamps
     * riskAssessmentStatusTime, clears stored proof images, shows DeliveryTypeFragment and returns
     * false.
     */
    public boolean replaceRiskAssessmentFrag(Activity activity, String checklistType, String checklistStatus, String termStatus) {
        boolean isTryAgainRA = false;
        try {
            // Entries are reset before gathering, so only this call's checklist type is present.
            checkListAndTCData = null;
            arrayDTChecklist = new ArrayList<>();
            Request request = Request.getInstance(activity);
            checkListAndTCDataIndex = 0;
            setDeliveryTypeData(checklistType);
            // For the risk assessment types, setDeliveryTypeData gathers only the current job, so
            // the first entry is the only one.
            if (checkListAndTCData != null && checkListAndTCData.size() > 0) {
                if (!checkListAndTCData.get(0).getCheckListId().matches("")) {
                    // Each part that is present stores its own caller-given status for the current
                    // job.
                    request.storeJobStatus(currentJobDetail.getString("idJobCustomer"), checklistStatus);
                }
                if (!checkListAndTCData.get(0).getTermAndCondId().matches("")) {
                    request.storeJobStatus(currentJobDetail.getString("idJobCustomer"), termStatus);
                }
                riskAssessmentStatusTime = MyHelper.getDateTime();
                activity.getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit().putString("proofImages", "").apply();
                DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
            } else {
                isTryAgainRA = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isTryAgainRA = true;
        }
        return isTryAgainRA;
    }

    /**
     * Maps the names in "countriesList" to ISO codes by comparing them with Locale display names
     * in the device language, so names written in another language find nothing. When nothing
     * matches, the list is AU and NZ. A scan of all ISO countries sets currentCountryCode from
     * fetchCurrentCountry, falling back to AU.
     */
    public List<String> getCountryCode(Activity activity) {
        SharedPreferences prefLoginData = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        List<String> countryCodes = new ArrayList<>();
        String strCurrentCountry = fetchCurrentCountry(activity);
        // This first scan sets currentCountryCode even when countriesList is empty and the loop
        // below never runs.
        for (String countryCode : Locale.getISOCountries()) {
            if (new Locale("", countryCode).getDisplayCountry().equals(strCurrentCountry)) {
                currentCountryCode = countryCode;
            }
        }
        try {
            JSONArray arrCountries = new JSONArray(prefLoginData.getString("countriesList", "[]"));
            for (int i = 0; i < arrCountries.length(); i++) {
                for (String countryCode : Locale.getISOCountries()) {
                    Locale locale = new Locale("", countryCode);
                    String strCountryName = locale.getDisplayCountry();
                    if (strCountryName.equals(strCurrentCountry)) {
                        currentCountryCode = countryCode;
                    }
                    // arrCountries.get(i) is compared with equals, so entries must be strings
                    // written exactly like the display name. The inner scan stops at the first
                    // matching code.
                    if (strCountryName.equals(arrCountries.get(i))) {
                        countryCodes.add(countryCode);
                        break;
                    }
                }
            }
            if (countryCodes.size() == 0) {
                countryCodes.add("AU");
                countryCodes.add("NZ");
            }
            // currentCountryCode keeps an earlier value when nothing matches this time; AU is used
            // only while it is still empty.
            if (currentCountryCode.matches("")) {
                currentCountryCode = "AU";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (countryCodes.size() == 0) {
                countryCodes.add("AU");
                countryCodes.add("NZ");
            }
            // On a bad countriesList, the AU and NZ pair is returned. currentCountryCode keeps
            // whatever the first scan set and is not defaulted here.
            return countryCodes;
        }
        return countryCodes;
    }


    /**
     * Reverse-geocodes LocationHelper's stored coordinates and returns the first result's country
     * name. Returns "Australia" when no latitude is stored, no address comes back, or the lookup
     * throws IOException. getFromLocation blocks the calling thread while it waits.
     */
    public String fetchCurrentCountry(Context mContext) {
        Geocoder gcd = new Geocoder(mContext);
        List<Address> address;

        LocationHelper locationHelper = LocationHelper.getInstance();
        if (!locationHelper.getLatitude().matches("")) {
            Double lat = Double.parseDouble(locationHelper.getLatitude()), lng = Double.parseDouble(locationHelper.getLongitude());
            try {
                address = gcd.getFromLocation(lat, lng, 1);
                if (address != null && address.size() > 0) {
                    return address.get(0).getCountryName();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "Australia";
    }


    public void updateCheckBoxesState() {
        emilOptionsPOP = false;
        emilOptionsTC = false;
        emilOptionsCheck = false;
        termsAndCondCheck = false;
    }

    /**
     * Marks a job's docket as uploaded by setting docketUploaded to "1" where it is absent or "0":
     * in the matching group job, in the stored jobInfo when its id matches, and in
     * currentJobDetail.
     */
    public void updateDocketStatusParam(String idJobCustomer) {
        try {
            if (isGroupJob) {
                objGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", "{}"));
                for (int i = 0; i < objGroupJob.length(); i++) {
                    JSONObject objCurJobInfo = objGroupJob.getJSONObject("" + i);

                    if (objCurJobInfo.getString("idJobCustomer").matches(idJobCustomer)) {
                        String docketUploaded = MyHelper.checkStringIsNull(objCurJobInfo, "docketUploaded", "0");
                        if (docketUploaded.matches("0")) {
                            objGroupJob.getJSONObject("" + i).put("docketUploaded", "1");
                            DoJob.instance.editorJobsData.putString("groupJobInfo", "" + objGroupJob).apply();
                        }
                    }
                }
            }
            // The jobInfo check runs for group jobs too. If jobInfo lacks idJobCustomer, getString
            // throws and the currentJobDetail step below is skipped.
            JSONObject objCurJobInfo = new JSONObject(DoJob.instance.prefJobs.getString("jobInfo", "{}"));
            if (objCurJobInfo.getString("idJobCustomer").matches(idJobCustomer)) {
                String docketUploaded = MyHelper.checkStringIsNull(objCurJobInfo, "docketUploaded", "0");
                if (docketUploaded.matches("0")) {
                    objCurJobInfo.put("docketUploaded", "1");
                    DoJob.instance.editorJobsData.putString("jobInfo", "" + objCurJobInfo).apply();
                }
            }
            // currentJobDetail is updated without comparing its job id.
            if (MyHelper.checkStringIsNull(currentJobDetail, "docketUploaded", "0").matches("0")) {
                currentJobDetail.put("docketUploaded", "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Pairs single or group with pickup or delivery. The fragTypeParam field below starts at
     * SINGLE_PICKUP.
     */
    public enum FragTypeParam {
        SINGLE_PICKUP,
        SINGLE_DELIVERY,
        GROUP_PICKUP,
        GROUP_DELIVERY,

    }


    // offline Approved Validations / check prefverence
    public String[] serialStatusesArray = null, offlineApprovedArray = null;
    public String lastSearchAddress = "";
    public ArrayList<JobItemDetailModel> jobItemsDetails = new ArrayList<>();
    public boolean isInventoryEnable = true;
    public AlertDialog approvalFragAlert = null;
    public String onCurLocation = "false";
    public String currentJobId = "", lastCoordinates = "";
    public JSONArray arrHourlyHireEntries = new JSONArray();
    public FragTypeParam fragTypeParam = FragTypeParam.SINGLE_PICKUP;
    public double lastSearchLat = 0, lastSearchLon = 0;
    public boolean isDirectReturn = false;
    public String currentCountryCode = "";
    public ProgressDialog jobProgDialog = null;
    public String cameraType = "0";


    /**
     * Creates the shared instance on first use without setting doJobContext. The status-setting
     * methods need getInstance(DoJob) to have run at some point.
     */
    public static JobHelper getInstance() {
        if (instance == null) {
            instance = new JobHelper();
        }
        return instance;
    }

    /**
     * Replaces doJobContext on every call, even when the instance already exists, so the most
     * recent DoJob receives the status updates.
     */
    public static JobHelper getInstance(DoJob context) {
        doJobContext = context;
        if (instance == null) {
            instance = new JobHelper();
        }
        return instance;
    }


}
