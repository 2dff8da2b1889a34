/*
 * Runs the breathalyzer step of the driver login. It reconnects the shared BACTrack device once
 * per test, lets the driver take a photo only while the status text reads connected, and then
 * shows that photo from a fixed path. sendDataToServer grades a reading and posts it with the
 * location and photo path through Request, and RequestFinished handles the reply by tearing the
 * device down and moving on to logout, the checklist or odometer verification. Static MyHelper
 * flags decide whether a new view reconnects the device or redisplays the photo. A LocationService
 * is started on attach and stopped once a reading is accepted.
 */
package com.zalvalor.trackn;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.LogoutApi;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.BACTrack;
import com.zalvalor.services.LocationService;

import java.io.File;

import org.json.JSONObject;

public class BacTrackFragment extends Fragment {
    /**
     * Set in onActivityCreated, so it stays null until the fragment first attaches; it gives code
     * outside the fragment a handle for calls such as sendDataToServer and RequestFinished.
     */
    public static BacTrackFragment instance;
    public TextView statusMessageTextView;
    public ImageButton btnConnect, btnStartBacTrack;
    public ImageView img_bac_track;
    /**
     * sendDataToServer sets bac_status from each reading it sends: "Fail" above 0.02, otherwise
     * "Pass".
     */
    String imagePath, bac_status = "Pass", directoryName = "BACTRACK";
    Button btnLogout;
    SharedPreferences loginPreference, prefFragmentName;
    SharedPreferences.Editor editorFragmentName;
    BACTrack bacTrack;

    public BacTrackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View checkBacTrackView = inflater.inflate(R.layout.fragment_bac_track, container, false);
        initializeViews(checkBacTrackView);
        populateControls();
        return checkBacTrackView;
    }

    private void initializeViews(View checkBacTrackView) {
        statusMessageTextView = checkBacTrackView.findViewById(R.id.txt_status);
        btnStartBacTrack = checkBacTrackView.findViewById(R.id.btnStartTracking);
        img_bac_track = checkBacTrackView.findViewById(R.id.img_bac_track);
        btnConnect = checkBacTrackView.findViewById(R.id.btnConnect);
        // The logout button belongs to the hosting activity's layout, not this fragment's view, so
        // it is looked up on getActivity().
        btnLogout = getActivity().findViewById(R.id.btn_Logout);
    }

    private void populateControls() {
        statusMessageTextView.setText(MyHelper.bacTextMessage);
        // The photo path is Pictures/TrackN/BACTRACK/IMG_BAC.jpg. It must agree with the fileName
        // and directoryName handed to CameraActivity, or populateImage would load nothing.
        String dpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        File directory = new File(dpath, "TrackN/" + directoryName);
        imagePath = directory.getPath() + File.separator + "IMG_BAC" + ".jpg";
        // The static flag lets only the first view creation of a test reset the BACTrack singleton
        // and reconnect. Later recreations keep the live connection, and RequestFinished clears
        // the flag after a successful upload.
        if (!MyHelper.isBackTrackViewCreated) {
            MyHelper.isBackTrackViewCreated = true;
            BACTrack.instance = null;
            bacTrack = BACTrack.getInstance(getActivity());
            if (bacTrack != null && BACTrack.mAPI != null) {
                // Disconnecting first and then reporting disconnected and connecting keeps the
                // status text in step before a fresh search for the nearest breathalyzer.
                BACTrack.mAPI.disconnect();
                bacTrack.setStatus(R.string.TEXT_DISCONNECTED);
                bacTrack.setStatus(R.string.TEXT_CONNECTING);
                BACTrack.mAPI.connectToNearestBreathalyzer();
            }
        }

        // A recreated view shows the photo again instead of asking for a new one, because
        // populateImage set this flag when the shot was first displayed.
        if (MyHelper.isImageDone) {
            //if true then image is already taken
            populateImage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstancestate) {
        super.onActivityCreated(savedInstancestate);
        prefFragmentName = getActivity().getSharedPreferences(AppConstants.PREF_LOGIN_FRAGMENT_NAME, 0);
        editorFragmentName = prefFragmentName.edit();
        // Saves this fragment's name under logFragmentName, so the login flow's current step can
        // be read back from preferences.
        editorFragmentName.putString("logFragmentName", "BacTrackFragment").apply();
        // onResume and RequestFinished read loginPreference. It is assigned here, and Android
        // calls onActivityCreated before onResume.
        loginPreference = getActivity().getSharedPreferences("logindata", 0);
        instance = this;
        startLocationService();
        onClickControls();
    }

    private void onClickControls() {
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnStartBacTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String connectedStatus = String.format("%s", getActivity().getResources().getString(R.string.TEXT_CONNECTED));
                // The test may start only when the status text equals the connected string.
                // String.format("%s", ...) returns that string unchanged, and matches requires the
                // whole text to match.
                if (statusMessageTextView != null && statusMessageTextView.getText().toString().matches(connectedStatus)) {

                        if (isDeviceSupportCamera()) {
                            Bundle bundle = new Bundle();
                            Intent camera = new Intent(getActivity(), CameraActivity.class);
                            bundle.putString("fileName", "IMG_BAC");
                            bundle.putString("directoryName", directoryName);
                            bundle.putString("uniqueName", "BAC");
                            bundle.putString("fragmentName", "BacTrackFragment");
                            bundle.putInt("defaultCamera", 1);
                            bundle.putInt("imageLimit", 1);
                            bundle.putBoolean("cameraSwitching",true);

                            camera.putExtras(bundle);
                            // The request is started on the activity, so the camera result goes to
                            // the activity's onActivityResult under the BACTrackModule request
                            // code, not to this fragment.
                            getActivity().startActivityForResult(camera, AppConstants.BACTrackModule);
                        } else {
                            Toast.makeText(getActivity(), AppConstants.ERROR_CAMERA_NOT_FOUND, Toast.LENGTH_LONG).show();
                        }

                } else {
                    Toast.makeText(getActivity(), AppConstants.ERROR_BAC_TRACK, Toast.LENGTH_LONG).show();
                }

            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getActivity().getSharedPreferences("logindata", 0);
                Request request = Request.getInstance(getActivity());
                // The odometer reading and truck id fall back to "0" when they were never stored
                // in the logindata preferences.
                request.logoutDriverWithoutPreloadJob(request.driver_session_id, preferences.getString("OdometerReading", "0"), preferences.getString("TruckId", "0"), false);
                request.isDriverInHomeLocation(preferences);
                btnLogout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void startLocationService() {
        // On Android 8 and later a service started from here must go through
        // startForegroundService; older versions use startService.
        if (!isServiceRunning(LocationService.class)) {
            Intent intent = new Intent(getActivity(), LocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }

        } else {
            // If the service is running but its location update task is not, the service is
            // stopped and this method calls itself to start a fresh one.
            if (!LocationService.checkUpdateLocationAsyncRunning()) {
                LoginProcessActivity.instance.stopLocationService();
                startLocationService();
            }
        }
        // This is set on every path, including after a restart, so the service's runnable keeps
        // going.
        LocationService.shouldContinueRunnable = true;
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The lookup compares fully qualified class names. On newer Android versions
        // getRunningServices reports only the app's own services, which covers LocationService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isDeviceSupportCamera() {
        // FEATURE_CAMERA reports a camera facing away from the screen; a device with only a front
        // camera returns false here.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public void populateImage() {
        statusMessageTextView.setText(getResources().getString(R.string.TEXT_ANALYZING));
        img_bac_track.setVisibility(View.VISIBLE);
        btnStartBacTrack.setVisibility(View.INVISIBLE);
        // Setting the flag here lets populateControls redisplay the photo when the view is
        // rebuilt. If the file is missing, decodeFile returns null and the ImageView is left
        // empty.
        MyHelper.isImageDone = true;
        File imgFile = new File(imagePath);
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(imgFile), o);
        img_bac_track.setImageBitmap(bitmap);
    }

    public void reTakeTest() {
        // This depends on BACTrack.mAPI being set. RequestFinished nulls it after a successful
        // upload, and it stays null until populateControls builds a new BACTrack.
        BACTrack.mAPI.disconnect();
        MyHelper.isImageDone = false;
        BACTrack.mAPI.connectToNearestBreathalyzer();
        img_bac_track.setVisibility(View.INVISIBLE);
        btnStartBacTrack.setVisibility(View.VISIBLE);
    }

    public void restartBacTrack() {
        BACTrack.mAPI.disconnect();
        BACTrack.mAPI.connectToNearestBreathalyzer();
    }

    // generating post request
    public void sendDataToServer(float measuredBac, boolean isDialogShow) {
        try {
            double bacReading = measuredBac;
            // The float is widened to double before the comparison. A reading of 0.02f becomes
            // 0.0199999995..., so it passes, while 0.021f is above 0.02 and fails.
            if (bacReading > 0.02) {
                // The grade is kept in a field because RequestFinished reads it later to choose
                // between logout and the next login step.
                bac_status = "Fail";
            } else {
                bac_status = "Pass";
            }

            LocationHelper locationHelper = LocationHelper.getInstance();
            // The location is sent as "latitude,longitude" from whatever LocationHelper last
            // recorded.
            String currentLocation = locationHelper.getLatitude() + "," + locationHelper.getLongitude();

            Request request = Request.getInstance(getActivity());

            request.sendBacTrackReading(request.driver_session_id, BACTrack.firmwareVersion, String.valueOf(measuredBac),
                    currentLocation, bac_status, imagePath,isDialogShow);
        } catch (Exception e) {
            // Any failure while building or sending the request is reported to Crashlytics and
            // otherwise dropped, so the caller gets no signal.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void RequestFinished(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only an exact "Success" result tears the test down. Any other result shows the
            // server's Error text and leaves the device connected for another try.
            if (jsonObject.getString("Result").matches("Success")) {
                BACTrack.alertDialog.dismiss();
                // Disconnecting, nulling the BACTrack API and instance, and clearing both MyHelper
                // flags makes the next BacTrackFragment reconnect from scratch rather than reuse
                // this session.
                BACTrack.mAPI.disconnect();
                BACTrack.mAPI = null;
                BACTrack.instance = null;
                MyHelper.isImageDone = false;
                MyHelper.isBackTrackViewCreated = false;
                Request request = Request.getInstance(getActivity());
                // A failed breath test logs the driver out when a network is available; without
                // one only a toast is shown and the driver stays on this screen.
                if (bac_status.matches("Fail")) {
                    if (LoginProcessActivity.instance.checkNetWork()) {
                        MyHelper.runAsyncTask(new LogoutApi(getActivity(), request.driver_session_id, request.odometerReading, request.truckID, false));
                    } else {
                        Toast.makeText(getActivity(), AppConstants.ERROR_NETWORK, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // If either the stored track_odometer preference or the request's
                    // track_truck_odometer is "0", odometer verification is skipped.
                    if (loginPreference.getString("track_odometer", "").matches("0") || request.track_truck_odometer.matches("0")) {
                        // replace if track_odometer is true then call odometerScreenFragment otherwise checklist.
                        LoginProcessActivity.instance.moveOrSkipChecklistView(request.vehicleData);
                    } else {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        OdometerVerifyFragment fragment = new OdometerVerifyFragment();
                        ft.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                        ft.replace(R.id.loginprocess_fragment_container, fragment, "OdometerVerifyFragment").commit();
                    }
                }

                // After an accepted reading the Bluetooth adapter is switched off if it is on, and
                // the location service started in onActivityCreated is stopped.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
                getActivity().stopService(new Intent(getActivity(), LocationService.class));
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("Error"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or a null static reference all end here, so the screen
            // simply stays as it was.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A driver whose isDriverLogin flag is false is sent back to the login screen whenever
        // this fragment resumes.
        if (!loginPreference.getBoolean("isDriverLogin", false)) {
            LoginProcessActivity.instance.replaceFragment(new LoginScreenFragment(), "LoginScreenFragment");
        }
    }
}
