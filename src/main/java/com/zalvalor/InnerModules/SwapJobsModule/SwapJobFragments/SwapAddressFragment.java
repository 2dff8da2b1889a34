/*
 * Shows the swap location's company and address and moves the swap flow to its next step. When the
 * activity is ready, it records itself as the current fragment on the SwapHelper singleton. It
 * then fills views from SwapHelper.swapLocationDetail and resets the shared footer. The location
 * button replaces this screen with SwapStartFragment. The back button resets the swap status based
 * on planSwapMode, clears the shared selection and location, and finishes the activity.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

public class SwapAddressFragment extends Fragment {

    Button btnChangeAddress, btnLocation;
    TextView txtSwapTitle, txtClientName, txtAddress;
    ImageButton btnNext, btnBack;
    SwapHelper swapHelper;
    LinearLayout footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_address, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swapHelper = SwapHelper.getInstance();
        swapHelper.curFragmentName = "SwapAddressFragment";
        init();
        initFooter();
    }

    private void init() {
        // Views are looked up through the activity, not through this fragment's own view. These
        // IDs can therefore belong to the host activity's layout as well as the inflated one.
        txtSwapTitle = getActivity().findViewById(R.id.txt_deliver_title);
        txtClientName = getActivity().findViewById(R.id.deliver_customer_company_name);
        txtAddress = getActivity().findViewById(R.id.deliver_customer_address);
        btnChangeAddress = getActivity().findViewById(R.id.btn_change_address);
        btnLocation = getActivity().findViewById(R.id.btn_deliver_item);
        btnNext = getActivity().findViewById(R.id.ibtn_next);
        btnBack = getActivity().findViewById(R.id.btn_back);
        btnNext.setVisibility(View.VISIBLE);

        txtSwapTitle.setText("Drive to Swap Location");
        // swapLocationDetail must be set before this fragment is shown, because both fields are
        // read from it here.
        txtClientName.setText(swapHelper.swapLocationDetail.getCompanyName());
        txtAddress.setText(swapHelper.swapLocationDetail.getFullAddress());

        btnChangeAddress.setVisibility(View.GONE);
        btnLocation.setText("Swap Job");

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwapJobsActivity.instance.replaceFragment(new SwapStartFragment(), "SwapStartFragment", "fade");
            }
        });

        btnNext.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivity.instance.isSwapJobActivity = false;

                // planSwapMode "0" and "1" choose the first argument passed to manageSwapStatuses.
                // Any other value skips the status update, but the selection is still cleared and
                // the activity still closes.
                if (swapHelper.planSwapMode.matches("0")) {
                    swapHelper.manageSwapStatuses(false, false, "0");
                } else if (swapHelper.planSwapMode.matches("1")) {
                    swapHelper.manageSwapStatuses(true, false, "0");
                }
                // The shared selection and location are cleared so that a later swap on the
                // SwapHelper singleton starts without stale choices.
                swapHelper.selectedDriverTruck = null;
                swapHelper.swapLocationDetail = null;

                getActivity().finish();
            }
        });
    }

    private void initFooter() {
        footer = getActivity().findViewById(R.id.job_footer);
        RelativeLayout footerRoot = getActivity().findViewById(R.id.job_footer_r);
        footerRoot.setVisibility(View.VISIBLE);
        // The footer belongs to the activity and is shared between screens, so any views an
        // earlier screen added are removed here.
        footer.removeAllViews();
    }
}
