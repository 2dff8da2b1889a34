/*
 * Tests the receiving side of a swap. Job J-201 is assigned at the server to truck 4 and marked
 * picked up. The driver logs in, chooses to receive and grants discoverability, and the test
 * connects TRK004 to the app's listening socket. The partner sends the job with a control object,
 * and the offer dialog is checked and accepted. The test then reads the app's answer, the driver
 * declines to send jobs back, and the job list ends with three groups. The Partner helper from the
 * sending test carries both directions of the link.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.pm.PackageManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The receiving side: the driver makes the phone discoverable, another driver's phone
 * (played through Robolectric's Bluetooth shadows) connects and offers a job, the driver accepts
 * it and the job joins the job list.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapJobsReceiveTest extends ServerTest {

    /**
     * Unlike in the sending test, this device is not added to the bonded devices; it reaches the
     * app by connecting to its listening socket.
     */
    BluetoothDevice partner;

    @Before
    public void setUp() throws Exception {
        server.setSetting("job_swap_enabled", "1");
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        partner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(partner).setName("TRK004");
    }

    @Test
    public void driverAcceptsAJobOfferedByAnotherTruck() throws Exception {
        // the other truck carries J-201, already picked up
        String offered = server.assignJob(new JSONObject().put("job_Number", "J-201").put("truckId", "4").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201").put("customerContactId", "21")
                .put("Customer_LocationId", "212").put("status_pickup", "1")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", "2001").put("itemID", "502").put("itemWeight", "8"))));
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_job_swap));
        AppRun.clickInLatestDialog(R.id.btn_recieve_swap);
        SwapJobsActivity swap = AppRun.open(SwapJobsActivity.class, shadowOf(jobList).getNextStartedActivity());

        // the driver lets the phone be discoverable; it then listens for the other phone
        ShadowActivity.IntentForResult discoverable = shadowOf(swap).getNextStartedActivityForResult();
        // Receiving starts with a request to make the phone discoverable, which must be the next
        // activity started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        // For this request the result code is the discoverable duration in seconds, so 3600 counts
        // as granted. After that the app has a listening thread.
        shadowOf(swap).receiveResult(discoverable.intent, 3600, null);
        AppRun.idle();
        BluetoothConnectivity link = BluetoothConnectivity.getInstance(swap);
        // The listening socket is private to the connect thread, so it is read by reflection to
        // let the partner connect through it.
        BluetoothServerSocket listener = ReflectionHelpers.getField(link.serverConnectThread, "serverSocket");
        // deviceConnected hands the partner's connection to the app's listening socket and returns
        // a socket, which Partner wraps for the test's side.
        SwapJobsBluetoothTest.Partner other = new SwapJobsBluetoothTest.Partner(shadowOf(listener).deviceConnected(partner));
        // deviceConnectThread being set shows that the app has taken the connection.
        AppRun.waitUntil("the link", () -> link.deviceConnectThread != null);
        assertEquals("Connected To TRK004", ((TextView) swap.findViewById(R.id.tv_inidicator_rec)).getText().toString());

        // Offers J-201 as the server holds it, followed by a control object with token 8 and the
        // other truck's details.
        other.send(new JSONArray().put(server.job(offered)).put(new JSONObject().put("MESSAGE_TOKEN", "8").put("driverId", "8")
                .put("truckId", "4").put("driverName", "Alex Ng").put("truckCapacity", "14000").put("swapLegMode", "1")));
        // The offer counts as arrived once the latest dialog has an accept button.
        AppRun.waitUntil("the offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        // the offered job shows its supplier's company above the pickup address
        RecyclerView offer = ShadowDialog.getLatestDialog().findViewById(R.id.rl_avail_swap_job);
        AppRun.layOut(offer);
        JSONObject job = server.job(offered);
        // The expected text is the supplier company, then a newline, then the pickup address.
        assertEquals(job.getString("supplierCompany") + "\n" + job.getString("pickup_address"),
                ((TextView) offer.getChildAt(0).findViewById(R.id.pickup_address)).getText().toString());
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept));

        // The app's answer carries token 5, the accepted job id and this truck's id, 3.
        JSONObject answer = other.receive().getJSONObject(0);
        assertEquals("5", answer.getString("MESSAGE_TOKEN"));
        assertEquals(offered, answer.getString("JobIds"));
        assertEquals("3", answer.getString("truckId"));

        // asked whether to send jobs back, the driver says no and ends the swap
        AppRun.waitUntil("the question", () -> "SwapPickUpJobsFragment".equals(SwapHelper.getInstance().curFragmentName));
        // Declining to send jobs back and confirming with txtOk ends the swap, after which the app
        // sends a message with token 9.
        AppRun.click(swap.findViewById(R.id.btn_no));
        AppRun.clickInLatestDialog(R.id.txtOk);
        assertEquals("9", other.receive().getJSONObject(0).getString("MESSAGE_TOKEN"));
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        // J-201 has joined the truck's jobs, making three groups in the list.
        assertEquals(3, jobs.getExpandableListAdapter().getGroupCount());
    }
}
