package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/**
 * For an invoice group of hourly-hire jobs whose stops are all done: starting the group opens
 * its hourly timer, which begins at the latest start the server recorded for the group's jobs.
 * (Its own class: a second DoJob run in one test JVM reopens the screen the first one left.)
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceGroupTimerTest extends ServerTest {

    @Test
    public void invoiceGroupOpensItsTimerFromTheRecordedStart() throws Exception {
        for (String job : new String[]{"102", "103"}) {
            server.updateJob(job, new JSONObject().put("jobType", "4").put("status_pickup", "1").put("status_delivery", "1")
                    .put("invoice_group_job", "1").put("deliveryPriceMode", "1"));
        }
        String start = LocalDate.now() + " 07:30:00";
        server.updateJob("102", new JSONObject().put("jobStartTime", start));
        DoJob doJob = JobRun.startGroup(AppRun.loginToJobList(server), "102");

        assertEquals("JobHourlyTimerFragment", JobRun.step(doJob));
        assertTrue(JobRun.text(doJob, R.id.etv_stat_time).endsWith(" 07:30:00"));
        AppRun.sendQueuedCalls();
        assertEquals(start, JobRun.waitForStatus(server, "103", "21").getString("time"));
    }
}
