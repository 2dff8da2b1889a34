/*
 * Runs one login step from setup to the next screen. onActivityCreated records this step in
 * "logFragmentName" so the login can resume here, fills the field and wires the verify and logout
 * buttons. verifyReading checks the entry and sendReading posts it; LoginProcessActivity then
 * routes each server reply back through the static instance into RequestFinished. The odometer
 * reply and the GPS frequency reply arrive as two separate calls, and only the second hands over
 * to moveOrSkipChecklistView. curOdometerReading carries the entered value from verifyReading to
 * the reply handler.
 */
package com.zalvalor.trackn;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.VehicleData;
import com.zalvalor.util.CustomTextWatcher;

import org.json.JSONObject;

/**
 * Login step that asks for the truck's odometer. The reading may not be lower than the stored one,
 * and one far above it needs confirming, as in the end-of-shift odometer dialog. It is sent with
 * the truck's GPS frequency request, and the login then goes on to the checklist or the job list.
 */
public class OdometerVerifyFragment extends Fragment {

    /**
     * Set in onActivityCreated; LoginProcessActivity forwards replies here only while it is not
     * null.
     */
    public static OdometerVerifyFragment instance;
    EditText etOdometerReading;
    TextView txtPreviousReading;
    Button btnVerify, btnLogout;
    SharedPreferences loginPreference;
    Request request;
    VehicleData vehicleData;
    /**
     * previousReading is the truck's stored reading. curOdometerReading holds the last entry that
     * was checked, and it is what gets stored once the server accepts it.
     */
    String previousReading = "", curOdometerReading = "";

    public OdometerVerifyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_odometerverify, container, false);
        etOdometerReading = view.findViewById(R.id.odometer_reading);
        txtPreviousReading = view.findViewById(R.id.txtMessgae);
        btnVerify = view.findViewById(R.id.btn_verify);
        // The logout button belongs to the activity layout, not to this fragment's view, so it is
        // looked up on the activity.
        btnLogout = getActivity().findViewById(R.id.btn_Logout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // Recording the step here lets showLoginStep reopen this screen when the login activity
        // starts with an empty container before the reading is accepted.
        getActivity().getSharedPreferences(AppConstants.PREF_LOGIN_FRAGMENT_NAME, 0).edit()
                .putString("logFragmentName", "OdometerVerifyFragment").apply();
        loginPreference = getActivity().getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        request = Request.getInstance(getActivity());
        vehicleData = new VehicleData(getActivity());
        previousReading = vehicleData.getOdometerReading();

        txtPreviousReading.setText("Last odometer reading : " + previousReading);
        etOdometerReading.setHint(previousReading);
        // The hint and the preset text both come from the last reading, and the filter limits
        // entry to 12 characters.
        etOdometerReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // Starts from the last reading, or from a draft typed before the screen was rebuilt.
        etOdometerReading.setText(MyHelper.odometerReading.matches("") ? previousReading : MyHelper.odometerReading);
        etOdometerReading.addTextChangedListener(new CustomTextWatcher(etOdometerReading, "OdometerVerifyFragment"));

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyReading();
            }
        });
        btnLogout.setVisibility(View.VISIBLE);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout sends the last stored reading, not the typed one, and the button is then
                // hidden.
                request.logoutDriverWithoutPreloadJob(request.driver_session_id, previousReading, vehicleData.getTruckId(), false);
                request.isDriverInHomeLocation(loginPreference);
                btnLogout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 1 sends the reading, 2 (3000 or more above the last one) asks first, anything else, a lower
     * or unreadable reading, is refused.
     */
    void verifyReading() {
        // Surrounding spaces are trimmed before the empty check, so a blank entry is refused here.
        curOdometerReading = etOdometerReading.getText().toString().trim();
        if (curOdometerReading.matches("")) {
            Toast.makeText(getActivity(), "Please enter odometer reading !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts at 0, so when isOdoReadingValidated throws NumberFormatException only the final
        // refusal branch is taken.
        int validationResult = 0;
        try {
            validationResult = MyHelper.getInstance(getActivity()).isOdoReadingValidated(curOdometerReading, previousReading);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (validationResult == 1) {
            sendReading();
        } else if (validationResult == 2) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("Odometer Limit!")
                    .setMessage("Your current odometer reading \" " + curOdometerReading + " \" differs a lot from your previous reading \" " + previousReading + "\" . If you would like to proceed with the new reading, press Yes otherwise press No to change.")
                    .setNegativeButton("NO", null)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendReading();
                        }
                    }).create();
            alert.show();
            LoginProcessActivity.instance.doKeepDialog(alert);
        } else {
            Toast.makeText(getActivity(), AppConstants.ERROR_ODOMETERVALUE, Toast.LENGTH_SHORT).show();
        }
    }

    void sendReading() {
        // Without a network only a toast is shown; no request is queued, and the typed entry stays
        // so it can be sent again.
        if (LoginProcessActivity.instance.checkNetWork()) {
            request.updateOdometerReading(vehicleData.getTruckId(), curOdometerReading, loginPreference.getString(AppConstants.DRIVERSESSIONID, ""));
        } else {
            Toast.makeText(getActivity(), AppConstants.ERROR_NETWORK, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An accepted reading becomes the stored one and the GPS frequency is asked for; its reply,
     * GPSFrequency in seconds, is stored in milliseconds as at login, and the login goes on.
     */
    public void RequestFinished(String apiName, String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (apiName.equals(AppConstants.updateOdometer)) {
                if (reply.getString("Result").matches("Success")) {
                    // The accepted reading becomes the stored one both in the preferences and on
                    // request. Clearing MyHelper.odometerReading means a rebuilt screen presets
                    // the stored reading instead of the old draft.
                    loginPreference.edit().putString(AppConstants.OdometerReading, curOdometerReading).apply();
                    request.odometerReading = curOdometerReading;
                    MyHelper.odometerReading = "";
                    // Navigation waits for this second reply; nothing moves on after the odometer
                    // reply alone.
                    request.getGPSFrequency(vehicleData.getTruckId());
                } else {
                    Toast.makeText(getActivity(), reply.optString("Error", AppConstants.ERROR_SERVER), Toast.LENGTH_LONG).show();
                }
            } else if (apiName.equals(AppConstants.gpsFrequency)) {
                JSONObject detail = reply.optJSONObject("Detail");
                if (reply.getString("Result").matches("Success") && detail != null && detail.has("GPSFrequency")) {
                    // Example: GPSFrequency "30" becomes "30000", which is parsed as 30000 ms.
                    // Text that is not a whole number makes parseInt throw, the catch records it,
                    // and the navigation below does not run.
                    loginPreference.edit().putInt("frequency", Integer.parseInt(detail.getString("GPSFrequency") + "000")).apply();
                }
                // Runs whether or not a frequency was stored, with a new VehicleData built from
                // the activity.
                LoginProcessActivity.instance.moveOrSkipChecklistView(new VehicleData(getActivity()));
            }
        } catch (Exception e) {
            // Errors, including a reply that is not JSON or has no Result, are recorded and leave
            // the driver on this screen.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
