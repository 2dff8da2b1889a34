/*
 * Runs job 101 from loading into the axle mass step and checks the report the server gets. Truck 3
 * has cmm on and two axles with capacities 6.5 and 9. The test loads all items, types 6.2 and 9.4
 * into the axle rows through typeAxleMass, marks the weight verified and submits. It gives a
 * reason in the breach dialog, sees the delivery address step, flushes the queue and finds exactly
 * one job_update_cmm call with the breach flag, the reason and each axle's loaded mass.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobConcessionalMassManagement;
import com.zalvalor.job.JobDeliverAddressFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.List;

/** With mass management on for the truck, the driver gives the loaded mass per axle after loading. */
@RunWith(RobolectricTestRunner.class)
public class ConcessionalMassTest extends ServerTest {

    @Test
    public void driverGivesAxleMassesAfterLoading() throws Exception {
        server.updateTruck("3", new JSONObject().put("cmm", "1").put("Axle", new JSONArray()
                .put(new JSONObject().put("axleIdentifier", "1").put("axleCapacity", "6.5"))
                .put(new JSONObject().put("axleIdentifier", "2").put("axleCapacity", "9"))));
        // With pop off, the next press after selecting items leads to the mass step, as the
        // assertion below shows.
        server.updateJob("101", new JSONObject().put("pop_enabled", "0"));
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);

        AppRun.click(doJob.findViewById(R.id.btn_load_truck));
        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        AppRun.click(doJob.findViewById(R.id.btn_select_all));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        assertTrue(shown(doJob) instanceof JobConcessionalMassManagement);

        RecyclerView axles = doJob.findViewById(R.id.rv_axle);
        // One row per entry in the truck's Axle array.
        assertEquals(2, axles.getAdapter().getItemCount());
        typeAxleMass(axles, 0, "6.2");
        // The second row's capacity text is 9, the axleCapacity given to axle 2.
        assertEquals("9", typeAxleMass(axles, 1, "9.4"));
        ((RadioButton) doJob.findViewById(R.id.cmm_verified)).setChecked(true);
        AppRun.click(doJob.findViewById(R.id.btn_comment));

        // axle 2 carries more than its 9 t, so the app asks why
        MaterialDialog breach = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) breach.getCustomView()).getChildAt(1)).setText("Wet load, heavier than planned");
        AppRun.click(breach.getActionButton(DialogAction.POSITIVE));

        assertTrue(shown(doJob) instanceof JobDeliverAddressFragment);
        AppRun.sendQueuedCalls();
        List<JSONObject> reports = server.calls("/api/job_update_cmm.php");
        assertEquals(1, reports.size());
        JSONObject report = reports.get(0);
        assertEquals("101", report.getString("idJobCustomer"));
        assertEquals("Verified", report.getString("weightType"));
        // 9.4 loaded on a 9 t axle sets breached to 1.
        assertEquals("1", report.getString("breached"));
        // the app encodes the reason before the query encodes it again
        assertEquals("Wet load, heavier than planned", URLDecoder.decode(report.getString("reason"), "UTF-8"));
        JSONArray loaded = new JSONArray(report.getString("axles"));
        assertEquals(6.2, loaded.getJSONObject(0).getDouble("axleLoaded"), 0.001);
        assertEquals(9.4, loaded.getJSONObject(1).getDouble("axleLoaded"), 0.001);
        // The axle identifier comes back as a number, 2, for the second row.
        assertEquals(2, loaded.getJSONObject(1).getInt("axleIdentifier"));
    }

    /** Scrolls to an axle's row, types the mass loaded on it and returns the capacity the row shows. */
    private static String typeAxleMass(RecyclerView axles, int position, String mass) {
        // A RecyclerView binds only rows near the screen, so the row is scrolled to and given 100
        // ms to lay out; otherwise findViewHolderForAdapterPosition could return null.
        axles.scrollToPosition(position);
        AppRun.idleFor(100);
        View row = axles.findViewHolderForAdapterPosition(position).itemView;
        ((EditText) row.findViewById(R.id.et_axle_quant)).setText(mass);
        return ((TextView) row.findViewById(R.id.cap_number)).getText().toString();
    }

    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
