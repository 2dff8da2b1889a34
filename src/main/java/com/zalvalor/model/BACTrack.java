/*
 * Manages one shared WellaFen breathalyzer connection and turns its callbacks into status text,
 * toasts and a result dialog. The constructor builds the API; when Bluetooth is off it asks the
 * adapter to enable and rebuilds once the adapter reports it is on. Status text goes to
 * MyHelper.bacTextMessage and to CameraActivity's status view when that activity's instance
 * exists, else to BacTrackFragment's. A 60 second timer armed when blowing should start is cleared
 * by a detected blow or a disconnect, and otherwise runs the timeout callback. Each result opens a
 * pass, retake or over-limit dialog.
 */
package com.zalvalor.model;

import WellaFen.API.WellaFenCallbacks;
import WellaFen.API.WellaFen;
import WellaFen.Exceptions.BluetoothLENotSupportedException;
import WellaFen.Exceptions.BluetoothNotEnabledException;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BacTrackFragment;
import com.zalvalor.trackn.CameraActivity;
import com.zalvalor.trackn.LoginProcessActivity;
import com.zalvalor.trackn.R;

public class BACTrack {
    /**
     * The single instance; getInstance keeps the one built with the first context, so later calls
     * with another context still post to that first activity.
     */
    public static BACTrack instance;
    public static String firmwareVersion;
    public static AlertDialog alertDialog;
    /**
     * Static and null when construction failed, which is why the reconnect paths check it first.
     */
    public static WellaFen mAPI;
    Context context;
    Activity activity;
    private final Handler connectionTimeoutHandler = new Handler();
    /**
     * 0 for a first test, 1 after Retake was chosen; it decides whether a 0.02 or 0.03 reading may
     * be retaken and is reset to 0 when no retake is offered or OK sends a result.
     */
    int retakeTest =0;

    /**
     * BACTrack class constructs
     */
    public BACTrack(Context context) {
        this.context = context;
        // The context must be an Activity, since messages and dialogs are posted with
        // runOnUiThread; any other context fails this cast.
        this.activity = (Activity) context;
        initializeBacTrack();
    }

    /**
     * Used to check the phone support and initialising BAC Track API
     */

    public void initializeBacTrack() {
        try {
            // On either exception the status is set. When Bluetooth is off, the adapter is asked
            // to enable; once it reports that it is on, construction is tried again and the
            // connection started.
            mAPI = new WellaFen(context, mCallbacks);
        } catch (BluetoothLENotSupportedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            setStatus(R.string.TEXT_ERR_BLE_NOT_SUPPORTED);
        } catch (BluetoothNotEnabledException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            setStatus(R.string.TEXT_ERR_BT_NOT_ENABLED);
            // The receiver is registered on the application context so it does not depend on the
            // activity that asked for Bluetooth.
            final Context appContext = context.getApplicationContext();
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        // Unregistering first makes the receiver act only on the first switch to
                        // on; the rebuilt API then starts searching for the nearest device.
                        appContext.unregisterReceiver(this);
                        initializeBacTrack();
                        if (mAPI != null) {
                            setStatus(R.string.TEXT_CONNECTING);
                            mAPI.connectToNearestBreathalyzer();
                        }
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // Asks the adapter to turn on; success arrives through the receiver above.
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    /**
     * Used for single instance of BAC TRACK FILE
     */
    public static BACTrack getInstance(Context context) {
        if (instance == null) {
            instance = new BACTrack(context);
        }
        return instance;
    }

    /**
     * To set the Status of BACTrack
     */
    public void setStatus(int resourceId) {
        // Resolves the string resource and goes through the string overload, so both forms are
        // shown the same way.
        setStatus(context.getResources().getString(resourceId));
    }

    /**
     * To show the message as a toast
     */
    void makeToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    public void setStatus(final String message) {
        try {

            // Posting to the UI thread lets this be called from any thread while still touching
            // views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyHelper.bacTextMessage = message;
                    // When CameraActivity's instance exists its status view is used; otherwise the
                    // fragment's view is.
                    if (CameraActivity.instance == null) {
                        if (BacTrackFragment.instance.statusMessageTextView != null)
                            BacTrackFragment.instance.statusMessageTextView.setText(String.format("%s", message));

                    } else if (CameraActivity.instance.statusMessageTextView != null) {
                            CameraActivity.instance.statusMessageTextView.setText(String.format("%s", message));

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the camera Activity if it is open
     */
    void checkCameraActivity() {
        // Runs first in the timeout, disconnect, device-not-found and error callbacks.
        if (CameraActivity.instance != null)
            CameraActivity.instance.finishActivity();
    }

    /***********************************************Call Backs********************************************************/
    /**Handler and Runnable are implementing to manage the Timeout time if data is not comes
     * at certain time of delay*/
    private final Runnable connectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Routing the timeout through the callback gives it the same handling as a timeout
            // reported by the device.
            mCallbacks.BACtrackConnectionTimeout();
        }
    };
    public final WellaFenCallbacks mCallbacks = new WellaFenCallbacks() {

        @Override
        public void onConnectionFailed() {
            Log.v("IIIIIII", "a");
        }

        @Override
        public void BACtrackConnected() {
            setStatus(R.string.TEXT_CONNECTED);
        }

        @Override
        public void BACtrackDidConnect(String addr) {
            setStatus(R.string.TEXT_DISCOVERING_SERVICES);
        }


        @Override
        public void BACtrackConnectionTimeout() {
            checkCameraActivity();
            setStatus(R.string.TEXT_ERR_TIMEOUT);
            makeToast(context.getResources().getString(R.string.TEXT_ERR_TIMEOUT));

        }

        @Override
        public void onDataReceived(byte[] bytes) {

        }

        @Override
        public void onMessageReceived(byte[] bytes) {

        }

        @Override
        public void onRawValueReceived(int value) {
            Log.v("IIIIIII", "a int" + value);
        }

        @Override
        public void onStatusReceived(byte value) {
            Log.v("IIIIIII", "a byte" + value);
        }

        @Override
        public void onSensorCodeReceived(byte value) {
            Log.v("IIIIIII", "b byte" + value);
        }

        @Override
        public void BACtrackDisconnected() {
            checkCameraActivity();
            setStatus(R.string.TEXT_DISCONNECTED);
            connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);

            // Reconnecting right away keeps the app searching after every disconnect.
            if (mAPI != null)
                mAPI.connectToNearestBreathalyzer();
        }

        @Override
        public void onDeviceNotFound() {
            checkCameraActivity();
            setStatus(R.string.TEXT_ERR_NO_BREATHALYZERS_FOUND);
            // The search is started again after each failed attempt.
            if (mAPI != null)
                mAPI.connectToNearestBreathalyzer();
        }

        @Override
        public void BACtrackCountdown(int counter) {
            // Counts above 6 show the warming message and 6 or below show the deep-breath prompt;
            // for example 10 shows warming and 5 the prompt.
            if (counter > 6) {
                setStatus(R.string.TEXT_WARMING);
            } else {
                setStatus(R.string.TEXT_DEEPBREATH);
            }
        }

        @Override
        public void BACtrackStart() {
            setStatus(R.string.TEXT_BLOW_NOW);
            // Arms the 60 second timeout; BACtrackBlow or a disconnect removes it.
            connectionTimeoutHandler.postDelayed(connectionTimeoutRunnable, 60000);
        }

        @Override
        public void BACtrackBlow() {
            setStatus(R.string.TEXT_KEEP_BLOWING);
            connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);
        }

        @Override
        public void BACtrackAnalyzing() {
            setStatus(R.string.TEXT_ANALYZING);
            // Take picture with the camera
            CameraActivity.instance.takePhoto();
        }

        @Override
        public void BACtrackResults(final float measuredBac) {
            // Captures the attempt number before the Retake button or the reset below changes
            // retakeTest, so the OK handler judges this reading by the attempt it came from.
            final int attempt = retakeTest;

            setStatus(context.getString(R.string.TEXT_FINISHED)+ " " + measuredBac);
            // The version arrives later through BACtrackFirmwareVersion, which stores it in
            // firmwareVersion.
            mAPI.getFirmwareVersion();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("RESULT!");

            // Readings are compared exactly against 0.02 and 0.03: 0.015 passes, 0.02 or 0.03 on a
            // first attempt offers a retake, 0.02 on a retake passes, and anything else, such as
            // 0.025 or 0.03 on a retake, falls to the over-limit branch.
            if (measuredBac < 0.02f) {
                alertDialogBuilder.setMessage(AppConstants.ALERT_BAC_MESSAGE + " " + measuredBac);
            } else if ((measuredBac == 0.02f || measuredBac == 0.03f) && retakeTest == 0) {
                alertDialogBuilder.setMessage(AppConstants.ALERT_BAC_MESSAGE + " " + measuredBac + "\n" + AppConstants.ALERT_BAC_RETAKE);
            }else if (measuredBac == 0.02f && retakeTest == 1){
                alertDialogBuilder.setMessage(AppConstants.ALERT_BAC_MESSAGE + " " + measuredBac);
            }
            else {
                alertDialogBuilder.setMessage(AppConstants.ALERT_BAC_MESSAGE + " " + measuredBac + "\n" + AppConstants.ALERT_BAC_LIMIT_EXCEED);
                // A failing result is sent as soon as the dialog is built, before the driver
                // presses anything.
                BacTrackFragment.instance.sendDataToServer(measuredBac, false);
            }

            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });


            // The Retake button appears only in the same retake case; in every other case
            // retakeTest returns to 0.
            if ((measuredBac == 0.02f || measuredBac == 0.03f) && retakeTest == 0) {
                alertDialogBuilder.setPositiveButton("Retake",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retakeTest = 1;
                        BacTrackFragment.instance.reTakeTest();
                    }
                });
            }else {
                retakeTest = 0;
            }

            alertDialogBuilder.setCancelable(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // Setting the button's own listener after show replaces the dialog's handler,
                    // so OK does not close the dialog; without a network it stays open for another
                    // try.
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MyHelper.isNetworkAvailable(context)) {
                                // Sends a passing result for readings up to 0.02, and for 0.03
                                // only when it came from a first attempt; over-limit readings were
                                // already sent as failing when the dialog was built, so OK sends
                                // nothing for them.
                                if (measuredBac <= 0.02f || ((measuredBac == 0.03f) && attempt == 0))
                                    BacTrackFragment.instance.sendDataToServer(measuredBac, true);
                                retakeTest = 0;
                            } else {
                                makeToast("No internet Connection Found! Please Try Again");
                            }

                        }
                    });
                    LoginProcessActivity.instance.doKeepDialog(alertDialog);

                }
            });
        }

        @Override
        public void BACtrackFirmwareVersion(String version) {
            firmwareVersion = version;
        }

        @Override
        public void BACtrackError(int errorCode) {
            checkCameraActivity();
            // Only error code 2 sets the blow-error status, but every error shows the blow-error
            // toast and disconnects.
            if (errorCode == 2)
                setStatus(R.string.TEXT_ERR_BLOW_ERROR);
            makeToast(context.getResources().getString(R.string.TEXT_ERR_BLOW_ERROR));
            mAPI.disconnect();
        }
    };
}
