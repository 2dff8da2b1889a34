/*
 * Tests sending the debug information from the settings screen. After login the test presses the
 * row's button, then waits for the upload call to reach the server. It checks the driver, truck
 * and device fields, and checks that the uploaded file matches TracknDB.db byte for byte. The
 * PhoneDataDirectory shadow is installed for the whole class through @Config and gives
 * Environment.getDataDirectory a phone-like layout, so the app finds its database where it looks
 * for it.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

/**
 * On the settings screen the driver sends the debug information (the app's database) to
 * the admins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsToolsTest.PhoneDataDirectory.class)
public class SettingsToolsTest extends ServerTest {

    /**
     * On a phone the app's files are also reached as /data/data/&lt;package&gt; under the data
     * directory, where the app looks for its database; Robolectric keeps them elsewhere.
     */
    @Implements(Environment.class)
    public static class PhoneDataDirectory extends ShadowEnvironment {
        /**
         * Next to the app's real data directory this builds a phone-data folder whose data entry
         * for the package is a symbolic link to the app's data. The first call creates the link
         * and later calls reuse it. If the link cannot be created, the test stops with an
         * IllegalStateException.
         */
        @Implementation
        protected static File getDataDirectory() {
            File appData = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
            File data = new File(appData.getParentFile(), "phone-data");
            File link = new File(data, "data/" + RuntimeEnvironment.getApplication().getPackageName());
            if (!link.exists()) {
                link.getParentFile().mkdirs();
                try {
                    Files.createSymbolicLink(link.toPath(), appData.toPath());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The folder itself is returned, so the data directory plus data and the package name
            // resolves through the link to the real files.
            return data;
        }
    }

    @Test
    public void driverSendsDebugInformationToTheAdmins() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        SettingsActivity settings = SettingsServicesTest.openSettings(jobList);

        AppRun.click(SettingsServicesTest.row(settings, "Send Debug Information to Admin").findViewById(R.id.btn_set_detail));
        // Pressing the button closes the settings screen at once, before anything has reached the
        // server.
        assertTrue(settings.isFinishing());

        // The upload runs in the background, so the test polls the server's call count instead of
        // checking it right after the click.
        AppRun.waitUntil("the log at the server", () -> count("/api/send_device_log.php") > 0);
        JSONObject log = server.calls("/api/send_device_log.php").get(0);
        // Only the start of driver_name is checked, and the whole value becomes the failure
        // message.
        assertTrue(log.getString("driver_name"), log.getString("driver_name").startsWith("Sam Carter"));
        assertEquals("TRK003", log.getString("truck_license"));
        assertEquals("5f1c0a2b3d4e6f70", log.getString("device_id"));
        // the app's database came with it: the server serves the same file back
        String url = server.uploads("/api/send_device_log.php", "truck_license", "TRK003").get(0);
        byte[] received = new URL("http://127.0.0.1:" + server.getPort() + url).openStream().readAllBytes();
        // The fetched bytes must equal the database file on disk, showing that the whole database
        // was sent unchanged.
        assertArrayEquals(Files.readAllBytes(settings.getDatabasePath("TracknDB.db").toPath()), received);
    }
}
