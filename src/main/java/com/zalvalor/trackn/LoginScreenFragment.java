/*
 * Runs the driver login screen. It restores the server address, licence and password fields,
 * checks the server URL, and sends credentials through Request, either as typed or as recovered
 * from a face match. A reply reaches checkDriverLicenseResponse, which routes to a 2FA fragment or
 * calls onSuccessFulLoginManager; that method resets and refills the "logindata" and
 * "serveraddreshistory" preferences and can show the caution dialog. Agreeing in MyDialogFragment
 * stores vehicle data, registers for push messages, saves the server history and requests app
 * settings, and settingResponse later stores those settings and starts the follow-up downloads.
 * The static instance field lets the nested dialog and the static timeout runnable reach the live
 * fragment. The server-history preferences are mirrored to a Firestore document keyed by the
 * device ANDROID_ID.
 */
package com.zalvalor.trackn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amazonaws.services.rekognition.model.FaceMatch;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.DTChecklistAsyncTask;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.DTHistoryAsyncTask;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.DTTermsAndConditionAsyncTask;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.DepotAddressAsyncTask;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.GetVersionCode;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.PrestartChecklistAsyncTask;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.RegisterApp;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.WebProtocolChecker;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobsAsyncTasks.DriverTruckDetailAsyncTask;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobsAsyncTasks.SwapLocationAsyncTask;
import com.zalvalor.animation.AllotrackAnimation;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LoginProcessHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.breakModule.BreakAlarm;
import com.zalvalor.model.AmazonImageRekognition;
import com.zalvalor.model.AppSecureData;
import com.zalvalor.model.VehicleData;
import com.zalvalor.util.CustomTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreenFragment extends Fragment {
    /**
     * Assigned in onActivityCreated. getDeviceAndroidID dereferences it, so no code path may reach
     * the device ID before that callback has run.
     */
    Context mContext;
    public Button btnUpdate;
    AutoCompleteTextView serverAddress;
    EditText license;
    EditText password;
    CircleProgressBar progressBarLogin;

    LinearLayout btnLogin, btnFacialLogin;
    public Button btnLogout;
    /**
     * loginPreference ("logindata") is opened in onCreate. prefServerHistory
     * ("serveraddreshistory") is opened in onActivityCreated, or lazily in checkServerState, so
     * methods that run earlier, such as init, test it for null.
     */
    SharedPreferences loginPreference, prefServerHistory;
    SharedPreferences.Editor editorLogin, editorServerHistory;
    public TextView txtLoginStatus;

    ArrayList<String> serverAddressHList;
    /**
     * Each renderingLoginInfo call adds to both lists. onSuccessFulLoginManager clears them for
     * every forceLogin code except "3", so a second login does not carry over the previous
     * driver's rows.
     */
    ArrayList<HashMap<String, String>> detailArray = new ArrayList<>(), axleArray = new ArrayList<>();
    ImageView ivShowPass;
    ImageView imvDriverImage;
    /**
     * onCreate sets this only when it is empty, but onActivityCreated overwrites it every time, so
     * the most recently attached fragment is the one reached by RequestFailed and
     * MyDialogFragment.
     */
    public static LoginScreenFragment instance;
    /**
     * Reference width, in pixels, for MyDialogFragment.getScale. A screen 1080 px wide gives 1080
     * / 360 = 3.0, times 100, for an initial WebView scale of 300 percent.
     */
    public static Double PIC_WIDTH = 360.0;

    LinearLayout linear;
    ScrollView scrolContainer;
    AllotrackAnimation myAnimation;
    public MyHelper myHelper;
    /**
     * settingResponse checks both flags. While the fragment is paused, or after
     * populateVehicleData found an empty truck list, it stores the settings but skips every
     * follow-up download.
     */
    private boolean isPaused = false, isNoTruck = false;
    /**
     * loginButtonPressed fills these from the fields. RegisterGCM, the force-login YES button and
     * MyDialogFragment read them afterwards, so they keep the values of the last attempt even
     * after the fields are cleared.
     */
    String licensee, regId, serverAddressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so only preferences and the session check can happen here.
        // Both login flags are reset to false on every creation before CheckLoginSession reads
        // login_status.
        loginPreference = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        rootRef = FirebaseFirestore.getInstance();
        editorLogin = loginPreference.edit();
        editorLogin.putBoolean("editor", false).apply();
        editorLogin.putBoolean("isDriverLogin", false).apply();
        try {
            // Only the first fragment claims the static slot here; onActivityCreated then makes
            // the current fragment own it unconditionally.
            if (instance == null)
                instance = this;

            // From API 29 on, startLocationService is called only when background location, fine
            // location and foreground service permissions are all granted. On older versions it is
            // called without any check.
            if (Build.VERSION.SDK_INT >= 29) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED) {
                    LoginProcessActivity.instance.startLocationService();
                }
            } else {
                LoginProcessActivity.instance.startLocationService();
            }
            // Either jumps straight to the job list when login_status is true, or starts the
            // version check when it is not.
            CheckLoginSession();
            // When the fragment is created with arguments, the pinVerified value is kept. The "3"
            // code then skips the whole reset block of onSuccessFulLoginManager, so the empty
            // JSONObject is never read, and only the caution dialog is shown.
            if (getArguments() != null) {
                isPinVerified = getArguments().getString("pinVerified");
                onSuccessFulLoginManager(new JSONObject(), "3");
            }
        } catch (Exception e) {
            // Any failure in the setup is printed and recorded, and the fragment still goes on to
            // build its view.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    ImageView ivServerAddressStatus;
    TextView txtDeviceDetail;
    TextView txtAppVersion;

    RelativeLayout rlShowJobs;
    boolean isShowPass = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields and
        // buttons in the scroll view stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_loginscreen, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {

        txtAppVersion = view.findViewById(R.id.txtAppVersion);
        parentLayout = view.findViewById(R.id.login_frag_main);
        ivServerAddressStatus = view.findViewById(R.id.iv_server_address);
        rlShowJobs = view.findViewById(R.id.rl_show_jobs);
        txtDeviceDetail = view.findViewById(R.id.txtDeviceDetail);
        serverAddress = view.findViewById(R.id.f_server_address);
        license = view.findViewById(R.id.f_license);
        password = view.findViewById(R.id.f_password);
        ivShowPass = view.findViewById(R.id.iv_ShowPass);
        btnUpdate = view.findViewById(R.id.btn_update);
        imvDriverImage = view.findViewById(R.id.imv_driver_image);
        btnLogin = view.findViewById(R.id.btn_login);
        btnFacialLogin = view.findViewById(R.id.btn_facial_login);
        // The logout button belongs to the hosting activity's layout, not to this fragment's view.
        // The activity layout must contain it, or the setVisibility call below fails.
        btnLogout = getActivity().findViewById(R.id.btn_Logout);
        txtLoginStatus = view.findViewById(R.id.txtLoginStatus);
        progressBarLogin = view.findViewById(R.id.progressBarLogin);
        btnLogout.setVisibility(View.INVISIBLE);
        scrolContainer = view.findViewById(R.id.scrollView1);
        linear = view.findViewById(R.id.ll_animated);

    }

    /**
     * Called from manageServerState. Each call attaches a new set of text watchers and click
     * listeners to the fields, in addition to any attached earlier.
     */
    void init() {

        // The jobs banner is shown only when newJobNotification is exactly "1". A missing key
        // (default "0"), an empty value written on a server change, or absent preferences all hide
        // it.
        if (prefServerHistory != null) {
            String newJobNotification = prefServerHistory.getString("newJobNotification", "0");
            if (newJobNotification.matches("1")) {
                rlShowJobs.setVisibility(View.VISIBLE);
            } else rlShowJobs.setVisibility(View.GONE);
        } else {
            rlShowJobs.setVisibility(View.GONE);
        }

        rlShowJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Created lazily and kept in the field, so onResume and this banner share one
                // JobListLogin.
                if (jobListLogin == null) {
                    jobListLogin = new JobListLogin(
                            getActivity(),
                            loginPreference,
                            prefServerHistory,
                            editorLogin);
                }
                jobListLogin.showAvailableDriverJobs();
            }
        });

        // An empty list, not null. settingResponse calls populateVehicleData only when vehicleList
        // is null, which loginButtonPressed sets just before a login.
        LoginProcessHelper.vehicleList = new ArrayList<>();

        myHelper.hideKeyBoard(serverAddress);
        // The watchers are added before setText, so the restored text passes through them. Indexes
        // 1, 2 and 3 pair each watcher with the same index passed to MyHelper.getLoginScreenData.
        serverAddress.addTextChangedListener(new CustomTextWatcher(serverAddress, "LoginScreenFragment", 1));
        serverAddress.setText(MyHelper.getLoginScreenData(1));

        license.addTextChangedListener(new CustomTextWatcher(license, "LoginScreenFragment", 2));
        license.setText(MyHelper.getLoginScreenData(2));

        password.addTextChangedListener(new CustomTextWatcher(password, "LoginScreenFragment", 3));
        password.setText(MyHelper.getLoginScreenData(3));


        // Only the licence and server fields lose their spaces; the password keeps them.
        trimOverSpaces(license);
        trimOverSpaces(serverAddress);
        myAnimation = new AllotrackAnimation();
        serverAddressHList = new ArrayList<>();
        // The result replaces the empty list created just above. It needs prefServerHistory to be
        // non-null, which manageServerState's callers ensure.
        serverAddressHList = loadServerAddressHList();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndUpdateApp(true);
            }
        });

        // Tapping the licence field starts a protocol check only when none has passed yet, the
        // server field is not empty and it matches the web URL pattern. An address equal to the
        // stored checkedAddress shows the tick without a new network call.
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyHelper.isServerProtocolChecked && !serverAddress.getText().toString().matches("")) {
                    if (android.util.Patterns.WEB_URL.matcher(serverAddress.getText().toString()).matches()) {
                        if (!serverAddress.getText().toString().matches(loginPreference.getString("checkedAddress", ""))) {
                            new WebProtocolChecker(getActivity(), serverAddress.getText().toString()).execute();
                        } else {
                            onServerProtocolApprovedListener();
                        }
                    }
                }
            }
        });
    }

    /**
     * isManualCheck is true from the update button and false from the automatic check in
     * CheckLoginSession; GetVersionCode receives it along with this package name.
     */
    private void checkAndUpdateApp(boolean isManualCheck) {

        new GetVersionCode(getActivity(),
                getActivity().getApplicationContext()
                        .getPackageName(), isManualCheck).execute();
    }

    /**
     * Splits on exactly ", " and keeps the first occurrence of each value in order. For example
     * "a, b, a" becomes [a, b, a], then the set [a, b], whose toString "[a, b]" loses its brackets
     * to give "a, b". An empty input gives "[]" and then "". The result also replaces
     * myHelper.imeiNumbers.
     */
    public String removeDuplicateValues(String inputString) {
        String[] words = inputString.split(", ");
        LinkedHashSet<String> uniqueWords = new LinkedHashSet<>(Arrays.asList(words));
        String inputWithoutDuplicates = uniqueWords.toString();
        // The anchors remove only a leading "[" and a trailing "]", so brackets inside a value
        // survive.
        inputWithoutDuplicates = inputWithoutDuplicates.replaceAll("(^\\[|\\]$)", "");
        myHelper.imeiNumbers = new StringBuilder();
        myHelper.imeiNumbers.append(inputWithoutDuplicates);
        return inputWithoutDuplicates;
    }

    /**
     * Removes every space character as the user types, and keeps the cursor at the end. For
     * example "ab c" becomes "abc" with the cursor at 3. The setText call fires this watcher
     * again, but the second pass finds no spaces, so the equals check ends the loop. Tabs and
     * other whitespace are left alone.
     */
    private void trimOverSpaces(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String cleanString = s.toString().replaceAll(" ", "");

                if (!s.toString().equals(cleanString)) {
                    et.setText(cleanString);
                    et.setSelection(cleanString.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Runs after the views exist. It opens the server-history preferences, stores the context and
     * helper that later methods depend on, and wires the remaining listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefServerHistory = getActivity().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        editorServerHistory = prefServerHistory.edit();
        mContext = getActivity();
        instance = this;
        myHelper = MyHelper.getInstance(getActivity());
        Request.instance = null;

        // Ten pulses of 1000 ms each draw attention to the jobs banner. The banner is visible only
        // when init decided to show it.
        YoYo.with(Techniques.Pulse).duration(1000).repeat(10).playOn(rlShowJobs);

        txtAppVersion.setText("version: 3.136.5");
        // mContext must already be set, as it is two lines above, because getDeviceAndroidID reads
        // it. The deduplicated IMEI text appears on the line below the ID.
        txtDeviceDetail.setText("Device ID: " + getDeviceAndroidID() + "\n" + removeDuplicateValues(myHelper.imeiNumbers.toString()));

        // Any touch opens the server-history dropdown. Returning false lets the field still take
        // focus and place the cursor.
        serverAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                serverAddress.showDropDown();
                return false;
            }
        });

        // Each of these fields gets back its normal background once it loses focus, which clears
        // the red error state set by failed checks.
        defaultEditeText(serverAddress);
        defaultEditeText(license);
        defaultEditeText(password);

        // Each tap flips isShowPass and switches the password field between the text class with
        // the password variation and the bare password variation flag.
        ivShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowPass) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPass = false;
                } else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPass = true;
                }
            }
        });

        // On the keyboard's Done action the field loses focus and the keyboard is hidden.
        // Returning false still lets the default editor action run.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    password.clearFocus();
                    if (getActivity() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow((null == password) ?
                                null : password.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    }
                    handled = false;
                }
                return handled;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageLoginVerifications();
            }
        });

        // Face login needs only a server address. The camera screen receives the Login directory,
        // the IMG_LOGIN_ file prefix, a limit of one image and this fragment's name. On the next
        // onResume, getDriverImage checks the isImageDone flag and a file with that directory and
        // prefix.
        btnFacialLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serverAddress.getText().toString().matches("")) {
                    Toast.makeText(getActivity(), "Please Enter the Server Address First!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), CameraXKot.class);
                    Bundle b = new Bundle();
                    b.putString("directoryName", "Login");
                    b.putString("uniqueName", "0");
                    b.putString("fileName", "IMG_LOGIN_");
                    b.putInt("defaultCamera", 1);
                    b.putInt("imageLimit", 1);
                    b.putBoolean("cameraSwitching", true);
                    b.putBoolean("isCreateImage", true);
                    b.putString("fragmentName", "LoginScreenFragment");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Hidden until a protocol check calls onServerProtocolApprovedListener or
        // onServerProtocolRejectListener.
        ivServerAddressStatus.setVisibility(View.GONE);
    }

    public void serverAndStorageManger() {
        checkServerState();
    }

    /**
     * A missing serverAddressText, as on a fresh install or after cleared data, first restores the
     * preferences from Firestore. That path always ends in manageServerState. Otherwise the screen
     * is set up at once. If the activity is gone and no preferences exist, the else branch still
     * runs.
     */
    private void checkServerState() {

        if (prefServerHistory == null && getActivity() != null) {
            prefServerHistory = getActivity().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
            editorServerHistory = prefServerHistory.edit();
        }

        if (prefServerHistory != null && prefServerHistory.getString("serverAddressText", "").matches("")) {
            storeDataOnSharedPref(getActivity());

        } else {
            manageServerState();
        }
    }

    /**
     * Builds the dropdown only when there is history. A threshold of 1 shows suggestions after the
     * first character. The stored address is put into the field only when MyHelper holds no
     * unsaved value for index 1; for example, an empty cache and a stored "a.b.c" give "a.b.c".
     */
    private void manageServerState() {

        init();

        if (getActivity() != null) {
            if (serverAddressHList != null && serverAddressHList.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (getActivity(), android.R.layout.select_dialog_item, serverAddressHList);
                serverAddress.setThreshold(1);
                serverAddress.setAdapter(adapter);
            }
        }

        if (prefServerHistory != null) {
            serverAddressText = prefServerHistory.getString("serverAddressText", "");
        }

        if (MyHelper.getLoginScreenData(1).matches("")) {
            serverAddress.setText(serverAddressText);
        }
    }

    FirebaseFirestore rootRef;

    /**
     * The button is disabled for 2000 ms to absorb repeated taps. When no protocol check has
     * passed, a valid URL starts WebProtocolChecker, and loginButtonPressed follows after a fixed
     * 2000 ms delay that does not wait for the checker to report back. The delayed call runs only
     * while the activity is alive and not finishing.
     */
    private void manageLoginVerifications() {

        btnLogin.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(true);
            }
        }, 2000);

        if (!MyHelper.isServerProtocolChecked) {
            if (android.util.Patterns.WEB_URL.matcher(serverAddress.getText().toString()).matches()) {
                new WebProtocolChecker(getActivity(), serverAddress.getText().toString()).execute();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((getActivity() != null) && (!getActivity().isFinishing())) {
                            loginButtonPressed(false);
                        }
                    }
                }, 2000);
            } else {
                // An invalid URL sends nothing. The field turns red, takes focus and shakes so the
                // user can correct it.
                Toast.makeText(getActivity(), "Invalid URL!", Toast.LENGTH_SHORT).show();
                serverAddress.setBackground(getResources().getDrawable(R.drawable.edittext_top_bg_red));
                serverAddress.requestFocus();
                if ((serverAddress != null) && (getActivity() != null) && (myAnimation != null)) {
                    myAnimation.shake(getActivity(), serverAddress);
                }
            }
        } else {
            loginButtonPressed(false);
        }
    }

    /**
     * Setting vehicleList to null makes the next settingResponse rebuild it. The checks run in
     * order: face login needs only the server address; typed login needs all three fields; a
     * permission flag of "0" or "-1" opens the permission dialog; then the network is checked.
     * Only then is a request sent, with force flag "0". For example, a typed login with an empty
     * password shows "Please fill all Fields!" and sends nothing.
     */
    public void loginButtonPressed(boolean isPressFacial) {

        LoginProcessHelper.vehicleList = null;
        MyHelper.clearCache(getActivity());
        if ((getActivity() != null) && (getActivity().getCurrentFocus() != null)) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ?
            null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        serverAddressText = serverAddress.getText().toString().trim();
        licensee = license.getText().toString();
        String passWord = password.getText().toString();

        if (isPressFacial && serverAddressText.matches("")) {
            Toast.makeText(getActivity(), "Please Enter the Server Address First!", Toast.LENGTH_SHORT).show();
        } else if (!isPressFacial && (serverAddressText.matches("") || licensee.matches("") || passWord.matches(""))) {
                Toast.makeText(getActivity(), "Please fill all Fields!", Toast.LENGTH_SHORT).show();
        } else if (prefServerHistory.getString("isLocationPermissionGranted", "0").matches("0") ||
                prefServerHistory.getString("isLocationPermissionGranted", "0").matches("-1")) {
            LoginProcessActivity.instance.openPermissionDialog(R.string.permission_msg, "");
        } else {
            if (LoginProcessActivity.instance.checkNetWork()) {
                LoginProcessActivity.instance.startLocationService();
                if (isPressFacial) {
                    new AmazonImageRekognition(getActivity()).execute();
                } else {
                    new Request(getActivity()).checkDriverLicense(serverAddressText, licensee, passWord, "0");
                }
            } else {
                Toast.makeText(getActivity(), "Please Check your internet conection!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns "" instead of null so callers can concatenate it and test it for emptiness. The
     * value is the Firestore document key and is sent in push registration.
     */
    public String getDeviceAndroidID() {
        String deviceAndroidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceAndroidID != null)
            return deviceAndroidID;

        return "";
    }

    /**
     * login_status true means a session is still active, so the activity skips the login screen;
     * otherwise the app first checks for a newer version.
     */
    private void CheckLoginSession() {
        if (loginPreference != null) {
            boolean isLoggedIn = loginPreference.getBoolean("login_status", false);
            if (isLoggedIn) {
                LoginProcessActivity.instance.gotoJobListActivity(false);
            } else {
                checkAndUpdateApp(false);
            }
        }
    }

    /**
     * Key of the stored push registration id inside the "FCMData" preferences read by
     * getRegistrationId.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Request code passed to the Google Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public JobListLogin jobListLogin;


    /**
     * Writes the count first, then one entry per index: [a, b] gives size 2, serveraddarray_0 = a
     * and serveraddarray_1 = b. Entries beyond a smaller new size stay in the file but are never
     * read, because loading stops at the stored size. It always returns false.
     */
    public boolean saveServerAddressHList(ArrayList<String> serveraddHList) {
        editorServerHistory.putInt("serveraddarray_size", serveraddHList.size());

        int i = 0;
        for (String item : serveraddHList) {

            editorServerHistory.putString("serveraddarray_" + i, item);
            i++;
        }
        editorServerHistory.apply();
        return false;
    }

    /**
     * Mirrors saveServerAddressHList. A missing index yields "", and an absent size yields an
     * empty list.
     */
    public ArrayList<String> loadServerAddressHList() {
        ArrayList<String> serveraddHList = new ArrayList<>();
        int size = prefServerHistory.getInt("serveraddarray_size", 0);

        for (int i = 0; i < size; i++) {
            serveraddHList.add(prefServerHistory.getString("serveraddarray_" + i, ""));
        }
        return serveraddHList;
    }

    /**
     * With Play Services available, a stored registration id that matches the current app version
     * is sent again through upDateUDID. Otherwise RegisterApp registers the refreshed token, which
     * may be "", together with the app version, user name and device ID.
     */
    private void RegisterGCM(String UserName) {
        if (checkPlayServices()) {
            regId = getRegistrationId();

            if (regId.isEmpty()) {
                String refreshedToken = getRefreshedToken();
                new RegisterApp(getActivity().getApplicationContext(), refreshedToken, getAppVersion(getActivity().getApplicationContext()), UserName, getDeviceAndroidID()).execute(new Void[0]);
            } else {
                Request request = new Request(getActivity());
                request.upDateUDID(licensee, getDeviceAndroidID(), regId);
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "No valid Google Play Services APK found for " +
                    "FCM Registration", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A recoverable problem shows the Play Services error dialog. Any other failure finishes the
     * activity. Both cases return false, so RegisterGCM registers nothing.
     */
    private boolean checkPlayServices() {
        int resultCode = AppDelegate.getInstance().isPlayServiceAvailable();

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("FCMRelated", "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns "" when no id is stored or when it was stored for another app version. The
     * Integer.MIN_VALUE default cannot equal a real versionCode, so an id saved without a version
     * is always treated as stale.
     */
    private String getRegistrationId() {
        final SharedPreferences preferences = getFCMPreferences();
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(getActivity().getApplicationContext());
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Returns the token that was stored under refreshedToken, or "" when none has been saved.
     */
    private String getRefreshedToken() {
        final SharedPreferences preferences = getFCMPreferences();
        String refreshedToken = preferences.getString("refreshedToken", "");
        if (refreshedToken.isEmpty()) {
            return "";
        }
        return refreshedToken;
    }


    private static final String PROPERTY_APP_VERSION = "appVersion";

    private SharedPreferences getFCMPreferences() {
        return getActivity().getSharedPreferences("FCMData", Context.MODE_PRIVATE);
    }

    /**
     * Reads the integer versionCode of this package. Failing to find the app's own package is
     * recorded and turned into an unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Flattens every key and value of every map into "logindata"; a later map overwrites any key
     * an earlier one shares. It also stores the number of maps under serveraddarray_size in the
     * login preferences. It always returns false.
     */
    private boolean saveLoginData(ArrayList<HashMap<String, String>> loginDetails) {
        editorLogin.putInt("serveraddarray_size", loginDetails.size());
        for (HashMap<String, String> map : loginDetails) {
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = map.get(key);

                editorLogin.putString(key, value);
            }
        }
        editorLogin.apply();
        return false;
    }

    /**
     * Logs every key of "logindata" at verbose level and returns the in-memory serverAddressHList
     * field, not anything read from those preferences.
     */
    public ArrayList<String> loadLoginData() {
        Map<String, ?> prefsMap = loginPreference.getAll();

        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            Log.v("entry", entry.getKey());
        }
        return serverAddressHList;
    }

    /**
     * Turns the login response into one flat map. Top-level keys and the keys inside Details go
     * into the same map, so equal names overwrite each other in iteration order. Each Axle array
     * element becomes its own map in axleArray. A failure on one key is recorded and the loop
     * moves on to the next key.
     */
    private void renderingLoginInfo(JSONObject json) {
        if (json != null) {
            Iterator keys = json.keys();
            HashMap<String, String> map = new HashMap<>();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    if (key.equals("Details")) {
                        JSONObject details = json.getJSONObject(key);
                        Iterator detailKeys = details.keys();
                        while (detailKeys.hasNext()) {
                            String detailKey = (String) detailKeys.next();
                            if (detailKey.matches("TruckId")) {

                            }
                            if (detailKey.equals("Axle")) {
                                // An empty Axle value is skipped. Otherwise the value is read as
                                // an array, and each element's keys are copied as strings.
                                if (!details.getString(detailKey).matches("")) {
                                    JSONArray axle = details.getJSONArray(detailKey);
                                    for (int i = 0; i < axle.length(); i++) {
                                        HashMap<String, String> axleMap = new HashMap<>();
                                        JSONObject itemObject = axle.getJSONObject(i);
                                        Iterator axleKeys = itemObject.keys();
                                        while (axleKeys.hasNext()) {
                                            String axleKey = (String) axleKeys.next();
                                            String axleValue = itemObject.getString(axleKey);
                                            axleMap.put(axleKey, axleValue);
                                        }
                                        axleArray.add(axleMap);
                                    }
                                }
                            } else {
                                String value = details.getString(detailKey);
                                map.put(detailKey, value);
                            }
                        }
                    } else {
                        String value = json.getString(key);
                        map.put(key, value);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            detailArray.add(map);
            // The axles are stored as the Java toString of the list, in the form "[{key=value}]",
            // not as JSON. The next step, resetting breakCount, runs once for every rendered
            // login.
            editorLogin.putString("axleArray", "" + axleArray).apply();

            //For Counting no. of breaks taken by the driver, reset at the time of login
            editorLogin.putInt("breakCount", 0).apply();
        }
    }

    /**
     * Acts only when Result is "Success". Every setting is stored as a string in "logindata".
     * pickup_quantity_variance is also parsed as an array, and each element's JSON text is stored
     * under its own item_unit value; an element with item_unit "t" is saved under the key "t".
     */
    void storeSettingInfo(JSONObject setting) {
        try {
            String result = setting.getString("Result");
            if (result.equals("Success")) {
                JSONObject jsonSettings = setting.getJSONObject("settings");
                Iterator<String> keysInSettings = jsonSettings.keys();
                while (keysInSettings.hasNext()) {
                    String keyName = keysInSettings.next();
                    if (keyName.matches("pickup_quantity_variance")) {
                        JSONArray jArrayItemUnits = new JSONArray(jsonSettings.getString(keyName));
                        for (int j = 0; j < jArrayItemUnits.length(); j++) {
                            JSONObject jsonMaster = jArrayItemUnits.getJSONObject(j);
                            String item_unit_sign = jsonMaster.getString("item_unit");
                            String item_unit_value = "" + jsonMaster;

                            editorLogin.putString(item_unit_sign, item_unit_value).apply();

                        }
                    }

                    //Storing Setting coming from WebServer.
                    String keyvalue = jsonSettings.getString(keyName);
                    editorLogin.putString(keyName, "" + keyvalue).apply();
                }

                if (editorServerHistory != null) {
                    // A missing push_notifications key throws here. That jumps to the catch and
                    // also skips the base-location request and the Firestore upload below.
                    String pushNotifications = jsonSettings.getString("push_notifications");
                    editorServerHistory.putString("push_notifications", "" + pushNotifications).apply();
                    editorServerHistory.putString("site_name",
                            MyHelper.checkStringIsNull(jsonSettings, "site_name")).apply();
                }

                // When return_to_base_enabled is "1", a base-location save is sent using the
                // context captured in onActivityCreated.
                if (loginPreference != null && mContext != null) {
                    if (loginPreference.getString("return_to_base_enabled", "0").matches("1")) {
                        Request request = new Request(mContext);
                        request.saveSelectedBaseLocation("",
                                false,
                                true, "");
                    }
                }

                editorLogin.apply();

                // Pushes the refreshed server-history preferences to Firestore once the settings
                // are stored.
                updateAllotracAppData(getActivity());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }


    /**
     * Shows the full-screen caution dialog under the tag "txn_tag". Its agree button carries on
     * the login, so the status text goes back to "Login" until then.
     */
    public void showAlertDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        DialogFragment txdialogFragment = new MyDialogFragment();
        txdialogFragment.show(fragmentTransaction, "txn_tag");
        txtLoginStatus.setText("Login");
    }

    /**
     * Both protocol callbacks check for a live activity first, because a reply can arrive after
     * the fragment is detached.
     */
    public void onServerProtocolApprovedListener() {
        if (getActivity() != null && getActivity().getResources() != null) {
            ivServerAddressStatus.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tick_small_top));
            ivServerAddressStatus.setVisibility(View.VISIBLE);
        }
    }

    public void onServerProtocolRejectListener() {
        if (getActivity() != null && getActivity().getResources() != null) {
            ivServerAddressStatus.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_cross_24));
            ivServerAddressStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays "0" unless onCreate received a pinVerified argument. While it is "0", a server reply
     * with driver2FAEnabler "1" is routed to verification.
     */
    public String isPinVerified = "0";

    /**
     * Parses the stored vehicleArray before comparing it. A missing preference ("") makes the
     * constructor throw, so the catch leaves isNoTruck unchanged and false is returned. The text
     * "[]" sets isNoTruck, shows a toast and returns false. Otherwise vehicleList is filled; when
     * MyHelper.vechicleValue is "0", the first vehicle is also stored.
     */
    boolean populateVehicleData() {
        boolean isDataPopulated = false;
        try {

            JSONArray vehicleArray = new JSONArray(loginPreference.getString("vehicleArray", ""));
            if (!loginPreference.getString("vehicleArray", "").equals("[]")) {
                //Populating the vehicleList Array
                VehicleData vehicleData = new VehicleData();
                LoginProcessHelper.vehicleList = vehicleData.populateVehicleData(vehicleArray);

                //in case truck assignment bit will set for post truck assignment
                if (MyHelper.vechicleValue.matches("0")) {
                    vehicleData.storeVehicleData(editorLogin, LoginProcessHelper.vehicleList.get(0));
                }
                isNoTruck = false;
                isDataPopulated = true;
            } else {
                isNoTruck = true;
                Toast.makeText(getActivity().getBaseContext(), "You have no truck assigned, Please contact Allocator to assign you a Truck/Vehicle", Toast.LENGTH_LONG).show();
                isDataPopulated = false;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return isDataPopulated;
    }

    /**
     * A reply without Result is ignored. On Success, 2FA applies when the server enables it and no
     * pin was verified: the data is stored with code "0", and Verify2FAFragment opens with the
     * DriverId. Otherwise code "1" stores the data and shows the caution dialog.
     */
    public void checkDriverLicenseResponse(String response) {
        try {
            JSONObject responseJSon = new JSONObject(response);
            if (responseJSon.has("Result")) {
                String result = responseJSon.get("Result").toString();
                if (result.equals("Success")) {
                    JSONObject details = responseJSon.getJSONObject("Details");
                    if (details.has("driver2FAEnabler") &&
                            details.getString("driver2FAEnabler").matches("1") && isPinVerified.matches("0")) {
                        onSuccessFulLoginManager(responseJSon, "0");
                        Bundle b = new Bundle();
                        b.putString("DriverId", details.getString("DriverId"));
                        Fragment fragment = new Verify2FAFragment();
                        fragment.setArguments(b);
                        LoginProcessActivity.instance.replaceFragment(fragment,
                                "2Fa");

                    } else {
                        onSuccessFulLoginManager(responseJSon, "1");
                    }

                } else {

                    // On failure the Details text is shown first. A force_logout Type then asks
                    // whether to log out the other device, a 401_unauthorized Type shows an
                    // OK-only error, and a reply without a Type marks both credential fields red
                    // and shakes the form.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), responseJSon.get("Details").toString(), Toast.LENGTH_LONG).show();

                    if (responseJSon.has("Type")) {
                        String Type = responseJSon.getString("Type");
                        if (Type.matches("force_logout"))
                            showAlertDialog("You are already logged-In in an other device, do you want to log out from first device?", true);
                        else if (Type.matches("401_unauthorized")) {
                            showAlertDialog(responseJSon.getString("Details"), false);
                        }
                    } else {
                        password.setBackground(getResources().getDrawable(R.drawable.edittext_top_bg_red));
                        license.setBackground(getResources().getDrawable(R.drawable.edittext_top_bg_red));
                        license.requestFocus();
                        myAnimation.shake(getActivity(), linear);
                    }
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * forceLogin "0" stores the session without a dialog, "1" stores it and shows the caution
     * dialog, and "3" only shows the dialog. If a JSONException stops the store part midway,
     * preferences cleared before the failure stay cleared, and only a toast reports it.
     */
    public void onSuccessFulLoginManager(JSONObject response, String forceLogin) {
        try {
            if (!forceLogin.matches("3")) {
                MyHelper.driverLoginTime = System.currentTimeMillis();
                detailArray.clear();
                axleArray.clear();

                MyHelper.unReadMsg = 0;

                // Read before "logindata" is cleared two steps below, because the clear would
                // erase the approved protocol.
                String approvedProtocol = loginPreference.getString("httpApprovedProtocol", "");
                //Clear login data, job detail data and allocator notifications
                SharedPreferences prefsToClear = getActivity().getSharedPreferences("logindata",
                        Context.MODE_PRIVATE);
                prefsToClear.edit().clear().apply();

                prefsToClear = getActivity().getSharedPreferences("jobDetailData",
                        Context.MODE_PRIVATE);
                prefsToClear.edit().clear().apply();
                prefsToClear = getActivity().getSharedPreferences("AllocatorNotifications",
                        Context.MODE_PRIVATE);
                prefsToClear.edit().clear().apply();

                String serverNameString = serverAddress.getText().toString();
                String loginServerName = prefServerHistory.getString("serverAddressText", "");
                // Logging in to a different server than last time blanks the sync timestamps and
                // deletes the cached depot, base, loader, checklist and terms rows, so nothing
                // from the old server is reused.
                if (!loginServerName.matches(serverNameString)) {

                    editorServerHistory.putString("ChecklistDateTime", "").apply();
                    editorServerHistory.putString("TermConDateTime", "").apply();
                    editorServerHistory.putString("newJobNotification", "").apply();
                    editorServerHistory.putString("DepotAddressDateTime", "").apply();

                    DB dbHelper;
                    dbHelper = DB.getInstance(getActivity());
                    dbHelper.deleteDepotAddress();
                    dbHelper.deleteBaseAddress();
                    dbHelper.deleteLoaderAddress();
                    dbHelper.deleteDeliveryChecklist();
                    dbHelper.deleteDeliveryTC();
                }
                /*tracking new login site names*/
                String[] siteName = serverNameString.split("\\.");
                // The first dot-separated label of the address names the site: "abc.example.com"
                // gives "abc". An address without a dot keeps the whole string.
                editorServerHistory.putString("allotracClientName", siteName[0]).apply();
                editorServerHistory.putString("serverAddressText", serverNameString).apply();

                String newJobNotification =
                        MyHelper.checkStringIsNull(response.getJSONObject("Details"), "newJobNotification");
                editorServerHistory.putString("newJobNotification", newJobNotification).apply();


                String endShiftFeature =
                        MyHelper.checkStringIsNull(response.getJSONObject("Details"), "endShift");
                editorServerHistory.putString("endShift", endShiftFeature).apply();


                // Runs after MyHelper.driverLoginTime is set at the top of this method, because
                // the session detail records that time.
                storeDriverSessionDetail(response);
                String protocol = approvedProtocol;
                if (protocol.matches("")) {
                    protocol = "http://";
                }

                if (!serverNameString.contains(protocol)) {
                    serverNameString = protocol + serverNameString;
                }
                /*to update server address*/
                Request request = Request.getInstance();
                if (request != null) {
                    request.baseUrl = serverNameString;
                }

                editorLogin.putString("serverAddressText", serverNameString).apply();
                editorLogin.putString("licence", license.getText().toString()).apply();
                editorLogin.putString("password", password.getText().toString()).apply();

                String loadingFullCompartment =
                        MyHelper.checkStringIsNull(response, "compartmentInVehicleState", "0");

                editorLogin.putString("compartmentInVehicleState", loadingFullCompartment).apply();

                String forcePasswordReset = MyHelper.checkStringIsNull(response.getJSONObject("Details"), "ForcePasswordReset",
                        "0");
                editorLogin.putString("forcePasswordReset", forcePasswordReset).apply();

                editorServerHistory.putString("licence", license.getText().toString()).apply();
                editorServerHistory.putString("password", password.getText().toString()).apply();
                editorLogin.putLong("driverLoginTime", System.currentTimeMillis()).apply();
                editorLogin.putLong("ablyStartTimeStamp", System.currentTimeMillis()).apply();
                editorLogin.putBoolean("isDriverLogin", true).apply();
                // The fields are cleared only after their text was copied into both preference
                // files above. After MyHelper's cached login data is cleared, the Crashlytics user
                // id is built from the site label, the DriverId and driver_session_id (optString
                // gives "" when it is absent).
                license.setText("");
                password.setText("");
                MyHelper.clearLoginScreenData();

                // For save session info detail into firebase crash analytics
                FirebaseCrashlytics.getInstance().setUserId("allotrac_" + siteName[0] + "_idDriver_" +
                        response.getJSONObject("Details").getString("DriverId") + "_session_" +
                        response.optString("driver_session_id"));

                // MyDialogFragment reads this static copy of the reply when the driver agrees.
                MyHelper.jsonVehicle = response;
            }

            if (forceLogin.matches("3") || forceLogin.matches("1")) {
                showAlertDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Login failed, please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the login controls back to their idle state through the static instance.
     * dialogueRunnable calls it 10 000 ms after the driver agrees in MyDialogFragment.
     */
    static void RequestFailed() {
        instance.txtLoginStatus.setText("Login");
        instance.progressBarLogin.setVisibility(View.GONE);
        instance.btnLogin.setEnabled(true);
    }

    /**
     * Created when the class is initialized, so it posts to the looper of that thread.
     */
    private final static Handler dialogHandler = new Handler();
    static Runnable dialogueRunnable = new Runnable() {
        @Override
        public void run() {
            RequestFailed();
        }
    };

    /**
     * The dialog cannot be cancelled. A force-login prompt gets NO, which does nothing, and YES.
     * Any other error gets a single OK button. It is shown only while the activity is not
     * finishing, but is passed to LoginProcessActivity.doKeepDialog in both cases.
     */
    public void showAlertDialog(String Details, boolean isForceLogin) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);
        builder.setTitle("ERROR!");
        builder.setMessage(Details);

        if (!isForceLogin) {
            builder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The fields are read again, so edits made after the failed attempt are sent,
                    // this time with force flag "1".
                    serverAddressText = serverAddress.getText().toString().trim();
                    licensee = license.getText().toString();
                    String passWord = password.getText().toString();
                    Request request = new Request(mContext);
                    request.checkDriverLicense(serverAddressText, licensee, passWord, "1");
                }
            });
        }

        AlertDialog dialog = builder.create();

        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        LoginProcessActivity.instance.doKeepDialog(dialog);
    }

    /**
     * Copies the window's current attributes so that only width and height change, stretching the
     * dialog to fill the screen. The dialog must already have a window.
     */
    private void doKeepDialog(AlertDialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Stores the settings, then builds the vehicle list if loginButtonPressed left it null.
     * Feature flags decide which downloads start: delivery-type data, job-swap data (clearing old
     * swap requests), and the break alarm. The prestart checklist and depot addresses start in
     * every case that gets past the early return.
     */
    public void settingResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            storeSettingInfo(jsonObject);

            if (LoginProcessHelper.vehicleList == null) {
                populateVehicleData();
            }

            // The early return leaves the progress bar showing. When the login went through
            // MyDialogFragment, its 10 000 ms runnable later restores the button through
            // RequestFailed.
            if (isPaused || isNoTruck) {
                return;
            }

            if (MyHelper.checkStringIsNull(jsonObject.getJSONObject("settings"),
                    "delivery_type_enabled", "0").matches("1")) {

                new DTChecklistAsyncTask(getActivity()).execute();
                new DTTermsAndConditionAsyncTask(getActivity()).execute();
                new DTHistoryAsyncTask(getActivity()).execute();
            }

            if (MyHelper.checkStringIsNull(jsonObject.getJSONObject("settings"),
                    "job_swap_enabled", "0").matches("1")) {
                DB dbHelper;
                dbHelper = DB.getInstance(getActivity());
                new DriverTruckDetailAsyncTask(getActivity()).execute();
                new SwapLocationAsyncTask(getActivity()).execute();
                dbHelper.deleteSwapRequestRecord();
            }

            BreakAlarm breakAlarm = BreakAlarm.getInstance(getActivity(),
                    loginPreference,
                    editorLogin);
            // The alarm is set up only while it is not yet marked active and a fatigueType exists.
            // The next break time is then copied from MyHelper into "logindata".
            if (!loginPreference.getBoolean("isAlarmActivated", false)
                    && !loginPreference.getString("fatigueType", "").matches("")) {
                breakAlarm.setupAlarm();
                editorLogin.putLong("nextBreakTime", MyHelper.nextBreakTime).apply();
            }

            new PrestartChecklistAsyncTask(getActivity()).execute();
            new DepotAddressAsyncTask(getActivity(), 0).execute();
            txtLoginStatus.setText("Done");
            progressBarLogin.setVisibility(View.GONE);
            editorLogin.putBoolean("isDriverLogin", true).apply();

        } catch (Exception je) {
            FirebaseCrashlytics.getInstance().recordException(je);
            je.printStackTrace();
        }
    }


    /**
     * Only losing focus resets the background; gaining focus leaves any red error state as it is.
     */
    public void defaultEditeText(final EditText et) {

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    et.setBackground(getResources().getDrawable(R.drawable.edittext_top_bg));
                }
            }
        });
    }

    LinearLayout parentLayout;
    /**
     * Set when the saved login photo decodes into a bitmap.
     */
    boolean isImageTaken = false;

    /**
     * Runs from onResume and acts only after the camera flow has set isImageDone. Face login
     * proceeds even when the photo file is missing or cannot be decoded. The flag is cleared
     * afterwards so the same photo is handled once.
     */
    public void getDriverImage() {

        try {
            if (loginPreference.getBoolean("isImageDone", false)) {
                if (BitmapFactory.decodeFile(new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                , "TrackN/Login").getPath() + File.separator
                        + "IMG_LOGIN_.jpg") != null) {
                    isImageTaken = true;
                }
                // If this call throws, the flag below is never cleared, so the next onResume tries
                // again.
                loginButtonPressed(true);
                editorLogin.putBoolean("isImageDone", false).apply();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast for every match. The first face above the threshold with a non-empty
     * ExternalImageId supplies the credentials: the text before the first dot is split on "__"
     * into licence and password, so "L1__pw.jpg" gives "L1" and "pw". These are sent with the
     * server address kept by loginButtonPressed.
     */
    public void getImageComparisionResponse(List<FaceMatch> faceMatches) {
        String ExternalImageId = "";
        String[] licencePass;
        String _licence = "", _password = "";
        if (faceMatches != null) {
            boolean isMatchedFound = false;
            for (int i = 0; i < faceMatches.size(); i++) {
                FaceMatch face = faceMatches.get(i);
                Toast.makeText(getActivity(), "Face Detected with Similarity of " + face.getSimilarity(), Toast.LENGTH_LONG).show();
                // The comparison is strict, so a similarity of exactly 90 is not accepted.
                if (face.getSimilarity() > 90.0f) {
                    ExternalImageId = face.getFace().getExternalImageId();
                    if (!ExternalImageId.matches("")) {
                        licencePass = ExternalImageId.split("\\.");
                        licencePass = licencePass[0].split("__");
                        _licence = licencePass[0];
                        _password = licencePass[1];
                        license.setText(_licence);
                        password.setText(_password);
                        Request request = new Request(getActivity());
                        request.checkDriverLicense(serverAddressText, _licence, _password, "0");
                        isMatchedFound = true;
                        break;
                    }
                }
            }

            if (!isMatchedFound) {
                Toast.makeText(getActivity(), "Cannot Recognise Image Please Try Again", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Cannot Recognise Image Please Try Again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * settingResponse reads isPaused to avoid starting downloads while the screen is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * Each resume handles a pending face-login photo, refreshes the job list when
     * newJobNotification is "1", and tells the activity to proceed when Firebase already has a
     * signed-in user but no server address is entered.
     */
    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
        getDriverImage();
        if (prefServerHistory != null) {
            String newJobNotification = prefServerHistory.getString("newJobNotification", "0");
            if (newJobNotification.matches("1")) {

                if (jobListLogin == null) {
                    jobListLogin = new JobListLogin(
                            getActivity(),
                            loginPreference,
                            prefServerHistory,
                            editorLogin);
                }
                jobListLogin.jobListRequest(MyHelper.getDate(), false);
            }
        }

        /* If firebase is already signed in and no server address is entered, proceed */

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null && mAuth.getCurrentUser() != null &&
                LoginProcessActivity.instance != null && serverAddress != null) {

            if (serverAddress.getText().toString().matches("")) {
                LoginProcessActivity.instance.onFirebaseResult(true);
            }
        }
    }

    /**
     * Any missing field, such as TruckId or driver_session_id, throws before anything is written,
     * so no partial session detail is ever stored. The failure is only printed.
     */
    private void storeDriverSessionDetail(JSONObject responseJSon) {
        try {
            JSONObject loginSessionObject = new JSONObject();
            loginSessionObject.put("driverId", responseJSon.getJSONObject("Details").getString("DriverId"));
            loginSessionObject.put("truckId", responseJSon.getJSONObject("Details").getString("TruckId"));
            loginSessionObject.put("driverSessionId", responseJSon.getString("driver_session_id"));
            loginSessionObject.put("driverName", responseJSon.getJSONObject("Details").getString("FirstName") +
                    " " + responseJSon.getJSONObject("Details").getString("LastName"));
            loginSessionObject.put("loginTime", MyHelper.driverLoginTime);
            editorServerHistory.putString("driverSessionDetail", loginSessionObject + "").apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it reaches the fragment only through the static instance field. Its agree button
     * performs the rest of a successful login.
     */
    public static class MyDialogFragment extends DialogFragment {
        Dialog customDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The window exists only once the dialog has started, so this is the earliest point at
            // which it can be stretched to full screen.
            customDialog = getDialog();
            if (customDialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                customDialog.getWindow().setLayout(width, height);
            }
        }

        /**
         * Defaults to 200 when detached. Otherwise it returns screen width / PIC_WIDTH * 100,
         * truncated: 720 px gives 200 and 1080 px gives 300.
         */
        private int getScale() {
            int scale = 200;

            if (getActivity() != null) {
                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                Double val = new Double(width) / new Double(PIC_WIDTH);
                val = val * 100d;
                scale = val.intValue();
            }
            return scale;
        }

        private WebView initWebView(View view) {
            WebView webView = view.findViewById(R.id.webView);
            // Html text of the caution message to display
            String smallPageTemplate = "<html><body style=\"text-align:justify;font-size:19px\" > %s<br><br>%s </body></Html>";
            String largePageTemplate = "<html><body style=\"text-align:justify;font-size:29px\" > %s<br><br>%s </body></Html>";
            String pageHtml;
            // The layout must set a tag on the WebView, or equals fails on null. "small" selects
            // the 19px template, and anything else the 29px one. Both caution strings are inserted
            // into the chosen template.
            if (webView.getTag().equals("small")) {
                pageHtml = smallPageTemplate;
            } else {
                pageHtml = largePageTemplate;
            }
            pageHtml = String.format(pageHtml,
                    getResources().getString(R.string.messgae_caution),
                    getResources().getString(R.string.messgae_caution2));
            webView.loadData(pageHtml, "text/html", "utf-8");
            return webView;
        }

        @NonNull
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.dialog_caution_, container, false);
            initWebView(view);
            Button btnOK = view.findViewById(R.id.btnAgree);

            WebView webview = view.findViewById(R.id.webView);
            webview.setPadding(0, 0, 0, 0);
            // setInitialScale takes a percentage, which getScale derives from the screen width.
            webview.setInitialScale(getScale());
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog closes first and the screen switches to its waiting state, with
                    // the login button disabled, before the reply is processed.
                    customDialog.dismiss();
                    instance.editorLogin.putBoolean("isDriverLogin", true).apply();
                    instance.txtLoginStatus.setText("Please Wait...");
                    instance.progressBarLogin.setVisibility(View.VISIBLE);
                    instance.btnLogin.setEnabled(false);

                    boolean isProceededWithData = true;
                    try {
                        // A reply without truck_details or Details is recorded and logged, and the
                        // work goes on with whatever MyHelper.vechicleValue held before.
                        instance.editorLogin.putString("vehicleArray",
                                MyHelper.jsonVehicle.get("truck_details").toString()).apply();
                        if (MyHelper.jsonVehicle.has("driver_session_id")) {
                            instance.editorLogin.putString("driver_session_id",
                                    MyHelper.jsonVehicle.get("driver_session_id").toString()).apply();
                        }

                        MyHelper.vechicleValue = MyHelper.jsonVehicle.getJSONObject("Details").
                                getString("truck_assignment_bit");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Exception", "" + e.getMessage());
                    }

                    // For value "0", the vehicle list must load now. An empty or missing list
                    // restores the login button and stops before any request is sent.
                    if (MyHelper.vechicleValue.matches("0")) {

                        if (!instance.populateVehicleData()) {
                            isProceededWithData = false;
                            instance.txtLoginStatus.setText("Login");
                            instance.progressBarLogin.setVisibility(View.GONE);
                            instance.btnLogin.setEnabled(true);
                        }
                    }

                    if (isProceededWithData) {
                        // If no later step resets the screen within 10 000 ms, the static runnable
                        // restores the login button.
                        dialogHandler.postDelayed(dialogueRunnable, 10000);
                        Toast.makeText(getActivity(), "Success! and please wait for processing",
                                Toast.LENGTH_LONG).show();
                        instance.RegisterGCM(instance.licensee);
                        instance.renderingLoginInfo(MyHelper.jsonVehicle);
                        ArrayList<String> list = new ArrayList<>();
                        // The current server is added to the saved history only when it is not
                        // already there, compared with equals; an empty history starts a new list
                        // with it.
                        if (!instance.loadServerAddressHList().isEmpty()) {
                            list = instance.loadServerAddressHList();
                            if (!list.contains(instance.serverAddressText)) {
                                list.add(instance.serverAddressText);
                                instance.saveServerAddressHList(list);
                            }
                        } else {
                            list.add(instance.serverAddressText);
                            instance.saveServerAddressHList(list);
                        }
                        // Runs after renderingLoginInfo, so detailArray already holds this login's
                        // map.
                        instance.saveLoginData(instance.detailArray);
                        instance.loadLoginData();

                        Request request = new Request(getActivity());
                        request.getAppSettings();

                        // With no stored OAuth token, one is requested using the licence and
                        // password that onSuccessFulLoginManager saved. With a token, login
                        // navigation starts at once if the activity's helper exists.
                        String authTokenFromServer = instance.loginPreference.getString(AppConstants.OAUTH_TOKEN, "");
                        if (authTokenFromServer.matches("")) {
                            String  userName = instance.loginPreference.getString("licence", "");
                            String passWord = instance.loginPreference.getString("password", "");
                            request.getOAuthToken(userName, passWord,
                                    "LoginScreenFragment", false);
                        } else {
                            if ((LoginProcessActivity.instance != null) && (LoginProcessActivity.instance.loginProcessHelper != null)) {
                                MyHelper myHelper = MyHelper.getInstance(getActivity());
                                LoginProcessActivity.instance.loginProcessHelper.manageLoginNavigation(
                                        myHelper, false, false, false);
                            } else {
                                Toast.makeText(getActivity(),
                                        "Unable To Process , Please Restart App OR Clear Cache",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Copies every server-history entry except "password". The array size is written as an int.
     * Checklist and terms timestamps are blanked and isPrivacyAgreed is set to "0", so a device
     * restoring from this copy downloads those again and asks for privacy consent. Other values
     * are copied as stored.
     */
    private JSONObject generateAppData(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Collect the server address history preferences, except the driver password, into a JSON object
            SharedPreferences serverHistoryPrefs =
                    context.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

            Map<String, ?> prefsMap = serverHistoryPrefs.getAll();
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                if (entry.getKey().equals("password")) {
                    continue;
                }
                if (entry.getKey().matches("serveraddarray_size")) {
                    jsonObject.put(entry.getKey(),
                            serverHistoryPrefs.getInt("serveraddarray_size", 0));
                } else if (entry.getKey().matches("ChecklistDateTime") ||
                        entry.getKey().matches("TermConDateTime")) {
                    jsonObject.put(entry.getKey(), "");
                } else if (entry.getKey().matches("isPrivacyAgreed")) {
                    jsonObject.put(entry.getKey(), "0");
                } else {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return jsonObject;
    }

    public void updateAllotracAppData(Context context) {
        try {
            JSONObject jsonObject = generateAppData(context);
            uploadAppPrefsFirestore(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The JSON text is wrapped in AppSecureData and written with set, which replaces the whole
     * document under this device's ID. Only failures are recorded; completion and cancellation do
     * nothing.
     */
    private void uploadAppPrefsFirestore(JSONObject appData) {
        if (rootRef == null) rootRef = FirebaseFirestore.getInstance();
        AppSecureData appSecureData = new AppSecureData();
        appSecureData.setAppData(appData + "");
        rootRef.collection(AppConstants.FCAllotracUser).document(getDeviceAndroidID())
                .set(appSecureData)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
            }
        });
    }

    /**
     * Restores the server-history preferences from this device's document. Every outcome calls
     * manageServerState, whether a document was found, was missing, failed, was cancelled or held
     * bad JSON, and so does an empty device ID, so the screen is always set up.
     */
    private void getAppPrefsFireStore(Context context) {
        String deviceId = getDeviceAndroidID();
        if (rootRef == null) rootRef = FirebaseFirestore.getInstance();
        if (deviceId != null && !deviceId.matches("")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "serveraddreshistory",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            rootRef.collection(AppConstants.FCAllotracUser).document(deviceId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            try {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    AppSecureData appData = document.toObject(AppSecureData.class);
                                    if (appData != null) {

                                        // The document holds the preferences as one JSON string,
                                        // which is parsed again here.
                                        JSONObject jsonObject = new JSONObject(appData.getAppData().toString());
                                        Iterator<String> keys = jsonObject.keys();

                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            try {
                                                if (key.matches("serveraddarray_size")) {
                                                    // The size comes back as text and is parsed to an
                                                    // int: 3 is read as "3" and stored as 3.
                                                    // isSendAllDocketImage becomes a boolean that is
                                                    // true only for "true". isPrivacyAgreed is written
                                                    // only when the local value is not already "1", so a
                                                    // given consent is kept.
                                                    editor.putInt(key, Integer.parseInt(jsonObject.getString(key))).apply();
                                                } else if (key.matches("isSendAllDocketImage")) {
                                                    boolean isSendAllDocketImage;
                                                    isSendAllDocketImage = jsonObject.getString("isSendAllDocketImage").matches("true");
                                                    editor.putBoolean(key, isSendAllDocketImage).apply();
                                                } else if (!key.matches("isPrivacyAgreed")
                                                        || !sharedPreferences.getString("isPrivacyAgreed", "0").matches("1")) {
                                                    editor.putString(key, jsonObject.getString(key)).apply();
                                                }
                                                if (key.matches("isPrivacyAgreed") && sharedPreferences.getString("isPrivacyAgreed", "0").matches("1")) {
                                                    jsonObject.put("isPrivacyAgreed", "1");
                                                }
                                            } catch (JSONException e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    manageServerState();
                                } else {
                                    manageServerState();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                manageServerState();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    manageServerState();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    manageServerState();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            });
        } else {
            manageServerState();
        }
    }

    /**
     * Entry point from checkServerState when no server address is stored; any synchronous failure
     * is recorded without calling manageServerState.
     */
    public void storeDataOnSharedPref(Context context) {
        try {
            getAppPrefsFireStore(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
