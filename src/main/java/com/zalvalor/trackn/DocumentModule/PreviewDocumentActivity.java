/*
 * Gates a document preview screen behind an optional driver PIN, then hosts the preview fragment.
 * onCreate reads the "logindata" preferences and opens one of three things: a PIN setup fragment,
 * a PIN dialog or the preview itself. The static MyHelper.pinSubmitted flag remembers a correct
 * entry until the back button clears it. All fragments go into one container through
 * replaceFragment. Document list responses are passed on to the preview fragment's static
 * instance, so that fragment must exist before a response arrives.
 */
package com.zalvalor.trackn.DocumentModule;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.JobConfirmationFragment;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.DriverDocumentPin;
import com.zalvalor.trackn.R;

public class PreviewDocumentActivity extends BaseActivity implements RequestInterface {


    private FragmentTransaction fragmentTransaction;
    private ImageView btnBack;
    private SharedPreferences loginPreferences;
    /**
     * Static handle set in onCreate so the preview fragment can call checkNetWork; it points at
     * the most recently created activity.
     */
    public static PreviewDocumentActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        // Phones are locked to portrait, while tablets follow the user's rotation setting.
        if (!isTablet(this)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // Lets the screen show over the keyguard and stay on while documents are viewed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        loginPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE);

        // Three cases. If protection is on ("1") and no PIN is stored, DriverDocumentPin is shown.
        // If protection is on, a PIN is stored and it has not yet been entered, the dialog is
        // shown. In every other case, including the "0" default when the key is missing, the
        // preview opens at once.
        if (loginPreferences.getString("docAccessibiltyPinState", "0").matches("1") && loginPreferences.getString("driverCurrentPin", "").matches("")) {
            Bundle extras = getIntent().getExtras();

            extras.putString("locationTag", extras.getString("locationTag"));
            replaceFragment(new DriverDocumentPin(), "DriverPinFragment", extras, false);
        } else if (loginPreferences.getString("docAccessibiltyPinState", "0").matches("1") && !MyHelper.pinSubmitted) {
            showPinDialog();

        } else {

            Bundle extras = getIntent().getExtras();
            replaceFragment(new PreviewDocumentFragment(), AppConstants.PreviewDocumentFragment, extras, false);
        }

        btnBack = (ImageView) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next opening ask for the PIN again; since
                // onBackPressed is empty, this button and the dialog's cancel are the exits
                // handled here.
                MyHelper.pinSubmitted = false;
                finish();
            }
        });
    }

    public PreviewDocumentActivity() {

    }

    /**
     * Left empty so the system back key does nothing; leaving goes through btnBack, which also
     * resets pinSubmitted.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds a non-cancelable PIN dialog, so it stays until the user submits a matching PIN or
     * presses cancel. It is only shown while the activity is not finishing, and its window is then
     * sized to wrap its content and centred horizontally.
     */
    public void showPinDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View pin = getLayoutInflater().inflate(R.layout.custom_pin_dialog, null);
            builder.setView(pin);
            builder.setCancelable(false);

            OtpView et_pin = (OtpView) pin.findViewById(R.id.et_otp);
            Button btn_submitPin = (Button) pin.findViewById(R.id.btn_submit_pin);
            Button btn_cancel = (Button) pin.findViewById(R.id.dismiss_pin);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!isFinishing()) {
                alertDialog.show();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                alertDialog.getWindow().setAttributes(layoutParams);
            }
            // cancel button closes the dialog and the screen
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            // submit button checks the entered pin
            btn_submitPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With no stored PIN the expected code falls back to "0000", and equals
                        // needs the entered text to match exactly, so "000" or "0000 " fail.
                        String driverPinCode = loginPreferences.getString("driverCurrentPin", "0000");
                        if (driverPinCode.equals(et_pin.getText().toString())) {
                            // Set before the swap so that later openings skip the dialog until the
                            // back button clears the flag.
                            MyHelper.pinSubmitted = true;
                            Bundle extras = getIntent().getExtras();
                            replaceFragment(new PreviewDocumentFragment(), AppConstants.PreviewDocumentFragment, extras, false);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(PreviewDocumentActivity.this, "Pin is Not Correct", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_preview_document;
    }

    //this method is used for replace fragment.
    public void replaceFragment(Fragment fragment, String fragmentTag, Bundle bundle, boolean isAnim) {
        Log.v("fragmentTag", "" + fragmentTag);
        // Does nothing once the activity is finishing. Before the swap it hides the soft keyboard
        // from the focused view so it does not stay over the new fragment.
        if (!isFinishing()) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            fragmentTransaction.setCustomAnimations(R.animator.fadein,
                    R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
            fragmentTransaction.remove(new JobConfirmationFragment());

            // Arguments are attached before the transaction commits; the bundle is passed as given
            // and may be null.
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.previewDoc_container, fragment, fragmentTag);
            // commitAllowingStateLoss lets the swap go through even after the activity state is
            // saved, where commit() would throw, but the change may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean checkNetWork() {
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network and it reports itself available; no active
        // network gives false.
        isNetworkAvailable = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
        return (isNetworkAvailable );
    }

    /**
     * Requires a PreviewDocumentFragment to have been created, since the response goes straight to
     * its static instance.
     */
    public void docListResponse(String response) {
        PreviewDocumentFragment.instance.docListResponse(response);
    }
}
