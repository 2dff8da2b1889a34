/*
 * Drives the delivery start screen. It loads the current job from the "jobdata" preferences, shows
 * the delivery address and whether the driver is at the delivery location, and collects a reason
 * when they are not. Pressing start does one of two things: it hands off to the consecutive pickup
 * screen, or it stores "wrong location" comments and moves on to item condition, barrel unload or
 * item delivery, reporting status "11" through the activity's GroupEventListener. The DoJob
 * activity and jobHelper hold the shared job state. For barrel-dependent jobs, start stays
 * disabled until override is pressed.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.BluetoothHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDeliverStartFragment extends BaseFragment {
    AutoCompleteTextView actvLocationComment;
    /**
     * Assigned in onActivityCreated, so it points at the most recently set-up instance of this
     * screen.
     */
    public static JobDeliverStartFragment instance;
    String truckID;
    SharedPreferences prefjobdata;
    TextView txtLocationIndicator, tvDeliveryLocationAddles;
    /**
     * Set only by updateUI. When false, startButtonPressed checks for and stores a location
     * comment before moving on.
     */
    boolean atDeliveryLocation = false;
    ImageView btnStartJob;

    boolean isGroupJob;
    /**
     * Loaded only when isGroupJob is true. Each entry is read as a customer id when storing a
     * location comment.
     */
    JSONArray consecutiveDeliverylist;
    String driverID;
    SharedPreferences.Editor prefjobdataeditor;
    private GroupEventListener listener;
    SharedPreferences prefloginData;
    boolean isBarrelDependent=false;
    BluetoothHelper bluetoothHelper;
    String mainURL;
    LinearLayout llStartOverride;
    Button btnOverride;
    /**
     * Read from Job_CustomerId. It is used for the single-job comment and for the status "11"
     * update.
     */
    String customerId="";
    JSONObject obj;
    String delievryAddress="";
    /**
     * Offered as autocomplete suggestions for the location comment. The embedded newlines wrap
     * each suggestion onto two rows.
     */
    String []reasonArray={"I was provided with wrong address. I am at \nthe right address now.","Address correct, but the unloading dock is at a \ndifferent street address."};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The views looked up in initializeView are used later by
        // onActivityCreated.
        View job_view = inflater.inflate(getLayoutResourceId(), null);
        initializeView(job_view);

        return job_view;
    }
    private void initializeView(View job_view) {

        txtLocationIndicator = (TextView) job_view.findViewById(R.id.delivery_location_indicator);
        btnStartJob = (ImageView) job_view.findViewById(R.id.btn_job_start_deliveritems);
        actvLocationComment=(AutoCompleteTextView) job_view.findViewById(R.id.actv_location_reason);
        tvDeliveryLocationAddles=(TextView) job_view.findViewById(R.id.tv_deleivery_address);
        llStartOverride =  job_view.findViewById(R.id.ll_start_override);
        // Hidden by default. intializeBluetoothScanner shows it only for barrel-dependent jobs.
        llStartOverride.setVisibility(View.GONE);
        btnOverride= (Button) job_view.findViewById(R.id.btn_start_override);
    }
    @Override
    protected String getCurrentFragmentName() {
        // Also records the current screen name in AppConstants.curFragmentName as a side effect.
        AppConstants.curFragmentName = "JobDeliverStartFragment";
        return "JobDeliverStartFragment";
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = JobDeliverStartFragment.this;
        // Clears the host activity's footer so buttons from a previous step are not left on this
        // screen.
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        linearLayout.removeAllViews();
        prefjobdata = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        prefjobdataeditor = prefjobdata.edit();
        prefjobdataeditor.putString("resumeFragment", "").apply();
        prefloginData = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        driverID = prefloginData.getString("DriverId","");
        String onCurLocation="false";
        DoJob.instance.setButtonVisibility(true);
        // The return button is only considered when delivery_quantity is stored and differs from
        // "Fixed". A missing value defaults to "Fixed", so nothing is shown.
        if(!prefloginData.getString("delivery_quantity","Fixed").matches("Fixed")){

            if(jobHelper.isReturnButtonVisible == true ) {
                DoJob.instance.btnReturn.setVisibility(View.VISIBLE);
                DoJob.instance.isReturnTrue=true;
            }
        }
        try {
             // Fields are read in order, so a failure stops the rest. For example, if
             // Customer_Address is missing, onCurLocation stays "false" and customerId stays "".
             // The screen then reports not being at the location.
             obj=new JSONObject(prefjobdata.getString("jobInfo", ""));
             delievryAddress= obj.getString("Customer_Address");
            onCurLocation = prefjobdata.getString("onCurLocation","false");
            customerId=obj.getString("Job_CustomerId");

            isGroupJob = prefjobdata.getBoolean("isGroupJob",false);
            isGroupJob = prefjobdata.getBoolean("isGroupJob",false);
            // A missing list defaults to "[]", which gives an empty array and no per-customer
            // comments.
            if(isGroupJob)
                consecutiveDeliverylist=new JSONArray(prefjobdata.getString("consecutiveDeliveryList","[]"));

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        ImageButton btnCommentLog = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnCommentLog.setBackgroundResource(R.drawable.btn_comment);
        tvDeliveryLocationAddles.setText(delievryAddress);
        btnCommentLog.setVisibility(View.VISIBLE);
        actvLocationComment.dismissDropDown();
        // The comment is restored from jobHelper.locationComment, so text typed earlier survives
        // leaving and returning to this screen.
        actvLocationComment.setText(jobHelper.locationComment);
        actvLocationComment.addTextChangedListener(new CustomTextWatcher(actvLocationComment, "JobPickUpStartFragment"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_item, R.id.pickUpTextView,reasonArray);
        actvLocationComment.setAdapter(adapter);
        actvLocationComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null && !getActivity().isFinishing())
                    actvLocationComment.showDropDown();

                // Returning false lets normal touch handling, such as focus and cursor placement,
                // continue after the dropdown opens.
                return false;
            }
        });
        actvLocationComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               try {
                   if (hasFocus) {
                       // The dropdown is shown 100 ms after focus arrives. Both this path and the
                       // dismiss path skip the call if the activity is gone or finishing.
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               if (getActivity() != null && !getActivity().isFinishing())
                                   actvLocationComment.showDropDown();
                           }
                       }, 100);

                   } else {

                       if (getActivity() != null && !getActivity().isFinishing())
                           actvLocationComment.dismissDropDown();

                   }
               }catch (Exception e){
                   e.printStackTrace();
                   FirebaseCrashlytics.getInstance().recordException(e);
               }
            }
        });

        MyHelper.getInstance(getActivity()).hideKeyBoard(actvLocationComment, AppConstants.KEYBOARD_TEXT);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the delivery address screen with a slide transition rather than
                // popping a back stack.
                DoJob.instance.replaceFragment(new JobDeliverAddressFragment(), "JobDeliverAddressFragment",
                        "slide");
            }
        });
        btnCommentLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Passes this screen's tag so DoJob knows where to return after the comment screen.
               onComment("JobDeliverStartFragment");
            }
        });

        btnStartJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButtonPressed();
            }
        });



        // Shows whether the driver is at the delivery location
        updateUI(onCurLocation);
        intializeBluetoothScanner();


    }

    private void intializeBluetoothScanner() {
        // The disabled state is skipped if override was already pressed. isOverridePressed lives
        // on jobHelper and outlasts this view until startButtonPressed resets it.
        if(jobHelper.isBarellDependent){
            if(!jobHelper.isOverridePressed) {
                btnStartJob.setEnabled(false);
            }


            llStartOverride.setVisibility(View.VISIBLE);
            btnOverride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-enables start and remembers the override so a recreated view stays
                    // unlocked.
                    btnStartJob.setEnabled(true);
                    jobHelper.isOverridePressed = true;
                }
            });


        }
    }

    public void startButtonPressed() {
        txtLocationIndicator.clearAnimation();
        // Reset on every press so the next barrel-dependent start begins locked again.
        jobHelper.isOverridePressed=false;
        try {
            // Needs a group job and at least two consecutive deliveries. For example, two entries
            // go to JobConsecutivePickupFragment, with no comment stored and no status update
            // here. This check uses jobHelper.isGroupJob, while the comment loop below uses the
            // value read from preferences.
            if (jobHelper.arrayConsecutiveDelivery!=null && jobHelper.arrayConsecutiveDelivery.length() > 1 && jobHelper.isGroupJob) {
                DoJob.instance.replaceFragment(new JobConsecutivePickupFragment(), "JobConsecutivePickupFragment",
                        "fade");
            } else {
                Request request = Request.getInstance(getActivity());
                if (!atDeliveryLocation) {
                    // When not at the location with an empty comment, start is blocked only if
                    // incorrect_location_comments is "1". Otherwise it proceeds without storing
                    // anything.
                    if (jobHelper.locationComment.matches("") && prefloginData.getString("incorrect_location_comments", "").matches("1")) {
                        Toast.makeText(getActivity(), "You are not at delivery location. Enter Reason First!", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    String comment = "";
                    if (!jobHelper.locationComment.matches(""))
                        comment = "At wrong delivery location - " + jobHelper.locationComment ;
                    if (!comment.matches("")) {
                        LocationHelper locationHelper = LocationHelper.getInstance();
                        // Sent as "latitude,longitude" taken from LocationHelper at the moment of
                        // the press.
                        String location = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                        if (isGroupJob) {
                            // One comment is stored per customer id in the list. Three ids produce
                            // three storeComment calls with the same text and location.
                            for (int i = 0; i < consecutiveDeliverylist.length(); i++) {
                                request.storeComment(request.driverId, comment, consecutiveDeliverylist.getString(i), location);
                            }
                        } else
                            request.storeComment(request.driverId, comment, customerId, location);
                    }
                }
                JobStatusUpdate();
                // Cleared after routing so the next delivery starts with an empty reason field.
                jobHelper.locationComment = "";
            }

        }catch (Exception e){
            // Any failure here, such as a JSONException from the list, is recorded to Crashlytics.
            // The screen does not change in that case.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void updateUI(String loc) {
        try {
            // Only a value containing "onDelivery" counts as at the location. Anything else,
            // including the default "false", shows the red blinking warning.
            if (loc.contains("onDelivery")) {

                atDeliveryLocation = true;
                actvLocationComment.setVisibility(View.GONE);
                txtLocationIndicator.setText("You are at DeliverLocation");
                txtLocationIndicator.setTextColor(Color.GREEN);
                txtLocationIndicator.clearAnimation();


            } else {
                atDeliveryLocation = false;
                actvLocationComment.setVisibility(View.VISIBLE);
                // The state flag and the comment field's visibility are updated even when
                // detached. Only the blink animation, colour and text need the activity.
                if (getActivity() != null) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.blink);
                    txtLocationIndicator.startAnimation(anim);
                    txtLocationIndicator.setTextColor(Color.RED);
                    txtLocationIndicator.setText("You are not at DeliverLocation");


                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements GroupEventListener.
        // ReplaceFragment calls setJobStatus on it for the barrel and item paths.
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }

    }

    private void onComment(String backTag) {
        DoJob.instance.setBackFromComment(backTag);
        // The comment screen is swapped in directly with fade animators. No back stack entry is
        // added.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        JobCommentFragment frag = new JobCommentFragment();
        fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        fragmentTransaction.replace(R.id.fragment_container, frag,
                "JobCommentFragment");
        fragmentTransaction.commit();


    }
    private void ReplaceFragment(){
        try {
            Request.getInstance();

            // Clears item details and re-checks item tracking, then refetches the jobHelper
            // singleton before making the routing decision.
            jobHelper.clearItemDetailData();
            jobHelper.checkItemTracking(getActivity());
            jobHelper = JobHelper.getInstance();
            // Item tracking "1" with non-empty pre-delivery details goes to the condition report
            // without a status update. A barrel-dependent single job goes to barrel unload.
            // Otherwise it goes to item delivery, and both of the last two send status "11" first.
            if (prefloginData.getString("item_tracking", "0").matches("1") && (jobHelper.getPreDeliveryDetail()).size() > 0) {
                DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment", "fade");

            } else if (jobHelper.isBarellDependent&&!jobHelper.isGroupJob) {
                listener.setJobStatus(customerId, "11");


                DoJob.instance.replaceFragment(new JobDeliverBarelUnloadFragment(), "JobDeliverBarelUnloadFragment", "fade");
            } else {
                listener.setJobStatus(customerId, "11");


                DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");

            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Wraps ReplaceFragment in a second catch that also records to Crashlytics.
     */
    public void JobStatusUpdate() {
        try {
            ReplaceFragment();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }



    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_start_deliveritem;
    }
}
