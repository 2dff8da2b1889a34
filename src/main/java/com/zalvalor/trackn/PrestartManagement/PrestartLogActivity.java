/*
 * Opens the prestart log for the current truck and passes the server's history on to a list
 * fragment. onCreate sets the static instance and sends the request. checkListLogResponse parses
 * the reply and, on Success, puts a new PreStartCheckListLogFragment in the container, carrying
 * the history array as JSON text.
 */
package com.zalvalor.trackn.PrestartManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import org.json.JSONObject;

/**
 * The truck's prestart checklist history. It asks the server for it on opening; BaseActivity hands
 * the reply ({Detail:[history]}) to checkListLogResponse, and PreStartCheckListLogFragment shows it.
 */
public class PrestartLogActivity extends BaseActivity {

    /**
     * Static reference to the latest activity, set in onCreate.
     */
    public static PrestartLogActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends the truck id with the prestart log type; nothing is shown until the reply arrives.
        request.getCheckListHistoryData(request.truckID, AppConstants.PRESTART_LOG);
    }

    public void checkListLogResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.getString("Result").matches("Success")) {
                Bundle arguments = new Bundle();
                arguments.putString("arrayHistory", reply.getJSONArray("Detail").toString());
                PreStartCheckListLogFragment fragment = new PreStartCheckListLogFragment();
                fragment.setArguments(arguments);
                // A finishing activity gets no fragment. commitAllowingStateLoss lets the replace
                // go through even after the state has been saved.
                if (!isFinishing()) {
                    getFragmentManager().beginTransaction().replace(R.id.prestart_container, fragment, AppConstants.PRESTART_CHECK_LIST_LOG_FRAGMENT).commitAllowingStateLoss();
                }
            } else {
                // On failure, shows the server's Error text, or a default message when there is
                // none.
                Toast.makeText(this, reply.optString("Error", "No Prestart Checklist History Found"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_prestart_log;
    }
}
