package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.services.BackgroundAPIService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StandInServer;

/**
 * What the driver does while the server is down waits in the app's queue and goes out, in
 * order, once the server is back; a call the server refuses three times moves to the error table
 * and each refusal is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.assignJob(new JSONObject().put("idJobCustomer", "201").put("job_Number", "J-201").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "211")
                .put("pre_loaded", "1").put("status_pickup", "1")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", "2011").put("itemID", "501").put("itemWeight", "5"))));
    }

    @Test
    public void callsMadeWhileServerIsDownAreSentWhenItIsBack() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runService(BackgroundAPIService.class);
        DB db = DB.getInstance(AppRun.app());
        int port = server.getPort();
        server.stop();

        unloadTheOnlyPreloadedJob(jobList);
        runQueue();
        assertTrue(db.getAPIRequest().contains("/api/job_change_status2.php?job_customerid=201&status=0"));

        // the server comes back, restarted without the job the allocator had added (and its item)
        server = StandInServer.start(port);
        runQueue();
        List<JSONObject> statuses = server.calls("/api/job_change_status2.php");
        assertEquals("201", statuses.get(0).getString("job_customerid"));
        assertEquals("0", statuses.get(0).getString("status"));
        assertEquals("201", server.calls("/api/job_update_address_status.php").get(0).getString("idJobCustomer"));

        // the item's weight reset is refused ("No such item") on every run; the third refusal ends its tries
        assertEquals(1, server.calls("/api/job_update_itemweight.php").size());
        runQueue();
        runQueue();
        assertEquals(3, server.calls("/api/job_update_itemweight.php").size());
        assertEquals("", db.getAPIRequest());
        List<JSONObject> reports = server.calls("/api/report_api_error.php");
        assertEquals(3, reports.size());
        assertTrue(reports.get(2).getString("request").contains("/api/job_update_itemweight.php?itemId=2011"));
        try (Cursor failed = db.getTracknApiError()) {
            assertEquals(1, failed.getCount());
            failed.moveToFirst();
            assertTrue(failed.getString(failed.getColumnIndexOrThrow("Api")).contains("itemId=2011"));
        }
    }

    /** The queue's next run, which the service's timer would start ten seconds on; the timer's own run is called off. */
    private static void runQueue() {
        BackgroundAPIService.runnable.run();
        BackgroundAPIService.future.cancel(false);
    }

    private static void unloadTheOnlyPreloadedJob(JobListTest jobList) {
        AppRun.click(jobList.findViewById(R.id.rl_counter));
        AlertDialog unload = ShadowAlertDialog.getLatestAlertDialog();
        ListView loaded = unload.findViewById(R.id.lv_unload_job);
        View row = loaded.getAdapter().getView(0, null, loaded);
        AppRun.click(row.findViewById(R.id.checkBox1));
        AppRun.click(unload.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
