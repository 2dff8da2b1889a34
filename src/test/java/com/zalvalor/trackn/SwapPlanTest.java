/*
 * Runs the swap planning screens against the test server, from the main menu through
 * SwapJobsActivity's truck, place and confirmation steps. Rows are picked by the text they show,
 * through rowShowing and its recursive helper shows. Each step change is awaited by polling
 * SwapHelper's current fragment name, so the next clicks land only once that step is showing. The
 * check ends on the first body the server recorded for the swap request.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Planning: the driver picks another truck, a swap place and a later time, and the
 * request goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapPlanTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // The swap setting is put on the server in setUp, before the test logs in, because the
        // menu entry rl_job_swap is clicked right after login.
        server.setSetting("job_swap_enabled", "1");
        // Bluetooth LE is reported as a system feature on the shadow package manager before any
        // screen opens.
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void driverPlansASwapWithAnotherTruckForLater() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_job_swap));
        AppRun.clickInLatestDialog(R.id.btn_plan_swap);
        // The plan button starts SwapJobsActivity from the job list, and the test opens the
        // activity from that started intent.
        SwapJobsActivity swap = AppRun.open(SwapJobsActivity.class, shadowOf(jobList).getNextStartedActivity());

        // trucks whose driver is not on the road: TRK004
        ((RadioGroup) swap.findViewById(R.id.rg_driver_truck)).check(R.id.rb_offline_t);
        // Checking rb_offline_t first fills the list with trucks whose driver is not on the road,
        // which is where the TRK004 row is expected.
        AppRun.click(rowShowing(swap.findViewById(R.id.rv_driver_truck), "TRK004"));
        AppRun.click(swap.findViewById(R.id.ibtn_next));

        // If the place list were clicked before SwapHelper reports SwapLocationFragment, the row
        // lookup would not find it.
        AppRun.waitUntil("the place step", () -> "SwapLocationFragment".equals(SwapHelper.getInstance().curFragmentName));
        ((RadioGroup) swap.findViewById(R.id.rg_swap_selector)).check(R.id.rb_swap_later);
        AppRun.click(rowShowing(swap.findViewById(R.id.rcv_swap_driver_truck), "1 Yard Road, Alexandria"));
        AppRun.click(swap.findViewById(R.id.ibtn_next));

        // The confirmation is expected to echo the choices: the truck number picked at the first
        // step, and "Later" because rb_swap_later was checked.
        AppRun.waitUntil("the confirmation", () -> "SwapConfirmationFragment".equals(SwapHelper.getInstance().curFragmentName));
        assertEquals("TRK004", ((TextView) swap.findViewById(R.id.txt_swap_selected_truck)).getText().toString());
        assertEquals("Later", ((TextView) swap.findViewById(R.id.txt_swap_type)).getText().toString());
        AppRun.click(swap.findViewById(R.id.btn_submit));
        // Submitting finishes the activity at once, but the request is checked only after waiting
        // for the server to record it.
        assertTrue(swap.isFinishing());

        AppRun.waitUntil("the request at the server", () -> count("/api/requestSwapJob.php") > 0);
        JSONObject sent = server.calls("/api/requestSwapJob.php").get(0);
        // truckId 3 is this driver's truck and swapTruckId 4 is TRK004's id; swapLocationId 301 is
        // the place row picked, and type "1" goes with the later choice.
        assertEquals("3", sent.getString("truckId"));
        assertEquals("4", sent.getString("swapTruckId"));
        assertEquals("301", sent.getString("swapLocationId"));
        assertEquals("1", sent.getString("type"));
    }

    /** Lays the list out and returns its row that shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        // A RecyclerView has no child rows until it is measured and laid out, so the list is laid
        // out before its children are searched.
        AppRun.layOut(list);
        // Only children that are attached after layout are searched, so a row outside the laid-out
        // area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The failure names the missing text, so the test report shows which row was absent.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A depth-first search returns true when the view, or any view below it, is a TextView whose
     * text contains the string. It is a substring match, so "TRK004" also matches longer text that
     * includes it.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group runs no
        // iterations and falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
