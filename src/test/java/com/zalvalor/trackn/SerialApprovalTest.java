/*
 * loadWithChangedSerial turns on item tracking and approval, gives job 101 one tracked item with
 * serial SN-100, and drives the load step to submit SN-200 instead. It is static and takes the
 * server as a parameter, so other tests can reuse it. The test then checks the approval screen,
 * the job status and the serial-change request. It approves the request whose id came in the app's
 * status poll, then follows loading through to the proof of delivery with the new serial. The
 * server's job record is read last to check the stored serial.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zalvalor.job.DoJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/**
 * The tracked item on the truck carries another serial than the job says; the driver
 * enters the serial found, the change waits for the allocator's approval, and once approved the
 * loading goes on with the new serial.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialApprovalTest extends ServerTest {

    @Test
    public void changedSerialIsApprovedAndLoadingGoesOn() throws Exception {
        DoJob doJob = loadWithChangedSerial(server);

        // A changed serial leads to the approval step instead of the loading step.
        JobRun.waitForStep(doJob, "ItemApprovalFragment");
        assertEquals("Pending Approval", JobRun.text(doJob, R.id.status_approval));
        assertEquals("SN-200", JobRun.text(doJob, R.id.tv_item_new_serial));
        // The job's status on the server reaches 36 once the change has been submitted.
        JobRun.waitForStatus(server, "101", "36");
        JSONObject change = JobRun.waitForCall(server, "/api/updateItemsSerialNo.php", call -> call.optString("IdJobCustomer").equals("101"));
        // items_detail is a JSON array held as a string, and the single item is its first element.
        JSONObject item = new JSONArray(change.getString("items_detail")).getJSONObject(0);
        assertEquals("1001", item.getString("IdJobItems"));
        assertEquals("SN-100", item.getString("oldSerialNumber"));
        assertEquals("SN-200", item.getString("newSerialNumber"));

        // Any status poll will do; its requestID is then approved on the server, and the app's
        // next poll sees the decision.
        JSONObject poll = JobRun.waitForCall(server, "/api/checkChangeItemSerialRequestStatus.php", call -> true);
        server.decideSerialRequest(poll.getString("requestID"), "Approved");
        // The Next button becomes visible only after the app has learned of the approval, so the
        // test waits for it.
        AppRun.waitUntil("the approval", () -> doJob.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ITEM SERIALS UPDATED", ((TextView) updated.findViewById(R.id.txtTile)).getText().toString());
        assertEquals("Approved", JobRun.text(doJob, R.id.status_approval));
        // The confirmation dialog is dismissed before moving on with Next.
        AppRun.click(updated.findViewById(R.id.txtOk));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "JobPickUpLoadItemFragment");
        // The loading step's label now carries the new serial.
        assertEquals("20mm Aggregate - SN-200", JobRun.text(doJob, R.id.load_item_name));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        JobRun.waitForStep(doJob, "JobProofOfDeliveryFragment");
        assertEquals("20mm Aggregate 10 t SN-200", JobRun.text(doJob, R.id.pod_job_items));
        // The server's stored item list also holds the new serial.
        assertEquals("SN-200", server.job("101").getJSONArray("items_json").getJSONObject(0).getString("serialNumber"));
    }

    /** Job 101 with one tracked item (SN-100): the driver starts loading it, gives SN-200 instead and sends it for approval. */
    static DoJob loadWithChangedSerial(StandInServer server) throws Exception {
        server.setSetting("item_tracking", "1");
        server.setSetting("item_approval_enabled", "1");
        // The single item is tracked and carries SN-100, the serial the load screen shows before
        // the edit.
        server.updateJob("101", new JSONObject().put("items", new JSONArray().put(new JSONObject().put("idJobItem", "1001")
                .put("itemID", "501").put("itemWeight", "10").put("itemTracking", "1").put("serialNumber", "SN-100"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        JobRun.openLoadItems(doJob);
        assertEquals("Serial Number = SN-100", JobRun.text(doJob, R.id.tv_serial_number));
        // The edit button opens a dialog in which the serial actually found is entered.
        AppRun.click(doJob.findViewById(R.id.btn_edit));
        AlertDialog serialDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) serialDialog.findViewById(R.id.ed_item_new_serial)).setText("SN-200");
        AppRun.click(serialDialog.findViewById(R.id.btn_ok));
        // Loading the item and pressing Next is what sends the changed serial for approval.
        AppRun.click(doJob.findViewById(R.id.btn_load_item));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        return doJob;
    }
}
