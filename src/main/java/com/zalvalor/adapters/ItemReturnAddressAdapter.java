/*
 * Lists depot and supplier addresses as rows, each with a button that picks that address as a
 * return destination. Rows are recycled through a view holder stored as the row's tag. The type
 * string given to the constructor decides which of three fragments the button calls. One picks a
 * delivery location, and the other two start an inventory job with the address's contact and
 * location ids.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn.InventoryReturnFragment;
import com.zalvalor.job.ItemDeliverReturnFragment;
import com.zalvalor.job.JobInventoryReturnFragment;
import com.zalvalor.model.DepotAddressData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ItemReturnAddressAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    private ArrayList<DepotAddressData> arrayDepotAddress;
    private String type = "";
    /**
     * The context must be an Activity, since it is cast straight to one to reach its layout
     * inflater.
     */
    public ItemReturnAddressAdapter(Context context, ArrayList<DepotAddressData> arrayDepotAddress, String type) {
        this.context = context;
        activity = (Activity) context;
        this.arrayDepotAddress = arrayDepotAddress;
        this.type = type;
    }

    @Override
    public int getCount() {
        return arrayDepotAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayDepotAddress.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A row is inflated and its views looked up only when there is no view to recycle.
        // Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_item_return_address, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDepotAddress = convertView.findViewById(R.id.txt_depot_address);
            viewHolder.txtDepotName = convertView.findViewById(R.id.txt_depot_name);
            viewHolder.btnSelect = convertView.findViewById(R.id.btn_depot_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DepotAddressData depotAddressData = arrayDepotAddress.get(position);
        // matches needs the whole string to fit, so only a type of exactly "supplier" gets
        // supplier labels. Any other value falls to the depot branch, where the name is prefixed
        // with the entry's own depot tag.
        if (depotAddressData.getDepotAddressType().matches("supplier")) {
            viewHolder.txtDepotAddress.setText("Supplier Address : " + depotAddressData.getFullAddress());
            viewHolder.txtDepotName.setText("Supplier Name : " + depotAddressData.getDepotName());
            viewHolder.btnSelect.setText("Return To Supplier");
        } else {
            viewHolder.txtDepotAddress.setText("Depot Address : " + depotAddressData.getFullAddress());
            viewHolder.txtDepotName.setText(depotAddressData.getDepotTag() + " : " + depotAddressData.getDepotName());
            viewHolder.btnSelect.setText("Return To Depot");
        }
        // The listener is set again on each bind, so a recycled button acts on the address now in
        // this row rather than the one it showed before.
        viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "return" selects a delivery location, and "inventory" creates a job through the
                // job-level return fragment. Every other type value, including the empty default,
                // goes to the inventory module's return fragment.
                if (type.matches("return")) {
                    ItemDeliverReturnFragment.instance.selectDeliveryLocation(depotAddressData);
                } else if (type.matches("inventory")) {
                    JobInventoryReturnFragment.instance.createInventoryJob(depotAddressData.getDepotContactId(), depotAddressData.getLocationId());
                }else{
                    InventoryReturnFragment.instance.createInventoryJob(depotAddressData.getDepotContactId(), depotAddressData.getLocationId());
                }
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView txtDepotAddress, txtDepotName;
        Button btnSelect;
    }
}
