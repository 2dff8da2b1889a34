package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobConfirmationFragment;
import com.zalvalor.services.BackgroundAPIService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From DoJob: a job already picked up is started, and on its confirmation screen the driver
 * unloads it instead; the job goes back to idle and not picked up, and the job list opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class UnloadStartedJobTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("job_confirmation_checklist", "1");
        server.updateJob("101", new JSONObject().put("status_pickup", "1"));
    }

    @Test
    public void unloadOnConfirmationSetsJobIdleAndReturnsToList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(AppRun.jobRow(jobList, "101").findViewById(R.id.btn_do));
        DoJob doJob = AppRun.openStarted(jobList, DoJob.class);
        assertTrue(doJob.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof JobConfirmationFragment);
        View unload = doJob.findViewById(R.id.btn_unload_job);
        assertEquals(View.VISIBLE, unload.getVisibility());

        AppRun.click(unload);
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AppRun.openStarted(doJob, JobListTest.class);

        AppRun.runService(BackgroundAPIService.class);
        // the queue's next run, which the service schedules ten seconds on
        BackgroundAPIService.runnable.run();
        assertEquals("0", server.job("101").getString("job_Status"));
        assertEquals("0", server.job("101").getString("status_pickup"));
    }
}
