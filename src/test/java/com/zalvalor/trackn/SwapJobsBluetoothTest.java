/*
 * Plays both ends of a job swap: the app on this truck sends picked-up job 101 to a paired phone.
 * The paired phone's side is written and read through the shadowed RFCOMM socket by the Partner
 * helper. setUp turns swapping on at the server, marks 101 as picked up, grants the Bluetooth
 * permissions and pairs the device TRK004. The test then connects, ticks the job, reads the app's
 * offer and answers as the other driver. It checks that the server is asked to move the job from
 * truck 3 to truck 4 and that the refreshed job list drops it. Messages in both directions are
 * JSON arrays ended by "__END__".
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Drivers hand picked-up jobs to each other over a Bluetooth (RFCOMM) link. The other
 * driver's phone is played here through Robolectric's Bluetooth socket shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapJobsBluetoothTest extends ServerTest {

    /**
     * The paired phone TRK004, made fresh for each test.
     */
    BluetoothDevice partner;

    @Before
    public void setUp() throws Exception {
        server.setSetting("job_swap_enabled", "1");
        // J-101 was picked up earlier and is on the truck
        server.updateJob("101", new JSONObject().put("status_pickup", "1"));
        // The permissions are granted directly on the shadowed application, so no permission
        // dialog has to be answered during the test.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        partner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(partner).setName("TRK004");
        // As the only bonded device, the partner is the single row the device list offers.
        shadowOf(adapter).setBondedDevices(Collections.singleton(partner));
        // Robolectric hands every RFCOMM client the same socket and leaves out its remote device,
        // which a phone's socket always knows
        ReflectionHelpers.setField(partner.createRfcommSocketToServiceRecord(BluetoothConnectivity.MY_UUID_SECURE), "mDevice", partner);
    }

    @Test
    public void driverSendsAPickedUpJobToAnotherTruck() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_job_swap));
        // Chooses the sending side in the dialog that the menu entry opens.
        AppRun.clickInLatestDialog(R.id.btn_send_swap);
        SwapJobsActivity swap = AppRun.open(SwapJobsActivity.class, shadowOf(jobList).getNextStartedActivity());

        // the paired phone is offered; pick it and connect
        RecyclerView devices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_avail_swap_job);
        // A RecyclerView has no child rows until it is measured and laid out, so layOut has to
        // come before child 0 is read.
        AppRun.layOut(devices);
        AppRun.click(devices.getChildAt(0).findViewById(R.id.main_layout));
        AppRun.clickInLatestDialog(R.id.btn_connect);
        // The swap screen reaching its pick-up jobs step is taken as the sign that the link is up.
        // Only after that is the socket read from the connectivity instance.
        AppRun.waitUntil("the link", () -> "SwapPickUpJobsFragment".equals(SwapHelper.getInstance().curFragmentName));
        // Partner wraps the client socket the app connected with: it reads what the app writes and
        // feeds what the app reads.
        Partner other = new Partner(BluetoothConnectivity.getInstance(swap).curBTSocket);

        RecyclerView jobs = swap.findViewById(R.id.rl_pick_up_jobs);
        AppRun.layOut(jobs);
        // Exactly one row is expected, job 101, which setUp marked as picked up.
        assertEquals(1, jobs.getChildCount());
        ((CheckBox) jobs.getChildAt(0).findViewById(R.id.cb_check)).setChecked(true);
        AppRun.click(swap.findViewById(R.id.btn_next));

        // The offer holds the job's record followed by a control object whose MESSAGE_TOKEN is 8.
        JSONArray offer = other.receive();
        assertEquals("101", offer.getJSONObject(0).getString("idJobCustomer"));
        assertEquals("8", offer.getJSONObject(1).getString("MESSAGE_TOKEN"));
        // Answers as the other driver, accepting job 101 with token 5 and truck id 4. The server
        // call below is checked against these values.
        other.send(new JSONArray().put(new JSONObject().put("JobIds", "101").put("driverName", "Alex Ng").put("MESSAGE_TOKEN", "5")
                .put("driverId", "8").put("truckId", "4").put("truckCapacity", "14000")));

        AppRun.waitUntil("the swap to reach the server", () -> count("/api/processSwapJob.php") > 0);
        JSONObject processed = server.calls("/api/processSwapJob.php").get(0);
        assertEquals("101", processed.getString("jobId"));
        assertEquals("4", processed.getString("newTruckId"));
        // 3 is the logged-in truck, the same truck id the receiving test finds in the app's
        // answer.
        assertEquals("3", processed.getString("oldTruckId"));
        // J-101 leaves this truck's list at its next refresh from the server (pulled now instead of
        // at the ten-second timer); the group J-102/J-103 stays
        AppRun.click(jobList.findViewById(R.id.btn_refresh));
        android.widget.ExpandableListView list = jobList.findViewById(R.id.lvExp);
        // Waits until the refresh has finished (isRunning false) and the list is down to the one
        // remaining group.
        AppRun.waitUntil("the refreshed list without J-101", () -> !jobList.isRunning && list.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(list.getExpandableListAdapter().getGroup(0).toString().contains("\"idJobCustomer\":\"102\""));
    }

    /** The other driver's phone at the far end of the RFCOMM socket. */
    static class Partner {
        /**
         * Bytes written here arrive in the app's socket input stream.
         */
        final OutputStream toApp;
        /**
         * Holds what the app has written and the test has not yet consumed. It is guarded by its
         * own lock because the reader thread fills it.
         */
        final ByteArrayOutputStream fromApp = new ByteArrayOutputStream();

        Partner(BluetoothSocket socket) {
            toApp = shadowOf(socket).getInputStreamFeeder();
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            // A thread copies the app's output into fromApp until the stream ends or fails, so the
            // app's writes are drained as they come. Being a daemon, it does not keep the JVM
            // alive.
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    // The loop goes on while read returns bytes; -1 at the end of the stream stops
                    // it.
                    for (int n; (n = sink.read(buffer)) > 0; ) {
                        synchronized (fromApp) {
                            fromApp.write(buffer, 0, n);
                        }
                    }
                } catch (IOException ignored) {
                    // the link closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Waits for the app's next whole message (a JSON array ending in "__END__"). */
        JSONArray receive() throws Exception {
            // Splits at the first "__END__": the text before it is parsed as the message, and the
            // text after it stays in fromApp for the next receive. For example, A__END__B returns
            // A's array and leaves B. The 7 is the length of the marker.
            AppRun.waitUntil("a message from the app", () -> text().contains("__END__"));
            String message = text();
            synchronized (fromApp) {
                // The reset and the rewrite happen under the lock, so the reader thread's writes
                // do not interleave with them.
                fromApp.reset();
                fromApp.write(message.substring(message.indexOf("__END__") + 7).getBytes(StandardCharsets.UTF_8));
            }
            return new JSONArray(message.substring(0, message.indexOf("__END__")));
        }

        void send(JSONArray message) throws IOException {
            // Appends the marker the app splits messages on, then flushes so the bytes reach the
            // app at once.
            toApp.write((message + "__END__").getBytes(StandardCharsets.UTF_8));
            toApp.flush();
        }

        /**
         * Decodes a snapshot of every buffered byte as UTF-8 while holding the lock.
         */
        private String text() {
            synchronized (fromApp) {
                return new String(fromApp.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
