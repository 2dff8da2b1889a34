/*
 * Builds the settings status list. onCreate locks phones to portrait, wires the back button to
 * finish, then setArraySettingDetails fills a SettingsAdapter with section headers and rows. The
 * rows come from the "logindata" preferences and from whether LocationService and
 * BackgroundAPIService are running. prefLogin and settingsAdapter must both be set before
 * setArraySettingDetails runs, because it reads the first and appends to the second. When a result
 * comes back with FILE_PICKER_REQUEST_CODE, onActivityResult opens the picked file as an SQLite
 * database, reads its ApilogErrorTable rows into ApiErrorModel objects and passes the list back to
 * the adapter.
 */
package com.zalvalor.trackn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalvalor.Classes.PathUtil;
import com.zalvalor.adapters.SettingsAdapter;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.model.SettingsDetail;
import com.zalvalor.services.BackgroundAPIService;
import com.zalvalor.services.LocationService;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
	ImageButton btnBack;

	ArrayList<SettingsDetail> arraySettingDetails;

	SharedPreferences prefLogin;
	SettingsAdapter settingsAdapter;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Tablets keep the user's rotation choice, and every other device is fixed to portrait.
		boolean isTablet = isTablet(this);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
		setContentView(getLayoutResourceId());
		setActivityName("SettingsActivity");


		// Mode 0 is MODE_PRIVATE. "logindata" is the same store that VehicleFragment and
		// WebViewActivity read.
		prefLogin = getSharedPreferences("logindata", 0);
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setImageResource(R.drawable.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView listSettings = (ListView)findViewById(R.id.listView_setting_details);
		settingsAdapter = new SettingsAdapter(this);
		// Must run after the adapter is created on the line above, since it calls addItem and
		// addSectionHeaderItem on it. The list is bound only after it is filled.
		setArraySettingDetails();
		listSettings.setAdapter(settingsAdapter);

	}

	/**
	 * Appends rows in display order: headers through addSectionHeaderItem, rows through addItem.
	 * Flags are tested with matches("0"), a whole-string regex match, and a missing key defaults
	 * to "0". So an absent flag shows as disabled or optional. For example, continuous_tracking
	 * "1" gives the "enabled by Allocator" row.
	 */
	void setArraySettingDetails(){
		//====================HEADER=====================
		SettingsDetail item = new SettingsDetail();
		item.setTitle("Services");
		settingsAdapter.addSectionHeaderItem(item);
		AppDelegate appDelegate = (AppDelegate) getApplicationContext();


		//====================SERVICES=====================
		item.setName("Location Tracking Services");
		item.setButtonText("Start");


		// The location row's status is picked in priority order: GPS modem flag "1" first, then
		// continuous_tracking "0", then the running check, else the restart message. With
		// gps_modem_tracking "1" and continuous_tracking "0", the GPS modem message is shown.
		if(prefLogin.getString("gps_modem_tracking", "0").matches("1")){
			item.setResponse(false);
			item.setDetailString("Location services are being provided by GPS Modem");
		}
		else if(prefLogin.getString("continuous_tracking", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Location service is set to work with active jobs only by Allocator");
		}
		else if(appDelegate.isServiceRunning(LocationService.class)  && (prefLogin.getBoolean("isLocationServiceRunning", false) == true)){
			item.setResponse(true);
			item.setDetailVisible(false);
			item.setDetailString("Location Service is running correctly");
		}
		else {

			item.setDetailString("Location Service is not running, Please restart the Location services");
			item.setResponse(false);
			item.setDetailVisible(true);
		}
		settingsAdapter.addItem(item);

		item = new SettingsDetail();
		item.setName("Background Data Service");
		item.setButtonText("Start");

		// Unlike the location row, this depends only on the service check, with no preference
		// flag.
		if(appDelegate.isServiceRunning(BackgroundAPIService.class)){
			item.setResponse(true);
			item.setDetailVisible(false);
			item.setDetailString("Background Data Service is running correctly");
		}else {
			item.setDetailString("Background Data Service is not running, Restart Service Button");
			item.setResponse(false);
			item.setDetailVisible(true);
		}
		settingsAdapter.addItem(item);


		//====================APP STATUS=====================
		item = new SettingsDetail();
		item.setTitle("App Status");
		settingsAdapter.addSectionHeaderItem(item);



		item = new SettingsDetail();
		item.setName("Continuous Tracking");
		if(prefLogin.getString("continuous_tracking", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Continuous Tracking is disabled by Allocator");
		}
		else {
			item.setDetailString("Continuous Tracking is enabled by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Prestart Checklist");
		if(prefLogin.getString("checklist_mandatory", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Prestart Checklist is set as optional by Allocator");
		}
		else {
			item.setDetailString("Prestart Checklist is set as mandatory by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Fuel Docket Image");
		if(prefLogin.getString("fuel_docket_mandatory", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Fuel Docket image is set as optional by Allocator");
		}
		else {
			item.setDetailString("Fuel Docket image is set as mandatory by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Job Docket Image");
		if(prefLogin.getString("proof_of_docket", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Job Docket Image is set as optional by Allocator");
		}
		else {
			item.setDetailString("Job Docket Image is set as mandatory by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Track Odometer");
		if(prefLogin.getString("track_odometer", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Track Odometer is disabled by Allocator");
		}
		else {
			item.setDetailString("Track Odometer is enabled by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Self Added Jobs");
		if(prefLogin.getString("add_jobs", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Self Added Jobs is disabled by Allocator");
		}
		else {
			item.setDetailString("Self Added Jobs is enabled by Allocator");
		}
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Receive Push Notifications");
		if(prefLogin.getString("push_notifications", "0").matches("0")){
			item.setResponse(false);
			item.setDetailString("Receive Push Notifications is disabled");
		}
		else {
			item.setDetailString("Receive Push Notifications is enabled");
		}
		settingsAdapter.addItem(item);


		// These action rows have no status test. Each gets response true, a visible detail and the
		// text for its button.
		item = new SettingsDetail();
		item.setName("Send Debug Information to Admin");
		item.setResponse(true);
		item.setButtonText("Send");
		item.setDetailVisible(true);
		settingsAdapter.addItem(item);

		item = new SettingsDetail();
		item.setName("Clear Cache");
		item.setResponse(true);
		item.setButtonText("Clear");
		item.setDetailVisible(true);
		settingsAdapter.addItem(item);

		item = new SettingsDetail();
		item.setTitle("Failed POP / POD Images");
		settingsAdapter.addSectionHeaderItem(item);

		item = new SettingsDetail();
		item.setName("Failed Images");
		item.setResponse(true);
		item.setButtonText("RETRY");
		item.setDetailVisible(true);
		settingsAdapter.addItem(item);

		item = new SettingsDetail();
		item.setTitle("Privacy Policy");
		settingsAdapter.addSectionHeaderItem(item);

		item = new SettingsDetail();
		item.setName("Application Privacy Policy");
		item.setResponse(true);
		item.setButtonText("View");
		item.setDetailVisible(true);
		settingsAdapter.addItem(item);


		item = new SettingsDetail();
		item.setName("Api Error Logs");
		item.setResponse(true);
		item.setButtonText("Check Logs");
		item.setDetailVisible(true);
		settingsAdapter.addItem(item);
	}


	/**
	 * Asks the LocationManager, taken from the application context, whether the GPS provider is
	 * currently enabled.
	 */
	public boolean checkGpsStatus(){
		LocationManager locationManager = null;
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE );
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with FILE_PICKER_REQUEST_CODE is handled, and a null Intent breaks out
		// before anything is opened.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SettingsAdapter.FILE_PICKER_REQUEST_CODE:
					if (null == data) break;
					Uri uri = data.getData();
					SQLiteDatabase myDataBase = null;
					Cursor cur = null;
					try {

						// PathUtil.getPath turns the picked Uri into a file path. Only
						// URISyntaxException is caught here, so other exceptions from opening or
						// querying propagate once the finally block has closed what was opened.
						myDataBase = SQLiteDatabase.openOrCreateDatabase(PathUtil.getPath(this,uri),null);
						cur = myDataBase.rawQuery("select * from ApilogErrorTable", null);


						ArrayList<ApiErrorModel> apiErrorModels = new ArrayList<>();

						while(cur.moveToNext()) {
							// getColumnIndexOrThrow throws IllegalArgumentException if the table
							// lacks exceptionKey, data or id.
							String error = cur.getString(cur.getColumnIndexOrThrow("exceptionKey"));
							String data1 = cur.getString(cur.getColumnIndexOrThrow("data"));
							String id = cur.getString(cur.getColumnIndexOrThrow("id"));
							ApiErrorModel apiErrorModel = new ApiErrorModel(error,data1,id);

							apiErrorModels.add(apiErrorModel);
						}

						// The adapter receives the whole list at once. The list is empty when the
						// table has no rows.
						settingsAdapter.onSuccessResult(apiErrorModels);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} finally {
						// Runs on success and on failure, closing the cursor before the database
						// that owns it.
						if (cur != null) cur.close();
						if (myDataBase != null) myDataBase.close();
					}
					break;
			}
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_settings;
	}
}
