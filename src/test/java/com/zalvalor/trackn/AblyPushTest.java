package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With Ably on, a job the allocator assigns is pushed to the truck; the app fetches just
 * that job and the open job list shows it at once, without a poll. A job taken off the truck leaves
 * the list the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AblyPushTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("ably_enabled", "1");
    }

    @Test
    public void assignedJobAppearsAndUnassignedJobLeavesTheOpenList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        assertEquals(2, jobs.getExpandableListAdapter().getGroupCount());

        server.assignJob(job("201"));

        AppRun.waitUntil("the pushed job on the list", () -> jobs.getExpandableListAdapter().getGroupCount() == 3);
        boolean fetchedJustIt = false;
        for (JSONObject call : server.calls("/api/jobList2.php")) {
            fetchedJustIt |= call.optString("idJobCustomer").equals("201");
        }
        assertTrue(fetchedJustIt);
        assertTrue(jobs.getExpandableListAdapter().getGroup(2).toString().contains("\"idJobCustomer\":\"201\""));

        // the allocator takes a job out of the group: it leaves the list, its group stays
        server.unassignJob("103");
        AppRun.waitUntil("the group without the unassigned job", () -> !groupOf("102", jobs).contains("\"103\""));
        assertEquals(3, jobs.getExpandableListAdapter().getGroupCount());

        // taking off a job whose id holds another job's id (1012, 101) takes off only that job
        server.assignJob(job("1012"));
        AppRun.waitUntil("job 1012 on the list", () -> jobs.getExpandableListAdapter().getGroupCount() == 4);
        server.unassignJob("1012");
        AppRun.waitUntil("the list without job 1012", () -> jobs.getExpandableListAdapter().getGroupCount() == 3);
        groupOf("101", jobs);
    }

    private static JSONObject job(String id) throws Exception {
        return new JSONObject().put("idJobCustomer", id).put("job_Number", "J-" + id).put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "212")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", id + "1").put("itemID", "502").put("itemWeight", "8")));
    }

    private static String groupOf(String jobId, ExpandableListView jobs) {
        for (int g = 0; g < jobs.getExpandableListAdapter().getGroupCount(); g++) {
            String group = jobs.getExpandableListAdapter().getGroup(g).toString();
            if (group.contains("\"idJobCustomer\":\"" + jobId + "\"")) {
                return group;
            }
        }
        throw new AssertionError("no group with job " + jobId);
    }
}
