/*
 * Walks jobHelper.jobDeliverItemIndex through jobHelper.arrayChangeItemJobId. showCurrentJob binds
 * the job at that index. Each choice, a return place through the public selectDeliveryLocation or
 * the no-return button, goes to sendReturn, which posts that job's items, moves the index on and
 * calls showCurrentJob again. Once the index reaches the end, or the list is null, moveToNextView
 * hands over to DoJob. instance is set in onActivityCreated so that other classes can reach this
 * fragment.
 */
package com.zalvalor.job;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.adapters.DeliverItemReturnAdapter;
import com.zalvalor.adapters.ItemReturnAddressAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.model.DepotAddressData;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns of undelivered items. For each job in jobHelper.arrayChangeItemJobId in turn it lists
 * the items held back in mapNegativeItemData and the return places of jobHelper.arrayDepotDetail
 * (the job's supplier and/or the depots); the place picked, or no return, is sent with
 * updateDeliverItemChangeDetail, and after the last job the delivery goes on.
 */
public class ItemDeliverReturnFragment extends BaseFragment {

    public static ItemDeliverReturnFragment instance;
    TextView txtTitle;
    ExpandableHeightListView ehlvItems, ehlvLocations;
    Button btnNoReturn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        txtTitle = view.findViewById(R.id.txt_title);
        ehlvItems = view.findViewById(R.id.ehlv_item_detail);
        ehlvLocations = view.findViewById(R.id.ehlv_location_detail);
        btnNoReturn = view.findViewById(R.id.btn_no_return);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        AppConstants.curFragmentName = getCurrentFragmentName();
        getActivity().findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.btn_comment).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.job_footer_r).setVisibility(View.GONE);
        btnNoReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no return, the location and contact ids are sent empty.
                sendReturn("no_return", "", "");
            }
        });
        showCurrentJob();
    }

    void showCurrentJob() {
        // An empty list leaves at once too, since index 0 is already past the end.
        if (jobHelper.arrayChangeItemJobId == null || jobHelper.jobDeliverItemIndex >= jobHelper.arrayChangeItemJobId.size()) {
            moveToNextView();
            return;
        }
        int index = jobHelper.jobDeliverItemIndex;
        String jobId = jobHelper.arrayChangeItemJobId.get(index);
        // Index 0 is already first, so no swap is needed. Example: for index 2, [A, B, C] is [C,
        // B, A] during the call and [A, B, C] again after it.
        if (index > 0) {
            // The return places are built for the first listed job; the job shown is put first
            // for that and then put back.
            Collections.swap(jobHelper.arrayChangeItemJobId, 0, index);
            // The driver's delivery_return preference is passed, "no_return" when it is unset.
            jobHelper.setDeliveryReturnTypeDetail(getActivity(), loginPreferences.getString("delivery_return", "no_return"));
            Collections.swap(jobHelper.arrayChangeItemJobId, 0, index);
            // Set again after the call so the walk stays on the job shown here.
            jobHelper.jobDeliverItemIndex = index;
        }
        txtTitle.setText("Items not delivered for Job Id : " + jobId);
        // Items held back are kept per job id.
        ehlvItems.setAdapter(new DeliverItemReturnAdapter(getActivity(), jobHelper.mapNegativeItemData.get(jobId)));
        ehlvItems.setExpanded(true);
        ehlvLocations.setAdapter(new ItemReturnAddressAdapter(getActivity(), jobHelper.arrayDepotDetail, "return"));
        ehlvLocations.setExpanded(true);
    }

    /**
     * The items of the job shown go back to the supplier or depot chosen.
     */
    public void selectDeliveryLocation(DepotAddressData depotAddressData) {
        // matches is a whole-string regex, so only exactly "supplier" gives return_to_supplier;
        // "Supplier" or any other type goes to the depot.
        String returnTo = depotAddressData.getDepotAddressType().matches("supplier") ? "return_to_supplier" : "return_to_depot";
        sendReturn(returnTo, depotAddressData.getLocationId(), depotAddressData.getDepotContactId());
    }

    void sendReturn(String returnToLocation, String locationId, String contactId) {
        try {
            // The same index that showCurrentJob bound, so the choice applies to the job on
            // screen.
            String jobId = jobHelper.arrayChangeItemJobId.get(jobHelper.jobDeliverItemIndex);
            ArrayList<PickupItemDetailData> items = jobHelper.mapNegativeItemData.get(jobId);
            JSONArray itemDetail = new JSONArray();
            for (PickupItemDetailData item : items) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("itemId", item.getItemID());
                itemObj.put("idJobItem", item.getIdJobItem());
                // The tolerance sent is the quantity still to be delivered.
                itemObj.put("tolerance", item.getRemainingDeliverQuantity());
                itemObj.put("isTotalUnit", item.isTotalUnit());
                itemObj.put("itemWeightDelivered", item.getItemDeliverQuantity());
                // matches("") is true only for an empty string; then the single-tonne kg per unit
                // is sent instead.
                itemObj.put("kgPerUnit", item.getKgPerUnitRequestParam().matches("") ? item.getKgPerUnitSingleCTonne() : item.getKgPerUnitRequestParam());
                itemObj.put("cubicMeter", jobHelper.getItemCubicValue(item));
                itemDetail.put(itemObj);
            }
            request.updateDeliverItemChangeDetail(jobId, returnToLocation, locationId, itemDetail, contactId);
            // The index moves on only after the request goes out. If anything above throws, for
            // example a job id missing from mapNegativeItemData, the index stays and the same job
            // remains on screen.
            jobHelper.jobDeliverItemIndex++;
            showCurrentJob();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A return from the menu finishes the job; after an item delivery the condition report,
     * delivery type or timer follow as they do without returns.
     */
    void moveToNextView() {
        DoJob doJob = DoJob.instance;
        // A direct return from the menu goes to the timer before any other check; after that, the
        // order of the checks sets which screen comes next.
        if (jobHelper.isDirectReturn) {
            doJob.handleTimerFragmentTransaction();
        } else if (jobHelper.getPostDeliveryDetail().size() > 0) {
            doJob.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment", "fade");
        } else if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
            // When the delivery type is the last step and a docket is still pending, the docket
            // opens first, flagged to come back to the delivery type.
            if (doJob.checkIfDeliveryTypeIsLast() && doJob.checkDocketPending().length() > 0) {
                doJob.navigateToDocketWithFlag("DeliveryTypeFragment");
            } else {
                doJob.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
            }
        } else {
            doJob.handleTimerFragmentTransaction();
        }
    }

    @Override
    protected String getCurrentFragmentName() {
        return AppConstants.ITEM_DELIVER_RETURN_FRAGMENT;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_item_deliver_return;
    }
}
