package com.zalvalor.trackn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Back online after more than two minutes: the app replays the Ably messages from the
 * last one it had on, oldest first, and a job assignment among them reloads the job list.
 */
@RunWith(RobolectricTestRunner.class)
// the receiver times the outage with System.currentTimeMillis(); instrumented, it reads the
// phone's clock, which idling moves on
@Config(instrumentedPackages = "com.zalvalor.Receiver.NetworkChangeReceiver")
public class AblyReplayTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("ably_enabled", "1");
    }

    @Test
    public void assignmentReplayedOnReconnectReloadsTheList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        server.assignJob(new JSONObject().put("idJobCustomer", "201").put("job_Number", "J-201").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "212"));
        AppRun.waitUntil("the pushed job", () -> jobs.getExpandableListAdapter().getGroupCount() == 3);
        int reloads = reloads();

        // the assignment is the last message the phone had; it loses the network for over two minutes
        network(false);
        AppRun.idleFor(121000);
        network(true);

        AppRun.waitUntil("the list reloaded by the replay", () -> reloads() > reloads);
    }

    /** The phone's mobile data goes down or up, and the system broadcasts the change to the app. */
    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, connected));
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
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
