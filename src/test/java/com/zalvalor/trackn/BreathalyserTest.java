/*
 * Plays both the breathalyser over BLE and the front camera, so the breath test at login runs end
 * to end under Robolectric. setUp turns on bac_enabled, grants the camera and Bluetooth
 * permissions and enables BLE. loginToBreathTest logs in, picks a truck, feeds a scan result and
 * builds the device's GATT service until the screen says Connected; it fills the gatt and results
 * fields. blow then opens the camera screen, fires its surface callbacks and sends result packets
 * through notifyPacket, which frames each payload and calls the app's GATT callback. The two tests
 * differ only in the reading given to blow.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The breathalyser test at login. The test plays the breathalyser, a "SmartBreathalyzer"
 * BLE device (service FFA0: commands written to FFA1, results notified on FFA2), and the phone's
 * front camera; the reading and the face photo go to the server, which lets the driver on or logs
 * the driver out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BreathalyserTest.ShadowFrontCamera.class)
public class BreathalyserTest extends ServerTest {

    /**
     * These UUIDs use the Bluetooth base form; NOTIFY_CONFIG is the standard client characteristic
     * configuration descriptor, which a client writes to turn notifications on.
     */
    static final UUID SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
    static final UUID COMMAND = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
    static final UUID RESULTS = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by loginToBreathTest and read by blow and notifyPacket, so those two need
     * loginToBreathTest to have run first in the same test.
     */
    BluetoothGatt gatt;
    BluetoothGattCharacteristic results;

    @Before
    public void setUp() throws Exception {
        server.setSetting("bac_enabled", "1");
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Declares BLE and a camera present on the device, alongside the permissions granted
        // above.
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void soberDriverPassesOnToTheOdometer() throws Exception {
        LoginProcessActivity activity = loginToBreathTest();

        // Zero for both reading bytes gives the 0.0 shown in the dialog below.
        blow(activity, 0x00, 0x00);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Blood Alcohol Limit is 0.0", shadowOf(result).getMessage().toString());
        AppRun.click(result.getButton(AlertDialog.BUTTON_NEGATIVE));

        AppRun.waitUntil("the odometer step", () -> activity.getFragmentManager().findFragmentByTag("OdometerVerifyFragment") != null);
        // The first upload records a pass, the reading as text and the session id the app stored
        // in its logindata preferences.
        JSONObject upload = server.calls("/api/check_driver_bac_limit.php").get(0);
        assertEquals("Pass", upload.getString("bac_status"));
        assertEquals("0.0", upload.getString("bac_result"));
        assertEquals(activity.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("driver_session_id", ""), upload.getString("driver_session_id"));
    }

    @Test
    public void driverOverTheLimitIsLoggedOut() throws Exception {
        LoginProcessActivity activity = loginToBreathTest();

        // 0x01F4 = 500, that is a BAC of 0.05
        blow(activity, 0x01, 0xF4);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not fit to drive"));

        // Failing ends in a logout that finishes the activity, so the wait ends once it is
        // finishing.
        AppRun.waitUntil("the logout to close the app", activity::isFinishing);
        assertEquals(1, server.calls("/api/logout.php").size());
        assertEquals("Fail", server.calls("/api/check_driver_bac_limit.php").get(0).getString("bac_status"));
        // The default of true makes the check fail, not pass, if login_status is missing.
        assertFalse(activity.getSharedPreferences("logindata", Context.MODE_PRIVATE).getBoolean("login_status", true));
    }

    /** Logs in, picks the truck and connects the breathalyser, up to "Connected". */
    private LoginProcessActivity loginToBreathTest() {
        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        AppRun.agreeToCaution(activity);
        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
        ListView trucks = activity.findViewById(R.id.listVehicle);
        // Idling lets the truck list fill before row 0 is taken from its adapter.
        AppRun.idle();
        AppRun.click(trucks.getAdapter().getView(0, null, trucks));
        // Waits until the breath fragment is resumed as well as added, before the test feeds it a
        // device.
        AppRun.waitUntil("the breath test", () -> {
            Fragment shown = activity.getFragmentManager().findFragmentByTag("BacTrackFragment");
            return shown != null && shown.isResumed();
        });

        // the breathalyser advertises, the app connects to it and finds its service
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(device).setName("SmartBreathalyzer");
        // Each registered LE scan callback gets the device with RSSI -48 and an empty scan record,
        // so only the name set above marks it as the breathalyser.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -48, new byte[0]);
        }
        // 600 ms of idle time lets the app's connection attempt run before the first GATT opened
        // on the device is read.
        AppRun.idleFor(600);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service mirrors the device: FFA1 writable for commands, FFA2 readable and notifying,
        // with the configuration descriptor attached to FFA2.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        results = new BluetoothGattCharacteristic(RESULTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        results.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(results);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        // Lets the app's request for notifications on FFA2 succeed in the shadow.
        shadowGatt.allowCharacteristicNotification(results);
        // Reports the link as up to the app's callback, and the app then works with the services
        // added above.
        shadowGatt.notifyConnection(device.getAddress());
        AppRun.idle();
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.txt_status)).getText().toString());
        return activity;
    }

    /**
     * Starts the test: the front camera opens and asks the breathalyser for the countdown, which
     * it runs through to the reading (two bytes, in ten-thousandths).
     */
    private void blow(LoginProcessActivity activity, int high, int low) {
        AppRun.click(activity.findViewById(R.id.btnStartTracking));
        // The start button opens CameraActivity for a result; the test builds that activity itself
        // from the captured intent.
        ShadowActivity.IntentForResult cameraStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cameraStart.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraStart.intent).setup().get();
        SurfaceView preview = camera.findViewById(R.id.camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so each registered callback is told
        // here that the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the camera screen asked the breathalyser to start its countdown
        assertArrayEquals(new byte[]{2, 0x72, 0x03, (byte) 0xe0}, Arrays.copyOf(shadowOf(gatt).getLatestWrittenBytes(), 4));

        // Four packets begin with 0x81 and carry 1 to 4 as their second byte; by the fourth the
        // camera screen has taken its photo and is finishing.
        notifyPacket(0x81, 1, 0, 0, 3);
        notifyPacket(0x81, 2);
        notifyPacket(0x81, 3);
        notifyPacket(0x81, 4);
        assertTrue("the photo was taken while blowing", camera.isFinishing());
        // The camera's OK result is delivered to the login activity by hand, because the camera
        // activity was built outside its launch.
        shadowOf(activity).receiveResult(cameraStart.intent, Activity.RESULT_OK, null);
        notifyPacket(0x81, 5, high, low);
    }

    /** The breathalyser notifies a framed packet (STX, payload, ETX) on the results characteristic. */
    private void notifyPacket(int... payload) {
        // Each packet is 20 bytes: 2 at index 0, the payload from index 1, then 0xe0, then zeros.
        // For example, (0x81, 1, 0, 0, 3) gives 2, 0x81, 1, 0, 0, 3, 0xe0 and thirteen zeros. More
        // than 18 payload values runs past the array.
        byte[] packet = new byte[20];
        packet[0] = 2;
        for (int i = 0; i < payload.length; i++) {
            packet[i + 1] = (byte) payload[i];
        }
        packet[payload.length + 1] = (byte) 0xe0;
        // The value is stored on the characteristic as well as passed in the callback, so code
        // that reads either one sees the packet.
        results.setValue(packet);
        // The four-argument callback form is used, passing the packet bytes along with the
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, results, packet);
        AppRun.idle();
    }

    /** The phone's front camera: its picture is a plain JPEG frame. */
    @Implements(Camera.class)
    public static class ShadowFrontCamera extends ShadowCamera {
        /**
         * Instead of capturing, this hands the jpeg callback a 640 by 480 dark grey frame
         * compressed at quality 90; the shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
