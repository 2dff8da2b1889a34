/*
 * Runs the login sequence for the activity passed to the constructor, which must implement
 * LoginHelperInterface and FirebaseAuthListener. Construction starts an anonymous Firebase sign-in
 * and reports the outcome through the listener. The privacy consent dialog and the GPS prompt
 * report the next step back as strings through onPrivacyPolicy: "checkGps", "2" or
 * "checkPermissions". The GPS prompt is kept in the alertDialog field so the location client's
 * onConnected callback can close it. manageLoginNavigation reads flags from the "logindata"
 * preferences and the static vehicleList to pick the next login fragment.
 */
package com.zalvalor.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.interfaces.FirebaseAuthListener;
import com.zalvalor.interfaces.LoginHelperInterface;
import com.zalvalor.model.VehicleData;
import com.zalvalor.trackn.BacTrackFragment;
import com.zalvalor.trackn.DriverDocumentPin;
import com.zalvalor.trackn.LoginProcessActivity;
import com.zalvalor.trackn.OdometerVerifyFragment;
import com.zalvalor.trackn.R;
import com.zalvalor.trackn.ResetPasswordFragment;
import com.zalvalor.trackn.VehicleFragment;
import com.zalvalor.trackn.Verify2FAFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the Play services connection callbacks so turnGPSOn can register this object; those
 * callbacks close the GPS prompt or show a toast.
 */
public class LoginProcessHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    Activity activityContext;
    public int REQUEST_PERMISSIONS = 20;
    /**
     * GPS prompt created by askGPSPermission and dismissed by onConnected or by its "No thanks"
     * view; showQuestionDialoge declares a local with the same name, so it does not touch this
     * field.
     */
    private AlertDialog alertDialog;
    /**
     * Most recent location client, kept so that a repeated "turn on" tap disconnects the previous
     * client before building a new one.
     */
    private GoogleApiClient gpsApiClient;

    LoginHelperInterface loginHelperInterface;
    FirebaseAuthListener firebaseAuthListener;
    /**
     * Filled by populateVehicleData and read by manageLoginNavigation, where index 0 is treated as
     * the current vehicle.
     */
    public static ArrayList<VehicleData> vehicleList;

    /**
     * Both casts run before sign-in starts, so the listener fields are set before any async
     * callback can use them; an activity lacking either interface makes the constructor throw
     * ClassCastException.
     */
    public LoginProcessHelper(Activity activityContext) {
        this.activityContext = activityContext;
        loginHelperInterface = (LoginHelperInterface) activityContext;
        firebaseAuthListener = (FirebaseAuthListener) activityContext;
        firebaseAuthenticator();

    }

    /**
     * Reports true on success and false on failure through onFirebaseResult, and failures are also
     * recorded to Crashlytics. The outer catch only sees exceptions thrown while the request is
     * being started, not failures of the sign-in itself.
     */
    void firebaseAuthenticator() {
        try {

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInAnonymously().
                    addOnSuccessListener(new OnSuccessListener<AuthResult>() {

                        @Override
                        public void onSuccess(AuthResult authResult) {
                            firebaseAuthListener.onFirebaseResult(true);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            firebaseAuthListener.onFirebaseResult(false);
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This function is used to open up the privacy policy dialog menu view:
    public void showPrivacyPolicy() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View viewDialoge;

            viewDialoge = activityContext.getLayoutInflater().inflate(R.layout.webview_privacy, null);

            if (viewDialoge != null) {

                WebView webView = (WebView) viewDialoge.findViewById(R.id.webview_privacy);
                if (webView != null) {

                    final AppCompatButton iAgreePrivacyBtn = (AppCompatButton) viewDialoge.findViewById(R.id.btn_iagree_privacy);
                    final AppCompatButton iDissagree = (AppCompatButton) viewDialoge.findViewById(R.id.btn_idisagree);
                    final ProgressBar loadingProgress = viewDialoge.findViewById(R.id.progressBar);

                    // Progress is only ever set to 0 on page start and 100 on finish, with no
                    // intermediate updates, so a maximum of 100 makes the finish value a full bar.
                    loadingProgress.setMax(100);

                    webView.loadUrl("https://privacy-docs.example/Privacy.html");
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);

                    webView.setWebViewClient(new WebViewClient() {
                        // Returning true after loading the URL itself keeps every followed link
                        // inside this WebView rather than handing it to another app.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            if (activityContext != null)
                                Toast.makeText(activityContext, description, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // Skips UI updates once the activity is finishing, since page
                            // callbacks can arrive after the user has left the screen.
                            if (loadingProgress != null && activityContext != null && !activityContext.isFinishing()) {
                                loadingProgress.setVisibility(View.VISIBLE);
                                loadingProgress.setProgress(0);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if (loadingProgress != null && activityContext != null && !activityContext.isFinishing()) {
                                loadingProgress.setVisibility(View.GONE);
                                loadingProgress.setProgress(100);
                            }
                        }
                    });

                    builder.setView(viewDialoge);
                    final AlertDialog dialog = builder.create();
                    // Blocks back-press and outside-touch dismissal, so the user must pick agree
                    // or disagree.
                    dialog.setCancelable(false);

                    // Showing a dialog for an activity that is finishing can throw, so it is shown
                    // and resized only while the activity is alive; the button listeners below are
                    // attached either way.
                    if (!activityContext.isFinishing()) {
                        dialog.show();
                        // Resizing is done after show() because the window attributes are applied
                        // to the dialog's live window.
                        doKeepDialog(dialog);
                    }

                    iAgreePrivacyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "checkGps" tells the host activity that consent was given and the
                            // GPS step should follow.
                            loginHelperInterface.onPrivacyPolicy("checkGps");
                            dialog.dismiss();
                        }
                    });

                    iDissagree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The privacy dialog is passed on so that the question dialog's "No"
                            // can close both dialogs before finishing the activity.
                            showQuestionDialoge(dialog);
                        }
                    });
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    // This is used to open a dialog with question if user clicks on disagree
    public void showQuestionDialoge(AlertDialog dilog) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View viewDialoge;
            viewDialoge = activityContext.getLayoutInflater().inflate(R.layout.custom_dialog_layout_docket, null);

            builder.setView(viewDialoge);
            builder.setCancelable(true);
            // Get the custom alert dialog view widgets reference

            Button btnNo = (Button) viewDialoge.findViewById(R.id.btn_no);
            Button btnYes = (Button) viewDialoge.findViewById(R.id.btn_yes);

            TextView tv = (TextView) viewDialoge.findViewById(R.id.txt_docket_tile);

            tv.setText("You need to agree to the Terms an Condition before using the app. Do you want to read it again?");
            final AlertDialog alertDialog = builder.create();
            // A transparent window background lets the custom layout's own background and shape
            // show instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (!activityContext.isFinishing()) {
                alertDialog.show();
                // Attributes are copied from the shown window and only width, height and gravity
                // are changed: content-sized and horizontally centered.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                alertDialog.getWindow().setAttributes(lp);
            }

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    dilog.dismiss();

                    alertDialog.dismiss();
                    activityContext.finish();

                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // dismiss the alert dialog
                        alertDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    // This is used to set the dialog width
    public void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    // Builds the list of permissions to request for the running Android version
    public String[] permissionsManager() {
        // Set when the SDK 29+ branch has added FOREGROUND_SERVICE, so the SDK 28+ branch below
        // does not add it a second time. For example, on SDK 31 the first branch adds it and sets
        // the flag, and the second branch skips it. On SDK 28 the first branch does not run, so
        // the second branch adds it.
        boolean isFirstLocationPermission = false;
        try {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.INTERNET);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);

            permissions.add(Manifest.permission.BLUETOOTH);
            permissions.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
            permissions.add("com.android.alarm.permission.SET_ALARM");

            // Android 11 (SDK 30) gets no fine location, background location or foreground service
            // request at all; every other version from 28 up gets fine location plus foreground
            // service. Counting the eight entries above: SDK 27 gives 9, SDK 28 gives 10, SDK 29
            // gives 11, SDK 30 gives 8, SDK 31 and 32 give 12, SDK 33 gives 15, SDK 34 and later
            // give 13.
            if (Build.VERSION.SDK_INT != 30) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT != 30) {
                permissions.add(Manifest.permission.FOREGROUND_SERVICE);
                if (Build.VERSION.SDK_INT == 29) {
                    // Background location is requested only on SDK 29 exactly; later levels get
                    // fine location without it.
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
                isFirstLocationPermission = true;
            }

            if (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT != 30) {
                if (!isFirstLocationPermission) {
                    permissions.add(Manifest.permission.FOREGROUND_SERVICE);
                }
            }

            // Greater than 30 means SDK 31 and above get the two runtime Bluetooth permissions.
            if (Build.VERSION.SDK_INT > 30) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            // Only SDK 33 exactly requests the three media-read permissions; SDK 34 and later do
            // not enter this branch.
            if (Build.VERSION.SDK_INT == 33) {
                permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
                permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);
                permissions.add(android.Manifest.permission.READ_MEDIA_AUDIO);
            }

            if (Build.VERSION.SDK_INT > 33) {
                permissions.add(Manifest.permission.SCHEDULE_EXACT_ALARM);
            }


            return permissions.toArray(new String[permissions.size()]);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return (new String[0]);
    }

    // Checks whether the GPS provider is enabled
    public boolean checkGpsStatus() {
        LocationManager lm = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // This function displays the dialog asking the user to turn on GPS
    public void askGPSPermission() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View viewDialoge;

            viewDialoge = activityContext.getLayoutInflater().inflate(R.layout.gps_enable_view, null);

            builder.setView(viewDialoge);
            builder.setCancelable(true);
            // Get the custom alert dialog view widgets reference

            TextView noThanksView = (TextView) viewDialoge.findViewById(R.id.tv_nothanks);
            Button turnonBtn = (Button) viewDialoge.findViewById(R.id.btn_turngps_on);
            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (!activityContext.isFinishing()) {
                alertDialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                alertDialog.getWindow().setAttributes(lp);
            }

            turnonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap does not close the prompt itself; the client's onConnected callback
                    // dismisses it once the connection comes up.
                    turnGPSOn(activityContext);
                }
            });

            noThanksView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginHelperInterface.onPrivacyPolicy("2");
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    // Asks the user to turn on location at device level
    private void turnGPSOn(final Activity activityContext) {
        if (gpsApiClient != null) {
            gpsApiClient.disconnect();
        }
        // This object is registered for connection callbacks, so a successful connect runs
        // onConnected, which closes the prompt and reports "checkPermissions". That report does
        // not depend on the settings outcome handled below.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activityContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        gpsApiClient = googleApiClient;
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is disconnected as soon as the settings result arrives, because it
                // exists only for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(activityContext, 1000);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    // Location client connected: close the GPS dialog and continue with the permission check
    @Override
    public void onConnected(Bundle bundle) {
        if (!activityContext.isFinishing()) {
            alertDialog.dismiss();
        }
        loginHelperInterface.onPrivacyPolicy("checkPermissions");
    }

    // Called when the location client connection is suspended
    @Override
    public void onConnectionSuspended(int i) {
        // Only a toast is shown; the prompt stays open, so the user can tap "turn on" again.
        Toast.makeText(activityContext, "Could not Complete Operation , Please Try Again", Toast.LENGTH_SHORT).show();
    }

    // Called when the location client fails to connect
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(activityContext, "Could not Complete Operation , Please Try Again", Toast.LENGTH_SHORT).show();
    }

    // This method is used to manage the login Navigation

    public void manageLoginNavigation(MyHelper myHelper, boolean resetPasswordDone, boolean verify2faDone, boolean driverPinDone) {

        try {

            // "logindata" holds the login, 2FA, vehicle and PIN flags read below.
            SharedPreferences pref = activityContext.getSharedPreferences("logindata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // An empty default token means a stored forcePasswordReset flag alone is not enough to
            // open the reset screen.
            String oAuthToken = pref.getString(AppConstants.OAUTH_TOKEN, "");

            // The vehicle list is reloaded from preferences only when it is null or empty, and the
            // boolean result is not used here.
            if (vehicleList == null || vehicleList.size() == 0) {
                populateVehicleData(pref, editor);
            }

            String is2faEnabled = pref.getString("2FAMobileChecked", "0");
            String totp2Fa = pref.getString("driver2FAEnabler", "0");

            // matches() needs the whole string to equal the pattern, so only an exact "1" or "0"
            // passes. For example, 2FAMobileChecked "1", driver2FAEnabler "0" and verify2faDone
            // false open Verify2FAFragment. The same values with driver2FAEnabler "1" skip this
            // step.
            if (is2faEnabled.matches("1") && totp2Fa.matches("0") && !verify2faDone) {

                Bundle bundle = new Bundle();
                bundle.putString("user2FAKey", pref.getString("2FASecretKey", ""));
                bundle.putString("DriverId", pref.getString("DriverId", ""));
                bundle.putString("is2FAMandatory", pref.getString("is2FAMandatory", "0"));

                Verify2FAFragment frgToLoad = new Verify2FAFragment();
                frgToLoad.setArguments(bundle);

                // Unlike the other branches, this one goes through the static
                // LoginProcessActivity.instance rather than activityContext's fragment manager.
                LoginProcessActivity.instance.replaceFragment(frgToLoad, "2Fa");
            } else {

                // Check the password reset
                String forcePasswordReset = pref.getString("forcePasswordReset", "0");

                // The reset screen needs the flag, a stored token, and both resetPasswordDone and
                // driverPinDone still false. Once either of those flags is true, the flow falls
                // through to the vehicle branches.
                if (forcePasswordReset.matches("1") && !resetPasswordDone && !oAuthToken.matches("") && !driverPinDone) {

                    FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();
                    ResetPasswordFragment resetPassFrg = new ResetPasswordFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.slideout_right,
                            R.animator.slidein_left);
                    fragmentTransaction.replace(R.id.loginprocess_fragment_container, resetPassFrg, "ResetPasswordFragment").commit();

                } else {

                    String trackOdometer = pref.getString("track_odometer", "1");

                    if (MyHelper.vechicleValue.matches("0")) {

                        // With exactly one vehicle, its self-assign and assigned-base values are
                        // written to "logindata" for later screens; each apply() is a separate
                        // write.
                        if (vehicleList != null && vehicleList.size() == 1) {
                            SharedPreferences preferences = activityContext.getSharedPreferences("logindata", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = preferences.edit();
                            prefEditor.putString("selfAssignEnable", vehicleList.get(0).getSelfAssignBase()).apply();
                            prefEditor.putString("assignedBases", vehicleList.get(0).getAssignedBases()).apply();
                        }

                        //check for document pin
                        String isDriverPinEnable = pref.getString("docAccessibiltyPinState", "0");
                        String currentPin = pref.getString("driverCurrentPin", "");

                        // The PIN screen is shown only when the feature is on and no PIN is stored
                        // yet; the default "" for driverCurrentPin counts as no PIN.
                        if (isDriverPinEnable.matches("1") && currentPin.matches("")) {


                            // Records the PIN fragment as the current login step in the activity's
                            // own editor and marks a driver login in "logindata".
                            LoginProcessActivity.instance.editor.putString("logFragmentName", "DriverPinFragment").apply();
                            editor.putBoolean("isDriverLogin", true).apply();
                            // Starts from the activity's launch extras, or an empty bundle if
                            // there are none, so the PIN fragment gets those values plus the
                            // "LoginScreenFragment" locationTag.
                            Bundle pinFrgDataTransfer = activityContext.getIntent().getExtras();
                            if (pinFrgDataTransfer == null) {
                                pinFrgDataTransfer = new Bundle();

                            }
                            pinFrgDataTransfer.putString("locationTag", "LoginScreenFragment");


                            FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();

                            DriverDocumentPin docPin = new DriverDocumentPin();
                            docPin.setArguments(pinFrgDataTransfer);
                            fragmentTransaction.setCustomAnimations(R.animator.slideout_right,
                                    R.animator.slidein_left);
                            fragmentTransaction.replace(R.id.loginprocess_fragment_container, docPin, "DriverPinFragment").commit();

                        } else if (pref.getString("bac_enabled", "0").matches("1")) {

                            FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();
                            BacTrackFragment bacTrackFragment = new BacTrackFragment();
                            fragmentTransaction.setCustomAnimations(R.animator.slideout_right,
                                    R.animator.slidein_left);
                            fragmentTransaction.replace(R.id.loginprocess_fragment_container, bacTrackFragment, "BacTrackFragment").commit();
                        } else if (!trackOdometer.matches("0") && (vehicleList == null || vehicleList.size() <= 0 || !vehicleList.get(0).getTrack_truck_odometer().matches("0"))) {

                            FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();
                            OdometerVerifyFragment odometerVerifyFragment = new OdometerVerifyFragment();
                            fragmentTransaction.setCustomAnimations(R.animator.slideout_right,
                                    R.animator.slidein_left);
                            fragmentTransaction.replace(R.id.loginprocess_fragment_container, odometerVerifyFragment, "OdometerVerifyFragment").commit();

                        } else {

                            // Reached when track_odometer is "0" or the first vehicle's odometer
                            // flag is "0", and hands that first vehicle to the activity.
                            LoginProcessActivity.instance.moveOrSkipChecklistView(vehicleList.get(0));
                        }
                    } else {
                        String isDriverPinEnable = pref.getString("docAccessibiltyPinState", "0");
                        String currentPin = pref.getString("driverCurrentPin", "");

                        // Same PIN condition as the other branch; without a pending PIN the flow
                        // logs a login-success analytics event and opens the vehicle screen.
                        if (isDriverPinEnable.matches("1") && currentPin.matches("")) {

                            LoginProcessActivity.instance.editor.putString("logFragmentName", "DriverPinFragment").apply();
                            editor.putBoolean("isDriverLogin", true).apply();
                            Bundle pinFrgDataTransfer = activityContext.getIntent().getExtras();

                            if (pinFrgDataTransfer == null) {
                                pinFrgDataTransfer = new Bundle();
                            }
                            pinFrgDataTransfer.putString("locationTag", "LoginScreenFragment");

                            FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();
                            DriverDocumentPin docPin = new DriverDocumentPin();
                            docPin.setArguments(pinFrgDataTransfer);
                            fragmentTransaction.setCustomAnimations(R.animator.slideout_right,
                                    R.animator.slidein_left);
                            fragmentTransaction.replace(R.id.loginprocess_fragment_container, docPin, "DriverPinFragment").commit();
                        } else {
                            Bundle arg = new Bundle();
                            arg.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login Successfull");
                            LoginProcessActivity.instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, arg);

                            FragmentTransaction fragmentTransaction = activityContext.getFragmentManager().beginTransaction();
                            VehicleFragment vfragment = new VehicleFragment();

                            fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                            fragmentTransaction.replace(R.id.loginprocess_fragment_container, vfragment, "VehicleFragment").commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the chain, such as a missing static activity instance or an empty
            // vehicle list, stops navigation here, and it is logged and recorded to Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Loads the stored vehicle data; returns whether any vehicles were found
    boolean populateVehicleData(SharedPreferences pref, SharedPreferences.Editor editor) {
        try {
            JSONArray vehicleArray = new JSONArray(pref.getString("vehicleArray", ""));

            // The array is parsed before this check, so a missing key ("") throws a JSONException,
            // which is reported and returns false. An explicit "[]" returns false without touching
            // vehicleList, which keeps whatever list it held before.
            if (!pref.getString("vehicleArray", "").equals("[]")) {

                VehicleData vehicleDataHelperObj = new VehicleData();
                // vehicleList is static, so the list outlives this helper and the activity
                // and is shared by every instance in the process; manageLoginNavigation reloads it
                // only while it is null or empty.
                vehicleList = vehicleDataHelperObj.populateVehicleData(vehicleArray);
                if (MyHelper.vechicleValue.matches("0")) {
                    // Uses index 0, so this step expects the parsed list to hold at least one
                    // vehicle; an empty list throws here and ends in the catch below, which
                    // returns false.
                    vehicleDataHelperObj.storeVehicleData(editor, vehicleList.get(0));
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }
}
