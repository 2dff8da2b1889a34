package com.zalvalor.trackn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.util.ExpandableHeightExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {

    ExpandableHeightExpandableListView joblist;

    boolean isTodayJob = true;

    boolean isOldJobs = false;

    boolean isJobList = false;

    boolean heldJobFlag = false;

    boolean isSmall = false;

    JSONObject groupJobDetailObject;
    JSONObject jFinalJobResult;

    TextView txtGroupJobCount;

    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        JSONObject objGroupJob;
        JSONArray objGroupAddress;
        RelativeLayout groupIndicatorlayout;

        boolean isCompleted = true;

        @Override
        public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int jobGroupID = 0;

            try {
                // Each entry of jFinalJobResult is keyed by the group position as a string, and
                // its first job sits under "0". An empty jobGroup marks a job that is not part of
                // a group.
                String jobGroupStr = jFinalJobResult.getJSONObject(i + "")
                        .getJSONObject("0").getString("jobGroup");
                if(jobGroupStr.isEmpty()){
                    jobGroupID = 0;
                }else {
                    jobGroupID = Integer.parseInt(jobGroupStr);
                    if (groupJobDetailObject.has(jobGroupStr)) {
                        objGroupAddress = groupJobDetailObject.getJSONArray(jobGroupStr);
                    }
                    objGroupJob = jFinalJobResult.getJSONObject(i + "");
                }
            } catch (NumberFormatException | JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            View headerView;
            // Ungrouped jobs get an empty transparent header and are force-expanded so that their
            // child rows show without a title strip.
            if (jobGroupID == 0) {
                LinearLayout emptyJobDetailContainer = new LinearLayout(JobListTest.this);
                emptyJobDetailContainer.setBackgroundColor(Color.TRANSPARENT);
                headerView = emptyJobDetailContainer;
                joblist.expandGroup(i);
            } else {
                // A fresh header is inflated on every call, so adding views in
                // setupGroupIndicatorView never stacks duplicates onto a reused view.
                headerView = inflater.inflate(R.layout.group_job, null);
                LinearLayout groupTitleStrip = headerView.findViewById(R.id.group_titlebar);
                // This must be set before setupGroupIndicatorView, which adds its views to this
                // layout.
                groupIndicatorlayout = headerView.findViewById(R.id.group_title);
                if(heldJobFlag){
                    groupTitleStrip.setBackground(getResources().getDrawable(R.drawable.jobgrouptitlebackground_held));
                }else{
                   groupTitleStrip.setBackground(getResources().getDrawable(R.drawable.jobgrouptitlebackground));
                }
                setupGroupIndicatorView(i);
            }
            return headerView;
        }

        /**
         * Builds the title, job counter and do button for a grouped header and styles them for the
         * held or normal state.
         */
        private void setupGroupIndicatorView(final int gPos) {
            TextView txtGroupTitle = new TextView(JobListTest.this);

            // This activity field is overwritten by every group header built, so it ends up
            // holding the most recently built counter.
            txtGroupJobCount = new TextView(JobListTest.this);

            ImageView groupDoButton = new ImageView(JobListTest.this);

            LayoutParams groupButtonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            groupButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            groupButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupButtonParam.setMargins(0, 0, 0, 10);

            LayoutParams groupTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            groupTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            groupTitleParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupTitleParam.setMargins(20, 20, 10, 20);

            LayoutParams groupCounterParam = new LayoutParams(33,33);
            groupCounterParam.setMargins(15,0,0,0);
            txtGroupJobCount.setTextSize(11);
            if (isSmall) {

                groupButtonParam.setMargins(0, 20, 0, 0);

                groupTitleParam.setMargins(-2, -2, -2, -2);
                txtGroupTitle.setTextSize(12);

                // The layout params are replaced here, so the rules below must come after this
                // branch to apply in both sizes.
                groupCounterParam = new LayoutParams(100,100);
                groupCounterParam.setMargins(10,0,0,0);
                txtGroupJobCount.setGravity(Gravity.CENTER);
                txtGroupJobCount.setTextSize(10);
            }

            txtGroupTitle.setLayoutParams(groupTitleParam);
            txtGroupTitle.setTypeface(null, Typeface.BOLD);
            txtGroupTitle.setText("Group Job");

            groupCounterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            groupCounterParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupCounterParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            txtGroupJobCount.setLayoutParams(groupCounterParam);
            txtGroupJobCount.setTypeface(null, Typeface.BOLD);

            // The count shown is the number of children minus one. For example, 5 children gives
            // 4.
            int totalGroupCount = Integer.parseInt(getChildrenCount(gPos) - 1 + "");

            String groupJobCount = String.valueOf(totalGroupCount);

            //If joblist then divide job group count with the value 2
            if(isJobList && !isCompleted){

                // Integer division rounds down. For example, 4 gives 2 and 5 also gives 2.
                int count = totalGroupCount / 2;
                groupJobCount = String.valueOf(count);
            }

            txtGroupJobCount.setText(groupJobCount);
            txtGroupJobCount.setGravity(Gravity.CENTER);

            groupDoButton.setLayoutParams(groupButtonParam);

            if(heldJobFlag) {
                groupDoButton.setBackground(getResources().getDrawable(R.drawable.btndo_hold_selector));
                txtGroupTitle.setTextColor(getResources().getColor(R.color.black));

                txtGroupJobCount.setBackground(getResources().getDrawable(R.drawable.group_job_counter_black));
                txtGroupJobCount.setTextColor(getResources().getColor(R.color.black));
            }else{
                groupDoButton.setBackground(getResources().getDrawable(R.drawable.btndo_selector));
                txtGroupTitle.setTextColor(getResources().getColor(R.color.white));

                txtGroupJobCount.setBackground(getResources().getDrawable(R.drawable.group_job_counter));
                txtGroupJobCount.setTextColor(getResources().getColor(R.color.white));
            }

            groupDoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group position is passed to the task as a string.
                    new GroupDoJobAsynsTask(false).execute(gPos + "");
                }
            });

            groupIndicatorlayout.addView(txtGroupTitle);
            groupIndicatorlayout.addView(txtGroupJobCount);
            groupIndicatorlayout.addView(groupDoButton);

            //Group do button is only shown for today's or old jobs
            if(!isTodayJob && !isOldJobs){
                groupDoButton.setVisibility(View.GONE);
            }

            // This check runs last, so in the job list the button stays INVISIBLE and keeps its
            // space even when the rule above set it to GONE.
            if(isJobList){
                groupDoButton.setVisibility(View.INVISIBLE);
            }
        }

    }

}
