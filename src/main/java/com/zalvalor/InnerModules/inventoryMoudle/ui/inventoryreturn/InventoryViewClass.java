/*
 * Holds the widgets and shared helpers for an inventory-return screen, looking each one up from a
 * supplied root view. The constructor binds the views and gets the helper, request and preference
 * singletons. initData must run after the constructor because it uses those fields. It shows or
 * hides the ad hoc comments section according to the tag, fills in a missing device id, and
 * requests an OAuth token when none is stored.
 */
package com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterJobInventoryReturnItem;
import com.zalvalor.adapters.ItemReturnAddressAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;
import com.zalvalor.util.ExpandableHeightRecyclerView;
import com.zalvalor.util.TruckEditText;

import pl.sly.dynamicautocomplete.DynamicAutoCompleteTextView;

public class InventoryViewClass {
    Activity _activity;
    public ItemReturnAddressAdapter adapterItemReturnAddress;
    public Button btnSelectAll, btnClearAll;
    public ImageButton btnAddAddress;
    public TextView txtContactName, txtContactAddTitle, txtContactAddress;
    public LinearLayoutManager llm;
    public AdapterJobInventoryReturnItem adapterJobInventoryReturnItem;
    /**
     * Screen tag passed in by the caller. initData compares it with invRetFrag to decide whether
     * the ad hoc comments layout is shown.
     */
    String actTag;
    public ExpandableHeightRecyclerView ehrvInventoryItem;
    public ExpandableHeightListView ehlvLocationDetail;
    public DynamicAutoCompleteTextView actvCustName, actvCustAddress;
    public ProgressBar pbCustName, pbCustAddress;
    public TruckEditText etComments;
    public RelativeLayout adHocCommentsLayout;
    public SharedPreferences loginPreferences;
    public MyHelper myHelper;
    public Request request;

    /**
     * Each findViewById returns null when the id is not in v's hierarchy, so v must be the
     * inflated inventory-return layout for these fields to be usable.
     */
    InventoryViewClass(View v, String tag, Activity activity){
        actTag = tag;
        _activity = activity;
        btnSelectAll = v.findViewById(R.id.btn_select_all);
        btnClearAll = v.findViewById(R.id.btn_unselect_all);
        btnAddAddress = v.findViewById(R.id.btn_add_address);
        txtContactName = v.findViewById(R.id.txt_contact_name);
        txtContactAddTitle = v.findViewById(R.id.contact_ad_title);
        txtContactAddress = v.findViewById(R.id.txt_contact_address);
        ehrvInventoryItem = v.findViewById(R.id.ehrv_inventory_item);
        ehlvLocationDetail = v.findViewById(R.id.ehlv_location_detail);
        actvCustName = v.findViewById(R.id.actv_cust_name);
        actvCustAddress = v.findViewById(R.id.actv_cust_address);
        pbCustName = v.findViewById(R.id.pb_cust_name);
        pbCustAddress = v.findViewById(R.id.pb_cust_address);
        etComments = v.findViewById(R.id.etv_comments);
        adHocCommentsLayout = v.findViewById(R.id.comment_lay_adhoc);
        llm = new LinearLayoutManager(_activity);
        myHelper = MyHelper.getInstance(_activity);
        // These are the same logindata preferences the receivers read. initData uses their
        // access_token, licence and password entries.
        loginPreferences = _activity.getSharedPreferences("logindata", Activity.MODE_PRIVATE);
        request = Request.getInstance(_activity);
    }

    public  void initData(){
        // matches takes a regex, but with this literal it succeeds only when the tag is exactly
        // invRetFrag. That path also records the current fragment name in the global AppConstants.
        if(actTag.matches("invRetFrag")) {
            adHocCommentsLayout.setVisibility(View.VISIBLE);
            AppConstants.curFragmentName = "InventoryReturnFragment";
        }else{
            adHocCommentsLayout.setVisibility(View.GONE);
        }
        actvCustAddress.setTag("Customer_inventory_activity");
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The device id lives on the shared MyHelper instance, so it is read from Settings only
        // while udid is still empty.
        if(myHelper.udid.matches("")){
            myHelper.udid = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // When no access token is stored, a token request is sent with the saved licence and
        // password. Missing entries are passed as empty defaults.
        if(loginPreferences.getString("access_token", "").matches("")){
            request.getOAuthToken(loginPreferences.getString("licence", ""), loginPreferences.getString("password",""), "InventoryReturnActivity", false);
        }

        myHelper.hideKeyBoard(etComments, "1");
    }
}
