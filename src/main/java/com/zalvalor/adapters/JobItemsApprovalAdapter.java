/*
 * Binds each JobItemDetailModel to a row whose state comes from serialStatusesArray at the same
 * position, with its serial rows in a nested ItemSerialListingAdapter. While a row is pending, the
 * check button reads the typed code from the model's approval code; the row's CustomTextWatcher is
 * built with that same model. A matching code rewrites the job's items_json through JobHelper and
 * DB, passes the updated job to DoJob, hands the old and new serial to ItemApprovalFragment, and
 * asks the row to rebind.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.job.DoJob;
import com.zalvalor.job.ItemApprovalFragment;
import com.zalvalor.model.JobItemDetailModel;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card per job whose item serial changes wait for approval: the job id, the approval state
 * from serialStatusesArray (null or "0" pending, "1" approved, "2" disapproved), the changed
 * serials, and while pending an offline approval code entry. A code that matches the items'
 * offline approval code approves the new serials on the device.
 */
public class JobItemsApprovalAdapter extends RecyclerView.Adapter<JobItemApprovalViewHolder> {

    private final Activity activity;
    private final ArrayList<JobItemDetailModel> jobItemsDetails;
    private final DB db;
    private final JobHelper jobHelper;
    /**
     * Read by the same position as jobItemsDetails, so it needs an entry for every job in the
     * list.
     */
    private final String[] serialStatusesArray;

    public JobItemsApprovalAdapter(Activity activity, ArrayList<JobItemDetailModel> jobItemsDetails, GroupEventListener listener,
                                   DB db, JobHelper jobHelper, String[] serialStatusesArray) {
        this.activity = activity;
        this.jobItemsDetails = jobItemsDetails;
        this.db = db;
        this.jobHelper = jobHelper;
        this.serialStatusesArray = serialStatusesArray;
    }

    @NonNull
    @Override
    public JobItemApprovalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JobItemApprovalViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_job_item_approval, parent, false));
    }

    @Override
    public int getItemCount() {
        return jobItemsDetails.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final JobItemApprovalViewHolder holder, int position) {
        final JobItemDetailModel model = jobItemsDetails.get(position);
        ArrayList<PickupItemDetailData> rows = model.getPickupItemDetailData();
        // A null entry counts as pending, like "0". Any other value except "1" shows Disapproved,
        // e.g. "2" or "3".
        String status = serialStatusesArray[position];
        boolean pending = status == null || status.equals("0");

        // The job id comes from the first serial row; with no rows the text is not set.
        if (holder.getJobID() != null && !rows.isEmpty())
            holder.getJobID().setText("Job Id : " + rows.get(0).getJobId());
        if (holder.getStatusApproval() != null)
            holder.getStatusApproval().setText(pending ? "Pending Approval" : status.equals("1") ? "Approved" : "Disapproved");
        if (holder.getRowProgressBar() != null)
            holder.getRowProgressBar().setVisibility(pending ? View.VISIBLE : View.GONE);

        if (holder.getItemSerialRV() != null) {
            // A new layout manager and adapter on each bind, so the nested list shows this model's
            // rows and not those of the job the row showed before.
            holder.getItemSerialRV().setLayoutManager(new LinearLayoutManager(activity));
            holder.getItemSerialRV().setAdapter(new ItemSerialListingAdapter(activity, rows));
        }

        EditText offlineCode = holder.getOfflineCodeEt();
        if (offlineCode != null) {
            // A recycled row still carries the watcher of the job it showed before.
            if (offlineCode.getTag() instanceof TextWatcher)
                offlineCode.removeTextChangedListener((TextWatcher) offlineCode.getTag());
            // Set after the old watcher is removed and before the new one is added, so the
            // restored code writes into neither the previous job's model nor this one.
            offlineCode.setText(model.getApprovalCode());
            TextWatcher watcher = new CustomTextWatcher(position, offlineCode, model, holder);
            offlineCode.addTextChangedListener(watcher);
            // The tag keeps the watcher so the next bind of this row can remove it.
            offlineCode.setTag(watcher);
            offlineCode.setVisibility(pending ? View.VISIBLE : View.GONE);
        }
        if (holder.getCheckOfflineCode() != null) {
            holder.getCheckOfflineCode().setVisibility(pending ? View.VISIBLE : View.GONE);
            holder.getCheckOfflineCode().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, because the position passed to the bind
                    // can be stale once rows move.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION)
                        return;
                    JobItemDetailModel currentModel = jobItemsDetails.get(current);
                    if (isOfflineCodeValid(currentModel))
                        approveOffline(current, currentModel);
                    else
                        Toast.makeText(activity, "Invalid offline approval code", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The typed code must equal the offline approval code sent with the job's items.
     */
    private boolean isOfflineCodeValid(JobItemDetailModel model) {
        // A blank code never approves, even when an item's offline code is also empty.
        String code = model.getApprovalCode().trim();
        if (code.isEmpty())
            return false;
        // A match with any one row's code approves the whole job.
        for (PickupItemDetailData row : model.getPickupItemDetailData()) {
            if (code.equals(row.getItemSerialOfflineApprovalCode()))
                return true;
        }
        return false;
    }

    /**
     * Makes each pending new serial of the job its serial, in the stored job and its items, then
     * marks the card approved.
     */
    private void approveOffline(int position, JobItemDetailModel model) {
        ArrayList<PickupItemDetailData> rows = model.getPickupItemDetailData();
        String jobId = rows.get(0).getJobId();
        // Taken before the loop, which clears each row's new serial, for updateOfflineStatus after
        // a successful save.
        String oldSerial = rows.get(0).getOldSerialKey(), newSerial = rows.get(0).getNewSerialKey();
        try {
            // If no job is returned, the NullPointerException from getString is caught below.
            JSONObject jobObj = jobHelper.searchJobDetail(jobId);
            JSONArray items = new JSONArray(jobObj.getString("items_json"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                for (PickupItemDetailData row : rows) {
                    // Items are matched by idJobItem, and rows with no new serial are left as they
                    // are. Example: for item "7" with new serial "B12", serialNumber becomes "B12"
                    // and newSerialNumber "".
                    if (item.getString("idJobItem").equals(row.getIdJobItem()) && !row.getNewSerialKey().isEmpty()) {
                        item.put("serialNumber", row.getNewSerialKey());
                        item.put("newSerialNumber", "");
                        row.setSerialKey(row.getNewSerialKey());
                        row.setOldSerialKey(row.getNewSerialKey());
                        row.setNewSerialKey("");
                    }
                }
            }
            // The items are stored before the job object changes; if this call throws, the job
            // object is not touched.
            db.updateJobItems(jobId, items.toString(), "data");
            // Stored as a string, the same form that is parsed back out above.
            jobObj.put("items_json", "" + items);
            jobObj.put("itemSerialState", "Approved");
            DoJob.instance.updateGroupJobItemDescriptionInfo(jobObj);
        } catch (JSONException | RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(activity, "Could not approve the job items", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the save succeeds.
        ItemApprovalFragment.instance.updateOfflineStatus(oldSerial, newSerial, position);
        notifyItemChanged(position);
    }
}
