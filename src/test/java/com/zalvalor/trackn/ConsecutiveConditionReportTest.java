/*
 * Gives job 103 one item flagged postPickup and turns on its supplier condition report. The test
 * then takes group 9 from job 102 through the joint pickup, the start of loading and the load step
 * with all items selected, waiting for each step by its fragment tag. The condition report that
 * follows must name job 103 and its J- number.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import com.zalvalor.job.DoJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * At the joint pickup of group 9 only J-103's supplier asks for a condition report after
 * loading; once both jobs are loaded, that report opens for J-103's item.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsecutiveConditionReportTest extends ServerTest {

    @Test
    public void theOtherJobsPostPickupReportIsAsked() throws Exception {
        // Job 103's items are replaced by one item weighing 4 with postPickup set to 1.
        server.updateJob("103", new JSONObject().put("supplierConditionReport", "1").put("items", new JSONArray().put(new JSONObject()
                .put("idJobItem", "1003").put("itemID", "501").put("itemWeight", "4").put("postPickup", "1"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        DoJob doJob = JobRun.startGroup(jobList, "102");
        AppRun.click(doJob.findViewById(R.id.btn_load_truck));
        JobRun.waitForStep(doJob, "JobConsecutivePickupFragment");
        AppRun.click(doJob.findViewById(R.id.btn_next));
        JobRun.waitForStep(doJob, "JobPickUpStartFragment");
        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        JobRun.waitForStep(doJob, "JobPickUpLoadItemFragment");
        AppRun.click(doJob.findViewById(R.id.btn_select_all));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "ItemConditionReportFragment");
        // The title names job 103 even though the group was started from 102.
        assertEquals("Post Pickup Item Condition Report (103 - J-103)", JobRun.text(doJob, R.id.txt_item_type));
    }
}
