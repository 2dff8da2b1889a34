/*
 * Creates an inventory-return job through InventoryParent and checks what it sends. The
 * StreetGeocoder shadow stands in for the platform geocoder: it returns one yard address, or
 * nothing when its static flag is set. setUp clears that flag and turns on the inventory settings.
 * The test waits for the truck's place to be saved with the ad-hoc account's id, then picks a
 * customer and an address from server suggestions, confirms a quantity on the first item and
 * submits. It then checks the job call's ids and item. A second visit with the flag on expects a
 * warning toast and no new location call.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.AddJobModule.model.ContactModel;
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel;
import com.zalvalor.InnerModules.inventoryMoudle.InventoryParent;
import com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn.InventoryReturnFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * With the inventory module on, a driver returns inventory from the ad-hoc account's
 * place where the truck stands (its address saved on the server) to a customer: a job is created
 * with the pickup already done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InventoryReturnTest.StreetGeocoder.class)
public class InventoryReturnTest extends ServerTest {

    /** The phone's geocoder service: the truck stands at the yard, unless nothing is found there. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static so the test can switch it between visits. setUp clears it, so each test starts
         * with the yard being found.
         */
        static boolean nothingFound;

        /**
         * Robolectric runs this instead of Geocoder.getFromLocation. It echoes the given
         * coordinates back, so whatever position the app asks about is answered with this street.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (nothingFound) {
                // An empty list, not null, is how "no place found" is modelled here.
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "1 Yard Road, Alexandria NSW 2015, Australia");
            address.setSubThoroughfare("1");
            address.setThoroughfare("Yard Road");
            address.setLocality("Alexandria");
            address.setAdminArea("NSW");
            address.setPostalCode("2015");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        StreetGeocoder.nothingFound = false;
        // These settings are in place before login in each test. The account id "30" and item id
        // 501 reappear below as ContactId, SupplierId and ItemId.
        server.setSetting("inventory", "1");
        server.setSetting("adhocAccount", new JSONObject().put("Account", "Metro Civil").put("ID", "30").toString());
        server.setSetting("inventoryCustomFields", new JSONArray().put(new JSONObject().put("Description", "Hire pallet")
                .put("kgperunit", "25").put("customFieldId", "4").put("itemId", "501")).toString());
    }

    @Test
    public void driverReturnsInventoryToACustomer() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        // The main menu opens as a dialog. Its return entry starts InventoryParent, which
        // AppRun.open builds from the intent the job list started.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_iv_return));
        InventoryParent inventory = AppRun.open(InventoryParent.class, shadowOf(jobList).getNextStartedActivity());

        // The place is saved in the background. The wait polls the fragment's static instance
        // until its supplier location is set.
        AppRun.waitUntil("the truck's place saved", () -> InventoryReturnFragment.instance.getSupplierLocationModel() != null);
        List<JSONObject> saved = server.calls("/api/allotrac/location.php");
        assertEquals("30", saved.get(0).getString("ContactId"));
        assertEquals("1 Yard Road", saved.get(0).getString("Address"));

        AutoCompleteTextView customer = inventory.findViewById(R.id.actv_cust_name);
        // The field gets focus before the partial name is typed. pick then waits for the server's
        // suggestions to include the full name.
        customer.requestFocus();
        customer.setText("Harb");
        pick(customer, "Harbour Builders");
        AutoCompleteTextView place = inventory.findViewById(R.id.actv_cust_address);
        // No text is typed into the address field; the click alone is followed by the suggestions
        // that pick waits for.
        AppRun.click(place);
        pick(place, "88 Pier Street, Pyrmont NSW 2009");

        RecyclerView items = inventory.findViewById(R.id.ehrv_inventory_item);
        // The RecyclerView has no child rows until it is laid out. After layOut, getChildAt(0) is
        // the first item row.
        AppRun.layOut(items);
        View row = items.getChildAt(0);
        ((EditText) row.findViewById(R.id.edt_item_quantity)).setText("3");
        // The row's quantity is confirmed before the whole return is submitted.
        AppRun.click(row.findViewById(R.id.btn_inv_confirm));
        AppRun.click(inventory.findViewById(R.id.btn_submit));

        // The screen finishes once the job has been sent, so isFinishing marks the point where the
        // job call can be read.
        AppRun.waitUntil("the return job", () -> inventory.isFinishing());
        JSONObject sent = server.calls("/api/allotrac/job.php").get(0);
        assertEquals("return_inventory", sent.getString("returnDeliveryJob"));
        assertEquals("1", sent.getString("PickupCompleted"));
        assertEquals("30", sent.getString("SupplierId"));
        // The job must point at the location id the app received when it saved the truck's place,
        // not at a fixed value.
        assertEquals(InventoryReturnFragment.instance.getSupplierLocationModel().getLocationId(), sent.getString("SupplierLocationId"));
        assertEquals("21", sent.getString("CustomerId"));
        assertEquals("211", sent.getString("CustomerLocationId"));
        JSONObject item = new JSONArray(sent.getString("Items")).getJSONObject(0);
        // ItemId is compared as the number 501, taken from the inventoryCustomFields setting,
        // while Quantity is read as the typed string.
        assertEquals(501, item.getInt("ItemId"));
        assertEquals("3", item.getString("Quantity"));

        // where the geocoder names no place, the driver is told and nothing is saved
        StreetGeocoder.nothingFound = true;
        // Baseline count before the second visit. An unchanged count afterwards shows that no
        // location was saved.
        int locationCalls = count("/api/allotrac/location.php");
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_iv_return));
        // The same job list starts a second InventoryParent. It must geocode again, and this time
        // gets the empty result.
        AppRun.open(InventoryParent.class, shadowOf(jobList).getNextStartedActivity());
        AppRun.waitUntil("the address warning", () -> "Address not found for this location Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(locationCalls, count("/api/allotrac/location.php"));
    }

    /** Waits for the server's suggestions, drops the list down (Robolectric's windows never show) and taps the named one. */
    private static void pick(AutoCompleteTextView field, String wanted) {
        // Suggestions arrive asynchronously. The wait polls the adapter until the wanted entry
        // appears, since -1 means "not yet".
        AppRun.waitUntil("suggestions for " + wanted, () -> indexOf(field, wanted) >= 0);
        field.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int position = indexOf(field, wanted);
        // performItemClick needs a row view, so one is built from the adapter. The same position
        // is passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Lets the handlers run that the selection posted before the next step reads the screen.
        AppRun.idle();
    }

    /**
     * The customer field's adapter holds ContactModel items, matched by name. Any other item is
     * read as a LocationModel and matched by address.
     */
    private static int indexOf(AutoCompleteTextView field, String wanted) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            Object item = field.getAdapter().getItem(i);
            String shown = item instanceof ContactModel ? ((ContactModel) item).getContactName()
                    : ((LocationModel) item).getLocationAddress();
            if (shown.equals(wanted)) {
                return i;
            }
        }
        return -1;
    }
}
