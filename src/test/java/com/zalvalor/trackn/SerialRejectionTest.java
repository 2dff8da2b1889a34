/*
 * Takes one serial change through DoJob to a rejection and then an approval.
 * SerialApprovalTest.loadWithChangedSerial starts the loading with a changed serial, and the test
 * answers the app's status poll with a disapproval. It then walks back to the serial check to
 * enter another serial and answers the next poll with an approval. Each decision is keyed by the
 * requestID taken from the app's own poll, so the steps must run in this order.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Rejected: the allocator rejects the changed serial; the driver is told, checks the serial
 * again, sends another one, and once that is approved the loading goes on with it. (Its own class:
 * the app keeps its state in statics, so each login needs a fresh JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class SerialRejectionTest extends ServerTest {

    @Test
    public void rejectedSerialIsCheckedAgainAndTheNewOneApproved() throws Exception {
        DoJob doJob = SerialApprovalTest.loadWithChangedSerial(server);
        // Any poll counts here. Its requestID is the one the server must decide on, and it is kept
        // so the second request can be told apart later.
        JSONObject poll = JobRun.waitForCall(server, "/api/checkChangeItemSerialRequestStatus.php", call -> true);
        server.decideSerialRequest(poll.getString("requestID"), "Disapproved");
        // Next becoming visible shows that the app has taken in the rejection and shown its
        // failure dialog.
        AppRun.waitUntil("the rejection", () -> doJob.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Approval Request Failed!", shadowOf(failed).getTitle().toString());
        // The failure dialog is closed through its negative button before Next is pressed.
        AppRun.click(failed.getButton(AlertDialog.BUTTON_NEGATIVE));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "ItemSerialCheckFragment");
        ListView items = doJob.findViewById(R.id.lv_item_serial);
        // Row 0 is built straight from the adapter, so the list does not need to be laid out
        // first; it holds the rejected serial.
        View rejected = items.getAdapter().getView(0, null, items);
        assertEquals("SN-100", ((TextView) rejected.findViewById(R.id.txt_item_serial_number)).getText().toString());
        RadioGroup choice = rejected.findViewById(R.id.rg_item_checklist);
        // Picking the second radio button opens the dialog for a new serial, which then becomes
        // the latest alert dialog.
        choice.check(choice.getChildAt(1).getId());
        AlertDialog serialDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) serialDialog.findViewById(R.id.ed_item_new_serial)).setText("SN-300");
        AppRun.click(serialDialog.findViewById(R.id.btn_ok));
        AppRun.click(doJob.findViewById(R.id.btn_next));

        JobRun.waitForStep(doJob, "ItemApprovalFragment");
        // The new serial has to reach the server in the update call before a fresh approval
        // request is polled.
        JobRun.waitForCall(server, "/api/updateItemsSerialNo.php", call -> call.optString("items_detail").contains("SN-300"));
        // Only a poll whose requestID differs from the first one is accepted, so a late poll of
        // the rejected request is not taken for the new one.
        JSONObject again = JobRun.waitForCall(server, "/api/checkChangeItemSerialRequestStatus.php",
                call -> !call.optString("requestID").equals(poll.optString("requestID")));
        server.decideSerialRequest(again.getString("requestID"), "Approved");
        AppRun.waitUntil("the approval", () -> doJob.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtOk));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        JobRun.waitForStep(doJob, "JobPickUpLoadItemFragment");
        // The loading goes on with the new serial, which the item name shows after the material
        // name and a dash.
        assertEquals("20mm Aggregate - SN-300", JobRun.text(doJob, R.id.load_item_name));
    }
}
