/*
 * Shows a read-only list of swap jobs from a JSON array, with labelled addresses, ids and item
 * descriptions. A flag fixed at construction decides whether each row also shows a status block.
 * That block reads "Accepted" with a tick icon or "Rejected" with a cross icon, depending on the
 * job's isSwapAccepted value. The adapter has no selection state and no click handling. A missing
 * key throws a JSONException, which is caught, printed and reported to Crashlytics.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapJobResponseAdapter extends RecyclerView.Adapter<SwapJobResponseAdapter.MyViewHolder> {

    private Context context;
    private JSONArray pickUpJobArray;
    /**
     * When true, every row shows the accepted or rejected status; when false, every row hides it.
     */
    private boolean isAcceptedArray;

    public SwapJobResponseAdapter(Context context, JSONArray pickUpJobArray, boolean isAcceptedArray) {
        this.context = context;
        this.pickUpJobArray = pickUpJobArray;
        this.isAcceptedArray = isAcceptedArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_swapping_response, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The bound position picks the job object.
        final int finalPosition = position;
        try {
            // Throws a JSONException when no object is at this index, so nothing is bound for that
            // row.
            final JSONObject jobObject = pickUpJobArray.getJSONObject(finalPosition);

            String pickupAddressText = jobObject.getString("supplierCompany") + "\n" + jobObject.getString("pickup_address");
            String deliveryAddressText = jobObject.getString("customerCompany") + "\n" + jobObject.getString("delivery_address");

            // The view named supplierLocation shows the delivery address.
            holder.pickupLocation.setText("PickUp Address : " + pickupAddressText);
            holder.supplierLocation.setText("Delivery Address : " + deliveryAddressText);

            holder.jobId.setText("Job Id : " + jobObject.getString("idJobCustomer"));
            holder.referenceId.setText("Job Number : " + jobObject.getString("job_Number"));
            holder.itemDescription.setText("Item Description : " + jobObject.getString("Item_Description"));

            // Both branches set the visibility, so a recycled row does not keep a status block
            // from an earlier bind.
            if (isAcceptedArray) {
                holder.notiLayout.setVisibility(View.VISIBLE);

                // A missing or non-boolean isSwapAccepted throws. In that case the status text and
                // icon are left as the recycled row had them, and the error is logged.
                if (jobObject.getBoolean("isSwapAccepted")) {
                    holder.txtSwapStatus.setText("Accepted");
                    // The icon is placed at the top position, above the label.
                    holder.txtSwapStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tickgreensmall, 0, 0);
                } else {
                    holder.txtSwapStatus.setText("Rejected");
                    holder.txtSwapStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crossred, 0, 0);
                }
            } else {
                holder.notiLayout.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // Reporting the error does not stop the list: other rows still bind.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public int getItemCount() {
        return pickUpJobArray.length();
    }


    /**
     * txtSwapStatus shows both a label and a top drawable.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder. mainLayout and chckBoxLayout are found here but
         * onBindViewHolder never touches them.
         */
        TextView jobId, referenceId, pickupLocation, supplierLocation, itemDescription;
        LinearLayout mainLayout, chckBoxLayout;
        TextView txtSwapStatus;
        LinearLayout notiLayout;

        private MyViewHolder(View view) {
            super(view);

            jobId = (TextView) view.findViewById(R.id.job_id);
            referenceId = (TextView) view.findViewById(R.id.reference_id);
            pickupLocation = (TextView) view.findViewById(R.id.pickup_location);
            supplierLocation = (TextView) view.findViewById(R.id.supplier_address);
            itemDescription = (TextView) view.findViewById(R.id.item_description);

            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
            chckBoxLayout = (LinearLayout) view.findViewById(R.id.check_box_layout);
            // The status TextView is found under the id iv_tick.
            txtSwapStatus = (TextView) view.findViewById(R.id.iv_tick);
            notiLayout = (LinearLayout) view.findViewById(R.id.noti_layout);

        }
    }


}
