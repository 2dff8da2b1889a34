/*
 * Lists jobs from a JSON array with labelled pickup and delivery addresses, ids and item
 * descriptions, and a checkbox per row. The tick state is kept in a boolean array supplied by the
 * caller, indexed by position. Each bind first attaches a listener for its own position and then
 * sets the box from the saved flag. On a recycled row this order replaces the old row's listener
 * before the box changes, so only the current position's flag is written. Each of those writes
 * sets the flag to the value it already held. Only JSONException is caught and reported to
 * Crashlytics.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartSwappingAdapter extends RecyclerView.Adapter<StartSwappingAdapter.MyViewHolder> {


    private Context context;
    private JSONArray pickUpJobArray;
    /**
     * Tick flags indexed by job position. The array is shared with the caller and needs an entry
     * for every row.
     */
    private boolean[] rowState;

    public StartSwappingAdapter(Context context, JSONArray pickUpJobArray, boolean[] rowState) {
        this.context = context;
        this.pickUpJobArray = pickUpJobArray;
        this.rowState = rowState;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_start_swapping, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


        final int finalPosition = position;
        try {
            // Throws a JSONException when the position has no object, and that ends the bind.
            final JSONObject jobObject = pickUpJobArray.getJSONObject(finalPosition);

            String pickupAddressText = jobObject.getString("supplierCompany") + "\n" + jobObject.getString("pickup_address");
            String deliveryAddressText = jobObject.getString("customerCompany") + "\n" + jobObject.getString("delivery_address");

            // The view named supplierLocation receives the delivery address, not the supplier's.
            holder.pickupLocation.setText("PickUp Address : " + pickupAddressText);
            holder.supplierLocation.setText("Delivery Address : " + deliveryAddressText);

            holder.jobId.setText("Job Id : " + jobObject.getString("idJobCustomer"));
            holder.referenceId.setText("Job Number : " + jobObject.getString("job_Number"));
            holder.itemDescription.setText("Item Description : " + jobObject.getString("Item_Description"));

            // Registered before the restore below. Example: a holder that showed row 2 is rebound
            // to row 5. Row 2's listener is replaced first, so setting the box then writes to
            // rowState[5] only, with the value it already had.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.checkBox.setChecked(true);
                        rowState[finalPosition] = true;
                    } else {
                        holder.checkBox.setChecked(false);
                        rowState[finalPosition] = false;
                    }

                }
            });


            // Restoring the saved flag here runs the listener just attached, for this row's own
            // position.
            if (rowState[finalPosition]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

        } catch (JSONException e) {
            // Only JSONException is handled here. An index outside rowState's bounds is not caught
            // and leaves this method.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    @Override
    public int getItemCount() {
        return pickUpJobArray.length();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView jobId, referenceId, pickupLocation, supplierLocation, itemDescription;
        LinearLayout mainLayout, chckBoxLayout;
        CheckBox checkBox;

        /**
         * Looks up the row's views once, when the holder is created.
         */
        MyViewHolder(View view) {
            super(view);

            jobId = (TextView) view.findViewById(R.id.job_id);
            referenceId = (TextView) view.findViewById(R.id.reference_id);
            pickupLocation = (TextView) view.findViewById(R.id.pickup_location);
            supplierLocation = (TextView) view.findViewById(R.id.supplier_address);
            itemDescription = (TextView) view.findViewById(R.id.item_description);

            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
            chckBoxLayout = (LinearLayout) view.findViewById(R.id.check_box_layout);
            checkBox = (CheckBox) view.findViewById(R.id.cb_check);

        }
    }
}
