/*
 * Checks that a group's Do control starts DoJob for the whole group. The test finds the group
 * holding job 102 and clicks the last child of that group's title row. It then checks that DoJob
 * opens at the pickup-address step, with isGroupJob set and job 102 stored as jobInfo in the
 * jobdata preferences.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobPickUpAddressFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** For a group: the group's Do button starts the whole group in DoJob at its first pickup. */
@RunWith(RobolectricTestRunner.class)
public class StartGroupJobTest extends ServerTest {

    @Test
    public void startingGroupOpensPickupOfItsFirstJob() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        // The group header is built straight from the adapter, so the list need not be laid out
        // first.
        ViewGroup header = (ViewGroup) jobs.getExpandableListAdapter().getGroupView(groupOf(jobList, "102"), true, null, jobs);
        ViewGroup title = header.findViewById(R.id.group_title);
        // The Do button is taken to be the last child of group_title, so changing that layout's
        // child order would click something else.
        title.getChildAt(title.getChildCount() - 1).performClick();

        DoJob doJob = AppRun.openStarted(jobList, DoJob.class);
        Fragment step = doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(step), step instanceof JobPickUpAddressFragment);
        assertTrue(doJob.getSharedPreferences("jobdata", Context.MODE_PRIVATE).getBoolean("isGroupJob", false));
        assertEquals("102", new JSONObject(doJob.getSharedPreferences("jobdata", Context.MODE_PRIVATE).getString("jobInfo", "{}")).getString("idJobCustomer"));
    }

    /**
     * Finds a group by searching each group's string form for the exact fragment
     * "idJobCustomer":"102". The closing quote keeps id 10 from matching 102. If no group holds
     * the job, an AssertionError is thrown.
     */
    private static int groupOf(JobListTest jobList, String jobId) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = jobs.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).toString().contains("\"idJobCustomer\":\"" + jobId + "\"")) {
                return g;
            }
        }
        throw new AssertionError("no group for job " + jobId);
    }
}
