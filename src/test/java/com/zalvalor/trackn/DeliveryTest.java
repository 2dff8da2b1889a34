/*
 * Runs job 101, already loaded, through its drop with delivery types on, and checks every call the
 * drop sends. The settings let the driver change the delivered quantity, send the shortfall back
 * to the supplier and set a min_variance of 5 for tonnes. Job 101 is marked picked up with 10 t
 * loaded and points at risk checklist 21 and terms 31. The driver answers and signs the risk
 * assessment, types quantities, returns the rest and signs the proof. The test then waits for the
 * risk response, signature, returned weight, e-mail and status calls, and finally reads the stored
 * job.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalvalor.job.DoJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * At the drop of a loaded job the driver answers the delivery risk assessment and signs
 * its terms, unloads less than was loaded, sends the rest back to the supplier, and signs the
 * proof of delivery with the risk assessment e-mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends ServerTest {

    @Test
    public void driverPassesRiskAssessmentUnloadsAndReturnsTheShortfall() throws Exception {
        server.setSetting("delivery_type_enabled", "1");
        server.setSetting("delivery_quantity", "Modify");
        server.setSetting("delivery_return", "return_to_supplier");
        server.setSetting("quantity_variance", new JSONArray().put(new JSONObject().put("item_unit", "t").put("any", "0")
                .put("min_variance", "5").put("max_variance", "1")).toString());
        // status_pickup 1 and 10 t loaded put the job at its delivery, which is why
        // btn_deliver_item is the first button pressed.
        server.updateJob("101", new JSONObject().put("status_pickup", "1").put("deliveryTypeId", "5")
                .put("DeliveryChecklistData", new JSONObject().put("riskAssessmentPickupChecklistId", "")
                        .put("riskAssessmentPickupTermConditionId", "").put("riskAssessmentDeliveryChecklistId", "21")
                        .put("riskAssessmentDeliveryTermConditionId", "31").toString())
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", "1001").put("itemID", "501")
                        .put("itemWeight", "10").put("itemWeight_loaded", "10"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        AppRun.click(doJob.findViewById(R.id.btn_deliver_item));

        JobRun.waitForStep(doJob, "DeliveryTypeFragment");
        assertEquals("Goods are delivered at the receiver's risk once signed for.", JobRun.text(doJob, R.id.txt_term_condition));
        // The first button of each answer group is clicked; the server later receives y for both
        // questions.
        for (View answers : JobRun.all(doJob, R.id.radioGroup1)) {
            AppRun.click(((ViewGroup) answers).getChildAt(0));
        }
        JobRun.sign(doJob.findViewById(R.id.signature_pad_2));
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        JobRun.waitForStep(doJob, "JobDeliverStartFragment");
        AppRun.click(doJob.findViewById(R.id.btn_job_start_deliveritems));
        JobRun.waitForStep(doJob, "JobDeliverItemFragment");
        // 4 against 10 loaded is refused with a min variance toast; 7 is then accepted, leaving 3
        // t to return.
        JobRun.type(doJob, R.id.edt_item_quantity, "4");
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("min variance"));
        JobRun.type(doJob, R.id.edt_item_quantity, "7");
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "ItemDeliverReturnFragment");
        // 7 delivered minus 10 loaded shows as -3.000, the shortfall to return.
        assertEquals("-3.000", JobRun.text(doJob, R.id.txt_item_remaining));
        assertEquals("Return To Supplier", JobRun.text(doJob, R.id.btn_depot_select));
        AppRun.click(doJob.findViewById(R.id.btn_depot_select));

        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        // The proof lists only the 7 t delivered, not the 10 t loaded.
        assertEquals("20mm Aggregate 7 t", JobRun.text(doJob, R.id.pod_job_items).trim());
        JobRun.type(doJob, R.id.pod_job_consignee, "Kim Site");
        JobRun.sign(doJob.findViewById(R.id.signature_pad));
        JobRun.type(doJob, R.id.et_consignee_email, "kim@example.com");
        // Ticking dt_check_list attaches the checklist to the e-mail, which the isCheckList value
        // of 1 below confirms.
        AppRun.click(doJob.findViewById(R.id.dt_check_list));
        AppRun.click(doJob.findViewById(R.id.btn_submit));
        JobRun.waitForStep(doJob, "JobThankyouFragment");

        JSONObject risk = JobRun.waitForCall(server, "/api/saveDeliveryTypeResponse.php",
                call -> call.optString("checkListType").equals("deliveryRiskAssessment"));
        assertEquals("21", risk.getString("checkListId"));
        assertEquals("31", risk.getString("termAndCondId"));
        JSONArray answers = new JSONArray(risk.getString("checkListResponse"));
        assertEquals(2, answers.length());
        assertEquals("y", answers.getJSONObject(0).getString("responsecode"));
        assertEquals("y", answers.getJSONObject(1).getString("responsecode"));
        // The consignee expected on this signature is Sam Carter, not the name typed on the proof
        // of delivery.
        JobRun.waitForCall(server, "/api/saveDeliveryTypeSignatureAndImage.php", call -> call.optString("imageType").equals("signature")
                && call.optString("type").equals("deliveryRiskAssessment") && call.optString("consigneeName").equals("Sam Carter"));
        JSONObject returned = JobRun.waitForCall(server, "/api/jobDeliveredItemWeight.php", call -> call.optString("idJobCustomer").equals("101"));
        assertEquals("return_to_supplier", returned.getString("returnToLocation"));
        assertEquals("201", returned.getString("returnToLocationId"));
        JSONObject item = new JSONArray(returned.getString("items")).getJSONObject(0);
        assertEquals("7", item.getString("itemWeightDelivered"));
        // The tolerance matches the -3.000 shown on screen, and kgPerUnit below is 1000.000 for t,
        // also to three decimals.
        assertEquals("-3.000", item.getString("tolerance"));
        assertEquals("1000.000", item.getString("kgPerUnit"));
        JSONObject email = JobRun.waitForCall(server, "/api/sendDeliveryTypeEmail.php", call -> call.optString("idJobCustomer").equals("101"));
        assertEquals("kim@example.com", email.getString("emailId"));
        assertEquals("[\"deliveryRiskAssessment\"]", email.getString("type"));
        assertEquals("1", email.getString("isCheckList"));
        JobRun.waitForStatus(server, "101", "1");
        // the step after the delivery address is reported once
        assertEquals(1, server.calls("/api/job_change_status2.php").stream()
                .filter(call -> call.optString("job_customerid").equals("101") && call.optString("status").equals("66")).count());
        JSONObject job = server.job("101");
        assertEquals("1", job.getString("job_Status"));
        // The delivered weight is stored on the job's first item as well.
        assertEquals("7", job.getJSONArray("items_json").getJSONObject(0).getString("itemWeightDelivered"));
    }
}
