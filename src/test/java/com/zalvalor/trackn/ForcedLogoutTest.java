/*
 * Turns on the push settings, logs in to the job list, then has a second phone log in as the same
 * driver. The push that follows is expected to close the job list and clear the stored login flag.
 * It should also start the login screen in a fresh task with a toast explaining why.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server ends this phone's session (the driver logged in on another phone) and pushes
 * "force_logout"; the job list gives way to the login screen, which says why.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("ably_enabled", "1");
        server.setSetting("push_notifications", "1");
    }

    @Test
    public void pushedForceLogoutReturnsToLoginScreen() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        // This second login is the event the job list must react to; nothing on this phone is
        // touched.
        AppRun.loginOnOtherPhone(server, "1");

        AppRun.waitUntil("the job list to close", jobList::isFinishing);
        Intent next = shadowOf(jobList).getNextStartedActivity();
        assertEquals(LoginProcessActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole back stack instead of
        // sitting on top of the job list.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default is true, so a missing login_status key fails this check just as a stored
        // true would.
        assertFalse(jobList.getSharedPreferences("logindata", Context.MODE_PRIVATE).getBoolean("login_status", true));

        LoginProcessActivity login = AppRun.open(LoginProcessActivity.class, next);
        assertTrue(login.getFragmentManager().findFragmentById(R.id.loginprocess_fragment_container) instanceof LoginScreenFragment);
        assertEquals("You have been logged in on another device", ShadowToast.getTextOfLatestToast());
    }
}
