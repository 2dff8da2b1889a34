/*
 * Finishes job 101 in dynamic run 2, presses complete-run, and checks both the request sent and
 * the job it made. The first job.php call must name 101 as the job to copy and set completeRun.
 * The new job, found by the id at the end of the toast, must be a child of 101 in run 2.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** At the end of a job of a return run (dynamic run 2) the driver completes the run. */
@RunWith(RobolectricTestRunner.class)
public class DynamicRunCompleteTest extends ServerTest {

    @Test
    public void completingReturnRunCopiesItsFirstJobAsTheLastLeg() throws Exception {
        DoJob doJob = DynamicRunTest.finishDynamicJob(server, "2");

        AppRun.click(doJob.findViewById(R.id.btn_complete_run));

        AppRun.waitUntil("the last leg", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("New job created"));
        List<JSONObject> sent = server.calls("/api/allotrac/job.php");
        assertEquals("101", sent.get(0).getString("copyJobId"));
        assertEquals("1", sent.get(0).getString("completeRun"));
        JSONObject lastLeg = server.job(ShadowToast.getTextOfLatestToast().substring("New job created ".length()));
        assertEquals("101", lastLeg.getString("job_parent"));
        assertEquals("2", lastLeg.getString("dynamic_run"));
        // After the run is completed the screen hands over to the job list.
        assertEquals(JobListTest.class.getName(), shadowOf(doJob).getNextStartedActivity().getComponent().getClassName());
    }
}
