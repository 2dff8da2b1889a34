package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobThankyouFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * At the end of a job of a dynamic run the driver copies it as the run's next job
 * (same run, truck and places) and is back at the job list.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicRunTest extends ServerTest {

    @Test
    public void driverCopiesFinishedJobAsNextJobOfTheRun() throws Exception {
        DoJob doJob = finishDynamicJob(server, "1");
        assertTrue(shown(doJob) instanceof JobThankyouFragment);

        AppRun.click(doJob.findViewById(R.id.btn_prev_job));
        AppRun.waitUntil("the copy", () -> ShadowToast.getTextOfLatestToast().startsWith("New job created"));
        String copyId = ShadowToast.getTextOfLatestToast().substring("New job created ".length());
        JSONObject copy = server.job(copyId);
        assertEquals("101", copy.getString("job_parent"));
        assertEquals("1", copy.getString("dynamic_run"));
        assertEquals("3", server.calls("/api/allotrac/job.php").get(0).getString("assignTruckId"));
        assertEquals("Northside Quarry", copy.getString("supplierCompany"));
        assertEquals("88 Pier Street, Pyrmont NSW 2009", copy.getString("Customer_Address"));
        assertEquals(JobListTest.class.getName(), shadowOf(doJob).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Makes job 101 a job of a dynamic run (job type 5, run 1 or 2) without proofs, logs in and
     * does it; returns DoJob at the job's end.
     */
    static DoJob finishDynamicJob(StandInServer server, String run) throws Exception {
        server.updateJob("101", new JSONObject().put("jobType", "5").put("dynamic_run", run).put("pop_enabled", "0").put("pod_enabled", "0"));
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);
        AppRun.loadAndDeliverAll(doJob);
        return doJob;
    }

    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
