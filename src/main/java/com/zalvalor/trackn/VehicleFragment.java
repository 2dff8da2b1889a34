/*
 * Lets the driver pick a truck during login. onActivityCreated records this fragment as the
 * current login step, parses the saved vehicleArray JSON into VehicleData rows and binds them
 * through AdapterVehicle. updateSelfAssignTruck keeps the chosen VehicleData and sends the
 * assignment request. selfAssignResponse then moves on to BacTrackFragment, OdometerVerifyFragment
 * or the checklist, or reports the failure. The static instance gives other classes a handle on
 * the live fragment.
 */
package com.zalvalor.trackn;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterVehicle;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.model.VehicleData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleFragment extends Fragment {


	/**
	 * Assigned in onActivityCreated, so it stays null until the fragment has been created once.
	 */
	static public VehicleFragment instance;

	ListView listVehicle;
	ArrayList<VehicleData> arrayVehicleData;

	String vehicleArray;
	SharedPreferences prefLogin,prefFragmentName;
	SharedPreferences.Editor editor,editorFragmentName;
	AdapterVehicle adapterVehicle;
	Request request;
	Button btnLogout;

	VehicleData vehicleData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vehicle, null);
		initializeViews(view);
		return view;
	}

	private void initializeViews(View view) {
		listVehicle = (ListView)view.findViewById(R.id.listVehicle);
		// Looked up in the host activity's views, not the inflated fragment view, so the activity
		// layout must contain btn_Logout.
		btnLogout = (Button)getActivity().findViewById(R.id.btn_Logout);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		AppConstants.curLogFragName = "VehicleFragment";
		prefFragmentName = getActivity().getSharedPreferences("loginFragmentName", 0);
		editorFragmentName = prefFragmentName.edit();
		editorFragmentName.putString("logFragmentName", "VehicleFragment").apply();

		// init must run first: it sets btnLogout visible, creates arrayVehicleData and reads
		// vehicleArray, which populateList parses.
		init();
		listeners();
		populateList();

		// Built after populateList, because populateList replaces arrayVehicleData with a new
		// list. Binding earlier would keep the empty one.
		adapterVehicle = new AdapterVehicle(getActivity(), arrayVehicleData, prefLogin, editor);
		listVehicle.setAdapter(adapterVehicle);

	}

	private void init() {
		request = Request.getInstance();
		prefLogin = getActivity().getSharedPreferences("logindata", 0);
		editor = prefLogin.edit();
		// Defaults to an empty string when no vehicle list has been saved.
		vehicleArray = prefLogin.getString("vehicleArray", "");

		btnLogout.setVisibility(View.VISIBLE);
		arrayVehicleData = new ArrayList<VehicleData>();
	}

	private void listeners() {
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs out with the first listed truck's id and odometer. An empty list sends "0"
				// for both.
				if (arrayVehicleData.size() > 0) {
					logout(arrayVehicleData.get(0).getTruckId(), arrayVehicleData.get(0).getOdometerReading());
				} else {
					logout("0", "0");
				}
			}
		});
	}

	/**
	 * Besides ending the session, it checks the home location against prefLogin and hides the
	 * logout button so it cannot be tapped twice.
	 */
	void logout(String truckId, String odometerReading) {
		Request request = Request.getInstance(getActivity());
		request.logoutDriverWithoutPreloadJob(request.driver_session_id, odometerReading, truckId,false);
		request.isDriverInHomeLocation(prefLogin);
		btnLogout.setVisibility(View.INVISIBLE);
	}

	private void populateList() {
		try {
			// An empty or malformed string throws here. The exception is recorded and
			// arrayVehicleData stays the empty list from init.
			JSONArray jsonArys = new JSONArray(vehicleArray);
			arrayVehicleData = new VehicleData().populateVehicleData(jsonArys);

		} catch (Exception e ) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("Abe", "Error: "+e.getMessage());
		}
	}

	public void updateSelfAssignTruck(VehicleData data, String forceLogoutDoubleTruck) {
		try {
			// Kept so that selfAssignResponse and the dialog buttons act on the same truck.
			vehicleData = data;
			Request.instance = null;
			// The base settings are written before the server has confirmed the assignment.
			editor.putString("selfAssignEnable", data.getSelfAssignBase()).apply();
			editor.putString("assignedBases", data.getAssignedBases()).apply();
			Request request = Request.getInstance(getActivity());
			// forceLogoutDoubleTruck is passed through unchanged. The dialog's YES path calls back
			// here with "1".
			request.updateSelfAssignTruck(data.getTruckId(), request.driver_session_id, request.driverId, forceLogoutDoubleTruck);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	public void selfAssignResponse(String response) {

		try {

			Request.instance = null;
			JSONObject jsonObject = new JSONObject(response);
			// "Success" must be the whole Result value. A response that is not valid JSON, or has
			// no Result, is caught below with no message shown.
			if(jsonObject.getString("Result").matches("Success")) {
				new VehicleData().storeVehicleData(editor,vehicleData);

				// bac_enabled "1" wins first. The odometer step needs both the global
				// track_odometer, which defaults to "1" here, and the truck's own flag to differ
				// from "0". For example, track_odometer missing and truck flag "1" opens
				// OdometerVerifyFragment.
				if (prefLogin.getString("bac_enabled", "0").matches("1")) {
					FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
					Fragment bactrackFragment = new BacTrackFragment();
					ft.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
					ft.replace(R.id.loginprocess_fragment_container, bactrackFragment, "BacTrackFragment").commit();
				} else if (!(prefLogin.getString("track_odometer", "1").matches("0")) && !(vehicleData.getTrack_truck_odometer().matches("0"))) {
					FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
					Fragment odometerFragment = new OdometerVerifyFragment();
					ft.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
					ft.replace(R.id.loginprocess_fragment_container, odometerFragment, "OdometerVerifyFragment").commit();
				} else {
					LoginProcessActivity.instance.moveOrSkipChecklistView(vehicleData);
				}

			}else {


				// A Type other than the two handled values shows nothing to the driver.
				if (jsonObject.has("Type")) {
					if(jsonObject.getString("Type").matches("force_logout_double_truck"))
						showAlertDialog(jsonObject.getString("Details"));
					else if(jsonObject.getString("Type").matches("concurrent")){
						Toast.makeText(getActivity(),jsonObject.getString("Details"),Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(getActivity(),"Cannot Assign Truck Please Try Again ",Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	public void showAlertDialog(String message) {
		// Built on LoginProcessActivity.instance rather than getActivity(), and also handed to its
		// doKeepDialog after showing.
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(LoginProcessActivity.instance);
		alertdialog.setMessage(message);
		alertdialog.setTitle("Confirmation");
		// Logout signs out with the selected truck, YES retries with forceLogoutDoubleTruck "1", and
		// No only closes the dialog.
		alertdialog.setNegativeButton("Logout",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout(vehicleData.getTruckId(), vehicleData.getOdometerReading());
					}
				});
		alertdialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateSelfAssignTruck(vehicleData, "1");
					}
				});

		alertdialog.setNeutralButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertdialog.create();
		alert.show();
		LoginProcessActivity.instance.doKeepDialog(alert);

	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume, a missing or false isDriverLogin sends the flow back to
		// LoginScreenFragment.
		if(!prefLogin.getBoolean("isDriverLogin", false))
			LoginProcessActivity.instance.replaceFragment(new LoginScreenFragment(),"LoginScreenFragment");
	}
}
