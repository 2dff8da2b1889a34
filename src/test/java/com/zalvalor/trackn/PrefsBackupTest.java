package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * At login the app backs up its server address history to the cloud under the device's
 * id; after the app's data is wiped, the next launch restores it and offers the server again,
 * keeping the privacy agreement given on that launch.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsBackupTest extends ServerTest {

    static final String DEVICE = "5e1f0c2a9b7d3e41";

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void serverAddressComesBackAfterTheAppDataIsWiped() throws Exception {
        String address = "127.0.0.1:" + server.getPort();
        LoginProcessActivity activity = AppRun.launch();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);
        AppRun.login(activity, server, "DL1001", "trucker1");
        AppRun.waitUntil("the safety caution", () -> activity.getFragmentManager().findFragmentByTag("txn_tag") != null);
        AppRun.click(((DialogFragment) activity.getFragmentManager().findFragmentByTag("txn_tag")).getDialog().findViewById(R.id.btnAgree));
        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);

        for (String prefs : new String[]{"serveraddreshistory", "logindata", "loginFragmentName"}) {
            AppRun.app().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        LoginProcessActivity again = AppRun.launch();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);

        AppRun.waitUntil("the restored address", () -> address.equals(((EditText) again.findViewById(R.id.f_server_address)).getText().toString()));
        assertEquals(address, AppRun.app().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE).getString("serverAddressText", ""));
        // the restore keeps the privacy agreement just given on this phone
        assertEquals("1", AppRun.app().getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE).getString("isPrivacyAgreed", ""));
    }
}
