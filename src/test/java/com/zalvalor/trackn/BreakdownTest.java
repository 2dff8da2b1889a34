/*
 * Walks a breakdown report from the job list's options popup to the server. The test opens the
 * popup, finds the row labelled BreakDown, clicks it and confirms the alert, and the toast shows
 * the app took the report. It then polls the server until the report call arrives and checks that
 * the call carries the session id sent earlier to self_assign_driver_to_truck and a time stamped
 * with today's date.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the job list's options the driver reports a breakdown; the server gets the report
 * for the driver's session.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakdownTest extends ServerTest {

    @Test
    public void driverReportsABreakdown() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.btn_options));
        PopupWindow options = shadowOf(AppRun.app()).getLatestPopupWindow();
        ListView entries = options.getContentView().findViewById(R.id.listView1);
        // The row is found by its label, not by a fixed position; it stays -1 when no label
        // matches, and with duplicate labels the last match wins.
        int breakdown = -1;
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            TextView label = entries.getAdapter().getView(i, null, entries).findViewById(R.id.name);
            if (label.getText().toString().equals("BreakDown")) {
                breakdown = i;
            }
        }
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id too.
        entries.performItemClick(entries.getAdapter().getView(breakdown, null, entries), breakdown, breakdown);
        AppRun.idle();
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Message Successfully Sent To Admins!", ShadowToast.getTextOfLatestToast());

        AppRun.waitUntil("the report at the server", () -> count("/api/report_breakdown.php") > 0);
        JSONObject report = server.calls("/api/report_breakdown.php").get(0);
        // The report's session id must equal the one the app sent when it assigned the driver to
        // the truck.
        assertEquals(server.calls("/api/self_assign_driver_to_truck.php").get(0).getString("driver_session_id"),
                report.getString("driver_session_id"));
        // Only the yyyy-MM-dd prefix is compared, formatted in the US locale, because the time of
        // day differs between the app's stamp and now.
        assertTrue(report.getString("time").startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())));
    }
}
