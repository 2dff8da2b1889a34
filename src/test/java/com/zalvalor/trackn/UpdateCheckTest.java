package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The login screen compares the installed version with the one on the app's store page
 * and offers the update. The store page can't be reached here, so a page on this machine stands in
 * for it: the app's own reading of the page (Jsoup) and its comparison and dialog run as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    HttpServer store;
    String storeVersion;

    @Before
    public void setUp() throws Exception {
        store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/store/apps/details", exchange -> {
            ShadowStoreHost.asked = exchange.getRequestURI().toString();
            // the listing's "additional information" rows: updated, installs, current version
            byte[] page = ("<html><body><div class=\"hAyfc\"><div>Updated</div><span class=\"htlgb\">March 2, 2025</span></div>"
                    + "<div class=\"hAyfc\"><div>Installs</div><span class=\"htlgb\">1,000+</span></div>"
                    + "<div class=\"hAyfc\"><div>Current Version</div><span class=\"htlgb\">" + storeVersion + "</span></div>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        store.start();
        ShadowStoreHost.base = "http://127.0.0.1:" + store.getAddress().getPort();
        ShadowStoreHost.asked = null;
        AppRun.prepareDevice();
    }

    @After
    public void tearDown() {
        store.stop(0);
    }

    @Test
    public void newerVersionOnTheStoreIsOffered() {
        storeVersion = "3.137.0";
        AppRun.launch();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);

        AppRun.waitUntil("the update offer", () -> updateOffer() != null);
        assertEquals("/store/apps/details?id=com.zalvalor.trackn&hl=en", ShadowStoreHost.asked);
        AlertDialog offer = updateOffer();
        AppRun.click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent market = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.zalvalor.trackn", market.getDataString());
    }

    @Test
    public void sameVersionOnTheStoreOffersNothing() {
        storeVersion = "3.136.5";
        askAgainAndSeeNoOffer();
        assertEquals("/store/apps/details?id=com.zalvalor.trackn&hl=en", ShadowStoreHost.asked);
    }

    @Test
    public void olderMajorVersionWithMorePartsOffersNothing() {
        storeVersion = "2.136.5.1";
        askAgainAndSeeNoOffer();
    }

    /** The driver asks again with "check for update": nothing newer, so the button goes and nothing is offered. */
    private static void askAgainAndSeeNoOffer() {
        LoginProcessActivity activity = AppRun.launch();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);

        View checkForUpdate = activity.findViewById(R.id.btn_update);
        AppRun.click(checkForUpdate);
        AppRun.waitUntil("the answer", () -> checkForUpdate.getVisibility() == View.GONE);
        assertNull(updateOffer());
    }

    private static AlertDialog updateOffer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "Update!".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }
}
