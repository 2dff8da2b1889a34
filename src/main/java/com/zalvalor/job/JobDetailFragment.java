/*
 * Shows the details of one job, or of a group of consecutive pickup or delivery jobs, as an
 * expandable list with one group per job and one row per labelled field. When the activity is
 * ready, the fragment parses the stored current job and checks JobHelper's location and
 * consecutive id arrays to pick the group or single path. Both paths turn JSON into JobDetailsData
 * objects through setJobDetailsData, then into label/value rows through getJobDetailsViewsMap, and
 * hand that map to AdapterFragmentJobDetails. It also adjusts toolbar and footer controls owned by
 * the DoJob activity, and its back button returns to the screen DoJob recorded before this one
 * opened.
 */
package com.zalvalor.job;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.adapters.AdapterFragmentJobDetails;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.JobDetailsData;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailFragment extends BaseFragment {
	
	/**
	 * Holds the object created for the single-job path; setJobDetailsData fills a fresh instance
	 * of its own, not this one.
	 */
	JobDetailsData 					jobDetailsData;
	ExpandableListView				lvJobDetails;
	/**
	 * Decides who builds the adapter: true makes setJobDetailsData build it after its one job,
	 * false leaves it to setGroupJobView after the whole loop.
	 */
	boolean 						isSingleJob=false;
	String							fragmentName;
	AdapterFragmentJobDetails 		adapterSelectedJobDetails;
	ImageView						btnBack;
	Button 							btnJoDetail;
	JobHelper						jobHelper;
	/**
	 * Index of the currently expanded group, or -1 while none has been expanded since the fragment
	 * was set up.
	 */
	private int 					lastExpandedPosition = -1;
	SharedPreferences 				loginPreferences;			
	/**
	 * Jobs shown, in the order they were added; rebuilt by whichever path runs in
	 * onActivityCreated.
	 */
	ArrayList<JobDetailsData>		arrayListJobsData;
	ExpandableHeightGridView 		ehgvCustomDetail;
	ImageButton 					btnComment;
	JSONObject 						obj;

	/**
	 * Rows per job, keyed by job id; a second job with the same id replaces the first one's rows.
	 */
	HashMap<String, ArrayList<RowJobListExpandedData>> jobDetailHash = new HashMap<>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mFragmentView = inflater.inflate(getLayoutResourceId(), null);
		initializeView(mFragmentView);
		return mFragmentView;
	}

	private void initializeView(View mainView) {
		lvJobDetails = (ExpandableListView) mainView.findViewById(R.id.lv_job_details);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Publishes this screen's name in a shared static field so other code can tell which job
		// screen is showing.
		AppConstants.curFragmentName	=	"JobDetailFragment";

		jobHelper	= JobHelper.getInstance();

		btnBack	= (ImageView) getActivity().findViewById(R.id.btn_back);

		lvJobDetails.setEmptyView(getActivity().findViewById(R.id.empty));

		lvJobDetails.setGroupIndicator(null);
		lvJobDetails.setDivider(null);
		lvJobDetails.setDividerHeight(2);
		
		// Keep only one group expanded at a time
		lvJobDetails.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
		  @Override
		  public void onGroupExpand(int groupPosition)
		  {
		      // Example: expanding group 0 sets the index to 0; expanding group 2 then collapses 0
		      // and stores 2. Expanding the stored group again collapses nothing.
		      if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
		    	  lvJobDetails.collapseGroup(lastExpandedPosition);			             }
		         lastExpandedPosition = groupPosition;
		  }
		});
		
		btnBack.setVisibility(View.VISIBLE);
		
		LinearLayout llFooter	=(LinearLayout) getActivity().findViewById(R.id.job_footer); 
		// Clears the shared footer so no buttons from the previous job screen stay visible here.
		llFooter.removeAllViews();
		
		loginPreferences=getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
		
		// Read now and kept, because the back handler below clears DoJob's stored value before
		// switching to this name.
		fragmentName	= DoJob.instance.getBackFromComment();
		
		btnJoDetail	= (Button) getActivity().findViewById(R.id.btnJobDetail);
		btnJoDetail.setVisibility(View.GONE);

		DoJob.instance.btnUnloadJob.setVisibility(View.GONE);
		DoJob.instance.btnReturn.setVisibility(View.GONE);

		// Finds the same back view as the field above, typed as ImageButton, and this local is the
		// one given the click handler.
		ImageButton btnBack= (ImageButton) getActivity().findViewById(R.id.btn_back);
		btnComment	= (ImageButton) getActivity().findViewById(R.id.btn_comment);
		btnComment.setVisibility(View.INVISIBLE);
		ehgvCustomDetail  = (ExpandableHeightGridView) getView().findViewById(R.id.ehgv_custom_detail);
		
		DoJob.instance.btnJobDocs.setVisibility(View.VISIBLE);
		DoJob.instance.btnOptions.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored name first, then switches to the saved fragment and shows
				// DoJob's job-detail button again.
				DoJob.instance.clearBackFromComment();
				DoJob.instance.getChangeFragment(fragmentName);
				DoJob.instance.btnJoDetail.setVisibility(View.VISIBLE);
			}
		});
		
		
		SharedPreferences pref		= getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
		try {
			// The current job's JSON is kept under jobInfo in the jobdata preferences; if it is
			// missing or unparseable the constructor throws, neither path runs and the list shows
			// only its empty view.
			obj		= new JSONObject(pref.getString("jobInfo", ""));
			// The group path needs both a matching location and a non-empty consecutive id array;
			// any other case, including a location other than pickup or delivery, falls through to
			// the single-job path.
			if(jobHelper.fragmentLocation.matches("pickup") && jobHelper.arrayConsecutivePickup!=null && jobHelper.arrayConsecutivePickup.length()>0)
			{
				setGroupJobView(getGroupJobDetails("pickup"), "pickup");
			}
			else if(jobHelper.fragmentLocation.matches("delivery") && jobHelper.arrayConsecutiveDelivery!=null && jobHelper.arrayConsecutiveDelivery.length()>0)
			{
				setGroupJobView(getGroupJobDetails("delivery"), "delivery");
			}
			else
			{
				// Must be set before setJobDetailsData is called, since that flag makes it build
				// and attach the adapter itself.
				isSingleJob		= true;
				jobDetailsData 	= new JobDetailsData();
				arrayListJobsData	= new ArrayList<>();
				setJobDetailsData(jobDetailsData, obj, arrayListJobsData);
			}
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves each consecutive job id for location ("delivery", with anything else meaning pickup)
	 * to its detail object, in array order. A JSONException stops the loop and returns the items
	 * gathered so far.
	 */
	private JSONArray getGroupJobDetails(String location)
	{
		JSONArray	jobDetails				= new JSONArray();
		JSONArray	consecutiveJobIds;
		if(location.matches("delivery"))
			consecutiveJobIds		= jobHelper.arrayConsecutiveDelivery;
		else
			consecutiveJobIds		= jobHelper.arrayConsecutivePickup;
		
		try {
			for(int i=0;i<consecutiveJobIds.length();i++)
			{
				jobDetails.put(jobHelper.searchJobDetail(consecutiveJobIds.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jobDetails;
	}
	
	/**
	 * Converts the detail objects into JobDetailsData in array order, keeps only those whose
	 * idJobCustomer appears in the location's consecutive ids, and attaches one adapter for the
	 * full list.
	 */
	private void setGroupJobView(JSONArray array, String location)
	{
		try {
			arrayListJobsData	= new ArrayList<>();
			JSONArray	consecutiveJobIds	= new JSONArray();
			// Chooses the same id array as getGroupJobDetails, so every fetched object is normally
			// matched by its own id.
			if(location.matches("delivery"))
			{
				consecutiveJobIds		= jobHelper.arrayConsecutiveDelivery;
			}
			else
			{
				consecutiveJobIds		= jobHelper.arrayConsecutivePickup;
			}
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject	singleObject 	=array.getJSONObject(i); 
				// Each matching id adds one entry, so an object whose id is listed twice is added
				// twice; both entries share one key in the row map and end up as one group.
				for(int j=0;j<consecutiveJobIds.length();j++)
				{
					// matches tests the whole id as a regular expression, so for plain numeric ids
					// it acts as an exact comparison.
					if((singleObject.getString("idJobCustomer")).matches(consecutiveJobIds.getString(j)))
					{
						setJobDetailsData(jobDetailsData, singleObject, arrayListJobsData);
					}
				}
			}
			
			// Built once, after every job has been added, because isSingleJob is false on this
			// path and setJobDetailsData does not attach an adapter.
			adapterSelectedJobDetails		= new AdapterFragmentJobDetails(getActivity(), getJobDetailsViewsMap(arrayListJobsData));
			lvJobDetails.setAdapter(adapterSelectedJobDetails);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_job_detail_temp;
	}

	/**
	 * Copies one job's JSON fields into a new JobDetailsData, appends it to jobList, and in
	 * single-job mode attaches the adapter at once; any exception, such as a missing
	 * idJobCustomer, is printed and the job is left out.
	 */
	private void setJobDetailsData(JobDetailsData jobDetailsData, JSONObject singleObject, ArrayList<JobDetailsData> jobList)
	{
		try {
			
			JobDetailsData _jobDetailsData = new JobDetailsData();
			_jobDetailsData.setJobReference(MyHelper.checkStringIsNull(singleObject, "job_Number"));
			_jobDetailsData.setJobDate(MyHelper.checkStringIsNull(singleObject, "Job_Date"));
			_jobDetailsData.setJobId(MyHelper.checkStringIsNull(singleObject, "idJobCustomer"));
			_jobDetailsData.setClientName(MyHelper.checkStringIsNull(singleObject, "clientName"));
			_jobDetailsData.setSupplierName(MyHelper.checkStringIsNull(singleObject, "supplierCompany"));
			_jobDetailsData.setPickUpTime(MyHelper.checkStringIsNull(singleObject, "timePickup"));
			_jobDetailsData.setCustomerName(MyHelper.checkStringIsNull(singleObject, "customerCompany"));
			_jobDetailsData.setDeliveryAddress(MyHelper.checkStringIsNull(singleObject, "delivery_address"));
			_jobDetailsData.setOrderPlacedBy(MyHelper.checkStringIsNull(singleObject, "orderPlacedBy"));
			_jobDetailsData.setDeliveryTime(MyHelper.checkStringIsNull(singleObject, "timeDelivery"));
			_jobDetailsData.setJobPriority(MyHelper.checkStringIsNull(singleObject, "Job_Priority"));
			// Items come from JobHelper by job id instead of from this JSON; getString throws when
			// idJobCustomer is absent, which skips the whole job.
			_jobDetailsData.setItems(jobHelper.getUpdatedItemDescription(singleObject.getString("idJobCustomer"),getActivity()));
			_jobDetailsData.setSubContactNumber(MyHelper.checkStringIsNull(singleObject, "subContactNumber"));
			_jobDetailsData.setJobNotes(MyHelper.checkStringIsNull(singleObject, "Job_Notes"));
			_jobDetailsData.setPickUpAddress(MyHelper.checkStringIsNull(singleObject, "pickup_address"));
			// Both custom-field arrays default to "[]" so that getJobDetailsViewsMap can loop over
			// them without special cases.
			_jobDetailsData.setArrayCustomFields(MyHelper.checkStringIsNull(singleObject, "custom_fields_detail","[]"));
			_jobDetailsData.setArrayMoreCustomFields(MyHelper.checkStringIsNull(singleObject, "more_custom_fields_detail","[]"));
			_jobDetailsData.setOriginalCustomerAddress(MyHelper.checkStringIsNull(singleObject, "originalCustomerAddress",""));
			_jobDetailsData.setOriginalCustomerName(MyHelper.checkStringIsNull(singleObject, "originalCustomerName",""));
			_jobDetailsData.setOriginalSupplierName(MyHelper.checkStringIsNull(singleObject, "originalSupplierName",""));
			_jobDetailsData.setOriginalSupplierAddress(MyHelper.checkStringIsNull(singleObject, "originalSupplierAddress",""));
			_jobDetailsData.setIsCourierMode(MyHelper.checkStringIsNull(singleObject, "isCourierJob",""));
			// Comments read the same Job_Notes key as the notes field above, so both hold the same
			// text.
			_jobDetailsData.setComments(MyHelper.checkStringIsNull(singleObject, "Job_Notes",""));

			// Appended before the adapter is built so the map below already contains this job.
			jobList.add(_jobDetailsData);
			if(isSingleJob)
			{
				adapterSelectedJobDetails		= new AdapterFragmentJobDetails(getActivity(), getJobDetailsViewsMap(jobList));
				lvJobDetails.setAdapter(adapterSelectedJobDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the fragment container with a new instance of the screen named by frgName, using
	 * slide animations; an unknown name commits a transaction with no replace and leaves the
	 * current screen.
	 */
	public void onBack(String frgName) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.animator.slideout_left, R.animator.slidein_right);
		
		// Stands apart from the else-if chain below, but its name matches none of those branches,
		// so at most one replace is added.
		if(frgName.equals("JobPickUpAddressFragment"))
		{
			JobPickUpAddressFragment fragment = new JobPickUpAddressFragment();
			trans.replace(R.id.fragment_container, fragment, "JobPickUpAddressFragment");
		}
		
		if(frgName.equals("ROAD_MAP_FRAGMENT"))
		{
			JobRoadMapFragment fragment = new JobRoadMapFragment();
			trans.replace(R.id.fragment_container, fragment, "ROAD_MAP_FRAGMENT");
		}
		else if(frgName.equals("JobConfirmationFragment"))
		{
			JobConfirmationFragment fragment = new JobConfirmationFragment();
			trans.replace(R.id.fragment_container, fragment, "JobConfirmationFragment");
		}
		else if(frgName.equals("JobPickUpStartFragment"))
		{
			JobPickUpStartFragment fragment = new JobPickUpStartFragment();
			trans.replace(R.id.fragment_container, fragment, "JobPickUpStartFragment");
		}
		else if(frgName.equals("JobDeliverItemFragment"))
		{
			JobDeliverItemFragment fragment = new JobDeliverItemFragment();
			trans.replace(R.id.fragment_container, fragment, "JobDeliverItemFragment");
		}
		else if(frgName.equals("JobPickUpLoadItemFragment"))
		{
			JobPickUpLoadItemFragment fragment = new JobPickUpLoadItemFragment();
			trans.replace(R.id.fragment_container, fragment, "JobPickUpLoadItemFragment");
		}
		else if(frgName.equals("JobDeliverAddressFragment"))
		{
			JobDeliverAddressFragment fragment = new JobDeliverAddressFragment();
			trans.replace(R.id.fragment_container, fragment, "JobDeliverAddressFragment");
		}
		else if(frgName.equals("JobDeliverStartFragment"))
		{
			JobDeliverStartFragment fragment = new JobDeliverStartFragment();
			trans.replace(R.id.fragment_container, fragment, "JobDeliverStartFragment");
		}
		else if(frgName.equals("JobConcessionalMassManagementFragment"))
		{
			// The tag ends in "Fragment" to match the name passed in, although the class name does
			// not.
			JobConcessionalMassManagement fragment = new JobConcessionalMassManagement();
			trans.replace(R.id.fragment_container, fragment, "JobConcessionalMassManagementFragment");
		}
		else if(frgName.equals("JobDocketFragment"))
		{
			JobDocketFragment fragment = new JobDocketFragment();
			trans.replace(R.id.fragment_container, fragment, "JobDocketFragment");
		}
		else if(frgName.equals("JobProofOfDeliveryFragment"))
		{
			JobProofOfDeliveryFragment fragment = new JobProofOfDeliveryFragment();
			trans.replace(R.id.fragment_container, fragment, "JobProofOfDeliveryFragment");
		}
		else if(frgName.equals("JobCommentFragment"))
		{
			JobCommentFragment fragment = new JobCommentFragment();
			trans.replace(R.id.fragment_container, fragment, "JobCommentFragment");
		}
		else if(frgName.equals("JobHourlyTimerFragment"))
		{
			JobHourlyTimerFragment fragment = new JobHourlyTimerFragment();
			trans.replace(R.id.fragment_container, fragment, "JobHourlyTimerFragment");
		}

		trans.commit();
	}
	
	/**
	 * Builds each job's rows in a fixed order and stores them in jobDetailHash under the job id. A
	 * plain job gives 15 fixed rows and a courier job 19, plus one row per custom field whose
	 * Value is not empty. The same map field is filled and returned on every call, so earlier
	 * entries stay unless a later job has the same id.
	 */
	private HashMap<String, ArrayList<RowJobListExpandedData>> getJobDetailsViewsMap(ArrayList<JobDetailsData> arrFinal )
	{

		for(int i=0;i<arrFinal.size();i++)
		{
			ArrayList<RowJobListExpandedData> arrList = new ArrayList<>();
			JobDetailsData singleJobData	= arrFinal.get(i);

			RowJobListExpandedData rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Job Ref");
			rowJobListExpandedData.setValue(singleJobData.getJobReference());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Job Date");
			rowJobListExpandedData.setValue(singleJobData.getJobDate());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Job Id");
			rowJobListExpandedData.setValue(singleJobData.getJobId());
			arrList.add(rowJobListExpandedData);
			
			// Courier jobs with flag "1" get four extra original supplier and customer rows right
			// after Job Id; setJobDetailsData defaults a missing flag, so other values skip them.
			if(singleJobData.getIsCourierMode().matches("1"))
			{
				rowJobListExpandedData = new RowJobListExpandedData();
				rowJobListExpandedData.setName("Original Supplier");
				rowJobListExpandedData.setValue(singleJobData.getOriginalSupplierName());
				arrList.add(rowJobListExpandedData);
				
				rowJobListExpandedData = new RowJobListExpandedData();
				rowJobListExpandedData.setName("Original Supplier Address");
				rowJobListExpandedData.setValue(singleJobData.getOriginalSupplierAddress());
				arrList.add(rowJobListExpandedData);
				
				rowJobListExpandedData = new RowJobListExpandedData();
				rowJobListExpandedData.setName("Original Customer");
				rowJobListExpandedData.setValue(singleJobData.getOriginalCustomerName());
				arrList.add(rowJobListExpandedData);
				
				rowJobListExpandedData = new RowJobListExpandedData();
				rowJobListExpandedData.setName("Original Customer Address");
				rowJobListExpandedData.setValue(singleJobData.getOriginalCustomerAddress());
				arrList.add(rowJobListExpandedData);
			}

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Client");
			rowJobListExpandedData.setValue(singleJobData.getClientName());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Supplier");
			rowJobListExpandedData.setValue(singleJobData.getSupplierName());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Pickup");
			rowJobListExpandedData.setValue(singleJobData.getPickUpAddress());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Pickup Time");
			rowJobListExpandedData.setValue(singleJobData.getPickUpTime());
			arrList.add(rowJobListExpandedData);


			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Customer");
			rowJobListExpandedData.setValue(singleJobData.getCustomerName());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Delivery");
			rowJobListExpandedData.setValue(singleJobData.getDeliveryAddress());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Order Placed By");
			rowJobListExpandedData.setValue(singleJobData.getOrderPlacedBy());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Sub Contact Number ");
			rowJobListExpandedData.setValue(singleJobData.getSubContactNumber());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Delivery Time");
			rowJobListExpandedData.setValue(singleJobData.getDeliveryTime());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Job Priority");
			rowJobListExpandedData.setValue(singleJobData.getJobPriority());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Item(s)");
			rowJobListExpandedData.setValue(singleJobData.getItems());
			arrList.add(rowJobListExpandedData);

			rowJobListExpandedData = new RowJobListExpandedData();
			rowJobListExpandedData.setName("Comment(s)");
			rowJobListExpandedData.setValue(singleJobData.getComments());
			arrList.add(rowJobListExpandedData);

			// Example: a non-courier job with custom fields
			// [{Name:"Gate",Value:"4"},{Name:"Dock",Value:""}] ends up with 16 rows, because the
			// Dock entry has no value.
			if(singleJobData.getArrayCustomFields().length() > 0)
			{
				for(int j=0;j<singleJobData.getArrayCustomFields().length();j++)
				{
					try {
						
						// A malformed entry throws inside this try, so only that entry is skipped
						// and the loop continues with the next one.
						JSONObject objectCustomFields = singleJobData.getArrayCustomFields().getJSONObject(j);
						if(!objectCustomFields.getString("Value").matches(""))
						{
							rowJobListExpandedData = new RowJobListExpandedData();
							rowJobListExpandedData.setName(objectCustomFields.getString("Name"));
							rowJobListExpandedData.setValue(objectCustomFields.getString("Value"));
							arrList.add(rowJobListExpandedData);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
				}
			}
			if(singleJobData.getArrayMoreCustomFields() != null && singleJobData.getArrayMoreCustomFields().length() > 0)
			{
				for(int j=0;j<singleJobData.getArrayMoreCustomFields().length();j++)
				{
					try {
						
						JSONObject objectCustomFields = singleJobData.getArrayMoreCustomFields().getJSONObject(j);
						if(!objectCustomFields.getString("Value").matches(""))
						{
							rowJobListExpandedData = new RowJobListExpandedData();
							rowJobListExpandedData.setName(objectCustomFields.getString("Name"));
							rowJobListExpandedData.setValue(objectCustomFields.getString("Value"));
							arrList.add(rowJobListExpandedData);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
				}
			}

			// The id is the key the adapter receives; rows are keyed and not indexed, so any
			// display order of the groups is not taken from this map.
			jobDetailHash.put(singleJobData.getJobId(), arrList);

		}
		return jobDetailHash;
	}

	/**
	 * Reports the same name that onActivityCreated stores in AppConstants.curFragmentName.
	 */
	@Override
	protected String getCurrentFragmentName() {
		return "JobDetailFragment";
	}
	
}
