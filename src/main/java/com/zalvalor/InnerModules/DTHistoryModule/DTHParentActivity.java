/*
 * Hosts the job-history screens in one fragment container, switching between the job tile list
 * (DTHJobTileFragment) and the job detail parent (DTParentFragmet). The first fragment is chosen
 * from MyHelper.dthFragmentLocation and from the job id kept under "selectedJobId" in the private
 * "dthPrefsData" preferences. Every switch goes through replaceFragment, which hides the keyboard
 * and stores or clears the job id. It also attaches a non-empty id as the "jobId" argument and
 * then replaces the container. Adapters reach this activity through DTHistoryInterface.
 */
package com.zalvalor.InnerModules.DTHistoryModule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvalor.InnerModules.DTHistoryModule.Fragments.DTHJobTileFragment;
import com.zalvalor.InnerModules.DTHistoryModule.Fragments.DTJobDetailFragments.DTParentFragmet;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

public class DTHParentActivity extends BaseActivity implements DTHistoryInterface {

    ImageButton button;
    SharedPreferences dthPrefs;
    /**
     * The editor is kept for the activity's lifetime, and each put is applied at once.
     */
    SharedPreferences.Editor dthPrefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        dthPrefs = getSharedPreferences("dthPrefsData", Context.MODE_PRIVATE);
        dthPrefsEditor = dthPrefs.edit();

        // init must run before onClick, because the back button is only looked up in init.
        init();
        onClick();
        getChangeFragment(MyHelper.dthFragmentLocation);
    }

    private void onClick() {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button decides from the shared MyHelper.dthFragmentLocation value at
                // tap time, not from the fragment currently shown.
                onBack(MyHelper.dthFragmentLocation, null);
            }
        });
    }

    void init() {
        // Phones are locked to portrait; tablets follow the user's orientation setting.
        if (!isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        button = findViewById(R.id.btn_back);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_dt_history_parent;
    }

    public void getChangeFragment(String fragmentTag) {

        // Any tag other than empty or "JobRaTileFragment" restores the detail screen. For example,
        // a tag of "JobRaDetailFragment" with a stored id "123" opens DTParentFragmet with jobId
        // "123". With no stored id, the fragment gets no arguments.
        if ((!fragmentTag.matches("")) && (!fragmentTag.matches("JobRaTileFragment"))) {
            replaceFragment(new DTParentFragmet(), "JobRaParentFragment", dthPrefs.getString("selectedJobId", ""));
        } else {
            replaceFragment(new DTHJobTileFragment(), "JobRaTileFragment", "");
        }
    }

    @SuppressLint("LongLogTag")
    public void replaceFragment(Fragment fragment, String fragmentTag, String jobId) {
        Log.v("fragmentTag", "" + fragmentTag);
        // Skips the transaction once the activity is finishing.
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            /**********hiding current keyboard**************/
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // An empty job id leaves the fragment without arguments and does not touch the stored
            // id.
            if (!jobId.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("jobId", jobId);
                fragment.setArguments(bundle);
                dthPrefsEditor.putString("selectedJobId", jobId).apply();
            }

            // Showing the tile list clears the remembered job, so a later restore of the detail
            // screen does not reuse it.
            if (fragmentTag.matches("JobRaTileFragment")) {
                dthPrefsEditor.putString("selectedJobId", "").apply();
            }

            fragmentTransaction.replace(R.id.fragment_container_dth, fragment, fragmentTag);
            // commitAllowingStateLoss lets the switch go ahead even after the activity's state has
            // been saved, though the change may then be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void jobTileOnClick(String jobId, String fragmentTag) {
        replaceFragment(new DTParentFragmet(), fragmentTag, jobId);
    }

    @Override
    public void onBack(String backFragmentTag, Fragment backFragment) {
        // From the tile list, back closes the activity; from any other tag it returns to the tile
        // list. The backFragment argument is not used.
        if (backFragmentTag.matches("JobRaTileFragment")) {
            finish();
        } else {
            replaceFragment(new DTHJobTileFragment(), "JobRaTileFragment", "");
        }
    }
}
