package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

/**
 * From the job list's menu a driver adds a job, picking the supplier, customer, their
 * addresses and a product from the server's suggestions; the job is created on the server for
 * the driver's truck and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddJobTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Sets the add_jobs server setting before each test, so it is in place before the login
        // done in the test body.
        server.setSetting("add_jobs", "1");
    }

    @Test
    public void driverAddsAJobThatShowsInTheJobList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_button));
        // The menu's add button starts an activity; getNextStartedActivity takes that intent, and
        // open builds and resumes AddJobActivity from it.
        AddJobActivity addJob = AppRun.open(AddJobActivity.class, shadowOf(jobList).getNextStartedActivity());

        pick(addJob.actvSupplierName, "North", "Northside Quarry");
        // The address fields get no typing: a click on the field comes before pick, which is given
        // null and only waits for the addresses.
        AppRun.click(addJob.actvSupAddress);
        pick(addJob.actvSupAddress, null, "12 Quarry Lane, Ryde NSW 2112");
        pick(addJob.actvCustName, "Harb", "Harbour Builders");
        AppRun.click(addJob.actvCustAddress);
        pick(addJob.actvCustAddress, null, "5 Quay Road, Balmain NSW 2041");
        pick(addJob.actvItem, "Road", "Road Base");
        // Picking a product brings up a quantity dialog; its Done action submits 7.5, which the
        // Items check below expects.
        EditText quantity = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_add_quantity);
        quantity.setText("7.5");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.click(addJob.btnSave);

        AppRun.waitUntil("the job to be created", () -> addJob.isFinishing());
        List<JSONObject> created = server.calls("/api/allotrac/job.php");
        assertEquals(1, created.size());
        JSONObject sent = created.get(0);
        // These are the server's ids for the names picked above; 3 is the truck chosen at login,
        // the first one in the list.
        assertEquals("20", sent.getString("SupplierId"));
        assertEquals("201", sent.getString("SupplierLocationId"));
        assertEquals("21", sent.getString("CustomerId"));
        assertEquals("212", sent.getString("CustomerLocationId"));
        assertEquals("3", sent.getString("assignTruckId"));
        // Items arrives as a JSON array inside a string, so it is parsed again; Road Base has item
        // id 502.
        JSONObject item = new JSONArray(sent.getString("Items")).getJSONObject(0);
        assertEquals(502, item.getInt("ItemId"));
        assertEquals("7.5", item.getString("Quantity"));

        AppRun.click(jobList.findViewById(R.id.btn_refresh));
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        AppRun.waitUntil("the new job in the list", () -> jobs.getExpandableListAdapter().getGroupCount() == 3);
    }

    /** Types into the field (unless null), waits for the server's suggestions and picks the named one. */
    private static void pick(AutoCompleteTextView field, String typed, String wanted) {
        if (typed != null) {
            field.requestFocus();
            field.setText(typed);
        }
        // Suggestions come from a background request, so this waits until a matching row is in the
        // adapter, or fails at waitUntil's timeout.
        AppRun.waitUntil("suggestions for " + wanted, () -> indexOf(field, wanted) >= 0);
        // Robolectric's windows never turn visible, so the list is dropped down as the framework
        // does once the suggestions are in
        field.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int position = indexOf(field, wanted);
        // The row view is built from the adapter because the popup is never drawn; the position
        // also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.idle();
        // For example, typing North must leave Northside Quarry in the field; the field's actual
        // text is the failure message.
        assertTrue(field.getText().toString(), field.getText().toString().contains(wanted));
    }

    /**
     * Returns the first adapter position whose description contains wanted, or -1 when none does.
     */
    private static int indexOf(AutoCompleteTextView field, String wanted) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (describe(field.getAdapter().getItem(i)).contains(wanted)) {
                return i;
            }
        }
        return -1;
    }

    private static String describe(Object item) {
        if (item instanceof com.zalvalor.InnerModules.AddJobModule.model.ContactModel) {
            return ((com.zalvalor.InnerModules.AddJobModule.model.ContactModel) item).getContactName();
        } else if (item instanceof com.zalvalor.InnerModules.AddJobModule.model.LocationModel) {
            return ((com.zalvalor.InnerModules.AddJobModule.model.LocationModel) item).getLocationAddress();
        } else if (item instanceof com.zalvalor.InnerModules.AddJobModule.model.AddItemModel) {
            return ((com.zalvalor.InnerModules.AddJobModule.model.AddItemModel) item).getItemDescription();
        }
        // Any other kind of item gives an empty string, which never contains a non-empty wanted.
        return "";
    }
}
