/*
 * Shows jobs from a JSON array as checkable rows with the job and reference ids, pickup and
 * delivery company and address, any notes, and an item list that can be expanded. Each bind reads
 * the job object at the row's position. It hides the time, client and detail-list sections, fills
 * in the text, and then restores the checkbox from a boolean array supplied by the caller. Ticking
 * a box writes only that row's flag, so any number of rows can be selected at once. A missing key
 * or an out-of-range position throws; the exception is caught, printed and reported to
 * Crashlytics.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailableSwapJobsAdapter extends RecyclerView.Adapter<AvailableSwapJobsAdapter.MyViewHolder> {

    private Context context;
    private JSONArray pickUpJobArray;
    /**
     * Checkbox flags indexed by job position. The array is shared with the caller, and it needs at
     * least as many entries as pickUpJobArray has elements.
     */
    private boolean[] rowState;

    public AvailableSwapJobsAdapter(Context context, JSONArray pickUpJobArray, boolean[] rowState) {
        this.context = context;
        this.pickUpJobArray = pickUpJobArray;
        this.rowState = rowState;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_available_swap_job, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final int finalPosition = position;
        try {

            // getJSONObject throws a JSONException when no object is at this index. The catch
            // below handles it.
            final JSONObject jobObject = pickUpJobArray.getJSONObject(finalPosition);

            // These sections are hidden on every bind, so a recycled row never shows them.
            holder.llPickupTime.setVisibility(View.GONE);
            holder.llDeliveryTime.setVisibility(View.GONE);
            holder.llClientName.setVisibility(View.GONE);
            holder.ehlvJobDetail.setVisibility(View.GONE);

            holder.llJobDetail.setVisibility(View.VISIBLE);

            // getString throws for an absent key. The rest of the bind is then skipped, and later
            // views keep the text from the row they showed before.
            holder.txtJobId.setText("Job ID :" + jobObject.getString("idJobCustomer"));
            holder.txtJobReference.setText("Ref. " + jobObject.getString("job_Number"));
            String pickupAddressText = jobObject.getString("supplierCompany") + "\n" + jobObject.getString("pickup_address");
            holder.txtPickupAddress.setText(pickupAddressText);
            String deliveryAddressText = jobObject.getString("customerCompany") + "\n" + jobObject.getString("delivery_address");
            holder.txtDeliveryAddress.setText(deliveryAddressText);


            // matches("") is true only for an empty string. Notes made only of spaces still show
            // the comment section.
            if (jobObject.getString("Job_Notes").matches(""))
                holder.llComment.setVisibility(View.GONE);
            else {
                holder.llComment.setVisibility(View.VISIBLE);
                holder.txtComment.setText(jobObject.getString("Job_Notes"));
            }

            String itemDescription = jobObject.getString("Item_Description");

            // The number of comma-separated parts is the item count. Example: "a,b,c,d" gives 4,
            // which is more than 3, so the down arrow appears. split drops trailing empty parts,
            // so "a,b,c," counts 3.
            final String[] arrayDesc = itemDescription.split(",");

            if (arrayDesc.length > 3)
                holder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);


            // Commas become line breaks for Html.fromHtml, so "a,b" renders as two lines.
            itemDescription = itemDescription.replace(",", "<br>");
            holder.txtItems.setText(Html.fromHtml(itemDescription));
            // Each bind starts collapsed at 3 lines, because the flag lives on the holder and
            // would otherwise carry over from another job.
            holder.isItemClicked = false;
            holder.txtItems.setMaxLines(3);

            // Tapping the items toggles between 3 lines and unlimited lines. The arrow flips only
            // when there are more than 3 items. The expanded state is kept on the holder, not per
            // job, and each bind starts it collapsed.
            holder.txtItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // If the list is expanded, collapse it back to 3 lines; if it is collapsed,
                    // lift the line limit.
                    if (holder.isItemClicked) {
                        if (arrayDesc.length > 3)
                            holder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                        holder.txtItems.setMaxLines(3);
                        holder.isItemClicked = false;
                    } else {
                        if (arrayDesc.length > 3)
                            holder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                        // Integer.MAX_VALUE effectively removes the line limit.
                        holder.txtItems.setMaxLines(Integer.MAX_VALUE);
                        holder.isItemClicked = true;
                    }

                }
            });





            // detach the listener of a recycled row so it does not overwrite another row's state
            holder.checkBox.setOnCheckedChangeListener(null);
            if (rowState[finalPosition]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Attached only after the saved state is restored, so the restore call above cannot
            // trigger it. From here on, rowState[finalPosition] follows the box.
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

        } catch (Exception e) {
            // Any exception from the JSON reads or the rowState lookup ends the bind here. It is
            // printed and reported, and is not rethrown.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        return pickUpJobArray.length();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtJobId, txtJobReference, txtPickupAddress, txtDeliveryAddress, txtItems, txtComment, txtPickupTime, txtDeliveryTime, txtClientName;
        LinearLayout llPickupTime, llDeliveryTime, llClientName, llJobDetail, llComment;
        Button btnDo, btnDecline;
        RelativeLayout jobHeader;
        ImageView btnExpand;
        ExpandableHeightListView ehlvJobDetail;
        CheckBox checkBox;
        /**
         * Whether the item list is currently expanded. The listener toggles it and every bind
         * resets it.
         */
        boolean isItemClicked = false;

        private MyViewHolder(View view) {
            super(view);

            txtJobId = (TextView) view.findViewById(R.id.customer_id);
            txtJobReference = (TextView) view.findViewById(R.id.job_number);
            txtPickupAddress = (TextView) view.findViewById(R.id.pickup_address);
            txtDeliveryAddress = (TextView) view.findViewById(R.id.delivery_address);
            txtItems = (TextView) view.findViewById(R.id.item_description);
            txtComment = (TextView) view.findViewById(R.id.txtComments);
            txtPickupTime = (TextView) view.findViewById(R.id.txt_pickup_time);
            txtDeliveryTime = (TextView) view.findViewById(R.id.txt_delivery_time);
            txtClientName = (TextView) view.findViewById(R.id.txt_client_name);

            llPickupTime = (LinearLayout) view.findViewById(R.id.ll_pickup_time);
            llDeliveryTime = (LinearLayout) view.findViewById(R.id.ll_delivery_time);
            llClientName = (LinearLayout) view.findViewById(R.id.ll_client_name);
            llJobDetail = (LinearLayout) view.findViewById(R.id.ll_job_detail);
            llComment = (LinearLayout) view.findViewById(R.id.llComment);

            btnDo = (Button) view.findViewById(R.id.btn_do);
            btnDecline = (Button) view.findViewById(R.id.btn_decline);

            jobHeader = (RelativeLayout) view.findViewById(R.id.job_header);
            btnExpand = (ImageView) view.findViewById(R.id.iv_expand);

            ehlvJobDetail = (ExpandableHeightListView) view.findViewById(R.id.ehlv_job_detail);

            checkBox = (CheckBox) view.findViewById(R.id.cb_check);
            // The comment text starts empty. Binding writes it only when a job has non-empty
            // notes.
            txtComment.setText("");

        }
    }

}
