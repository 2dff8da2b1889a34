/*
 * Turns on both push settings, logs in, and pushes a message to truck 3, then checks the text
 * shown in the dialog. It then clicks OK and waits for a read receipt that carries the pushed
 * notification's id, read flag 1 and driver 7. receipts wraps server.calls so it can be used
 * inside the wait lambda, turning JSONException into a test failure.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * With push notifications on, an allocator's message pops up over the job list; OK tells
 * the server the driver has read it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("ably_enabled", "1");
        server.setSetting("push_notifications", "1");
    }

    @Test
    public void messagePopsUpAndOkReportsItRead() throws Exception {
        AppRun.loginToJobList(server);

        // The returned id is later compared with the receipt's notification_id.
        String id = server.pushNotification("3", "Call the depot before loading", "custom");
        // Idling lets the push be handled and the dialog appear before it is read.
        AppRun.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call the depot before loading", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        AppRun.click(dialog.findViewById(R.id.txtOk));

        // The receipt is sent in the background, so the test polls for it instead of reading it at
        // once.
        AppRun.waitUntil("the read receipt", () -> !receipts().isEmpty());
        List<JSONObject> receipts = receipts();
        assertEquals(id, receipts.get(0).getString("notification_id"));
        assertEquals("1", receipts.get(0).getString("read"));
        assertEquals("7", receipts.get(0).getString("driver_id"));
    }

    private List<JSONObject> receipts() {
        try {
            return server.calls("/api/update_notification_status.php");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
