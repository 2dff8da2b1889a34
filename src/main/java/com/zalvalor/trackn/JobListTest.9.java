package com.zalvalor.trackn;
import android.content.Intent;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.adapters.JobListDetailAdapter;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.util.ExpandableHeightListView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {

    public static JobListTest jobListInstance;
    boolean isTodayJob = true, isOldJobs = false;
    JSONObject actualJFinalJobResult;

    JSONObject jFinalJobResult;
    JSONArray jsonJobDetails = null;
    boolean isJobList = false, heldJobFlag = false;
    boolean isSmall = false;
    int preLoaded = 0;
    String depotAddress = "";

    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private void setupChildView(final View convertView, final int type, final int groupPosition, final int childPosition) {

            JSONObject jobInfo = null;
            RelativeLayout job_header = (RelativeLayout) convertView.findViewById(R.id.job_header);
            TextView job_number = (TextView) convertView.findViewById(R.id.job_number);
            TextView pickup_address = (TextView) convertView.findViewById(R.id.pickup_address);
            TextView delivery_address = (TextView) convertView.findViewById(R.id.delivery_address);
            TextView job_date = (TextView) convertView.findViewById(R.id.job_date);
            TextView item_description = (TextView) convertView.findViewById(R.id.item_description);
            TextView txtComments = (TextView) convertView.findViewById(R.id.txtComments);
            LinearLayout llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
            TextView customer_id = (TextView) convertView.findViewById(R.id.customer_id);
            TextView txt_pickup_time = (TextView) convertView.findViewById(R.id.txt_pickup_time);
            TextView txt_delivery_time = (TextView) convertView.findViewById(R.id.txt_delivery_time);
            LinearLayout ll_pickup_time = (LinearLayout) convertView.findViewById(R.id.ll_pickup_time);
            LinearLayout ll_delivery_time = (LinearLayout) convertView.findViewById(R.id.ll_delivery_time);
            LinearLayout ll_client_name = (LinearLayout) convertView.findViewById(R.id.ll_client_name);
            final ImageView btnExpand = (ImageView) convertView.findViewById(R.id.iv_expand);
            ll_client_name.setVisibility(View.GONE);


            try {
                // jFinalJobResult is keyed by group position and then child position, both as
                // strings. For example, group 1, child 0 reads key "1" and then key "0".
                jobInfo = jFinalJobResult.getJSONObject("" + groupPosition).getJSONObject("" + childPosition);

                if (!jobInfo.has("timePickup")) ll_pickup_time.setVisibility(View.GONE);
                else if (!jobInfo.getString("timePickup").matches(""))
                    txt_pickup_time.setText(jobInfo.getString("timePickup"));
                else ll_pickup_time.setVisibility(View.GONE);


                if (!jobInfo.has("timeDelivery")) ll_delivery_time.setVisibility(View.GONE);
                else if (!jobInfo.getString("timeDelivery").matches(""))
                    txt_delivery_time.setText(jobInfo.getString("timeDelivery"));
                else ll_delivery_time.setVisibility(View.GONE);


                // These fields belong to the activity, not the row. The Start button block at the
                // end of this method reads them, so they hold this child's values only if parsing
                // got this far without an exception.
                depotAddress = jobInfo.getString("depot_address");
                preLoaded = Integer.parseInt(jobInfo.getString("pre_loaded"));
                String courierShadow = MyHelper.checkStringIsNull(jobInfo, "courierShadow", "0");


                // The header background goes by precedence: completed, then held, then courier
                // shadow "1", then preloaded 1, then a non-empty depot address, then the default.
                // isSmall only picks the small variant of each drawable.
                if (jobInfo.has("isJobCompleted")) {
                    job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_green_small : R.drawable.shape_oval_green);
                } else {
                    if (heldJobFlag) {
                        job_header.setBackgroundResource(R.drawable.jobtitlebackground_held);
                    } else {
                        if (courierShadow.matches("1"))
                            job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_couriershadow_small : R.drawable.shape_oval_couriershadow);
                        else if (preLoaded == 1)
                            job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_orange_small : R.drawable.shape_oval_orange);
                        else if (!depotAddress.matches(""))
                            job_header.setBackgroundResource(isSmall ? R.drawable.jobtitlebackground_courier_small : R.drawable.jobtitlebackground_courier);
                        else
                            job_header.setBackgroundResource(isSmall ? R.drawable.job_header_background_small : R.drawable.jobtitlebackground);
                    }
                }


                // A project_id above 0 shows the project reference. Otherwise the job number is
                // shown.
                if (Integer.parseInt(jobInfo.getString("project_id")) > 0) {
                    if (jobInfo.getString("project_reference") != null) {
                        job_number.setText("Project Ref: " + jobInfo.getString("project_reference"));
                    }
                } else {
                    job_number.setText("Job Ref: " + jobInfo.getString("job_Number"));
                }

                pickup_address.setText(Html.fromHtml(jobInfo.getString("supplierCompany") + "<br>" + jobInfo.getString("Supplier_Address")));
                delivery_address.setText(Html.fromHtml(jobInfo.getString("customerCompany") + "<br>" + jobInfo.getString("Customer_Address")));

                // Job items are shown before pickup when present, otherwise the item description
                String description;
                // Before pickup, a non-empty job_items list takes the place of Item_Description.
                if (jobInfo.getString("status_pickup").matches("0") && !jobInfo.getString("job_items").matches(""))
                    description = jobInfo.getString("job_items");
                else
                    description = jobInfo
                            .getString("Item_Description");

                // Both toggle flags are reset on every bind so the first tap on a reused row
                // expands its text.
                isItemClicked[0] = false;
                isItemClicked[1] = false;
                // Item Description text
                manageTextOnTextView(description, item_description, 0, ",");

                // User notes text
                String comments = jobInfo.getString("Job_Notes");
                if (!comments.matches("")) {
                    llComment.setVisibility(View.VISIBLE);
                    // Phone numbers in the notes become tappable links.
                    manageTextOnTextView(comments, txtComments, 1, "\r\n");
                    Linkify.addLinks(txtComments, Linkify.PHONE_NUMBERS);
                } else {
                    llComment.setVisibility(View.GONE);
                }


                customer_id.setText("Job ID: " + jobInfo.getString("Job_CustomerId"));
                // The job date is shown only for old jobs, and only when ausTimeJobDate is
                // present.
                if (isOldJobs) {
                    job_date.setVisibility(View.VISIBLE);
                    if (jobInfo.has("ausTimeJobDate")) {
                        job_date.setText(jobInfo.getString("ausTimeJobDate"));
                    }
                } else {
                    job_date.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            final ExpandableHeightListView ehlvJobDetail = (ExpandableHeightListView) convertView.findViewById(R.id.ehlv_job_detail);
            final LinearLayout ll_job_detail = (LinearLayout) convertView.findViewById(R.id.ll_job_detail);

            // This copy is null if reading the job failed. The click listener then throws, and its
            // catch of Exception absorbs it.
            final JSONObject finalObjectJob1 = jobInfo;

            // Each bind starts from the collapsed detail view, whatever status_expand holds.
            ll_job_detail.setVisibility(View.VISIBLE);
            ehlvJobDetail.setVisibility(View.GONE);
            btnExpand.setImageResource(R.drawable.btn_expand);
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The expand state is stored as "0" or "1" in the job's own JSON object,
                        // so it travels with that job. A missing key throws, and the catch below
                        // handles it.
                        if (finalObjectJob1.getString("status_expand").matches("0")) {
                            finalObjectJob1.put("status_expand", "1");
                            btnExpand.setImageResource(R.drawable.btn_minimize);
                            ArrayList<RowJobListExpandedData> rowJobListExpandedDatas = jobListInstance.initializeExpandedJob(finalObjectJob1);
                            JobListDetailAdapter jobListDetailAdapter = new JobListDetailAdapter(JobListTest.this, rowJobListExpandedDatas);
                            ehlvJobDetail.setAdapter(jobListDetailAdapter);
                            ehlvJobDetail.setVisibility(View.VISIBLE);
                            ll_job_detail.setVisibility(View.GONE);
                            ehlvJobDetail.setExpanded(true);
                        } else {
                            finalObjectJob1.put("status_expand", "0");
                            ll_job_detail.setVisibility(View.VISIBLE);
                            btnExpand.setImageResource(R.drawable.btn_expand);
                            ehlvJobDetail.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            // Only rows of type 0 carry the Start Job button.
            if (type == 0) {
                Button btn_do = (Button) convertView.findViewById(R.id.btn_do);
                if (heldJobFlag) {
                    btn_do.setBackgroundResource(R.drawable.btndo_hold_selector);
                } else if (preLoaded == 1) {
                    btn_do.setBackgroundColor(getResources().getColor(R.color.preLoadedJobColor));
                    btn_do.setText("Start Job");
                    customer_id.setTextColor(getResources().getColor(R.color.white));
                    job_number.setTextColor(getResources().getColor(R.color.white));
                } else if (!depotAddress.matches("")) {
                    btn_do.setBackgroundColor(getResources().getColor(R.color.courierJob));
                    btn_do.setText("Start Job");

                } else {
                    btn_do.setBackgroundResource(R.drawable.selector_btn);
                    btn_do.setText("Start Job");
                }
                String courierShadow = MyHelper.checkStringIsNull(jobInfo, "courierShadow", "0");
                // The button is hidden when the list shows neither today's nor old jobs, in
                // job-list mode, or for courier-shadow jobs. The click listener is still attached.
                if ((!isTodayJob && !isOldJobs) || isJobList || courierShadow.matches("1")) {
                    btn_do.setVisibility(View.GONE);
                }

                btn_do.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            // The job is looked up again at click time from the current
                            // jFinalJobResult, using the positions captured when the row was
                            // bound.
                            final JSONObject tempJob = jFinalJobResult.getJSONObject("" + groupPosition).getJSONObject("" + childPosition);
                            boolean isPreLoaded = false;

                            // Preloaded means pre_loaded is "1" and pickup has not happened yet
                            // (status_pickup "0").
                            if (tempJob.getString("pre_loaded").matches("1") && tempJob.getString("status_pickup").matches("0"))
                                isPreLoaded = true;
                            boolean doJobFlag = false;
                            if (isPreLoaded) {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date jobDate = sdf.parse(tempJob.getString("Job_Date"));
                                    Date currentDate = sdf.parse(MyHelper.getDate());
                                    // A preloaded job dated after today can start only when every
                                    // job in jsonJobDetails is preloaded and not yet picked up.
                                    // Dates are parsed as yyyy-MM-dd, so the time of day is
                                    // ignored.
                                    if (jobDate.compareTo(currentDate) > 0) {

                                        for (int i = 0; i < jsonJobDetails.length(); i++) {

                                            if (jsonJobDetails.getJSONObject(i).getString("pre_loaded").matches("0") ||
                                                    jsonJobDetails.getJSONObject(i).getString("status_pickup").matches("1")) {
                                                doJobFlag = true;
                                                Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD, Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }

                            } else if (tempJob.getString("pre_loaded").matches("0")) {
                                for (int i = 0; i < jsonJobDetails.length(); i++) {

                                    if (!tempJob.getString("Job_CustomerId").matches(jsonJobDetails.getJSONObject(i).getString("Job_CustomerId"))) {
                                        if (jsonJobDetails.getJSONObject(i).getString("pre_loaded").matches("1") &&
                                                jsonJobDetails.getJSONObject(i).getString("status_pickup").matches("1")) {
                                            doJobFlag = true;
                                            Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD_START, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                    }

                                }
                            }


                            if (!doJobFlag) {
                                JobHelper.instance = null;
                                JobDetailDataManager jobDataManager = new JobDetailDataManager(jobListInstance);
                                // The third argument is true when actualJFinalJobResult has more
                                // than one top-level key. For example, two groups give true and
                                // one group gives false.
                                jobDataManager.saveJobToSharedPrefs(tempJob, false, actualJFinalJobResult
                                        .length() > 1, false);

                                Intent intent = new Intent(JobListTest.this, DoJob.class);
                                // CLEAR_TOP together with finish() below removes this list from
                                // the back stack once DoJob opens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("isGroupJob", false);
                                MyHelper.isConfirmationChecked = false;
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }


                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Index 0 is the item description and index 1 is the user notes. These two flags are
         * shared by every child row of this adapter.
         */
        boolean isItemClicked[] = new boolean[2];

        // index: 0 for item description, 1 for user notes
        private void manageTextOnTextView(final String text, final TextView textView, final int index, final String token) {
            // Splitting on commas counts the displayed lines. For example, "a,b,c,d" gives 4
            // parts, which is more than 3, so the expand arrow is shown. Trailing empty parts are
            // dropped by split.
            final String[] arrayDesc = text.split(",");
            if (arrayDesc.length > 3) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Each comma becomes a line break, so every comma-separated part appears on its own
            // line.
            textView.setText(Html.fromHtml(text.replace(",", "<br>")));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap toggles between 3 visible lines and unlimited lines. The arrow only
                    // changes when there are more than 3 parts.
                    if (isItemClicked[index]) {
                        if (arrayDesc.length > 3) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                        }
                        textView.setMaxLines(3);
                        isItemClicked[index] = false;
                    } else {
                        if (arrayDesc.length > 3) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                        }
                        textView.setMaxLines(Integer.MAX_VALUE);
                        isItemClicked[index] = true;
                    }
                }
            });
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions, which is why hasStableIds reports false.
            return childPosition;
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


}
