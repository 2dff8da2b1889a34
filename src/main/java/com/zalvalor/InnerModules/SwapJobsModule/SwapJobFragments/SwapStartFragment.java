/*
 * Shows the swap location and a Start button, and sends the driver to either the sending or the
 * receiving Bluetooth step. onActivityCreated sets the shared SwapHelper's current fragment name,
 * then init fills the texts and wires the buttons, and initFooter shows the activity's footer and
 * empties it. The address comes from swapHelper.swapLocationDetail, so an earlier step must have
 * set it before this fragment starts. The choice between steps depends on swapHelper.planSwapMode,
 * where "1" sends and "0" receives.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

public class SwapStartFragment extends Fragment {

    TextView txtSwapTitleConst,txtDeliverAddressConst,txtStartTile,txtNotificationIndicator;

    AutoCompleteTextView actvLocationReason;
    SwapHelper swapHelper;

    ImageButton btnBack,btnNext;

    ImageView btnStart;

    public SwapStartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a null parent, so the layout params of the root view are not taken from
        // the fragment's container.
        View view = inflater.inflate(R.layout.fragment_job_start_deliveritem, null);

        initializeView(view);

        return view;
    }

    private void initializeView(View view) {
        txtSwapTitleConst = (TextView)view.findViewById(R.id.txt_deliver_location_const);
        txtDeliverAddressConst = (TextView)view.findViewById(R.id.tv_deleivery_address);
        txtNotificationIndicator = (TextView)view.findViewById(R.id.delivery_location_indicator);
        actvLocationReason = (AutoCompleteTextView)view.findViewById(R.id.actv_location_reason);
        txtStartTile = (TextView)view.findViewById(R.id.txt_start_tile);

        btnStart = (ImageView) view.findViewById(R.id.btn_job_start_deliveritems);

        LinearLayout llStartOverride = (LinearLayout)view.findViewById(R.id.ll_start_override);
        // The start-override row is hidden on this screen.
        llStartOverride.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swapHelper = SwapHelper.getInstance();
        // The name has to be set before init runs, so that other code reading it sees this step.
        swapHelper.curFragmentName = "SwapStartFragment";
        init();
        initFooter();
    }

    private void init(){
        // The back and next buttons belong to the activity, not to this fragment's layout, so they
        // are looked up through getActivity().
        btnBack = (ImageButton)getActivity().findViewById(R.id.btn_back);
        btnNext = (ImageButton)getActivity().findViewById(R.id.ibtn_next);
        txtSwapTitleConst.setText("SWAP LOCATION");
        txtDeliverAddressConst.setText(swapHelper.swapLocationDetail.getFullAddress());
        txtNotificationIndicator.setText("You are not at swap location");
        txtStartTile.setText("Press the Start button when you're ready to swap");
        actvLocationReason.setVisibility(View.GONE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues when getPickJobsCount returns true, or when this driver is the
                // receiver (planSwapMode "0"). A receiver does not need jobs that are already
                // picked up. matches with a plain "0" or "1" is true only for exactly that string.
                if(BaseActivity.instance.getPickJobsCount() || swapHelper.planSwapMode.matches("0")) {

                    // Clears the swap flags left in MyHelper by any earlier swap before a new one
                    // starts.
                    MyHelper.swapFinish = false;
                    MyHelper.swapLegMode = "";

                    if(MyHelper.isPlanSwapMode){
                        // For a planned swap, this records requester status "2" through the
                        // isSwapMode branch of manageSwapStatuses.
                        swapHelper.manageSwapStatuses(true,false, "2");
                    }

                    // The sender connects as the Bluetooth client. The receiver opens
                    // SwapReceiveFragment and waits. For any other planSwapMode the flags are
                    // reset but no screen change happens.
                    if (swapHelper.planSwapMode.matches("1")){
                        MyHelper.swapSender = true;
                        SwapJobsActivity.instance.replaceFragment(new BLEClientConnectivityFragment(), "BluetoothConnectivityFragment", "slideout");
                    }else if(swapHelper.planSwapMode.matches("0")){
                        MyHelper.swapSender = false;
                        SwapJobsActivity.instance.replaceFragment(new SwapReceiveFragment(), "SwapReceiveFragment", "slideout");
                    }
                }else{
                    Toast.makeText(getActivity(), "No Picked-up Jobs Available for Swap ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnNext.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns to the address selection step.
                SwapJobsActivity.instance.replaceFragment(new SwapAddressFragment(), "SwapAddressFragment", "slideout");
            }
        });
    }

    private void initFooter(){
        LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        RelativeLayout layFooter=(RelativeLayout)getActivity().findViewById(R.id.job_footer_r);
        // The footer wrapper is made visible while its inner container is emptied, which leaves a
        // visible but empty footer.
        layFooter.setVisibility(View.VISIBLE);
        footer.removeAllViews();
    }
}
