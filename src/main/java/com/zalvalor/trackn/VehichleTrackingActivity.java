/*
 * Shows the driver's welcome screen. onCreate inflates the layout, sets the orientation and the
 * shared instance, then calls init. init marks login_status true in loginPreferences, clears the
 * saved login fragment name, shows "WELCOME: " followed by the request's first and last name, and
 * routes the load-items button to BaseActivity.instance.showCallbacks().
 */
package com.zalvalor.trackn;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VehichleTrackingActivity extends BaseActivity {

	TextView driverName;
	ImageView btnJobStartLoaditems;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResourceId());
		boolean isTablet = isTablet(this);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
		setActivityName("VehicleTrackingActivity");
		instance = this;
		// Must follow setContentView, because init looks up views by id.
		init();

	}

	public void init() {
		driverName = (TextView)findViewById(R.id.driver_name);
		btnJobStartLoaditems = (ImageView)findViewById(R.id.btn_job_start_loaditems);


		// Empties logFragmentName in "loginFragmentName", the same key that VehicleFragment sets
		// to "VehicleFragment".
		getSharedPreferences("loginFragmentName", 0).edit().putString("logFragmentName", "").apply();
		editorLogin = loginPreferences.edit();

		editorLogin.putBoolean("login_status", true).apply();

		String driver_title = "WELCOME: "+request.firstName+" "+request.lastName;

		driverName.setText(driver_title);

		btnJobStartLoaditems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BaseActivity.instance.showCallbacks();
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_vehichle_tracking;
	}
}
