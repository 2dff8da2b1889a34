package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zalvalor.trackn.UserProfile.ManageUserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 47, the profile: the driver changes the e-mail address and phone number on the profile screen,
 * the server takes the change and the profile shows it when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest extends ServerTest {

    @Test
    public void driverChangesTheEmailAddressAndPhoneNumber() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        ManageUserProfile profile = openProfile(jobList);

        EditText email = profile.findViewById(R.id.email_address);
        assertEquals("sam.carter@example.com", email.getText().toString());
        email.setText("sam.c@example.com");
        ((EditText) profile.findViewById(R.id.phone_number)).setText("4155550123");
        AppRun.click(profile.findViewById(R.id.next_action_button));

        AppRun.waitUntil("the update", () -> "Record Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = server.calls("/api/allotrac/driver.php").get(0);
        assertEquals("sam.c@example.com", sent.getString("Email"));
        assertEquals("+14155550123", sent.getString("ContactNo"));
        assertEquals("7", sent.getString("DriverId"));

        profile.finish();
        ManageUserProfile reopened = openProfile(jobList);
        assertEquals("sam.c@example.com", ((EditText) reopened.findViewById(R.id.email_address)).getText().toString());
        assertEquals("4155550123", ((EditText) reopened.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("US +1", ((TextView) reopened.findViewById(R.id.countryCode_picker)).getText().toString());
    }

    private static ManageUserProfile openProfile(JobListTest jobList) {
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_view_manage_profile));
        return AppRun.open(ManageUserProfile.class, shadowOf(jobList).getNextStartedActivity());
    }
}
