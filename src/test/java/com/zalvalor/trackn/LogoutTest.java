/*
 * Ends a driver's day from the job list's menu. An odometer reading below the morning's figure is
 * refused with a toast. A reading of 120680 is accepted, and the app then sends the logout call
 * and finishes. The test checks that the session id went to the server and is kept in
 * "serveraddreshistory". It also checks that "logindata" is left holding only a false login status
 * and that the home screen was started. A fresh launch afterwards lands on the login screen
 * fragment.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvalor.helper.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The driver ends the day from the job list's menu, gives the odometer reading and is
 * logged out; the next start of the app is at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTest {

    @Test
    public void driverEndsTheDayWithTheOdometerReading() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        // The menu is a dialog opened by the button above; choosing logout replaces it with the
        // odometer confirmation dialog.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_logout));
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText odometer = confirmation.findViewById(R.id.et_verify_odometer_reading);

        // a reading below the one given this morning is refused
        odometer.setText("120000");
        AppRun.click(confirmation.getActionButton(DialogAction.POSITIVE));
        assertEquals(AppConstants.ERROR_ODOMETERVALUE, ShadowToast.getTextOfLatestToast());

        // Typing into the same dialog and confirming again shows that the refused attempt left the
        // dialog open.
        odometer.setText("120680");
        AppRun.click(confirmation.getActionButton(DialogAction.POSITIVE));
        AppRun.waitUntil("the app to close", jobList::isFinishing);

        JSONObject logout = server.calls("/api/logout.php").get(0);
        assertEquals("120680", logout.getString("odometer_reading"));
        // The session details are stored as JSON text, so a substring match checks that the stored
        // session id equals the one sent to the server.
        assertTrue(jobList.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE).getString("driverSessionDetail", "")
                .contains("\"driverSessionId\":\"" + logout.getString("driver_session_id") + "\""));
        // The whole file must contain only this single entry. Any other login value left behind
        // would fail the comparison.
        assertEquals(Collections.singletonMap("login_status", false), jobList.getSharedPreferences("logindata", Context.MODE_PRIVATE).getAll());
        assertTrue(shadowOf(jobList).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A relaunch only reaches the login screen if the login status above was saved as false.
        LoginProcessActivity next = AppRun.launch();
        assertTrue(next.getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container) instanceof LoginScreenFragment);
    }
}
