/*
 * Runs the sign-off step for a job stop. onActivityCreated binds the views, the JobHelper
 * singleton and several preference files, fills the labels from the cached "jobInfo" JSON and
 * installs a Resign/Submit footer. Photos from the system camera are added to
 * JobHelper.cameraImagesData, and CameraXKot is started as the alternative camera. Submit checks
 * the form in a fixed order and writes the signature and photo files. It adds a proof row and a
 * pending-upload row in DB for each file, sends checklist and email data, then fragmentChange
 * picks the next screen. onPause and onResume carry the unsent name and signature across
 * interruptions until back or submit sets consigneeDelete.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.CameraBitmapsImagesAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.EmailHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.model.CheckListAndTCData;
import com.zalvalor.trackn.CameraXKot;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomSignaturePad;
import com.zalvalor.util.CustomTextWatcher;
import com.zalvalor.util.ExpandableHeightGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proof of delivery or pickup screen. It collects a signature, optional photos, the consignee
 * name, email choices and checklist consent, then stores them as pending proof records and moves
 * the job to its next step. proofLocation ("delivery" or "pickup") selects the POD or POP folders,
 * texts and routing.
 */
public class JobProofOfDeliveryFragment extends BaseFragment {


    /**
     * Static handle to the fragment last set up by initializeClassesAndPrefs, so other classes can
     * reach the live screen.
     */
    public static JobProofOfDeliveryFragment instance;
    EmailHelper emailHelper;
    /**
     * isSignatureDone follows the pad through its onSigned and onClear callbacks.
     * isImageCaptureDone is recomputed from JobHelper.cameraImagesData at submit, and onResume
     * also sets it when files are already written. consigneeDelete, once true, stops onPause from
     * saving the consignee name and signature again.
     */
    boolean isImageCaptureDone = false, isSignatureDone = false, consigneeDelete = false;
    String consigneeName, cmmEnabled, customerId;
    RadioButton rbAll, rbNone, rBonlyJob;
    RadioGroup rgConsignee, rgEmailType;
    TextView podJobName, txtProof, podJobAddress, podJobItems, txtConsigneeType, txtEmailInstruction;
    EditText podConsigneeName, etComments, etEmailAddress;
    LinearLayout llProofEmail, llComments, llCheckBox;
    CheckBox tcAndChecklistBox;
    /**
     * Four separate preference files: "logindata" for settings, "jobdata" for the active job,
     * "jobDetailData" for completed job ids and "modifiedItems" for the changed item list.
     */
    SharedPreferences loginPreferences, jobDetailPreference, prefJobs, prefModifiedItems;
    SharedPreferences.Editor mEditor, editorLogin, jobDetailEditor;
    LinearLayout footer;
    Button btnRetake, btnSubmit;
    ImageView btnBack, btnCamera;
    RelativeLayout ll_pod;
    /**
     * directoryName is "POD" or "POP", set by popAndPodMediaStorage or cameraManager. It names
     * both the storage subfolder and the folder handed to the camera screen. tag comes from the
     * root layout's tag and picks small or normal button drawables.
     */
    String docketEnabled, tag, mainURL, proofOfDocket, directoryName = "";
    JSONObject jsonJobInfo;
    boolean isGroupJob = false;
    /**
     * Files written by createImages, one per captured photo, in capture order. The list index is
     * the number in each file name, IMG_Proof_<customerId>_<index>.jpg, which the submit handler
     * rebuilds by index.
     */
    public ArrayList<File> arrayListFiles;
    ExpandableHeightGridView gridProofImages;
    public CameraBitmapsImagesAdapter bitmapsImagesAdapter;

    /**
     * Request code for the native camera intent; onActivityResult handles only results that carry
     * this code.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Set in onAttach only when the host activity implements GroupEventListener; the submit
     * handler calls its setJobStatus to mark each delivered job complete.
     */
    private GroupEventListener listener;
    Request request;
    public Activity mActivity;
    DB db;
    /**
     * stringConsecutiveList holds every consecutive job id joined with commas. tcAndCheckSignpath
     * keeps the signature path computed during submit.
     */
    String projectID, tcAndCheckSignpath = "", stringConsecutiveList = "";
    File mediaStorageDir;
    /**
     * Count of leading photos kept at full resolution: a photo whose index is below this value
     * uses its original bitmap and is flagged "1" as high resolution.
     */
    int highResCount;
    MyHelper myHelper;
    String proofLocation = "";
    private CustomSignaturePad mSignaturePad;
    /**
     * consecutiveDeliverylist holds the group delivery's job ids from the
     * "consecutiveDeliveryList" preference. strArrConsecutive splits them into pages of at most
     * ten, each page a comma-joined string.
     */
    JSONArray consecutiveDeliverylist;
    String[] strArrConsecutive;
    JobHelper jobHelper;
    public int totalAsync = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResourceId, and it has to be inflated before
        // initializeViews looks up its children.
        View view = inflater.inflate(getLayoutResourceId(),
                container, false);

        initializeViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants.curFragmentName =getCurrentFragmentName();
        // Starts with no written files; onResume treats a non-empty list as photos already
        // captured.
        arrayListFiles = new ArrayList<>();
        // Must run before the steps after it: it fills jobHelper, myHelper, db, the preferences
        // and proofLocation, which every later step reads.
        initializeClassesAndPrefs();
        DoJob.instance.setButtonVisibility(true);
        onClickAndListeners();
        populateImages();
        gridDisplayManager();
        // tag has to be read before populateFragmentData, which picks the camera button drawable
        // from it.
        tag = ll_pod.getTag().toString();
        // Consignee name and email start from JobHelper, which holds them between screens;
        // initializeConsigneeGroup may overwrite the name field in driver mode.
        podConsigneeName.setText(jobHelper.consigneeName);
        etEmailAddress.setText(jobHelper.consigneeEmail);
        DoJob.instance.defaultEditeText(podConsigneeName);
        DoJob.instance.defaultEditeText(etComments);
        DoJob.instance.defaultEditeText(etEmailAddress);
        // The "jobType" argument overrides jobHelper.jobMode. populateFragmentData and
        // onBackPressed compare jobMode against "hourlyHire", so it must be non-null by then.
        if (getArguments() != null) {
            jobHelper.jobMode = getArguments().getString("jobType");
        }
        // The consent checkbox shows only when terms and conditions or a checklist apply; submit
        // enforces it only while it is visible.
        if (jobHelper.isTermAndCond || jobHelper.isCheckList) {
            llCheckBox.setVisibility(View.VISIBLE);
        } else {
            llCheckBox.setVisibility(View.GONE);
        }
        btnBack.setVisibility(View.VISIBLE);
        if(btnCamera.getVisibility() != View.VISIBLE){
            btnCamera.setVisibility(View.VISIBLE);
        }
        // Restores the consignee/driver choice and the email type radio buttons from JobHelper,
        // which keeps them across fragment instances.
        initializeConsigneeGroup();
        initializeEmailTypeGroup();
        hideSofyKeyBoard();                                                         //Hides soft keyboard when the consignee field loses focus
        populateFragmentData();
        // Sets mediaStorageDir, which onResume, onBackPressed and the submit handler use to build
        // signature and photo paths; it runs after proofLocation is resolved.
        popAndPodMediaStorage();
        // The footer is added last, once the fields and state the submit handler reads are in
        // place.
        setupPodFooter();
        // The docket button appears only at delivery, and only when DoJob reports dockets enabled.
        if(proofLocation.matches("delivery") && DoJob.instance.checkDocketEnabled()){
            DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The back button, camera button and footer belong to the host activity, so they are found
     * through getActivity(); the rest come from this fragment's view.
     */
    private void initializeViews(View view) {
        footer = getActivity().findViewById(R.id.job_footer);
        btnBack = getActivity().findViewById(R.id.btn_back);
        btnCamera = getActivity().findViewById(R.id.btn_comment);
        mSignaturePad = view.findViewById(R.id.signature_pad);
        gridProofImages = (ExpandableHeightGridView) view.findViewById(R.id.gridProofImages);
        tcAndChecklistBox = view.findViewById(R.id.cb_tc_check);

        podJobName = view.findViewById(R.id.pod_job_name);
        podJobAddress = view.findViewById(R.id.pod_job_address);
        podJobItems = view.findViewById(R.id.pod_job_items);
        llComments = view.findViewById(R.id.ll_comment);
        llProofEmail = view.findViewById(R.id.ll_proof_email);
        llCheckBox = view.findViewById(R.id.llCheckBox);
        rgConsignee = view.findViewById(R.id.rg_consignee);
        rgEmailType = view.findViewById(R.id.rg_email_type);
        txtConsigneeType = view.findViewById(R.id.txt_consignee_type);
        txtEmailInstruction = view.findViewById(R.id.txt_proof_email_msg);
        podConsigneeName = view.findViewById(R.id.pod_job_consignee);
        etComments = view.findViewById(R.id.et_pod_job_comment);
        etEmailAddress = view.findViewById(R.id.et_consignee_email);
        ll_pod = view.findViewById(R.id.ll_pod);
        txtProof = view.findViewById(R.id.txtProof);
        // EmailHelper is built on the same view. Its popCheckBoxState, validateContent and
        // createAndSendEmail calls later drive the email part of submit.
        emailHelper = new EmailHelper(getActivity(), view, "1");
        emailHelper.setDeliveryTypeView();

        rBonlyJob = view.findViewById(R.id.rb_pod_only_job);
        rbAll = view.findViewById(R.id.rb_pod_all);
        rbNone = view.findViewById(R.id.rb_pod_none);
    }

    private void initializeClassesAndPrefs() {
        // Published here, before any listener is wired, so code that reaches instance sees this
        // fragment from onActivityCreated onward.
        JobProofOfDeliveryFragment.instance = this;

        db = DB.getInstance(getActivity());                                                  //DataBase initialized
        jobHelper = JobHelper.getInstance();
        request = Request.getInstance();
        myHelper = MyHelper.getInstance(getActivity());
        // proofLocation is "delivery" or "pickup" for the rest of the screen. When myHelper holds
        // an empty value, the "proofFragment" job preference restores it below.
        proofLocation = myHelper.getFragmentLocation();

        prefJobs = getActivity().getSharedPreferences("jobdata",
                Context.MODE_PRIVATE);
        prefModifiedItems = getActivity().getSharedPreferences("modifiedItems",
                Context.MODE_PRIVATE);
        jobDetailPreference = getActivity()
                .getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);

        loginPreferences = getActivity().getSharedPreferences("logindata",
                Context.MODE_PRIVATE);
        proofOfDocket = loginPreferences.getString("proof_of_docket", "");

        jobDetailEditor = jobDetailPreference.edit();
        mEditor = prefJobs.edit();
        editorLogin = loginPreferences.edit();
        // hiResImagesCount is stored as a string and must parse as an integer. The default "0"
        // means every photo is saved at reduced size.
        highResCount = Integer.parseInt(loginPreferences.getString("hiResImagesCount", "0"));
        if(proofLocation.matches("") || proofLocation.equals(null)) {
            myHelper.setFragmentLocation(prefJobs.getString("proofFragment", ""));
            proofLocation = myHelper.getFragmentLocation();
        }
        mSignaturePad.setMinimumWidth(400);

        // Email type codes: 0 checks rb_pod_only_job, 1 checks rb_pod_all and -1 checks
        // rb_pod_none. Any other value leaves all three unchecked.
        if(jobHelper.consigneeEmailType == 0){
            rBonlyJob.setChecked(true);
        }else if(jobHelper.consigneeEmailType == 1) {
            rbAll.setChecked(true);
        }else if(jobHelper.consigneeEmailType == -1) {
            rbNone.setChecked(true);
        }
        // The checkbox starts from jobHelper.termsAndCondCheck and writes every change back to it,
        // so the consent survives a new instance of this screen.
        if(tcAndChecklistBox != null){
            tcAndChecklistBox.setChecked(jobHelper.termsAndCondCheck);
            tcAndChecklistBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    jobHelper.termsAndCondCheck = isChecked;
                }
            });
        }
    }

    /**
     * Both folders sit under the public Pictures directory. Any location other than "delivery"
     * falls to the POP folder, so an empty proofLocation counts as pickup.
     */
    protected void popAndPodMediaStorage() {
        if (proofLocation.equals("delivery")) {
            mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "TrackN/POD");
            directoryName = "POD";
        } else {
            mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "TrackN/POP");
            directoryName = "POP";
        }
    }

    private void populateFragmentData() {
        try {
            // An empty "jobInfo" preference makes this constructor throw JSONException, which
            // lands in the catch below. An empty object "{}" instead reaches the toast and back
            // navigation.
            jsonJobInfo = new JSONObject(prefJobs.getString("jobInfo", ""));
            if(jsonJobInfo.length() > 0) {
                // Read after onActivityCreated has put jobHelper.consigneeName into the field.
                consigneeName = podConsigneeName.getText().toString();
                customerId = jsonJobInfo.getString("Job_CustomerId");
                projectID = jsonJobInfo.getString("project_id");
                isGroupJob = prefJobs.getBoolean("isGroupJob", false);
                if (isGroupJob) {
                    if(proofLocation.matches("delivery")){
                        consecutiveDeliverylist = new JSONArray(
                                prefJobs.getString("consecutiveDeliveryList","[]"));
                        // The page count is ((n - 1) / 10) + 1 for n ids: 25 ids give 3 pages, 10
                        // give 1 and 11 give 2.
                        int deliveryListPages = ((consecutiveDeliverylist.length() -1) / 10) + 1;
                        strArrConsecutive = new String[deliveryListPages];
                        // Every page but the last takes exactly ten ids, each followed by a comma.
                        // The last page loops (n - 1) % 10 times and then takes the final id
                        // without a comma after the loop. Trace with 25 ids: the pages hold ids
                        // 0–9 and 10–19 with trailing commas, the last loop adds ids 20–23, and
                        // the step after the loop appends id 24.
                        for (int i = 0; i < deliveryListPages; i++) {
                            strArrConsecutive[i] = "";
                            if (i < deliveryListPages - 1) {
                                for (int j = 0; j < 10; j++) {
                                    strArrConsecutive[i] += consecutiveDeliverylist.getString
                                            (i * 10 + j)+",";
                                    stringConsecutiveList += consecutiveDeliverylist.getString
                                            (i * 10 + j)+",";
                                }
                            } else {
                                for (int j = 0; j < (consecutiveDeliverylist.length()-1) % 10; j++) {
                                    strArrConsecutive[i] += consecutiveDeliverylist.getString
                                            (i * 10 + j)+",";
                                    stringConsecutiveList += consecutiveDeliverylist.getString
                                            (i * 10 + j)+",";
                                }
                            }
                        }
                        // Closes both strings with the final id, so stringConsecutiveList has no
                        // trailing comma while the earlier pages keep theirs.
                        strArrConsecutive[strArrConsecutive.length - 1] += consecutiveDeliverylist
                                .getString(consecutiveDeliverylist.length()-1);
                        stringConsecutiveList += consecutiveDeliverylist.getString(consecutiveDeliverylist.length()-1);
                    }
                }
                // Runs for group and single pickups alike and joins every id in
                // jobHelper.arrayConsecutivePickup with commas, the last one without a comma; ids
                // A, B, C give "A,B,C".
                if(proofLocation.matches("pickup")){
                    for(int i=0; i<jobHelper.arrayConsecutivePickup.length()-1; i++){
                        stringConsecutiveList += jobHelper.arrayConsecutivePickup.getString(i)+",";
                    }
                    stringConsecutiveList += jobHelper.arrayConsecutivePickup.getString(jobHelper.arrayConsecutivePickup.length()-1);
                }
                // Jobs without an "sDocket_Enabled" key count as "0".
                if (jsonJobInfo.has("sDocket_Enabled")){
                    docketEnabled = jsonJobInfo.getString("sDocket_Enabled");
                }else {
                    docketEnabled = "0";
                }

                // Delivery shows the customer's company and address; any other location shows the
                // supplier's.
                if (proofLocation.matches("delivery")) {
                    podJobName.setText(jsonJobInfo.getString("customerCompany"));
                    podJobAddress.setText(jsonJobInfo.getString("Customer_Address"));
                } else {
                    podJobName.setText(jsonJobInfo.getString("supplierCompany"));
                    podJobAddress.setText(jsonJobInfo.getString("Supplier_Address"));
                }

                // Drops the last two characters of the stored list, then turns every comma into an
                // HTML line break: a stored "A,B,," becomes "A,B" and then shows A and B on
                // separate lines.
                if (!prefModifiedItems.getString("modifiedItemsArray", "").matches("")) {
                    String temp = prefModifiedItems.getString("modifiedItemsArray", "");
                    temp = temp.substring(0, temp.length() - 2);
                    String txtModifiedItems = temp.replace(",", "<br>");
                    podJobItems.setText(Html.fromHtml(txtModifiedItems));
                }
                // Hourly hire jobs replace the item list with the job's own "job_items" HTML,
                // overriding the modified items set just above.
                if (jobHelper.jobMode.matches("hourlyHire")) {
                    podJobItems.setText(Html.fromHtml(jsonJobInfo.getString("job_items")));
                }

                if(proofLocation.matches("delivery")){
                    txtProof.setText("Please Sign in the box below (proof of delivery)");
                    txtEmailInstruction.setText("If you need Proof of delivery, please enter your email address");
                }else{
                    txtProof.setText("Please Sign in the box below (proof of pickup)");
                    txtEmailInstruction.setText("If you need Proof of pickup, please enter your email address");
                }
                if (tag.matches("small")) {
                    btnCamera.setBackgroundResource(R.drawable.btn_camera_small);
                } else {
                    btnCamera.setBackgroundResource(R.drawable.btn_camera);
                }
            }else{
                // Uses mActivity, captured in onAttach, for the toast; the screen is then left
                // through onBackPressed.
                Toast.makeText(mActivity, "Oops There is a glitch , Please Try again , Thank you", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } catch (JSONException e) {
            // A malformed jobInfo is reported to Crashlytics, and the screen stays with whatever
            // labels were already set.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    //on click and listeners
    private void onClickAndListeners() {
        myHelper.hideKeyBoard(podConsigneeName, AppConstants.KEYBOARD_TEXT);
        myHelper.hideKeyBoard(podConsigneeName, AppConstants.KEYBOARD_TEXT);
        // Each watcher gets the field, this fragment's name and a field key.
        podConsigneeName.addTextChangedListener(new CustomTextWatcher(podConsigneeName,
                getCurrentFragmentName(), "ConsigneeName"));
        etEmailAddress.addTextChangedListener(new CustomTextWatcher(etEmailAddress, getCurrentFragmentName(), "ConsigneeEmail"));
        // The pad callbacks are the only place isSignatureDone turns true. Clearing the pad,
        // including through the Resign button, turns it false again.
        mSignaturePad.setOnSignedListener(new CustomSignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                isSignatureDone = true;
            }

            @Override
            public void onClear() {
                isSignatureDone = false;
            }
        });
        // Changing the signer updates jobHelper.consigneeSelection before running
        // initializeConsigneeGroup again, which reads it to lay out the form.
        rgConsignee.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_consignee:
                        jobHelper.consigneeSelection = "consignee";
                        initializeConsigneeGroup();
                        break;
                    case R.id.radio_driver:
                        jobHelper.consigneeSelection = "driver";
                        initializeConsigneeGroup();
                        break;
                }
            }
        });

        // Keeps jobHelper.consigneeEmailType in step with the checked button, using the same 0, 1
        // and -1 codes that initializeClassesAndPrefs restores.
        rgEmailType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                switch (selectedId) {
                    case R.id.rb_pod_only_job:
                        jobHelper.consigneeEmailType = 0;
                        break;
                    case R.id.rb_pod_all:
                        jobHelper.consigneeEmailType = 1;
                        break;
                    case R.id.rb_pod_none:
                        jobHelper.consigneeEmailType = -1;
                        break;
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //---------------------------------------------------------------------------Camera Manager--------------------------------------------------------
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNativeCameraEnabled is "1", the system camera is used; any other value
                // opens CameraXKot through cameraManager.
                if (loginPreferences.getString("isNativeCameraEnabled", "0").matches("1")) {
                    if(jobHelper.cameraImagesData == null){
                        jobHelper.cameraImagesData = new ArrayList<>();
                    }
                    // Once 15 photos are held, a press shows "Image Limit Reached" instead of
                    // opening the camera.
                    if (jobHelper.cameraImagesData.size() < 15) {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Launches only when some activity can handle ACTION_IMAGE_CAPTURE;
                        // otherwise the press does nothing.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                            // The camera writes the full image into the temp file through the
                            // FileProvider URI. onActivityResult later reads it back from
                            // jobHelper.currentPhotoPath, which createImageFile set.
                            if (photoFile != null) {
                                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                        "com.example.android.fileprovider",
                                        photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(),"Image Limit Reached",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    cameraManager();
                }
            }
        });
    }

    /**
     * Hands off to CameraXKot with this screen's folder, the customer id as unique name, the
     * IMG_Proof_ prefix and the same 15-image limit. The result goes to the host activity under
     * AppConstants.ProofModule, not to this fragment's onActivityResult.
     */
    protected void cameraManager() {
        Activity activity = getActivity();
        if (activity == null) {
            activity = mActivity;
        }
        Intent i = new Intent(activity, CameraXKot.class);
        Bundle b = new Bundle();
        // Recomputes directoryName from proofLocation, so the folder matches even if
        // popAndPodMediaStorage has not run; a null proofLocation keeps the current value.
        if (proofLocation != null) {
            if (proofLocation.matches("delivery")) {
                directoryName = "POD";
            } else {
                directoryName = "POP";
            }
        }
        b.putString("directoryName", directoryName);
        b.putString("uniqueName", customerId);
        b.putString("fileName", "IMG_Proof_");
        b.putInt("defaultCamera", 0);
        b.putInt("imageLimit", 15);
        b.putBoolean("cameraSwitching", true);
        b.putString("fragmentName", "JobProofOfDeliveryFragment");
        i.putExtras(b);
        getActivity().startActivityForResult(i, AppConstants.ProofModule);
    }

    /**
     * Leaving discards captured photos in every mode. Hourly hire only swaps to
     * JobHourlyHireFragment. Other jobs also clear consignee, email and checklist state, delete
     * any saved signature file, reset the address status to "0" and navigate back. Any exception
     * is reported to Crashlytics and the screen stays.
     */
    protected void onBackPressed() {
        try {
            jobHelper.cameraImagesData = new ArrayList<>();
            jobHelper.cameraImagesDataTemp = new ArrayList<>();
            jobHelper.updateCheckBoxesState();
            jobHelper.currentPhotoPath = null;
            if (!jobHelper.jobMode.matches("hourlyHire")) {
                jobHelper.consigneeName = "";
                jobHelper.consigneeEmail = "";
                jobHelper.consigneeEmailType = -1;
                jobHelper.checkListAndTCData = null;
                jobHelper.checkListAndTCDataIndex = 0;
                jobHelper.arrayDeliveryTypeId = null;
                // Setting consigneeDelete before navigation stops the onPause that follows from
                // writing the name and signature back.
                consigneeDelete = true;
                mEditor.putString("consigneeName", "").apply();
                // The signature file exists only if onPause saved one, and this path matches the
                // one onPause and onResume use.
                if (isSignatureDone) {
                    File file = new File(mediaStorageDir.getPath()
                            + File.separator + "Signature_" + customerId + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    isSignatureDone = false;
                }
                if (tag.matches("small")) {
                    btnCamera.setBackgroundResource(R.drawable.btn_comment_small);
                } else {
                    btnCamera.setBackgroundResource(R.drawable.btn_comment);
                }
                // Resetting the address status to "0" reopens this stop in the local DB and on the
                // server before going back.
                setLocalGroupJobStatus("0");
                back();
            } else {
                JobHourlyHireFragment fragmentHourlyHire = new JobHourlyHireFragment();
                DoJob.instance.replaceFragment(fragmentHourlyHire,"JobHourlyHireFragment");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------Grid Display Manager--------------------------------------
    protected void gridDisplayManager() {

        // Rotations 0 and 180 get three image columns; 90 and 270 get one.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0) {
            gridProofImages.setNumColumns(3);
        }
        if (display.getRotation() == Surface.ROTATION_90) {
            gridProofImages.setNumColumns(1);
        }

        if (display.getRotation() == Surface.ROTATION_180) {
            gridProofImages.setNumColumns(3);
        }
        if (display.getRotation() == Surface.ROTATION_270) {
            gridProofImages.setNumColumns(1);
        }
    }

    /**
     * Requires jobHelper.consigneeSelection to be non-null. Checking an unchecked radio button
     * fires the rgConsignee listener, which calls this method again; the second call finds the
     * button already checked, so no further event fires. In driver mode the field shows the
     * driver's name from Request, but jobHelper.consigneeName is cleared, the email section is
     * hidden and the email type is forced to -1 with its "none" button checked.
     */
    private void initializeConsigneeGroup() {
        if (jobHelper.consigneeSelection.matches("consignee")) {
            ((RadioButton) rgConsignee.getChildAt(0)).setChecked(true);
            // Comments are hidden for a consignee signature and shown for a driver signature,
            // where submit makes them mandatory.
            llComments.setVisibility(View.GONE);
            txtConsigneeType.setText("Consignee");
            podConsigneeName.setEnabled(true);
            podConsigneeName.setText(jobHelper.consigneeName);
            jobHelper.consigneeSelection = "consignee";
            llProofEmail.setVisibility(View.VISIBLE);
        } else {
            ((RadioButton) rgConsignee.getChildAt(1)).setChecked(true);
            llComments.setVisibility(View.VISIBLE);
            txtConsigneeType.setText("Driver Name");
            podConsigneeName.setText(request.firstName + " " + request.lastName);
            jobHelper.consigneeName = "";
            podConsigneeName.setTextColor(getResources().getColor(R.color.black));
            podConsigneeName.setEnabled(false);
            jobHelper.consigneeSelection = "driver";
            llProofEmail.setVisibility(View.GONE);
            jobHelper.consigneeEmailType = -1;
            jobHelper.consigneeEmail = "";
            etEmailAddress.setText("");
            ((RadioButton) rgEmailType.getChildAt(2)).setChecked(true);
        }
    }

    /**
     * Type -1 checks nothing here; only initializeConsigneeGroup checks the "none" button, in
     * driver mode.
     */
    private void initializeEmailTypeGroup() {
        if (jobHelper.consigneeEmailType == 0) {
            ((RadioButton) rgEmailType.getChildAt(0)).setChecked(true);
        } else if (jobHelper.consigneeEmailType == 1) {
            ((RadioButton) rgEmailType.getChildAt(1)).setChecked(true);
        }
    }

    /**
     * The adapter is built over the live jobHelper.cameraImagesData list. With no photos, the grid
     * keeps its previous adapter, if it has one.
     */
    public void populateImages() {                                                               //Populate Images in GridView
        try {
            gridProofImages.setExpanded(true);
            if (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
                bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(
                        getActivity(), jobHelper.cameraImagesData);
                gridProofImages.setAdapter(bitmapsImagesAdapter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Delivery always returns to JobDeliverItemFragment. Pickup trims the two parallel back-stack
     * lists from the end until the newest entry containing "JobPickUpLoadItemFragment", then asks
     * DoJob for the previous fragment.
     */
    void back() {
        if (proofLocation.matches("delivery")) {
            DoJob.instance.updateTruckWeightUI("Delivery");
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new JobDeliverItemFragment(),"JobDeliverItemFragment").commit();
        } else {
            // Removes the same index from both lists to keep them aligned. Trace: ["A",
            // "JobPickUpLoadItemFragment", "B", "C"] loses "C", then "B", and stops at index 1. If
            // no entry matches, both lists are emptied.
            for (
                    int i = jobHelper.strBackMovementArray.size() - 1; i >= 0; i--) {
                if (jobHelper.strBackMovementArray.get(i).contains
                        ("JobPickUpLoadItemFragment")) {
                    break;
                } else {
                    jobHelper.strBackMovementArray.remove(i);
                    jobHelper.fragBackMovementArray.remove(i);
                }
            }
            DoJob.instance.gotoPreviousFragment("JobProofOfDeliveryFragment");
        }
    }

    private void hideSofyKeyBoard() {
        podConsigneeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(podConsigneeName.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * The activity reference backs up getActivity() for the toast in populateFragmentData and in
     * cameraManager.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }
    }

    /**
     * Replaces whatever the shared job footer held with the Resign/Submit bar. All work, including
     * the submit handler, is wrapped so that any exception is only logged and reported.
     */
    public void setupPodFooter() {
        try {
            RelativeLayout footer_r = getActivity().findViewById(R.id.job_footer_r);
            footer_r.setVisibility(View.VISIBLE);
            footer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, then attached to the activity's footer.
            final View view = mInflater.inflate(R.layout.footer_pod, null);
            btnRetake = view.findViewById(R.id.btn_retake);
            btnSubmit = view.findViewById(R.id.btn_submit);
            btnRetake.setText("Resign");
            btnSubmit.setText("Submit");
            btnRetake.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            footer.addView(view);
            footer.setVisibility(View.VISIBLE);
            Log.d("Fotter", "added");
            btnRetake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the pad fires onClear, which sets isSignatureDone to false.
                    mSignaturePad.clear();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the location anew at submit time; the checks and folder choices
                        // below use this value alongside proofLocation.
                        String fragmentLocation = myHelper.getFragmentLocation();
                        // Submit stops onPause from saving the form again even when a check below
                        // fails and the screen stays.
                        consigneeDelete = true;
                        mEditor.putString("consigneeName", "").apply();
                        consigneeName = podConsigneeName.getText().toString();
                        LocationHelper locationHelper = LocationHelper.getInstance();
                        // The position is sent as "latitude,longitude" with every proof row.
                        String gpsCoordinates = locationHelper.getLatitude()+ "," + locationHelper.getLongitude();
                        SharedPreferences preferences = getActivity().
                                getSharedPreferences("logindata", Context.MODE_PRIVATE);
                        mainURL = preferences.getString("serverAddressText", "");
                        cmmEnabled = preferences.getString("cmm", "");

                        // A null photo list is treated as empty, so isImageCaptureDone is false.
                        if (jobHelper.cameraImagesData == null) {
                            jobHelper.cameraImagesData = new ArrayList<>();
                        }
                        isImageCaptureDone = jobHelper.cameraImagesData.size() > 0;

                        // The first failing check wins: it shows its toast and nothing is saved. A
                        // signature is always needed. A driver signature also needs at least one
                        // photo and a comment. A consignee signature with email details needs a
                        // matching type, a non-empty valid address and EmailHelper's own content
                        // check.
                        if (!tcAndChecklistBox.isChecked() && llCheckBox.getVisibility() == View.VISIBLE) {
                            Toast.makeText(getActivity(), "Please Select the Check Box to Proceed",
                                    Toast.LENGTH_SHORT).show();
                        }  else if (!isSignatureDone && !isImageCaptureDone) {
                            Toast.makeText(getActivity(), "Signature and Images are Missing!!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (!isSignatureDone) {
                            Toast.makeText(getActivity(), "Signature is Missing!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (consigneeName.matches("")) {
                            Toast.makeText(getActivity(), "Consignee Name is Missing!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (!isImageCaptureDone && jobHelper.consigneeSelection.matches("driver")) {
                            Toast.makeText(getActivity(), "Images are required!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if(jobHelper.consigneeSelection.matches("driver") && etComments.getText().toString().trim().matches("")){
                            Toast.makeText(getActivity(), "Comments Are Mandatory",
                                    Toast.LENGTH_SHORT).show();
                        } else if (!etEmailAddress.getText().toString().matches("") &&  jobHelper.consigneeEmailType == -1 &&
                                jobHelper.consigneeSelection.matches("consignee") && emailHelper.popCheckBoxState()) {
                            Toast.makeText(getActivity(), "Please Select Email Type First!",
                                    Toast.LENGTH_SHORT).show();
                        }  else if (jobHelper.consigneeEmailType > -1 && etEmailAddress.getText().toString().matches("")
                         && jobHelper.consigneeSelection.matches("consignee")) {
                            Toast.makeText(getActivity(), "Please Enter Email Id First!",
                                    Toast.LENGTH_SHORT).show();
                        } else if(!etEmailAddress.getText().toString().matches("") && !MyHelper.isValidEmail(etEmailAddress.getText().toString())
                                && jobHelper.consigneeSelection.matches("consignee")) {
                            Toast.makeText(getActivity(), "Please Enter valid Email Address!",
                                    Toast.LENGTH_SHORT).show();
                        } else if(!emailHelper.validateContent()) {
                            Toast.makeText(getActivity(), "Please Enter valid Email Address!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // A job flag "pop_image_enabled" (pickup) or "pod_image_enabled"
                            // (delivery) equal to "1" makes at least one photo mandatory; a
                            // missing key leaves photos optional.
                            boolean isImageRequired = false;
                            if (jsonJobInfo.has("pop_image_enabled") && fragmentLocation.equals("pickup")) {
                                isImageRequired = jsonJobInfo.getString("pop_image_enabled").matches("1");
                            } else if (jsonJobInfo.has("pod_image_enabled") &&
                                    fragmentLocation.equals("delivery")) {
                                if (jsonJobInfo.getString("pod_image_enabled").matches("1")) {
                                    isImageRequired = true;
                                }
                            }

                            String consigneEmailAddress = jobHelper.consigneeEmail;

                            // When EmailHelper's checkbox is off but delivery-type emails exist, a
                            // chosen email type is dropped, and the proof records get type -1 and
                            // an empty address.
                            if(!emailHelper.popCheckBoxState() && jobHelper.arrayEmailDeliveryTypes != null
                            && jobHelper.arrayEmailDeliveryTypes.size() > 0 && jobHelper.consigneeEmailType > -1){
                                jobHelper.consigneeEmailType = -1;
                                consigneEmailAddress = "";
                            }

                            if (isImageRequired && !isImageCaptureDone) {
                                Toast.makeText(getActivity(), "Images are required!!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Writes the captured photos to disk before the signature is saved
                                // and fills arrayListFiles, which the photo records below iterate.
                                createImages();
                                Bitmap bitmap = mSignaturePad.getSignatureBitmap();
                                if (fragmentLocation.equals("delivery")) {
                                    try {
                                        // Completed job ids are appended to the "completeJobArray"
                                        // preference, which starts from "[]" when none is stored.
                                        JSONArray arrayCompleteJobs = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
                                        request.publishChangeItemApiRequest(jobHelper);
                                        // A group delivery saves one signature per page of ten,
                                        // named after the page's first id (indices 0, 10, 20 and
                                        // so on), then marks every id complete through the
                                        // listener. If any setJobStatus call returns false, a
                                        // toast shows and the whole submit stops.
                                        if (isGroupJob) {
                                            consecutiveDeliverylist = new JSONArray(prefJobs.getString("consecutiveDeliveryList","[]"));
                                            for (int i = 0; i < strArrConsecutive.length; i++) {
                                                myHelper.createFolder("POD", "Signature_",
                                                        bitmap, getActivity(),
                                                        consecutiveDeliverylist.getString(i * 10), false);
                                            }

                                            // Each id that the listener accepts also gets its
                                            // completion time and status "1" in the DB.
                                            for (int i = 0; i < consecutiveDeliverylist.length(); i++) {
                                                if(listener.setJobStatus(consecutiveDeliverylist
                                                        .getString(i),"1"))
                                                {
                                                    arrayCompleteJobs.put(consecutiveDeliverylist.getString(i));
                                                    db.updateJobDetailTime(consecutiveDeliverylist
                                                            .getString(i), "JobCompleteTime",MyHelper.getDateTime());
                                                    db.updateJobDetailTime(consecutiveDeliverylist
                                                                    .getString(i),
                                                            "JobCompleteStatus", "1");
                                                }
                                                else
                                                {
                                                    Toast.makeText(getActivity(), "Something went wrong. Please Try Again", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }
                                        } else {
                                            // A single delivery saves the signature under the
                                            // customer id and marks that one job complete,
                                            // stopping the submit on failure.
                                            myHelper.createFolder("POD", "Signature_", bitmap,
                                                    getActivity(), customerId, false);

                                            if(listener.setJobStatus(customerId,"1"))
                                            {
                                                arrayCompleteJobs.put(customerId);
                                                db.updateJobDetailTime(customerId, "JobCompleteTime",
                                                        MyHelper.getDateTime());
                                                db.updateJobDetailTime(customerId, "JobCompleteStatus", "1");
                                            }
                                            else
                                            {
                                                Toast.makeText(getActivity(), "Something went wrong. Please Try Again", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        // Written only after every status call has succeeded.
                                        jobDetailEditor.putString("completeJobArray", "" + arrayCompleteJobs);
                                        jobDetailEditor.apply();
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Pickup stores the signature in the POP folder and neither
                                    // marks a job complete nor touches completeJobArray.
                                    myHelper.createFolder("POP", "Signature_", bitmap,
                                            getActivity(), customerId, false);
                                }

                                DB db = DB.getInstance(getActivity());
                                // Same folder and name pattern that createFolder was given, so for
                                // non-group stops this path points at the signature just saved.
                                String imagePath = mediaStorageDir.getPath()
                                        + File.separator
                                        + "Signature_" + customerId + ".jpg";
                                tcAndCheckSignpath = imagePath;
                                // The form fields are packed as query-style pairs. The name is
                                // encoded through MyHelper and the email address is not. A comment
                                // is added only when one was typed.
                                String detailComments = "consignee="
                                        + MyHelper.encodedString(consigneeName)
                                        + "&signatureBy=" + jobHelper.consigneeSelection
                                        + "&consigneeEmailId=" + consigneEmailAddress
                                        + "&consigneeEmailType=" + jobHelper.consigneeEmailType;

                                if(!etComments.getText().toString().matches("")){
                                    detailComments += "&comment=" + MyHelper.encodedString(etComments.getText().toString());
                                }

                                // Each proof gets two rows: saveTracknImagesPath creates the proof
                                // record and returns its id, and the pending row links to that id.
                                // An existing pending row, found by customer id, index and kind,
                                // is updated instead of adding a second. The flag after the
                                // location is "1" on the final record of a set: the signature when
                                // no photos follow, otherwise the last photo.
                                if (fragmentLocation.matches("delivery")
                                        && isGroupJob)                                                       //If Group Job
                                {
                                    // One signature record per page: the page's id string is the
                                    // record's job reference, the file is the copy named after the
                                    // page's first id, and the page index is the pending row's
                                    // index.
                                    for (int i = 0; i < strArrConsecutive.length; i++) {
                                        String consecutiveId;
                                        if(!isImageCaptureDone)
                                        {                                                                                //Adding Group Job Proof in Local DB
                                            imagePath = mediaStorageDir.getPath()
                                                    + File.separator
                                                    + "Signature_" + consecutiveDeliverylist.getString(i * 10)
                                                    + ".jpg";
                                            consecutiveId = strArrConsecutive[i];
                                            long imagesDetailId = db.saveTracknImagesPath("Proof",
                                                    consecutiveId, imagePath,
                                                    gpsCoordinates, "signature",
                                                    detailComments,fragmentLocation,MyHelper.getDateTime(),
                                                    "1","0");
                                            // Pending rows are looked up by this screen's customer
                                            // id and the page index i, not by the page's ids.
                                            String ImageName = db.getPendingImageDetails(customerId,""+i,
                                                        proofLocation,"signature");
                                            if(ImageName.matches("")){
                                                db.savePendingJobImagesDetail(strArrConsecutive[i],
                                                        customerId,String.valueOf(imagesDetailId),imagePath,
                                                        gpsCoordinates,"signature",detailComments,
                                                        "1",proofLocation,
                                                        ""+i,"0");
                                            }else{
                                                db.updatePendingImageDetail
                                                        (ImageName,imagePath,gpsCoordinates,"1","0");
                                            }
                                        }
                                        else
                                        {
                                            imagePath = mediaStorageDir.getPath()
                                                    + File.separator
                                                    + "Signature_" + consecutiveDeliverylist.getString(i * 10)
                                                    + ".jpg";
                                            consecutiveId = strArrConsecutive[i];
                                            long imagesDetailId = db.saveTracknImagesPath("Proof",
                                                    consecutiveId, imagePath,
                                                    gpsCoordinates, "signature",
                                                    detailComments,fragmentLocation,MyHelper.getDateTime(),
                                                    "0","0");
                                            String ImageName = db.getPendingImageDetails(customerId,""+i,
                                                    proofLocation,"signature");
                                            if(ImageName.matches("")){
                                                db.savePendingJobImagesDetail(strArrConsecutive[i],
                                                        customerId,String.valueOf(imagesDetailId),imagePath,
                                                        gpsCoordinates,"signature",detailComments,
                                                        "0",proofLocation,
                                                        ""+i,"0");
                                            }else{
                                                db.updatePendingImageDetail
                                                        (ImageName,imagePath,gpsCoordinates,"0","0");
                                            }
                                        }
                                    }
                                }else{                                                                                //If Not a Group Job
                                    String consecutiveID;
                                    // For pickups this is the comma-joined pickup list; for a
                                    // single delivery the list stays empty and the customer id is
                                    // used.
                                    if(!stringConsecutiveList.matches("")){
                                        consecutiveID = stringConsecutiveList;
                                    }else{
                                        consecutiveID = customerId;
                                    }
                                    // With photos present, the signature is not the final record,
                                    // so its flag is "0".
                                    if(isImageCaptureDone)
                                    {                                                                                    //Adding SIngle Job Proof in Local Db
                                        long imagesDetailId = db.saveTracknImagesPath("Proof",
                                                consecutiveID, imagePath,
                                                gpsCoordinates, "signature",
                                                detailComments,fragmentLocation,MyHelper.getDateTime(),
                                                "0","0");
                                        // Single stops always use index 0 for the signature's
                                        // pending row.
                                        String ImageName = db.getPendingImageDetails(customerId,""+0,
                                                proofLocation,"signature");
                                        if(ImageName.matches("")){
                                            db.savePendingJobImagesDetail(consecutiveID,
                                                    customerId,String.valueOf(imagesDetailId),imagePath,
                                                    gpsCoordinates,"signature",detailComments,
                                                    "0",fragmentLocation,
                                                    ""+0,"0");
                                        }else{
                                            db.updatePendingImageDetail
                                                    (ImageName,imagePath,gpsCoordinates,"0","0");
                                        }
                                    }
                                    else
                                    {
                                        long imagesDetailId = db.saveTracknImagesPath("Proof",
                                                consecutiveID, imagePath, gpsCoordinates,
                                                "signature",
                                                detailComments,fragmentLocation,MyHelper.getDateTime(),
                                                "1","0");

                                        String ImageName = db.getPendingImageDetails(customerId,""+0,
                                                proofLocation,"signature");
                                        if(ImageName.matches("")){
                                            db.savePendingJobImagesDetail(consecutiveID,
                                                    customerId,String.valueOf(imagesDetailId),imagePath,
                                                    gpsCoordinates,"signature",detailComments,
                                                    "1",fragmentLocation,
                                                    ""+0,"0");
                                        }else{
                                            db.updatePendingImageDetail
                                                    (ImageName,imagePath,gpsCoordinates,"1","0");
                                        }
                                    }
                                }

                                // Photo records reuse the form fields but leave out the comment.
                                if (isImageCaptureDone)                                                    //Image Capture Done
                                {
                                    detailComments = "consignee="
                                            + MyHelper.encodedString(consigneeName)
                                            + "&signatureBy=" + jobHelper.consigneeSelection
                                            + "&consigneeEmailId=" + consigneEmailAddress
                                            + "&consigneeEmailType=" + jobHelper.consigneeEmailType;
                                    String consecutiveID;
                                    if(!stringConsecutiveList.matches("")){
                                        consecutiveID = stringConsecutiveList;
                                    }else{
                                        consecutiveID = customerId;
                                    }
                                    // Example with highResCount 2 and three photos: photos 0 and 1
                                    // get high-res flag "1", photo 2 gets "0", and only photo 2,
                                    // the last, is flagged as final.
                                    for (int p = 0; p < arrayListFiles.size(); p++) {
                                        String highResFlag;
                                        if(p <= highResCount-1){
                                            highResFlag = "1";
                                        }else{
                                            highResFlag = "0";
                                        }
                                        // Rebuilds the file name that createImages used for photo
                                        // p.
                                        String imagePathFiles = mediaStorageDir.getPath() + File.separator
                                                        + "IMG_Proof_" + customerId + "_" + p + ".jpg";
                                        // Each photo passes its own offset, p + 3, to
                                        // MyHelper.getDateTime for its server stamp.
                                        String orderServerStamp = MyHelper.getDateTime(p + 3);
                                        if (fragmentLocation.matches("delivery") && isGroupJob)                       //If Group Job
                                        {
                                            // A group delivery copies each photo once per page,
                                            // renamed IMG_Proof_<first id of page>_<p>, and
                                            // records the copy under that page. Two pages and
                                            // three photos make six copies and six record pairs.
                                            for (int i = 0; i < strArrConsecutive.length; i++) {
                                                if (p == arrayListFiles.size() - 1) {
                                                    String filePath = mediaStorageDir.getPath() + File.separator
                                                                    + "IMG_Proof_" + consecutiveDeliverylist.getString(i * 10) + "_" + p + ".jpg";
                                                    copyFile(mediaStorageDir.getPath() + File.separator,
                                                            "IMG_Proof_" + customerId + "_" + p + ".jpg",
                                                            "IMG_Proof_", consecutiveDeliverylist.getString(i * 10) + "_" + p);                              //Copy Images
                                                    long imagesDetailId = db.saveTracknImagesPath("Proof", strArrConsecutive[i], filePath, gpsCoordinates, "image",
                                                            detailComments,fragmentLocation,orderServerStamp,"1",highResFlag);

                                                    String ImageName = db.getPendingImageDetails(customerId,""+p,
                                                            proofLocation,"image");
                                                    if(ImageName.matches("")){
                                                        db.savePendingJobImagesDetail(strArrConsecutive[i],
                                                                customerId,String.valueOf(imagesDetailId),
                                                                filePath,
                                                                gpsCoordinates,"image",detailComments,"1",
                                                                fragmentLocation,""+p,highResFlag);
                                                    }else{
                                                        db.updatePendingImageDetail
                                                                (ImageName,filePath,gpsCoordinates,"1",highResFlag);
                                                    }
                                                } else {
                                                    String filePath = mediaStorageDir.getPath() + File.separator
                                                            + "IMG_Proof_" + consecutiveDeliverylist.getString(i * 10) + "_" + p + ".jpg";

                                                    copyFile(mediaStorageDir.getPath() + File.separator,
                                                            "IMG_Proof_" + customerId + "_" + p + ".jpg",
                                                            "IMG_Proof_", consecutiveDeliverylist.getString(i * 10) + "_" + p);                              //Copy Images
                                                    long imagesDetailId = db.saveTracknImagesPath("Proof", strArrConsecutive[i], filePath, gpsCoordinates, "image",
                                                            detailComments,fragmentLocation,orderServerStamp,"0",highResFlag);
                                                    String ImageName = db.getPendingImageDetails(customerId,""+p,
                                                            proofLocation,"image");
                                                    if(ImageName.matches("")){
                                                        db.savePendingJobImagesDetail(strArrConsecutive[i],
                                                                customerId,String.valueOf(imagesDetailId),
                                                                filePath,
                                                                gpsCoordinates,"image",detailComments,"0",
                                                                fragmentLocation,""+p,highResFlag);
                                                    }else{
                                                        db.updatePendingImageDetail
                                                                (ImageName,filePath,gpsCoordinates,"0",highResFlag);
                                                    }
                                                }
                                            }
                                        } else {                                                                          //If Not a Group Job
                                            // Single stops record the original photo file under
                                            // the joined id list or the customer id.
                                            if (p == arrayListFiles.size() - 1) {
                                                long imagesDetailId = db.saveTracknImagesPath("Proof", consecutiveID,
                                                        imagePathFiles, gpsCoordinates, "image", detailComments,
                                                        fragmentLocation,orderServerStamp,"1",highResFlag);

                                                String ImageName = db.getPendingImageDetails(customerId,""+p,
                                                        proofLocation,"image");
                                                if(ImageName.matches("")){
                                                    db.savePendingJobImagesDetail(consecutiveID,
                                                            customerId,String.valueOf(imagesDetailId),
                                                            imagePathFiles,
                                                            gpsCoordinates,"image",detailComments,
                                                            "1",proofLocation,
                                                            ""+p,highResFlag);
                                                }else{
                                                    db.updatePendingImageDetail
                                                            (ImageName,imagePathFiles,gpsCoordinates,"1",highResFlag);
                                                }
                                            } else {
                                                long imagesDetailId = db.saveTracknImagesPath("Proof", consecutiveID,
                                                        imagePathFiles, gpsCoordinates, "image", detailComments,
                                                        fragmentLocation,orderServerStamp,"0",highResFlag);
                                                String ImageName = db.getPendingImageDetails(customerId,""+p,
                                                        proofLocation,"image");
                                                if(ImageName.matches("")){
                                                    db.savePendingJobImagesDetail(consecutiveID,
                                                            customerId,String.valueOf(imagesDetailId),imagePathFiles,
                                                            gpsCoordinates,"image",detailComments,"0",
                                                            fragmentLocation,""+p,highResFlag);
                                                }else{
                                                    db.updatePendingImageDetail
                                                            (ImageName,imagePathFiles,gpsCoordinates,"0",highResFlag);
                                                }
                                            }
                                        }
                                    }
                                    // Putting null through the editor removes the "imageByteArray"
                                    // key, and commit writes the change synchronously.
                                    mEditor.putStringSet("imageByteArray", null).commit();
                                }

                                // Checklist answers and their signature are sent before
                                // fragmentChange replaces the list.
                                if(jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0){
                                    uploadCheckListTCData(tcAndCheckSignpath, consigneeName);
                                }
                                // Emails use the first checklist entry's job customer id when
                                // checklist data exists, and this screen's customer id otherwise.
                                if(jobHelper.arrayEmailDeliveryTypes != null && jobHelper.arrayEmailDeliveryTypes.size() > 0){
                                    String idJobCustomer = customerId;
                                    if(jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0){
                                        idJobCustomer = jobHelper.checkListAndTCData.get(0).getIdJobCustomer();
                                    }
                                    emailHelper.createAndSendEmail(idJobCustomer);
                                }
                                // Runs only after every save above; an exception earlier skips it
                                // and leaves the user on this screen.
                                fragmentChange();                                                     // Fragment Change After Save Images in Folders And DB
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * For each checklist or terms entry, the response is sent, a signature copy is written into
     * the DeliveryType folder, and that signature is queued, followed by each of the entry's
     * photos.
     */
    private void uploadCheckListTCData(String signpath, String consigneeName) {
        String deliverytype;
        for (int i = 0; i < jobHelper.checkListAndTCData.size(); i++) {
            CheckListAndTCData checkListAndTCData = jobHelper.checkListAndTCData.get(i);
            // An entry with no response is sent with an empty checklist id.
            if (checkListAndTCData.getCheckListResponce().matches("")) {
                checkListAndTCData.setCheckListId("");
            }

            request.saveDeliveryTypeResponse(checkListAndTCData.getDeliveryTypeId(),
                    checkListAndTCData.getIdJobCustomer(), checkListAndTCData.getCheckListId(),
                    checkListAndTCData.getTermAndCondId(), checkListAndTCData.getCheckListResponce(),
                    checkListAndTCData.getDateTime(), checkListAndTCData.getGpsCoordinates(),
                    checkListAndTCData.getTermAndCondtype(), checkListAndTCData.getCheckListType(),
                    checkListAndTCData.getSupplierCompany(),
                    checkListAndTCData.getLocationAddress(), false);

            // The location comes from jobHelper.fragmentLocation here, not from proofLocation;
            // anything other than "pickup" counts as delivery.
            if(jobHelper.fragmentLocation.matches("pickup")){
                deliverytype = "pickup";
            }else{
                deliverytype = "delivery";
            }
            // Saves the signature under this entry's job customer id; the path built below must
            // match that name, Signature_ plus DT_PTC or DT_DTC plus the id.
            createDeliveryTypeSignatureImage(checkListAndTCData.getIdJobCustomer());
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "TrackN/DeliveryType");
            String dt_idTC = "";
            if(jobHelper.fragmentLocation.matches("pickup")) {
                dt_idTC = "DT_PTC";
            }else{
                dt_idTC = "DT_DTC";
            }
            String imagePath = mediaStorageDir.getPath()
                    + File.separator + "Signature_" + dt_idTC + checkListAndTCData.getIdJobCustomer() + ".jpg";
            // The signature is sent with both its first and last flags set to "1", as the only
            // item in its group.
            request.saveDTChecklistImages(checkListAndTCData.getIdJobCustomer(),
                    deliverytype, consigneeName, "1", "1", imagePath,
                    MyHelper.encodedString(MyHelper.getDateTime()), "signature", "");

            ArrayList<String> arrayListImages = new ArrayList<>();
            // Paths are comma-separated. For "a.jpg,b.jpg,c.jpg" the first/last flags are (1,0),
            // (0,0) and (0,1); a single path gets (1,1). An empty string sends no photos.
            if(!checkListAndTCData.getImagesPath().matches("")){
                Collections.addAll(arrayListImages, checkListAndTCData.getImagesPath().split(","));
                int totalImageSize = arrayListImages.size();
                if(totalImageSize > 0){
                    for (int j = 0; j < arrayListImages.size(); j++) {
                        String isLast = "0";
                        if (j == arrayListImages.size() - 1) {
                            isLast = "1";
                        }
                        String isFirstImage = "0";
                        if (j == 0) {
                            isFirstImage = "1";
                        }
                        request.saveDTChecklistImages(checkListAndTCData.getIdJobCustomer(),
                                deliverytype, "", isFirstImage, isLast, arrayListImages.get(j),
                                MyHelper.encodedString(MyHelper.getDateTime()), "image", "");
                    }
                }
            }
        }
    }

    /**
     * Clears JobHelper's consignee, email and checklist state, then routes by job kind and
     * location. cmmEnabled is set in the submit handler, so this must follow it. Pickups go to
     * concessional mass management when "cmm" is "1", else to the thank-you screen when DoJob
     * reports preloading. Failing both, a group pickup calls setLocalSupplierJobStatus and a
     * single one calls updateSingleJobPickupStatus. Deliveries always go to setupJobTransaction.
     */
    public void fragmentChange() {
        jobHelper.consigneeName = "";
        jobHelper.consigneeEmail = "";
        jobHelper.consigneeEmailType = -1;
        jobHelper.updateCheckBoxesState();
        jobHelper.checkListAndTCData = new ArrayList<>();
        try {
            // Read again from preferences, not from the field.
            boolean isGroupJob = prefJobs.getBoolean("isGroupJob", false);
            prefJobs.getBoolean("isEmptyTruckFlag",false);

            if (isGroupJob)               // Group Job Changes
            {
                if (cmmEnabled.matches("1")
                        && proofLocation.equals("pickup")) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                    JobConcessionalMassManagement job_pickup_concessional =
                            new JobConcessionalMassManagement();
                    ft.replace(R.id.fragment_container, job_pickup_concessional,"JobConcessionalMassManagementFragment").commit();
                } else if(DoJob.instance.checkPreloadedEnabled() &&
                        proofLocation.equals("pickup")){
                    JobThankyouFragment jobThankyouFragment = new JobThankyouFragment();
                    DoJob.instance.replaceFragment(jobThankyouFragment,"JobThankyouFragment","fade");
                }
                else{                                           //Group Job Changes
                    if(proofLocation.equals("pickup")){
                        DoJob.instance.setLocalSupplierJobStatus();
                    }else{
                        DoJob.instance.setupJobTransaction();
                    }
                }
            }                                //Single Job Changes
            else {
                if (proofLocation.equals("pickup"))
                {
                    // Single pickups empty the footer before any screen change.
                    footer.removeAllViews();
                    if (cmmEnabled.matches("1")) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                        JobConcessionalMassManagement job_pickup_concessional =
                                new JobConcessionalMassManagement();
                        ft.replace(R.id.fragment_container, job_pickup_concessional,"JobConcessionalMassManagementFragment").commit();
                    } else if(DoJob.instance.checkPreloadedEnabled()){
                        JobThankyouFragment jobThankyouFragment = new JobThankyouFragment();
                        DoJob.instance.replaceFragment(jobThankyouFragment,"JobThankyouFragment","fade");
                    }
                    else{
                        DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                    }

                }                                                                                       //Single Job Changes
                else {
                    DoJob.instance.setupJobTransaction();
                }
            }
            // Restores the host's shared button to its comment drawable after leaving the proof
            // screen.
            btnCamera.setBackgroundResource(R.drawable.btn_comment);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Decodes inputPath + inputFile and writes it through createFolder into POD under
     * fileNamePrefix + uniqueName. In this file it is used only for group deliveries. Failures are
     * logged and the copy is skipped.
     */
    @SuppressWarnings("ConstantConditions")
    private void copyFile(String inputPath, String inputFile, String fileNamePrefix, String uniqueName)
    {
        try {
            // inputPath is a directory with a trailing separator, so it is created when absent and
            // joined directly to the file name.
            File source = new File(inputPath);
            //Create the input directory if it does not exist
            if (!source.exists()) {
                source.mkdirs();
            }
            //Decode the source image and save it under the new name in the POD folder
            FileInputStream inputStream = new FileInputStream(inputPath + inputFile);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(inputStream);
            } finally {
                // The stream is closed even when decoding throws.
                inputStream.close();
            }
            myHelper.createFolder("POD", fileNamePrefix, bmp, getActivity(),
                    uniqueName, false);
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Unless back or submit has run, stores the typed consignee name in the "consigneeName"
     * preference. A drawn signature is saved into POD or POP under the customer id, where onResume
     * finds it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!consigneeDelete) {
            mEditor.putString("consigneeName", podConsigneeName.getText().toString()).apply();                           //Save Consignee For Signed Name
            if (mSignaturePad != null && isSignatureDone) {
                Bitmap bitmap = mSignaturePad.getSignatureBitmap();
                // A bitmap with zero width or height is not saved.
                if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                    if (proofLocation.matches("delivery")) {
                        myHelper.createFolder("POD", "Signature_", bitmap,
                                getActivity(), customerId, false);                       //Creating Signature In POD Folder
                    } else {

                        myHelper.createFolder("POP", "Signature_", bitmap,
                                getActivity(), customerId, false);                      //Creating Signature In POP Folder
                    }
                }
            }
        }
    }

    /**
     * Runs after onActivityCreated, so mediaStorageDir and customerId are set. Applies the signer
     * choice again and reloads any signature that onPause saved into the pad.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeConsigneeGroup();
        if (arrayListFiles != null && arrayListFiles.size() > 0) {
            isImageCaptureDone = true;
        }
        if (mSignaturePad != null) {
            final File filePath = new File(mediaStorageDir.getPath()
                    + File.separator + "Signature_" + customerId + ".jpg");
            try {
                // decodeFile returns null when no signature file exists, so a fresh screen leaves
                // the pad empty.
                final Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    // Posted so the bitmap is applied after the pad has been laid out.
                    mSignaturePad.post(new Runnable() {
                        @Override
                        public void run() {
                            mSignaturePad.setSignatureBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", "" + e.getMessage());
            }
        }
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobProofOfDeliveryFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_pod;
    }

    /**
     * Writes status to the job's address in the local DB, on the server and in the cached
     * "objGroupJobsAddress" JSON. A group delivery needs consecutiveDeliverylist from
     * populateFragmentData; a group pickup uses jobHelper.arrayConsecutivePickup. Afterwards the
     * job is flagged as in process and not at the current location.
     */
    private void setLocalGroupJobStatus(String status) {
        try {
            Request request = Request.getInstance(getActivity());
            if (isGroupJob) {
                // For group jobs the cached address list must be valid JSON. An empty value throws
                // JSONException, caught below, which skips the flags at the end.
                JSONArray jsonArray = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));
                if(proofLocation.matches("delivery")){
                    for (int i = 0; i < consecutiveDeliverylist.length(); i++) {
                        db.updateJobDetails(consecutiveDeliverylist.getString(i),
                                "customer", status);
                        request.updateAddressStatus(consecutiveDeliverylist.getString(i),
                                status, "delivery", false);
                    }

                    // Each cached address gets at most one update: the inner search stops at the
                    // first customer entry whose id is in the list, and the whole array is written
                    // back after each change.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        for (int j = 0; j < consecutiveDeliverylist.length(); j++) {
                            if (jsonArray.getJSONObject(i).getString("idJobCustomer").equals
                                    (consecutiveDeliverylist.getString(j)) &&
                                    jsonArray.getJSONObject(i).getString("address_type")
                                            .equals("customer")) {
                                jsonArray.getJSONObject(i).put("address_status", status);
                                mEditor.putString("objGroupJobsAddress", "" + jsonArray).commit();
                                break;
                            }
                        }
                    }
                }else{
                    // Each pickup id updates its supplier row in the DB and the first matching
                    // supplier entry in the cached array.
                    for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                        db.updateJobDetails(jobHelper.arrayConsecutivePickup.getString(i),"supplier",
                                status);
                        // Pickup always sends "0" to the server, while the DB and the cached list
                        // receive status.
                        request.updateAddressStatus(jobHelper.arrayConsecutivePickup.getString(i),"0",
                                "pickup", false);

                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j)
                                    .getString("idJobCustomer").equals(jobHelper.arrayConsecutivePickup.getString(i)) &&
                                    jsonArray.getJSONObject(j).getString("address_type")
                                            .equals("supplier")) {
                                jsonArray.getJSONObject(j).put("address_status", status);
                                mEditor.putString("objGroupJobsAddress", "" + jsonArray).commit();
                                break;
                            }
                        }
                    }
                }
            } else {
                if(proofLocation.matches("delivery")){
                    // Single jobs touch only customerId: its customer address at delivery, its
                    // supplier address at pickup.
                    db.updateJobDetails(customerId, "customer", status);
                    request.updateAddressStatus(customerId, status, "delivery",
                            false);
                }else{
                    db.updateJobDetails(customerId, "supplier", status);
                    request.updateAddressStatus(customerId, status, "pickup",
                            false);
                }
            }
            // Set on every run that finishes without an exception, for group and single jobs
            // alike.
            mEditor.putBoolean("isGroupJobinProcess", true);
            mEditor.putString("onCurLocation", "false");
            mEditor.apply();

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes a copy of the pad signature into the DeliveryType folder for one job customer,
     * prefixed DT_PTC for pickup and DT_DTC otherwise; an empty pad writes nothing.
     */
    private void createDeliveryTypeSignatureImage(String idJobCustomer) {
        Bitmap bitmap = mSignaturePad.getSignatureBitmap();
        if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {                                                  //Creating Signature if Signature Drawing Exist
            MyHelper myHelper = MyHelper.getInstance(getActivity());
            String dt_idTC = "";
            if(jobHelper.fragmentLocation.matches("pickup")) {
                dt_idTC = "DT_PTC";
            }else{
                dt_idTC = "DT_DTC";
            }
            myHelper.createFolder("DeliveryType", "Signature_" + dt_idTC,
                    bitmap, getActivity(), idJobCustomer,
                    false);                                                                                                                  //Creating Signature In DeliveryType Folder
        }
    }

    /**
     * Saves each captured photo through createFolder into the POD or POP folder and records its
     * file, then empties jobHelper.cameraImagesData, so a second call writes nothing. The first
     * highResCount photos use the original bitmap and are saved as high-res; the rest use the
     * scaled bitmap. Photo i becomes IMG_Proof_<customerId>_i.jpg, since arrayListFiles.size()
     * equals i at that point.
     */
    private void createImages()
    {
        File mediaStorageDir;
        arrayListFiles =  new ArrayList<>();
        if(jobHelper.cameraImagesData != null){
            for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {
                Bitmap imageBitmap;
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "TrackN/" + directoryName);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                boolean isHighRes = false;
                if(i <= highResCount-1){
                    imageBitmap = jobHelper.cameraImagesData.get(i).getOrignalBitmap();
                    isHighRes = true;
                }else{
                    imageBitmap = jobHelper.cameraImagesData.get(i).getImageData();
                }
                myHelper.createFolder(directoryName, "IMG_Proof_",
                        imageBitmap, getActivity(),
                        customerId+"_"+arrayListFiles.size(), isHighRes);

                File filePath = new File(mediaStorageDir.getPath()
                        + File.separator + "IMG_Proof_" + customerId
                        + "_" + arrayListFiles.size() + ".jpg");
                arrayListFiles.add(filePath);
            }
            jobHelper.cameraImagesData = new ArrayList<>();
        }
    }

    /**
     * The temp file lives in the app's external Pictures folder under a unique generated name. Its
     * path is kept in jobHelper so that onActivityResult and imageRotation can read it.
     */
    private File createImageFile() throws IOException {
        File image = File.createTempFile("JPEG_tempt_",  ".jpg", getActivity()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        jobHelper.currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Handles only REQUEST_IMAGE_CAPTURE results with RESULT_OK; a cancelled capture leaves the
     * temp file and its path in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
        {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(jobHelper.currentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            try {
                Matrix matrix = new Matrix();
                Bitmap bitmapSource = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), contentUri);
                // Two bitmaps come from the same source: one scaled to AppConstants.imageWidth by
                // imageHeight, one at source size for high-res use. Both are rotated from the
                // file's EXIF before the file is deleted, since imageRotation reads
                // jobHelper.currentPhotoPath.
                Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSource, AppConstants.imageWidth,
                        AppConstants.imageHeight, true);
                bitmap  = imageRotation(bitmap, matrix);

                Bitmap bitmapOriginal = Bitmap.createScaledBitmap(bitmapSource, bitmapSource.getWidth(),
                        bitmapSource.getHeight(), true);
                bitmapOriginal  = imageRotation(bitmapOriginal, matrix);

                // The entry carries the customer id, folder and prefix along with both bitmaps,
                // and joins the list that JobHelper shares and that the camera button caps at 15.
                CameraImagesData cameraImagesData = new CameraImagesData(bitmap,customerId,
                        directoryName,"IMG_Proof_",bitmapOriginal);
                if(jobHelper.cameraImagesData == null){
                    jobHelper.cameraImagesData = new ArrayList<>();
                }
                jobHelper.cameraImagesData.add(cameraImagesData);
                populateImages();
                // The temp file is deleted once its bitmaps are in memory; the path is cleared
                // only when deletion succeeds.
                if(f.exists()) {
                    if(f.delete()){
                        System.out.println("file Deleted :" );
                        jobHelper.currentPhotoPath = null;
                    }else{
                        System.out.println("file not Deleted :" );
                    }
                }
            } catch (IOException e) {
                // An unreadable image is only logged, and no photo is added.
                e.printStackTrace();
            }
        }
    }

    /**
     * postRotate by 90 or 270 swaps the dimensions, so a 640×480 source comes out 480×640.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Reads TAG_ORIENTATION from the file at jobHelper.currentPhotoPath, which must still exist.
     * Rotate-90, 180 and 270 turn the bitmap by that many degrees; any other value, including the
     * default 0, returns it unchanged.
     */
    public Bitmap imageRotation(Bitmap bitmap, Matrix matrix){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(jobHelper.currentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270);
                break;
        }
        return bitmap;
    }
}
