/*
 * Runs the job-swap screen, where two drivers' devices trade jobs over Bluetooth. On creation it
 * picks a starting fragment from intent extras and SwapHelper flags, and every screen change goes
 * through replaceFragment into one container. Incoming chunks are buffered until an "__END__"
 * marker arrives, parsed as a JSON array and routed by their MESSAGE_TOKEN: to an accept/reject
 * dialog, the response screen or the end of the swap. Sent messages come back through
 * onMessageSent, which may chain a finish message. State is shared through static fields
 * (instance, MyHelper flags) and the SwapHelper object from getInstance.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.AvailableSwapJobsAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.BLEClientConnectivityFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.SwapAddressFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.SwapDriverTruckFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.SwapJobsResponseFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.SwapPickUpJobsFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments.SwapReceiveFragment;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.Receiver.BroadcastNotificationHandler;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class SwapJobsActivity extends BaseActivity implements SwapReceiveFragment.OnFragmentInteractionListener {
    /**
     * Set in onCreate to the most recently created activity. replaceActivities dispatches through
     * it rather than through this.
     */
    public static SwapJobsActivity instance;
    public ImageButton btnBack, btnNext;
    public RelativeLayout homeNavigator;
    FragmentTransaction fragmentTransaction;
    BluetoothConnectivity bluetoothConnectivity;
    /**
     * Holds the chunks of a message still being assembled. The empty string means no message is in
     * progress.
     */
    String receivedMessageBuffer = "";
    SwapHelper swapHelper;
    DB db;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_swap_jobs;
    }

    // Request Codes
    private static final int REQUEST_DISCOVERABLE_BT = 0;
    /**
     * Registered in init only when job_swap_enabled is "1", which is why onDestroy tolerates
     * unregistering it when it was never registered.
     */
    BroadcastNotificationHandler connectionReciver = new BroadcastNotificationHandler();
    TextView driverName;
    /**
     * Stays "" when the intent has no extras. When extras exist but the key is absent it becomes
     * "0". fragmentTransactionManager and onMessageSent check it for "1" and "2".
     */
    String isStartSwapMode = "";
    boolean isSwapLocationStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        swapHelper = SwapHelper.getInstance();
        db = DB.getInstance(this);
        setActivityName("SwapJobsActivity");
        // Published before the Bluetooth helper and the fragments are set up, so their callbacks
        // can reach this activity through the static field.
        SwapJobsActivity.instance = this;
        isSwapJobActivity = true;
        bluetoothConnectivity = BluetoothConnectivity.getInstance(SwapJobsActivity.this);
        init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isStartSwapMode = bundle.getString("isStartSwapMode", "0");
            isSwapLocationStart = bundle.getBoolean("isSwapLocationStart", false);
        }
        // replaceFragment casts this context to Activity, so it must be set before
        // fragmentTransactionManager runs below.
        MyHelper.swapJobContext = this;
        String driverWelcomeNameStr = "WELCOME: " + request.firstName + " " + request.lastName;
        driverName.setText(driverWelcomeNameStr);
        homeNavigator.setVisibility(View.GONE);
        // The back button is the only way out, since onBackPressed is empty.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSwapJobActivity = false;
                // planSwapMode selects the first flag passed to manageSwapStatuses. Any value
                // other than "0" or "1" leaves the statuses as they are before finishing.
                if (swapHelper.planSwapMode.matches("0")) {
                    swapHelper.manageSwapStatuses(false, false, "0");
                } else if (swapHelper.planSwapMode.matches("1")) {
                    swapHelper.manageSwapStatuses(true, false, "0");
                }
                SwapJobsActivity.this.finish();
            }
        });
        // The starting fragment is only placed when the flag is set. Clearing it afterwards means
        // a later creation without the flag leaves the container empty until something else calls
        // replaceFragment.
        if (swapHelper.isBaseActivityIntent) {
            fragmentTransactionManager();
        }
        swapHelper.isBaseActivityIntent = false;

    }

    /**
     * Checks run in this order: start mode "1" (sender to the Bluetooth client fragment, receiver
     * to pick-up jobs), then swap location, then mode "2". For example, mode "2" with
     * isSwapLocationStart true opens the address fragment, because the location check comes first.
     */
    private void fragmentTransactionManager() {
        if (isStartSwapMode.matches("1")) {
            if (MyHelper.swapSender) {
                replaceFragment(new BLEClientConnectivityFragment(), "BluetoothConnectivityFragment", "slide");
            } else {
                replaceFragment(new SwapPickUpJobsFragment(), "SwapPickUpJobsFragment", "slide");
            }
        } else if (isSwapLocationStart) {
            replaceFragment(new SwapAddressFragment(), "SwapAddressFragment", "slide");
        } else {
            if (isStartSwapMode.matches("2")) {
                replaceFragment(new SwapReceiveFragment(), "SwapReceiveFragment", "slide");
            } else {
                replaceFragment(new SwapDriverTruckFragment(), "SwapDriverTruckFragment", "slide");
            }
        }
    }

    /**
     * Looks up the header views used by onCreate and by the fragments through the public fields.
     */
    private void init() {
        driverName = (TextView) findViewById(R.id.driver_name);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnNext = (ImageButton) findViewById(R.id.ibtn_next);
        homeNavigator = (RelativeLayout) findViewById(R.id.rl_home);
        // The Bluetooth ACL connect and disconnect broadcasts are only watched when swapping is
        // enabled in login preferences.
        if (loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(connectionReciver, intent);
        }
    }

    /**
     * When the link is up, the sender moves on to choosing jobs. The receiver hands the event to
     * SwapReceiveFragment, and nothing happens if that fragment has no live instance.
     */
    public void onConnectionCreated() {
        if (MyHelper.swapSender) {
            replaceFragment(new SwapPickUpJobsFragment(), "SwapPickUpJobsFragment", "slide");
        } else {
            if (SwapReceiveFragment.instance != null) {
                SwapReceiveFragment.instance.manageConnection();
            }
        }
    }

    /**
     * Stores the peer's response in SwapHelper and closes the pick-up dialog if that fragment is
     * current and the dialog is showing. It then shows the response fragment. Both the accepted
     * and the rejected token go through here.
     */
    public void jobAcceptedResponce(JSONArray arraySwapJobResponseDetail) {
        swapHelper.arraySwapJobResponseDetail = new JSONArray();
        swapHelper.arraySwapJobResponseDetail = arraySwapJobResponseDetail;
        if (swapHelper.curFragmentName.matches("SwapPickUpJobsFragment")) {
            if (SwapPickUpJobsFragment.swapDialog.isShowing()) {
                SwapPickUpJobsFragment.swapDialog.dismiss();
            }
        }
        replaceFragment(new SwapJobsResponseFragment(), "SwapJobsResponseFragment", "slide");
    }

    /**
     * Only closes the pick-up dialog when that fragment is current and a dialog exists and is
     * showing. Nothing else is undone.
     */
    public void brokenPipeError(String errorMessage) {
        if (swapHelper.curFragmentName.matches("SwapPickUpJobsFragment") && SwapPickUpJobsFragment.swapDialog != null) {
            if (SwapPickUpJobsFragment.swapDialog.isShowing()) {
                SwapPickUpJobsFragment.swapDialog.dismiss();
            }
        }
    }

    // Bluetooth Methods
    public void manageBluetoothStatus() {
        // The default adapter is fetched again on each call. Discoverability is requested only
        // when checkCompatibility passes.
        bluetoothConnectivity.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothConnectivity.checkCompatibility()) {
            bluetoothConnectivity.turnBluetoothOn();
            makeDiscoverable();
        }
    }

    // Makes your device discoverable for others
    public void makeDiscoverable() {
        // No request is made if the device is already connectable and discoverable. The
        // 3600-second duration is what onActivityResult later compares the result code with.
        if (bluetoothConnectivity.mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Toast.makeText(BaseActivity.instance, "Making Discoverable...", Toast.LENGTH_SHORT).show();
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_BT);
        }
    }

    /**
     * Strips every "__END__" and parses the rest as one array. receivedMessageBuffer is cleared after the
     * parse succeeds, and it happens before dispatch, so replies sent from the handlers start
     * a fresh buffer. A message that fails to parse is dropped from the buffer.
     */
    private void manageTokenAndDirection(String receivedMessageBuffer) {
        JSONArray finalJsonArray = null;
        try {
            finalJsonArray = new JSONArray(receivedMessageBuffer.replace("__END__", ""));
            // getMessageToken may also fill SwapHelper fields and drop the token object from the
            // array before replaceActivities sees it.
            int messageToken = getMessageToken(finalJsonArray);
            this.receivedMessageBuffer = "";
            replaceActivities(messageToken, finalJsonArray);
        } catch (JSONException e) {
            this.receivedMessageBuffer = "";
            e.printStackTrace();
        }
    }

    /**
     * Reassembles a message that may come in several chunks. Chunks are appended to receivedMessageBuffer
     * until one contains "__END__". "Connected" is a status notice only and is never buffered.
     */
    public void onMessageReceived(String message) {
        if (message.matches("Connected")) {
            Toast.makeText(SwapJobsActivity.instance, message, Toast.LENGTH_SHORT).show();
        }
        if (!message.matches("Connected") && !message.matches("")) {
            // Both branches append the chunk. For example, "[{..." then "}]__END__" leaves the
            // buffer as "[{...}]__END__", and the second chunk triggers parsing.
            if (receivedMessageBuffer.matches("")) {
                receivedMessageBuffer = message;
                if (receivedMessageBuffer.contains("__END__")) {
                    manageTokenAndDirection(receivedMessageBuffer);
                }
            } else {
                receivedMessageBuffer = receivedMessageBuffer + message;
                if (receivedMessageBuffer.contains("__END__")) {
                    manageTokenAndDirection(receivedMessageBuffer);
                }
            }
        }
    }

    /**
     * Returns the token of the first element that is an object with MESSAGE_TOKEN, or 0 when there
     * is none. An element that is not an object throws JSONException, which is caught so the scan
     * goes on. A non-numeric token makes parseInt throw NumberFormatException, which neither this
     * catch nor the caller's catches.
     */
    private int getMessageToken(JSONArray finalJsonArray) {
        int messageToken = 0;
        SwapHelper swapHelper = SwapHelper.getInstance();
        for (int i = 0; i < finalJsonArray.length(); i++) {
            try {
                if (finalJsonArray.getJSONObject(i).has("MESSAGE_TOKEN")) {
                    messageToken = Integer.parseInt(finalJsonArray.getJSONObject(i).getString("MESSAGE_TOKEN"));
                    // When the token object names a driver, it also carries truckId, truckCapacity
                    // and driverName. These are copied into SwapHelper for the dialog title and
                    // later steps. A missing one throws and skips this element.
                    if (finalJsonArray.getJSONObject(i).has("driverId")) {
                        swapHelper.newDriverId = finalJsonArray.getJSONObject(i).getString("driverId");
                        swapHelper.newTruckId = finalJsonArray.getJSONObject(i).getString("truckId");
                        swapHelper.newTruckCapacity = finalJsonArray.getJSONObject(i).getString("truckCapacity");
                        swapHelper.driverName = finalJsonArray.getJSONObject(i).getString("driverName");
                        if (finalJsonArray.getJSONObject(i).has("swapLegMode")) {
                            MyHelper.swapLegMode = finalJsonArray.getJSONObject(i).getString("swapLegMode");
                        }
                        if (finalJsonArray.getJSONObject(i).has("isPlanSwapMode")) {
                            // This only ever sets the flag. Once a plan-swap message is seen it
                            // stays true for the rest of the app's static state.
                            MyHelper.isPlanSwapMode = true;
                            swapHelper.logId = finalJsonArray.getJSONObject(i).getString("logId");
                            swapHelper.tempLogId = finalJsonArray.getJSONObject(i).getString("tempLogId");
                        }
                    }
                    // Tokens 5, 6 and 9 keep their token object in the array
                    if (!(messageToken == AppConstants.MESSAGE_JOB_ACCEPTED || messageToken == AppConstants.MESSAGE_JOB_REJECTED || messageToken == AppConstants.MESSAGE_FINISH_SWAP)) {
                        // Removing element i is safe because the method returns right after, so
                        // the loop never uses a shifted index.
                        finalJsonArray.remove(i);
                    }
                    return messageToken;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Tokens not listed here, including the 0 returned when no token was found, do nothing.
     */
    private void replaceActivities(int messageToken, JSONArray finalJsonArray) {
        switch (messageToken) {
            case AppConstants.MESSAGE_JOB_ACCEPTED:
                instance.jobAcceptedResponce(finalJsonArray);
                break;
            case AppConstants.MESSAGE_JOB_REJECTED:
                // A rejection marks the swap as finished and reuses the accepted path to show the
                // response screen.
                MyHelper.swapFinish = true;
                instance.jobAcceptedResponce(finalJsonArray);
                break;
            case AppConstants.MESSAGE_JOB_SWAP_REQUEST:
                showAvailableSwapJobs(finalJsonArray);
                break;
            case AppConstants.MESSAGE_FINISH_SWAP:
                onSwapFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog shown when a peer sends jobs to swap. If the jobs fit the truck, every job
     * is listed and preselected. Otherwise only a warning and a Go Back button are shown.
     */
    private void showAvailableSwapJobs(JSONArray finalJsonArray) {
        SwapHelper swapHelper = SwapHelper.getInstance();
        AlertDialog dialog;
        AvailableSwapJobsAdapter availableSwapJobsAdapter = null;
        // Stays empty when the weight check fails, so the accept loop would find no rows. The
        // accept button is hidden in that case anyway.
        boolean[] isRowActive = new boolean[0];
        // The context is later cast to Activity for isFinishing checks, so MyHelper must return an
        // Activity for this name.
        Context context = MyHelper.getActivityContext(SwapJobsActivity.this.getActivityName());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.available_swap_job, null);
        builder.setView(dialogView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SwapJobsActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rl_avail_swap_job);
        Button clearBtn = (Button) dialogView.findViewById(R.id.btn_clear);
        TextView tvSwapTitle = (TextView) dialogView.findViewById(R.id.swap_title);
        // The view with id btn_select_all acts as the reject (or Go Back) button.
        Button rejectBtn = (Button) dialogView.findViewById(R.id.btn_select_all);
        Button acceptBtn = (Button) dialogView.findViewById(R.id.btn_accept);
        String titleStr;
        if (validateTruckWeight(finalJsonArray)) {
            // The driver name is escaped because the title goes through Html.fromHtml, and a null
            // name shows as empty.
            titleStr = "Received a Request To Swap Job From Driver  " + Html.escapeHtml(swapHelper.driverName == null ? "" : swapHelper.driverName);
            try {
                isRowActive = new boolean[finalJsonArray.length()];
                for (int i = 0; i < isRowActive.length; i++) {
                    isRowActive[i] = true;
                }
                availableSwapJobsAdapter = new AvailableSwapJobsAdapter(context, finalJsonArray, isRowActive);
                recyclerView.setAdapter(availableSwapJobsAdapter);
                recyclerView.setLayoutManager(layoutManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rejectBtn.setText("Reject Swap");
        } else {
            rejectBtn.setText("Go Back");
            acceptBtn.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            titleStr = "Swap Request Received  <br>   Your Truck cannot carry more weight <br>  Please Contact your Supervisor...";
        }
        // These final copies let the anonymous listeners capture the array and the adapter. The
        // clear button writes into this same array.
        boolean[] finalIsRowActive = isRowActive;
        tvSwapTitle.setText(Html.fromHtml(titleStr));
        dialog = builder.create();
        AvailableSwapJobsAdapter finalAvailableSwapJobsAdapter = availableSwapJobsAdapter;
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gathers the selected rows and a comma-joined id list. For example, rows 0 and 2
                // with idJobCustomer 11 and 14 give "11,14". A row whose object lacks
                // idJobCustomer throws after it was already added to availableJobs.
                JSONArray availableJobs = new JSONArray();
                String acceptedJobIds = "";
                for (int i = 0; i < finalIsRowActive.length; i++) {
                    if (finalIsRowActive[i]) {
                        try {
                            availableJobs.put(finalJsonArray.get(i));
                            if (acceptedJobIds.matches("")) {
                                acceptedJobIds = finalJsonArray.getJSONObject(i).getString("idJobCustomer");
                            } else {
                                acceptedJobIds = acceptedJobIds + "," + finalJsonArray.getJSONObject(i).getString("idJobCustomer");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With no row selected, only a toast is shown and the dialog stays open.
                if (availableJobs.length() > 0) {
                    swapHelper.arrayClientAcceptedJobs = new JSONArray();
                    swapHelper.arrayClientAcceptedJobs = availableJobs;
                    // For leg mode "2", the accepted ids are removed from requestApprovedJobs and
                    // the jobs are merged into local storage before the acceptance goes out.
                    // updateSharedPrefArray reads arrayClientAcceptedJobs, so it must run after
                    // the assignment above.
                    if (MyHelper.swapLegMode.matches("2")) {
                        checkForExistingAcceptedJobs(acceptedJobIds);
                        updateSharedPrefArray(swapHelper);
                        MyHelper.swapFinish = true;
                    }
                    swapHelper.swapJobsCommunicationManager(acceptedJobIds, AppConstants.MESSAGE_JOB_ACCEPTED, SwapJobsActivity.this, bluetoothConnectivity);
                    // The dialog is only dismissed while its activity is still alive.
                    if (!((Activity) context).isFinishing()) {
                        dialog.dismiss();
                    }

                } else {
                    if (!((Activity) context).isFinishing())
                        Toast.makeText(context, "You must select a job to accept ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselects every row and redraws the list. The button is hidden when the weight
                // check failed.
                for (int i = 0; i < finalIsRowActive.length; i++) {
                    finalIsRowActive[i] = false;
                }
                finalAvailableSwapJobsAdapter.notifyDataSetChanged();
            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In plan-swap mode the swap status is recorded as "-1" before the rejection is
                // sent.
                if (MyHelper.isPlanSwapMode) {
                    if (swapHelper.planSwapMode.matches("0")) {
                        swapHelper.manageSwapStatuses(false, true, "-1");
                    } else if (swapHelper.planSwapMode.matches("1")) {
                        swapHelper.manageSwapStatuses(true, true, "-1");
                    }
                }
                swapHelper.swapJobsCommunicationManager("", AppConstants.MESSAGE_JOB_REJECTED, SwapJobsActivity.this, bluetoothConnectivity);
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
                // Unless the response screen is showing, rejecting ends the whole swap: the flag
                // is set, the Bluetooth connections close and the activity finishes.
                if (!swapHelper.curFragmentName.matches("SwapJobsResponseFragment")) {
                    MyHelper.swapFinish = true;
                    bluetoothConnectivity.closeBLEConnections();
                    SwapJobsActivity.this.finish();
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
            doKeepDialog(dialog);
        }
    }

    /**
     * Ends the swap on the receiving side of the finish token. In plan mode it stores swapStatus
     * "1" against logId and tempLogId. It then updates the statuses and clears planSwapMode, so a
     * repeated finish skips the status update.
     */
    private void onSwapFinished() {
        SwapHelper swapHelper = SwapHelper.getInstance();
        if (MyHelper.isPlanSwapMode) {
            db.updateSwapRequestDetail(swapHelper.logId, swapHelper.tempLogId, swapHelper.swapJSONArrayManager("swapStatus", "1"));
        }
        if (swapHelper.planSwapMode.matches("1")) {
            swapHelper.manageSwapStatuses(true, false, "1");
            swapHelper.planSwapMode = "";
        } else if (swapHelper.planSwapMode.matches("0")) {
            swapHelper.manageSwapStatuses(false, false, "1");
            swapHelper.planSwapMode = "";
        }
        // Except in leg mode "1", the shared SwapHelper.instance is cleared. The local variable
        // and this activity's swapHelper field still refer to the old object.
        if (!MyHelper.swapLegMode.matches("1")) {
            SwapHelper.instance = null;
        }
        MyHelper.swapFinish = true;
    }

    /**
     * Called after a message has gone out. sentToken holds the token sent, and a non-numeric value
     * makes parseInt throw.
     */
    public void onMessageSent(String sentToken) {
        SwapHelper swapHelper = SwapHelper.getInstance();
        // Each token is handled after it was sent. The accepted token either moves a leg-mode "1"
        // device on to the next step or closes out the swap by sending the finish token.
        switch (Integer.parseInt(sentToken)) {
            case AppConstants.MESSAGE_JOB_ACCEPTED:
                if (MyHelper.swapLegMode.matches("1")) {
                    // Switching the start mode to "1" makes fragmentTransactionManager open the
                    // Bluetooth client fragment on a sender, or pick-up jobs otherwise.
                    isStartSwapMode = "1";

                    fragmentTransactionManager();
                } else {
                    if (MyHelper.isPlanSwapMode) {
                        // Here the status is stored with an empty tempLogId, while onSwapFinished
                        // passes the received one.
                        db.updateSwapRequestDetail(swapHelper.logId, "", swapHelper.swapJSONArrayManager("swapStatus", "1"));
                        swapHelper.manageSwapStatuses(false, false, "1");
                    }
                    showMessageSent("Message Sent Successfully");
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject finishSwapMessage = new JSONObject();
                        finishSwapMessage.put("MESSAGE_TOKEN", AppConstants.MESSAGE_FINISH_SWAP);
                        jsonArray.put(finishSwapMessage);

                        // The "__END__" suffix is needed because the peer's onMessageReceived
                        // keeps buffering until it sees that marker.
                        bluetoothConnectivity.sendMessageToDevice(jsonArray + "__END__");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AppConstants.MESSAGE_JOB_REJECTED:
                showMessageSent("Rejection Message Sent Successfully");
                break;
            case AppConstants.MESSAGE_JOB_SWAP_REQUEST:

                showMessageSent("Swap Jobs Request Sent");
                break;
            // Sending the finish token only sets the flag. The database and status updates happen
            // on the side that receives it, in onSwapFinished.
            case AppConstants.MESSAGE_FINISH_SWAP:
                MyHelper.swapFinish = true;
                break;
            default:
                break;
        }
    }

    /**
     * Only send token 8 is forwarded, to the Bluetooth client fragment, which must have a live
     * instance. Messages for other tokens are dropped.
     */
    public void handlingErrorMessages(String message, int sendMessageToken) {
        if (sendMessageToken == 8) {
            BLEClientConnectivityFragment.instance.showMessage(message, sendMessageToken);
        }

    }

    // Fragment Methods
    public void replaceFragment(Fragment gotoFragment, String tagToReplace, String direction) {
        // The fragment manager comes from MyHelper.swapJobContext, which onCreate sets to this
        // activity. The name and fragment are recorded in SwapHelper first, because other methods
        // check curFragmentName to know which screen is up.
        Activity activity = (Activity) MyHelper.swapJobContext;
        if (!activity.isFinishing()) {
            swapHelper.curFragmentName = tagToReplace;
            swapHelper.curFragment = gotoFragment;
            fragmentTransaction = activity.getFragmentManager().beginTransaction();
            View view = getCurrentFocus();
            // Any open soft keyboard is hidden before the screen changes.
            if (view != null) {
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // "slide" sets enter, exit and back-stack animations, "slideout" sets only enter and
            // exit, any other non-empty value fades, and "" uses no animation.
            if (direction.matches("slide")) {
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
            } else if (direction.matches("slideout")) {
                fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
            } else if (!direction.matches("")) {
                fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
            }

            fragmentTransaction.replace(R.id.fragment_container, gotoFragment, tagToReplace);
            // commitAllowingStateLoss lets the replacement go through even after the activity's
            // state has been saved, instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    // Activity Methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DISCOVERABLE_BT:
                // The device is renamed whatever the user answered.
                BaseActivity.instance.changeDeviceName();
                // For a discoverability request the result code is the granted duration, so 3600
                // means the user accepted the duration asked for in makeDiscoverable. The server
                // is then started only if swapping is enabled and the adapter is on.
                if (resultCode == 3600) {
                    if (loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
                        if (bluetoothConnectivity.mBluetoothAdapter.isEnabled()) {
                            bluetoothConnectivity.startAsServer();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Empty on purpose, so the system back key does nothing and btnBack is the only exit.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Activity Life Cycle
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when init skipped registration. That
        // case is logged to Crashlytics and ignored.
        try {
            unregisterReceiver(connectionReciver);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds the received jobs one at a time, starting from the truck's current weights in MyHelper.
     * It returns false at the first job whose totals exceed totalTruckCapacity or cubicMeterDeck.
     * For example, with capacity 1000 and returned weights of 950 then 1050, it fails on the
     * second job. An empty array returns true without reading the capacity.
     */
    public boolean validateTruckWeight(JSONArray finalJsonArr) {
        boolean isValid = true;
        SharedPreferences preferences = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        Double truckLoadedWeight = MyHelper.truckLoadedWeight, truckCubicWeight = MyHelper.truckWeightCubic;
        String tempTruckCapacity = preferences.getString("totalTruckCapacity", "");
        try {
            for (int i = 0; i < finalJsonArr.length(); i++) {
                Double[] updatedWeight = BaseActivity.instance.updateTruckWeightUI(finalJsonArr.getJSONObject(i), truckLoadedWeight, truckCubicWeight);
                // A cubicMeterDeck of "0" skips only the cubic check; the weight check still
                // applies.
                if (updatedWeight[0] <= Double.parseDouble(tempTruckCapacity) &&
                        (updatedWeight[1] <= Double.parseDouble(request.cubicMeterDeck)
                        || request.cubicMeterDeck.matches("0"))) {
                    // Totals within the limits become the base passed in for the next job, so the
                    // check is cumulative.
                    truckLoadedWeight = updatedWeight[0];
                    truckCubicWeight = updatedWeight[1];
                } else {
                    isValid = false;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Rebuilds requestApprovedJobs, keeping only the ids not found in acceptedJobIds. For example,
     * "3,7,9" with "7" accepted gives "3,9". The match is on whole ids.
     */
    private void checkForExistingAcceptedJobs(String acceptedJobIds) {
        SwapHelper swapHelper = SwapHelper.getInstance();
        // An empty requestApprovedJobs splits to one empty id, which is kept, so the result stays
        // "".
        String[] allRequestApprovedJobs = swapHelper.requestApprovedJobs.split(",");
        swapHelper.requestApprovedJobs = "";
        for (String idJob : allRequestApprovedJobs) {
            if (!Arrays.asList(acceptedJobIds.split(",")).contains(idJob)) {
                if (swapHelper.requestApprovedJobs.matches("")) {
                    swapHelper.requestApprovedJobs = idJob;
                } else {
                    swapHelper.requestApprovedJobs = swapHelper.requestApprovedJobs + "," + idJob;
                }
            }
        }

    }

    /**
     * Merges the accepted jobs into the "jsonJobDetails" list in the jobDetailData preferences and
     * into the job table, then saves the list and refreshes the job list screen. Each accepted job
     * gets jobGroup "0". When a stored list exists, jobs already in it by idJobCustomer are
     * skipped entirely, including the database step.
     */
    private void updateSharedPrefArray(SwapHelper swapHelper) {
        boolean isExist = false;
        try {
            SharedPreferences preferencesData = getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray(preferencesData.getString("jsonJobDetails", "[]"));
            SharedPreferences.Editor prefsEditor = preferencesData.edit();
            if (jsonArray.length() > 0) {
                for (int k = 0; k < swapHelper.arrayClientAcceptedJobs.length(); k++) {
                    swapHelper.arrayClientAcceptedJobs.getJSONObject(k).put("jobGroup", "0");
                    JSONObject currentJob = swapHelper.arrayClientAcceptedJobs.getJSONObject(k);
                    String acceptedJobId = currentJob.getString("idJobCustomer");
                    isExist = false;
                    for (int n = 0; n < jsonArray.length(); n++) {
                        String storedJobId = jsonArray.getJSONObject(n).getString("idJobCustomer");
                        // matches treats the stored id as a regex. For ids made only of digits
                        // this is an exact comparison.
                        if (acceptedJobId.matches(storedJobId)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        jsonArray.put(currentJob);
                        // A missing job row is inserted with status "1" when job_Status is "5",
                        // else "0". A null cursor falls to the update branch. An existing row is
                        // marked supplier "1" and takes the load-restraint checklist completer
                        // when the checklist id is non-zero and the completer is another non-empty
                        // driver.
                        Cursor c = db.getJobDetail(currentJob.getString("Job_CustomerId"));
                        if (c != null && c.getCount() == 0) {
                            String jobStatus = "0";
                            if (currentJob.getString("job_Status").matches("5")) {
                                jobStatus = "1";
                            }
                            String isCourierJob = MyHelper.checkStringIsNull(currentJob, "courierShadow", "0");
                            db.saveJobDetails(currentJob.getString("Job_CustomerId"), jobStatus, currentJob.getString("status_pickup"), currentJob.getString("status_delivery"), "1", "0", currentJob.getString("Job_Date"), MyHelper.checkStringIsNull(currentJob, "dtLRCheckListCompletedBy", "0"), isCourierJob);
                        } else {
                            db.updateJobDetails(currentJob.getString("Job_CustomerId"), "supplier", "1");
                            if (currentJob.has("dtLRCheckListCompletedBy") && currentJob.has("dtLoadRestraintChecklistId") &&
                                    !currentJob.getString("dtLoadRestraintChecklistId").matches("0") &&
                                    (!currentJob.getString("dtLRCheckListCompletedBy").matches(request.driverId) && !currentJob.getString("dtLRCheckListCompletedBy").matches(""))) {
                                db.updateJobDetails(currentJob.getString("idJobCustomer"), "dtLRCheckListCompletedBy", currentJob.getString("dtLRCheckListCompletedBy"));
                            }
                        }
                        if (c != null) c.close();
                    }
                }
            } else {
                for (int k = 0; k < swapHelper.arrayClientAcceptedJobs.length(); k++) {
                    swapHelper.arrayClientAcceptedJobs.getJSONObject(k).put("jobGroup", "0");
                    JSONObject currentJob = swapHelper.arrayClientAcceptedJobs.getJSONObject(k);
                    // Only in the branch with no stored list is a pick-up status of "0" raised to
                    // "1" before saving. In the other branch the stored status is kept as
                    // received.
                    if (currentJob.getString("status_pickup").matches("0"))
                        swapHelper.arrayClientAcceptedJobs.getJSONObject(k).put("status_pickup", "1");
                    Cursor c = db.getJobDetail(currentJob.getString("Job_CustomerId"));
                    if (c != null && c.getCount() == 0) {
                        String jobStatus = "0";
                        if (currentJob.getString("job_Status").matches("5")) {
                            jobStatus = "1";
                        }

                        String isCourierJob = MyHelper.checkStringIsNull(currentJob, "courierShadow", "0");
                        db.saveJobDetails(currentJob.getString("Job_CustomerId"), jobStatus, currentJob.getString("status_pickup"), currentJob.getString("status_delivery"), "1", "0", currentJob.getString("Job_Date"), MyHelper.checkStringIsNull(currentJob, "dtLRCheckListCompletedBy", "0"), isCourierJob);
                    } else {
                        db.updateJobDetails(currentJob.getString("Job_CustomerId"), "supplier", "1");
                        if (currentJob.has("dtLRCheckListCompletedBy") && currentJob.has("dtLoadRestraintChecklistId") &&
                                !currentJob.getString("dtLoadRestraintChecklistId").matches("0") &&
                                (!currentJob.getString("dtLRCheckListCompletedBy").matches(request.driverId) && !currentJob.getString("dtLRCheckListCompletedBy").matches(""))) {
                            db.updateJobDetails(currentJob.getString("idJobCustomer"), "dtLRCheckListCompletedBy", currentJob.getString("dtLRCheckListCompletedBy"));
                        }
                    }
                    if (c != null) c.close();
                }
                // The stored list becomes the accepted array itself. The reassignment of the
                // SwapHelper field below leaves jsonArray holding these jobs.
                jsonArray = swapHelper.arrayClientAcceptedJobs;
            }
            // The accepted jobs are cleared once merged, so a later call does not add them again.
            swapHelper.arrayClientAcceptedJobs = new JSONArray();
            prefsEditor.putString("jsonJobDetails", jsonArray + "").apply();
            // JobListTest.jobListInstance must exist here. It is given the merged list to order
            // and then redraws.
            JobListTest.jobListInstance.orderingResult(jsonArray, false);
            JobListTest.jobListInstance.refreshJobListAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
