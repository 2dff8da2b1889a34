/*
 * Lets the driver pick a swap location and a swap time, then moves on to the confirmation step.
 * Once the activity exists, it wires the activity's next and back buttons, clears the footer,
 * restores the now/later choice saved in SwapHelper, and fills the list from the swap-location
 * rows in the local database. Next stores the chosen time in SwapHelper; Back clears the driver
 * and truck choice and returns to SwapDriverTruckFragment. With no stored locations, a blocking
 * dialog closes the swap.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.SwapLocationAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SwapLocationFragment extends Fragment {
    ImageButton btnNext, btnBack;
    RecyclerView rcvSwapLocation;
    RadioGroup rgSwapSelector;
    RadioButton rbNow, rbLater;
    TimePicker timePicker;
    DB db;
    SwapLocationAdapter swapLocationAdapter;
    LinearLayoutManager layoutManager;
    SwapHelper swapHelper;
    /**
     * Owned by this fragment and shared by reference with the adapter, so rows added here appear
     * after notifyDataSetChanged.
     */
    ArrayList<SwapLocationDetail> arrSwapLocation = new ArrayList<>();

    public SwapLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swap_location, null);
        intitializeView(view);
        return view;
    }

    private void intitializeView(View view) {
        rgSwapSelector = view.findViewById(R.id.rg_swap_selector);
        rbNow = view.findViewById(R.id.rb_swap_now);
        rbLater = view.findViewById(R.id.rb_swap_later);
        rcvSwapLocation = view.findViewById(R.id.rcv_swap_driver_truck);
        timePicker = view.findViewById(R.id.time_picker);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swapHelper = SwapHelper.getInstance();
        db = DB.getInstance(getActivity());
        swapHelper.curFragmentName = "SwapLocationFragment";

        init();
        initFooter();
        // Runs after init has registered the group listener. Checking the saved button can fire
        // that listener, which stores the same id back and calls this method again with the button
        // already checked.
        initializeRadioButton(swapHelper.swapTimeMode);
        initializeSwapLocation();
    }

    private void init() {
        btnNext = getActivity().findViewById(R.id.ibtn_next);
        btnBack = getActivity().findViewById(R.id.btn_back);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        swapLocationAdapter = new SwapLocationAdapter(getActivity(), arrSwapLocation);
        rcvSwapLocation.setAdapter(swapLocationAdapter);
        rcvSwapLocation.setLayoutManager(layoutManager);

        rgSwapSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The listener receives the checked button's view id. That id is what swapTimeMode
                // holds and what initializeRadioButton switches on.
                swapHelper.swapTimeMode = i;
                initializeRadioButton(i);
            }
        });

        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // swapLocationDetail is set outside this fragment; until it is set the step cannot
                // continue.
                if (swapHelper.swapLocationDetail != null) {
                    // The time is read from the picker even in Now mode, where it holds the time
                    // at which Now was chosen rather than when Next is pressed. Example: hour 9,
                    // minute 5 gives "09:05:00", and swapDateTime puts MyHelper.getDate() and a
                    // space in front.
                    swapHelper.swapTime = putZeroWithDate(timePicker.getCurrentHour()) + ":" + putZeroWithDate(timePicker.getCurrentMinute()) + ":" + "00";
                    swapHelper.swapDateTime = MyHelper.getDate() + " " + putZeroWithDate(timePicker.getCurrentHour()) + ":" + putZeroWithDate(timePicker.getCurrentMinute()) + ":" + "00";
                    SwapJobsActivity.instance.replaceFragment(new SwapConfirmationFragment(), "SwapConfirmationFragment", "fade");
                } else {
                    Toast.makeText(getActivity(), "Please Select the location First", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.isSwapJobActivity = false;
                // Clears the chosen driver and truck and resets the previous step's mode to the
                // rb_online_t_d button before going back.
                swapHelper.selectedDriverTruck = null;
                swapHelper.truckDriverMode = R.id.rb_online_t_d;
                SwapJobsActivity.instance.replaceFragment(new SwapDriverTruckFragment(), "SwapDriverTruckFragment", "slideout");
            }
        });
    }

    private void initFooter() {
        // Clears any views an earlier step left in job_footer and shows its container.
        LinearLayout footer = getActivity().findViewById(R.id.job_footer);
        RelativeLayout footerRell = getActivity().findViewById(R.id.job_footer_r);
        footerRell.setVisibility(View.VISIBLE);
        footer.removeAllViews();
    }

    /**
     * "Now" sets the picker to the current time and hides it. "Later" presets it to 30 minutes
     * ahead, e.g. 14:45 becomes 15:15. Both check their radio button. Any other id leaves the
     * picker as it is.
     */
    private void initializeRadioButton(int swapTimeMode) {
        switch (swapTimeMode) {
            case R.id.rb_swap_now:
                Calendar nowTime = Calendar.getInstance();
                timePicker.setCurrentMinute(nowTime.get(Calendar.MINUTE));
                timePicker.setCurrentHour(nowTime.get(Calendar.HOUR_OF_DAY));
                rbNow.setChecked(true);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.rb_swap_later:
                Calendar dateTime = Calendar.getInstance();
                // 30 * 60 * 1000 = 1,800,000 ms. Adding this to the epoch time lets Calendar carry
                // the hour and day roll-over, e.g. 23:50 shows 00:20.
                long futureTimeInMillis = System.currentTimeMillis() + (30 * (60 * 1000));
                dateTime.setTimeInMillis(futureTimeInMillis);
                timePicker.setCurrentMinute(dateTime.get(Calendar.MINUTE));
                timePicker.setCurrentHour(dateTime.get(Calendar.HOUR_OF_DAY));
                rbLater.setChecked(true);
                timePicker.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initializeSwapLocation() {
        // Each row's data column holds the JSON of one location. The cursor is closed in finally
        // even when parsing fails; rows parsed before a failure stay in the list, but the adapter
        // is not notified of them.
        Cursor cursor = db.getSwapLocation();
        try {
            if (cursor.getCount() == 0) {
                showAlertDialog();
            } else {
                while (cursor.moveToNext()) {
                    JSONObject objSwapLocation = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                    SwapLocationDetail swapLocationDetail = new SwapLocationDetail(objSwapLocation);
                    arrSwapLocation.add(swapLocationDetail);
                }
                // Assigns the same list the adapter already holds before telling it to redraw.
                swapLocationAdapter.arrSwapLocation = arrSwapLocation;
                swapLocationAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    String putZeroWithDate(int value) {
        String dateTimeInfo;
        if (value <= 9) {
            dateTimeInfo = "0" + value;
        } else {
            dateTimeInfo = "" + value;
        }
        return dateTimeInfo;
    }

    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only OK dismisses it. OK closes the activity and clears the shared
        // SwapHelper instance.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("ERROR!");
        alertDialog.setMessage("There is no Swap location available. Please contact allocator");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                SwapHelper.instance = null;
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        SwapJobsActivity.instance.doKeepDialog(dialog);
    }
}
