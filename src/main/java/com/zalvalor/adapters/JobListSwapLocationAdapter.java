/*
 * Shows planned swaps, one SwapHelper per row, with driver/truck, time, location and client. Start
 * sets MyHelper's static swap flags, makes the row's helper SwapHelper.instance, opens
 * SwapJobsActivity and marks the swap started with status "2". Cancel removes the row's index from
 * MyHelper.arrSwapHelper, marks the swap "-1" and writes that to the database. It then repoints
 * this adapter at MyHelper.arrSwapHelper, refreshes JobListTest's swap layout and rebinds every
 * row.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class JobListSwapLocationAdapter extends RecyclerView.Adapter<JobListSwapLocationAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SwapHelper> arrSwapHelper;
    /**
     * Read once in the constructor. Only "truckMode" is used, to choose the row layout.
     */
    SharedPreferences loginPreferences = null;

    public JobListSwapLocationAdapter(Context context, ArrayList<SwapHelper> arrSwapHelper) {
        this.context = context;
        this.arrSwapHelper = arrSwapHelper;
        loginPreferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The courier-mode layout is used only when the stored truckMode is not exactly "Truck" (a
        // missing value counts as "Truck") and the screen is not in portrait.
        if (!loginPreferences.getString("truckMode", "Truck").matches("Truck") && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_joblist_swap_location_courier_mode, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_joblist_swap_location, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position is kept from bind time. Cancel removes the index the
        // row had when it was bound, even if rows have moved since.
        final int finalPosition = position;
        final SwapHelper objSwapHelper = arrSwapHelper.get(finalPosition);
        // Without a selected driver/truck, this row's texts are cleared and Start does nothing.
        if (objSwapHelper.selectedDriverTruck != null) {
            String driverTruck = "";
            // The name and rego are joined with "/" only when both ids are non-empty. A truck
            // without a driver shows the rego alone; with both it reads "Name/Rego".
            if (!objSwapHelper.selectedDriverTruck.getDriverID().matches("")) {
                driverTruck = driverTruck + objSwapHelper.selectedDriverTruck.getFullName(); // Full Name
            }
            if (!objSwapHelper.selectedDriverTruck.getTruckId().matches("")) {
                driverTruck = driverTruck + (driverTruck.matches("") ? "" : "/") + objSwapHelper.selectedDriverTruck.getTruckRego(); //Truck rego
            }

            holder.txtDriverTruck.setText(driverTruck);
            holder.txtSwapTime.setText("Time : " + objSwapHelper.swapTime);
            // With no location detail, the location and client texts are left as they were.
            if (objSwapHelper.swapLocationDetail != null) {
                holder.txtLocation.setText("Location : " + objSwapHelper.swapLocationDetail.getFullAddress());
                holder.txtClientName.setText("Swap Client : " + objSwapHelper.swapLocationDetail.getCompanyName());
            }

            holder.btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The static flags and SwapHelper.instance are set before startActivity. The
                    // status change runs after it.
                    objSwapHelper.isBaseActivityIntent = true;
                    Intent intent = new Intent(context, SwapJobsActivity.class);
                    intent.putExtra("isSwapLocationStart", true);
                    MyHelper.swapLegMode = "";
                    MyHelper.swapFinish = false;
                    MyHelper.swapSender = false;
                    MyHelper.isPlanSwapMode = true;
                    SwapHelper.instance = objSwapHelper;
                    context.startActivity(intent);
                    // planSwapMode "0" and "1" differ only in the first argument. Any other mode
                    // starts the activity with no status change.
                    if (objSwapHelper.planSwapMode.matches("0")) {
                        objSwapHelper.manageSwapStatuses(false, false, "2"); // SwapStarted
                    } else if (objSwapHelper.planSwapMode.matches("1")) {
                        objSwapHelper.manageSwapStatuses(true, false, "2"); // SwapStarted
                    }
                }
            });
        } else {
            holder.txtDriverTruck.setText("");
            holder.txtSwapTime.setText("");
            holder.txtLocation.setText("");
            holder.txtClientName.setText("");
            holder.btnStart.setOnClickListener(null);
        }
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An int argument removes by index. The item is gone from the static list
                    // before the status updates, so a failure after this line still leaves it
                    // removed, and the failure is only printed.
                    MyHelper.arrSwapHelper.remove(finalPosition);
                    DB dbInstance = DB.getInstance(context);
                    if (objSwapHelper.planSwapMode.matches("0")) {
                        objSwapHelper.manageSwapStatuses(false, false, "-1"); // SwapCanceled
                    } else if (objSwapHelper.planSwapMode.matches("1")) {
                        objSwapHelper.manageSwapStatuses(true, false, "-1"); // SwapCanceled
                    }
                    // The swapStatus "-1" update is written back under the helper's logId and
                    // tempLogId.
                    JSONArray swapStatusUpdate = objSwapHelper.swapJSONArrayManager("swapStatus", "-1");

                    dbInstance.updateSwapRequestDetail(objSwapHelper.logId, objSwapHelper.tempLogId, swapStatusUpdate);
                    // From here on the adapter shows the static list itself, so later removals
                    // there change this adapter's rows directly.
                    arrSwapHelper = MyHelper.arrSwapHelper;
                    JobListTest.jobListInstance.refreshSwapLayout();
                    // A full rebind gives every row its current index, so later Cancel taps remove
                    // the right entry.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrSwapHelper.size();
    }

    /**
     * Both row layouts are searched for the same view ids.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDriverTruck, txtClientName, txtSwapTime, txtLocation;
        Button btnStart, btnCancel;

        public MyViewHolder(View view) {
            super(view);
            txtDriverTruck = view.findViewById(R.id.txt_driver_truck);
            txtSwapTime = view.findViewById(R.id.txt_swap_time);
            txtClientName = view.findViewById(R.id.txt_swap_contact);
            txtLocation = view.findViewById(R.id.txt_swap_location);
            btnStart = view.findViewById(R.id.btn_start);
            btnCancel = view.findViewById(R.id.btn_cancel);
        }
    }
}
