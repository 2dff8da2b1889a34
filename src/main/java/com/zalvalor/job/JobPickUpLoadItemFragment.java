/*
 * Runs the pickup load screen for one job or a run of consecutive pickup jobs. It lets the driver
 * confirm loaded quantities, validates them, checks the load against truck limits, sends the
 * changes, and moves to the next screen. loadJobItems builds JobHelper.arrayItemData from stored
 * item JSON and custom fields. The ItemStateAndQuantityManager singleton wraps that list with a
 * parallel rowState array, which PickUpItemAdapter renders. The footer buttons drive
 * selectAllItems, uncheckAll and nextButtonPressed. A successful Next goes through
 * updateItemDataResponse into setupLoadItems, which picks the following screen. State is shared
 * through the JobHelper singleton, SharedPreferences, DoJob.instance and the static manager
 * instance, which several paths reset.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.PickUpItemAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.JobItemDetailModel;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance is set in onActivityCreated to the latest created fragment and is not
 * cleared anywhere in this class.
 */
public class JobPickUpLoadItemFragment extends BaseFragment {
    public static JobPickUpLoadItemFragment instance = null;
    MyHelper myHelper;
    LinearLayout footer;
    JobHelper jobHelper;
    LinearLayoutManager llm;
    Button btnNext, btnOverride, btnSelectAll, btnUnselectAll;
    /**
     * hasInvalidRow is set by selectAllItems when a row fails validation. While it is true,
     * adapter rebuilds and the automatic Next after a reload are skipped.
     */
    boolean hasInvalidRow = false, btnSelectCheck;
    /**
     * pickUpQuantityState defaults to "Modify", which enables per-unit variance limits.
     * truckCapacityFrmServer falls back to request.capacity when empty. docketEnabled comes from
     * the job's "sDocket_Enabled" value, defaulting to "0".
     */
    String jobProjectId, pickUpQuantityState, truckCapacityFrmServer, docketEnabled, cmmEnabled = "0";
    /**
     * Created only when the zero-quantity confirmation dialog is built in selectAllItems, and read
     * by that dialog's SUBMIT callback.
     */
    private EditText etComment;

    TextView txtLocation;

    RecyclerView loadItemList;
    PickUpItemAdapter pickUpLoadItemAdapter;

    private View btnSubmitComment;


    /**
     * Assigned in onAttach only when the host activity implements GroupEventListener; it is the
     * channel for every job status change this screen makes.
     */
    private GroupEventListener listener;

    /**
     * Shared manager holding pickupItemDetailData and rowState as parallel arrays, so index i in
     * one always refers to the same row in the other. Several paths set
     * ItemStateAndQuantityManager.instance to null before getInstance is next called.
     */
    ItemStateAndQuantityManager itemStateQuantityManager;
    /**
     * Comma-separated description of every included item across all jobs, rebuilt on each Next and
     * saved under "modifiedItemsArray".
     */
    String jobItemString;
    /**
     * Overwritten by whichever check fails last, so the toast in selectAllItems shows the message
     * of the row that stopped the walk.
     */
    String errorString = "Please Check Your Fields...";

    Request request;
    RelativeLayout mainLayout;
    SharedPreferences loginPreferences, prefJobs;
    SharedPreferences.Editor editorProofImages;
    JSONObject jsonJobData;
    private LinearLayout llJobComment;
    TextView tvJobComment;
    SharedPreferences prefModifiedItems;
    SharedPreferences.Editor editorLogin, editorPrefJobs;
    SharedPreferences.Editor editorModifiedItems;
    DB db;
    TextView titleMessage;
    SharedPreferences prefsProofImages;
    /**
     * Passed to each new adapter. It is true for rebuilds after load, uncheck and dialog cancel,
     * and false for the rebuild after a successful select-all.
     */
    boolean stopTextWatcher = true;
    /**
     * Comma-separated list of distinct job ids that have serial changes, rebuilt by
     * checkItemSerial on every Next.
     */
    private String itemSerialIdJobCustomer = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view group, so no root is attached here and the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(getLayoutResourceId(), null);
        initializeView(view);

        return view;
    }

    private void initializeView(View view) {
        loadItemList = (RecyclerView) view.findViewById(R.id.load_item_list);
        // Keeps up to 20 off-screen rows alive, so scrolling back does not rebind rows whose
        // quantity fields may hold text the driver is editing.
        loadItemList.setItemViewCacheSize(20);
        loadItemList.setDrawingCacheEnabled(true);
        loadItemList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        txtLocation = (TextView) view.findViewById(R.id.current_location);
        llJobComment = (LinearLayout) view.findViewById(R.id.ll_job_comment);
        tvJobComment = (TextView) view.findViewById(R.id.tv_job_comment);
        btnOverride = (Button) view.findViewById(R.id.btn_overide);
        titleMessage = (TextView) view.findViewById(R.id.title_message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myHelper = MyHelper.getInstance(getActivity());
        myHelper.hideKeyBoard(getActivity());
        instance = this;
        AppConstants.curFragmentName = "JobPickUpLoadItemFragment";
        // Resets the radio choice kept for the concessional mass screen, so a value from a
        // previous job is not carried into this one.
        MyHelper.cMMRadioIndex = -1;
        db = DB.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        // Clears consignee, checklist, delivery type and weight-loaded flags left by an earlier
        // job, so the screens after this one start with empty state.
        jobHelper.consigneeName = "";
        jobHelper.consigneeEmail = "";
        jobHelper.consigneeEmailType = -1;
        jobHelper.checkListAndTCData = null;
        jobHelper.checkListAndTCDataIndex = 0;
        jobHelper.arrayDeliveryTypeId = null;
        jobHelper.isShowItemWeightLoaded = false;
        jobHelper.isShowDeliverItemWeightLoaded = false;
        setupTitleBar();
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefsProofImages = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
        editorProofImages = prefsProofImages.edit();
        editorLogin = loginPreferences.edit();
        pickUpQuantityState = loginPreferences.getString("pickup_quantity", "Modify");
        truckCapacityFrmServer = loginPreferences.getString("totalTruckCapacity", "");
        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        prefModifiedItems = getActivity().getSharedPreferences("modifiedItems", Context.MODE_PRIVATE);
        request = Request.getInstance(getActivity());
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Shows the host's action buttons. On the "small" layout variant, whose tag is set in XML,
        // the comment button gets a smaller drawable.
        DoJob.instance.setButtonVisibility(true);
        if (mainLayout.getTag().equals("small")) {
            DoJob.instance.btnComment.setBackgroundResource(R.drawable.btn_comment_small);
        }
        cmmEnabled = request.cmm;
        editorPrefJobs = prefJobs.edit();
        editorModifiedItems = prefModifiedItems.edit();
        String onLoc = "false";
        try {
            // Job notes appear only in BLE auto-load mode and only when not empty. matches("") is
            // true just for the empty string, and a missing key throws into the catch below.
            if (jobHelper.isBLEAutoLoad) {
                if (!jobHelper.currentJobDetail.getString("Job_Notes").matches("")) {
                    llJobComment.setVisibility(View.VISIBLE);
                    tvJobComment.setText(jobHelper.currentJobDetail.getString("Job_Notes"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // Allocates one description slot per consecutive pickup job. nextButtonPressed fills
            // the slots in job order and setupLoadItems copies them into the group address data.
            if (jobHelper.arrayConsecutivePickup != null) {
                jobHelper.jobItemDescription = new String[jobHelper.arrayConsecutivePickup.length()];
            }
            // If "jobInfo" is missing, parsing the empty string throws. The catch then logs it,
            // loadJobItems is never called, and docketEnabled stays null.
            jsonJobData = new JSONObject(prefJobs.getString("jobInfo", ""));
            jobProjectId = jsonJobData.getString("project_id");
            onLoc = prefJobs.getString("onCurLocation", "false");
            docketEnabled = jsonJobData.has("sDocket_Enabled") ? jsonJobData.getString("sDocket_Enabled") : "0";
            // isFrom 0 is the first load: it reuses arrayItemData when that list already holds
            // rows and rebuilds only when it is non-null and empty.
            loadJobItems(0);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The location banner is set before the footer. The footer's Next button state follows the
        // same loader-pending rule as the override button below.
        updateUI(onLoc);
        setupLoadItemFooter();

        // Override and its message appear only when some loader item is still pending and the
        // job's "EnableNormalMode" preference is "0"; otherwise both stay hidden.
        if(jobHelper.isItemLoaderStatusPending && prefJobs.getString("EnableNormalMode","0").matches("0")){
            btnOverride.setVisibility(View.VISIBLE);
            titleMessage.setVisibility(View.VISIBLE);
        }else {
            btnOverride.setVisibility(View.GONE);
            titleMessage.setVisibility(View.GONE);
        }

        // Override hides itself and the message, turns Next back on if the footer exists, and
        // clears every row selection so the driver re-confirms the items.
        btnOverride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    btnOverride.setVisibility(View.GONE);
                    titleMessage.setVisibility(View.GONE);
                    if(btnNext != null){
                        btnNext.setEnabled(true);
                    }

                    uncheckAll("Override");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * isFrom selects the mode. 0 is the initial load. 1 keeps the rows but recomputes their
     * derived weight and cubic fields from web constants. 2 rebuilds everything, rechecks loader
     * status, then selects all rows and presses Next automatically. Any JSONException ends the
     * whole method early.
     */
    public void loadJobItems(int isFrom) {
        try {

            // A rebuild happens when the list exists but is empty, or when isFrom is 2. A null
            // list with isFrom 0 or 1 is left untouched.
            if ((jobHelper.arrayItemData != null && jobHelper.arrayItemData.size() <= 0) || isFrom == 2) {
                jobHelper.arrayItemData = new ArrayList<>();
                // Carried over to the next job when its serial state is "Approved"
                boolean isSerialDisapproved = false;
                // For each job, its custom field rows are added before its item rows. Each job's
                // rows therefore form one contiguous run, which is what the job-boundary checks in
                // nextButtonPressed and checkItemSerial rely on.
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    JSONObject jobDetail = jobHelper.searchJobDetail(jobHelper.arrayConsecutivePickup.getString(i));
                    // Only the states "Disapproved" and "Approved" enter the first branch. A job
                    // with no serial state, or with any other value, resets the flag to false.
                    if (jobDetail.has("itemSerialState") && (jobDetail.getString("itemSerialState").matches("Disapproved")|| jobDetail.getString("itemSerialState").matches("Approved"))) {
                        if (!jobDetail.getString("itemSerialState").matches("Approved")) {
                            isSerialDisapproved = true;
                        }
                    } else {
                        isSerialDisapproved = false;
                    }
                    String isLoaderLocation = MyHelper.checkStringIsNull(jobDetail, "isLoaderLocation", "0");
                    // The stored item data for the job is a JSON array string. If it does not
                    // parse, the catch below leaves itemData empty, which triggers the error
                    // dialog.
                    String jobItemData = db.getJobItem(jobHelper.arrayConsecutivePickup.getString(i), "data");
                    JSONArray itemData = new JSONArray(), customFiledData = jobHelper.jobCustomFields(jobHelper.arrayConsecutivePickup.getString(i), db, "loadScreen", "CustomItemsData"), moreCustomFieldData = jobHelper.jobCustomFields(jobHelper.arrayConsecutivePickup.getString(i), db, "loadScreen", "MoreCustomFieldData");
                    try {
                        itemData = new JSONArray(jobItemData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().setCustomKey("ItemDetailArray", "" + itemData);
                        FirebaseCrashlytics.getInstance().setCustomKey("Array Consecutive Pickup", "" + jobHelper.arrayConsecutivePickup);
                    }
                    // With no items, the driver is told to restart and sent back to the job list
                    // on OK. continue skips this job so the loop still builds rows for the rest.
                    if (itemData.length() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("An error occurred. You need to restart your job. Sorry for the inconvenience.");
                        builder.setTitle("Error");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DoJob.instance.navigateToJobList();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        continue;
                    }

                    // Extra custom fields are merged into the main list after date/time
                    // formatting. A field of type "5" is dropped when the job's returnJobStatus is
                    // "2".
                    for (int j = 0; j < moreCustomFieldData.length(); j++) {
                        JSONObject customFieldJson = moreCustomFieldData.getJSONObject(j);
                        if (!(customFieldJson.getString("fieldType").matches("5") && jobDetail.getString("returnJobStatus").matches("2"))) {
                            customFiledData.put(jobHelper.setFieldsDateTimeFormat(customFieldJson));
                        }
                    }
                    // Custom field rows are marked "CustomField" with an empty loaded value.
                    // validateFields then treats them as needing input only when flagged
                    // mandatory.
                    for (int k = 0; k < customFiledData.length(); k++) {
                        customFiledData.getJSONObject(k).put("type", "CustomField");
                        customFiledData.getJSONObject(k).put("itemWeight_loaded", "");
                        PickupItemDetailData loadItemDetailData = new PickupItemDetailData(customFiledData.getJSONObject(k));
                        jobHelper.arrayItemData.add(loadItemDetailData);
                    }

                    Double loadedWeight, kgPerUnitConst, cubicMeterConst, cubicMeterMulWithQuant, kgPerUnitRequest;

                    for (int lo = 0; lo < itemData.length(); lo++) {
                        JSONObject obj1 = itemData.getJSONObject(lo);
                        obj1.put("type", "Items");
                        // The quantity used for the derived values is the loader's value when
                        // fromLoader is "1" and a loaded value exists; otherwise it is the ordered
                        // itemWeight. For example, loaded "8" with ordered "10" gives 8.
                        if (obj1.has("fromLoader") && obj1.getString("fromLoader").matches("1") && !MyHelper.checkStringIsNull(obj1, "itemWeight_loaded", "").matches("")) {
                            loadedWeight = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "itemWeight_loaded", "0.0"));
                        } else {
                            loadedWeight = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "itemWeight", "0"));
                        }

                        kgPerUnitRequest = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "kgperunit", "0"));
                        cubicMeterConst = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "cubicMeter", "0.00"));
                        Double cubicMeterRequest = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "cubicMeterUpdated", "0.00"));

                        obj1.put("cubicMeter", cubicMeterConst);
                        obj1.put("cubicMeterUpdated", cubicMeterRequest);

                        if (!MyHelper.checkStringIsNull(obj1, "kgperunit", "0").matches(MyHelper.checkStringIsNull(obj1, "kgPerUnitSingle", "0"))) {
                            obj1.put("kgPerUnitSingle", MyHelper.checkStringIsNull(obj1, "kgperunit", "0"));
                        }
                        // kgperunit is converted to tonnes per unit: 250 kg becomes 0.25.
                        kgPerUnitConst = kgPerUnitRequest / 1000;
                        // With measurement type "1", the unit volume comes from the dimensions.
                        // Dividing by 1,000,000 turns cubic centimetres into cubic metres: 100 ×
                        // 50 × 40 = 200000, giving 0.2 m³. The updated dimensions start equal to
                        // the originals.
                        if (MyHelper.checkStringIsNull(obj1, "cubicMeasurementType", "0").matches("1")) {
                            Double length = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "length", "0.00"));
                            Double width = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "width", "0.00"));
                            Double height = Double.parseDouble(MyHelper.checkStringIsNull(obj1, "height", "0.00"));
                            obj1.put("lengthUpdated", length);
                            obj1.put("widthUpdated", width);
                            obj1.put("heightUpdated", height);
                            Double newCubic = length * width * height;
                            newCubic = newCubic / 1000000;
                            cubicMeterConst = (newCubic);
                        }
                        // Total volume for the row is quantity × unit volume, for example 8 × 0.2
                        // = 1.6 m³. Likewise kgPerUnitMulWithQuant is 0.25 × 8 = 2.0 tonnes.
                        cubicMeterMulWithQuant = loadedWeight * cubicMeterConst;
                        obj1.put("kgPerUnitSingle", kgPerUnitConst);
                        obj1.put("kgPerUnitMulWithQuant", kgPerUnitConst * loadedWeight);
                        obj1.put("cubicMeterSingle", cubicMeterConst);
                        obj1.put("cubicMeterMulWithQuant", cubicMeterMulWithQuant);
                        obj1.put("isTotalUnit", "0");
                        // The calculated quantity starts as the ordered itemWeight, not the loader
                        // value used above.
                        obj1.put("itemWeightCalculated", MyHelper.checkStringIsNull(obj1, "itemWeight", "0"));

                        PickupItemDetailData orderData = new PickupItemDetailData(obj1);

                        orderData.setIsLoaderLocation(isLoaderLocation);

                        orderData.setItemSerialOfflineApprovalCode(MyHelper.checkStringIsNull(jobDetail, "itemSerialOfflineApprovalCode", ""));

                        // Only rows with item tracking "1" are marked disapproved. Other rows of a
                        // disapproved job keep their own approval state.
                        if (isSerialDisapproved && orderData.getItemTracking().matches("1")) {
                            orderData.setItemSerialApprovalState("Disapproved");
                        }
                        try {
                            // In "Modify" mode, variance limits come from a login preference keyed
                            // by the unit name, holding min_variance, max_variance and any. m3
                            // units, or units with no stored preference ("{}" has length 0), get
                            // no limits. A parse failure is logged, but the row is still added.
                            if (pickUpQuantityState.matches("Modify")) {
                                if (!orderData.getItemUnit().matches("m3")) {
                                    JSONObject jObject = new JSONObject(loginPreferences.getString(orderData.getItemUnit(), "{}"));
                                    if (jObject.length() > 0) {
                                        Double minVariance = Double.parseDouble(jObject.getString("min_variance"));
                                        Double maxVariance = Double.parseDouble(jObject.getString("max_variance"));
                                        orderData.setPickUpVarianceMax(maxVariance + "");
                                        orderData.setPickUpVarianceMin(minVariance + "");
                                        orderData.isAnySelected = jObject.getString("any");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        jobHelper.arrayItemData.add(orderData);
                    }
                }
            }

            // For a reload, the singleton is cleared so getInstance receives the freshly built
            // list.
            if (isFrom == 2) {
                ItemStateAndQuantityManager.instance = null;
            }
            itemStateQuantityManager = ItemStateAndQuantityManager.getInstance(jobHelper.arrayItemData, "P");

            //Default select
            if (itemStateQuantityManager.isBleAutoLoad) {
                for (int index = 0; index < jobHelper.arrayItemData.size(); index++) {
                    itemStateQuantityManager.rowState[index] = true;
                }
            }

            // After a capacity rejection, each row's derived values are recomputed from its
            // ordered quantity and web constants, discarding edits. For example, ordered 8 with
            // web kg 250 gives single 0.25 t and total 2.0 t, and the request parameter is
            // cleared.
            if (isFrom == 1) {
                if (jobHelper.arrayItemData != null) {
                    for (PickupItemDetailData loadItemDetailData : jobHelper.arrayItemData) {
                        if (!loadItemDetailData.getRowType().matches("CustomFields")) {
                            Double cubicMeterMulWithQuant, qty = Double.parseDouble(loadItemDetailData.getItemWeight());
                            Double kgTonne = Double.parseDouble(loadItemDetailData.getKgPerUnitWebConstant());
                            Double cubicMeterSingle = Double.parseDouble(loadItemDetailData.getCubicMeterWebConstant());

                            if (!loadItemDetailData.getKgPerUnitWebConstant().matches(loadItemDetailData.getKgPerUnitSingleCTonne())) {
                                loadItemDetailData.setKgPerUnitSingleCTonne(loadItemDetailData.getKgPerUnitWebConstant());
                            }

                            kgTonne = kgTonne / 1000;
                            if (loadItemDetailData.getCubicMeasurementType().matches("1")) {
                                Double newCubicMeter = Double.parseDouble(loadItemDetailData.getItemCubicLength()) * Double.parseDouble(loadItemDetailData.getItemCubicWidth()) * Double.parseDouble(loadItemDetailData.getItemCubicHeight());
                                cubicMeterSingle = newCubicMeter / 1000000;
                            }
                            cubicMeterMulWithQuant = qty * cubicMeterSingle;
                            loadItemDetailData.setCubicMeterSingle(cubicMeterSingle + "");
                            loadItemDetailData.setCubicMeterMulWQuan(cubicMeterMulWithQuant + "");
                            loadItemDetailData.setKgPerUnitRequestParam("");
                            loadItemDetailData.setKgPerUnitSingleCTonne(kgTonne + "");
                            loadItemDetailData.setKgPerUnitMulWQuan(kgTonne * qty + "");

                            loadItemDetailData.setTotalUnit("0");
                            loadItemDetailData.setItemWeightCalculated(loadItemDetailData.getItemWeight());
                        }
                    }
                }
            }

            // The list is rebound with a new adapter unless the last select-all stopped on an
            // invalid row, in which case the current adapter stays on screen.
            if (!hasInvalidRow) {
                stopTextWatcher = true;
                pickUpLoadItemAdapter = new PickUpItemAdapter(getActivity(), loginPreferences, request, jsonJobData.getString("Job_CustomerId"), stopTextWatcher);
                loadItemList.setAdapter(pickUpLoadItemAdapter);
                loadItemList.setLayoutManager(llm);
            }
            // A reload re-reads job info and rechecks loader status. If an item is still pending,
            // Next is disabled and the method stops; otherwise all rows are selected and Next is
            // pressed automatically when they are valid. btnNext must already exist, so this mode
            // can only follow footer setup.
            if (isFrom == 2) {
                jsonJobData = new JSONObject(prefJobs.getString("jobInfo", ""));
                jobHelper.isItemLoaderStatusPending = checkLoaderItemStatus();
                if(jobHelper.isItemLoaderStatusPending){
                    btnOverride.setVisibility(View.VISIBLE);
                    titleMessage.setVisibility(View.VISIBLE);
                    btnNext.setEnabled(false);
                    return;
                }else {
                    btnOverride.setVisibility(View.GONE);
                    titleMessage.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                }
                selectAllItems();
                if (!hasInvalidRow) {
                    nextButtonPressed();
                }
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Returns true as soon as any row has loader status "0" while loader use is enabled ("1"). An
     * empty or null list, or any exception, gives false.
     */
    private boolean checkLoaderItemStatus(){
        try{
            if(jobHelper.arrayItemData !=null && jobHelper.arrayItemData.size() >0){
                for(int i=0 ; i< jobHelper.arrayItemData.size() ; i++){
                    if(jobHelper.arrayItemData.get(i).getItemLoaderStatus().matches("0") && jobHelper.arrayItemData.get(i).getItemLoaderEnable().matches("1")){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Wires the host's back and comment buttons. Back clears the current job id and status and the
     * manager singleton before returning, so re-entering this screen builds a fresh manager.
     */
    private void setupTitleBar() {
        final ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        final ImageButton btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jobHelper.currentStatus = "";
                jobHelper.currentJobId = "";
                ItemStateAndQuantityManager.instance = null;
                DoJob.instance.gotoPreviousFragment("JobPickUpLoadItemFragment");
                myHelper.hideKeyBoard(getActivity());
                // footer is assigned by setupLoadItemFooter, which onActivityCreated calls after
                // this method. The clear therefore relies on the footer having been built before
                // the click.
                footer.removeAllViews();
            }
        });
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                footer.removeAllViews();
                onComment("JobPickUpLoadItemFragment");
            }
        });

    }

    /**
     * Replaces whatever the host footer holds with this screen's buttons, fading them in from
     * alpha 0 to 1 over 1.5 seconds.
     */
    private void setupLoadItemFooter() {
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        footer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View loadFooter = inflater.inflate(R.layout.footer_load_item, null);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(loadFooter, "alpha", 0f, 1f);
        fadeOut.setDuration(1500);
        fadeOut.start();
        footer.addView(loadFooter);
        btnSelectAll = (Button) loadFooter.findViewById(R.id.btn_select_all);
        btnUnselectAll = (Button) loadFooter.findViewById(R.id.btn_unselect_all);
        btnNext = (Button) loadFooter.findViewById(R.id.btn_next);
        // Uses the same rule as the override button: Next stays disabled while a loader item is
        // pending and normal mode is off.
        if(jobHelper.isItemLoaderStatusPending && prefJobs.getString("EnableNormalMode","0").matches("0")){
            btnNext.setEnabled(false);
        }else {
            btnNext.setEnabled(true);
        }
        // In BLE auto-load mode Select All is hidden and Unselect is relabelled "Edit". The first
        // uncheckAll restores both and leaves auto-load mode.
        if(itemStateQuantityManager != null && itemStateQuantityManager.isBleAutoLoad){
            btnSelectAll.setVisibility(View.GONE);
            btnUnselectAll.setText("Edit");
        }

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllItems();
            }
        });

        btnUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uncheckAll("Un Check");
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButtonPressed();

            }
        });
    }

    /**
     * Clears the zero-quantity flag and asks the manager to clear rows, passing the tag of the
     * caller ("Un Check" or "Override"). It then rebuilds the adapter with the text watcher flag
     * true.
     */
    private void uncheckAll(String tag) {
        itemStateQuantityManager.isAnyZero = false;
        if(itemStateQuantityManager.isBleAutoLoad){
            btnUnselectAll.setText("CLEAR ALL");
            itemStateQuantityManager.isBleAutoLoad = false;
            btnSelectAll.setVisibility(View.VISIBLE);
        }

        itemStateQuantityManager.unCheckAll(tag);
        try {
            stopTextWatcher = true;
            pickUpLoadItemAdapter = new PickUpItemAdapter(getActivity(), loginPreferences, request, jsonJobData.getString("Job_CustomerId"), stopTextWatcher);
            loadItemList.setAdapter(pickUpLoadItemAdapter);
            loadItemList.setLayoutManager(llm);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Walks the unselected rows in order, validating each and marking it selected. The first
     * tolerated or invalid row stops the walk, shows errorString and calls unCheckAll. Rows that
     * were already selected are not revalidated.
     */
    private void selectAllItems() {
        hasInvalidRow = false;
        myHelper.hideKeyBoard(getActivity());
        // Creates rowState, sized to the manager's rows, when the manager has rows but no state
        // array yet.
        if (itemStateQuantityManager.rowState == null && itemStateQuantityManager.pickupItemDetailData != null) {
            itemStateQuantityManager.rowState = new boolean[itemStateQuantityManager.pickupItemDetailData.length];
        }

        if (itemStateQuantityManager.rowState != null) {
            for (int i = 0; i < itemStateQuantityManager.rowState.length; i++) {
                PickupItemDetailData boxModel = itemStateQuantityManager.pickupItemDetailData[i];
                if (!itemStateQuantityManager.rowState[i]) {
                    // A row outside its variance tolerance is refused before field validation,
                    // with its own message.
                    if (boxModel.isItemMiniTolerated || boxModel.isItemMaxTolerated){
                        errorString = "Some of the Items Are Tolerated , Please Check ";
                        hasInvalidRow = true;
                        break;
                    }else {
                        if (validateFields(boxModel, i)) {
                            hasInvalidRow = true;
                            break;
                        } else {
                            itemStateQuantityManager.rowState[i] = true;
                            boxModel.setPickupRowSelected(true);
                        }
                    }

                }
            }
        }
        if (hasInvalidRow) {
            Toast.makeText(getActivity(), " " + errorString, Toast.LENGTH_LONG).show();
            itemStateQuantityManager.unCheckAll("Select All");
        }
        // isAnyZero is raised by validateFields for zero-quantity rows. The dialog then asks for a
        // comment: SUBMIT stores it with the current location and leaves rows selected, while
        // cancel clears every row selection and the flag.
        if (itemStateQuantityManager.isAnyZero) {

            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("Confirmation")
                    .customView(R.layout.dialog_customview, true)
                    .positiveText("SUBMIT")
                    .negativeText(android.R.string.cancel).cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            try {
                                LocationHelper locationHelper = LocationHelper.getInstance();
                                String curLoc = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                                // A blank comment is not stored. The text watcher below keeps
                                // SUBMIT disabled until the trimmed text is non-empty.
                                if (!etComment.getText().toString().trim().matches("")) {
                                    request.storeComment(request.driverId, etComment.getText().toString(), jsonJobData.getString("Job_CustomerId"), curLoc);
                                } else {
                                    Toast.makeText(getActivity(), "Please write a comment First !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            itemStateQuantityManager.isAnyZero = false;
                            btnSelectCheck = false;
                            for (int i = 0; i < itemStateQuantityManager.rowState.length; i++) {
                                itemStateQuantityManager.rowState[i] = false;
                            }
                            try {
                                if (!hasInvalidRow) {
                                    stopTextWatcher = true;
                                    pickUpLoadItemAdapter = new PickUpItemAdapter(getActivity(), loginPreferences, request, jsonJobData.getString("Job_CustomerId"), stopTextWatcher);
                                    loadItemList.setAdapter(pickUpLoadItemAdapter);
                                    loadItemList.setLayoutManager(llm);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }


                    }).build();
            btnSubmitComment = dialog.getActionButton(DialogAction.POSITIVE);
            // The comment box is the view with id password inside dialog_customview.
            etComment = (EditText) dialog.getCustomView().findViewById(R.id.password);
            etComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    btnSubmitComment.setEnabled(s.toString().trim().length() > 0);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();
            BaseActivity.instance.doKeepDialog(dialog);
            // SUBMIT starts disabled after the dialog is shown, so an empty comment cannot be
            // submitted before anything is typed.
            btnSubmitComment.setEnabled(false);
        }
        // Runs even while the confirmation dialog is open. On success the adapter is rebuilt with
        // the text watcher flag false; after an invalid row it is skipped.
        try {
            if (!hasInvalidRow) {
                stopTextWatcher = false;
                pickUpLoadItemAdapter = new PickUpItemAdapter(getActivity(), loginPreferences, request, jsonJobData.getString("Job_CustomerId"), stopTextWatcher);
                loadItemList.setAdapter(pickUpLoadItemAdapter);
                loadItemList.setLayoutManager(llm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Saves the load. Every row must be selected first. Pending serial changes divert to approval.
     * Otherwise one pass over the rows builds the per-job comments, weight and cubic totals, and
     * item descriptions. If the truck limits pass, comments and changed items are sent and the
     * flow continues; if not, the rows are reset. Any exception is logged and leaves the screen as
     * it is.
     */
    public void nextButtonPressed() {
        try {
            if (jobHelper == null) {
                jobHelper = JobHelper.getInstance();
            }
            txtLocation.clearAnimation();
            // Stays false when there are no rows at all
            boolean tempResult = false;
            StringBuilder sb;
            // The docket number is cleared on every Next press, whether or not the save goes
            // through.
            editorPrefJobs.putString("docketNumber", "").apply();
            btnSelectCheck = false;
            // tempResult becomes true only if every entry in rowState is true; the first
            // unselected row stops the loop with false.
            for (boolean row : itemStateQuantityManager.rowState) {
                if (!row) {
                    tempResult = false;
                    break;
                }
                tempResult = true;
            }
            if (tempResult) {
                LocationHelper locationHelper = LocationHelper.getInstance();
                final String curLoc = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                // storedJob starts at the first row's job id, so the first included item goes into
                // description slot 0.
                String jobCustomerId = "", storedJob = itemStateQuantityManager.pickupItemDetailData[0].getJobId();
                String pickedItemsComment = "";
                String varianceComment = "There was a variance in pickup for the following Item(s).\n";
                boolean qtyAnyThingChanges = false;
                boolean weightAnyThingChanges = false;
                Double weightTemp = 0D;
                Double cubicMeterTemp = 0D;
                Double weightTotal = 0D;
                Double cubicMeterTotal = 0D;
                String itemWeightTemp;
                int jobCustomerCounter = 0;
                Double quantityVariance = 0D;
                ArrayList<String[]> pendingComments = new ArrayList<>();
                sb = new StringBuilder();
                StringBuilder jobItemSb = new StringBuilder();
                // checkItemSerial fills jobHelper.arrayTrackingItem. If any tracked item has a new
                // serial, the serials are sent and those jobs set to status "36", and the flow
                // jumps to ItemApprovalFragment without saving quantities or checking capacity.
                JSONArray itemSerialObject= checkItemSerial(itemStateQuantityManager.pickupItemDetailData);
                if(jobHelper.arrayTrackingItem.size() > 0 ){
                    updateItemSerialAndStatus(itemSerialIdJobCustomer,itemSerialObject);
                    DoJob.instance.replaceFragment(new com.zalvalor.job.ItemApprovalFragment(),"ItemApprovalFragment");
                    return;
                }

                // Custom field rows are skipped in this pass. Job boundaries are found by
                // comparing each item's job id with jobCustomerId, which the first item row sets
                // to its own id.
                for (int i = 0; i < itemStateQuantityManager.pickupItemDetailData.length; i++) {
                    PickupItemDetailData postDataModel = itemStateQuantityManager.pickupItemDetailData[i];
                    if (postDataModel.getRowType().matches("Items")) {
                        if (jobCustomerId.matches("")) {
                            jobCustomerId = postDataModel.getJobId();
                        }

                        // loadedQuantity multiplies the per-unit weight below. itemWeightTemp is
                        // the text shown in the comments.
                        Double loadedQuantity = Double.parseDouble(postDataModel.getItemWeightLoaded());
                        if (postDataModel.getItemWeightLoaded().equals("")) {
                            itemWeightTemp = postDataModel.getItemWeight();
                        } else {
                            itemWeightTemp = postDataModel.getItemWeightLoaded();
                        }
                        weightTemp = 0D;
                        cubicMeterTemp = 0D;


                        // Within the same job the variance is loaded minus ordered; for example,
                        // ordered 10 and loaded 8 gives -2. Any non-zero variance marks the job
                        // changed. Only items with isAnySelected "0" are written into the variance
                        // comment and set the weight flag.
                        if (jobCustomerId.matches(postDataModel.getJobId())) {
                            quantityVariance = Double.parseDouble(postDataModel.getItemWeightLoaded()) - Double.parseDouble(postDataModel.getItemWeight());
                            if (quantityVariance != 0) {
                                if (postDataModel.isAnySelected.matches("0")) {
                                    varianceComment = varianceComment + postDataModel.getItemName() + " - " + postDataModel.getItemWeight() + " (Created) " + itemWeightTemp + "-" + postDataModel.getItemUnit() + " (pick)" + "\n";
                                    weightAnyThingChanges = true;
                                }
                                qtyAnyThingChanges = true;
                            }
                        } else {
                            // When a new job starts, the previous job's variance comments are
                            // queued and, like the last job's, only stored once the capacity
                            // check passes.
                            if (qtyAnyThingChanges) {
                                pendingComments.add(new String[]{pickedItemsComment, jobCustomerId});
                                if (weightAnyThingChanges) {
                                    pendingComments.add(new String[]{varianceComment, jobCustomerId});
                                }
                            }

                            // From here the state describes the new job. Both comments restart and
                            // the change flags reflect only this first item of the job.
                            jobCustomerId = postDataModel.getJobId();

                            quantityVariance = Double.parseDouble(postDataModel.getItemWeightLoaded()) - Double.parseDouble(postDataModel.getItemWeight());
                            if (quantityVariance != 0) {
                                if (postDataModel.isAnySelected.matches("0")) {
                                    varianceComment = "";
                                    varianceComment = varianceComment + "There was a variance in pickup for the following Item(s).\n";
                                    varianceComment = varianceComment + postDataModel.getItemName() + " - " + postDataModel.getItemWeight() + " (Created) " + itemWeightTemp + "-" + postDataModel.getItemUnit() + " (pick)" + "\n";
                                    weightAnyThingChanges = true;
                                } else {
                                    varianceComment = "";
                                    varianceComment = "There was a variance in pickup for the following Item(s).\n";
                                    weightAnyThingChanges = false;
                                }
                                pickedItemsComment = "";
                                qtyAnyThingChanges = true;
                            } else {
                                varianceComment = "There was a variance in pickup for the following Item(s).\n";
                                pickedItemsComment = "";
                                qtyAnyThingChanges = false;
                                weightAnyThingChanges = false;
                            }
                        }

                        // pickedItemsComment lists every item of the current job, changed or not. It is
                        // only stored when at least one item of that job changed.
                        pickedItemsComment = pickedItemsComment + postDataModel.getItemName() + " - " + itemWeightTemp + " " + postDataModel.getItemUnit() + " (pick)" + "\n";

                        // For a non-zero loaded quantity, kg per unit is derived back from the
                        // tonnes total, or the single tonne value when the total is empty. For
                        // example, 2.0 t / 8 × 1000 = 250 kg is kept as the request parameter.
                        if (!Double.valueOf(Double.parseDouble(postDataModel.getItemWeightLoaded())).equals(0D)) {
                            Double localWeight = Double.parseDouble(postDataModel.getKgPerUnitMulWQuan().matches("") ? postDataModel.getKgPerUnitSingleCTonne() : postDataModel.getKgPerUnitMulWQuan());
                            localWeight = localWeight / (Double.parseDouble(postDataModel.getItemWeightLoaded()));
                            localWeight = localWeight * 1000;
                            postDataModel.setKgPerUnitRequestParam(localWeight + "");
                        }

                        // Weight and volume count only when a web kg-per-unit value exists. Weight
                        // type "1" uses the derived or single value, otherwise the web constant,
                        // then × quantity / 1000; for example, 250 × 8 / 1000 = 2.0 t. For volume,
                        // cubic type "1" asks JobHelper, "Tonne" units take the constant as is,
                        // and others multiply it by quantity.
                        if (!postDataModel.getKgPerUnitWebConstant().matches("")) {
                            weightTemp = postDataModel.getKgPerUnitType().matches("1") ? (!postDataModel.getKgPerUnitRequestParam().matches("") ? Double.parseDouble(postDataModel.getKgPerUnitRequestParam()) : Double.parseDouble(postDataModel.getKgPerUnitSingleCTonne())) : Double.parseDouble(postDataModel.getKgPerUnitWebConstant());
                            weightTemp = (weightTemp * loadedQuantity) / 1000;
                            cubicMeterTemp = postDataModel.getCubicUnitType().matches("1") ? jobHelper.getItemCubicValue(postDataModel) : postDataModel.getItemUnit().matches("Tonne") ? Double.parseDouble(postDataModel.getCubicMeterWebConstant()) : Double.parseDouble(postDataModel.getCubicMeterWebConstant()) * loadedQuantity;
                        }
                        weightTotal += weightTemp;
                        cubicMeterTotal += cubicMeterTemp;
                        // Optional items loaded at exactly "0" are left out of both the overall
                        // and the per-job item descriptions.
                        if (!(postDataModel.getItemType().matches("optional") && postDataModel.getItemWeightLoaded().matches("0"))) {
                            sb.append(postDataModel.getItemName() + " " + postDataModel.getItemWeightLoaded() + " " + postDataModel.getItemUnit() + " " + postDataModel.getSerialKey() + ", ");
                            jobItemString = sb.toString();
                            // Each job's items are collected into its description slot. The
                            // counter moves to the next slot when an included item's job id
                            // differs from the last included one. For example, rows A, A, B give
                            // slot 0 "A1…, A2…, " and slot 1 "B1…, ".
                            if (i == 0) {
                                jobItemSb = new StringBuilder();
                                jobItemSb.append(postDataModel.getItemName() + " " + postDataModel.getItemWeightLoaded() + " " + postDataModel.getItemUnit() + " " + postDataModel.getSerialKey() + ", ");
                                jobHelper.jobItemDescription[jobCustomerCounter] = jobItemSb.toString();
                            } else {
                                if (!postDataModel.getJobId().matches(storedJob)) {
                                    jobCustomerCounter++;
                                    jobItemSb = new StringBuilder();
                                    jobItemSb.append(postDataModel.getItemName() + " " + postDataModel.getItemWeightLoaded() + " " + postDataModel.getItemUnit() + " " + postDataModel.getSerialKey() + ", ");
                                    jobHelper.jobItemDescription[jobCustomerCounter] = jobItemSb.toString();
                                } else {
                                    jobItemSb.append(postDataModel.getItemName() + " " + postDataModel.getItemWeightLoaded() + " " + postDataModel.getItemUnit() + " " + postDataModel.getSerialKey() + ", ");
                                    jobHelper.jobItemDescription[jobCustomerCounter] = jobItemSb.toString();
                                }
                            }
                            storedJob = postDataModel.getJobId();
                        }
                    }

                }
                // Saves the description built in the loop. If no item was included, jobItemString
                // keeps its previous value.
                editorModifiedItems.putString("modifiedItemsArray", jobItemString).apply();

                // The check adds this load to the weight and volume already on the truck, both
                // kept in MyHelper statics.
                Double tempWeight = MyHelper.truckLoadedWeight;
                Double tempCubic = MyHelper.truckWeightCubic;

                if (truckCapacityFrmServer.matches("")) {
                    truckCapacityFrmServer = request.capacity;
                }

                tempWeight += weightTotal;
                tempCubic += cubicMeterTotal;
                // The load passes when total weight is within capacity and total volume is within
                // the deck size; a deck value of "0" skips the volume check. For example, 10.5 t
                // already loaded plus 2.0 t is 12.5 t, which passes against 13.
                if (tempWeight <= Double.parseDouble(truckCapacityFrmServer) && (tempCubic <= Double.parseDouble(request.cubicMeterDeck) || request.cubicMeterDeck.matches("0"))) {
                    // Only the static slot is cleared; the local itemStateQuantityManager
                    // reference is still used for the rest of this save.
                    ItemStateAndQuantityManager.instance = null;
                    // Comments queued for earlier jobs are stored first, then the last job's
                    // comments, which were never queued.
                    for (String[] comment : pendingComments) {
                        request.storeComment(request.driverId, comment[0], comment[1], curLoc);
                    }
                    if (qtyAnyThingChanges) {
                        request.storeComment(request.driverId, pickedItemsComment, jobCustomerId, curLoc);
                        if (weightAnyThingChanges) {
                            request.storeComment(request.driverId, varianceComment, jobCustomerId, curLoc);
                        }
                    }
                    // An item is sent only when its loaded quantity, unit volume or kg per unit
                    // differs from the web values, or it is marked as a total unit. Dimensions are
                    // included only for dimension-based items.
                    for (int i = 0; i < itemStateQuantityManager.pickupItemDetailData.length; i++) {
                        PickupItemDetailData postDataModel = itemStateQuantityManager.pickupItemDetailData[i];
                        if (postDataModel.getRowType().matches("Items")) {
                            String kgPerUnitValue = getKgPerUnitValue(postDataModel);
                            if (!postDataModel.getItemWeight().equals(postDataModel.getItemWeightLoaded()) || !postDataModel.getCubicMeterWebConstant().matches(postDataModel.getCubicMeterSingle()) || !postDataModel.getKgPerUnitWebConstant().matches(kgPerUnitValue) || postDataModel.isTotalUnit().matches("1")) {
                                JSONObject dimensions = new JSONObject();
                                if (postDataModel.getCubicMeasurementType().matches("1")) {
                                    dimensions.put("length", postDataModel.getItemCubicLengthUpdated());
                                    dimensions.put("width", postDataModel.getItemCubicWidthUpdated());
                                    dimensions.put("height", postDataModel.getItemCubicHeightUpdated());
                                }
                                String cubicValue= String.valueOf(jobHelper.getItemCubicValue(postDataModel));
                                request.updateItemsData(postDataModel.getIdJobItem(), postDataModel.getItemWeightLoaded(), kgPerUnitValue, cubicValue , dimensions, postDataModel.getJobId(), postDataModel.isTotalUnit());

                                postDataModel.setItemWeightLoaded(postDataModel.getItemWeightLoaded());
                                // An empty kg-per-unit value is stored back on the row as "0.0".
                                postDataModel.setKgPerUnitRequestParam(kgPerUnitValue.matches("") ? "0.0" : kgPerUnitValue);
                                postDataModel.setCubicMeterSingle("" + postDataModel.getCubicMeterSingle());
                            }
                        }
                    }

                    // Custom field values go to the server, both custom field tables and the items
                    // table are written locally, and only then are statuses set and the next
                    // screen chosen.
                    jobHelper.requestCustomFieldUpdate("pickup", request, itemStateQuantityManager.pickupItemDetailData);
                    jobHelper.updateCustomFieldDb(itemStateQuantityManager, db, jobHelper.arrayConsecutivePickup, "CustomItemsData");
                    jobHelper.updateCustomFieldDb(itemStateQuantityManager, db, jobHelper.arrayConsecutivePickup, "MoreCustomFieldData");
                    jobHelper.updateItemsDB(itemStateQuantityManager.pickupItemDetailData);
                    updateItemDataResponse(weightTotal, cubicMeterTotal);
                } else {
                    // Over the limit, the singleton is cleared and the rows reload with isFrom 1,
                    // which resets their derived weight and volume values to the web constants.
                    Toast.makeText(getActivity(), "Can't carry more than the approved truck limit", Toast.LENGTH_SHORT).show();
                    ItemStateAndQuantityManager.instance = null;
                    loadJobItems(1);
                }
            } else {
                Toast.makeText(getActivity(), "Please load all items.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored "requestId", sets status "36" on the comma-separated job ids through the
     * listener, and sends the serial changes with an encoded timestamp and the current location.
     */
    private void updateItemSerialAndStatus(String itemSerialIdJobCustomer,JSONArray itemSrialArray){
        Request request = Request.getInstance();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("logId", Context.MODE_PRIVATE).edit();
        editor.putString("requestId", "");
        editor.apply();
        LocationHelper locationHelper = LocationHelper.getInstance();
        String curLoc = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
        listener.setJobStatus(itemSerialIdJobCustomer, "36");
        request.updateItemSerialNumber(itemSerialIdJobCustomer,itemSrialArray, MyHelper.encodedString(MyHelper.getDateTime()), curLoc);
    }

    /**
     * Collects serial changes for item rows when item tracking is on in the login preferences, the
     * row is tracked, and its new serial is not empty. Those rows are grouped per job into
     * JobItemDetailModel entries appended to jobHelper.jobItemsDetails, which is created if null
     * but never cleared here. The JSON array returned holds one entry per changed row.
     */
    private JSONArray checkItemSerial(PickupItemDetailData[] pickupItemDetailData){
        jobHelper.arrayTrackingItem=new ArrayList<>();
        JSONArray aData = new JSONArray();
        itemSerialIdJobCustomer = "";
        ArrayList<PickupItemDetailData> arrayList = new ArrayList<>();
        String storedJob="";
        try{
            for(int i=0 ; i < pickupItemDetailData.length ; i++){
                PickupItemDetailData itemDetail = pickupItemDetailData[i];

                if(loginPreferences.getString("item_tracking", "0").matches("1") &&
                        itemDetail.getRowType().matches("Items") && itemDetail.getItemTracking().matches("1") &&  !itemDetail.getNewSerialKey().matches("")){
                    jobHelper.arrayTrackingItem.add(itemDetail);
                    JSONObject obj= new JSONObject();
                    obj.put("IdJobItems", itemDetail.getIdJobItem());
                    obj.put("newSerialNumber", itemDetail.getNewSerialKey());
                    obj.put("oldSerialNumber", itemDetail .getOldSerialKey());
                    obj.put("IdJobCustomer", itemDetail .getJobId());
                    aData.put(obj);
                    if (itemSerialIdJobCustomer.matches("")) {
                        itemSerialIdJobCustomer = itemDetail .getJobId();
                    } else {
                        // Wrapping both sides in commas makes the duplicate check match whole ids.
                        // For example, with the list "112", id "12" is still added, because
                        // ",112," does not contain ",12,".
                        if (!("," + itemSerialIdJobCustomer + ",").contains("," + itemDetail .getJobId() + ",")) {
                            itemSerialIdJobCustomer = itemSerialIdJobCustomer + "," + itemDetail .getJobId();
                        }
                    }
                    // itemIndex records each tracked row's position in the manager array.
                    itemDetail.itemIndex=i;
                    if(storedJob.matches("") ){
                        storedJob=itemDetail.getJobId();
                        arrayList.add(itemDetail);
                    }else{
                        if(storedJob.matches(itemDetail.getJobId())){
                            arrayList.add(itemDetail);
                        }
                    }
                    // A group closes on the last row or when the job id changes. On a change, the
                    // current row was not added above, so it starts the next group, which is also
                    // added at once if it is the last row.
                    if(i==pickupItemDetailData.length-1 || !storedJob.matches(itemDetail.getJobId()) && !storedJob.matches("")){
                        boolean isNewJob = !storedJob.matches(itemDetail.getJobId());
                        JobItemDetailModel itemDetailModel= new JobItemDetailModel(arrayList,"");
                        if(jobHelper.jobItemsDetails==null)
                            jobHelper.jobItemsDetails=new ArrayList<>();
                        jobHelper.jobItemsDetails.add(itemDetailModel);
                        arrayList=new ArrayList<>();
                        arrayList.add(itemDetail);
                        storedJob=itemDetail.getJobId();
                        if(isNewJob && i==pickupItemDetailData.length-1)
                            jobHelper.jobItemsDetails.add(new JobItemDetailModel(arrayList,""));
                    }
                }else{
                    // An untracked last row still flushes a pending group of tracked rows.
                    // Untracked rows in the middle do not end a group.
                    if(arrayList !=null && arrayList.size() >0){
                        if(i==pickupItemDetailData.length-1){
                            JobItemDetailModel itemDetailModel= new JobItemDetailModel(arrayList,"");
                            if(jobHelper.jobItemsDetails==null)
                                jobHelper.jobItemsDetails=new ArrayList<>();
                            jobHelper.jobItemsDetails.add(itemDetailModel);
                            arrayList=new ArrayList<>();
                            arrayList.add(itemDetail);
                            storedJob=itemDetail.getJobId();
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return aData;
    }

    /**
     * Picks the kg per unit sent to the server with the same rule as the weight total: weight type
     * "1" uses the derived request value or the single tonne value, and other types use the web
     * constant.
     */
    private String getKgPerUnitValue(PickupItemDetailData postDataModel) {
        return postDataModel.getKgPerUnitType().matches("1") ? (!postDataModel.getKgPerUnitRequestParam().matches("") ? postDataModel.getKgPerUnitRequestParam() : postDataModel.getKgPerUnitSingleCTonne()) : postDataModel.getKgPerUnitWebConstant();
    }

    /**
     * Returns true when a row is invalid and sets errorString to match. For item rows, empty or
     * "." is invalid, zero is allowed, and non-zero needs the per-unit fields its weight and
     * volume types use. For custom field rows, only an empty mandatory field is invalid.
     */
    private boolean validateFields(PickupItemDetailData boxModel, int position) {
        boolean tempResult = false;
        if (boxModel.getRowType().matches("Items")) {
            if (boxModel.getItemWeightLoaded().equals(".") || boxModel.getItemWeightLoaded().trim().matches("")) {
                tempResult = true;
            } else {
                Double orgAmount = Double.parseDouble(boxModel.getItemWeightLoaded());
                // With a zero quantity the nested condition reduces to the item type being
                // "mandatory", so only mandatory zero rows raise isAnyZero.
                if (orgAmount.equals(0D)) {
                    // A zero quantity is accepted but asks for a comment
                    if ((!orgAmount.equals(0D) || !itemStateQuantityManager.rowState[position] || boxModel.getItemType().matches("mandatory")) && (!orgAmount.equals(0D) || boxModel.getItemType().matches("mandatory")))
                        itemStateQuantityManager.isAnyZero = true;
                } else {
                    // Both types "1" need the single tonne and unit volume values. Volume "1" with
                    // weight "0" needs only the unit volume, and volume "0" with weight "1" needs
                    // only the single tonne value. Any other pairing passes. Here "." counts as
                    // empty.
                    if (boxModel.getKgPerUnitType().matches("1") && boxModel.getCubicUnitType().matches("1") ? boxModel.getKgPerUnitSingleCTonne().matches("") || boxModel.getKgPerUnitSingleCTonne().equals(".") || boxModel.getCubicMeterSingle().matches("") || boxModel.getCubicMeterSingle().equals(".") : boxModel.getCubicUnitType().matches("1") && boxModel.getKgPerUnitType().matches("0") ? (boxModel.getCubicMeterSingle().matches("") || boxModel.getCubicMeterSingle().equals(".")) : boxModel.getCubicUnitType().matches("0") && boxModel.getKgPerUnitType().matches("1") ? boxModel.getKgPerUnitSingleCTonne().matches("") || boxModel.getKgPerUnitSingleCTonne().equals(".") : false)
                        tempResult = true;
                }
            }
            if (tempResult) {
                errorString = "Please enter item quantity / unit, because it cannot empty OR zero !";
            }
            return tempResult;
        } else {
            if (boxModel.getItemWeightLoaded().matches("") && boxModel.getIsCustomFieldMandatory().matches("1")) {
                errorString = "One of the custom field is required, Please Check";
                return true;
            } else return false;
        }
    }

    /**
     * Records this screen as the return target, then replaces the container with the comment
     * screen using fade animations and no back stack entry.
     */
    private void onComment(String from) {
        DoJob.instance.setBackFromComment(from);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        JobCommentFragment jobCommentFragment = new JobCommentFragment();
        fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        fragmentTransaction.replace(R.id.fragment_container, jobCommentFragment, "JobCommentFragment");
        fragmentTransaction.commit();
    }

    /**
     * Chooses the next screen after a successful save and records this fragment in the
     * back-movement lists. The order is: condition report if any job has post-pickup details, then
     * docket, then checklist, then either concessional mass, thank-you or a status update, or
     * proof of delivery when proof is enabled. Group jobs and single jobs follow this order on
     * separate branches.
     */
    private void setupLoadItems() {
        try {
            boolean groupStatus = jobHelper.isGroupJob;
            jsonJobData = new JSONObject(prefJobs.getString("jobInfo", ""));
            jobHelper.strBackMovementArray.add("JobPickUpLoadItemFragment");
            jobHelper.fragBackMovementArray.add(new JobPickUpLoadItemFragment());
            cmmEnabled = loginPreferences.getString("cmm", "");
            jobProjectId = jsonJobData.getString("project_id");
            String popState = jsonJobData.getString("pop_enabled");
            String docketEnable = loginPreferences.getString("proof_of_docket", "");
            jobHelper.setDeliveryTypeData(jobHelper.fragmentLocation);
            if (groupStatus) {
                JSONArray groupArray = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    for (int j = 0; j < groupArray.length(); j++) {
                        if (groupArray.getJSONObject(j).getString("idJobCustomer").equals(jobHelper.arrayConsecutivePickup.getString(i))) {
                            // Description slot i belongs to arrayConsecutivePickup[i], so each
                            // group address entry gets the items of the job whose idJobCustomer
                            // matches.
                            groupArray.getJSONObject(j).put("job_items", jobHelper.jobItemDescription[i]);
                        }
                    }
                }
                editorPrefJobs.putString("objGroupJobsAddress", groupArray + "");
                editorPrefJobs.putString("onCurLocation", "false");
                editorPrefJobs.apply();
                editorPrefJobs.putBoolean("isGroupJobinProcess", true);
                editorPrefJobs.commit();
                boolean flag = false;
                // consecutivePickupIndex ends at the first job that has post-pickup details, which
                // the condition report screen then uses.
                jobHelper.consecutivePickupIndex = 0;
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    if (jobHelper.getPostPickupDetail(jobHelper.arrayConsecutivePickup.getString(i)).size() > 0) {
                        flag = true;
                        DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
                        break;
                    } else {
                        jobHelper.consecutivePickupIndex++;
                    }
                }
                if (!flag) {
                    // The docket screen is used only when both the job and the user enable it. Any
                    // earlier docket image for this job is deleted first.
                    if (docketEnabled.matches("1") && docketEnable.matches("1")) {
                        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), "TrackN/Docket");
                        String fileDelete = mediaStorageDir.getPath() + File.separator + "IMG_docket_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                        File f = new File(fileDelete);
                        f.delete();
                        Bundle b = new Bundle();
                        b.putString("loadItemNav", "1");
                        DoJob.instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", b, false);
                    } else {
                        jobHelper.consecutivePickupIndex = 0;
                        // The condition does not depend on i, so with checklist data the index
                        // stays 0. Without it, the loop only raises the index to the number of
                        // jobs.
                        for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                            if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                                flag = true;
                                editorProofImages.putString("proofImages", "").apply();
                                DoJob.instance.replaceFragment(new com.zalvalor.job.DeliveryTypeFragment(), "DeliveryTypeFragment");
                                break;
                            } else {
                                jobHelper.consecutivePickupIndex++;
                            }
                        }
                        if (!flag) {
                            if (popState.matches("0")) {
                                // cmmEnabled here comes from the "cmm" preference, replacing the
                                // request.cmm value set in onActivityCreated.
                                if (cmmEnabled.equals("1")) {
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                    fragTransaction.replace(R.id.fragment_container, new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment").commit();
                                } else {
                                    if (DoJob.instance.checkPreloadedEnabled()) {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                        fragTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
                                        fragTransaction.replace(R.id.fragment_container, new JobThankyouFragment(), "JobThankyouFragment").commit();
                                    } else {
                                        DoJob.instance.setLocalSupplierJobStatus();
                                    }
                                }
                            } else {
                                // With proof of pickup on, every job gets status "14". The old
                                // signature and proof images 0 to 4 are deleted and the proof list
                                // cleared before the consignee proof screen opens.
                                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                    listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "14");
                                }
                                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES), "TrackN/POP");
                                String fileToDelete = mediaStorageDir.getPath() + File.separator + "Signature_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                                File f = new File(fileToDelete);
                                f.delete();
                                editorProofImages.putString("proofImages", "").apply();
                                for (int i = 0; i < 5; i++) {
                                    fileToDelete = mediaStorageDir.getPath() + File.separator + "IMG_Proof_" + jsonJobData.getString("Job_CustomerId") + "_" + i + ".jpg";
                                    File f1 = new File(fileToDelete);
                                    f1.delete();
                                }
                                MyHelper.setFragmentLocation("pickup");
                                //Consignee Fragment Load
                                editorPrefJobs.putString("proofFragment", "pickup").apply();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                fragTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                jobHelper.consigneeSelection = "consignee";
                                fragTransaction.replace(R.id.fragment_container, new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment").commit();
                            }
                        }
                    }
                }
            } else {
                jobHelper.consecutivePickupIndex = 0;
                // Single jobs take the same decision order, using the no-argument post-pickup
                // lookup and, when there is no cubic mass screen or thank-you screen, a single-job
                // status update.
                if (jobHelper.getPostPickupDetail().size() > 0) {
                    DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment", "fade");
                } else {
                    if (docketEnabled.matches("1") && docketEnable.matches("1")) {
                        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), "TrackN/Docket");
                        String fileDelete = mediaStorageDir.getPath() + File.separator + "IMG_docket_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                        File f = new File(fileDelete);
                        f.delete();
                        Bundle b = new Bundle();
                        b.putString("loadItemNav", "1");
                        DoJob.instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", b, false);
                    } else {
                        if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                            editorProofImages.putString("proofImages", "").apply();
                            DoJob.instance.replaceFragment(new com.zalvalor.job.DeliveryTypeFragment(), "DeliveryTypeFragment");
                        } else {
                            if (popState.matches("0")) {
                                editorPrefJobs.putString("onCurLocation", "false");
                                editorPrefJobs.commit();
                                if (cmmEnabled.equals("1")) {
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                    fragTransaction.replace(R.id.fragment_container, new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment").commit();
                                } else {
                                    if (DoJob.instance.checkPreloadedEnabled())
                                        DoJob.instance.replaceFragment(new JobThankyouFragment(), "JobThankyouFragment", "fade");
                                    else {
                                        DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                                    }
                                }
                            } else {
                                listener.setJobStatus(jsonJobData.getString("Job_CustomerId"), "14");
                                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES), "TrackN/POP");
                                String fileToDelete = mediaStorageDir.getPath() + File.separator + "Signature_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                                File f = new File(fileToDelete);
                                f.delete();
                                editorProofImages.putString("proofImages", "").apply();
                                for (int i = 0; i < 5; i++) {
                                    fileToDelete = mediaStorageDir.getPath() + File.separator + "IMG_Proof_" + jsonJobData.getString("Job_CustomerId") + "_" + i + ".jpg";
                                    File f1 = new File(fileToDelete);
                                    f1.delete();
                                }
                                //Consignee Fragment Load
                                MyHelper.setFragmentLocation("pickup");
                                editorPrefJobs.putString("proofFragment", "pickup").apply();

                                jobHelper.consigneeSelection = "consignee";
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                fragTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                fragTransaction.replace(R.id.fragment_container, new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment").commit();
                            }
                        }
                    }
                }
            }
            // The footer is cleared after the navigation is started, since the next screen builds
            // its own.
            footer.removeAllViews();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Persists job info and resets the on-location flag, sets status "8" with the current time on
     * every job, adds this load to the truck totals, refreshes the weight/volume display, and then
     * chooses the next screen.
     */
    void updateItemDataResponse(Double weightTotal, Double cubicMeterTotal) {
        try {
            editorPrefJobs.putString("jobInfo", jsonJobData + "");
            editorPrefJobs.putString("onCurLocation", "false");
            editorPrefJobs.apply();
            for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "8", MyHelper.getDateTime());
            }
            jobHelper.updateTruckLoadedWeight(weightTotal, cubicMeterTotal);
            DoJob.instance.iwcc.updateItemWeightCubic();
            setupLoadItems();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * BLE auto-load shows the delivery address in grey. An onLocation value containing "onPickUp"
     * shows green. Anything else shows a blinking red warning, skipped when the fragment is no
     * longer attached.
     */
    public void updateUI(String onLocation) {
        try {
            if (jobHelper.isBLEAutoLoad) {
                String notAtLoadLocation = "After loading, please drive to Delivery Address: " + jobHelper.currentJobDetail.getString("customerCompany") + " - " + jobHelper.currentJobDetail.getString("Customer_Address");
                txtLocation.setText(notAtLoadLocation);
                txtLocation.setTextColor(Color.GRAY);
                txtLocation.clearAnimation();
            } else if (onLocation.contains("onPickUp")) {
                String atLoadLocation = "You are at PickUpLocation";
                txtLocation.setText(atLoadLocation);
                txtLocation.setTextColor(Color.GREEN);
                txtLocation.clearAnimation();
            } else {
                if (getActivity() != null) {
                    Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                    txtLocation.startAnimation(startAnimation);
                    txtLocation.setTextColor(Color.RED);
                    String notAtLoadLocation = "You are not at PickUpLocation";
                    txtLocation.setText(notAtLoadLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * When the host does not implement GroupEventListener, listener stays null for every later
     * status call.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof GroupEventListener) {
            listener = (GroupEventListener) context;
        }
    }

    /**
     * Switches on resultCode, not requestCode. A QR result writes the scanned text as the loaded
     * quantity of the row at the returned position and refreshes the list, but only once the
     * manager, its rows and the adapter exist.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case AppConstants.QR_RESULT_CODE:
                Bundle result = data.getExtras();
                if (result != null) {
                    String qrResult = result.getString("qrResult");
                    int position = result.getInt("position");
                    if (itemStateQuantityManager != null && itemStateQuantityManager.pickupItemDetailData != null && pickUpLoadItemAdapter != null) {
                        itemStateQuantityManager.pickupItemDetailData[position].setItemWeightLoaded(qrResult);
                        pickUpLoadItemAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Layout inflated by onCreateView.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_load_item;
    }

    /**
     * Name handed to DoJob when the single-job pickup status is updated.
     */
    @Override
    protected String getCurrentFragmentName() {
        return "JobPickUpLoadItemFragment";
    }

}
