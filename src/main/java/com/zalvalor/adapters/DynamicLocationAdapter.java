/*
 * Binds each ContactAddressData to a row showing its lot number, address, suburb and state, with a
 * radio button set from its isSelected flag. On a click, the adapter asks the listener for the
 * address already selected for this adapter's addressType, clears it, and refreshes that row by
 * its getPostion value. It then toggles the clicked address, reports it through
 * updateLocationAddressDetail and refreshes the clicked row. The refresh reaches the right row
 * only if getPostion holds that object's index in this list.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

/**
 * Single-choice list of contact addresses for one address type. The listener holds the current
 * selection for that address type.
 */
public class DynamicLocationAdapter extends RecyclerView.Adapter<DynamicLocationAdapter.DynamicLocationViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<ContactAddressData> arrContactAddress;
    EventListener locationAdapterListener;
    /**
     * Passed to both listener calls, so one listener can keep a separate selection for each
     * address type.
     */
    private String addressType;

    public DynamicLocationAdapter(Context context, ArrayList<ContactAddressData> arrContactAddress, String addressType, EventListener locationAdapterListener){
        this.context = context;
        this.activity = (Activity) context;
        this.addressType = addressType;
        this.arrContactAddress = arrContactAddress;
        this.locationAdapterListener = locationAdapterListener;
    }

    public interface EventListener {
        /**
         * Returns the address already selected for the address type, or null if none is selected.
         */
        ContactAddressData getSelectedContactAddress(String addressType);
        void updateLocationAddressDetail(ContactAddressData contactAddressData, String addressType);
    }

    @NonNull
    @Override
    public DynamicLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dynamic_select_address,parent,false);
        return new DynamicLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicLocationViewHolder holder, int position) {
        // The bind-time position is captured for the refresh of the clicked row.
        int finalPosition = position;

        ContactAddressData contactAddressData = arrContactAddress.get(finalPosition);

        // The four parts are joined with single spaces, e.g. "12 Main Rd Springfield VIC"; a null
        // part appears as the text "null".
        String contactAddress = contactAddressData.getLotNumber()+" "+contactAddressData.getFullAddress()+" "+contactAddressData.getSuburb()+" "+contactAddressData.getStateName();
        holder.txtContactAddress.setText(contactAddress);
        // The radio button is set from the model on each bind, so recycled rows show the right
        // state.
        holder.rbContactSelection.setChecked(contactAddressData.isSelected());

        holder.rbContactSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous selection is fetched before the clicked address changes.
                ContactAddressData addressData = locationAdapterListener.getSelectedContactAddress(addressType);

                // Null means nothing is selected yet for this type, so there is nothing to clear.
                if(addressData!=null){
                    addressData.setSelected(false);
                    notifyItemChanged(addressData.getPostion());
                }

                // If the clicked address was the previous selection, it was just cleared, so this
                // toggle sets it back to true: clicking the selected row keeps it selected.
                contactAddressData.setSelected(!contactAddressData.isSelected());
                locationAdapterListener.updateLocationAddressDetail(contactAddressData,addressType);
                // Refreshes the clicked row so its radio button matches the new flag.
                notifyItemChanged(finalPosition);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrContactAddress.size();
    }

    public class DynamicLocationViewHolder extends RecyclerView.ViewHolder{

        RadioButton rbContactSelection;
        TextView txtContactAddress;

        public DynamicLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            txtContactAddress = itemView.findViewById(R.id.txt_contact_address);
            rbContactSelection = itemView.findViewById(R.id.rb_no_cust_address);
        }
    }
}
