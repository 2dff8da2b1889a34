/*
 * Shows a group of courier jobs as an ordered road map of supplier and customer addresses, and
 * opens the pickup or delivery screen for a tapped stop. onActivityCreated reads the group's jobs
 * and addresses from the "jobdata" SharedPreferences, reorders them by the stored road map, and
 * gives the merged address array to RoadMapListViewAdapter, which draws one colored row per
 * address. A tap checks the stop's status against its job's supplier address, writes the chosen
 * job and index back to the preferences and JobHelper, and replaces the fragment. The address
 * list, the job object and the preferences are fields shared by these callbacks and by the
 * push-notification refresh.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.JobListDetailAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAttach wires the listener before onCreateView finds the views, and onActivityCreated then
 * loads the data, sets the adapter and installs the click handlers, so the list is empty and inert
 * until that last step has run.
 */
public class JobRoadMapFragment extends BaseFragment {

    /**
     * footer, btnBack and btnComment belong to the host activity's layout, not to this fragment's
     * view, so other screens share them.
     */
    LinearLayout footer;
    ImageButton btnBack, btnComment;
    ListView roadMapListview;
    /**
     * Group jobs, read elsewhere with keys ""+i, so each lookup expects the keys to be the strings
     * "0" to length-1; a gap in those keys throws JSONException.
     */
    JSONObject objGroupJob;
    /**
     * Addresses shown in the list, one JSON object per row; after onActivityCreated it is in road
     * map order, and every row position indexes into it.
     */
    JSONArray objGroupJobsAddress;
    int previousIndex=0;
    String fragmentName;
    RoadMapListViewAdapter adapter;
    Activity activity;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Filled by searchConsecutiveAddresses and passed to JobHelper and the preferences when a
     * delivery is opened; it is created once per fragment instance.
     */
    JSONArray consecutiveDeliverylist=new JSONArray();
    /**
     * Set in onActivityCreated to the instance that most recently ran it.
     */
    static JobRoadMapFragment roadMapInstance;
    JobHelper jobHelper;
    /**
     * Null unless the host activity implements GroupEventListener, as checked in onAttach.
     */
    private GroupEventListener listener;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_road_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);

        initializeViews(rootView);

        return rootView;
    }


    private void initializeViews(View rootView) {
        // These three lookups go through getActivity(), so the host must already contain
        // job_footer, btn_back and btn_comment when the view is created; only the list comes from
        // this fragment's own layout.
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        roadMapListview = (ListView) rootView.findViewById(R.id.road_map_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same string that getCurrentFragmentName returns, recorded globally as the visible
        // screen.
        AppConstants.curFragmentName = "ROAD_MAP_FRAGMENT";
        roadMapInstance = this;
        footer.removeAllViews();
        jobHelper = JobHelper.getInstance();
        // Caller name that the back button passes to onBack to choose which screen to restore.
        fragmentName = DoJob.instance.getBackFromComment();
        activity = getActivity();
        pref = activity.getSharedPreferences("jobdata", 0);
        editor = pref.edit();
        previousIndex=pref.getInt("selected_index_group", 0);
        btnComment.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoJob.instance.fab_HeaderMenu.setVisibility(View.VISIBLE);
                onBack(fragmentName);
            }
        });


        try {
            objGroupJobsAddress = new JSONArray(pref.getString("objGroupJobsAddress", "[]"));
            objGroupJob = new JSONObject(pref.getString("groupJobInfo", ""));
            JSONObject objGroupJobRoadMap = new JSONObject(pref.getString("groupJobInfoRoadMap", ""));

            // For each road map job whose courierShadow check gives "0", objGroupJob is scanned
            // for the job with the same idJobCustomer; shadow entries stay as stored in the road
            // map.
            Iterator<String> keys = objGroupJobRoadMap.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject obj = objGroupJobRoadMap.getJSONObject(key);
                    if (MyHelper.checkStringIsNull(obj, "courierShadow", "0").matches("0")) {
                        Iterator<String> iterator = objGroupJob.keys();
                        try {
                            while (iterator.hasNext()) {
                                String key2 = iterator.next();
                                JSONObject obj2 = objGroupJob.getJSONObject(key2);
                                if (obj.getString("idJobCustomer").matches(obj2.getString("idJobCustomer"))) {
                                    // The matching job replaces the road map entry under the
                                    // road map's own key.
                                    objGroupJobRoadMap.put(key, obj2);
                                }
                            }
                        } catch (JSONException e) {
                            // A bad entry here only ends this inner scan; the outer loop goes on
                            // with the next road map key.
                            e.printStackTrace();
                        }

                    }
                }
                // Reached only if the whole outer loop ran without error; objGroupJob then takes
                // the road map's keys and order, e.g. road map keys "0" and "1" holding jobs 530
                // and 512 make 530 the first entry.
                objGroupJob = objGroupJobRoadMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rebuilds the address list in road map order: a regular entry is replaced by the
            // first stored address with the same idJobCustomer and address_type, and a shadow
            // entry is copied as it is. A regular entry with no such match is left out, so the
            // result can be shorter than the road map.
            JSONArray objGroupJobsAddressRoadMap = new JSONArray(pref.getString("objGroupJobsAddressRoadMap", "[]"));
            JSONArray objGroupJobsAddressNew = new JSONArray();
            for (int i = 0; i < objGroupJobsAddressRoadMap.length(); i++) {
                JSONObject obj2 = objGroupJobsAddressRoadMap.getJSONObject(i);
                if (MyHelper.checkStringIsNull(obj2, "courierShadow", "0").matches("0")) {
                    for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                        if (obj2.getString("idJobCustomer").matches(objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer"))
                                && obj2.getString("address_type").matches(objGroupJobsAddress.getJSONObject(j).getString("address_type"))) {
                            objGroupJobsAddressNew.put(objGroupJobsAddress.getJSONObject(j));
                            // break keeps only the first match, so each road map entry adds at
                            // most one address.
                            break;
                        }
                    }
                } else {
                    objGroupJobsAddressNew.put(obj2);
                }
            }
            objGroupJobsAddress = objGroupJobsAddressNew;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The adapter reads the field objGroupJobsAddress on every call, so the field must be
        // assigned before this point.
        adapter = new RoadMapListViewAdapter();
        roadMapListview.setAdapter(adapter);
        DoJob.instance.setButtonVisibility(true);
        DoJob.instance.fab_HeaderMenu.setVisibility(View.INVISIBLE);

        roadMapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // position is a row of the merged list; this entry decides between shadow and
                    // regular handling.
                    JSONObject obj = objGroupJobsAddress.getJSONObject(position);
                    if (MyHelper.checkStringIsNull(obj, "courierShadow", "0").matches("0")) {
                        // Fresh copies from the preferences; the local objGroupJobsAddress hides
                        // the field, which is reached below as
                        // JobRoadMapFragment.this.objGroupJobsAddress.
                        JSONObject objGroupJobs = new JSONObject(pref.getString("groupJobInfo", ""));
                        JSONArray objGroupJobsAddress = new JSONArray(pref.getString("objGroupJobsAddress", "[]"));
                        // Maps the tapped row to its index in the stored, unmerged array by
                        // matching idJobCustomer and address_type; e.g. row 0 of the road map may
                        // be index 3 there. If nothing matches, position keeps the row index.
                        for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                            if (objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer").matches(JobRoadMapFragment.this.objGroupJobsAddress.getJSONObject(position).getString("idJobCustomer"))) {
                                if (MyHelper.checkStringIsNull(JobRoadMapFragment.this.objGroupJobsAddress.getJSONObject(position), "courierShadow", "0").matches("0")
                                        && objGroupJobsAddress.getJSONObject(i).getString("address_type").matches(JobRoadMapFragment.this.objGroupJobsAddress.getJSONObject(position).getString("address_type"))) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        // Both item lists are set to new empty lists before another job is opened.
                        jobHelper.arrInventoryPickupItem = new ArrayList<>();
                        jobHelper.arrInventoryDeliveryItem = new ArrayList<>();
                        DoJob.instance.fab_HeaderMenu.setVisibility(View.VISIBLE);
                        // Both keys get the index in the stored array, not the row index.
                        editor.putInt("selected_index", position).apply();
                        editor.putInt("selected_index_group", position).apply();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                                R.animator.slide_up, R.animator.slide_down);
                        SharedPreferences.Editor mEditor = pref.edit();
                        // Supplier rows open the pickup screen; every other address_type is
                        // handled as a delivery.
                        if (objGroupJobsAddress.getJSONObject(position).getString("address_type").equals("supplier")) {

                            // Only address_status "0" can be started here; any other value shows
                            // the already-loaded message.
                            if (objGroupJobsAddress.getJSONObject(position).getString("address_status").equals("0")) {

                                // Finds the group job for this address by comparing that job's
                                // Job_CustomerId with the address's idJobCustomer; the first match
                                // is saved as jobInfo, JobHelper.currentJobDetail and
                                // DoJob.instance.objJob.
                                for (int i = 0; i < objGroupJobs.length(); i++) {
                                    if (objGroupJobs.getJSONObject("" + i).getString("Job_CustomerId").equals(objGroupJobsAddress.getJSONObject(position).getString("idJobCustomer"))) {
                                        mEditor.putString("jobInfo", "" + objGroupJobs.getJSONObject("" + i));
                                        jobHelper.currentJobDetail = objGroupJobs.getJSONObject("" + i);
                                        DoJob.instance.objJob = objGroupJobs.getJSONObject("" + i);
                                        mEditor.apply();
                                        break;
                                    }
                                }
                                // The pickup run holds just this one job id, read from the
                                // currentJobDetail set above.
                                jobHelper.arrayConsecutivePickup = new JSONArray();
                                jobHelper.arrayConsecutivePickup.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
                                transaction.replace(R.id.fragment_container, new JobPickUpAddressFragment(), "JobPickUpAddressFragment");
                                mEditor.commit();
                                transaction.commit();
                            } else {
                                Toast.makeText(getActivity(), "The item is already loaded !", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A delivery starts only when its own address_status is "0" and its
                            // job's supplier address has address_status "1".
                            if (objGroupJobsAddress.getJSONObject(position).getString("address_status").equals("0")) {
                                // Scans the stored addresses for the supplier entry of the same
                                // job; a supplier with status "1" opens the delivery and break
                                // ends the scan, while one with any other status shows the
                                // not-loaded message.
                                for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                                    Log.v("j", "" + i);
                                    if (objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer").equals(objGroupJobsAddress.getJSONObject(position).getString("idJobCustomer"))) {
                                        if (objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("supplier")) {
                                            if (objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("1")) {

                                                // Looks up the tapped address_id in the merged field
                                                // list and appends qualifying job ids to
                                                // consecutiveDeliverylist.
                                                searchConsecutiveAddresses(objGroupJobsAddress.getJSONObject(position).getString("address_id"));
                                                jobHelper.arrayConsecutiveDelivery = consecutiveDeliverylist;
                                                // Same Job_CustomerId lookup as the pickup branch,
                                                // committing jobInfo for the delivery job.
                                                for (int j = 0; j < objGroupJobs.length(); j++) {
                                                    if (objGroupJobs.getJSONObject("" + j).getString("Job_CustomerId").equals(objGroupJobsAddress.getJSONObject(position).getString("idJobCustomer"))) {
                                                        jobHelper.currentJobDetail = objGroupJobs.getJSONObject("" + j);
                                                        DoJob.instance.objJob = objGroupJobs.getJSONObject("" + j);
                                                        mEditor.putString("jobInfo", "" + objGroupJobs.getJSONObject("" + j));
                                                        mEditor.commit();
                                                        break;
                                                    }
                                                }
                                                // Stored as the array's JSON text, e.g. ["512"]
                                                // after one qualifying delivery.
                                                mEditor.putString("consecutiveDeliveryList", "" + consecutiveDeliverylist).commit();
                                                JobDeliverAddressFragment deliverFragment = new JobDeliverAddressFragment();
                                                DoJob.instance.pickUpToDeliveryViewManager(deliverFragment, "JobDeliverAddressFragment");
                                                break;
                                            } else {
                                                Toast.makeText(getActivity(), "The item you are trying to deliver is not loaded !", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), "The item is already deliverd !", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        // Rows whose courierShadow check is not "0" cannot be started from the
                        // road map.
                        Toast.makeText(getActivity(), "Can not Start Shadow Jobs", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key ends the click here; any preference writes made before the
                    // failure stay in place.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls listener.setJobStatus(id, "0") for each job in objGroupJob whose idJobCustomer does
     * not match currentJobId. Entries are read with keys "0" to length-1, and any exception,
     * including one from a null listener, is printed and ends the loop.
     */
    private void setOthersJobsIdle(String currentJobId){
        try
        {
            Request.getInstance();

            for(int i=0; i<objGroupJob.length(); i++)
            {

                if(!objGroupJob.getJSONObject(i+"").getString("idJobCustomer").matches(currentJobId))
                {
                    listener.setJobStatus(objGroupJob.getJSONObject(i+"").getString("idJobCustomer"),"0");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Draws one row per entry of objGroupJobsAddress; each row id is its position.
     */
    public class RoadMapListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return objGroupJobsAddress.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // getJSONObject throws when the entry is missing or not an object, and null is
                // returned then.
                return objGroupJobsAddress.getJSONObject(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, so each redrawn row
            // starts collapsed with the expand icon.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_road_map, null);
            LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg_row_road_map);
            LinearLayout ll_job_detail = (LinearLayout) view.findViewById(R.id.ll_job_detail);
            TextView companyName = (TextView) view.findViewById(R.id.company_name);
            TextView jobId = (TextView) view.findViewById(R.id.txt_job_id);
            TextView jobRef = (TextView) view.findViewById(R.id.txt_job_ref);
            TextView address = (TextView) view.findViewById(R.id.company_address);
            TextView itemName = (TextView) view.findViewById(R.id.item_name);
            ImageView ivExpand = (ImageView) view.findViewById(R.id.iv_expand);
            ExpandableHeightListView ehlv_job_detail = (ExpandableHeightListView) view.findViewById(R.id.ehlv_job_detail);
            // The click handler reads this background to tell the current state, so the row must
            // start with btn_expand.
            ivExpand.setBackground(getResources().getDrawable(R.drawable.btn_expand));
            try {
                JSONObject obj = objGroupJobsAddress.getJSONObject(position);
                // Supplier rows show supplierCompany and customer rows customerCompany; for both
                // types the courierShadow check comes before address_status, and status "1" uses
                // the same color for either type.
                if (obj.getString("address_type").equals("supplier")) {
                    if(MyHelper.checkStringIsNull(obj ,"courierShadow", "0").matches("1"))
                    {
                        bg.setBackgroundColor(Color.parseColor("#F1C2B3"));
                    }
                    else if (obj.getString("address_status").equals("1")) {
                        bg.setBackgroundColor(Color.parseColor("#80c080"));
                    } else {
                        bg.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }
                    companyName.setText(obj.getString("supplierCompany"));
                } else {
                    if(MyHelper.checkStringIsNull(obj ,"courierShadow", "0").matches("1"))
                    {
                        bg.setBackgroundColor(Color.parseColor("#F0AA98"));
                    }
                    else if (obj.getString("address_status").equals("1")) {
                        bg.setBackgroundColor(Color.parseColor("#80c080"));
                    } else {
                        bg.setBackgroundColor(Color.parseColor("#d9edf7"));
                    }
                    companyName.setText(obj.getString("customerCompany"));
                }
                // Shadow rows append "00" and depotLocationOrder to the id, e.g. idJobCustomer 512
                // with depotLocationOrder 3 shows "Job ID : 512003".
                if(!MyHelper.checkStringIsNull(obj, "courierShadow", "0").matches("1"))
                {
                    jobId.setText("Job ID : " + obj.getString("idJobCustomer"));
                }
                else
                {
                    jobId.setText("Job ID : " + obj.getString("idJobCustomer")+"00"+obj.getString("depotLocationOrder"));
                }
                address.setText(obj.getString("address"));
                // job_items is rendered as HTML, not as plain text.
                itemName.setText(Html.fromHtml(obj.getString("job_items")));
                ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Comparing constant states tells which drawable the button shows;
                            // btn_expand means collapsed, so this tap expands, otherwise it
                            // collapses.
                            if (ivExpand.getBackground().getConstantState() == getResources().getDrawable(R.drawable.btn_expand).getConstantState()) {
                                ivExpand.setBackground(getResources().getDrawable(R.drawable.btn_minimize));
                                // An unknown id yields an empty object, so initializeExpandedJob
                                // fails on its first key and the detail list comes out empty.
                                JSONObject job= getCurrentJobDetail(obj.getString("idJobCustomer"));
                                ArrayList<RowJobListExpandedData> rowJobList = initializeExpandedJob(job);
                                JobListDetailAdapter adapter = new JobListDetailAdapter(getActivity(), rowJobList);
                                ehlv_job_detail.setAdapter(adapter);
                                // The detail list and the summary block swap visibility;
                                // collapsing shows the summary again and hides the list without
                                // clearing its adapter.
                                ehlv_job_detail.setExpanded(true);
                                ehlv_job_detail.setVisibility(View.VISIBLE);
                                ll_job_detail.setVisibility(View.GONE);
                            } else {
                                ivExpand.setBackground(getResources().getDrawable(R.drawable.btn_expand));
                                ehlv_job_detail.setVisibility(View.GONE);
                                ll_job_detail.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e)
                        {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                // On a missing key the row is still returned, with only the fields set before the
                // failure filled in.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            return view;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For any other host listener stays null, yet onBack and setOthersJobsIdle call it.
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }
    }

    /**
     * Reloads jobs and addresses from the preferences of the given context and rebuilds the
     * adapter. Unlike onActivityCreated it does not merge groupJobInfoRoadMap, so rows appear in
     * stored order. roadMapListview must already be set by onCreateView.
     */
    public void onPushNotificationRoadMap(Context context) {
        activity =  (Activity)context;
        if(!isAdded())
            activity = getActivity();

        pref = context.getSharedPreferences("jobdata", 0);
        editor = pref.edit();


        try {
            // On a parse failure, whichever field was not yet reassigned keeps its earlier value,
            // and the adapter is still rebuilt.
            objGroupJob = new JSONObject(pref.getString("groupJobInfo", ""));
            objGroupJobsAddress = new JSONArray(pref.getString("objGroupJobsAddress", "[]"));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        adapter = new RoadMapListViewAdapter();
        roadMapListview.setAdapter(adapter);
    }


    /**
     * Scans the merged field list; only entries whose address_id equals the argument count. Each
     * one that is a customer address with status "0" and whose job's supplier address has status
     * "1" appends its idJobCustomer to consecutiveDeliverylist instead of returning it.
     */
    private void searchConsecutiveAddresses(String currentDeliveryAddressId) throws JSONException {
        for (int j = 0; j < objGroupJobsAddress.length(); j++) {
            if (objGroupJobsAddress.getJSONObject(j).getString("address_id").equals(currentDeliveryAddressId)) {
                if (objGroupJobsAddress.getJSONObject(j).getString("address_type").equals("customer")) {
                    if (objGroupJobsAddress.getJSONObject(j).getString("address_status").equals("0")) {

                        for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                            if (objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer").equals(objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer"))) {
                                if (objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("supplier")) {
                                    if (objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("1")) {
                                        consecutiveDeliverylist.put(objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer"));
                                        // break stops at the first loaded supplier, so a job id is
                                        // added once per matching customer entry.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Clears DoJob's stored caller first. If isRoadMap is true, the flag is reset and
     * listener.onRoadMap() handles navigation, leaving the transaction unused; otherwise the
     * pickup or delivery screen named by caller replaces this fragment, and any other caller name
     * commits an empty transaction.
     */
    public void onBack(String caller) {
        DoJob.instance.clearBackFromComment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                R.animator.slide_up, R.animator.slide_down);
        if (pref.getBoolean("isRoadMap", false) == true) {
            editor.putBoolean("isRoadMap", false).apply();
            listener.onRoadMap();
        } else {

            if (caller.equals("JobPickUpAddressFragment")) {
                transaction.replace(R.id.fragment_container, new JobPickUpAddressFragment(), "JobPickUpAddressFragment");
            } else if (caller.equals("JobDeliverAddressFragment")) {
                transaction.replace(R.id.fragment_container, new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
            }
            transaction.commit();
        }
    }


    /**
     * Returns the first job whose idJobCustomer equals the given idJobCustomer. If nothing
     * matches or a lookup fails, it returns a new empty JSONObject, never null.
     */
    public JSONObject getCurrentJobDetail(String idJobCustomer) {
        JSONObject obj = new JSONObject();
        try {
            // Relies on objGroupJob keys being "0" to length-1; after the merge in
            // onActivityCreated these are the road map's keys.
            for (int i = 0; i < objGroupJob.length(); i++) {
                if (objGroupJob.getJSONObject("" + i).getString("idJobCustomer").equals(idJobCustomer)) {
                    return objGroupJob.getJSONObject("" + i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return obj;
    }


    /**
     * Builds the label and value rows for an expanded row in a fixed order: Job Ref., Client,
     * pickup, Delivery, Job Date, Job Priority and Items always, plus Pickup Time, Delivery Time,
     * Order Place By and Comments when their values are not empty. Any key missing for getString
     * throws, the catch records it and the rows added so far are returned, so an empty job gives
     * an empty list.
     */
    public ArrayList<RowJobListExpandedData> initializeExpandedJob(JSONObject obj) {
        ArrayList<RowJobListExpandedData> rowJobList = new ArrayList<RowJobListExpandedData>();
        try {
            // for job card
            RowJobListExpandedData rowJobRef = new RowJobListExpandedData();
            rowJobRef.setName("Job Ref.");
            rowJobRef.setValue(obj.getString("job_Number"));
            rowJobList.add(rowJobRef);

            RowJobListExpandedData rowClient = new RowJobListExpandedData();
            rowClient.setName("Client");
            rowClient.setValue(obj.getString("clientName"));
            rowJobList.add(rowClient);

            RowJobListExpandedData rowPickup = new RowJobListExpandedData();
            rowPickup.setName("pickup");
            // Company and address are joined by a newline into one value.
            rowPickup.setValue(obj.getString("supplierCompany") + "\n" + obj.getString("Supplier_Address"));
            rowJobList.add(rowPickup);

            if (!obj.getString("timePickup").matches("")) {
                RowJobListExpandedData rowTimePickup = new RowJobListExpandedData();
                rowTimePickup.setName("Pickup Time");
                rowTimePickup.setValue(obj.getString("timePickup"));
                rowJobList.add(rowTimePickup);
            }

            RowJobListExpandedData rowDelivery = new RowJobListExpandedData();
            rowDelivery.setName("Delivery");
            rowDelivery.setValue(obj.getString("customerCompany") + "\n" + obj.getString("Customer_Address"));
            rowJobList.add(rowDelivery);

            if (!obj.getString("timeDelivery").matches("")) {
                RowJobListExpandedData rowTimeDelivery = new RowJobListExpandedData();
                rowTimeDelivery.setName("Delivery Time");
                rowTimeDelivery.setValue(obj.getString("timeDelivery"));
                rowJobList.add(rowTimeDelivery);
            }

            RowJobListExpandedData rowJobDate = new RowJobListExpandedData();
            rowJobDate.setName("Job Date");
            rowJobDate.setValue(obj.getString("Job_Date"));
            rowJobList.add(rowJobDate);

            // orderPlacedBy is read through MyHelper.checkStringIsNull with "null" as its third
            // argument, and the row is added unless that result is empty.
            if(!MyHelper.checkStringIsNull(obj, "orderPlacedBy", "null").matches("")) {
                RowJobListExpandedData rowOrderPlace = new RowJobListExpandedData();
                rowOrderPlace.setName("Order Place By");
                rowOrderPlace.setValue(MyHelper.checkStringIsNull(obj, "orderPlacedBy", "null"));
                rowJobList.add(rowOrderPlace);
            }

            RowJobListExpandedData rowJobPriority = new RowJobListExpandedData();
            rowJobPriority.setName("Job Priority");
            rowJobPriority.setValue(obj.getString("Job_Priority"));
            rowJobList.add(rowJobPriority);

            RowJobListExpandedData rowJobItem = new RowJobListExpandedData();
            rowJobItem.setName("Items");
            // Commas split the items onto separate lines, e.g. "2 boxes,1 crate" becomes two
            // lines.
            rowJobItem.setValue(obj.getString("Item_Description").replace(",", "\n"));
            rowJobList.add(rowJobItem);

            if (!obj.getString("Job_Notes").matches("")) {
                RowJobListExpandedData rowComment = new RowJobListExpandedData();
                rowComment.setName("Comments");
                rowComment.setValue(obj.getString("Job_Notes"));
                rowJobList.add(rowComment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return rowJobList;
    }

    @Override
    protected String getCurrentFragmentName() {
        // Matches the name that onActivityCreated stores in AppConstants.curFragmentName.
        return "ROAD_MAP_FRAGMENT";
    }

}
