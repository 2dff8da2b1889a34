/*
 * Drives the login from app start to the job list. onCreate builds LoginProcessHelper, whose
 * Firebase result enters onFirebaseResult. From there the privacy agreement, the GPS check and the
 * location permission are passed in turn through onPrivacyPolicy and onRequestPermissionsResult,
 * and each of those routes ends in showLoginStep, which puts one step fragment in the container.
 * The step to resume is shared with the fragments through the "logFragmentName" preference: steps
 * write it and gotoJobListActivity clears it. Server replies arrive in RequestFinished and
 * RequestSecureFinished and reach the fragment that asked only through that fragment's static
 * instance field, chosen by tag.
 */
package com.zalvalor.trackn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LoginProcessHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.FirebaseAuthListener;
import com.zalvalor.interfaces.LoginHelperInterface;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.model.VehicleData;
import com.zalvalor.services.LocationService;
import com.zalvalor.services.LocationThread;

import org.json.JSONObject;

/**
 * The launcher. It hosts the login steps (login screen, 2FA, password reset, document PIN, truck,
 * breathalyser, odometer and prestart checklist) in loginprocess_fragment_container, receives the
 * server replies of those steps and hands each to its screen, then opens the job list.
 */
public class LoginProcessActivity extends AppCompatActivity implements RequestInterface, LoginHelperInterface, FirebaseAuthListener {

    /**
     * Set in onCreate and used by the step fragments; OdometerVerifyFragment, for example, reaches
     * doKeepDialog, checkNetWork and moveOrSkipChecklistView through it.
     */
    public static LoginProcessActivity instance;
    /**
     * Editor of the "loginFragmentName" preferences, whose "logFragmentName" names the login step
     * to return to.
     */
    public SharedPreferences.Editor editor;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created last in onCreate; the privacy, GPS, permission, dialog and navigation calls below
     * all go through it, so none of them may run before onCreate.
     */
    public LoginProcessHelper loginProcessHelper;
    /**
     * prefFragmentName holds the step to resume and the forced-logout flag; prefServerHistory
     * ("serveraddreshistory") holds the privacy and location permission answers as "1" or "-1"
     * strings.
     */
    SharedPreferences prefFragmentName, prefServerHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loginprocess);
        instance = this;
        prefFragmentName = getSharedPreferences(AppConstants.PREF_LOGIN_FRAGMENT_NAME, MODE_PRIVATE);
        // One editor is kept and reused; each use ends with apply, which writes the pending edits.
        editor = prefFragmentName.edit();
        prefServerHistory = getSharedPreferences("serveraddreshistory", MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MyHelper myHelper = MyHelper.getInstance(this);
        // matches("") is a regex match against the empty string, so the Android ID is read only
        // when no udid is held yet.
        if (myHelper.udid.matches("")) {
            myHelper.udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Signs in to Firebase anonymously; the outcome arrives in onFirebaseResult.
        loginProcessHelper = new LoginProcessHelper(this);
    }

    /**
     * First the privacy policy, then GPS, then the permissions, then the login step. Once the
     * login screen shows, it comes here again to restore the server address history.
     */
    @Override
    public void onFirebaseResult(boolean status) {
        // The fragment is looked up by container, not by tag, so a step fragment other than the
        // login screen falls through to the privacy check.
        Fragment current = getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container);
        if (current instanceof LoginScreenFragment) {
            ((LoginScreenFragment) current).serverAndStorageManger();
        } else if (!prefServerHistory.getString("isPrivacyAgreed", "0").matches("1")) {
            loginProcessHelper.showPrivacyPolicy();
        } else {
            onPrivacyPolicy("checkGps");
        }
    }

    @Override
    public void onPrivacyPolicy(String action) {
        // Entering with "checkGps" means the policy was accepted, so the agreement is stored
        // before the GPS check; a GPS that is already on goes straight to the permission branch
        // through a recursive call.
        if (action.matches("checkGps")) {
            prefServerHistory.edit().putString("isPrivacyAgreed", "1").apply();
            if (loginProcessHelper.checkGpsStatus()) {
                onPrivacyPolicy("checkPermissions");
            } else {
                // For requestCode 1000, onActivityResult resumes at the permission branch.
                loginProcessHelper.askGPSPermission();
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // "checkPermissions" after GPS is on, "2" when the driver declined GPS
            prefServerHistory.edit().putString("isLocationPermissionGranted", "1").apply();
            showLoginStep();
        } else {
            // The result comes back to onRequestPermissionsResult, which records the outcome and
            // shows the login step whether or not the permission was granted.
            ActivityCompat.requestPermissions(this, loginProcessHelper.permissionsManager(), loginProcessHelper.REQUEST_PERMISSIONS);
        }
    }

    /**
     * An empty permission asks for the helper's full list again; any other value asks for only
     * that one permission. Cancel just closes the dialog.
     */
    public void openPermissionDialog(int messageId, final String permission) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = permission.matches("") ? loginProcessHelper.permissionsManager() : new String[]{permission};
                        ActivityCompat.requestPermissions(LoginProcessActivity.this, permissions, loginProcessHelper.REQUEST_PERMISSIONS);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == loginProcessHelper.REQUEST_PERMISSIONS) {
            // Only fine location decides the stored answer; the other permissions in the request
            // are not checked here.
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // "-1" records a refusal, which differs both from the "1" grant and from having no
            // entry.
            prefServerHistory.edit().putString("isLocationPermissionGranted", granted ? "1" : "-1").apply();
            showLoginStep();
        }
    }

    /**
     * Opens the login step recorded in "logFragmentName", or the login screen. Does nothing once
     * a step is showing.
     */
    void showLoginStep() {
        // Several paths reach this method (the permission branch and every permission result), so
        // a step already in the container stops it.
        if (getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container) != null) {
            return;
        }
        // A forced logout leaves a flag and an optional message. The message is shown once and the
        // flag is cleared, so a later start shows nothing.
        if (prefFragmentName.getBoolean("force_logout", false)) {
            String message = prefFragmentName.getString("message", "");
            if (!message.matches("")) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            editor.putBoolean("force_logout", false).apply();
        }
        // The stored name picks the fragment. An empty or unknown name opens the login screen, and
        // step is rewritten so that the fragment's tag matches it.
        String step = prefFragmentName.getString("logFragmentName", "");
        Fragment fragment;
        if (step.matches("VehicleFragment")) {
            fragment = new VehicleFragment();
        } else if (step.matches("BacTrackFragment")) {
            fragment = new BacTrackFragment();
        } else if (step.matches("ResetPasswordFragment")) {
            fragment = new ResetPasswordFragment();
        } else if (step.matches("OdometerVerifyFragment")) {
            fragment = new OdometerVerifyFragment();
        } else if (step.matches("PrestartCheckFragmentExpandable")) {
            fragment = new PrestartCheckFragmentExpandable();
        } else if (step.matches(AppConstants.DRIVER_PIN_FRAGMENT)) {
            // The PIN screen learns through its locationTag argument that it was opened from the
            // login screen.
            Bundle arguments = new Bundle();
            arguments.putString("locationTag", "LoginScreenFragment");
            fragment = new DriverDocumentPin();
            fragment.setArguments(arguments);
        } else {
            step = "LoginScreenFragment";
            fragment = new LoginScreenFragment();
        }
        replaceFragment(fragment, step);
        // Without a signed-in user the login screen does not come back through onFirebaseResult.
        if (fragment instanceof LoginScreenFragment && FirebaseAuth.getInstance().getCurrentUser() == null) {
            // executePendingTransactions runs the commit at once, so the fragment is attached
            // before serverAndStorageManger is called on it.
            getFragmentManager().executePendingTransactions();
            ((LoginScreenFragment) fragment).serverAndStorageManger();
        }
    }

    /**
     * Every step goes into the one container with the same slide animations. commit is
     * asynchronous, so findFragmentById does not return the new fragment until the transaction
     * runs.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
        fragmentTransaction.replace(R.id.loginprocess_fragment_container, fragment, tag).commit();
    }

    /**
     * Last login step: the prestart checklist when the truck has one that is not completed yet,
     * otherwise the job list.
     */
    public void moveOrSkipChecklistView(VehicleData vehicleData) {
        // Example: a checklist id of "12" with Checklist_Completed "0" opens the checklist. An id
        // of null, "" or "0" (the regex "0?"), or Checklist_Completed "1", goes to the job list.
        String checkListId = vehicleData.getCheckListID();
        if (checkListId != null && !checkListId.matches("0?") && !"1".equals(vehicleData.getChecklist_Completed())) {
            replaceFragment(new PrestartCheckFragmentExpandable(), "PrestartCheckFragmentExpandable");
        } else {
            gotoJobListActivity(true);
        }
    }

    public void gotoJobListActivity(boolean isFirstLogin) {
        SharedPreferences loginPreferences = getSharedPreferences(AppConstants.PREF_LOGIN_DATA, MODE_PRIVATE);
        // With logFragmentName emptied, a later showLoginStep falls back to the login screen
        // instead of a half-done step.
        loginPreferences.edit().putBoolean("login_status", true).apply();
        editor.putString("logFragmentName", "").apply();
        Intent intent;
        // Only a job_acceptance of exactly "driver" opens the acceptance screen, which receives
        // the first-login flag as the string "true" or "false".
        if (loginPreferences.getString("job_acceptance", "").matches("driver")) {
            intent = new Intent(this, JobAcceptanceActivity.class);
            intent.putExtra("isFirstLogin", String.valueOf(isFirstLogin));
        } else {
            intent = new Intent(this, JobListTest.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // finish removes this activity, so back from the job screen does not return to the login
        // steps.
        finish();
    }

    public void doKeepDialog(Dialog dialog) {
        loginProcessHelper.doKeepDialog(dialog);
    }

    public boolean checkNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network that reports itself available.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    public void startLocationService() {
        AppDelegate.getInstance().startLocationService();
    }

    public void stopLocationService() {
        SharedPreferences loginPreferences = getSharedPreferences(AppConstants.PREF_LOGIN_DATA, MODE_PRIVATE);
        // Acts only while isLocationServiceRunning is true; otherwise the service and the thread
        // are left as they are.
        if (loginPreferences.getBoolean("isLocationServiceRunning", false)) {
            stopService(new Intent(this, LocationService.class));
            // Interrupting the last LocationThread makes its run return at once if it has not
            // started the service yet; clearing the field drops the reference.
            if (LocationThread.lastStarted != null) {
                LocationThread.lastStarted.interrupt();
                LocationThread.lastStarted = null;
            }
            loginPreferences.edit().putBoolean("isLocationServiceRunning", false).apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BacTrackFragment.instance is checked first, so a photo result with no breathalyser
        // screen is ignored.
        if (requestCode == AppConstants.BACTrackModule && BacTrackFragment.instance != null) {
            // the face photo taken while blowing
            BacTrackFragment.instance.populateImage();
        } else if (requestCode == 1000) {
            // answer of the turn-on-location prompt
            onPrivacyPolicy("checkPermissions");
        }
    }

    /**
     * Plain replies: tag is the screen that asked, apiName the endpoint.
     */
    @Override
    public void RequestFinished(String tag, String apiName, String response) {
        // tag is compared with regex matches, which for these plain names acts as equality.
        if (tag.matches("LoginScreenFragment") && LoginScreenFragment.instance != null) {
            if (apiName.equals(AppConstants.checkDriverLicence)) {
                LoginScreenFragment.instance.checkDriverLicenseResponse(response);
            } else if (apiName.equals(AppConstants.setting)) {
                LoginScreenFragment.instance.settingResponse(response);
            } else if (apiName.equals(AppConstants.jobURL2) && LoginScreenFragment.instance.jobListLogin != null) {
                LoginScreenFragment.instance.jobListLogin.generateResponse(response);
            }
        } else if (tag.matches("VehicleFragment") && apiName.equals(AppConstants.selfAssignDriver)) {
            // These two branches use the static instance directly, so the fragment must have set
            // it before sending its request.
            VehicleFragment.instance.selfAssignResponse(response);
        } else if (tag.matches("BacTrackFragment")) {
            BacTrackFragment.instance.RequestFinished(response);
        } else if (tag.matches("OdometerVerifyFragment") && OdometerVerifyFragment.instance != null) {
            OdometerVerifyFragment.instance.RequestFinished(apiName, response);
        } else if (tag.matches("PrestartCheckFragmentExpandable") && PrestartCheckFragmentExpandable.instance != null) {
            PrestartCheckFragmentExpandable.instance.RequestFinished(apiName, response);
        }
    }

    /**
     * Secure (OAuth) replies: apiName is the endpoint, tag the screen that asked. Each finished
     * step goes on through the login navigation.
     */
    @Override
    public void RequestSecureFinished(String apiName, String tag, String data) {
        try {
            MyHelper myHelper = MyHelper.getInstance(this);
            // A new token resumes the login navigation with all three flags false; the reset
            // branch below sets the first flag and the 2FA-enable branch sets the second.
            if (tag.matches("LoginScreenFragment") && apiName.equals(AppConstants.getOAuthToken)) {
                loginProcessHelper.manageLoginNavigation(myHelper, false, false, false);
            } else if (tag.matches(AppConstants.REST_PASSWORD_FRAGMENT)) {
                JSONObject reply = new JSONObject(data);
                // Result must be "Success"; otherwise the server's Error text, or the generic
                // server error, is shown and the driver stays on the reset screen.
                if (reply.getString("Result").matches("Success")) {
                    loginProcessHelper.manageLoginNavigation(myHelper, true, false, false);
                } else {
                    Toast.makeText(this, reply.optString("Error", AppConstants.ERROR_SERVER), Toast.LENGTH_LONG).show();
                }
            } else if (tag.matches(AppConstants.Verify_2FA_Fragment)) {
                // the code asked for at login: the login goes on from the safety caution
                if (isDriverUpdated(data)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("pinVerified", "1");
                    Fragment loginScreen = new LoginScreenFragment();
                    loginScreen.setArguments(arguments);
                    replaceFragment(loginScreen, "LoginScreenFragment");
                }
            } else if (tag.matches(AppConstants.Verify_2FA_Fragment_Enable)) {
                // "Skip" arrives as the raw data, not JSON, and is tested first, because parsing
                // it as JSON would throw.
                if (data.matches("Skip") || isDriverUpdated(data)) {
                    loginProcessHelper.manageLoginNavigation(myHelper, false, true, false);
                }
            } else if (tag.matches(AppConstants.DRIVER_PIN_FRAGMENT) && apiName.matches(AppConstants.driver)) {
                // The reply is dropped if the PIN screen is no longer there.
                if (DriverDocumentPin.instance != null) {
                    DriverDocumentPin.instance.onPinUpdation(data);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a missing Result or Detail, is printed and reported to
            // Crashlytics, and the current screen stays in place.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A driver.php reply is {Result, Detail:[{result, error}]}; a refused code shows its error.
     */
    private boolean isDriverUpdated(String data) throws Exception {
        // Example: {"Result":"Success","Detail":[{"result":true}]} returns true. With
        // "result":false it shows that entry's error and returns false. Only the first Detail
        // entry is read.
        JSONObject reply = new JSONObject(data);
        if (reply.getString("Result").matches("Success")) {
            JSONObject detail = reply.getJSONArray("Detail").getJSONObject(0);
            if (detail.getBoolean("result")) {
                return true;
            }
            Toast.makeText(this, detail.optString("error", AppConstants.ERROR_SERVER), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, reply.optString("Error", AppConstants.ERROR_SERVER), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void RequestFailed() {
        // Only the login screen hears of a failed request, and only once its status text view
        // exists.
        if (LoginScreenFragment.instance != null && LoginScreenFragment.instance.txtLoginStatus != null) {
            LoginScreenFragment.RequestFailed();
        }
    }

    @Override
    public void RequestFailed(String tag, String message) {
        // Failures that carry a message are only shown as a toast; tag is not used.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
