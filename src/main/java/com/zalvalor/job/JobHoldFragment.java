/*
 * Collects a driver's comment and puts the current job on hold. A valid submit sends status "5"
 * with the URL-encoded comment via Request, marks the job "Held" in the local database, and then
 * either removes it from the stored group jobs and lets the host activity continue the group, or
 * opens the job list and finishes. Back and cancel return to the pickup address screen, and each
 * exit path re-enables the shared comment button this screen disables.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobHoldFragment extends Fragment{

	/**
	 * Set in onAttach only when the host activity implements GroupEventListener; the button
	 * handlers and the group path both call it.
	 */
	private GroupEventListener	listener;
	JSONObject 					obj;
	SharedPreferences 			pref;
	ImageButton 				btnComment;
	String						fragmentName;
	String						getCommentUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mFragmentView = inflater.inflate(R.layout.fragment_job_comment, null);
		initializeView(mFragmentView);
		return mFragmentView;
	}
	
	private void initializeView(View mainView){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppConstants.curFragmentName	=	"JobHoldFragment";
		
		LinearLayout ll= (LinearLayout) getActivity().findViewById(R.id.job_footer); 
		ll.removeAllViews();
		
		Bundle arguments = getArguments();
		// Without arguments the field stays null; a missing key yields "fail".
		if(arguments != null)
		fragmentName	= arguments.getString("fragmentName", "fail");
		
		pref	= getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
		SharedPreferences pf		= getActivity().getSharedPreferences("logindata",Context.MODE_PRIVATE);
		pf.getString("DriverId", "");
		
		final EditText edtComment  		= (EditText) getView().findViewById(R.id.edt_comment);
		
		ImageButton btnBack		= (ImageButton) getActivity().findViewById(R.id.btn_back);
		btnComment	= (ImageButton) getActivity().findViewById(R.id.btn_comment);
		Button btnCommentSubmit	= (Button) getView().findViewById(R.id.btn_comment_submit);
		Button btnCommentCancel	= (Button) getView().findViewById(R.id.btn_comment_cancel);
		
		DoJob.instance.btnJobDocs.setVisibility(View.VISIBLE);
		DoJob.instance.btnOptions.setVisibility(View.VISIBLE);
		
		// Disabled while this screen is open so the comment button cannot reopen it; back, cancel
		// and a non-empty submit re-enable it, while an empty submit does not.
		btnComment.setEnabled(false);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnComment.setEnabled(true);
				listener.handleKeyboard();
				onBack();
			}
		});
		
		btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.handleKeyboard();
				// An empty comment only shows a toast, so no status is sent and the user stays on
				// this screen.
				if(edtComment.getText().toString().matches("")){
					Toast.makeText(getActivity(), "Please write a comment First !", Toast.LENGTH_SHORT).show();
				} else {
					btnComment.setEnabled(true);
					try {
						// Parsed at submit time and kept in the field because onHoldStatusResponse
						// reads the same job id from it.
						obj		= new JSONObject(pref.getString("jobInfo", ""));
						Request request = Request.getInstance(getActivity());
						// Status "5" marks the job as held
						request.storeJobStatus(obj.getString("Job_CustomerId"),"5",MyHelper.encodedString(edtComment.getText().toString()), request.driverId);
						// Runs directly after storeJobStatus returns, with no result passed in, so
						// the local update and navigation do not depend on what the request
						// returns.
						onHoldStatusResponse();
					} catch (JSONException e) {
						FirebaseCrashlytics.getInstance().recordException(e);
						e.printStackTrace();
					}
				}
			}
		});
		btnCommentCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnComment.setEnabled(true);
				listener.handleKeyboard();
				onBack();
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        if (activity instanceof GroupEventListener) {
        	listener = (GroupEventListener) activity;
        }
	}
	
	
	public void onBack() {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		// The four animations cover entering, exiting and the matching back-stack pop, all as
		// fades.
		trans.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
		JobPickUpAddressFragment fragment = new JobPickUpAddressFragment();
		trans.replace(R.id.fragment_container, fragment, "JobPickUpAddressFragment");
		trans.commit();
	}

	void onHoldStatusResponse() {
		try {
			Toast.makeText(getActivity(), "Hold Successfully", Toast.LENGTH_SHORT).show();
			DB.getInstance(getActivity()).updateJobDetails(obj.getString("Job_CustomerId"), "Held");

			// Group jobs stay in this activity: the stored group list loses the held job and the
			// listener moves to the next step; a single job opens the job list instead.
			if(pref.getBoolean("isGroupJob", false))
			{
				// Drop the held job from the stored group jobs
				JSONArray array = new JSONArray(pref.getString("objGroupJobsAddress", "[]"));
				ArrayList<JSONObject> arrayList		= new ArrayList<>();
				for(int i=0;i<array.length();i++)
				{
					// Example: stored ids [A, B, C] with B held leaves [A, C]; every entry whose
					// idJobCustomer matches the held id is dropped.
					if(!array.getJSONObject(i).getString("idJobCustomer").matches(obj.getString("Job_CustomerId")))
					{
						arrayList.add(array.getJSONObject(i));
					}
				}

				JSONArray jArrayGroupJobs = new JSONArray(arrayList);
				// String concatenation stores the array's JSON text, the same form read back with
				// the "[]" default above.
				pref.edit().putString("objGroupJobsAddress", ""+jArrayGroupJobs).apply();

				listener.groupJobTransactions();
			}
			else {

				Intent intent = new Intent(getActivity(), JobListTest.class);
				getActivity().overridePendingTransition(R.animator.slide_in_left,R.animator.slide_out_right);
				startActivity(intent);
				getActivity().finish();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}
}
