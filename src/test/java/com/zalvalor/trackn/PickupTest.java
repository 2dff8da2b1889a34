/*
 * Carries one job through every pickup step the job's fields turn on. The driver loads 9 of an
 * item listed at 10, reports its condition with a photo and a comment, and enters a docket number.
 * At the proof step the driver signs, adds a photo and submits, which leads to the
 * delivery-address step. The test then waits for two status changes and one server call per step.
 * Finally it reads the server's job record to see the pickup marked done and the loaded weight
 * stored.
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
 * At the pickup the driver starts loading, loads the items, reports their condition with
 * a photo, enters the docket and signs the proof of pickup; the server gets each step.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupTest extends ServerTest {

    @Test
    public void driverLoadsReportsConditionDocketsAndSignsProofOfPickup() throws Exception {
        // Turns on the condition report, the docket and the proof photo, and replaces the job's
        // items with one item of weight 10 flagged "postPickup". The condition call below is
        // matched on that flag.
        server.updateJob("101", new JSONObject().put("supplierConditionReport", "1").put("sDocket_Enabled", "1")
                .put("pop_image_enabled", "1").put("items", new JSONArray().put(new JSONObject()
                        .put("idJobItem", "1001").put("itemID", "501").put("itemWeight", "10").put("postPickup", "1"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        // Without the background service, queued calls never reach the server, and the waits below
        // would fail.
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");

        JobRun.openLoadItems(doJob);
        // A quantity of 9 differs from the listed 10, so the weight call and the stored
        // "itemWeight_loaded" can only match the typed value.
        JobRun.type(doJob, R.id.edt_item_quantity, "9");
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "ItemConditionReportFragment");
        AppRun.click(doJob.findViewById(R.id.btn_camera));
        JobRun.takePhoto();
        JobRun.type(doJob, R.id.ed_comment, "Dusty but sound");
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "JobDocketFragment");
        JobRun.type(doJob, R.id.et_DocketNumber, "DK-7781");
        // On the docket step the button with this id moves on; on the proof step below, the same
        // id opens the camera for the photo.
        AppRun.click(doJob.findViewById(R.id.btn_comment));

        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        JobRun.type(doJob, R.id.pod_job_consignee, "Pat Loader");
        JobRun.sign(doJob.findViewById(R.id.signature_pad));
        AppRun.click(doJob.findViewById(R.id.btn_comment));
        JobRun.takePhoto();
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        JobRun.waitForStep(doJob, "JobDeliverAddressFragment");

        // The two statuses are awaited in turn, 7 and then 8.
        JobRun.waitForStatus(server, "101", "7");
        JobRun.waitForStatus(server, "101", "8");
        // Each wait matches a call by its parameters, so the order of the uploads does not matter.
        JobRun.waitForCall(server, "/api/job_update_itemweight.php",
                call -> call.optString("itemId").equals("1001") && call.optString("loaded_weight").equals("9"));
        JobRun.waitForCall(server, "/api/saveItemCondition.php", call -> call.optString("idJobItem").equals("1001")
                && call.optString("conditionAt").equals("postPickup") && call.optString("comment").equals("Dusty but sound"));
        JobRun.waitForCall(server, "/api/save_job_docket.php",
                call -> call.optString("idJobCustomer").equals("101") && call.optString("docket_number").equals("DK-7781"));
        JobRun.waitForCall(server, "/api/job_update_image.php", call -> call.optString("location").equals("pickup")
                && call.optString("type").equals("signature") && call.optString("consignee").equals("Pat Loader"));
        JobRun.waitForCall(server, "/api/job_update_image.php",
                call -> call.optString("location").equals("pickup") && call.optString("type").equals("image"));
        JobRun.waitForCall(server, "/api/job_update_address_status.php",
                call -> call.optString("address_type").equals("pickup") && call.optString("status").equals("1"));
        // Reads the server's own record after the updates above, not the app's copy.
        JSONObject job = server.job("101");
        assertEquals("1", job.getString("status_pickup"));
        assertEquals("9", job.getJSONArray("items_json").getJSONObject(0).getString("itemWeight_loaded"));
        // The delivery step's company name comes from the job's customer side, so its appearance
        // confirms the move from pickup to delivery.
        assertEquals("Name : Harbour Builders", JobRun.text(doJob, R.id.deliver_customer_company_name));
    }
}
