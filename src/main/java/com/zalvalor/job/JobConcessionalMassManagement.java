/*
 * Runs a job screen where the driver records the loaded mass of each axle, marks the weights as
 * Estimated or Verified, and submits them. onCreateView finds this screen's views and the host
 * activity's back and submit buttons. onActivityCreated then restores the weight-type choice from
 * the static MyHelper.cMMRadioIndex, opens the "logindata" and "jobdata" preferences, wires the
 * buttons and loads the axle list. It must run before setupCapacityEditable, which reads both
 * preference objects. On submit every axle entry is checked and sent through
 * request.updateCmmData; if any axle exceeds its capacity, a reason dialog comes first.
 * changeCMMFragment then chooses the next screen.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.MassManagementAxleAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobConcessionalMassManagement extends BaseFragment {

    ImageView btnback, btnSubmit;
    RadioGroup radioGroup ;
    RadioButton radioBtnEstimated, radioBtnVerified  ;
    LinearLayout ll_cmm  ;


    MyHelper myHelper ;
    Request request ;
    JobHelper jobHelper ;
    RecyclerView rvAxle ;
    /**
     * Stays null until setupCapacityEditable finds a non-empty stored "axleArray"; while null the
     * submit loop runs zero times and an empty axle list is sent.
     */
    JSONArray axleArray ;
    JSONObject obj ;

    LinearLayoutManager llm ;

    /**
     * customerID is read from the stored job info and used only on the reason-dialog path.
     */
    String customerID , docket  ;

    SharedPreferences loginPreferences,jobPreferences ;
    SharedPreferences.Editor editorLogin , editor ;
    LinearLayout footer ;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_cmm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResourceId(), null);

        initializeView(v);

        return  v  ;
    }

    private void initializeView(View v) {
        radioGroup = (RadioGroup) v.findViewById(R.id.cmm_radiogroup) ;
        ll_cmm = (LinearLayout) v.findViewById(R.id.ll_cmm) ;
        radioBtnEstimated = (RadioButton) v.findViewById(R.id.cmm_estimated) ;
        radioBtnVerified = (RadioButton) v.findViewById(R.id.cmm_verified) ;
        rvAxle = (RecyclerView) v.findViewById(R.id.rv_axle) ;
        llm = new LinearLayoutManager(getActivity()) ;
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The footer, back and submit buttons belong to the host activity, not to this fragment's
        // layout, so they are looked up through getActivity(); the footer is emptied so it shows
        // no children while this screen is active.
        footer = (LinearLayout)getActivity().findViewById(R.id.job_footer);
        footer.removeAllViews();

        btnback = (ImageView)getActivity().findViewById(R.id.btn_back);
        btnback.setVisibility(View.VISIBLE);
        btnSubmit = (ImageView)getActivity().findViewById(R.id.btn_comment);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppConstants.curFragmentName = "JobConcessionalMassManagementFragment" ;

        myHelper  =MyHelper.getInstance(getActivity()) ;
        request = Request.getInstance(getActivity());
        jobHelper = JobHelper.getInstance() ;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is kept in a static field so the choice survives when this
                // fragment is recreated; onActivityCreated reads it back below.
                MyHelper.cMMRadioIndex = group.getCheckedRadioButtonId() ;
            }
        });

        // The layout's tag on ll_cmm picks the small or normal drawable, so the layout must set a
        // tag or equals is called on null.
        if(ll_cmm.getTag().equals("small")) {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit_small);
        }else {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit);
        }


        // Runs after the listener is set, so setChecked fires it again and rewrites the same id;
        // with no saved id, neither button is checked.
        if(MyHelper.cMMRadioIndex == radioBtnEstimated.getId()){
            radioBtnEstimated.setChecked(true);
        }else if(MyHelper.cMMRadioIndex == radioBtnVerified.getId()) {
            radioBtnVerified.setChecked(true);
        }

        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editorLogin = loginPreferences.edit();

        jobPreferences = getActivity().getSharedPreferences("jobdata",Context.MODE_PRIVATE);
        editor = jobPreferences.edit();

        setupCmmTitlebar() ;
        setupCapacityEditable();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof GroupEventListener) {
            // The listener field is assigned only when the host activity implements
            // GroupEventListener; otherwise it keeps its previous value.
            listener = (GroupEventListener) activity;
        }
    }

    public void setupCmmTitlebar(){
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen hides the shared submit button and sets its drawable back to
                // the comment icon.
                btnSubmit.setVisibility(View.INVISIBLE);

                if(ll_cmm.getTag().equals("small")) {
                    btnSubmit.setBackgroundResource(R.drawable.btn_comment_small);
                }else {
                    btnSubmit.setBackgroundResource(R.drawable.btn_comment);
                }

                // Walks the back-stack lists from the newest entry, removing entries at the same
                // index from both lists so they stay parallel, until one whose name contains
                // "JobPickUpLoadItemFragment". Example: [A, JobPickUpLoadItemFragment, B, C]
                // removes C and B, then stops; if no entry matches, both lists are emptied.
                for(int i = jobHelper.strBackMovementArray.size()-1; i>=0 ; i--){
                    if(jobHelper.strBackMovementArray.get(i).contains("JobPickUpLoadItemFragment")) {
                        break ;
                    }else
                    {
                        jobHelper.strBackMovementArray.remove(i);
                        jobHelper.fragBackMovementArray.remove(i);
                    }
                }
                DoJob.instance.weightLayout.setVisibility(View.VISIBLE);
                DoJob.instance.gotoPreviousFragment("JobProofOfDeliveryFragment");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // getCheckedRadioButtonId returns -1 when nothing is checked, so submission is
                // refused until one weight type is picked.
                if (radioGroup.getCheckedRadioButtonId() == radioBtnEstimated.getId() || radioGroup.getCheckedRadioButtonId() == radioBtnVerified.getId()) {

                    JSONObject axleObj = new JSONObject() ;
                    JSONArray axles = new JSONArray() ;
                    double capAxleNew = 0 , capAxelStrd = 0;
                    boolean isInvalidAxel = false;
                    boolean isCapacityExed = false ;
                    String weightType = "" ;

                    for(int i= 0 ; axleArray != null && i<axleArray.length() ;i++){

                        try {
                            JSONObject obj = axleArray.getJSONObject(i);
                            capAxelStrd = obj.getDouble("axleCapacity");
                            // A missing or null "axleCapacityNew" defaults to "0.00" and parses to
                            // 0, so it is treated as invalid. Example: capacity 9.0 and new "10.5"
                            // is accepted and flags an overload; "0" or "abc" stops the loop and
                            // shows the toast below.
                            double parsedNewCapacity = Double.parseDouble(MyHelper.checkStringIsNull(obj,"axleCapacityNew","0.00"));

                            if(parsedNewCapacity >0) {
                                capAxleNew = Double.parseDouble(obj.getString("axleCapacityNew"));
                                axleObj.put("axleIdentifier", axleArray.getJSONObject(i).getDouble("axleIdentifier"));
                                axleObj.put("axleLoaded", capAxleNew);
                                axles.put(axleObj);
                                // A fresh object is made after each put so every array entry is a
                                // distinct axle record rather than the same object overwritten.
                                axleObj = new JSONObject();
                            }else {
                                isInvalidAxel = true ;
                                break ;
                            }
                        }catch (NumberFormatException e)
                        {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            isInvalidAxel = true ;
                            break ;
                        }catch (JSONException e) {
                            // A JSON error is only logged; the loop continues with the next axle.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }

                        // once any axle exceeds its capacity, a reason is required
                        if(capAxleNew > capAxelStrd) {
                            isCapacityExed = true ;
                        }
                    }

                    if (isInvalidAxel) {
                        Toast.makeText(getActivity(), "Please Enter Valid Capacity , Some of the Axel Quantity is Zero or Empty Please Check", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (radioGroup.getCheckedRadioButtonId() == radioBtnEstimated.getId()) {
                            weightType = "Estimated" ;
                        } else if(radioGroup.getCheckedRadioButtonId() == radioBtnVerified.getId()) {

                            weightType = "Verified";
                        }

                        if(isCapacityExed) {
                            // An overloaded axle needs a written reason, so sending waits for the
                            // dialog.
                            showCustomView("",weightType , axles);
                        }else {
                            try
                            {
                                // Without an overload, the same weights are sent once for each id
                                // in arrayConsecutivePickup, with an empty reason and flag "0".
                                // The dialog path sends once, for customerID, with flag "1".
                                for(int i =0 ; i<jobHelper.arrayConsecutivePickup.length() ; i++) {

                                    request.updateCmmData(jobHelper.arrayConsecutivePickup.getString(i), "", weightType, axles, "0");

                                }
                                changeCMMFragment();
                            }catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please check Estimated or Verified Weights first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void setupCapacityEditable(){
        try
        {
            // An absent "jobInfo" yields an empty string, which throws JSONException; the catch
            // leaves customerID, docket and axleArray unset.
            obj = new JSONObject(jobPreferences.getString("jobInfo",""));
            customerID = obj.getString("Job_CustomerId");

            if(obj.has("sDocket_Enabled"))
                docket = obj.getString("sDocket_Enabled");
            else
                docket="0";

            // matches("") is a regex test that is true only for the empty string, so the list is
            // built only when axle data was stored.
            if (!loginPreferences.getString("axleArray", "").matches("")) {
                axleArray = new JSONArray(loginPreferences.getString("axleArray", ""));
                // The adapter receives axleArray itself, and the submit handler reads
                // "axleCapacityNew" back from this same array.
                rvAxle.setAdapter(new MassManagementAxleAdapter(getActivity(), axleArray));
                rvAxle.setLayoutManager(llm);
            }

        }catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog on MyHelper.doJobContext rather than this fragment's activity. The status
     * argument is not read.
     */
    private void showCustomView(String status, String weightType,JSONArray axleJsonArray) {

        LinearLayout ll = new LinearLayout(MyHelper.doJobContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView tv = new TextView(MyHelper.doJobContext);
        tv.setText("An axle weight has been breached. Please write the reason !");

        final EditText edttxt = new EditText(MyHelper.doJobContext);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        edttxt.setLayoutParams(lp);

        ll.addView(tv);
        ll.addView(edttxt);

        MaterialDialog dialog = new MaterialDialog.Builder(MyHelper.doJobContext)
                .title("Opps !!!")
                .customView(ll, true)
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // An empty reason shows a toast and sends nothing; only a non-empty reason
                        // triggers the update and the screen change.
                        if (edttxt.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), "Please write the reason first !", Toast.LENGTH_SHORT).show();
                        } else {
                            myHelper.hideKeyBoard(edttxt, AppConstants.KEYBOARD_INTEGER_DECIMAL);

                            request.updateCmmData(customerID, edttxt.getText().toString(), weightType, axleJsonArray, "1");

                            changeCMMFragment();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel only hides the keyboard; nothing is sent and the user stays on
                        // this screen.
                        myHelper.hideKeyBoard(edttxt,AppConstants.KEYBOARD_INTEGER_DECIMAL);
                    }
                })
                .build();

        dialog.show();

        BaseActivity.instance.doKeepDialog(dialog) ;

    }

    void changeCMMFragment() {
        try {
            // Routing takes two inputs: whether the job is a group job and whether preloading is
            // enabled. Preloaded jobs go straight to the thank-you screen. Otherwise a group job
            // updates supplier status through setLocalSupplierJobStatus, and a single job updates
            // its pickup status, passing this fragment's name.
            boolean isGroupJob = jobPreferences.getBoolean("isGroupJob", false);
            loginPreferences.getString("proof_of_docket", "");

            DoJob.instance.weightLayout.setVisibility(View.VISIBLE);
            if (isGroupJob) {
                if (DoJob.instance.checkPreloadedEnabled()) {

                    // The group path runs its own fragment transaction on the DoJob activity, with
                    // fade animations on enter and on back.
                    FragmentTransaction fragmentTransaction = ((Activity) MyHelper.doJobContext).getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
                    fragmentTransaction.replace(R.id.fragment_container, new JobThankyouFragment(), "JobThankyouFragment").commit();

                    // Sets the shared title-bar button back to the comment icon, because this path
                    // replaces the fragment without going through the back handler.
                    btnSubmit.setBackgroundResource(ll_cmm.getTag().equals("small") ? R.drawable.btn_comment_small : R.drawable.btn_comment);
                } else {

                    DoJob.instance.setLocalSupplierJobStatus();
                }
            } else {

                if (DoJob.instance.checkPreloadedEnabled()) {
                    DoJob.instance.replaceFragment(new JobThankyouFragment(), "JobThankyouFragment", "fade");
                } else {
                    DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the same name that onActivityCreated writes to AppConstants.curFragmentName;
     * changeCMMFragment passes it to updateSingleJobPickupStatus.
     */
    @Override
    protected String getCurrentFragmentName() {
        return "JobConcessionalMassManagementFragment" ;
    }
}
