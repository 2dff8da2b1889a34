/*
 * Backs a ListView of consecutive pickup jobs held in a shared JSON array. Each row shows the
 * job's total weight with a "T" suffix, a checkbox restored from the job's isChecked flag, and a
 * nested expandable list built by initializeJobDetail from fixed job fields. A checkbox click
 * calls updateTotalWeight on JobConsecutivePickupFragment's static instance. The flag that method
 * returns is written back into the same job object, so the array the fragment also holds carries
 * the selection across rebinds.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.job.JobConsecutivePickupFragment;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsecutiveJobAdapter extends BaseAdapter {
    // Declare Variables
    private Context context;
    private JSONArray arrayJobDetail;

    public ConsecutiveJobAdapter(Context context, JSONArray arrayJobDetail) {
        this.context = context;
        this.arrayJobDetail = arrayJobDetail;
    }

    @Override
    public int getCount() {
        return this.arrayJobDetail.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // An index with no value makes JSONArray.get throw; that is caught and null is
            // returned.
            return this.arrayJobDetail.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new holder is made on each call but is discarded when a recycled view supplies its
        // tag.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            // Inflating with a null parent means the row root's layout params from XML are not
            // applied.
            view = inflater.inflate(R.layout.row_consecutive_job_detail, null);
            viewHolder.txtItemWeight = (TextView) view.findViewById(R.id.txt_job_item_weight);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            viewHolder.ehlvJobDetail = (ExpandableHeightListView) view.findViewById(R.id.ehlv_job_detail);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            final JSONObject jobDetail = this.arrayJobDetail.getJSONObject(position);

            // getString throws on a missing key; the catch below logs it, so the row keeps earlier
            // content. Example: "12.5" shows as "12.5T".
            viewHolder.txtItemWeight.setText(jobDetail.getString("totalItemWeight") + "T");
            // A new nested adapter is built on every getView from the job's current JSON.
            JobListDetailAdapter jobListDetailAdapter = new JobListDetailAdapter(this.context, initializeJobDetail(jobDetail));
            viewHolder.ehlvJobDetail.setAdapter(jobListDetailAdapter);
            viewHolder.ehlvJobDetail.setExpanded(true);
            viewHolder.checkBox.setChecked(jobDetail.getBoolean("isChecked"));
            // A final copy is needed so the anonymous listener can reach the holder.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The checkbox has already toggled when onClick runs, so isChecked() is
                        // the new state. The stored flag comes from the method's return value
                        // rather than directly from the box.
                        boolean isChecked = JobConsecutivePickupFragment.instance.updateTotalWeight(jobDetail.getString("totalItemWeight"), finalViewHolder.checkBox.isChecked(), finalViewHolder.checkBox, ConsecutiveJobAdapter.this.arrayJobDetail, position);
                        // Writing into the object held by the shared array lets the flag be
                        // restored the next time this row is bound.
                        jobDetail.put("isChecked", isChecked);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return view;
    }

    /**
     * Builds the detail rows in a fixed order: Job ID, Job Ref., Client, Delivery (company and
     * address on two lines), then Items. A missing key throws, is recorded, and the list built so
     * far is returned. For example, if clientName is absent, only the Job ID and Job Ref. rows
     * come back.
     */
    public ArrayList<RowJobListExpandedData> initializeJobDetail(JSONObject jobData) {
        ArrayList<RowJobListExpandedData> arrayJobDetailData = new ArrayList<RowJobListExpandedData>();
        try {
            RowJobListExpandedData jobExpandedData = new RowJobListExpandedData();
            jobExpandedData.setName("Job ID");
            jobExpandedData.setValue(jobData.getString("idJobCustomer"));
            arrayJobDetailData.add(jobExpandedData);
            jobExpandedData = new RowJobListExpandedData();
            jobExpandedData.setName("Job Ref.");
            jobExpandedData.setValue(jobData.getString("job_Number"));
            arrayJobDetailData.add(jobExpandedData);
            jobExpandedData = new RowJobListExpandedData();
            jobExpandedData.setName("Client");
            jobExpandedData.setValue(jobData.getString("clientName"));
            arrayJobDetailData.add(jobExpandedData);
            jobExpandedData = new RowJobListExpandedData();
            jobExpandedData.setName("Delivery");
            jobExpandedData.setValue(jobData.getString("customerCompany") + "\n" + jobData.getString("Customer_Address"));
            arrayJobDetailData.add(jobExpandedData);
            jobExpandedData = new RowJobListExpandedData();
            jobExpandedData.setName("Items");

            // Get items array
            JSONArray jsonArrayItems = new JSONArray(jobData.getString("items_json"));
            String strItem = "";
            for (int iCount = 0; iCount < jsonArrayItems.length(); iCount++) {
                JSONObject jsonObjectItems = jsonArrayItems.getJSONObject(iCount);
                // item weight
                String strItemWeight = "";
                // A non-empty loaded weight is preferred over the planned itemWeight.
                if (!jsonObjectItems.getString("itemWeight_loaded").matches("")) {
                    strItemWeight = jsonObjectItems.getString("itemWeight_loaded");
                } else {
                    strItemWeight = jsonObjectItems.getString("itemWeight");
                }
                // item serial number
                String strSerialNumber = "";
                // A serial line appears only when serialNumber is non-empty; a non-empty
                // newSerialNumber then replaces it. serialNumber "S1" with newSerialNumber "S2"
                // shows S2; an empty serialNumber shows no serial, even if newSerialNumber is set.
                if (!jsonObjectItems.getString("serialNumber").matches("")) {
                    if (jsonObjectItems.getString("newSerialNumber").matches("")) {
                        strSerialNumber = jsonObjectItems.getString("serialNumber");
                    } else {
                        strSerialNumber = jsonObjectItems.getString("newSerialNumber");
                    }
                }

                // Both branches produce the same text, the first starting from an empty string.
                // Example: itemName Pipe, weight 2, unit kg, serial S2 gives "⦿ Pipe 2 kg \n    ⁃
                // Serial Number : S2\n".
                if (strItem.matches("")) {
                    strItem = "⦿ " + jsonObjectItems.getString("itemName") + " " + strItemWeight + " " + jsonObjectItems.getString("itemUnit");
                    if (!strSerialNumber.matches(""))
                        strItem = strItem + " \n    ⁃ Serial Number : " + strSerialNumber + "\n";
                    else
                        strItem = strItem + "\n";
                } else {
                    strItem = strItem + "⦿ " + jsonObjectItems.getString("itemName") + " " + strItemWeight + " " + jsonObjectItems.getString("itemUnit");
                    if (!strSerialNumber.matches(""))
                        strItem = strItem + " \n    ⁃ Serial Number : " + strSerialNumber + "\n";
                    else
                        strItem = strItem + "\n";
                }
            }
            // Every item line ends in a newline, so the Items value ends with one.
            jobExpandedData.setValue(strItem);
            arrayJobDetailData.add(jobExpandedData);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return arrayJobDetailData;
    }

    class ViewHolder {
        TextView txtItemWeight;
        CheckBox checkBox;
        ExpandableHeightListView ehlvJobDetail;
    }
}
