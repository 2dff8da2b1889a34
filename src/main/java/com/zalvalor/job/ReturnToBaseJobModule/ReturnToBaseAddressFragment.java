/*
 * Shows the driver the base they are returning to and sends them back to the home screen once they
 * arrive. The base name, address and contact come from the "baseData" JSON argument, and the fence
 * and GPS coordinates come from the local database row for its location. The footer GPS button,
 * and gpsButtonPressed, open turn-by-turn navigation. When updateUI is called from outside through
 * the static instance, the screen switches to the "on location" card and a 30-second timer starts.
 * That timer, the OK button and the In Yard button all end in backToHomeScreen. Values survive
 * recreation through the bundle stored on the JobHelper singleton, and initializeClasses in
 * onCreate must run before anything touches jobHelper, db or the preferences.
 */
package com.zalvalor.job.ReturnToBaseJobModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.JobFooter;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.job.BaseFragment;
import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnToBaseAddressFragment extends BaseFragment {

    Button btnInYard;
    Button btnOk;
    TextView tvBaseName, tvReachedHome, tvBaseAddress, tvBaseContact;
    String baseData = "";
    /**
     * The value is "" while the route view is shown and "1" once updateUI has run; it is saved so
     * a recreated fragment goes straight back to the in-fence view.
     */
    String isUIUpdated = "";
    CountDownTimer timerJobList;
    /**
     * Filled by baseLocationSearch from the stored base row and left as "" when no row matches.
     */
    public String outerFenceCoordinates = "";
    public String innerFenceCoordinates = "";
    CardView cvSelectBase, cvOnLocationView;

    DepotJobHelper depotJobHelper;
    JobHelper jobHelper;
    /**
     * Set in initializeClasses so code outside the fragment can reach the live screen, for example
     * to call updateUI.
     */
    public static ReturnToBaseAddressFragment instance;
    SharedPreferences loginPreferences;
    SharedPreferences.Editor loginPrefEditor;
    private String gpsCoordinates = "";
    private String baseAddress = "";
    JobFooter jobFooter;
    private DB db;
    /**
     * Set only when baseLocationSearch finds a row; In Yard uses it to look up the depot address
     * and sends it with the request.
     */
    public String locationId = "";
    private GroupEventListener listener;
    LinearLayout llDriveToBase;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            if (jobHelper == null)
                return;
            else if (jobHelper.returnToBaseAddressBundle == null)
                return;
        }
        if (savedInstanceState != null)
            jobHelper.returnToBaseAddressBundle = savedInstanceState;

        baseData = jobHelper.returnToBaseAddressBundle.getString("baseData", "");
        isUIUpdated = jobHelper.returnToBaseAddressBundle.getString("isUIUpdated", "");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("baseData", baseData);
        outState.putString("isUIUpdated", isUIUpdated);
        // A copy is kept on the singleton so onCreate and onViewStateRestored can recover baseData
        // and isUIUpdated even when the framework passes no bundle.
        jobHelper.returnToBaseAddressBundle = outState;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_base_address;
    }

    @Override
    protected String getCurrentFragmentName() {
        return "ReturnToBaseAddressFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeClasses();
        listener.setCurAddressLocation("ReturnToBase");
        MyHelper.setFragmentLocation("ReturnToBase");
        jobHelper.fragmentLocation = "ReturnToBaseAddressFragment";
        AppConstants.curFragmentName = "ReturnToBaseAddressFragment";

        if (getArguments() != null) {
            baseData = this.getArguments().getString("baseData");
        }

        // For example, an empty "baseData" argument makes the fragment reuse the values saved
        // before recreation. A missing key yields null, which skips this fallback entirely.
        if (baseData != null)
            if (baseData.matches("")) {
                if (jobHelper != null && jobHelper.returnToBaseAddressBundle != null) {
                    baseData = jobHelper.returnToBaseAddressBundle.getString("baseData", "");
                    isUIUpdated = jobHelper.returnToBaseAddressBundle.getString("isUIUpdated", "");
                }
            }
    }

    /**
     * Marks "baseFragmentLocation" as "1" in the "logindata" preferences while this screen is
     * active; backToHomeScreen removes the key again.
     */
    private void initializeClasses() {
        instance = this;
        db = DB.getInstance(getActivity());
        jobFooter = new JobFooter(getActivity());
        jobHelper = JobHelper.getInstance();
        depotJobHelper = DepotJobHelper.getInstance();
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        loginPrefEditor = loginPreferences.edit();
        loginPrefEditor.putString("baseFragmentLocation", "1").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        initializeControls(view);
        populateControls();
        onClicks();
        // With BLE auto-load on, navigation to the base starts at once, without a tap on the GPS
        // button.
        if (jobHelper.isBLEAutoLoad) {
            gpsButtonPressed();
        }
        return view;
    }

    /**
     * Looks up the base row by the JSON's "locationId" and parses its "data" column into the
     * fence, GPS and address fields. Keys are read in order, so a missing key throws after the
     * earlier fields are already set, and locationId is then never updated. The exception is only
     * logged.
     */
    private void baseLocationSearch(JSONObject json) {
        Cursor data = null;
        try {
            data = db.getBaseAddress(json.getString("locationId"));
            // An empty result leaves every field unchanged, so gpsCoordinates stays "" when it is
            // handed to the footer.
            if (data.getCount() > 0) {
                String baseDetails = data.getString(data.getColumnIndexOrThrow("data"));
                JSONObject baseJson = new JSONObject(baseDetails);
                innerFenceCoordinates = baseJson.getString("innerFenceCoordinates");
                outerFenceCoordinates = baseJson.getString("outerFenceCoordinates");
                gpsCoordinates = baseJson.getString("gpsCoordinates");
                baseAddress = baseJson.getString("baseAddress");
                locationId = json.getString("locationId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    private void onClicks() {
        cvSelectBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "You will be Redirected when you are at Base Location", Toast.LENGTH_SHORT).show();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHomeScreen();
            }
        });

        // Records arrival at the depot. It sets "toBaseModule", sends the fence event with fence
        // "Inner", an encoded timestamp, type "base" and the depot's full address, and then leaves
        // the screen. If the depot JSON cannot be parsed, nothing is sent, the screen stays and a
        // toast explains why.
        btnInYard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor data = null;
                try {
                    data = db.getDepotAddress(locationId);
                    JSONObject json = null;
                    // If there is no depot row, or its data is empty or has no full address, the
                    // request is sent with an empty address.
                    String fullAddress = "";
                    if (data.getCount() > 0) {
                        String fullAddressJson = data.getString(data.getColumnIndexOrThrow("data"));
                        if (fullAddressJson != null)
                            if (!fullAddressJson.matches("")) {
                                json = new JSONObject(fullAddressJson);
                                fullAddress = json.optString("fullAddress", "");
                            }
                    }
                    loginPrefEditor.putBoolean("toBaseModule", true).apply();
                    Request.getInstance().saveBaseFenceCoordinates("", "Inner", locationId, MyHelper.encodedString(MyHelper.getDateTime()), "base", fullAddress);
                    backToHomeScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Depot address could not be read", Toast.LENGTH_SHORT).show();
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }
            }
        });
    }


    private void initializeControls(View view) {
        tvBaseName = (TextView) view.findViewById(R.id.tv_name);
        tvReachedHome = (TextView) view.findViewById(R.id.tv_title_reached);
        tvBaseAddress = (TextView) view.findViewById(R.id.tv_base_address);
        tvBaseContact = (TextView) view.findViewById(R.id.tv_base_contacts);
        cvSelectBase = (CardView) view.findViewById(R.id.cv_base_informaton);
        cvOnLocationView = (CardView) view.findViewById(R.id.cv_in_fence);
        llDriveToBase = (LinearLayout) view.findViewById(R.id.llDriveToBase);
        btnInYard = (Button) view.findViewById(R.id.btnYard);
        btnOk = (Button) view.findViewById(R.id.btnOk);

        // The host activity's header is reduced to the options menu; this only happens when a
        // DoJob instance exists.
        if (DoJob.instance != null) {
            DoJob.instance.setButtonVisibility(true);
            DoJob.instance.fab_HeaderMenu.setVisibility(View.VISIBLE);
            if (DoJob.instance.btnJobDocs != null)
                DoJob.instance.btnJobDocs.setVisibility(View.GONE);
            DoJob.instance.btnJoDetail.setVisibility(View.GONE);
            DoJob.instance.btnOptions.setVisibility(View.VISIBLE);
            DoJob.instance.btnJobList.setVisibility(View.GONE);
            DoJob.instance.btnReturn.setVisibility(View.GONE);
            DoJob.instance.rlJobAcceptance.setVisibility(View.GONE);
            DoJob.instance.btnComment.setVisibility(View.GONE);
            DoJob.instance.weightLayout.setVisibility(View.GONE);
        }

        ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        // With exactly one depot there is no other base to pick, so back is hidden. With a null
        // list or several depots it stays visible.
        if (depotJobHelper.arrayDepotAddress != null && depotJobHelper.arrayDepotAddress.size() == 1)
            btnBack.setVisibility(View.GONE);
        else {
            btnBack.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jobFooter.visibilityManager("");
                Bundle bundle = new Bundle();
                bundle.putString("isQuestionAsked","1");
                // The back action only switches to the base list when there is more than one
                // depot. It passes "isQuestionAsked" = "1" so that screen knows the question was
                // already answered.
                if (depotJobHelper.arrayDepotAddress != null) {
                    if (depotJobHelper.arrayDepotAddress.size() > 1) {
                        DoJob.instance.driverToOthersStatus();
                        DoJob.instance.replaceFragment(new ReturnToBaseFragment(), "ReturnToBaseFragment", bundle, true);
                    }
                }
            }
        });

        YoYo.with(Techniques.FadeIn)
                .repeat(1).playOn(tvReachedHome);
    }

    private void populateControls() {
        try {
            // On the first display it records the start time of the route, fills the labels and
            // sets the footer to show only the GPS button. That button uses the database
            // coordinates and the JSON address. Any exception is logged and leaves the labels
            // empty.
            if (isUIUpdated.matches("")) {
                loginPrefEditor.putLong("onRouteToBaseTime", System.currentTimeMillis()).apply();
                JSONObject json = new JSONObject(baseData);
                tvBaseName.setText("Name - " + json.getString("baseName"));
                tvBaseAddress.setText("Address - " + json.getString("baseAddress"));
                tvBaseContact.setText("Contact - " + json.getString("baseContact"));
                baseLocationSearch(json);
                jobFooter.inflateLayout();
                jobFooter.visibilityManager(String.valueOf(R.id.btn_gps));
                jobFooter.gpsOnClick(gpsCoordinates, json.getString("baseAddress"));
            } else {
                // After recreation this redraws the in-fence view and starts a fresh 30-second
                // countdown.
                updateUI("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // check if the activity implements the interface we defined.
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the timer so it cannot trigger navigation after the fragment has been detached.
        if (timerJobList != null) {
            timerJobList.cancel();
        }
    }

    public void updateUI(String msg) {
        isUIUpdated = "1";
        cvSelectBase.setVisibility(View.GONE);
        cvOnLocationView.setVisibility(View.VISIBLE);
        // go back to the home screen automatically after 30 seconds
        timerJobList = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                backToHomeScreen();
            }
        }.start();
    }

    /**
     * Clears all route state first: the shared bundle, the fragment locations and the preference
     * keys. This stops a later instance from restoring this screen. It then clears the back stack
     * and opens the job acceptance screen for "driver" mode, or the job list otherwise, and
     * finishes the current activity.
     */
    private void backToHomeScreen() {
        loginPrefEditor.putBoolean("toBaseModule",true).apply();
        if (timerJobList != null) {
            timerJobList.cancel();
        }
        MyHelper.fragmentLocation = "";
        jobHelper.fragmentLocation = "";
        jobHelper.returnToBaseAddressBundle = null;
        loginPrefEditor.remove("baseFragmentLocation").apply();
        loginPrefEditor.remove("isQuestionAsked").apply();
        // matches treats its argument as a regex, but "driver" has no special characters, so this
        // is an exact string comparison.
        if (loginPreferences.getString("job_acceptance","").matches("driver")) {
            if (getActivity() != null) {
                Intent j = new Intent(getActivity(), JobAcceptanceActivity.class);
                j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                j.putExtra("isFirstLogin", "true");
                startActivity(j);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
        else {
            if (getActivity() != null) {
                Intent i = new Intent(getActivity(), JobListTest.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Reads the coordinates from baseData rather than from the database row and splits them at the
     * comma. For example, "51.5,-0.1" gives the URI "google.navigation:q=51.5,-0.1".
     */
    public void gpsButtonPressed() {
        String latitude = "", longitude = "";
        try {
            JSONObject json = new JSONObject(baseData);
            String coordinates = json.getString("gpsCoordinates");
            // The result is discarded, so the only effect is to throw when "baseAddress" is
            // missing, which skips the split.
            json.getString("baseAddress");
            String[] coords = coordinates.split(",");
            latitude = coords[0];
            longitude = coords[1];
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }
}
