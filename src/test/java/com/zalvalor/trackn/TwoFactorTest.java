/*
 * Covers both branches of two-step verification at login. In the first test, 2FAMobileChecked is
 * turned on, so the "2Fa" fragment opens in Enable mode, and the key it shows is used to compute
 * the code. In the second test, driver 7 is given a stored secret, so the same fragment opens in
 * Verify mode. That test first sends a code built by wrongCode and expects a refusal, then sends
 * the right one. waitForTwoFactorScreen and enterCode are shared by both tests.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StandInServer;

/**
 * Two-step verification at login, set up for the first time when the site asks for it, or
 * verified with the authenticator's code once it is on.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest extends ServerTest {

    @Test
    public void driverSetsUpTwoStepVerificationAtLogin() throws Exception {
        // The site setting is set before login so that the login flow asks for first-time setup.
        server.setSetting("2FAMobileChecked", "1");
        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        AppRun.agreeToCaution(activity);

        waitForTwoFactorScreen(activity);
        assertEquals("Enable", ((Button) activity.findViewById(R.id.verify_code)).getText().toString());
        // the driver adds the key shown to an authenticator app and types the code it shows
        String key = ((TextView) activity.findViewById(R.id.user_key)).getText().toString().replace("Key : ", "");
        enterCode(activity, StandInServer.totp(key, System.currentTimeMillis()));

        // The VehicleFragment tag showing up means login went past the verification step.
        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
        List<JSONObject> patches = server.calls("/api/allotrac/driver.php");
        // The last driver-endpoint call is the one checked, because the enable request is expected
        // to be the latest.
        assertEquals("enable", new JSONObject(patches.get(patches.size() - 1).getString("TwoStepVerification")).getString("Type"));
        // from now on the server asks this driver for a code at every login
        assertEquals("1", AppRun.loginOnOtherPhone(server, "1").getJSONObject("Details").getString("driver2FAEnabler"));
    }

    @Test
    public void driverWithTwoStepVerificationLogsInWithTheCode() throws Exception {
        String key = "JBSWY3DPEHPK3PXP";
        // Driver 7 gets 2FA on with a known secret, so the test can compute valid codes for it.
        server.updateDriver("7", new JSONObject().put("twoFA", "1").put("twoFASecret", key));
        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");

        waitForTwoFactorScreen(activity);
        assertEquals("Verify", ((Button) activity.findViewById(R.id.verify_code)).getText().toString());
        enterCode(activity, wrongCode(key));
        AppRun.waitUntil("the refusal", () -> "The verification code is not correct".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code, the login container still holds Verify2FAFragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container) instanceof Verify2FAFragment);

        enterCode(activity, StandInServer.totp(key, System.currentTimeMillis()));
        // Here the caution is agreed after the code, whereas the first test agrees to it before
        // the verification screen.
        AppRun.agreeToCaution(activity);
        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
    }

    private static void waitForTwoFactorScreen(LoginProcessActivity activity) {
        AppRun.waitUntil("the two-step verification screen", () -> {
            Fragment shown = activity.getFragmentManager().findFragmentByTag("2Fa");
            // The fragment must be resumed and not just added, since enterCode clicks views inside
            // it straight after.
            return shown != null && shown.isResumed();
        });
    }

    private static void enterCode(LoginProcessActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_otp)).setText(code);
        AppRun.click(activity.findViewById(R.id.verify_code));
    }

    /** A six-digit code that is neither the current nor the previous one. */
    private static String wrongCode(String key) {
        long now = System.currentTimeMillis();
        String code = StandInServer.totp(key, now);
        // The result is "000000" unless that is the current code, in which case it is "111111".
        String wrong = code.equals("000000") ? "111111" : "000000";
        // now - 30000 gives the code of the previous 30-second step, which must not be sent
        // either. For example, if the current code is 000000 the pick is 111111, and if 111111 was
        // the previous code, 222222 is used instead.
        return wrong.equals(StandInServer.totp(key, now - 30000)) ? "222222" : wrong;
    }
}
