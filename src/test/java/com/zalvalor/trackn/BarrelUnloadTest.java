/*
 * Plays the truck's barrel sensor against the delivery flow. The test turns on the BLE unloader
 * for truck 3 with this sensor's address and turns off job 101's pop and pod steps. It then loads
 * the job and waits for the app's scan to start. advertise hands a scan result carrying a drum
 * state to each registered callback, and shown reports which delivery step is on screen after each
 * reading. Finally the queued calls are sent, and the barrel log entries and job statuses the
 * server received are checked.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobDeliverAddressFragment;
import com.zalvalor.job.JobDeliverBarelUnloadFragment;
import com.zalvalor.job.JobDeliverItemFragment;
import com.zalvalor.job.JobDeliverStartFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The truck's barrel sensor (a BLE advertiser) drives the unload at the drop-off. */
@RunWith(RobolectricTestRunner.class)
public class BarrelUnloadTest extends ServerTest {

    /**
     * The sensor's Bluetooth address, set on the truck as its ble_identifier and used as the
     * advertising device, so the readings come from the truck's own sensor.
     */
    static final String SENSOR = "C4:7C:8D:6A:11:22";

    @Test
    public void barrelSensorReadingsDriveTheUnloadAndAreLogged() throws Exception {
        server.setSetting("ble_unloader", "1");
        server.updateTruck("3", new JSONObject().put("truck_ble_unloader", "1").put("ble_identifier", SENSOR));
        // With pop and pod off, the flow reaches the deliver-address step right after loading, as
        // asserted below.
        server.updateJob("101", new JSONObject().put("pop_enabled", "0").put("pod_enabled", "0"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);
        AppRun.click(doJob.findViewById(R.id.btn_load_truck));
        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        AppRun.click(doJob.findViewById(R.id.btn_select_all));
        AppRun.click(doJob.findViewById(R.id.btn_next));
        assertTrue(shown(doJob) instanceof JobDeliverAddressFragment);
        // The app starts its LE scan by itself; advertising before a callback is registered would
        // reach nothing.
        AppRun.waitUntil("the sensor scan", () -> !scans().isEmpty());

        // drum turning on the way, then emptied at the drop-off: the app moves on by itself
        advertise(1);
        // Drum state 1 on the way leaves the address step in place; only a 2 moves it on.
        assertTrue(shown(doJob) instanceof JobDeliverAddressFragment);
        advertise(2);
        assertTrue(shown(doJob) instanceof JobDeliverStartFragment);
        advertise(2);
        // A second 2 moves on once more, to the barrel unload step.
        assertTrue(shown(doJob) instanceof JobDeliverBarelUnloadFragment);
        advertise(1);
        assertTrue(shown(doJob) instanceof JobDeliverItemFragment);

        // Readings are queued rather than sent at once; this runs the upload passes now instead of
        // waiting for the service's ten-second round.
        AppRun.sendQueuedCalls();
        List<JSONObject> readings = server.calls("/api/updateBarrelSensorData.php");
        // Four advertisements give three log entries: one for state 1 opened, then closed, and one
        // for state 2 opened.
        assertEquals(3, readings.size());
        assertEquals("0 1 101", reading(readings.get(0)));
        assertEquals("1 1 101", reading(readings.get(1)));
        // the closing entry names the log the opening one got
        assertEquals("", readings.get(0).getString("logId"));
        assertFalse(readings.get(1).getString("logId").isEmpty());
        assertEquals("0 2 101", reading(readings.get(2)));
        // 12 is the byte right after the drum state in the advertised record.
        assertEquals("12", readings.get(2).getString("barrellRotationCountLow"));
        List<String> statuses = new ArrayList<>();
        for (JSONObject call : server.calls("/api/job_change_status2.php")) {
            statuses.add(call.getString("status"));
        }
        // containsAll ignores order and extra statuses; the message shows the full list if one is
        // missing.
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList("60", "11", "12")));
    }

    /** A barrel log entry as "type drumState job" (type 0 opens a log, 1 closes it). */
    private static String reading(JSONObject call) throws Exception {
        return call.getString("type") + " " + call.getString("drumState") + " " + call.getString("idJobCustomer");
    }

    static Set<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The sensor advertises its drum state in its manufacturer data. */
    static void advertise(int drumState) {
        // A single advertising structure: the length 8, the type 0xFF for manufacturer-specific
        // data, and then the drum state as the first data byte; the remaining bytes are the same
        // for every reading.
        byte[] record = {8, (byte) 0xFF, (byte) drumState, 12, 0, 30, 0, 5, 0};
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR),
                ScanRecord.parseFromBytes(record), -60, System.nanoTime());
        // Each callback the app registered gets the result; idle then runs whatever the app posts
        // to the main looper in response.
        for (ScanCallback callback : scans()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        AppRun.idle();
    }

    /**
     * The step DoJob is showing now, taken from its fragment container.
     */
    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
