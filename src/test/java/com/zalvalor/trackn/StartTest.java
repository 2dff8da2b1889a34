/*
 * Checks the first launch, which needs no server. Once the device is prepared and the privacy
 * dialog is accepted, the login fragment must show its server address, license and password
 * fields. The agreement must also be stored as "1" under isPrivacyAgreed.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch goes through the privacy policy, GPS and permissions to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchAgreesPrivacyAndShowsLoginScreen() {
        // This class does not extend ServerTest, so it has no server and prepares the device
        // itself.
        AppRun.prepareDevice();
        LoginProcessActivity activity = AppRun.launch();

        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);

        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container);
        assertTrue(shown instanceof LoginScreenFragment);
        assertNotNull(activity.findViewById(R.id.f_server_address));
        assertNotNull(activity.findViewById(R.id.f_license));
        assertNotNull(activity.findViewById(R.id.f_password));
        assertEquals("1", activity.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE).getString("isPrivacyAgreed", ""));
    }
}
