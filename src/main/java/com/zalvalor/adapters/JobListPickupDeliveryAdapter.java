/*
 * Binds a JSON array of jobs to list rows and starts the chosen job. getView fills each row from
 * the job's fields. When type is "JobAcceptance", the row shows Accept and Decline buttons that
 * report back through JobAcceptanceActivity.instance. Any other type shows an expand toggle, whose
 * detail rows come from JobListTest.jobListInstance, and a Do button that calls startJobManager.
 * startJobManager saves the job into the "jobdata" preferences and fills the shared JobHelper. For
 * "delivery" it also groups related jobs. If "jobInfo" is then stored, it opens DoJob and finishes
 * the current activity.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListPickupDeliveryAdapter extends BaseAdapter {
    Activity context;
    private String type;
    private boolean isJobList;
    boolean isSmall;
    /**
     * One flag per job, all false. Its length is fixed at the array's length when the adapter is
     * built.
     */
    private boolean[] expandArray;
    private boolean isTodayJob = false;
    /**
     * When true, the first bind of position 0 starts that job as return-to-base and clears this
     * flag, so the start happens once.
     */
    public boolean isReturnToBaseJob;
    /**
     * Also scanned by getConsecutiveCourierDeliverAddress, which adds a "jobGroup" key to the
     * matching job objects inside it.
     */
    public JSONArray jobListArray;
    /**
     * Assigned only when delivery jobs are grouped.
     */
    SharedPreferences.Editor editorJobsData;

    /**
     * isTodayJob, isJobList, isSmall and isReturnToBaseJob stay false here. Outside acceptance
     * mode the Do button is therefore always hidden.
     */
    public JobListPickupDeliveryAdapter(Activity context, JSONArray jobListArray, String type) {
        this.context = context;
        this.jobListArray = jobListArray;
        this.type = type;
        expandArray = new boolean[jobListArray.length()];
        for (int i = 0; i < jobListArray.length(); i++)
            expandArray[i] = false;
    }

    /**
     * Same as the short constructor, but sets the three display flags. No job is started
     * automatically.
     */
    public JobListPickupDeliveryAdapter(Activity context, JSONArray jobListArray, String type, boolean isTodayJob, boolean isJobList, boolean isSmall) {
        this.context = context;
        this.jobListArray = jobListArray;
        this.type = type;
        this.isTodayJob = isTodayJob;
        this.isJobList = isJobList;
        this.isSmall = isSmall;
        expandArray = new boolean[jobListArray.length()];
        for (int i = 0; i < jobListArray.length(); i++)
            expandArray[i] = false;
    }

    /**
     * The only constructor that can set isReturnToBaseJob. It takes a JobListTest, which is stored
     * as the Activity context.
     */
    public JobListPickupDeliveryAdapter(JobListTest context, JSONArray jobListArray, String type, boolean isTodayJob, boolean isJobList, boolean isSmall, boolean isReturnToBaseJob) {
        this.context = context;
        this.jobListArray = jobListArray;
        this.type = type;
        this.isTodayJob = isTodayJob;
        this.isJobList = isJobList;
        this.isSmall = isSmall;
        this.isReturnToBaseJob = isReturnToBaseJob;
        expandArray = new boolean[jobListArray.length()];
        for (int i = 0; i < jobListArray.length(); i++)
            expandArray[i] = false;
    }

    @Override
    public int getCount() {
        return jobListArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, after logging to Crashlytics, when the position is out of range or the
        // entry is not a JSON object.
        try {
            return jobListArray.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than job identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's root element in XML are
            // not applied.
            convertView = inflater.inflate(R.layout.row_job, null);
            viewHolder = new ViewHolder();
            viewHolder.txtJobId = (TextView) convertView.findViewById(R.id.customer_id);
            viewHolder.txtJobReference = (TextView) convertView.findViewById(R.id.job_number);
            viewHolder.txtPickupAddress = (TextView) convertView.findViewById(R.id.pickup_address);
            viewHolder.txtDeliveryAddress = (TextView) convertView.findViewById(R.id.delivery_address);
            viewHolder.txtItems = (TextView) convertView.findViewById(R.id.item_description);
            viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComments);
            viewHolder.txtPickupTime = (TextView) convertView.findViewById(R.id.txt_pickup_time);
            viewHolder.txtDeliveryTime = (TextView) convertView.findViewById(R.id.txt_delivery_time);
            viewHolder.txtClientName = (TextView) convertView.findViewById(R.id.txt_client_name);
            viewHolder.llPickupTime = (LinearLayout) convertView.findViewById(R.id.ll_pickup_time);
            viewHolder.llDeliveryTime = (LinearLayout) convertView.findViewById(R.id.ll_delivery_time);
            viewHolder.llClientName = (LinearLayout) convertView.findViewById(R.id.ll_client_name);
            viewHolder.llJobDetail = (LinearLayout) convertView.findViewById(R.id.ll_job_detail);
            viewHolder.llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
            viewHolder.btnDo = (Button) convertView.findViewById(R.id.btn_do);
            viewHolder.btnDecline = (Button) convertView.findViewById(R.id.btn_decline);
            viewHolder.jobHeader = (RelativeLayout) convertView.findViewById(R.id.job_header);
            viewHolder.btnExpand = (ImageView) convertView.findViewById(R.id.iv_expand);
            viewHolder.ehlvJobDetail = (ExpandableHeightListView) convertView.findViewById(R.id.ehlv_job_detail);


            viewHolder.txtComment.setText("");
            // The holder is kept as the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txtItems.setText("");
            viewHolder.txtComment.setText("");
            // A job missing a key below must not show the previous job's text either.
            viewHolder.txtJobId.setText("");
            viewHolder.txtJobReference.setText("");
            viewHolder.txtPickupAddress.setText("");
            viewHolder.txtDeliveryAddress.setText("");
        }

        // Every getString below throws if its key is missing. That abandons the rest of the bind,
        // and the row is returned with only what was set before the failure.
        try {
            final JSONObject objJob = jobListArray.getJSONObject(position);
            final ViewHolder finalViewHolder = viewHolder;
            // Visibility, the expand icon and the expanded flag are reset on every bind, because a
            // recycled row may carry another job's expanded state.
            viewHolder.llPickupTime.setVisibility(View.GONE);
            viewHolder.llDeliveryTime.setVisibility(View.GONE);
            viewHolder.llClientName.setVisibility(View.GONE);
            viewHolder.ehlvJobDetail.setVisibility(View.GONE);
            viewHolder.llJobDetail.setVisibility(View.VISIBLE);
            viewHolder.btnExpand.setImageResource(R.drawable.btn_expand);
            viewHolder.isExpanded = false;
            String text = "Job ID :" + objJob.getString("idJobCustomer");
            viewHolder.txtJobId.setText(text);
            text = "Ref. " + objJob.getString("job_Number");
            viewHolder.txtJobReference.setText(text);

            text = objJob.getString("supplierCompany") + "\n" + objJob.getString("pickup_address");
            viewHolder.txtPickupAddress.setText(text);

            text = objJob.getString("customerCompany") + "\n" + objJob.getString("delivery_address");
            viewHolder.txtDeliveryAddress.setText(text);
            // matches("") is true only for an empty string, so blank notes hide the comment block
            // entirely.
            if (objJob.getString("Job_Notes").matches("")) {
                viewHolder.llComment.setVisibility(View.GONE);
            } else {
                viewHolder.llComment.setVisibility(View.VISIBLE);
                viewHolder.txtComment.setText(objJob.getString("Job_Notes"));
            }
            String strItemDesc = objJob.getString("Item_Description");
            // split drops trailing empty pieces. "Box,Pallet,Crate,Bag" gives 4 parts and gets the
            // down arrow, while "A,B,C," gives 3 and gets none.
            final String arrayDesc[] = strItemDesc.split(",");
            if (arrayDesc.length > 3) {
                viewHolder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
            } else {
                viewHolder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Each comma becomes a line break and the text is rendered as HTML, so any markup in
            // descriptions is interpreted. With three lines allowed, only the first three items
            // show until the text is tapped.
            strItemDesc = strItemDesc.replace(",", "<br>");
            viewHolder.txtItems.setText(Html.fromHtml(strItemDesc));
            viewHolder.isItemClicked = false;
            viewHolder.txtItems.setMaxLines(3);
            // A tap switches between three lines and unlimited lines. The arrow icon flips only
            // when there are more than three items.
            viewHolder.txtItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle state is kept in the ViewHolder, not per job, and each bind
                    // starts it collapsed.
                    if (finalViewHolder.isItemClicked) {
                        if (arrayDesc.length > 3) {
                            finalViewHolder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                        }
                        finalViewHolder.txtItems.setMaxLines(3);
                        finalViewHolder.isItemClicked = false;
                    } else {
                        if (arrayDesc.length > 3) {
                            finalViewHolder.txtItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                        }
                        finalViewHolder.txtItems.setMaxLines(Integer.MAX_VALUE);
                        finalViewHolder.isItemClicked = true;
                    }
                }
            });
            // The type must be exactly "JobAcceptance", because matches needs the whole string to
            // match. This mode uses a white-on-accept header and never shows the expand toggle.
            if (type.matches("JobAcceptance")) {
                viewHolder.btnExpand.setVisibility(View.GONE);
                viewHolder.jobHeader.setBackgroundResource(R.drawable.jobtitlebackground_accept);
                viewHolder.txtJobId.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.txtJobReference.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.llClientName.setVisibility(View.VISIBLE);
                viewHolder.txtClientName.setText(objJob.getString("clientName"));
                // Each time block is shown only when its time string is non-empty, though both
                // texts are set either way.
                if (objJob.getString("timePickup").matches("")) {
                    viewHolder.llPickupTime.setVisibility(View.GONE);
                } else {
                    viewHolder.llPickupTime.setVisibility(View.VISIBLE);
                }
                if (objJob.getString("timeDelivery").matches("")) {
                    viewHolder.llDeliveryTime.setVisibility(View.GONE);
                } else {
                    viewHolder.llDeliveryTime.setVisibility(View.VISIBLE);
                }

                String timePickup = objJob.getString("timePickup");
                String timeDelivery = objJob.getString("timeDelivery");
                viewHolder.txtPickupTime.setText(timePickup);
                viewHolder.txtDeliveryTime.setText(timeDelivery);

                // Only the Accept button is hidden in a job list; Decline below stays visible.
                if (isJobList) {
                    viewHolder.btnDo.setVisibility(View.GONE);
                }
                viewHolder.btnDo.setBackgroundColor(context.getResources().getColor(R.color.greenJobTitle));
                viewHolder.btnDo.setText("Accept");
                viewHolder.btnDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes status "1" for Accept ("0" for Decline below) with the job and
                        // its row position to the static JobAcceptanceActivity.instance.
                        JobAcceptanceActivity.instance.jobAcceptanceStatus("1", objJob, position);
                    }
                });

                viewHolder.btnDecline.setVisibility(View.VISIBLE);
                viewHolder.btnDecline.setText("Decline");
                viewHolder.btnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JobAcceptanceActivity.instance.jobAcceptanceStatus("0", objJob, position);
                    }
                });
            } else {
                // Expand mode: the Decline button is hidden further down, and the Do button starts
                // the job.
                viewHolder.btnExpand.setVisibility(View.VISIBLE);
                viewHolder.btnExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The expanded flag is kept on the row's holder, which getView resets
                            // together with the row's look.
                            if (!finalViewHolder.isExpanded) {
                                finalViewHolder.isExpanded = true;
                                finalViewHolder.btnExpand.setImageResource(R.drawable.btn_minimize);
                                JobListTest jobListInstance = JobListTest.jobListInstance;
                                // The detail rows are rebuilt from JobListTest.jobListInstance on
                                // every expand. A null instance throws inside this try and is only
                                // logged. The detail list then replaces the summary block.
                                ArrayList<RowJobListExpandedData> manageExpandData = jobListInstance.initializeExpandedJob(objJob);
                                JobListDetailAdapter detailAdapter = new JobListDetailAdapter(context, manageExpandData);
                                finalViewHolder.ehlvJobDetail.setAdapter(detailAdapter);
                                finalViewHolder.ehlvJobDetail.setVisibility(View.VISIBLE);
                                finalViewHolder.llJobDetail.setVisibility(View.GONE);
                                finalViewHolder.ehlvJobDetail.setExpanded(true);
                            } else {
                                finalViewHolder.isExpanded = false;
                                finalViewHolder.llJobDetail.setVisibility(View.VISIBLE);
                                finalViewHolder.btnExpand.setImageResource(R.drawable.btn_expand);
                                finalViewHolder.ehlvJobDetail.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
                // courierShadow is read through MyHelper.checkStringIsNull with "0" passed as the
                // default.
                String courierShadowValue = MyHelper.checkStringIsNull(objJob, "courierShadow", "0");
                // Read with getString, so a job without "depot_address" aborts the bind here and
                // gets no header style or buttons.
                String depotAddress = objJob.getString("depot_address");
                // Header priority is: completed (the key merely present, any value) first, then
                // courierShadow "1", then depot address non-empty (courier style) or empty
                // (plain). isSmall picks the small variant of each. A completed shadow job is
                // therefore green.
                if (objJob.has("isJobCompleted")) {
                    if (isSmall) {
                        viewHolder.jobHeader.setBackgroundResource(R.drawable.shape_oval_green_small);
                    } else {
                        viewHolder.jobHeader.setBackgroundResource(R.drawable.shape_oval_green);
                    }
                } else {
                    if (courierShadowValue.matches("1")) {
                        if (isSmall) {
                            viewHolder.jobHeader.setBackgroundResource(R.drawable.shape_oval_couriershadow_small);
                        } else {
                            viewHolder.jobHeader.setBackgroundResource(R.drawable.shape_oval_couriershadow);
                        }
                    } else {
                        if (isSmall) {
                            if (depotAddress.matches("")) {
                                viewHolder.jobHeader.setBackgroundResource(R.drawable.job_header_background_small);

                            } else {
                                viewHolder.jobHeader.setBackgroundResource(R.drawable.jobtitlebackground_courier_small);
                            }
                        } else {
                            if (depotAddress.matches("")) {
                                viewHolder.jobHeader.setBackgroundResource(R.drawable.jobtitlebackground);

                            } else {
                                viewHolder.jobHeader.setBackgroundResource(R.drawable.jobtitlebackground_courier);
                            }
                        }
                    }
                }

                // A depot address gives the Do button a flat courier colour. Otherwise it uses the
                // selector background.
                if (!depotAddress.matches("")) {
                    viewHolder.btnDo.setBackgroundColor(context.getResources().getColor(R.color.courierJob));
                } else {
                    viewHolder.btnDo.setBackgroundResource(R.drawable.selector_btn);
                }

                viewHolder.btnDecline.setVisibility(View.GONE);
                // Do shows only when courierShadow is not "1", the list is not a job list, and
                // isTodayJob is true. Every other combination hides it.
                if (courierShadowValue.matches("1")) {
                    viewHolder.btnDo.setVisibility(View.GONE);
                } else {
                    if (!isJobList) {
                        viewHolder.btnDo.setVisibility(isTodayJob ? View.VISIBLE : View.GONE);
                    } else {
                        viewHolder.btnDo.setVisibility(View.GONE);
                    }
                }

                // Only an exact "pickup" type gives "Pickup Job". Any other type, including
                // "delivery", shows "Deliver Job".
                viewHolder.btnDo.setText(type.matches("pickup") ? "Pickup Job" : "Deliver Job");
                viewHolder.btnDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startJobManager(objJob, false);
                    }
                });
            }
            // Runs during getView, after the row is styled. It is skipped if any key lookup above
            // threw. Clearing the flag stops later rebinds of row 0 from starting the job again.
            if (isReturnToBaseJob && position == 0) {
                startJobManager(objJob, true);
                isReturnToBaseJob = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return convertView;
    }

    /**
     * Runs in a fixed order: the shared JobHelper is refetched, the job is saved, and
     * fragmentLocation is set to this adapter's type. Group data follows for delivery only, and
     * then the preference check decides whether DoJob opens.
     */
    public void startJobManager(JSONObject objJob, boolean isReturnToBase) {
        try {
            JobHelper.instance = null;
            JobHelper obj = JobHelper.getInstance();
            SharedPreferences pref = context.getSharedPreferences("jobdata", Activity.MODE_PRIVATE);
            JobDetailDataManager jobDetailDataManager = new JobDetailDataManager(context);
            jobDetailDataManager.saveJobToSharedPrefs(objJob, isReturnToBase, false, true);
            obj.fragmentLocation = type;
            // Only exact "delivery" groups jobs. A failure in grouping is printed but not sent to
            // Crashlytics, and the launch check still runs. isGroupJob is set only when at least
            // one job matched, and the job itself counts if its own status_pickup is "1".
            if (type.matches("delivery")) {
                try {
                    obj.objGroupJobsAddress = new JSONArray();
                    obj.objGroupJobsAddress = getConsecutiveCourierDeliverAddress(obj, objJob);
                    if (obj.objGroupJobsAddress.length() > 0)
                        obj.isGroupJob = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This preferences object was obtained before the save and the grouping, yet sees
            // their applied edits. DoJob opens only if some step stored "jobInfo".
            if (pref.contains("jobInfo")) {
                Intent intent = new Intent(context, DoJob.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The extra is always false. Group details reach DoJob through JobHelper's fields
                // and the "isGroupJob" preference.
                intent.putExtra("isGroupJob", false);
                MyHelper.isConfirmationChecked = false;
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // The list activity is finished, so returning from DoJob does not land back on it.
                context.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Scans every job in jobListArray, not only neighbours, for the same Customer_LocationId and a
     * status_pickup of "1". Each match adds a supplier entry and a customer entry. The chosen
     * job's location id is applied as a regular expression by matches.
     */
    private JSONArray getConsecutiveCourierDeliverAddress(JobHelper obj, JSONObject objJob) {

        JSONArray objGroupAddress = new JSONArray();
        try {
            String customerLocationId = objJob.getString("Customer_LocationId");
            String jobId = objJob.getString("idJobCustomer");
            JSONObject objGroupJob = new JSONObject();
            JSONObject supplierJSONObject, customerJSONObject;
            obj.arrayConsecutiveDelivery = new JSONArray();
            for (int i = 0; i < jobListArray.length(); i++) {
                supplierJSONObject = new JSONObject();
                customerJSONObject = new JSONObject();
                JSONObject completeJSONObject = jobListArray.getJSONObject(i);
                if (completeJSONObject.getString("Customer_LocationId").matches(customerLocationId) &&
                        completeJSONObject.getString("status_pickup").matches("1")) {
                    supplierJSONObject.put("supplierCompany", completeJSONObject.getString("supplierCompany"));
                    supplierJSONObject.put("address", completeJSONObject.getString("Supplier_Address"));
                    supplierJSONObject.put("job_items", completeJSONObject.getString("job_items"));
                    supplierJSONObject.put("idJobCustomer", completeJSONObject.getString("idJobCustomer"));
                    supplierJSONObject.put("address_type", "supplier");
                    supplierJSONObject.put("address_status", "1");
                    supplierJSONObject.put("address_comment", "");
                    // Order values come from the list index, so gaps are kept. Matches at indexes
                    // 1 and 4 get orders 2, 3, 8 and 9, keeping list order for pickups before
                    // deliveries. Supplier entries start with address_status "1" and customer
                    // entries with "0".
                    supplierJSONObject.put("order", i * 2);
                    supplierJSONObject.put("address_id", completeJSONObject.getString("Supplier_LocationId"));
                    supplierJSONObject.put("jobGroup", jobId);

                    customerJSONObject.put("customerCompany", completeJSONObject.getString("customerCompany"));
                    customerJSONObject.put("address", completeJSONObject.getString("Customer_Address"));
                    customerJSONObject.put("job_items", completeJSONObject.getString("job_items"));
                    customerJSONObject.put("idJobCustomer", completeJSONObject.getString("idJobCustomer"));
                    customerJSONObject.put("address_type", "customer");
                    customerJSONObject.put("address_status", "0");
                    customerJSONObject.put("address_comment", "");
                    customerJSONObject.put("order", (i * 2) + 1);
                    customerJSONObject.put("address_id", completeJSONObject.getString("Customer_LocationId"));
                    customerJSONObject.put("jobGroup", jobId);

                    completeJSONObject.put("jobGroup", jobId);
                    // Keys run "0", "1", "2"… in match order, because each key is the map's size
                    // before the insert.
                    objGroupJob.put("" + objGroupJob.length(), completeJSONObject);

                    objGroupAddress.put(supplierJSONObject);
                    objGroupAddress.put(customerJSONObject);

                    obj.arrayConsecutiveDelivery.put(completeJSONObject.getString("idJobCustomer"));
                }
            }

            // Written even when nothing matched, so "isGroupJob" becomes true with empty group
            // arrays. This overwrites the "jobInfo" that saveJobToSharedPrefs stored, now with
            // "jobGroup" added. Each value is applied on its own.
            editorJobsData = context.getSharedPreferences("jobdata", Activity.MODE_PRIVATE).edit();

            objJob.put("jobGroup", jobId);
            editorJobsData.putString("jobInfo", "" + objJob).apply();
            editorJobsData.putString("groupJobInfo", objGroupJob + "").apply();
            editorJobsData.putBoolean("isGroupJob", true).apply();
            editorJobsData.putString("objGroupJobsAddress", objGroupAddress + "").apply();
            obj.objGroupJob = new JSONObject();
            obj.objGroupJob = objGroupJob;


        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // If a key is missing mid-scan, the entries gathered so far are returned and none of the
        // preferences above are written.
        return objGroupAddress;
    }

    /**
     * Holds a row's views plus two per-row toggles: item text expanded and job detail expanded.
     */
    private class ViewHolder {
        boolean isItemClicked = false, isExpanded = false;
        TextView txtJobReference, txtJobId, txtDeliveryAddress, txtPickupAddress, txtItems, txtPickupTime, txtDeliveryTime, txtClientName, txtComment;
        LinearLayout llPickupTime, llDeliveryTime, llClientName, llComment, llJobDetail;
        Button btnDo, btnDecline;
        RelativeLayout jobHeader;
        ImageView btnExpand;
        ExpandableHeightListView ehlvJobDetail;


    }
}
