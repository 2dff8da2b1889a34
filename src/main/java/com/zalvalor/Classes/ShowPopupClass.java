/*
 * Builds and shows the app's overflow menu as a drop-down popup window. getInstance must run
 * before showPopUp. Each call stores the caller's context in a static field, reads the "logindata"
 * preferences, rebuilds the item list from them and wraps it in a new adapter. showPopUp inflates
 * the popup and binds that adapter. On a tap it passes the chosen item to callBackFunction, which
 * matches the label and calls the matching method on BaseActivity.instance. The list, adapter,
 * context and preferences are all static, so the latest getInstance call decides what every later
 * showPopUp displays.
 */
package com.zalvalor.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterPopUp;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PopMenuItems;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ShowPopupClass {
	static ArrayList<PopMenuItems> popupItems;
    static AdapterPopUp adapterPopUp;
    private static ShowPopupClass instance = null;
    public static Context context;
    static SharedPreferences loginPreferences;
    static Request request;
	
	/**
	 * Only the object itself is a singleton. The list and adapter are rebuilt on every call, so
	 * preference changes made since the last call show up. mfragName is passed on to the adapter.
	 */
	public static ShowPopupClass getInstance(Context mcontext, String mfragName) {
        if (instance == null) {
            instance = new ShowPopupClass();
        }
        context = mcontext;
        loginPreferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        request = Request.getInstance(context);
        // Must come after the preferences are loaded above, because the item conditions read
        // loginPreferences.
        addPopUpListItems();
        adapterPopUp = new AdapterPopUp(mcontext, popupItems,
                R.layout.pop_menu_item, mfragName);
        return instance;
    }
	
	@SuppressWarnings("static-access") 
	private static void addPopUpListItems(){
		popupItems = new ArrayList<PopMenuItems>();
		popupItems.clear();
		
		PopMenuItems item = new PopMenuItems("Break/Refuel/Wash");
		popupItems.add(item);
        item = new PopMenuItems("BreakDown");
		popupItems.add(item);
		// Shown when the checklist log count is above zero or the sub-checklist flag is "1"; for
		// example, a stored "3" passes. A missing key defaults to "0". The count must be stored as
		// an integer string, because parseInt throws on anything else.
		if(Integer.parseInt(loginPreferences.getString(AppConstants.DaysChecklistLog, "0")) > 0 || loginPreferences.getString("prestart_sub_checklist", "0").matches("1")){
	        item = new PopMenuItems("PreStart Management");
	    	popupItems.add(item);
		}
        // Needs the swap flag set to "1", and is hidden whenever the current fragment location is
        // "ReturnToBase".
        if(loginPreferences.getString("job_swap_enabled", "0").matches("1") && !MyHelper.fragmentLocation.matches("ReturnToBase")){
        	item = new PopMenuItems("Swap Jobs");
        	popupItems.add(item);
        }
		item = new PopMenuItems("View Settings");
		popupItems.add(item);

        if(loginPreferences.getString("inventory", "0").matches("1")){
        	item = new PopMenuItems("Inventory Return");
        	popupItems.add(item);
        }

        item = new PopMenuItems("Risk Assessment History");
        popupItems.add(item);

        item = new PopMenuItems("Manage User Profile");
        popupItems.add(item);

        item = new PopMenuItems("Logout");
		popupItems.add(item);
	}
	
	public void showPopUp(View v) {
		 
         
        LayoutInflater layoutInflater 
         = (LayoutInflater)v.getContext()
  	 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
         final PopupWindow popupWindow = new PopupWindow(
           popupView, 
           LayoutParams.WRAP_CONTENT,  
                 LayoutParams.WRAP_CONTENT, true);  

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        // Does not show the window when the stored context's activity is finishing, so no popup is
        // attached to a closing activity.
        if(!((Activity) context).isFinishing()){
        	popupWindow.showAsDropDown(v, 0, 0);	//Show PopUp Menu
        }

        final ListView listView = (ListView) popupView.findViewById(R.id.listView1);
        listView.setAdapter(adapterPopUp);
        listView.setOnItemClickListener(new OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes popupItems directly. This works only while the adapter shows
                // the same list in the same order.
                callBackFunction(popupItems.get(position));
        		popupWindow.dismiss();
        	}
        });
	}

    /**
     * Dispatches on the exact label text. Each string here must match one added in
     * addPopUpListItems. A label with no branch does nothing, though the popup is still dismissed
     * by the caller.
     */
    private void callBackFunction(PopMenuItems item) {
        if(item.name.matches("Logout")){
            BaseActivity.instance.showCallbacks();
        }
        else if(item.name.matches("PreStart Management")){
            BaseActivity.instance.checkListLogFunction();
        }
        else if(item.name.matches("View Settings")){
            BaseActivity.instance.settingFunction();
        }
        else if(item.name.matches("Swap Jobs")){
            // Swap Jobs is the only action that is skipped when the stored activity is finishing.
            if(!((Activity) context).isFinishing()){
                BaseActivity.instance.swapJobsCall();
            }
        }
        else if(item.name.matches("Inventory Return")){
            BaseActivity.instance.inventoryReturnTransaction();
        }
        else if(item.name.matches("Break/Refuel/Wash")){
            BaseActivity.instance.showBreakModule();
        }
        else if(item.name.matches("BreakDown")){
            BaseActivity.instance.breakDownFunction();
        }
        else if(item.name.matches("Risk Assessment History")){
            BaseActivity.instance.deliveryTypeHistory();
        }
        else if(item.name.matches("Manage User Profile")){
            BaseActivity.instance.navigateToUserProfile();
        }
    }
}
