package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobHoldFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver puts the job on hold with a reason; the server holds it (status 5)
 * and the app goes back to the job list. The pickup footer keeps its hold button hidden, so the
 * hold screen is opened the way DoJob reopens a step by its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class JobHoldTest extends ServerTest {

    @Test
    public void driverHoldsJobWithReasonAndReturnsToList() throws Exception {
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);
        doJob.getChangeFragment("JobHoldFragment");
        AppRun.idle();
        assertTrue(doJob.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof JobHoldFragment);

        ((EditText) doJob.findViewById(R.id.edt_comment)).setText("Site closed today");
        AppRun.click(doJob.findViewById(R.id.btn_comment_submit));

        Intent next = shadowOf(doJob).getNextStartedActivity();
        assertEquals(JobListTest.class.getName(), next.getComponent().getClassName());
        assertTrue(doJob.isFinishing());
        AppRun.sendQueuedCalls();
        JSONObject job = server.job("101");
        assertEquals("5", job.getString("job_Status"));
        assertEquals("Site closed today", job.getString("heldComment"));
    }
}
