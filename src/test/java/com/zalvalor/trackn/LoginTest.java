package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A driver logs in against the stand-in server (the licence check carries
 * the phone's Android id), picks the truck, gives the odometer, passes the prestart checklist and
 * reaches the job list with the seeded jobs; the day after, which has none, shows the no-jobs panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void driverLogsInPicksTruckAndSeesJobList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        assertEquals("5f1c0a2b3d4e6f70", server.calls("/api/check_driverLicence2.php").get(0).getString("device_id"));
        assertEquals(1, server.calls("/api/saveChecklistCompletingResponse.php").size());
        android.widget.ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        assertEquals(2, jobs.getExpandableListAdapter().getGroupCount());

        AppRun.click(jobList.findViewById(R.id.radio_day_after));
        AppRun.waitUntil("the day after's empty list", () -> jobs.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(android.view.View.VISIBLE, jobList.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLoginScreen() {
        LoginProcessActivity activity = AppRun.launch();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);
        AppRun.login(activity, server, "DL1001", "wrong");

        AppRun.waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("LoginScreenFragment"));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("VehicleFragment"));
    }
}
