/*
 * Lists depot addresses from the shared DepotJobHelper in a ListView through a LocationAdapter in
 * "depot" mode, and hides the depot activity's submit button while shown.
 */
package com.zalvalor.job;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvalor.adapters.LocationAdapter;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.R;

public class DepotAddressFragment extends Fragment implements LocationAdapter.EventListener
{
    ListView lvDepotAddress;
    LocationAdapter locationAdapter;
    DepotJobHelper depotJobHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_depot_address, null);

        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        lvDepotAddress = (ListView) view.findViewById(R.id.lv_depot_address);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        depotJobHelper = DepotJobHelper.getInstance();
        // Relies on DepotJobActivity.instance already being set when the fragment's activity is
        // created.
        DepotJobActivity.instance.btnSubmit.setVisibility(View.GONE);

        // The fragment itself serves as the adapter's event listener.
        locationAdapter = new LocationAdapter(getActivity(), depotJobHelper.arrayDepotAddress, "depot", this);
        lvDepotAddress.setAdapter(locationAdapter);
    }

    /**
     * Empty, so address detail updates from the adapter are ignored.
     */
    @Override
    public void updateLocationAddressDetail(ContactAddressData contactAddressData)
    {

    }

    /**
     * Always null, so the adapter never sees a selected depot address.
     */
    @Override
    public ContactAddressData getSelectedContactAddress()
    {
        return null;
    }
}
