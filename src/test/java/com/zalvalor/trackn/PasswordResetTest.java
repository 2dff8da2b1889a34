/*
 * Checks that a driver flagged for a password reset must choose a new password before reaching the
 * truck list. After login and the caution screen, the reset fragment must be resumed. A password
 * that breaks the rules leaves the submit button disabled. Once the password is accepted and the
 * truck list appears, raw licence checks show the old password fails and the new one works with
 * the flag cleared.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The office has asked the driver to choose a new password, which the login then forces. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Driver "7" is the one who logs in with licence DL1001 below.
        server.updateDriver("7", new JSONObject().put("ForcePasswordReset", "1"));
    }

    @Test
    public void driverMustChooseNewPasswordBeforeGoingOn() throws Exception {
        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        AppRun.agreeToCaution(activity);
        // Waits until the reset fragment is resumed, not merely added, because its views are read
        // right after.
        AppRun.waitUntil("the new-password screen", () -> {
            Fragment shown = activity.getFragmentManager().findFragmentByTag("ResetPasswordFragment");
            return shown != null && shown.isResumed();
        });

        // a password that breaks the rules can't be sent
        ((EditText) activity.findViewById(R.id.et_password)).setText("truck22");
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText("truck22");
        // "truck22" is refused while "Truck#22", which adds a capital letter and a "#", is
        // accepted.
        assertFalse(activity.findViewById(R.id.btn_login_frag).isEnabled());

        ((EditText) activity.findViewById(R.id.et_password)).setText("Truck#22");
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText("Truck#22");
        assertTrue(activity.findViewById(R.id.btn_login_frag).isEnabled());
        AppRun.click(activity.findViewById(R.id.btn_login_frag));

        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
        // The old password now fails, which shows the change reached the server.
        assertEquals("Failed", licenceCheck("trucker1").getString("Result"));
        assertEquals("Success", licenceCheck("Truck#22").getString("Result"));
        // Each call sends a fresh request, so two checks here mean two logins from another phone.
        assertEquals("0", licenceCheck("Truck#22").getJSONObject("Details").getString("ForcePasswordReset"));
    }

    /** The licence check another phone would send with this password. */
    private JSONObject licenceCheck(String password) throws Exception {
        // Posts straight to the server's port, outside the app, to see what a different device
        // would get back.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/api/check_driverLicence2.php").openConnection();
        connection.setDoOutput(true);
        // URL-encoding turns "#" into "%23", so the form body keeps the whole password.
        connection.getOutputStream().write(("licence=DL1001&device_id=other-phone&force_logout=1&password="
                + java.net.URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The response body is read in full and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
