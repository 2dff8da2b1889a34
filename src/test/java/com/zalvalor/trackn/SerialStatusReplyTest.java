package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The allocator's answer to a serial change can come back as the one serial's status alone
 * instead of a list; an approval given that way also ends the wait.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialStatusReplyTest extends ServerTest {

    @Test
    public void singleStatusApprovalAlsoEndsTheWait() throws Exception {
        DoJob doJob = SerialApprovalTest.loadWithChangedSerial(server);
        JobRun.waitForStep(doJob, "ItemApprovalFragment");
        JobRun.waitForCall(server, "/api/checkChangeItemSerialRequestStatus.php", call -> true);

        // a reply may carry the one serial's status alone instead of a list
        com.zalvalor.job.ItemApprovalFragment.instance.itemApprovalResponse(
                new JSONObject().put("Result", "Success").put("Detail", new JSONObject().put("status", "Approved")).toString());
        AppRun.idle();
        assertEquals(View.VISIBLE, doJob.findViewById(R.id.btn_next).getVisibility());
        assertEquals("ITEM SERIALS UPDATED", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtTile)).getText().toString());
        assertEquals("Approved", JobRun.text(doJob, R.id.status_approval));
    }
}
