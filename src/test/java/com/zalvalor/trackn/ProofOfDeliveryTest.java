/*
 * Marks job 101 as picked up, turns on proof-of-delivery images, and gives it one item whose
 * loaded weight equals its weight. It then walks the delivery steps to the proof screen. The first
 * submit, with only a signature, is refused because no image has been taken. After a photo, a
 * consignee e-mail and the POD-only option, the second submit reaches the thank-you step. The test
 * then waits for the signature and last-image uploads and for the job's status before reading the
 * job from the server.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import com.zalvalor.job.DoJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * After unloading, the consignee signs on the pad, the driver photographs the drop and
 * asks for the proof by e-mail; the proof goes up and the job is complete on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProofOfDeliveryTest extends ServerTest {

    @Test
    public void consigneeSignsDriverPhotographsAndProofIsEmailedThenJobIsComplete() throws Exception {
        // Because the job is marked as picked up, the job screen offers delivery straight away;
        // pod_image_enabled is what makes a photo required at the proof step.
        server.updateJob("101", new JSONObject().put("status_pickup", "1").put("pod_image_enabled", "1")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", "1001").put("itemID", "501")
                        .put("itemWeight", "10").put("itemWeight_loaded", "10"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        AppRun.click(doJob.findViewById(R.id.btn_deliver_item));
        JobRun.waitForStep(doJob, "JobDeliverStartFragment");
        AppRun.click(doJob.findViewById(R.id.btn_job_start_deliveritems));
        JobRun.waitForStep(doJob, "JobDeliverItemFragment");
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        // Delivers the single item and moves on to the proof step.
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        assertEquals("Please Sign in the box below (proof of delivery)", JobRun.text(doJob, R.id.txtProof));
        JobRun.type(doJob, R.id.pod_job_consignee, "Kim Site");
        JobRun.sign(doJob.findViewById(R.id.signature_pad));
        AppRun.click(doJob.findViewById(R.id.btn_submit));
        // With images enabled, a signature and a consignee name alone are refused.
        assertEquals("Images are required!!", ShadowToast.getTextOfLatestToast());
        AppRun.click(doJob.findViewById(R.id.btn_comment));
        JobRun.takePhoto();
        JobRun.type(doJob, R.id.et_consignee_email, "kim@example.com");
        // The e-mail option chosen here is what later shows up as consigneeEmailType on the
        // signature upload.
        AppRun.click(doJob.findViewById(R.id.rb_pod_only_job));
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        JobRun.waitForStep(doJob, "JobThankyouFragment");
        // The signature and the photos go to the same endpoint, so each upload is matched on its
        // location and type fields.
        JSONObject signature = JobRun.waitForCall(server, "/api/job_update_image.php",
                call -> call.optString("location").equals("delivery") && call.optString("type").equals("signature"));
        assertEquals("Kim Site", signature.getString("consignee"));
        assertEquals("kim@example.com", signature.getString("consigneeEmailId"));
        assertEquals("0", signature.getString("consigneeEmailType"));
        // The photo upload is matched only when last_image is 1, so the wait does not end on an
        // earlier image.
        JobRun.waitForCall(server, "/api/job_update_image.php", call -> call.optString("location").equals("delivery")
                && call.optString("type").equals("image") && call.optString("last_image").equals("1"));
        // The status is updated in the background, so the job is read only after waitForStatus
        // sees 1.
        JobRun.waitForStatus(server, "101", "1");
        JSONObject job = server.job("101");
        assertEquals("1", job.getString("job_Status"));
        assertEquals("1", job.getString("status_delivery"));
    }
}
