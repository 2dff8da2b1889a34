/*
 * Collects one or more docket numbers, each with optional camera images, for the current pickup or
 * delivery job, and steps through a list of job IDs one at a time before passing control to the
 * next step of the job flow. Most progress lives in the shared JobHelper singleton: docketIndex
 * picks the job ID from arrayJobsID, currentDocketPosition and jobDocketTabIndex pick the docket
 * being edited in arrayDocketData, and cameraImagesData carries images back from the camera
 * screen. onActivityCreated must build arrayJobsID before populateData runs, because getJobDetail
 * reads the entry at docketIndex and sets objCurrentJob, which validation and the image check both
 * use. Submitting shows a progress dialog and calls DoJob.instance.publishDocketDataThread with
 * this fragment as listener; onSubmissionEnd then either reopens the fragment for the next job ID
 * or moves on through navigateDocket.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.adapters.AdapterDocketImages;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.animation.AllotrackAnimation;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.DocketSubmissionListener;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.model.JobDocketData;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.CameraXKot;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DocketSubmissionListener so the publishing thread in DoJob can report the start and
 * end of a submission back to this fragment.
 */
public class JobDocketFragment extends BaseFragment implements DocketSubmissionListener {

    ExpandableHeightGridView docketGridProofImages;
    AllotrackAnimation myAnimation;
    public FragmentTransaction fragmentTrans;
    public ImageView ivCamera, btnBack, btnSubmit;
    EditText etDocketNumber;
    TextView txtTakePhoto, skipDocket, docketMarker;
    /**
     * Set in onActivityCreated, so it refers to whichever copy of this fragment ran that method
     * most recently.
     */
    public static JobDocketFragment instance;
    /**
     * Read from the "jobdata" preferences key "isGroupJob", defaulting to false; it chooses the
     * group or single-job branch in navigateDocket.
     */
    boolean isGroupJob;
    MyHelper myHelper;
    private FragmentActivity myContext;
    SharedPreferences prefsProofImages;

    SharedPreferences loginPreferences;
    SharedPreferences.Editor editorLogin;

    SharedPreferences.Editor editorProofImages;
    ListView lvPickupJob;
    ArrayList<File> arrayListFiles;
    /**
     * Filled by getJobDetail with the job record for arrayJobsID at docketIndex; it stays null
     * until populateData has run.
     */
    JSONObject objCurrentJob;
    JSONObject jsonJobData;
    String serverAddress, jobCustomerID;
    JobHelper jobHelper;
    SharedPreferences prefJobData;
    SharedPreferences.Editor editorJobData;
    DB db;
    SharedPreferences prefJobs;
    /**
     * Ordered job customer IDs that each need a docket, indexed by jobHelper.docketIndex; it
     * starts empty so manageJobID can put a single ID into it.
     */
    JSONArray arrayJobsID = new JSONArray();
    RelativeLayout rlParent, footerContainer;
    /**
     * "1" means at least one image is required before a docket is accepted and "0" means images
     * are optional; any other value makes validateDocketData reject the docket with the images
     * message.
     */
    String docketImageState;
    /**
     * Holds this fragment and is handed to publishDocketDataThread so the thread can call
     * onSubmissionStart and onSubmissionEnd.
     */
    DocketSubmissionListener docketSubmissionListener;

    /**
     * Name of the fragment to return to on back, taken from DoJob.instance.getBackFromComment();
     * onBack replaces it with "JobPickUpLoadItemFragment" when load-item navigation is active.
     */
    String fragmentName;

    SharedPreferences prefModifiedItems;
    SharedPreferences.Editor editorModifiedItems;
    SharedPreferences.Editor editorPrefJobs;
    /**
     * Only set when the host activity implements GroupEventListener; it is used for setJobStatus
     * and handleKeyboard calls.
     */
    private GroupEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and its controls are bound here, before onActivityCreated reads
        // or writes them.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        initializeControls(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        jobHelper = JobHelper.getInstance();
        docketSubmissionListener = this;

        this.getActivity().getIntent().getExtras();

        // A bundle with "isJobFinished" comes from docketSubmissionHandler when jobStatus is "1";
        // its pendingJobIds string is later parsed as a JSON array by manageJobID. Values are
        // copied into JobHelper so they outlive this fragment.
        if (getArguments() != null) {
            if (getArguments().containsKey("isJobFinished")) {
                jobHelper.jobStatus = getArguments().getString("isJobFinished");
                jobHelper.pendingJobIds = getArguments().getString("pendingJobIds");
                if (getArguments().containsKey("POD")) {
                    jobHelper.pod = getArguments().getString("POD");
                }
                if (getArguments().containsKey("fragmentTag")) {
                    jobHelper.fragmentLocationTag = getArguments().getString("fragmentTag");
                }
            }
            // Both flags default to "0" when the key is present but holds no string.
            if (getArguments().containsKey("isGoBack")) {
                jobHelper.isGoBack = getArguments().getString("isGoBack", "0");
            }
            if (getArguments().containsKey("loadItemNav")) {
                jobHelper.loadItemNav = getArguments().getString("loadItemNav", "0");
            }
        }
        AppConstants.curFragmentName = "JobDocketFragment";

        db = DB.getInstance(getActivity());
        fragmentName = DoJob.instance.getBackFromComment();

        // The activity footer is hidden while dockets are entered; resetDocektParams shows it
        // again before leaving.
        footerContainer = getActivity().findViewById(R.id.job_footer_r);
        footerContainer.setVisibility(View.GONE);

        LinearLayout ll = getActivity().findViewById(R.id.job_footer);
        rlParent = getActivity().findViewById(R.id.ll_p);
        ll.removeAllViews();
        myHelper = MyHelper.getInstance(this.getActivity());
        myAnimation = new AllotrackAnimation();
        fragmentTrans = getFragmentManager().beginTransaction();
        // "serverAddressText" falls back to an empty string when the login preferences have no
        // value.
        loginPreferences = this.getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editorLogin = loginPreferences.edit();
        prefsProofImages = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
        editorProofImages = prefsProofImages.edit();
        serverAddress = loginPreferences.getString("serverAddressText", "");
        prefJobData = this.getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        editorJobData = prefJobData.edit();
        isGroupJob = prefJobData.getBoolean("isGroupJob", false);

        // Host button states for the docket screen: the docket float button and footer are hidden,
        // and the job list button is shown.
        DoJob.instance.setButtonVisibility(true);
        DoJob.instance.docketFloatButton.setVisibility(View.GONE);
        DoJob.instance.docketFooterView.setVisibility(View.GONE);
        DoJob.instance.btnJobList.setVisibility(View.VISIBLE);

        if (DoJob.instance.btnJoDetail != null)
            DoJob.instance.btnJoDetail.setVisibility(View.GONE);

        btnSubmit = this.getActivity().findViewById(R.id.btn_comment);
        btnBack = this.getActivity().findViewById(R.id.btn_back);
        // Back is offered when going back is allowed and the job is not finished (isGoBack "1"
        // with jobStatus "0"), or when the screen was reached from load-item navigation
        // (loadItemNav "1"); for example isGoBack "1" with jobStatus "1" hides it unless
        // loadItemNav is "1".
        if ((jobHelper.isGoBack.matches("1") && jobHelper.jobStatus.matches("0")) || (jobHelper.loadItemNav != null && jobHelper.loadItemNav.matches("1"))) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
        btnSubmit.setVisibility(View.VISIBLE);
        // A parent tagged "small" gets the smaller submit drawable; any other or missing tag uses
        // the full-size one.
        if (rlParent.getTag() != null && rlParent.getTag().equals("small")) {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit_small);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit);
        }
        myHelper.hideKeyBoard(etDocketNumber, AppConstants.KEYBOARD_TEXT);
        // A tab index of 1 means the first docket of the current job: an existing list restores
        // the number at currentDocketPosition, and a null list is created with one blank entry.
        // Higher tab indexes were already given their entry by manageDocketData.
        if (jobHelper.jobDocketTabIndex == 1) {
            if (jobHelper.arrayDocketData != null) {
                etDocketNumber.setText(jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).getDocketNumber());
            } else {
                jobHelper.arrayDocketData = new ArrayList<>();
                manageDocketData();
            }
        }
        // Order matters: manageJobID fills arrayJobsID, populateData then uses it to set
        // objCurrentJob, and the image-state lookup below needs objCurrentJob.
        manageJobID();
        populateData();
        onClickControls();

        try {
            // Pickup reads "sDocket_Image_Enabled" and any other location reads
            // "cDocket_Image_Enabled", each defaulting to "0"; a failure is recorded and
            // docketImageState stays unset.
            docketImageState = (jobHelper.fragmentLocation.matches("pickup") ? MyHelper.checkStringIsNull(objCurrentJob, "sDocket_Image_Enabled", "0") : MyHelper.checkStringIsNull(objCurrentJob, "cDocket_Image_Enabled", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
            editorPrefJobs = prefJobs.edit();
            // popEnabled comes from the stored job JSON. If "jobInfo" is missing or unparsable,
            // the exception is recorded and popEnabled keeps its default "0".
            jsonJobData = new JSONObject(prefJobs.getString("jobInfo", ""));
            popEnabled = jsonJobData.getString("pop_enabled");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // The skip link is shown only for load-item navigation ("1"), and it leads to
        // navigateDocket without submitting anything.
        if (jobHelper.loadItemNav.matches("1")) {
            skipDocket.setVisibility(View.VISIBLE);
        } else {
            skipDocket.setVisibility(View.GONE);
        }
    }

    /**
     * Builds arrayJobsID, the list of job IDs that need dockets on this pass.
     */
    private void manageJobID() {
        try {
            // For jobStatus "1" or "2" the list comes from the pendingJobIds JSON string; a parse
            // failure is recorded and the list stays empty.
            if (jobHelper.jobStatus.matches("1") || jobHelper.jobStatus.matches("2")) {
                arrayJobsID = new JSONArray(jobHelper.pendingJobIds);
            } else {
                // At pickup or delivery a missing or empty consecutive array means only the
                // current job's "idJobCustomer"; otherwise the JobHelper array object itself is
                // used. For example pickup with arrayConsecutivePickup ["11","12"] and docketIndex
                // 0 shows job "11" first. Any other location leaves the list empty.
                if (jobHelper.fragmentLocation.matches("pickup")) {
                    if (jobHelper.arrayConsecutivePickup == null || jobHelper.arrayConsecutivePickup.length() == 0) {
                        arrayJobsID.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
                    } else {
                        arrayJobsID = jobHelper.arrayConsecutivePickup;
                    }
                } else if (jobHelper.fragmentLocation.matches("delivery")) {
                    if (jobHelper.arrayConsecutiveDelivery == null || jobHelper.arrayConsecutiveDelivery.length() == 0) {
                        arrayJobsID.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
                    } else {
                        arrayJobsID = jobHelper.arrayConsecutiveDelivery;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a FragmentActivity; myContext is later used for the "Please
        // add docket" toast.
        myContext = (FragmentActivity) activity;
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }
    }

    /**
     * Runs after onActivityCreated, so text saved in docketNumberTemp replaces the number set
     * there, restoring what was typed before a state save.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (etDocketNumber != null && jobHelper != null && jobHelper.arrayDocketData != null && jobHelper.arrayDocketData.size() > 0) {
            etDocketNumber.setText(jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).getDocketNumberTemp());
        }
    }

    /**
     * Keeps the unsubmitted text of the current docket in docketNumberTemp rather than
     * docketNumber, so it is not treated as a saved docket number.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (etDocketNumber != null && jobHelper != null && jobHelper.arrayDocketData != null && jobHelper.arrayDocketData.size() > 0) {
            jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).setDocketNumberTemp(etDocketNumber.getText().toString());
        }
    }

    /**
     * Binds the inflated views and hides and clears the activity footer, as onActivityCreated does
     * again later.
     */
    private void initializeControls(View view) {
        lvPickupJob = view.findViewById(R.id.lv_pickup_job);
        txtTakePhoto = view.findViewById(R.id.txt_take_photo);
        skipDocket = view.findViewById(R.id.skip_docket);
        docketMarker = view.findViewById(R.id.docket_marker);
        etDocketNumber = view.findViewById(R.id.et_DocketNumber);
        ivCamera = view.findViewById(R.id.ivCamera);
        docketGridProofImages = view.findViewById(R.id.docket_grid_images);
        footerContainer = getActivity().findViewById(R.id.job_footer_r);
        footerContainer.setVisibility(View.GONE);

        LinearLayout ll = getActivity().findViewById(R.id.job_footer);
        ll.removeAllViews();
    }


    /**
     * Appends a blank, not-yet-added docket and clears the number field, preview and image grid.
     * Callers must already point currentDocketPosition at the new entry: after one docket the yes
     * button moves position 0 to 1 and tab 1 to 2, and the list grows to size 2.
     */
    private void manageDocketData() {
        JobDocketData jobDocketData = new JobDocketData();
        jobDocketData.isDocketAdded = false;
        jobDocketData.setDocketNumber("");
        jobHelper.arrayDocketData.add(jobDocketData);
        etDocketNumber.setText(jobDocketData.getDocketNumber());
        ivCamera.setImageBitmap(null);
        docketGridProofImages.setAdapter(null);
        docketMarker.setText(jobHelper.jobDocketTabIndex + "");
    }

    /**
     * The adapter gets a one-element array holding the current job from getJobDetail; any
     * exception is only printed and the list stays empty.
     */
    private void populateData() {
        docketMarker.setText(jobHelper.jobDocketTabIndex + "");
        try {
            lvPickupJob.setAdapter(new JobListPickupDeliveryAdapter(getActivity(), getJobDetail(), jobHelper.fragmentLocation, false, true, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClickControls() {
        // Back discards every docket of this pass through resetDocektParams before leaving.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDocektParams();
                onBack();
            }
        });

        // Validation runs first and also marks the current docket as added. When
        // multipleDocketEnable is "0" or empty, or the tab index has reached 15, dockets are
        // submitted directly; otherwise a dialog asks whether to add another, so with multiple
        // dockets on the 15th one is submitted without asking.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (validateDocketData()) {
                        if (jobHelper.jobDocketTabIndex == 15 || loginPreferences.getString("multipleDocketEnable", "0").matches("0") || loginPreferences.getString("multipleDocketEnable", "0").matches("")) {
                            submitDocketDetail();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View viewLayout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_layout_docket, null);
                            builder.setView(viewLayout);
                            builder.setCancelable(true);
                            Button noButton = viewLayout.findViewById(R.id.btn_no);
                            Button yesButton = viewLayout.findViewById(R.id.btn_yes);
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            if (!getActivity().isFinishing()) {
                                alertDialog.show();
                            }
                            BaseActivity.instance.doKeepDialog(alertDialog);

                            // "No" submits every docket collected so far.
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitDocketDetail();
                                    alertDialog.dismiss();
                                }
                            });
                            // "Yes" moves to a new docket: position and tab index each go up by
                            // one before manageDocketData appends the matching entry.
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        jobHelper.currentDocketPosition++;
                                        jobHelper.jobDocketTabIndex++;
                                        manageDocketData();
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // The current docket's images are copied into the shared cameraImagesData before the
        // camera opens, so the rebuild in populateImages on resume starts from the images this
        // docket already has.
        txtTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobDocketData jobDocketData = jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition);
                if (jobDocketData.arrayBitmap != null && jobDocketData.arrayBitmap.size() > 0) {
                    for (int i = 0; i < jobDocketData.arrayBitmap.size(); i++) {
                        CameraImagesData cameraImagesData = new CameraImagesData(jobDocketData.arrayBitmap.get(i), "", "", "");
                        jobHelper.cameraImagesData.add(cameraImagesData);
                    }
                }
                openCamera();
            }
        });

        // Skipping moves on through navigateDocket, which also resets all docket state.
        skipDocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateDocket();
            }
        });
        // The tapped grid position indexes the current docket's bitmap list, which the grid
        // adapter was built from.
        docketGridProofImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ivCamera.setImageBitmap(jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).arrayBitmap.get(position));
            }
        });
    }

    /**
     * Leaves the docket screen backwards to the fragment named in fragmentName.
     */
    private void onBack() {

        // Load-item navigation forces a return to the load-item fragment and clears the flag so
        // the next visit does not repeat it.
        if (jobHelper.loadItemNav != null && jobHelper.loadItemNav.matches("1")) {
            fragmentName = "JobPickUpLoadItemFragment";
            jobHelper.loadItemNav = "0";
        }

        // The shared button goes back to its comment drawable, in the small or full-size form, as
        // it is handed back to the previous screen.
        if (rlParent.getTag() != null && rlParent.getTag().equals("small") && btnSubmit != null) {
            btnSubmit.setBackgroundResource(R.drawable.btn_comment_small);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.btn_comment);
        }

        if (DoJob.instance.docketFloatButton != null && DoJob.instance.docketFooterView != null) {
            DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
        }

        // The load-item screen is reached through gotoPreviousFragment; any other target first
        // clears the back marker, then goes through getChangeFragment.
        if (fragmentName.matches("JobPickUpLoadItemFragment")) {
            DoJob.instance.gotoPreviousFragment("JobDocketFragment");
        } else {
            DoJob.instance.clearBackFromComment();
            listener.handleKeyboard();
            // Returning to proof of delivery restores the images kept in cameraImagesDataTemp, but
            // only when that list holds at least one entry.
            if (fragmentName.matches("JobProofOfDeliveryFragment")) {
                if (jobHelper != null && jobHelper.cameraImagesDataTemp != null && jobHelper.cameraImagesDataTemp.size() > 0) {
                    jobHelper.cameraImagesData = jobHelper.cameraImagesDataTemp;
                }
            }
            DoJob.instance.getChangeFragment(fragmentName);
        }
    }

    /**
     * Returns true only when the number field holds something other than blank or "0" after
     * trimming and the image rule is met; for example "0" or "  " fails, while "00" passes.
     */
    private boolean validateDocketData() {
        try {
            if (etDocketNumber.getText().toString().trim().matches("") || etDocketNumber.getText().toString().trim().matches("0")) {
                YoYo.with(Techniques.Pulse).duration(100L).repeat(1).playOn(etDocketNumber);
                etDocketNumber.setError("Docket Number Should not be Empty or Zero");
                Toast.makeText(getActivity(), "Kindly Add Docket Number To Save Docket", Toast.LENGTH_SHORT).show();
            } else {
                // On success the current docket is marked added, stores the untrimmed typed text
                // and the job's "idJobCustomer", the shared camera list is cleared, and the grid
                // is rebuilt with the added state.
                JobDocketData jobDocketData = jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition);
                if ((docketImageState.matches("1") && jobDocketData.arrayBitmap != null && jobDocketData.arrayBitmap.size() > 0) || docketImageState.matches("0")) {
                    jobDocketData.isDocketAdded = true;
                    jobDocketData.setDocketNumber(etDocketNumber.getText().toString());
                    jobDocketData.setDocketJobId(objCurrentJob.getString("idJobCustomer"));
                    jobHelper.cameraImagesData = new ArrayList<>();
                    if (jobDocketData.arrayBitmap != null && jobDocketData.arrayBitmap.size() > 0) {
                        AdapterDocketImages adapterDocketImages = new AdapterDocketImages(getActivity(), jobDocketData.arrayBitmap, jobDocketData.isDocketAdded);
                        docketGridProofImages.setAdapter(adapterDocketImages);
                    }
                    return true;
                } else {
                    YoYo.with(Techniques.Wobble).duration(100L).repeat(1).playOn(ivCamera);
                    Toast.makeText(getActivity(), "Images are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Publishes only when at least one docket in the list is marked added; validation has just
     * marked the current one, so this normally holds.
     */
    private void submitDocketDetail() {
        if (jobHelper.arrayDocketData != null && jobHelper.arrayDocketData.size() > 0 && isDocketAdded()) {
            publishDocketData();
        } else {
            Toast.makeText(myContext, "Please add docket to continue...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Defaults to "0" and is overwritten from "pop_enabled" in the stored job info during
     * onActivityCreated; any value other than "0" sends navigateDocket to the proof-of-delivery
     * path.
     */
    String popEnabled = "0";

    /**
     * Decides where to go once docket entry for every job ID is finished or skipped; it clears
     * docket state and the progress dialog first.
     */
    private void navigateDocket() {
        resetDocektParams();
        if (jobHelper.jobProgDialog != null && getActivity() != null && !getActivity().isFinishing() && jobHelper.jobProgDialog.isShowing()) {
            jobHelper.jobProgDialog.dismiss();
        }
        try {
            if (rlParent.getTag() != null && rlParent.getTag().equals("small") && btnSubmit != null) {
                btnSubmit.setBackgroundResource(R.drawable.btn_comment_small);
            } else {
                btnSubmit.setBackgroundResource(R.drawable.btn_comment);
            }

            // A pending go-back request is consumed here and handled as a normal back.
            if (jobHelper.isGoBack.matches("1")) {
                jobHelper.isGoBack = "0";
                onBack();
            } else {
                if (isGroupJob) {
                    if (DoJob.instance.docketFloatButton != null && DoJob.instance.docketFooterView != null) {
                        DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
                    }
                    jobHelper.loadItemNav = "0";
                    // The loop condition does not read the pickup index: a non-empty checklist
                    // sends the first pass to DeliveryTypeFragment, and an empty one only counts
                    // up, so with 3 pickups consecutivePickupIndex ends at 3. No pickups means the
                    // loop does not run and isJobFound stays false.
                    if (jobHelper.fragmentLocation.matches("pickup")) {
                        jobHelper.consecutivePickupIndex = 0;
                        boolean isJobFound = false;
                        for (int pickup = 0; pickup < jobHelper.arrayConsecutivePickup.length(); pickup++) {
                            if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                                editorProofImages.putString("proofImages", "").apply();
                                DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                                isJobFound = true;
                                break;
                            } else {
                                jobHelper.consecutivePickupIndex++;
                            }
                        }
                        if (!isJobFound) {
                            // With POP disabled, the request.cmm flag "1" goes to mass management;
                            // otherwise a preloaded job goes to the thank-you screen and any other
                            // job goes to setLocalSupplierJobStatus.
                            if (popEnabled.matches("0")) {
                                if ((request.cmm.equals("1"))) {
                                    FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
                                    fragmentTrans.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                    fragmentTrans.replace(R.id.fragment_container, new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment").commit();
                                } else {
                                    if (DoJob.instance.checkPreloadedEnabled()) {
                                        FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
                                        fragmentTrans.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
                                        fragmentTrans.replace(R.id.fragment_container, new JobThankyouFragment(), "JobThankyouFragment").commit();
                                    } else {
                                        DoJob.instance.setLocalSupplierJobStatus();
                                    }
                                }
                            } else {
                                // With POP enabled every consecutive pickup ID gets status code
                                // "14", then the stored signature and proof images for
                                // "Job_CustomerId" are deleted under Pictures/TrackN/POP before
                                // the proof-of-delivery screen opens.
                                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                    listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "14");
                                }
                                File folder = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES), "TrackN/POP");
                                String signPath = folder.getPath() + File.separator + "Signature_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                                File signFile = new File(signPath);
                                signFile.delete();

                                editorProofImages.putString("proofImages", "").apply();

                                // Removes proof images numbered 0 to 4 for this job ID;
                                // File.delete simply returns false for files that do not exist.
                                for (int i = 0; i < 5; i++) {
                                    String fileName = folder.getPath() + File.separator + "IMG_Proof_" + jsonJobData.getString("Job_CustomerId") + "_" + i + ".jpg";
                                    File file = new File(fileName);
                                    file.delete();

                                }

                                MyHelper.setFragmentLocation("pickup");
                                editorPrefJobs.putString("proofFragment", "pickup").apply();

                                FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
                                fragmentTrans.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                jobHelper.consigneeSelection = "consignee";
                                fragmentTrans.replace(R.id.fragment_container, new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment").commit();
                            }
                        }
                    } else if (jobHelper.fragmentLocation.matches("delivery")) {
                        DoJob.instance.handleTimerFragmentTransaction();
                    }
                } else {
                    if (DoJob.instance.docketFloatButton != null && DoJob.instance.docketFooterView != null) {
                        DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
                    }
                    // A finished single job (jobStatus "1") reached from load-item value "2" skips
                    // the checklist and POP logic and goes straight to the timer transaction.
                    if (jobHelper.jobStatus.matches("1") && jobHelper.loadItemNav.matches("2")) {
                        DoJob.instance.handleTimerFragmentTransaction();
                    } else {
                        jobHelper.loadItemNav = "0";
                        if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                            editorProofImages.putString("proofImages", "").apply();
                            DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                        } else {
                            // Same POP choice as the group path, except that "onCurLocation" is
                            // written as "false" first, and with POP enabled only this one job ID
                            // gets status "14".
                            if (popEnabled.matches("0")) {
                                editorPrefJobs.putString("onCurLocation", "false");
                                editorPrefJobs.commit();
                                if ((request.cmm.equals("1"))) {
                                    FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
                                    fragmentTrans.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                    fragmentTrans.replace(R.id.fragment_container, new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment").commit();
                                } else {
                                    if (DoJob.instance.checkPreloadedEnabled()) {
                                        DoJob.instance.replaceFragment(new JobThankyouFragment(), "JobThankyouFragment", "fade");
                                    } else {
                                        DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                                    }
                                }
                            } else {
                                listener.setJobStatus(jsonJobData.getString("Job_CustomerId"), "14");
                                File folder = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES), "TrackN/POP");
                                String signPath = folder.getPath() + File.separator + "Signature_" + jsonJobData.getString("Job_CustomerId") + ".jpg";
                                File signFile = new File(signPath);
                                signFile.delete();

                                editorProofImages.putString("proofImages", "").apply();

                                for (int i = 0; i < 5; i++) {
                                    String fileName = folder.getPath() + File.separator + "IMG_Proof_" + jsonJobData.getString("Job_CustomerId") + "_" + i + ".jpg";
                                    File file = new File(fileName);
                                    file.delete();

                                }

                                MyHelper.setFragmentLocation("pickup");
                                editorPrefJobs.putString("proofFragment", "pickup").apply();
                                jobHelper.consigneeSelection = "consignee";
                                FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
                                fragmentTrans.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                                fragmentTrans.replace(R.id.fragment_container, new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment").commit();
                            }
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
     * Called when a submission ends: it either finishes the pass or moves to the next job ID. With
     * ["11","12"], index 0 is below 1 so the pass moves to "12"; at index 1 it navigates on. An
     * empty list gives -1, so 0 navigates on at once.
     */
    private void docketSubmissionHandler() {
        if (jobHelper.docketIndex >= (arrayJobsID.length() - 1)) {
            navigateDocket();
        } else {
            try {
                // The dialog from onSubmissionStart is dismissed only while the activity is still
                // running and the dialog is showing.
                if (jobHelper.jobProgDialog != null && getActivity() != null && !getActivity().isFinishing() && jobHelper.jobProgDialog.isShowing()) {
                    jobHelper.jobProgDialog.dismiss();
                }
                // The next job starts with a fresh docket list, tab index 1 and an empty stored
                // "docketNumber", and its ID gets status code "48" before the fragment is rebuilt
                // for it.
                jobHelper.docketIndex = jobHelper.docketIndex + 1;
                jobHelper.currentDocketPosition = 0;
                jobHelper.arrayDocketData = null;
                jobHelper.jobDocketTabIndex = 1;
                editorJobData.putString("docketNumber", "").apply();
                listener.setJobStatus(arrayJobsID.get(jobHelper.docketIndex) + "", "48");
                // For a finished job the new fragment gets the pendingJobIds bundle again so its
                // manageJobID rebuilds the same list; other cases replace the fragment with a
                // fade.
                if (jobHelper.jobStatus.matches("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("isJobFinished", "1");
                    bundle.putString("pendingJobIds", jobHelper.pendingJobIds + "");
                    DoJob.instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", bundle, false);
                } else {
                    DoJob.instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", "fade");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Returns all docket state to the first job and first docket and shows the footer again; every
     * exit path calls it before leaving.
     */
    private void resetDocektParams() {
        jobHelper.docketIndex = 0;
        jobHelper.currentDocketPosition = 0;
        jobHelper.arrayDocketData = null;
        jobHelper.jobDocketTabIndex = 1;
        footerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * True as soon as any docket is marked added; an empty list gives false.
     */
    private boolean isDocketAdded() {
        for (int i = 0; i < jobHelper.arrayDocketData.size(); i++) {
            JobDocketData jobDocketData = jobHelper.arrayDocketData.get(i);
            if (jobDocketData.isDocketAdded) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keyboard is hidden and the progress dialog shown before the shared docket list itself,
     * not a copy, is handed to the publishing thread, with this fragment as listener.
     */
    private void publishDocketData() {
        myHelper.hideKeyBoard(etDocketNumber, AppConstants.KEYBOARD_TEXT);
        myHelper.hideKeyBoard(this.getActivity());

        ArrayList<JobDocketData> docketData = jobHelper.arrayDocketData;
        onSubmissionStart(true);
        DoJob.instance.publishDocketDataThread(getActivity(), db, docketData, docketSubmissionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return from the camera activity brings images back through populateImages.
        populateImages();
    }

    /**
     * Looks up the job for arrayJobsID at docketIndex, stores its ID in jobCustomerID for
     * openCamera, and adds its items from the database as "items_json" and a text
     * "Item_Description".
     */
    public JSONArray getJobDetail() {

        try {
            StringBuilder builder = new StringBuilder();
            String itemDetail = "";
            objCurrentJob = jobHelper.searchJobDetail(arrayJobsID.get(jobHelper.docketIndex) + "");

            jobCustomerID = objCurrentJob.getString("idJobCustomer");

            JSONArray arrayItem = new JSONArray(db.getJobItem(objCurrentJob.getString("idJobCustomer"), "data"));
            for (int i = 0; i < arrayItem.length(); i++) {
                JSONObject jsonObject = arrayItem.getJSONObject(i);
                // Each item adds "name weight unit serial, ", so two items give "Bolt 5 kg S1, Nut
                // 2 kg S2, " with the trailing separator kept; no items leaves the description
                // empty.
                builder.append(jsonObject.getString("itemName") + " " + jsonObject.getString("itemWeight_loaded") + " " + jsonObject.getString("itemUnit") + " " + jsonObject.getString("serialNumber") + ", ");
                itemDetail = builder.toString();
            }

            objCurrentJob.put("items_json", arrayItem);
            objCurrentJob.put("Item_Description", itemDetail);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The job object is wrapped in a one-element array for the list adapter, even when the
        // lookup above failed partway.
        JSONArray arrayJobDetail = new JSONArray();
        arrayJobDetail.put(objCurrentJob);

        return arrayJobDetail;
    }

    /**
     * Starts the camera with plain startActivity and no result callback; onResume's populateImages
     * reads jobHelper.cameraImagesData instead.
     */
    public void openCamera() {
        myHelper.hideKeyBoard(etDocketNumber, AppConstants.KEYBOARD_TEXT);
        if (isDeviceSupportCamera()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Intent intent = new Intent(getActivity(), CameraXKot.class);
            Bundle bundle = new Bundle();
            // Camera settings: "Docket" folder, jobCustomerID as unique name, "IMG_docket_"
            // prefix, camera 1, a limit of 5 images, switching allowed, and this fragment's name.
            bundle.putString("directoryName", "Docket");
            bundle.putString("uniqueName", jobCustomerID);
            bundle.putString("fileName", "IMG_docket_");
            bundle.putInt("defaultCamera", 1);
            bundle.putInt("imageLimit", 5);
            bundle.putBoolean("cameraSwitching", true);
            bundle.putString("fragmentName", "JobDocketFragment");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * PackageManager.FEATURE_CAMERA reports a back-facing camera, so a device with only a front
     * camera gets the unsupported toast.
     */
    private boolean isDeviceSupportCamera() {
        if (getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Moves images waiting in cameraImagesData into the current docket, replacing its bitmap list,
     * then always clears the shared list so the same images are not applied twice. If no docket
     * exists yet, the waiting images are dropped.
     */
    public void populateImages() {
        try {
            if (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0 && jobHelper.arrayDocketData != null && jobHelper.arrayDocketData.size() > 0) {
                JobDocketData docketData = jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition);
                docketData.arrayBitmap = new ArrayList<>();
                for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {
                    docketData.arrayBitmap.add(jobHelper.cameraImagesData.get(i).getImageData());
                }
            }
            jobHelper.cameraImagesData = new ArrayList<>();
            // Redraws the grid and the preview with the first image, and restores the docket
            // number only when the stored number is non-empty.
            if (jobHelper.arrayDocketData != null && jobHelper.arrayDocketData.size() > 0 && jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).arrayBitmap != null && jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition).arrayBitmap.size() > 0) {
                JobDocketData docketData = jobHelper.arrayDocketData.get(jobHelper.currentDocketPosition);
                if (docketData.arrayBitmap != null && docketData.arrayBitmap.size() > 0) {
                    AdapterDocketImages adapterDocketImages = new AdapterDocketImages(getActivity(), docketData.arrayBitmap, docketData.isDocketAdded);
                    docketGridProofImages.setAdapter(adapterDocketImages);
                    ivCamera.setImageBitmap(docketData.arrayBitmap.get(0));
                } else {
                    docketGridProofImages.setAdapter(null);
                }
                if (!docketData.getDocketNumber().matches("")) {
                    etDocketNumber.setText(docketData.getDocketNumber());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes each bitmap of the docket through myHelper.createFolder and returns File objects
     * built from the same name parts under Pictures/TrackN/Docket; arrayBitmap must be non-null.
     * For job "11", jobIndex 2 and two images the names are IMG_docket_11_0_2.jpg and
     * IMG_docket_11_1_2.jpg.
     */
    public ArrayList<File> createImages(JobDocketData jobDocketData, int jobIndex) {
        arrayListFiles = new ArrayList<>();
        for (int i = 0; i < jobDocketData.arrayBitmap.size(); i++) {
            File dirPath = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "TrackN/Docket");

            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            // arrayListFiles.size() equals the loop index here, since one file is added per pass
            // after this call.
            myHelper.createFolder("Docket", "IMG_docket_", jobDocketData.arrayBitmap.get(i), getActivity(), jobDocketData.getDocketJobId() + "_" + arrayListFiles.size() + "_" + jobIndex, false);
            File imageFile = new File(dirPath.getPath() + File.separator + "IMG_docket_" + jobDocketData.getDocketJobId() + "_" + arrayListFiles.size() + "_" + jobIndex + ".jpg");
            arrayListFiles.add(imageFile);
        }
        return arrayListFiles;
    }

    @Override
    public void onSubmissionStart(boolean started) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (jobHelper == null) {
                jobHelper = JobHelper.getInstance();
            }
            jobHelper.jobProgDialog = ProgressDialog.show(getActivity(), "Please Wait... ", "Submitting Docket Data... ", false, true);
            jobHelper.jobProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    @Override
    public void onSubmissionEnd(boolean end) {
        // The end flag is ignored: every reported end continues with the next job or leaves the
        // screen.
        docketSubmissionHandler();
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobDocketFragment";
    }

    /**
     * Layout inflated by onCreateView.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_docket;
    }
}
