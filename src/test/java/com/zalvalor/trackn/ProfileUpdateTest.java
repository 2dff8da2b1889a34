/*
 * Logs in, opens the profile from the main menu, and saves a new e-mail address and phone number.
 * It then checks both the request the server received and the values the screen shows when opened
 * again. openProfile is used twice, each time going through the menu dialog and the job list's
 * next started activity. The reopened screen is then used to try a password change with a
 * mismatched confirmation, and the call count confirms that no second request was sent.
 */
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
 * The profile: the driver changes the e-mail address and phone number on the profile screen,
 * the server takes the change and the profile shows it when opened again. A new password whose
 * confirmation differs is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest extends ServerTest {

    @Test
    public void driverChangesTheEmailAddressAndPhoneNumber() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        ManageUserProfile profile = openProfile(jobList);

        EditText email = profile.findViewById(R.id.email_address);
        // The profile is prefilled from the logged-in driver's record.
        assertEquals("sam.carter@example.com", email.getText().toString());
        email.setText("sam.c@example.com");
        ((EditText) profile.findViewById(R.id.phone_number)).setText("412345678");
        AppRun.click(profile.findViewById(R.id.next_action_button));

        // The success toast is the sign that the server has answered, so the request is read only
        // after it appears.
        AppRun.waitUntil("the update", () -> "Record Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = server.calls("/api/allotrac/driver.php").get(0);
        assertEquals("sam.c@example.com", sent.getString("Email"));
        // The number is typed without a country code; the app sends it with +61, the code the
        // picker shows as "AU +61" when the profile is reopened.
        assertEquals("+61412345678", sent.getString("ContactNo"));
        assertEquals("7", sent.getString("DriverId"));

        // The first screen is finished, so the reopened one must show values loaded after the save
        // and not edits left in the old screen.
        profile.finish();
        ManageUserProfile reopened = openProfile(jobList);
        assertEquals("sam.c@example.com", ((EditText) reopened.findViewById(R.id.email_address)).getText().toString());
        assertEquals("412345678", ((EditText) reopened.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("AU +61", ((TextView) reopened.findViewById(R.id.countryCode_picker)).getText().toString());

        // a new password whose confirmation differs is not sent
        ((EditText) reopened.findViewById(R.id.current_password_tv)).setText("trucker1");
        ((EditText) reopened.findViewById(R.id.new_password_tv)).setText("Trucker#2025");
        ((EditText) reopened.findViewById(R.id.confirm_password_tv)).setText("Trucker#2026");
        AppRun.click(reopened.findViewById(R.id.next_action_button));
        // The toast is checked without waiting, because the mismatch is caught on the phone before
        // any request is made.
        assertEquals("Please check your current password and password confirmation", ShadowToast.getTextOfLatestToast());
        // The count is still one, so only the earlier profile save reached the endpoint.
        assertEquals(1, server.calls("/api/allotrac/driver.php").size());
    }

    /**
     * Taps the main-menu button and the profile entry in the dialog, then starts the activity from
     * the intent the job list recorded.
     */
    private static ManageUserProfile openProfile(JobListTest jobList) {
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_view_manage_profile));
        return AppRun.open(ManageUserProfile.class, shadowOf(jobList).getNextStartedActivity());
    }
}
