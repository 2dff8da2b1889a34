/*
 * Turns the document PIN setting on at the server, logs in, and walks the PIN screen. A
 * three-digit PIN is refused with a toast; a four-digit one is saved and the login goes on to the
 * truck list. The PIN is then checked twice: in the logindata preferences and in the details a
 * second login returns.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** With document access behind a PIN, a driver without one creates it during the login. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPinTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("docAccessibiltyPinState", "1");
    }

    @Test
    public void driverCreatesDocumentPinDuringLogin() throws Exception {
        LoginProcessActivity activity = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        AppRun.agreeToCaution(activity);
        // The fragment is found by tag and must be resumed, not just added, before its views are
        // used.
        AppRun.waitUntil("the PIN screen", () -> {
            Fragment shown = activity.getFragmentManager().findFragmentByTag("DriverPinFragment");
            return shown != null && shown.isResumed();
        });

        EditText pin = activity.findViewById(R.id.et_otp);
        pin.setText("123");
        AppRun.click(activity.findViewById(R.id.btn_save));
        assertEquals("Pin Is Required", ShadowToast.getTextOfLatestToast());

        // The same field is reused after the refused attempt, and this value is the one both
        // stores must hold.
        pin.setText("4821");
        AppRun.click(activity.findViewById(R.id.btn_save));
        AppRun.waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
        assertEquals("4821", activity.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("driverCurrentPin", ""));
        assertEquals("4821", AppRun.loginOnOtherPhone(server, "1").getJSONObject("Details").getString("driverCurrentPin"));
    }
}
