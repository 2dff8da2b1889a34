/*
 * Shows tiles for a grouped job list whose entries are single pickup or delivery stops. Each bind
 * reads the stop's idJobCustomer and gets the full job through the static
 * LoginScreenFragment.instance.jobListLogin.getJobDetail. Date, reference and client come from
 * that job detail, while company, address, stop label and items come from the stop itself. The
 * status icon shows only on supplier stops whose job has status_pickup "1".
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.trackn.LoginScreenFragment;
import com.zalvalor.trackn.R;
import com.zalvalor.util.TruckTextView;

import org.json.JSONArray;
import org.json.JSONObject;

 class GroupJobLoginViewAdapter extends RecyclerView.Adapter<GroupJobLoginViewAdapter.ViewHolder> {

     Activity context;
     /**
      * Read on every getItemCount and bind, so its current contents decide what the list shows.
      */
     public JSONArray jobListArray;

     public GroupJobLoginViewAdapter(Activity context, JSONArray jobListArray) {
         this.context = context;
         this.jobListArray=jobListArray;
     }

     @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_login_group_job_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int adapterPositon = position;
        // A recycled tile must not keep the previous job's text when a key below is missing.
        holder.vtJobId.setText("");
        holder.tvDateTime.setText("");
        holder.tvJobReferenceId.setText("");
        holder.tvClientName.setText("");
        holder.tvCompanyName.setText("");
        holder.tvPickupAddress.setText("");
        holder.tvTileType.setText("");
        holder.itemDescription.setText("");
        // The icon starts hidden, so only the supplier branch can show it.
        holder.ivJobStatus.setVisibility(View.GONE);
        try {
            JSONObject jobObject = jobListArray.getJSONObject(adapterPositon);
            holder.vtJobId.setText(jobObject.getString("idJobCustomer"));
            // Needs LoginScreenFragment.instance to be set; if this lookup or any missing key
            // throws, the catch below leaves the remaining fields of the tile blank.
            final JSONObject jobDetail=LoginScreenFragment.instance.jobListLogin.getJobDetail(jobObject.getString("idJobCustomer"));

            holder.tvDateTime.setText(jobDetail.getString("Job_Date"));
            holder.tvJobReferenceId.setText(jobDetail.getString("job_Number"));
            holder.tvClientName.setText(jobDetail.getString("clientName"));

            // Only an address_type of exactly "supplier" makes a pickup tile; any other value
            // makes a delivery tile.
            if (jobObject.getString("address_type").matches("supplier")) {
                holder.tvCompanyName.setText("" + jobObject.getString("supplierCompany"));
                holder.tvPickupAddress.setText(jobObject.getString("address"));
                // The stop label joins the type and the stop's index, e.g. index "2" shows "Pickup
                // 2".
                holder.tvTileType.setText("Pickup " + jobObject
                        .getString("index"));
                // A status_pickup of "1" shows the status icon; any other value hides it.
                if(jobDetail.getString("status_pickup").matches("1")){
                    holder.ivJobStatus.setVisibility(View.VISIBLE);
                }else {
                    holder.ivJobStatus.setVisibility(View.GONE);
                }
            } else {
                // Delivery tiles never show the status icon.
                holder.ivJobStatus.setVisibility(View.GONE);
                holder.tvCompanyName.setText("" + jobObject.getString("customerCompany"));
                holder.tvPickupAddress.setText(jobObject.getString("address"));
                holder.tvTileType.setText("Delivery " + jobObject.getString("index"));
            }

            holder.itemDescription.setText(jobObject.getString("job_items"));
        } catch (Exception e) {
            // The exception is only printed here and is not sent to Crashlytics; fields set before
            // the failure stay on the tile.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jobListArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

         TextView vtJobId;

         TextView tvPickupAddress;

         TextView tvTileType;

         TextView tvClientName;

         TextView tvCompanyName;

         TextView itemDescription;

         TruckTextView tvDateTime;

         TruckTextView tvJobReferenceId;

         ImageView ivJobStatus;

        public ViewHolder(View itemView) {

            super(itemView);
            vtJobId = itemView.findViewById(R.id.job_id_group);

            tvPickupAddress = itemView
                    .findViewById(R.id.pick_up_address);

            tvTileType = itemView.findViewById(R.id.tile_type);

            tvClientName = itemView.findViewById(R.id.tv_client_name);

            tvCompanyName = itemView.findViewById(R.id.tv_company_name);

            itemDescription = itemView.findViewById(R.id.tv_job_items);

             tvDateTime = itemView.findViewById(R.id.job_date);

             tvJobReferenceId = itemView.findViewById(R.id.job_ref_num);
             ivJobStatus = itemView.findViewById(R.id.job_status);

        }
    }

}
