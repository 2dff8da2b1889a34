/*
 * Drives the four-digit driver PIN screen. init binds the PIN field and buttons from a given view.
 * A save click validates the PIN and hands it to the shared Request singleton, and onPinUpdation
 * handles the server's JSON reply. On success the PIN is stored under driverCurrentPin in the
 * private logindata preferences and navigationManager picks the next screen, which a skip click
 * also reaches directly. locationTag decides both whether skipping is offered and which flow
 * navigationManager follows, and init must run before a reply arrives because onPinUpdation reads
 * the PIN back from the field it binds.
 */
package com.zalvalor.helper;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.OtpView;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.model.VehicleData;
import com.zalvalor.trackn.BacTrackFragment;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentFragment;
import com.zalvalor.trackn.LoginProcessActivity;
import com.zalvalor.trackn.LoginScreenFragment;
import com.zalvalor.trackn.OdometerVerifyFragment;
import com.zalvalor.trackn.R;
import com.zalvalor.trackn.VehicleFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverPinHelper {
    private Activity context;
    private View view;
    OtpView driverPinEt;
    Button saveDriverPin, skipPin;
    SharedPreferences prefLogin;
    SharedPreferences.Editor editorLogin;
    private String locationTag;


    public DriverPinHelper(Activity context, View view,String tag) {
        this.context = context;
        this.view = view;
        // Same preference file that navigationManager reads for track_odometer, vehicleArray and
        // bac_enabled; the editor is kept for the success path of onPinUpdation.
        prefLogin = context.getSharedPreferences("logindata", Activity.MODE_PRIVATE);
        this.editorLogin = prefLogin.edit();
        this.locationTag=tag;
    }

    public void onPinUpdation(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // A reply counts as accepted only when Result is Success and the first Detail entry's
            // result is not the text false; a Success reply with result false shows the server's
            // error text and leaves the screen in place.
            if (result.has("Result") && result.getString("Result").matches("Success")) {
                JSONArray detailArray = result.getJSONArray("Detail");
                if (detailArray.getJSONObject(0).getString("result").matches("false")) {
                    Toast.makeText(this.context, detailArray.getJSONObject(0).getString("error"), Toast.LENGTH_SHORT).show();
                } else {
                    // The saved PIN is read from the field when the reply arrives, not captured at
                    // send time, so an edit made while the request is pending changes what is
                    // stored.
                    this.editorLogin.putString("driverCurrentPin", this.driverPinEt.getText().toString()).apply();
                    Toast.makeText(this.context, "Pin Updated Successfully", Toast.LENGTH_SHORT).show();
                    navigationManager();
                }
            } else {
                Toast.makeText(this.context, "Unable to Process Request, Please Try again...", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(View view) {
        saveDriverPin = view.findViewById(R.id.btn_save);
        driverPinEt = view.findViewById(R.id.et_otp);
        skipPin = view.findViewById(R.id.skip_pin);
        TextView textView = view.findViewById(R.id.skip_message);
        // Skipping is offered only from the login flow. The hide also depends on skip_message
        // existing, so a layout without it keeps the skip button visible whatever the tag.
        if (!this.locationTag.matches("LoginScreenFragment") && textView != null) {
            skipPin.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        skipPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DriverPinHelper.this.navigationManager();
            }
        });
        saveDriverPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the existing Request singleton when there is one, and otherwise creates it
                // with this activity.
                Request instance = Request.getInstance();
                if (instance == null) {
                    instance = Request.getInstance(DriverPinHelper.this.context);
                }
                // Accepts exactly four characters: an empty field and, say, a three-digit entry
                // both get the same toast and nothing is sent.
                if (DriverPinHelper.this.driverPinEt.getText().toString().matches("") || DriverPinHelper.this.driverPinEt.getText().toString().length() != 4) {
                    Toast.makeText(DriverPinHelper.this.context, "Pin Is Required", Toast.LENGTH_SHORT).show();
                    return;
                }
                instance.saveDriverPin(DriverPinHelper.this.driverPinEt.getText().toString(), "DriverPinFragment");
            }
        });
    }

    /**
     * Chooses the next screen. In the login flow the checks run BAC first, then odometer tracking,
     * then the checklist; any other tag returns to the document preview with this activity's
     * intent extras.
     */
    private void navigationManager() {
        try {
            if (this.locationTag != null && this.locationTag.matches("LoginScreenFragment")) {
                // The vehicle steps run only while LoginScreenFragment has a live instance and
                // MyHelper.vechicleValue is 0; otherwise the login is logged to analytics and the
                // vehicle picker is shown.
                if (LoginScreenFragment.instance != null && MyHelper.vechicleValue.matches("0")) {
                    String trackOdometer = this.prefLogin.getString("track_odometer", "1");
                    // With no vehicleArray stored, the empty default is not valid JSON, so the
                    // JSONArray constructor throws and the catch below leaves the screen
                    // unchanged.
                    JSONArray jsonArray = new JSONArray(this.prefLogin.getString("vehicleArray", ""));
                    ArrayList<VehicleData> vehicleList = new VehicleData().populateVehicleData(jsonArray);
                    // A BAC check takes priority: when bac_enabled is 1 the odometer settings are
                    // not consulted here.
                    if (this.prefLogin.getString("bac_enabled", "0").matches("1")) {
                        FragmentTransaction transaction = this.context.getFragmentManager().beginTransaction();
                        BacTrackFragment bacTrackFragment = new BacTrackFragment();
                        transaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                        transaction.replace(R.id.loginprocess_fragment_container, bacTrackFragment, "BacTrackFragment").commit();
                    } else if (trackOdometer.matches("0") || vehicleList.get(0).getTrack_truck_odometer().matches("0")) {
                        LoginProcessActivity.instance.moveOrSkipChecklistView(vehicleList.get(0));
                    } else {
                        FragmentTransaction transaction = this.context.getFragmentManager().beginTransaction();
                        OdometerVerifyFragment odometerVerifyFragment = new OdometerVerifyFragment();
                        transaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                        transaction.replace(R.id.loginprocess_fragment_container, odometerVerifyFragment, "OdometerVerifyFragment").commit();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "Login Successfull");
                    LoginProcessActivity.instance.mFirebaseAnalytics.logEvent("select_content", bundle);
                    FragmentTransaction transaction = this.context.getFragmentManager().beginTransaction();
                    VehicleFragment vehicleFragment = new VehicleFragment();
                    transaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                    transaction.replace(R.id.loginprocess_fragment_container, vehicleFragment, "VehicleFragment").commit();
                }
            } else {
                Bundle extras = this.context.getIntent().getExtras();
                PreviewDocumentActivity.instance.replaceFragment(new PreviewDocumentFragment(), AppConstants.PreviewDocumentFragment, extras, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
