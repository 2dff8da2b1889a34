package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Answering: another driver has asked the server for a swap with this truck; the request
 * comes with the job list, the driver is asked and accepts it for later, and the answer goes to
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapRequestAnswerTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("job_swap_enabled", "1");
    }

    @Test
    public void driverAcceptsASwapRequestFromAnotherDriver() throws Exception {
        // Alex Ng (truck TRK004) asks, from his phone, to swap at the depot at 15:30
        String logId = otherPhoneRequestsSwap();
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();

        AppRun.waitUntil("the swap request", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_later) != null);
        Dialog asked = ShadowDialog.getLatestDialog();
        String message = ((TextView) asked.findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(message, message.contains("Alex Ng") && message.contains("TRK004") && message.contains("1 Yard Road, Alexandria"));
        assertTrue(message, message.contains("03:30 PM"));
        AppRun.click(asked.findViewById(R.id.btn_later));

        AppRun.waitUntil("the answer at the server", () -> count("/api/updateSwapRequestStatus.php") > 0);
        JSONObject answer = server.calls("/api/updateSwapRequestStatus.php").get(0);
        assertEquals(logId, answer.getString("logId"));
        assertEquals("requestStatus", answer.getString("type"));
        assertEquals("1", answer.getString("status"));
    }

    /** What the other driver's phone sends when it plans the swap; returns the server's log id. */
    private String otherPhoneRequestsSwap() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/api/requestSwapJob.php?driverId=8&truckId=4"
                + "&swapLocationId=301&type=1&swapDriverId=7&swapTruckId=3&identifier=41700000000000"
                + "&swapTime=" + java.net.URLEncoder.encode(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date()) + " 15:30:00", "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Detail").getString("logId");
        }
    }
}
