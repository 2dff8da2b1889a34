/*
 * Creates two completed jobs on the server and posts their risk-checklist answers over plain HTTP,
 * as the phone would. It then opens the risk-assessment history from the main menu and e-mails
 * each job's assessment in turn. deliveredJob calls sendAsThePhone once for each checklist type.
 * emailFromTile opens a tile, forces layout of the views involved and returns the e-mail request
 * its click produced. The number of e-mail calls counted before each click is the index of the
 * call it waits for, so the second job's request is read as the second call.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.DTHistoryModule.DTHParentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * With delivery types on, the driver opens the risk-assessment history, picks a job
 * delivered today and e-mails its risk assessment; a job with only a delivery one sends only that.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentHistoryTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("delivery_type_enabled", "1");
    }

    @Test
    public void driverEmailsTheRiskAssessmentOfADeliveredJob() throws Exception {
        // J-150 was delivered earlier today, its pickup and delivery risk checklists answered;
        // J-151 too, with only its delivery risk checklist answered
        String delivered = deliveredJob("J-150", "1500", "pickup", "delivery");
        // Only the delivery type is given, so only one checklist response is posted for this job.
        String deliveryOnly = deliveredJob("J-151", "1510", "delivery");

        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_dth_risk));
        DTHParentActivity history = AppRun.open(DTHParentActivity.class, shadowOf(jobList).getNextStartedActivity());

        RecyclerView tiles = history.findViewById(R.id.job_tile_rv);
        // The tiles exist as children only after layout, so layout is forced before they are
        // counted.
        AppRun.layOut(tiles);
        // There are two tiles, one for each job created above.
        assertEquals(2, tiles.getChildCount());
        JSONObject sent = emailFromTile(history, 0);
        assertEquals("Job Id : " + delivered, ((TextView) history.findViewById(R.id.tv_jobId)).getText().toString());
        assertEquals("Reference : J-150", ((TextView) history.findViewById(R.id.tv_jobReference)).getText().toString());
        assertEquals(delivered, sent.getString("idJobCustomer"));
        assertEquals("site.office@example.com", sent.getString("emailId"));
        // The type is a JSON array held as a string, with one entry per answered checklist: pickup
        // first, then delivery.
        assertEquals("[\"pickupRiskAssessment\",\"deliveryRiskAssessment\"]", sent.getString("type"));

        // Going back leaves the first job's details and returns to the tiles, so the second tile
        // can be opened.
        AppRun.click(history.findViewById(R.id.btn_back));
        sent = emailFromTile(history, 1);
        assertEquals(deliveryOnly, sent.getString("idJobCustomer"));
        assertEquals("[\"deliveryRiskAssessment\"]", sent.getString("type"));
    }

    /** A job delivered today, with the risk checklists of the given types answered at it. */
    private String deliveredJob(String number, String itemId, String... types) throws Exception {
        // assignJob returns the job's id, which the checklist posts and the later checks then use.
        String job = server.assignJob(new JSONObject().put("job_Number", number).put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201").put("customerContactId", "21")
                .put("Customer_LocationId", "211").put("isJobCompleted", "1")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", itemId).put("itemID", "501").put("itemWeight", "9"))));
        for (String type : types) {
            // One post is made for each type; the date and the JSON answer are URL-encoded because
            // they contain spaces, colons, quotes and braces.
            sendAsThePhone("/api/saveDeliveryTypeResponse.php", "deliveryTypeId=2&idJobCustomer=" + job
                    + "&checkListId=21&termAndCondId=31&checkListType=" + type + "&dateTime=" + URLEncoder.encode("2025-01-01 09:15:00", "UTF-8")
                    + "&checkListResponse=" + URLEncoder.encode("[{\"questionID\":\"211\",\"responsecode\":\"1\",\"responsenote\":\"Yes\"}]", "UTF-8"));
        }
        return job;
    }

    /** Opens the job of that tile, e-mails its risk assessment and returns what the server got. */
    private JSONObject emailFromTile(DTHParentActivity history, int tile) throws Exception {
        RecyclerView tiles = history.findViewById(R.id.job_tile_rv);
        AppRun.layOut(tiles);
        AppRun.click(tiles.getChildAt(tile).findViewById(R.id.tL_parent));
        // The view pager showing the chosen job is laid out and the queue is idled so the e-mail
        // button is in place before it is clicked.
        AppRun.layOut(history.findViewById(R.id.viewpager));
        AppRun.idle();

        AppRun.click(history.findViewById(R.id.email_view));
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.ed_email)).setText("site.office@example.com");
        // The count is taken before the click, so the new request will be at exactly this index in
        // the server's list.
        int before = emailsSent();
        AppRun.click(email.findViewById(R.id.btn_send_email));
        AppRun.waitUntil("the e-mail request at the server", () -> emailsSent() > before);
        return server.calls("/api/sendDeliveryTypeEmail.php").get(before);
    }

    /** Sends the form to the server as the phone does. */
    private void sendAsThePhone(String path, String form) throws Exception {
        // Posts straight to the server on the loopback address and its port, without going through
        // the app.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Requiring 200 makes a failed post fail the test here, rather than surfacing later as a
        // missing tile or a wrong type list.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Wraps the call count so it can be used inside the wait lambda, turning JSONException into a
     * test failure.
     */
    private int emailsSent() {
        try {
            return server.calls("/api/sendDeliveryTypeEmail.php").size();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
