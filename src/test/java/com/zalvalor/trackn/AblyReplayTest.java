package com.zalvalor.trackn;

import android.widget.ExpandableListView;

import com.zalvalor.Receiver.AblyReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 50, back online: the app replays the Ably messages sent since the last one it had, oldest
 * first, and a job assigned meanwhile reloads the job list.
 */
@RunWith(RobolectricTestRunner.class)
public class AblyReplayTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("ably_enabled", "1");
    }

    @Test
    public void jobAssignedWhileOfflineReloadsTheListOnReconnect() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        long lastHeard = System.currentTimeMillis() - 1;
        server.assignJob(new JSONObject().put("idJobCustomer", "201").put("job_Number", "J-201").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "212"));
        AppRun.waitUntil("the pushed job", () -> jobs.getExpandableListAdapter().getGroupCount() == 3);
        int reloads = reloads();

        // the phone heard nothing after lastHeard: the assignment is the newest message it missed;
        // back online it connects again and replays, as NetworkChangeReceiver does
        jobList.getSharedPreferences("logindata", 0).edit().putLong("ablyStartTimeStamp", lastHeard).apply();
        AblyReceiver.instance = null;
        AblyReceiver.getInstance();
        AblyReceiver.instance.getPreviousMessages(lastHeard);

        AppRun.waitUntil("the list reloaded for the missed assignment", () -> reloads() > reloads);
    }

    /** Whole-list fetches, as the replay asks for them (held=2, no single job). */
    private int reloads() {
        int count = 0;
        try {
            for (JSONObject call : server.calls("/api/jobList2.php")) {
                if (call.optString("held").equals("2") && call.optString("idJobCustomer").isEmpty()) {
                    count++;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return count;
    }
}
