/*
 * Turns on two-factor sign-in from the profile screen. After login the test opens
 * ManageUserProfile from the main menu, flips the switch and follows the next button to the
 * instruction fragment. There it reads the key shown and types the code computed from that key for
 * the current time. It then waits for the success alert, closes it, and checks the saved
 * preference and the second call made to the driver endpoint.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalvalor.trackn.UserProfile.ManageUserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StandInServer;

/**
 * Two-factor sign-in: the driver turns it on in the profile, gets a key from the server,
 * enters the authenticator's code and the server turns 2FA on.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorOnTest extends ServerTest {

    @Test
    public void driverTurnsOnTwoFactorSignIn() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_view_manage_profile));
        // The profile activity is opened from the intent the job list started.
        ManageUserProfile profile = AppRun.open(ManageUserProfile.class, shadowOf(jobList).getNextStartedActivity());

        ((SwitchCompat) profile.findViewById(R.id.switch_btn_two_factor)).setChecked(true);
        // Once the switch is on, the action button reads NEXT, and the click below relies on that.
        assertEquals("NEXT", ((TextView) profile.findViewById(R.id.next_action_button)).getText().toString());
        AppRun.click(profile.findViewById(R.id.next_action_button));

        // The test waits for both the fragment name and the key view, because the key is read
        // straight after.
        AppRun.waitUntil("the key", () -> "TwoFactorAuthInstructionFragment".equals(profile.getCurrentFragment())
                && profile.findViewById(R.id.user_key) != null);
        String key = ((TextView) profile.findViewById(R.id.user_key)).getText().toString();
        ((EditText) profile.findViewById(R.id.et_otp)).setText(StandInServer.totp(key, System.currentTimeMillis()));
        AppRun.click(profile.findViewById(R.id.verify_code));

        // the server takes the code and the app tells the driver
        AppRun.waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "2FA Is Enabled Successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The alert is closed before the stored preference is read.
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // After the server accepts the code, the app is expected to store "1" under
        // driver2FAEnabler in the logindata preferences.
        assertEquals("1", profile.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("driver2FAEnabler", ""));

        List<JSONObject> sent = server.calls("/api/allotrac/driver.php");
        // Two calls are expected on the driver endpoint. The second one, at index 1, holds
        // TwoStepVerification as a JSON string, which is parsed again to read Type.
        assertEquals(2, sent.size());
        JSONObject verification = new JSONObject(sent.get(1).getString("TwoStepVerification"));
        assertEquals("enable", verification.getString("Type"));
    }
}
