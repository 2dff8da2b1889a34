/*
 * Shows one checklist and terms-and-conditions entry from jobHelper.checkListAndTCData, chosen by
 * checkListAndTCDataIndex, and collects per-item answers, an optional signature, a consignee name
 * and proof photos before saving them through Request and DB and moving to the next screen.
 * onCreateView binds the views. onActivityCreated reads the job preferences, builds
 * jobHelper.arrayDTChecklist and wires the title bar and footer buttons. onResume pulls camera
 * captures from jobHelper.cameraImagesData into item bitmaps or proof files and restores any saved
 * signature. The submit button runs verifySubmission, saves the results, then calls
 * replaceFragment. Much of the state sits in jobHelper fields, so it outlives each new instance of
 * this fragment.
 */
package com.zalvalor.job;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.CameraBitmapsImagesAdapter;
import com.zalvalor.adapters.DTChecklistAdapter;
import com.zalvalor.adapters.DTChecklistRecyclerAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.EmailHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.CheckListAndTCData;
import com.zalvalor.model.DTChecklistData;
import com.zalvalor.trackn.CameraXKot;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomSignaturePad;
import com.zalvalor.util.CustomTextWatcher;
import com.zalvalor.util.ExpandableHeightGridView;
import com.zalvalor.util.ExpandableHeightRecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the event listener for both checklist adapters; openCamera is the callback shown here,
 * and it starts a capture for a single checklist item.
 */
public class DeliveryTypeFragment extends BaseFragment
        implements DTChecklistAdapter.EventListener, DTChecklistRecyclerAdapter.EventListener {

    TextView checkListIds, txtTermCon, txtSubTitle, txtTitleName;
    Button btnSubmit, btnRetake;
    /**
     * Both flags come from the "pop_enabled" and "pod_enabled" keys of the stored job JSON. They
     * stay "" if that JSON fails to parse, so matches("1") and matches("0") are then both false.
     */
    String popEnabled = "", podEnabled = "";
    /**
     * Proof image files written by createImages. Their count sets hasProofImages and the first and
     * last flags on upload, and they are joined into imagesPath when no signature is needed.
     */
    ArrayList<File> arrayListFiles = new ArrayList<>();
    String directoryName;
    SharedPreferences prefJobs, jobDetailPreference;
    LinearLayout llParentCheckList, llParentTermsCond, llSignature, llConsigness;
    LinearLayout footer;
    DTChecklistAdapter dtChecklistAdapter;
    ImageView btnCamera;
    EditText etConsigneeName;
    ExpandableHeightGridView gridProofImages;
    ExpandableHeightRecyclerView ehlvDtChecklist;
    JSONObject jsonJobData;
    CheckListAndTCData checkListAndTcData;
    /**
     * Set in setupFooter. "0" means signature mode: signature, consignee name and email are
     * checked, and results are sent at submit time. Any other value gives the "I Agree" mode,
     * which only stores the response on checkListAndTcData.
     */
    String isPoPDEnabled = "";
    DB db;
    TextView viewCamT;
    /**
     * Rebuilt by every verifySubmission call, so a submit always sends the answers that were just
     * validated.
     */
    JSONArray arrRespDTChecklist = new JSONArray();
    CustomSignaturePad mSignaturePad;
    TextView txtPass, txtFail, txtNA;
    RelativeLayout layoutMain;
    DTChecklistRecyclerAdapter dtChecklistRecyclerAdapter;
    LinearLayoutManager llm;
    EmailHelper emailHelper;
    CameraBitmapsImagesAdapter bitmapsImagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(getLayoutResourceId(), null);

        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        txtTitleName = (TextView) view.findViewById(R.id.txt_dt_title);
        llSignature = (LinearLayout) view.findViewById(R.id.llSignature);
        llParentCheckList = (LinearLayout) view.findViewById(R.id.ll_check_list);
        llParentTermsCond = (LinearLayout) view.findViewById(R.id.txt_term_condition_parent);
        llConsigness = (LinearLayout) view.findViewById(R.id.llConsigness);
        checkListIds = (TextView) view.findViewById(R.id.check_list_ids);
        txtSubTitle = (TextView) view.findViewById(R.id.txt_dt_subtitle);
        txtTermCon = (TextView) view.findViewById(R.id.txt_term_condition);
        mSignaturePad = (CustomSignaturePad) view.findViewById(R.id.signature_pad_2);
        etConsigneeName = (EditText) view.findViewById(R.id.et_consignee_name);
        gridProofImages = (ExpandableHeightGridView) view.findViewById(R.id.gv_proof_images);
        ehlvDtChecklist = (ExpandableHeightRecyclerView) view.findViewById(R.id.ehlv_dt_checklist);
        viewCamT = (TextView) view.findViewById(R.id.cam_temp);
        txtPass = (TextView) view.findViewById(R.id.txt_yes_name);
        txtFail = (TextView) view.findViewById(R.id.txt_no_name);
        txtNA = (TextView) view.findViewById(R.id.txt_na_name);
        layoutMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Drives the proof and email section; setupFooter and the submit handler later call
        // handleProofView, validateContent and createAndSendEmail on it.
        emailHelper = new EmailHelper(getActivity(), view, "0");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These AppConstants names are global. curFragmentNameDT is cleared again only on the
        // delivery risk assessment path in replaceFragment.
        AppConstants.curFragmentName = "DeliveryTypeFragment";

        /*Mark the screen as a risk assessment when opened as one*/
        if (getArguments() != null) {
            if (getArguments().containsKey("deliveryType")) {

                // matches is a full regex match, and this pattern has no special characters, so it
                // acts as an exact comparison with "DTRisk".
                if (getArguments().getString("deliveryType").matches("DTRisk")) {
                    AppConstants.curFragmentNameDT = "DTRiskAssesment";
                }
            }

        }

        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        jobDetailPreference = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        directoryName = "DeliveryType";
        db = DB.getInstance(getActivity());
        // The shared index must point inside checkListAndTCData. replaceFragment and the back
        // button move it before creating a new instance of this fragment.
        checkListAndTcData = jobHelper.checkListAndTCData.get(jobHelper.checkListAndTCDataIndex);
        try {
            // A JSONException here skips the remaining assignments in this block.
            jsonJobData = new JSONObject(prefJobs.getString("jobInfo", ""));
            popEnabled = jsonJobData.getString("pop_enabled");
            podEnabled = jsonJobData.getString("pod_enabled");

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        DoJob.instance.setButtonVisibility(true);
        setupTitleBar();

        // The default "pass_and_fail" gives Pass/Fail labels; any other stored value gives Yes/NO.
        String selectedOption = loginPreferences.getString("checklist_options",
                "pass_and_fail");

        if (selectedOption.matches("pass_and_fail")) {

            txtPass.setText("Pass");
            txtFail.setText("Fail");

        } else {

            txtPass.setText("Yes");
            txtFail.setText("NO");

        }

        // The N/A column shows unless "checklist_na" is stored as something other than "1"; it
        // defaults to "1".
        String selectedNaValue = loginPreferences.getString("checklist_na", "1");
        txtNA.setVisibility(selectedNaValue.matches("1") ? View.VISIBLE : View.GONE);

        // For example, title "Vehicle Check" and customer job id "123" give "Vehicle Check-123 )".
        String title = checkListAndTcData.getTermAndConditionTitle() + "-"
                + checkListAndTcData.getIdJobCustomer() + " )";
        txtTitleName.setText(title);

        // An empty terms string hides the whole terms section instead of showing a blank block.
        if (checkListAndTcData.getTermConditions().matches("")) {
            llParentTermsCond.setVisibility(View.GONE);
        } else {
            llParentTermsCond.setVisibility(View.VISIBLE);
            txtTermCon.setText(checkListAndTcData.getTermConditions());
        }

        etConsigneeName.addTextChangedListener(
                new CustomTextWatcher(etConsigneeName, "JobProofOfDeliveryFragment",
                        "ConsigneeName"));

        JSONArray dtCheckListDataArray = checkListAndTcData.getDtCheckListData();

        if (dtCheckListDataArray != null && dtCheckListDataArray.length() > 0) {

            // The list is rebuilt only when it is empty or holds items from a different checklist.
            // For example, items already loaded for checklist "7" are kept when the current id is
            // "7", so answers and captured bitmaps survive a trip to the camera, but they are
            // replaced when the current id is "9".
            if (jobHelper.arrayDTChecklist.size() <= 0 || !jobHelper.arrayDTChecklist.get(0)
                    .getChecklistId().matches(checkListAndTcData.getCheckListId())) {
                jobHelper.arrayDTChecklist = new ArrayList<>();
                for (int i = 0; i < dtCheckListDataArray.length(); i++) {
                    try {
                        DTChecklistData checklistData = new DTChecklistData(
                                dtCheckListDataArray.getJSONObject(i),
                                checkListAndTcData.getEnumCheckListType(),
                                checkListAndTcData.getCheckListId());
                        jobHelper.arrayDTChecklist.add(checklistData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // With no checklist data only the section is hidden; the verifySubmission loop then
            // checks whatever jobHelper.arrayDTChecklist holds.
            llParentCheckList.setVisibility(View.GONE);
        }

        dtChecklistRecyclerAdapter = new DTChecklistRecyclerAdapter(getActivity(),
                jobHelper.arrayDTChecklist, this);
        // Nested scrolling is turned off so the list does not scroll on its own inside the screen.
        ehlvDtChecklist.setNestedScrollingEnabled(false);
        ehlvDtChecklist.setAdapter(dtChecklistRecyclerAdapter);
        ehlvDtChecklist.setExpanded(true);
        ehlvDtChecklist.setLayoutManager(llm);

        /*For Check list Id purpose*/
        String ids = checkListAndTcData.getCheckListTitle() + checkListAndTcData.getIdJobCustomer()
                + " )";
        checkListIds.setText(ids);

        // setupFooter reads popEnabled, podEnabled and checkListAndTcData, so it must run after
        // they are loaded above.
        setupFooter();
    }

    /**
     * The back and camera buttons belong to the host activity's layout, so they are found through
     * getActivity() instead of the fragment's view.
     */
    private void setupTitleBar() {

        ImageButton homeButton = (ImageButton) getActivity().findViewById(R.id.btn_back);
        homeButton.setVisibility(View.VISIBLE);

        btnCamera = (ImageView) getActivity().findViewById(R.id.btn_comment);

        // The "small" tag set on the main layout picks the smaller camera icon; any other tag gets
        // the normal one.
        if (layoutMain.getTag().equals("small")) {
            btnCamera.setBackgroundResource(R.drawable.btn_camera_small);
        } else {
            btnCamera.setBackgroundResource(R.drawable.btn_camera);
        }
        btnCamera.setVisibility(View.VISIBLE);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the checklist and the temporary proof images makes the next screen that
                // opens this fragment rebuild them from scratch.
                jobHelper.arrayDTChecklist = new ArrayList<>();
                jobHelper.cameraImagesDataTemp = new ArrayList<>();

                // Back goes to the pickup or delivery address screen for risk assessments, and to
                // the previous fragment at pickup. At delivery it steps back one checklist entry:
                // index 2 becomes 1 and a new instance opens. At index 0 it returns to the deliver
                // items screen.
                if (checkListAndTcData.getEnumCheckListType()
                        == CheckListAndTCData.EnumCheckListType.PICKUP_RISK_ASSESSMENT) {

                    DoJob.instance.replaceFragment(new JobPickUpAddressFragment(),
                            "JobPickUpAddressFragment", "fade");
                } else if (checkListAndTcData.getEnumCheckListType()
                        == CheckListAndTCData.EnumCheckListType.DELIVERY_RISK_ASSESSMENT) {

                    DoJob.instance.replaceFragment(new JobDeliverAddressFragment(),
                            "JobDeliverAddressFragment", "fade");
                } else if (jobHelper.fragmentLocation.matches("pickup")) {

                    DoJob.instance.gotoPreviousFragment("DeliveryTypeFragment");
                } else {

                    if (jobHelper.checkListAndTCDataIndex > 0) {

                        jobHelper.checkListAndTCDataIndex = jobHelper.checkListAndTCDataIndex - 1;
                        DoJob.instance.replaceFragment(new DeliveryTypeFragment(),
                                "DeliveryTypeFragment", "fade");

                    } else {

                        DoJob.instance.updateTruckWeightUI("Delivery");
                        DoJob.instance.replaceFragment(new JobDeliverItemFragment(),
                                "JobDeliverItemFragment", "slide");
                    }
                }

                // The stored signature file is deleted so getSignatureImage cannot restore it for
                // the next entry. The footer is emptied because it lives in the activity and would
                // otherwise keep this screen's buttons.
                clearSignatureImage();
                footer.removeAllViews();

            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Type "0" marks the captures as proof images; populateImages copies them into the
                // proof grid only when the type is "0", while openCamera uses "1" for item photos.
                jobHelper.cameraType = "0";
                // Earlier proof captures are put back into cameraImagesData before launch, because
                // createImages and populateImages read that list on resume.
                if (jobHelper.cameraImagesDataTemp != null && jobHelper.cameraImagesDataTemp.size() > 0) {
                    jobHelper.cameraImagesData = jobHelper.cameraImagesDataTemp;
                }
                Intent intent = new Intent(getActivity(), CameraXKot.class);
                Bundle bundle = new Bundle();
                bundle.putString("directoryName", "DeliveryType");
                bundle.putString("uniqueName",
                        checkListAndTcData.getImageUniqueId());
                bundle.putString("fileName",
                        "IMG_" + jobHelper.dtTCImageName + "_");
                bundle.putInt("defaultCamera", 0);
                // Proof photos are capped at 5 per capture, while checklist items get 3 in
                // openCamera.
                bundle.putInt("imageLimit", 5);
                bundle.putBoolean("cameraSwitching", true);
                bundle.putString("fragmentName", "DTChecklistFragment");
                intent.putExtras(bundle);
                // The request goes through the activity, so the result reaches the activity's
                // onActivityResult and not this fragment's.
                getActivity().startActivityForResult(intent, AppConstants.DTChecklistModule);

            }
        });


    }

    /**
     * Nothing happens when the pad is empty. Otherwise the pad is cleared, and the saved file is
     * also deleted if it exists.
     */
    private void clearSignatureImage() {
        if (mSignaturePad != null) {
            if (!mSignaturePad.isEmpty()) {


                // Gives, for example, Pictures/TrackN/DeliveryType/Signature_A_5.jpg for image
                // name "A" and unique id "5". It must stay the same as the path built in
                // getSignatureImage.
                String path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "TrackN/DeliveryType").getPath()
                        + File.separator + "Signature_"
                        + checkListAndTcData.getFragImageName() + "_"
                        + checkListAndTcData.getImageUniqueId() + ".jpg";

                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    mSignaturePad.clear();
                } else {
                    mSignaturePad.clear();
                }
            }
        }
    }

    private void setupFooter() {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 500);
        layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 500);
        layoutTransition.setDuration(1000);

        // The footer container belongs to the activity and is shared with other screens, so it is
        // emptied before this screen's footer_pod layout is added.
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        RelativeLayout parentLayout = (RelativeLayout) getActivity().findViewById(R.id.job_footer_r);
        parentLayout.setVisibility(View.VISIBLE);
        footer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerLayout = inflater.inflate(R.layout.footer_pod, null);

        if (footer.getChildCount() == 0) {
            footer.addView(footerLayout);
        }

        btnRetake = (Button) footerLayout.findViewById(R.id.btn_retake);
        btnSubmit = (Button) footerLayout.findViewById(R.id.btn_submit);

        // Risk assessments always use signature mode. They prefill the consignee with the
        // request's first and last name and show the camera hint. The proof view also appears when
        // the flag for the current location is "1".
        if (checkListAndTcData.getEnumCheckListType()
                == CheckListAndTCData.EnumCheckListType.PICKUP_RISK_ASSESSMENT ||
                checkListAndTcData.getEnumCheckListType()
                        == CheckListAndTCData.EnumCheckListType.DELIVERY_RISK_ASSESSMENT) {

            isPoPDEnabled = "0";
            String consigneeName = request.firstName + " " + request.lastName;
            etConsigneeName.setText(consigneeName);
            viewCamT.setVisibility(View.VISIBLE);

            if ((jobHelper.fragmentLocation.matches("pickup")
                    && popEnabled.matches("1"))
                    || (jobHelper.fragmentLocation.matches("delivery")
                    && podEnabled.matches("1"))) {
                emailHelper.handleProofView(true);
            }

        } else {

            // Other checklists take their mode from the flag for the current location. For
            // example, a pickup with pop_enabled "1" gives isPoPDEnabled "1" and the "I Agree"
            // footer.
            if (jobHelper.fragmentLocation.matches("pickup")) {
                isPoPDEnabled = popEnabled;
            } else {
                isPoPDEnabled = podEnabled;
            }
        }

        // Any value other than "0", including "" from a failed parse, hides the signature,
        // consignee and subtitle and turns Submit into "I Agree".
        if (!isPoPDEnabled.matches("0")) {

            llSignature.setVisibility(View.GONE);
            llConsigness.setVisibility(View.GONE);
            btnRetake.setVisibility(View.GONE);
            btnSubmit.setText("I Agree");
            txtSubTitle.setVisibility(View.GONE);
            emailHelper.handleProofView(true);
        } else {
            // In signature mode the retake button is labelled "Resign" and only clears the pad.
            btnRetake.setText("Resign");
            btnSubmit.setText("Submit");
        }

        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Checks run in order and the first failure shows a toast and stops. The
                    // checklist answers are always checked; the signature, consignee name and
                    // email are checked only in signature mode.
                    if (!verifySubmission()) {
                        Toast.makeText(getActivity(),
                                AppConstants.ERROR_ChECKLIST, Toast.LENGTH_SHORT)
                                .show();
                    } else if (mSignaturePad.isEmpty() && isPoPDEnabled.matches("0")) {
                        Toast.makeText(getActivity(), "Signature is missing!!",
                                Toast.LENGTH_SHORT).show();
                    } else if ((etConsigneeName.getText().toString().matches(""))
                            && isPoPDEnabled.matches("0")) {
                        Toast.makeText(getActivity(), "Consignee Name is missing!!",
                                Toast.LENGTH_SHORT).show();
                    } else if (isPoPDEnabled.matches("0") && !emailHelper.validateContent()) {
                        Toast.makeText(getActivity(), "Please Enter a Valid Email Address",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // Only the two risk assessment types set riskFlag. The null check is
                        // needed because a switch on a null enum throws a NullPointerException.
                        boolean riskFlag = false;

                        if (checkListAndTcData.getEnumCheckListType() != null) {

                            switch (checkListAndTcData.getEnumCheckListType()) {
                                case PICKUP_RISK_ASSESSMENT:
                                case DELIVERY_RISK_ASSESSMENT:
                                    riskFlag = true;
                                    break;
                            }
                        }

                        Request request = Request.getInstance(getActivity());

                        LocationHelper locationHelper = LocationHelper.getInstance();
                        // Stored as "latitude,longitude", for example "-33.8,151.2".
                        String gpsCoordinates = locationHelper.getLatitude() + ","
                                + locationHelper.getLongitude();

                        checkListAndTcData.setGpsCoordinates(gpsCoordinates);

                        // Signature mode sends the checklist response at once, before the
                        // signature file is written.
                        if (isPoPDEnabled.matches("0")) {
                            checkListAndTcData.setCheckListResponce(arrRespDTChecklist + "");
                            request.saveDeliveryTypeResponse(checkListAndTcData.getDeliveryTypeId(),
                                    checkListAndTcData.getIdJobCustomer(),
                                    checkListAndTcData.getCheckListId(),
                                    checkListAndTcData.getTermAndCondId(),
                                    checkListAndTcData.getCheckListResponce(),
                                    checkListAndTcData.getDateTime(),
                                    checkListAndTcData.getGpsCoordinates(),
                                    checkListAndTcData.getTermAndCondtype(),
                                    checkListAndTcData.getCheckListType(),
                                    checkListAndTcData.getSupplierCompany(),
                                    checkListAndTcData.getLocationAddress(),
                                    false);

                            // Returns null when the pad bitmap has no size. The submit then stops
                            // with a toast, but the response above has already been sent.
                            File signatureFile = createSignatureImage();

                            // "1" when proof photos exist; it is passed with the signature upload.
                            String hasProofImages = "0";

                            if (arrayListFiles.size() > 0) {
                                hasProofImages = "1";
                            }

                            if (signatureFile == null) {
                                Toast.makeText(getActivity(), "Signature is missing!!", Toast.LENGTH_LONG).show();
                                return;
                            }

                            /*risk assessment signature saving*/
                            if (riskFlag) {
                                String images = db.getDTRiskImagesByIndex(
                                        checkListAndTcData.getIdJobCustomer(), "0",
                                        jobHelper.fragmentLocation, "signature", "");
                                if (images.matches("")) {
                                    db.saveDTRiskImages(
                                            checkListAndTcData.getIdJobCustomer(), "",
                                            "0", jobHelper.fragmentLocation,
                                            "signature", signatureFile.getPath(),
                                            etConsigneeName.getText().toString());
                                } else {
                                    db.updateDTRiskImages(
                                            checkListAndTcData.getIdJobCustomer(), "",
                                            "0", jobHelper.fragmentLocation,
                                            "signature", signatureFile.getPath(),
                                            etConsigneeName.getText().toString(), images);
                                }
                            }

                            // The signature is sent first, with "1" in the fourth argument and
                            // hasProofImages in the fifth, the slots where the image calls below
                            // pass their first and last flags.
                            request.saveDTChecklistImages(checkListAndTcData.getIdJobCustomer(),
                                    checkListAndTcData.getCheckListType(),
                                    etConsigneeName.getText().toString(), "1", hasProofImages,
                                    signatureFile.getPath(), MyHelper.encodedString(
                                            MyHelper.getDateTime()), "signature", "");

                            // The first and last flags mark where the batch starts and ends: with
                            // 3 files, i=0 sends first "1" and i=2 sends last "1"; a single file
                            // sends "1" for both.
                            if (arrayListFiles.size() > 0) {
                                for (int i = 0; i < arrayListFiles.size(); i++) {
                                    String isLastImage = "0";
                                    String isFirstImage = "0";

                                    if (i == arrayListFiles.size() - 1) {
                                        isLastImage = "1";
                                    }

                                    if (i == 0) {
                                        isFirstImage = "1";
                                    }

                                    /*For saving images for risk assesment*/
                                    if (riskFlag) {
                                        String images = db.getDTRiskImagesByIndex(
                                                checkListAndTcData.getIdJobCustomer(), i + "",
                                                jobHelper.fragmentLocation,
                                                "jobDTImage", "");
                                        if (images.matches("")) {
                                            db.saveDTRiskImages(
                                                    checkListAndTcData.getIdJobCustomer(),
                                                    "", i + "", jobHelper.fragmentLocation,
                                                    "jobDTImage",
                                                    arrayListFiles.get(i).getPath(), "");
                                        } else {
                                            db.updateDTRiskImages(
                                                    checkListAndTcData.getIdJobCustomer(),
                                                    "", i + "",
                                                    jobHelper.fragmentLocation,
                                                    "jobDTImage",
                                                    arrayListFiles.get(i).getPath(), "", images);
                                        }
                                    }

                                    request.saveDTChecklistImages(checkListAndTcData.getIdJobCustomer(),
                                            checkListAndTcData.getCheckListType(), "", isFirstImage,
                                            isLastImage, arrayListFiles.get(i).getPath(),
                                            MyHelper.encodedString(MyHelper.getDateTime()),
                                            "image", "");
                                }

                            }


                            if (jobHelper.arrayDTChecklist != null
                                    && jobHelper.arrayDTChecklist.size() > 0) {

                                // Item bitmaps are written to files first, because the loop below
                                // uploads data.arrayImages, which only createImagesFilesFromBitmap
                                // fills.
                                createImagesFilesFromBitmap(checkListAndTcData.getIdJobCustomer());

                                for (DTChecklistData data : jobHelper.arrayDTChecklist) {
                                    if (data.arrayImages != null && data.arrayImages.size() > 0) {
                                        for (int j = 0; j < data.arrayImages.size(); j++) {
                                            String isImageLast = "0";
                                            String isImageFirst = "0";

                                            // The first and last flags are counted within each
                                            // item, so every item with photos starts its own
                                            // batch.
                                            if (j == data.arrayImages.size() - 1) {
                                                isImageLast = "1";
                                            }

                                            if (j == 0) {
                                                isImageFirst = "1";
                                            }

                                            /*For saving checklist item images for risk assessment*/
                                            if (riskFlag) {
                                                // Item photos are also keyed by the item id, so
                                                // equal positions on different items do not share a
                                                // row.
                                                String images = db.getDTRiskImagesByIndex(
                                                        checkListAndTcData.getIdJobCustomer(),
                                                        j + "", jobHelper.fragmentLocation,
                                                        "checkListImage",
                                                        data.getItemId());
                                                if (images.matches("")) {
                                                    db.saveDTRiskImages(
                                                            checkListAndTcData.getIdJobCustomer(),
                                                            data.getItemId(), j + "",
                                                            jobHelper.fragmentLocation,
                                                            "checkListImage",
                                                            data.arrayImages.get(j).getPath(), "");
                                                } else {
                                                    db.updateDTRiskImages(
                                                            checkListAndTcData.getIdJobCustomer(),
                                                            data.getItemId(),
                                                            j + "",
                                                            jobHelper.fragmentLocation,
                                                            "checkListImage",
                                                            data.arrayImages.get(j).getPath(), "",
                                                            images);
                                                }
                                            }

                                            request.saveDTChecklistImages(
                                                    checkListAndTcData.getIdJobCustomer(),
                                                    checkListAndTcData.getCheckListType(), "",
                                                    isImageFirst, isImageLast,
                                                    data.arrayImages.get(j).getPath(),
                                                    MyHelper.encodedString(MyHelper.getDateTime()),
                                                    "image", data.getItemId());
                                        }
                                    }
                                }
                            }


                        } else {
                            // Keep all image paths as one comma-separated string
                            if (arrayListFiles.size() > 0) {
                                checkListAndTcData.setImagesPath(
                                        TextUtils.join(",", arrayListFiles));

                            }
                            checkListAndTcData.setCheckListResponce(arrRespDTChecklist + "");
                        }


                        // For risk assessments, the email is sent only when the current type's
                        // proof flag is "0", and the email type list is reset afterwards. The
                        // assessment data is then saved with the consignee name.
                        if (riskFlag) {

                            if ((checkListAndTcData.getEnumCheckListType()
                                    == CheckListAndTCData.EnumCheckListType.PICKUP_RISK_ASSESSMENT &&
                                    popEnabled.matches("0")) ||
                                    (checkListAndTcData.getEnumCheckListType()
                                            == CheckListAndTCData.EnumCheckListType.DELIVERY_RISK_ASSESSMENT &&
                                            podEnabled.matches("0"))) {

                                emailHelper.createAndSendEmail(checkListAndTcData.getIdJobCustomer());
                                jobHelper.arrayEmailDeliveryTypes = new ArrayList<>();
                            }

                            saveRiskAssessmentData(checkListAndTcData, jsonJobData,
                                    etConsigneeName.getText().toString());

                        }


                        // Reached only when every check passed; any exception in this handler is
                        // recorded and the screen stays as it is.
                        replaceFragment();
                    }
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Moves proof captures into the temporary list and shows them in the grid. The temporary list
     * keeps them after createImages resets cameraImagesData in the same onResume.
     */
    public void populateImages() {
        try {
            // The type "0" check keeps item photos, taken with type "1", out of the proof grid.
            if (jobHelper.cameraType.matches("0") && jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
                jobHelper.cameraImagesDataTemp = jobHelper.cameraImagesData;
            }
            if (jobHelper.cameraImagesDataTemp != null && jobHelper.cameraImagesDataTemp.size() > 0) {
                bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(getActivity(),
                        jobHelper.cameraImagesDataTemp);
                gridProofImages.setAdapter(bitmapsImagesAdapter);
                gridProofImages.setExpanded(true);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the pad bitmap to the signature file and also keeps the bitmap on checkListAndTcData.
     * Returns null for a zero-sized bitmap so the caller can report a missing signature.
     */
    private File createSignatureImage() {
        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
        if (signatureBitmap.getHeight() > 0 && signatureBitmap.getWidth() > 0) {
            MyHelper myHelper = MyHelper.getInstance(getActivity());
            checkListAndTcData.setSignatureBitmap(signatureBitmap);
            return myHelper.createFolder("DeliveryType", "Signature_"
                    + checkListAndTcData.getFragImageName() + "_", signatureBitmap,
                    getActivity(), checkListAndTcData.getImageUniqueId(), false);
        } else {
            return null;
        }
    }

    /**
     * Restores the signature saved by onPause or submit, so it survives a trip to the camera. A
     * missing or undecodable file leaves the pad unchanged.
     */
    private void getSignatureImage() {

        String path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "TrackN/DeliveryType").getPath()
                + File.separator + "Signature_"
                + checkListAndTcData.getFragImageName() + "_" + checkListAndTcData.getImageUniqueId()
                + ".jpg";

        File file = new File(path);
        if (file.exists()) {

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {

                    if (mSignaturePad != null) {

                        // post queues the update to run after the current resume work instead of
                        // applying it at once.
                        mSignaturePad.post(new Runnable() {
                            @Override
                            public void run() {
                                mSignaturePad.setSignatureBitmap(bitmap);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Records a back-movement entry labelled with consecutivePickupIndex, then increments that
     * index. After that it chooses the next screen by checklist type.
     */
    public void replaceFragment() {

        try {
            jobHelper.strBackMovementArray.add("DeliveryTypeFragment___"
                    + jobHelper.consecutivePickupIndex);
            jobHelper.fragBackMovementArray.add(new DeliveryTypeFragment());
            jobHelper.consecutivePickupIndex++;
            /* Reset the temporary camera images*/
            jobHelper.cameraImagesDataTemp = new ArrayList<>();

            // Pickup checklists move to the next entry while one remains: with 3 entries, index 1
            // becomes 2 and a new instance opens. In signature mode the email goes out for each
            // entry.
            if (checkListAndTcData.getEnumCheckListType()
                    == CheckListAndTCData.EnumCheckListType.PICKUP) {
                jobHelper.arrayDTChecklist = new ArrayList<>();

                if (jobHelper.checkListAndTCData.size() - 1
                        > jobHelper.checkListAndTCDataIndex) {

                    jobHelper.checkListAndTCDataIndex++;
                    if (isPoPDEnabled.matches("0")) {
                        emailHelper.createAndSendEmail(checkListAndTcData.getIdJobCustomer());
                    }
                    DoJob.instance.replaceFragment(new DeliveryTypeFragment(),
                            "DeliveryTypeFragment");
                } else {

                    if (isPoPDEnabled.matches("0")) {
                        emailHelper.createAndSendEmail(checkListAndTcData.getIdJobCustomer());
                        jobHelper.arrayEmailDeliveryTypes = new ArrayList<>();
                    }

                    // After the last pickup entry the next screen is chosen in this order: proof
                    // of pickup, concessional mass management, thank-you for preloaded jobs, group
                    // job status, and finally the single job pickup status.
                    if (DoJob.instance.checkPopEnabled()) {

                        JobProofOfDeliveryFragment jobProofOfDeliveryFragment = new JobProofOfDeliveryFragment();
                        DoJob.instance.replaceFragment(jobProofOfDeliveryFragment,
                                "JobProofOfDeliveryFragment", "fade");
                    } else if (DoJob.instance.checkCmmEnabled()) {

                        JobConcessionalMassManagement cmmFragment = new JobConcessionalMassManagement();
                        DoJob.instance.replaceFragment(cmmFragment,
                                "JobConcessionalMassManagementFragment", "fade");
                    } else if (DoJob.instance.checkPreloadedEnabled()) {

                        JobThankyouFragment fragment = new JobThankyouFragment();
                        DoJob.instance.replaceFragment(fragment,
                                "JobThankyouFragment", "fade");
                    } else if (this.jobHelper.isGroupJob) {
                        DoJob.instance.setLocalSupplierJobStatus();
                    } else {
                        DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                    }
                }
            } else if (checkListAndTcData.getEnumCheckListType()
                    == CheckListAndTCData.EnumCheckListType.PICKUP_RISK_ASSESSMENT) {

                /*for submitting riskAssessment for consecutivePickup job*/
                if (jobHelper.arrayConsecutivePickup.length() > 1) {
                    for (int i = 1; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                        uploadRiskAssessmentData(jobHelper.searchJobDetail(
                                jobHelper.arrayConsecutivePickup.getString(i)));
                        request.storeJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "6");
                    }
                }

                jobHelper.arrayDTChecklist = new ArrayList<>();

                jobHelper.locationComment = "";

                Request.getInstance(getActivity()).storeJobStatus(
                        checkListAndTcData.getIdJobCustomer(), "6");

                DoJob.instance.driverToOthersStatus();

                jobHelper.atPickupLocationTime = MyHelper.getDateTime();

                DoJob.instance.replaceFragment(new JobPickUpStartFragment(),
                        "JobPickUpStartFragment", "slide");
            } else if (checkListAndTcData.getEnumCheckListType()
                    == CheckListAndTCData.EnumCheckListType.DELIVERY_RISK_ASSESSMENT) {

                // A delivery risk assessment switches the location to "delivery" and saves it as
                // "proofFragment" in the job preferences. It also clears the curFragmentNameDT
                // flag set in onActivityCreated before opening the delivery start screen.
                request.storeJobStatus(checkListAndTcData.getIdJobCustomer(), "10");

                jobHelper.arrayDTChecklist = new ArrayList<>();

                jobHelper.atDeliveryLocationTime = MyHelper.getDateTime();

                MyHelper.setFragmentLocation("delivery");

                prefJobs.edit().putString("proofFragment", "delivery").apply();
                AppConstants.curFragmentNameDT = "";

                DoJob.instance.replaceFragment(new JobDeliverStartFragment(),
                        "JobDeliverStartFragment", "slide");
            } else {
                jobHelper.arrayDTChecklist = new ArrayList<>();

                // Non-group jobs always get "" and go straight to handleTimerFragmentTransaction.
                // Group jobs do so only when checkGroupDTFragment returns "".
                String fragmentName = this.jobHelper.isGroupJob ? jobHelper.checkGroupDTFragment() : "";
                if (fragmentName.matches(""))
                    DoJob.instance.handleTimerFragmentTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters. Item photos are taken out of cameraImagesData first, which clears it when
        // they match. Proof photos then reach the grid and the signature is restored. Last,
        // createImages writes whatever is still in cameraImagesData as proof files.
        setItemBitmapImages();
        populateImages();
        getSignatureImage();
        createImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the signature on pause lets getSignatureImage put it back when the fragment
        // resumes.
        if (!mSignaturePad.isEmpty()) {
            createSignatureImage();
        }
    }


    /**
     * Builds arrRespDTChecklist from every item and returns false at the first item with no option
     * chosen (-1), or on any exception. For example, item "12" with option 1 and comment "dent"
     * gives {"questionID":"12","responsecode":"n","responsenote":"dent"}. An empty list returns
     * true with an empty array.
     */
    public boolean verifySubmission() {
        boolean isError = false;
        try {
            arrRespDTChecklist = new JSONArray();
            for (int i = 0; i < jobHelper.arrayDTChecklist.size(); i++) {
                DTChecklistData data = jobHelper.arrayDTChecklist.get(i);
                JSONObject objResponce = new JSONObject();
                if (data.getSelectedOption() == -1) {
                    isError = true;
                    break;
                } else {
                    objResponce.put("questionID", data.getItemId());
                    String responseCode = "";
                    // Options 0, 1 and 2 map to "y", "n" and "na"; any other option is sent as "".
                    if (data.getSelectedOption() == 0) {
                        responseCode = "y";
                    } else if (data.getSelectedOption() == 1) {
                        responseCode = "n";
                    } else if (data.getSelectedOption() == 2) {
                        responseCode = "na";
                    }
                    objResponce.put("responsecode", responseCode);
                    objResponce.put("responsenote", data.getComment());
                    arrRespDTChecklist.put(objResponce);
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
        return isError ? false : true;
    }

    /**
     * Replaces arrayListFiles with one file per capture, named with a running suffix: unique id
     * "5" gives "5_0", "5_1". The captures then move to checkListAndTcData and cameraImagesData is
     * reset, so the same files are not written twice. With no captures the previous files are
     * kept.
     */
    private void createImages() {
        if (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
            arrayListFiles = new ArrayList<>();
            for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {
                File file = myHelper.createFolder(directoryName, "IMG_"
                                + checkListAndTcData.getFragImageName() + "_",
                        jobHelper.cameraImagesData.get(i).getImageData(), getActivity(),
                        checkListAndTcData.getImageUniqueId() + "_"
                                + arrayListFiles.size(), false);
                arrayListFiles.add(file);
            }
            checkListAndTcData.cameraImagesData = jobHelper.cameraImagesData;
            jobHelper.cameraImagesData = new ArrayList<>();
        }
    }

    /**
     * Starts a capture for one checklist item. The uniqueName "dtc_<itemId>" is what
     * setItemBitmapImages matches to attach the photos, and type "1" keeps them out of the proof
     * grid.
     */
    @Override
    public void openCamera(DTChecklistData item) {
        jobHelper.cameraImagesData = new ArrayList<>();
        // Marks the captured images as checklist item images
        jobHelper.cameraType = "1";
        Intent intent = new Intent(getActivity(), CameraXKot.class);
        Bundle bundle = new Bundle();
        bundle.putString("directoryName", "RAChecklist");
        bundle.putString("uniqueName", "dtc_" + item.getItemId());
        bundle.putString("fileName", "IMG_RiskAssess_");
        bundle.putInt("defaultCamera", 0);
        bundle.putInt("imageLimit", 3);
        bundle.putBoolean("cameraSwitching", true);
        bundle.putBoolean("isCreateImage", false);
        bundle.putString("fragmentName", "DeliveryTypeFragment");
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent,
                AppConstants.DTChecklistModule);
    }

    /**
     * Finds the first item that has captures named "dtc_<itemId>" and adds their bitmaps to it.
     * The loop stops after that item, then clears cameraImagesData and refreshes only that row.
     * For example, two captures for item 4 at positions 0 and 1 replace its bitmaps with those
     * two.
     */
    private void setItemBitmapImages() {
        boolean isUpdate = false;
        int index = -1;
        if (jobHelper.cameraImagesData != null && jobHelper.arrayDTChecklist.size() > 0) {

            for (int h = 0; h < jobHelper.arrayDTChecklist.size(); h++) {
                DTChecklistData data = jobHelper.arrayDTChecklist.get(h);
                if (data.arrayBitmap == null) {
                    data.arrayBitmap = new ArrayList<>();
                }
                for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {

                    if (jobHelper.cameraImagesData.get(i).getUniqueName()
                            .matches("dtc_" + data.getItemId())) {

                        // The item's bitmaps are reset only when the match is at position 0;
                        // matches at later positions are added to what the item already holds.
                        if (i == 0) {
                            data.arrayBitmap = new ArrayList<>();
                        }

                        data.arrayBitmap.add(jobHelper.cameraImagesData
                                .get(i).getImageData());
                        isUpdate = true;
                        index = h;
                    }
                }

                if (index != -1)
                    break;
            }
            if (isUpdate) {
                jobHelper.cameraImagesData = new ArrayList<>();
            }
            if (dtChecklistAdapter != null) {
                dtChecklistAdapter.notifyDataSetChanged();
            }

            if (dtChecklistRecyclerAdapter != null && index != -1) {
                dtChecklistRecyclerAdapter.notifyItemChanged(index);
            }

        }
    }

    /**
     * Rebuilds arrayImages for every item, leaving it empty for items without bitmaps. For job
     * "55" and item "4" with two bitmaps, it writes prefixes IMG_RA_55_4_0 and IMG_RA_55_4_1 with
     * unique ids "55_4_0" and "55_4_1".
     */
    private void createImagesFilesFromBitmap(String id) {
        for (DTChecklistData data : jobHelper.arrayDTChecklist) {
            data.arrayImages = new ArrayList<>();
            if (data.arrayBitmap == null || data.arrayBitmap.size() <= 0)
                continue;
            int i = 0;
            for (Bitmap bitmap : data.arrayBitmap) {
                File file1 = myHelper.createFolder("RiskAssessment",
                        "IMG_RA_" + id + "_" + data.getItemId() + "_"
                                + i, bitmap, getActivity(), id
                                + "_" + data.getItemId() + "_" + data.arrayImages.size(),
                        false);
                data.arrayImages.add(file1);
                i++;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getCurrentFragmentName() {
        return "DeliveryTypeFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dt_terms_condition;
    }

}
