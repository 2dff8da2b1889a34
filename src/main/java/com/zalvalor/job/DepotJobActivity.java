/*
 * Hosts the depot-job flow. On creation it sets up the header, the floating menu and the
 * job-acceptance controls, then picks the first screen. It either reshows the fragment last
 * recorded in DepotJobHelper or reads depot addresses from the local database. With no depot it
 * warns and returns to the job list. With exactly one depot it selects that depot, builds
 * arrayPickupDelivery from arrayMainJob and opens DepotConfirmationFragment. With several depots
 * it loads them all and opens DepotAddressFragment. Every fragment swap here goes through
 * replaceFragment, which records the current fragment and tag in the helper; backButtonPressed
 * reads that tag to decide where back leads. The static instance field lets fragments reach this
 * activity, and gotoJobListView clears the helper singleton and finishes.
 */
package com.zalvalor.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.ShowPopupClass;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepotJobActivity extends BaseActivity {

    /**
     * Public so fragments can change them; for example, DepotConfirmationFragment hides btnSubmit.
     */
    public ImageButton btnBack;
    public ImageButton btnSubmit;
    TextView driverName;
    Button btnOptions;
    /**
     * Holds the floating-menu dialog. fabOptionsMenu builds a new one on every tap, so this always
     * refers to the latest menu.
     */
    public Dialog dialog;
    Button btnJobAcceptance;
    /**
     * Set in onCreate and read by fragments and dialog callbacks. It is only valid once onCreate
     * has run.
     */
    public static DepotJobActivity instance;
    FragmentTransaction fragmentTransaction;
    DepotJobHelper depotJobHelper;
    DB db;
    FloatingActionButton floatingActionButton;
    /**
     * The menu rows are looked up from the floating-menu dialog each time it opens, not from the
     * activity layout.
     */
    RelativeLayout rlJobAcceptance, rl_add_button, rl_job_acceptance, rl_pick_up_depot, rl_deliever_depot, rlBreakFuel, rlBreakDown, rlPrestartLog, rlLogout, rlViewSettings;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_depot_job;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        setActivityName("DepotJobActivity");
        // Phones are locked to portrait, while tablets follow the user's rotation setting.
        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        depotJobHelper = DepotJobHelper.getInstance();
        db = DB.getInstance(this);
        // Assigned before any fragment is added further down, because the fragments reach this
        // activity through instance in their own setup.
        instance = this;
        driverName = (TextView) findViewById(R.id.driver_name);
        btnOptions = (Button) findViewById(R.id.btn_options);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnSubmit = (ImageButton) findViewById(R.id.btn_submit);
        btnJobAcceptance = (Button) findViewById(R.id.btn_job_acceptance);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab_main_menu);
        rlJobAcceptance = (RelativeLayout) findViewById(R.id.rl_job_acceptance);
        txtJobAcceptanceCount = (TextView) this.findViewById(R.id.txt_job_count);
        // Concatenating with "" turns the count into a String. This avoids setText(int), which
        // would read the number as a resource id.
        txtJobAcceptanceCount.setText("" + MyHelper.acceptJobCount);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabOptionsMenu();
            }
        });

        // request, loginPreferences and txtJobAcceptanceCount are not declared in this class, so
        // they are inherited from BaseActivity.
        driverName.setText("WELCOME: " + request.firstName + " " + request.lastName);

        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupClass popUp = ShowPopupClass.getInstance(DepotJobActivity.this, "");
                popUp.showPopUp(v);
            }
        });

        // matches() needs the whole string to match, so the job-acceptance entry is kept only when
        // the setting is exactly "driver"; otherwise the entry is hidden.
        if (loginPreferences.getString("job_acceptance", "").matches("driver")) {
            jobAcceptanceTimer();
            btnJobAcceptance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network access is checked before opening the acceptance screen, and a toast
                    // is shown if it fails.
                    if (checkNetWork()) {
                        Intent intent = new Intent(DepotJobActivity.this, JobAcceptanceActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    } else {
                        Toast.makeText(DepotJobActivity.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            rlJobAcceptance.setVisibility(View.GONE);
        }


        // A non-empty name means replaceFragment has already run on this helper, so that screen is
        // shown again instead of reading the depots anew.
        if (!depotJobHelper.currentFragmentName.matches("")) {
            replaceFragment(depotJobHelper.currentFragment, depotJobHelper.currentFragmentName, "fade");
        } else {
            Cursor cursorDepotAddress = null;
            try {
                // The cursor is closed in the finally block on every path, including when an
                // exception is thrown.
                cursorDepotAddress = db.getDepotAddress();

                if (cursorDepotAddress.getCount() == 0) {
                    noDepotAlertDialog();
                } else if (cursorDepotAddress.getCount() == 1) {
                    cursorDepotAddress.moveToFirst();
                    depotJobHelper.arrayDepotAddress = new ArrayList<>();
                    depotJobHelper.atPickupLocationTime = MyHelper.getDateTime();
                    // The "data" column holds the depot address as JSON text. If the column is
                    // missing, getColumnIndexOrThrow throws and control goes to the catch block.
                    JSONObject jsonObjectDepotAddress = new JSONObject(cursorDepotAddress.getString(cursorDepotAddress.getColumnIndexOrThrow("data")));
                    depotJobHelper.currentContactAddressData = depotJobHelper.setDepotAddressData(jsonObjectDepotAddress);
                    ContactAddressData depotData = depotJobHelper.setDepotAddressData(jsonObjectDepotAddress);
                    depotJobHelper.arrayDepotAddress.add(depotData);
                    depotJobHelper.currentContactAddressData = depotData;
                    depotJobHelper.atPickupLocationTime = MyHelper.getDateTime();
                    depotJobHelper.arrayPickupDelivery = new JSONArray();

                    // For pickups only jobs whose Supplier_LocationId matches the depot's location
                    // id are kept. For example, with location "12" and jobs at "12", "7" and "12",
                    // two jobs remain. The location id is used as the regex pattern.
                    if (depotJobHelper.depotType.matches("pickup")) {
                        for (int i = 0; i < depotJobHelper.arrayMainJob.length(); i++) {
                            JSONObject jsonObjectJob = depotJobHelper.arrayMainJob.getJSONObject(i);
                            if (jsonObjectJob.getString("Supplier_LocationId").matches(depotJobHelper.currentContactAddressData.getLocationId())) {
                                depotJobHelper.arrayPickupDelivery.put(jsonObjectJob);
                            }
                        }
                    } else {
                        // Any other depot type takes every job, and shares the same JSONArray
                        // object instead of a copy.
                        depotJobHelper.arrayPickupDelivery = depotJobHelper.arrayMainJob;
                    }

                    // The warning is shown, but the confirmation screen below still opens behind
                    // it; the dialog's OK button leaves for the job list.
                    if (depotJobHelper.arrayPickupDelivery.length() == 0) {
                        noJobAlertDialog();
                    }

                    DepotConfirmationFragment depotConfirmationFragment = new DepotConfirmationFragment();
                    replaceFragment(depotConfirmationFragment, "DepotConfirmationFragment", "fade");
                } else {
                    // The cursor starts before the first row, so moveToNext visits every row and
                    // each address is added in cursor order.
                    depotJobHelper.arrayDepotAddress = new ArrayList<>();
                    while (cursorDepotAddress.moveToNext()) {
                        JSONObject jsonObjectDepotAddress = new JSONObject(cursorDepotAddress.getString(cursorDepotAddress.getColumnIndexOrThrow("data")));
                        ContactAddressData depotData = depotJobHelper.setDepotAddressData(jsonObjectDepotAddress);
                        depotJobHelper.arrayDepotAddress.add(depotData);
                    }
                    DepotAddressFragment depotAddressFragment = new DepotAddressFragment();
                    replaceFragment(depotAddressFragment, "DepotAddressFragment", "fade");
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } finally {
                if (cursorDepotAddress != null) {
                    cursorDepotAddress.close();
                }
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });
    }

    /**
     * Builds a new floating-menu dialog on every call and stores it in the dialog field.
     */
    private void fabOptionsMenu() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.job_list_buttons_menu);

        rl_add_button = (RelativeLayout) dialog.findViewById(R.id.rl_add_button);
        rl_job_acceptance = (RelativeLayout) dialog.findViewById(R.id.rl_job_acceptance);
        rl_pick_up_depot = (RelativeLayout) dialog.findViewById(R.id.rl_pick_up_depot);
        rl_deliever_depot = (RelativeLayout) dialog.findViewById(R.id.rl_deliever_depot);
        rlBreakFuel = (RelativeLayout) dialog.findViewById(R.id.rl_break_fuel);
        rlBreakDown = (RelativeLayout) dialog.findViewById(R.id.rl_break_down);
        rlPrestartLog = (RelativeLayout) dialog.findViewById(R.id.rl_prestart_log);
        rlLogout = (RelativeLayout) dialog.findViewById(R.id.rl_logout);
        rlViewSettings = (RelativeLayout) dialog.findViewById(R.id.rl_view_settings);

        // The transparent background means only the layout's own drawing is visible around the
        // menu.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // Edits the window's attribute object before show() so the menu sits in the bottom-right
        // corner.
        wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.findViewById(R.id.cross);

        // Depot screen hides the job-related menu entries
        rl_add_button.setVisibility(View.GONE);
        rl_job_acceptance.setVisibility(View.GONE);
        rl_pick_up_depot.setVisibility(View.GONE);
        rl_deliever_depot.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each menu action calls the matching BaseActivity.instance method and then closes the
        // menu.
        rlBreakFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.showBreakModule();
                dialog.dismiss();
            }
        });

        rlBreakDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.breakDownFunction();
                dialog.dismiss();
            }
        });

        rlPrestartLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.checkListLogFunction();
                dialog.dismiss();
            }
        });

        rlViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.settingFunction();
                dialog.dismiss();
            }
        });

        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.showCallbacks();
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Back rules: the address list returns to the job list. The confirmation screen returns to the
     * job list when there was only one depot, and to the address list otherwise. Any other screen,
     * such as the job screen, returns to the confirmation screen.
     */
    void backButtonPressed() {
        if (depotJobHelper.currentFragmentName.matches("DepotAddressFragment")) {
            gotoJobListView();
        } else if (depotJobHelper.currentFragmentName.matches("DepotConfirmationFragment")) {
            // A single depot was selected automatically in onCreate, so there is no address choice
            // to go back to.
            if (depotJobHelper.arrayDepotAddress.size() == 1) {
                gotoJobListView();
            } else {
                DepotAddressFragment depotAddressFragment = new DepotAddressFragment();
                replaceFragment(depotAddressFragment, "DepotAddressFragment", "fade");
            }
        } else {
            DepotConfirmationFragment depotConfirmationFragment = new DepotConfirmationFragment();
            replaceFragment(depotConfirmationFragment, "DepotConfirmationFragment", "fade");

        }
    }

    public void gotoJobListView() {
        Intent intent = new Intent(this, JobListTest.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Clearing the singleton lets the next depot flow start from fresh helper state instead of
        // reshowing the last fragment.
        DepotJobHelper.instance = null;
        finish();
    }

    /**
     * Records the fragment and tag in the helper before the transaction, so the tag is there for
     * backButtonPressed and for onCreate when the screen is reshown.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String animationType) {
        Log.v("fragmentTag", "" + fragmentTag);
        depotJobHelper.currentFragment = fragment;
        depotJobHelper.currentFragmentName = fragmentTag;
        fragmentTransaction = getFragmentManager().beginTransaction();
        // Hides the soft keyboard of whichever view has focus, so it does not stay open over the
        // new screen.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // "slide" sets enter, exit and back-stack animations. "slideout" sets only enter and exit.
        // Any other non-empty value fades. An empty string adds no animation.
        if (animationType.matches("slide")) {
            fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        } else if (animationType.matches("slideout")) {
            fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
        } else if (!animationType.matches("")) {
            fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        }

        fragmentTransaction.remove(new JobConfirmationFragment());
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, though such a swap may then not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shown when the database has no depot address. OK closes the dialog and returns to the job
     * list.
     */
    public void noDepotAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There is no Depot Address Available. Please Contact Administrator!");
        builder.setIcon(R.drawable.ic_alert);
        builder.setTitle("Warning");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                gotoJobListView();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(500, 300);
        doKeepDialog(alertDialog);
    }

    /**
     * Shown when the chosen depot has no jobs. OK leaves for the job list through the static
     * instance.
     */
    public void noJobAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There is no job available for selected Depot Address. Press the ok button to Go Back!");
        builder.setIcon(R.drawable.ic_alert);
        builder.setTitle("Warning");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                instance.gotoJobListView();
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(500, 300);
        doKeepDialog(alertDialog);
    }


}
