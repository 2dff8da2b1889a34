package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The driver is still logged in on another phone and takes the login over to this one. */
@RunWith(RobolectricTestRunner.class)
public class ForceLoginTest extends ServerTest {

    @Test
    public void loginOverAnotherPhoneLogsThatPhoneOut() throws Exception {
        assertEquals("Success", AppRun.loginOnOtherPhone(server, "0").getString("Result"));

        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        AppRun.waitUntil("the log-out-the-other-phone question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("log out from first device"));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.click(question.getButton(AlertDialog.BUTTON_POSITIVE));

        AppRun.agreeToCaution(activity);
        List<JSONObject> checks = server.calls("/api/check_driverLicence2.php");
        assertEquals("1", checks.get(checks.size() - 1).getString("force_logout"));
        // the session is this phone's now: the other phone is the one refused
        JSONObject otherPhone = AppRun.loginOnOtherPhone(server, "0");
        assertEquals("force_logout", otherPhone.getString("Type"));
    }
}
