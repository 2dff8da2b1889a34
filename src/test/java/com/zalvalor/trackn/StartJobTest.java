/*
 * Checks the single-job start. After login the test presses the Do button on job 101's row. DoJob
 * must then open with the pickup-address step in its fragment container and job 101 saved as
 * jobInfo in the jobdata preferences.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobPickUpAddressFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver starts a single job from the job list and DoJob opens at its pickup. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends ServerTest {

    @Test
    public void startingSingleJobOpensItsPickup() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        AppRun.click(AppRun.jobRow(jobList, "101").findViewById(R.id.btn_do));

        DoJob doJob = AppRun.openStarted(jobList, DoJob.class);
        Fragment step = doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment itself is the failure message, so a failure names the step that was
        // actually shown.
        assertTrue(String.valueOf(step), step instanceof JobPickUpAddressFragment);
        assertEquals("101", new JSONObject(doJob.getSharedPreferences("jobdata", Context.MODE_PRIVATE).getString("jobInfo", "{}")).getString("idJobCustomer"));
    }
}
