/*
 * Takes group 9 from job 102 through one shared pickup and checks what the server records for both
 * jobs. After each click the test waits for the next step's fragment tag. The consecutive list
 * must offer two jobs totalling 10 t, and the load list must hold two items. After the signature
 * the drop for job 102 shows. For each job the server must then see status calls 6, 7 and 8, a
 * pickup address update with status 1 and status_pickup set to 1.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both jobs of group 9 load at the same quarry; at the first pickup the driver is offered
 * the two of them, takes both, loads their items in one go and signs one proof of pickup.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsecutivePickupTest extends ServerTest {

    @Test
    public void bothJobsAtTheQuarryArePickedUpTogether() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startGroup(jobList, "102");
        AppRun.click(doJob.findViewById(R.id.btn_load_truck));

        JobRun.waitForStep(doJob, "JobConsecutivePickupFragment");
        // Two rows, one for each job of the group loading at this quarry.
        assertEquals(2, ((ListView) doJob.findViewById(R.id.lv_consecutive_pickup)).getAdapter().getCount());
        assertEquals("10.000T", JobRun.text(doJob, R.id.txt_inv_total_weight));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "JobPickUpStartFragment");
        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        JobRun.waitForStep(doJob, "JobPickUpLoadItemFragment");
        // The load list holds the items of both jobs together.
        assertEquals(2, ((RecyclerView) doJob.findViewById(R.id.load_item_list)).getAdapter().getItemCount());
        AppRun.click(doJob.findViewById(R.id.btn_select_all));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        JobRun.type(doJob, R.id.pod_job_consignee, "Pat Loader");
        JobRun.sign(doJob.findViewById(R.id.signature_pad));
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        // both picked up, the drops come next, job 102's first
        JobRun.waitForStep(doJob, "JobDeliverAddressFragment");
        assertEquals("Address : 5 Quay Road, Balmain NSW 2041", JobRun.text(doJob, R.id.deliver_customer_address));
        for (String job : new String[]{"102", "103"}) {
            JobRun.waitForStatus(server, job, "6");
            JobRun.waitForStatus(server, job, "7");
            JobRun.waitForStatus(server, job, "8");
            // contains rather than equals is used, so a call listing several job ids still matches
            // each of them.
            JobRun.waitForCall(server, "/api/job_update_address_status.php", call -> call.optString("idJobCustomer").contains(job)
                    && call.optString("address_type").equals("pickup") && call.optString("status").equals("1"));
            assertEquals("1", server.job(job).getString("status_pickup"));
        }
        // Job 103's status 7 call names 102 as its consecutive parent, tying it to the first job's
        // pickup.
        JSONObject joined = JobRun.waitForStatus(server, "103", "7");
        assertEquals("102", joined.getString("consecutiveStatusParentId"));
    }
}
