/*
 * Shows a list of jobs from a JSONArray, one RecyclerView row per array entry, with each row
 * either a single-job card or a group of stops. onBindViewHolder reads the JSONObject at the row's
 * position and picks a layout from its jobGroup value. For a group, numberGroupStops adds an index
 * to each stop, and the stops are then shown through a horizontal nested RecyclerView backed by
 * GroupJobLoginViewAdapter. ViewHolder caches the row's views plus a per-row flag for whether the
 * item description is expanded.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.trackn.R;
import com.zalvalor.util.TruckTextView;
import com.zalvalor.util.VerticalTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListLoginAdapter extends RecyclerView.Adapter<JobListLoginAdapter.ViewHolder>{

    /**
     * Read on every bind and by getItemCount, so its length is the row count. Each entry is
     * fetched with getJSONObject, and an entry that is not an object throws JSONException, which
     * the bind catches.
     */
    public JSONArray jobListArray;
    /**
     * Used only to build the nested layout manager and the group adapter in group rows.
     */
    Activity context;

    public JobListLoginAdapter(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jobListArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_login_job_detail, parent, false);
        return new JobListLoginAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        int adapterPosition = position;
        // A job missing a key below must not show the previous job's text on a recycled holder.
        viewHolder.vtJobId.setText("");
        viewHolder.tvDateTime.setText("");
        viewHolder.tvJobReferenceId.setText("");
        viewHolder.tvClientName.setText("");
        viewHolder.tvPickupAddress.setText("");
        viewHolder.tvDeliveryAddress.setText("");
        try{
            JSONObject jsonObject = jobListArray.getJSONObject(adapterPosition);
            // matches is a whole-string regex test, so only the exact text "0" selects the
            // single-job card. A missing jobGroup key or any other value falls through to the
            // group branch.
            if(jsonObject.has("jobGroup") && jsonObject.getString("jobGroup").matches("0")) {
                // Its Single Job
                viewHolder.llSingleJob.setVisibility(View.VISIBLE);
                viewHolder.rlGroupView.setVisibility(View.GONE);

                // setRotation sets an absolute angle, so rebinding the same holder keeps it at 180
                // rather than adding to it.
                viewHolder.vtJobId.setRotation(180);

                viewHolder.vtJobId.setText("Job Id - " + jsonObject.getString("idJobCustomer"));
                viewHolder.tvDateTime.setText(jsonObject.getString("Job_Date"));
                viewHolder.tvJobReferenceId.setText("Reference Id- " + jsonObject.getString("job_Number"));
                viewHolder.tvClientName.setText(jsonObject.getString("clientName"));
                viewHolder.tvPickupAddress.setText(jsonObject.getString("supplierCompany") + "\n" +
                        jsonObject.getString("pickup_address"));
                viewHolder.tvDeliveryAddress.setText(jsonObject.getString("customerCompany") + "\n" +
                        jsonObject.getString("delivery_address"));

                // Only an empty string hides the row, so a value of a single space still leaves
                // the pickup-time line visible.
                viewHolder.llPickupTime.setVisibility(jsonObject.getString("timePickup").matches("") ? View.GONE : View.VISIBLE);

                viewHolder.llDeliveryTime.setVisibility(jsonObject.getString("timeDelivery").matches("") ? View.GONE : View.VISIBLE);

                viewHolder.tvPickUpTime.setText(jsonObject.getString("timePickup"));
                viewHolder.tvDeliveryTime.setText(jsonObject.getString("timeDelivery"));
                // INVISIBLE keeps the badge's space in the layout, unlike the status and comment
                // views below, which use GONE and collapse.
                if (jsonObject.getString("isCourierJob").matches("1")) {
                    viewHolder.tvJobType.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvJobType.setVisibility(View.INVISIBLE);
                }

                if (jsonObject.getString("status_pickup").matches("1")) {
                    viewHolder.tvJobStatus.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvJobStatus.setVisibility(View.GONE);
                }

                if (jsonObject.getString("Job_Notes").matches("")) {
                    viewHolder.tvComments.setVisibility(View.GONE);
                    viewHolder.llComment.setVisibility(View.GONE);
                } else {
                    viewHolder.llComment.setVisibility(View.VISIBLE);
                    viewHolder.tvComments.setVisibility(View.VISIBLE);
                    viewHolder.tvComments.setText(jsonObject.getString("Job_Notes"));
                }

                // Splitting on commas counts description entries. For example "a,b,c,d" gives 4
                // entries, more than 3, so the down arrow appears. split drops trailing empty
                // strings, so "a,b,c," counts as 3 and gets no arrow.
                String desc = jsonObject.getString("Item_Description");
                final String[] arrayDesc = desc.split(",");
                // The holder may be recycled from an expanded row, so the flag and the 3-line
                // limit are reset on each bind before the arrow is chosen.
                viewHolder.isItemClicked = false;
                viewHolder.itemDescription.setMaxLines(3);
                if (arrayDesc.length > 3) {
                    viewHolder.itemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                } else {
                    viewHolder.itemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Each comma becomes an HTML line break, so Html.fromHtml puts every entry on its
                // own line. Any other HTML in the text is rendered too.
                desc = desc.replace(",", "<br>");
                viewHolder.itemDescription.setText(Html.fromHtml(desc));

                // A new listener replaces the old one on each bind and captures this bind's
                // arrayDesc. It toggles between 3 lines and Integer.MAX_VALUE lines. The arrow
                // icon changes only when there are more than 3 entries, so short descriptions
                // never show an icon.
                viewHolder.itemDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (viewHolder.isItemClicked) {
                            if (arrayDesc.length > 3) {
                                viewHolder.itemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                            }
                            viewHolder.itemDescription.setMaxLines(3);
                            viewHolder.isItemClicked = false;
                        } else {
                            if (arrayDesc.length > 3) {
                                viewHolder.itemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                            }
                            viewHolder.itemDescription.setMaxLines(Integer.MAX_VALUE);
                            viewHolder.isItemClicked = true;
                        }
                    }
                });
            }
            else{
                JSONArray groupArrays = new JSONArray();
                // An empty object skips this block, so neither layout's visibility is set for it.
                if(jsonObject.length()>0){
                    // Its Group of Jobs
                    viewHolder.llSingleJob.setVisibility(View.GONE);
                    viewHolder.rlGroupView.setVisibility(View.VISIBLE);

                    // The stops come from the array under the first key the iterator yields. A
                    // value there that is not an array throws JSONException and ends the bind.
                    JSONArray groupStops = jsonObject.getJSONArray(jsonObject.keys().next());

                    // Integer division halves the stop total. For example 6 stops show "3" and 5
                    // stops show "2".
                    viewHolder.tvGroupCounter.setText(""+groupStops.length()/2);

                    // A new layout manager and adapter are built on every bind, so a recycled
                    // holder never keeps the previous group's stops.
                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context);
                    horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

                    // number supplier and customer stops separately
                    JSONArray numberedStops = numberGroupStops(groupStops);

                    // numberedStops is the same array object as groupStops, so the index keys are
                    // written into the nested objects held by jobListArray. Rebinding rewrites the
                    // same values.
                    GroupJobLoginViewAdapter jobDetailAdapter = new GroupJobLoginViewAdapter(context, numberedStops);
                    viewHolder.rvGroupJobs.setAdapter(jobDetailAdapter);
                    viewHolder.rvGroupJobs.setLayoutManager(horizontalLayoutManagaer);
                }
            }
        }catch (JSONException e) {
            // Any missing key stops the rest of the binding for this row; its texts were cleared
            // above, and other views keep whatever state was already set on this holder.
            e.printStackTrace();
        }
    }

    /**
     * The order is kept. The method numbers supplier and customer stops
     * separately in place and returns the same array. For example, supplier, customer, supplier
     * gets indexes "1", "1", "2". Any type other than exactly "supplier" counts as a customer. An
     * entry that fails to parse gets no index and does not advance either counter.
     */
    private JSONArray numberGroupStops(JSONArray groupStops) {
        int supplierIndex = 1;
        int customerIndex = 1;

        for(int i=0; i<groupStops.length(); i++){
            try {
                JSONObject obj = groupStops.getJSONObject(i);
                String addressType = obj.getString("address_type");
                // The comparison is case-sensitive and must match the whole string, so "Supplier"
                // is numbered as a customer.
                if(addressType.matches("supplier")){
                    // The index is stored as a string, built by concatenating it onto an empty
                    // string.
                    obj.put("index", "" + supplierIndex);
                    supplierIndex++;
                }
                else{
                    obj.put("index", "" + customerIndex);
                    customerIndex++;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groupStops;
    }

    @Override
    public int getItemCount() {
        // Follows the live array's length. This adapter makes no notify calls itself when that
        // array changes.
        return jobListArray.length();
    }

    /**
     * Looks up every child view once, when the row is inflated, so binds reuse the cached
     * references. Both the single-job views and the group views live in the same row layout, and
     * onBindViewHolder toggles which one is visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        VerticalTextView vtJobId;
        TruckTextView tvDateTime;
        TruckTextView tvJobReferenceId;
        TextView tvJobType;
        TextView tvJobStatus;
        TextView itemDescription;
        TextView tvComments;
        TextView tvClientName;
        TextView tvPickupAddress;
        TextView tvPickUpTime;
        TextView tvDeliveryAddress;
        TextView tvDeliveryTime;
        LinearLayout llPickupTime;
        LinearLayout llDeliveryTime;
        LinearLayout llComment;
        LinearLayout llSingleJob;

        RecyclerView rvGroupJobs;
        TextView tvGroupCounter;
        RelativeLayout rlGroupView;

        /**
         * True while the item description shows all its lines. The click listener flips it, and
         * each single-job bind resets it to false.
         */
        boolean isItemClicked = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            vtJobId = itemView.findViewById(R.id.textViewJobId);
            tvDateTime = itemView.findViewById(R.id.job_date);
            tvJobReferenceId = itemView.findViewById(R.id.reference_id);
            tvJobType = itemView.findViewById(R.id.job_type);
            tvJobStatus = itemView.findViewById(R.id.job_status);
            itemDescription = itemView.findViewById(R.id.item_description);
            tvComments = itemView.findViewById(R.id.txtComments);
            tvClientName = itemView.findViewById(R.id.txt_client_name);
            tvPickupAddress = itemView.findViewById(R.id.pickup_address);
            tvPickUpTime = itemView.findViewById(R.id.txt_pickup_time);
            tvDeliveryAddress = itemView.findViewById(R.id.delivery_address);
            tvDeliveryTime = itemView.findViewById(R.id.txt_delivery_time);
            llPickupTime = itemView.findViewById(R.id.ll_pickup_time);
            llComment = itemView.findViewById(R.id.llComment);
            llSingleJob = itemView.findViewById(R.id.single_job);
            llDeliveryTime = itemView.findViewById(R.id.ll_delivery_time);

            // These three views belong to the group layout, and only the group branch of
            // onBindViewHolder fills them.
            rvGroupJobs = itemView.findViewById(R.id.rv_group);
            tvGroupCounter = itemView.findViewById(R.id.group_count);
            rlGroupView = itemView.findViewById(R.id.group_job_view);
        }
    }
}
