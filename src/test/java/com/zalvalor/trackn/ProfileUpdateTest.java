package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zalvalor.trackn.UserProfile.ManageUserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 47, the profile: the driver changes the e-mail address on the profile screen and the server
 * takes the change.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest extends ServerTest {

    @Test
    public void driverChangesTheEmailAddress() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_view_manage_profile));
        ManageUserProfile profile = AppRun.open(ManageUserProfile.class, shadowOf(jobList).getNextStartedActivity());

        EditText email = profile.findViewById(R.id.email_address);
        assertEquals("sam.carter@example.com", email.getText().toString());
        email.setText("sam.c@example.com");
        AppRun.click(profile.findViewById(R.id.next_action_button));

        AppRun.waitUntil("the update", () -> "Record Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = server.calls("/api/allotrac/driver.php").get(0);
        assertEquals("sam.c@example.com", sent.getString("Email"));
        assertEquals("7", sent.getString("DriverId"));
        assertEquals("sam.c@example.com", profile.getSharedPreferences("logindata", 0).getString("driverEmail", ""));
    }
}
