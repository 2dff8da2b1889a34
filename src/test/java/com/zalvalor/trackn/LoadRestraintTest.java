/*
 * Drives one job through loading and the proof step, then through the load-restraint checklist.
 * The driver adds a photo, answers every question with its first option, signs, enters an e-mail
 * and submits. The test then waits for the delivery-address step and checks what the server
 * received. It expects a checklist response, a signature upload, an image upload tied to question
 * 211, and an e-mail request. The settings and job fields are written to the server before login
 * so that the app reads them when it loads the job.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.zalvalor.job.DoJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The job needs a load-restraint check before the truck leaves the pickup; the driver
 * answers it, photographs a strap, signs, and e-mails it, then drives to the drop.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadRestraintTest extends ServerTest {

    @Test
    public void driverCompletesLoadRestraintChecklistAfterPickup() throws Exception {
        server.setSetting("delivery_type_enabled", "1");
        server.setSetting("onRoutetoDeliveryChecklist", "1");
        // Delivery type 5 and checklist 21 link the job to the load-restraint checklist. Setting
        // "pod_enabled" to "0" is part of the job's data at login.
        server.updateJob("101", new JSONObject().put("deliveryTypeId", "5").put("dtLoadRestraintChecklistId", "21").put("pod_enabled", "0"));
        JobListTest jobList = AppRun.loginToJobList(server);
        // Queued calls reach the server only through the background service. Without this, the
        // later waitForCall checks would time out.
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        JobRun.openLoadItems(doJob);
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        // Loading leads to a proof step first; the load-restraint step comes only after that proof
        // is submitted.
        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        JobRun.type(doJob, R.id.pod_job_consignee, "Pat Loader");
        JobRun.sign(doJob.findViewById(R.id.signature_pad));
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        JobRun.waitForStep(doJob, "LoadRestraintCheckListFragment");
        AppRun.click(doJob.findViewById(R.id.ivCameraImages));
        JobRun.takePhoto();
        // Clicks the first child of every question's radio group. The assertions below expect each
        // of these answers to be sent as "y".
        for (View answers : JobRun.all(doJob, R.id.radioGroup1)) {
            AppRun.click(((ViewGroup) answers).getChildAt(0));
        }
        JobRun.sign(doJob.findViewById(R.id.signature_pad_2));
        JobRun.type(doJob, R.id.et_consignee_email, "yard@example.com");
        AppRun.click(doJob.findViewById(R.id.dt_check_list));
        AppRun.click(doJob.findViewById(R.id.btn_submit));

        JobRun.waitForStep(doJob, "JobDeliverAddressFragment");
        JobRun.waitForStatus(server, "101", "56");
        // Several checklist types go to the same endpoint, so the predicate picks the call whose
        // type is "loadRestraint" and returns its parameters.
        JSONObject checklist = JobRun.waitForCall(server, "/api/saveDeliveryTypeResponse.php",
                call -> call.optString("checkListType").equals("loadRestraint"));
        assertEquals("21", checklist.getString("checkListId"));
        // The driver id "7" is the same one PasswordResetTest updates for licence DL1001, the
        // licence this login uses.
        assertEquals("7", checklist.getString("dtLRCheckListCompletedBy"));
        // The answers arrive as a JSON array encoded inside a string field, so they are parsed a
        // second time.
        JSONArray answers = new JSONArray(checklist.getString("checkListResponse"));
        assertEquals("211", answers.getJSONObject(0).getString("questionID"));
        assertEquals("y", answers.getJSONObject(0).getString("responsecode"));
        assertEquals("y", answers.getJSONObject(1).getString("responsecode"));
        // The consignee name matched here is not the one typed at the proof step.
        JobRun.waitForCall(server, "/api/saveDeliveryTypeSignatureAndImage.php", call -> call.optString("type").equals("loadRestraint")
                && call.optString("imageType").equals("signature") && call.optString("consigneeName").equals("Sam Carter"));
        // The photo upload carries the same question id, 211, as the first answer.
        JobRun.waitForCall(server, "/api/saveDeliveryTypeSignatureAndImage.php", call -> call.optString("type").equals("loadRestraint")
                && call.optString("imageType").equals("image") && call.optString("lrQuestionId").equals("211"));
        JSONObject email = JobRun.waitForCall(server, "/api/sendDeliveryTypeEmail.php", call -> call.optString("idJobCustomer").equals("101"));
        assertEquals("yard@example.com", email.getString("emailId"));
        // The type is sent as the text of a one-element JSON array, not as a bare word.
        assertEquals("[\"loadRestraint\"]", email.getString("type"));
        assertEquals("1", email.getString("isCheckList"));
    }
}
