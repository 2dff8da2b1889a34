/*
 * Shows the last step of a swap job, a summary of the choices that earlier steps stored in the
 * shared SwapHelper, and puts Cancel and Submit buttons into the host activity's footer. Views are
 * bound in onCreateView. onActivityCreated then fetches the helper, Request and DB before init,
 * initFooter and initializeValue, which all read them. Submit builds the initiate request from the
 * helper and tags it with a temporary log id. It saves the request to the local database, adds the
 * helper to MyHelper.arrSwapHelper, asks for an ETA for immediate swaps and sends
 * saveSwapJobRequest. It then either moves on to the address step or finishes the activity.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapConfirmationFragment extends Fragment {
    TextView txtSwapDate, txtSwapTime, txtSwapTruck, txtSwapDriver, txtSwapType, txtSwapLocation, txtSwapClient;

    ImageButton btnNext, btnBack;
    Button btnCancel, btnSubmit;

    /**
     * Same helper object the earlier steps filled; on submit this object is also appended to
     * MyHelper.arrSwapHelper.
     */
    SwapHelper swapHelper;

    Request request;

    LinearLayout footer;

    //Shared Preference
    SharedPreferences jobDetailPreference;
    SharedPreferences.Editor editorJobDetail;


//Database
    DB db;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params come from the layout file alone.
        View v = inflater.inflate(R.layout.fragment_swap_confirmation,null);
        initializeView(v);
        return v;
    }


    private void initializeView(View v) {
        txtSwapDate = (TextView)v.findViewById(R.id.txt_swap_date);
        txtSwapTime = (TextView) v.findViewById(R.id.txt_swap_time);
        txtSwapTruck = (TextView)v.findViewById(R.id.txt_swap_selected_truck);
        txtSwapDriver = (TextView)v.findViewById(R.id.txt_swap_selected_driver);
        txtSwapType = (TextView) v.findViewById(R.id.txt_swap_type);
        txtSwapLocation = (TextView)v.findViewById(R.id.txt_swap_location);
        txtSwapClient = (TextView) v.findViewById(R.id.txt_swap_contact);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swapHelper = SwapHelper.getInstance();
        swapHelper.curFragmentName = "SwapConfirmationFragment";

        request = Request.getInstance();
        db = DB.getInstance(getActivity());

        // initializeValue dereferences selectedDriverTruck and swapLocationDetail, so both must
        // already be set by the earlier steps when this fragment starts.
        init();
        initFooter();
        initializeValue();
    }

    private void init() {
        // Both buttons live in the activity layout, not in this fragment's view. btnNext is made
        // visible and then set to GONE two lines below, so it ends hidden on this step.
        btnNext = (ImageButton)getActivity().findViewById(R.id.ibtn_next);
        btnNext.setVisibility(View.VISIBLE);

        btnBack = (ImageButton)getActivity().findViewById(R.id.btn_back);
        btnNext.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back clears the chosen location and resets the time mode to "now" before
                // returning to the location step.
                swapHelper.swapLocationDetail = null;
                swapHelper.swapTimeMode = R.id.rb_swap_now;
                SwapJobsActivity.instance.replaceFragment(new SwapLocationFragment(),
                        "SwapLocationFragment","slideout");
            }
        });


        //Shared Preference
        jobDetailPreference = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        editorJobDetail = jobDetailPreference.edit();
    }

    private void initFooter() {
        footer = getActivity().findViewById(R.id.job_footer);
        RelativeLayout rv = getActivity().findViewById(R.id.job_footer_r);

        rv.setVisibility(View.VISIBLE);

        // Removes whatever footer the previous step added before this step's own buttons are
        // attached.
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the footer_pod layout; its retake button is relabelled as Cancel below.
        View footerView = inflater.inflate(R.layout.footer_pod, null);

        btnCancel = footerView.findViewById(R.id.btn_retake);
        btnSubmit = footerView.findViewById(R.id.btn_submit);

        btnCancel.setText("Cancel");

        btnSubmit.setText("Submit");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.isSwapJobActivity = false;
                getActivity().finish();
                // Drops the static helper reference after finishing; this fragment's swapHelper
                // field still points to the old object.
                SwapHelper.instance = null;
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj;
                    JSONArray arr;

                    obj = swapHelper.getSwapIntitiateRequest();
                    // One timestamp feeds both tempLogId and saveSwapJobRequest, so the two stay
                    // matched; e.g. truckID "T7" with timestamp "1000" gives "T71000".
                    String timeStamp = Long.toString(System.currentTimeMillis());
                    obj.put("tempLogId",request.truckID + timeStamp);

                    // Kept on the helper so the ETA request below and the helper added to the
                    // global list carry the same id.
                    swapHelper.tempLogId=request.truckID+timeStamp;

                    arr = new JSONArray();
                    arr.put(obj);

                    //Saving Swap Request Detail in Database
                    db.saveSwapRequestDetail(arr);

                    //Adding Swap Request to the global variable
                    swapHelper.planSwapMode = "1";
                    MyHelper.arrSwapHelper.add(swapHelper);

                    // "0" means swap now and "1" means later; this is the mode sent to
                    // saveSwapJobRequest.
                    String swapMode = swapHelper.swapTimeMode == R.id.rb_swap_now ? "0" : "1";

                    //Requesting the ETA to the swap location for an immediate swap
                    if (swapHelper.swapTimeMode==R.id.rb_swap_now){
                        String gpsCoordinates = swapHelper.swapLocationDetail.getGpsCoordinates();
                        // Expects "a,b" coordinates; without a comma the ETA request is skipped
                        // but the save below still runs.
                        String[] arrGPSCoordinates = gpsCoordinates.split(",");
                        if (arrGPSCoordinates.length > 1) {
                            request.getETAToSwapLocation(arrGPSCoordinates[0],arrGPSCoordinates[1],
                                    swapHelper.tempLogId);
                        }
                    }

                    request.saveSwapJobRequest(swapHelper.swapDateTime,swapHelper.swapLocationDetail.getSwapLocationId(),
                            swapMode,swapHelper.selectedDriverTruck.getDriverID(),
                            swapHelper.selectedDriverTruck.getTruckId(),
                            timeStamp);

                    // Immediate swaps continue to the address step; later swaps end the activity
                    // here.
                    if (swapHelper.swapTimeMode == R.id.rb_swap_now){
                        SwapJobsActivity.instance.replaceFragment(new SwapAddressFragment(),
                                "SwapAddressFragment","fade");
                    }else{
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Attached only after both listeners are wired.
        footer.addView(footerView);
    }

    private void initializeValue() {
        // The date comes from MyHelper.getDate(), not from swapHelper.swapDateTime.
        txtSwapDate.setText(MyHelper.getDate());
        txtSwapTime.setText(swapHelper.swapTime);
        txtSwapTruck.setText(swapHelper.selectedDriverTruck.getTruckRego());
        txtSwapDriver.setText(swapHelper.selectedDriverTruck.getFullName());
        txtSwapType.setText(swapHelper.swapTimeMode == R.id.rb_swap_now ? "Now" : "Later");
        txtSwapClient.setText(swapHelper.swapLocationDetail.getCompanyName());
        txtSwapLocation.setText(swapHelper.swapLocationDetail.getFullAddress());
    }

}
