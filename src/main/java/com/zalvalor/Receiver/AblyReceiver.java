/*
 * Keeps one shared connection to Ably realtime channels for the driver's site and truck, and
 * applies incoming job, group, notification, swap and driver messages to the app. Each message is
 * routed by name in processMessagesDetail, then acknowledged with a read receipt on a second
 * channel. Job and group handlers either start a JobListDetailAsynctask or rebuild the stored job
 * and group JSON from the "jobDetailData" preferences. The rebuilt data goes to sendActivityCall,
 * which hands it to whichever screen is on top, or else stores it. The static activity must be set
 * through getInstance(Activity) before the no-argument getInstance can build the instance, and
 * getPreviousMessages replays truck-channel history from the last stored message timestamp.
 */
package com.zalvalor.Receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.JobListDetailAsynctask;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers read and write the same SharedPreferences files the job screens use, so a change made
 * here reaches a screen either through its jobListResponse call or through the JSON stored in
 * sendActivityCall.
 */
public class AblyReceiver {

    /**
     * Created lazily by either getInstance overload and kept for the life of the process;
     * removeInstance unsubscribes the channels but leaves this field set.
     */
    public static AblyReceiver instance ;
    /**
     * Replaced on every getInstance(Activity) call, even after the instance exists, so
     * preferences, dialogs and runOnUiThread calls all go through the most recently supplied
     * activity.
     */
    private static  Activity activity;

    /**
     * Per-truck channel on the first Ably client; it is the channel getPreviousMessages reads
     * history from and attaches.
     */
    private Channel channel ;
    /**
     * Outbound channel on the second client, used by publishMessage to post read receipts; its
     * subscriber does nothing.
     */
    private Channel readChannel ;
    /**
     * Site-wide channel on the first client; its messages go through the same dispatcher as truck
     * messages.
     */
    private Channel broadCastChannel ;
    /**
     * Outbound channel on the second client, written by the public JSON publish method further
     * down; its subscriber does nothing.
     */
    private Channel testingJobWaitingChannel ;
    /**
     * Kept so that a repeated getPreviousMessages call can remove the earlier pending attach
     * listener before registering a new one, which leaves at most one pending replay.
     */
    private ChannelStateListener previousMessagesListener ;

    /**
     * Set in initAbly; holds swap requests and driver login details.
     */
    DB db ;
 //action name
    public static String BROADCAST_ACTION = "com.zalvalor.trackn.refresharray";

    //localstorage names
   private SharedPreferences loginPreferences;
   /**
    * The "jobDetailData" file: holds jsonJobDetails, unAcceptedJobDetail, groupJobDetails,
    * Group_job_timeDetails and completeJobArray, all as JSON text.
    */
   private SharedPreferences jobDetailPreference;
    /**
     * Supplies the site client name used in every channel name and in the siteName field of
     * published test data.
     */
    private SharedPreferences prefServerHistory;


    /**
     * All four unsubscribes share one try block, so an exception from one, such as a null channel
     * after a failed init, skips the rest. Channels are not detached and the clients are not
     * closed here.
     */
    public void removeInstance(){
        try {
            channel.unsubscribe();
            broadCastChannel.unsubscribe();
            testingJobWaitingChannel.unsubscribe();
            readChannel.unsubscribe();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The activity is stored before construction because the constructor and initAbly read it.
     * Passing false makes initAbly attach the truck channel itself.
     */
    public static AblyReceiver getInstance(Activity activity2){
        activity = activity2;

        if (instance == null ){
            instance = new AblyReceiver(false) ;
        }

        return instance ;
    }

    /**
     * The flag only controls whether initAbly attaches the truck channel; when true, attaching is
     * left to getPreviousMessages. An AblyException is logged and reported, and any channels
     * already assigned before it stay in place.
     */
    private AblyReceiver(boolean isRealtimeAttached ) {

        try {

            // loginPreferences is assigned before initAbly runs, because subscribers created there
            // use it as soon as messages arrive.
            loginPreferences = activity.getSharedPreferences("logindata",Context.MODE_PRIVATE);
            jobDetailPreference = activity.getSharedPreferences("jobDetailData",Context.MODE_PRIVATE);

            initAbly(isRealtimeAttached);

        } catch (AblyException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns null when no instance exists and no activity has been supplied yet. When it does
     * build one, it passes true, so the truck channel is not attached until getPreviousMessages
     * runs.
     */
    public static AblyReceiver getInstance(){
        if (instance == null  && activity != null ){
            instance = new AblyReceiver(true) ;

        }
        return instance ;
    }

    /**
     * Builds two realtime clients and four channels whose names join a fixed prefix, the stored
     * site client name and a suffix. For example, a client name "acme" and truck id "42" give a
     * truck channel ending ":acme:mobile:truck_42". A missing client name falls back to "test",
     * except for the broadcast channel, which falls back to "testold".
     */
    private void initAbly(boolean isRealtimeAttached ) throws AblyException {

        db = DB.getInstance(activity);
        prefServerHistory = activity.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        final SharedPreferences loginPrefs = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);

        String appKey = "YOUR_ABLY_API_KEY";
        // With a non-empty key the channels are set up; otherwise a blocking dialog is shown and
        // every channel field stays null.
        if (!appKey.matches("")) {
            // The first client carries the inbound truck and broadcast channels.
            AblyRealtime ablyRealtime = new AblyRealtime(appKey);

            // The second client carries the receipt and job-waiting channels, so outbound traffic
            // uses a separate connection and key.
            AblyRealtime ablyRealtime2 = new AblyRealtime("YOUR_SECOND_ABLY_API_KEY");


            // A missing TruckId gives a name ending in "truck_" with no id.
            String channelName = "allotrac:" + prefServerHistory.getString("allotracClientName", "test") + ":mobile:truck_" + loginPrefs.getString("TruckId", "");


            channel = ablyRealtime.channels.get(channelName);
             channel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {

                    // The timestamp is stored before dispatch, so a later history replay starts
                    // from the latest truck message received, even if its handler throws.
                    loginPreferences.edit().putLong("ablyStartTimeStamp",message.timestamp).apply();
                     processMessagesDetail(message);

                }
            });
            // When true, the caller's later getPreviousMessages attaches the channel and registers
            // a replay for the moment it becomes attached.
            if (!isRealtimeAttached) {

                channel.attach();
            }
            //sub_broadCast
            String broadCastChannelName = "allotrac:" + prefServerHistory.getString("allotracClientName", "testold") + ":mobile:broadcast";
             broadCastChannel = ablyRealtime.channels.get(broadCastChannelName);
            // Unlike the truck subscriber, this one does not store the timestamp itself;
            // publishMessage stores it afterwards whenever readChannel is set.
            broadCastChannel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {

                    processMessagesDetail(message);

                }
            });
            // Attached immediately regardless of the constructor flag, since no history replay is
            // done for broadcasts.
            broadCastChannel.attach();
            // The empty listener receives nothing useful; this channel exists for publishMessage
            // to write to.
            String receivedmessageChannelName = "allotrac:" + prefServerHistory.getString("allotracClientName", "test") + ":mobile:receivedMessage";
              readChannel = ablyRealtime2.channels.get(receivedmessageChannelName);
              readChannel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {

                }
            });


            // Like readChannel, this channel is written to rather than read.
            String testingChannelName = "allotrac:" + prefServerHistory.getString("allotracClientName", "test") + ":mobile:jobWaitingInfo";
            testingJobWaitingChannel = ablyRealtime2.channels.get(testingChannelName);
            testingJobWaitingChannel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {

                }
            });
            testingJobWaitingChannel.attach();
        }else {
            // The dialog is built from custom_dialog_layout; the OK text view only cancels it, and
            // it is not cancelable by back press.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
            builder.setView(view);
            builder.setCancelable(false);
            TextView txtTile = (TextView) view.findViewById(R.id.txtTile);
            txtTile.setText("Alert");
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtMessage.setText("Ably Key Is Missing , Contact Your Supervisor");
            TextView txtOk = (TextView) view.findViewById(R.id.txtOk);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        }
    }
    /**
     * Dispatches on the message name with String.matches, which requires a whole-string match, so
     * "jobAssigned" must match exactly. Data is turned into text by concatenation, so null data
     * becomes "null"; handlers that parse it then fail, and the failure is logged. Names with no
     * branch fall through to the receipt alone.
     */
    public void processMessagesDetail(Message message) {


        if (message.name.matches("jobAssigned")) {
            jobAssignedPressed("" + message.data);
        } else if (message.name.matches("jobUnassigned")) {
            jobUnAssignedPressed("" + message.data);
        } else if (message.name.matches("jobOrderChange")) {
            jobOrderChange("" + message.data);
        } else if (message.name.matches("groupOrderChange")) {
            groupJobOrderChange("" + message.data);
        } else if (message.name.matches("jobsGrouped")) {
            addJobsIntoGroup("" + message.data);
        } else if (message.name.matches("jobsUngrouped")) {
            removeJobFromGroups("" + message.data);
        } else if (message.name.matches("jobUpdated")) {
            jobUpdatedPressed("" + message.data);
        } else if (message.name.matches("fetchAllJobs")) {
            fetchAllJobsDetail("" + message.data);
        } else if (message.name.matches("pushNotification")) {
            pushNotificationCall("" + message.data);
        } else if (message.name.matches("driversTruckPsDetail")) {
            updateDriverTruckDetails("" + message.data);
        } else if (message.name.matches("swapJobNotification")) {
            swapJobNotificationHandler("" + message.data);
        } else if (message.name.matches("unacceptedJob")) {
            unacceptedJobCall("" + message.data);
        } else if (message.name.matches("driver_detail_updated")) {
            manageDriverDetailAndTransaction("" + message.data);
        } else if (message.name.matches("autoChangeJobStatus")) {
            autoChangeJobDetailsUpdate("" + message.data);
        } else if (message.name.matches("updateVehicleEvent")) {
            // This event carries no payload; it only asks the base screen to reload vehicle
            // details.
            if (BaseActivity.instance != null) {
                BaseActivity.instance.getVehicleDetailsFromServer();
            }
        }
        // Every dispatched message gets a receipt, including messages replayed from history
        // through this method.
        publishMessage(message);

    }



    /**
     * Hands the job id and the full raw payload to the async task under the "autoChangeJobStatus"
     * type, with an empty group id. A payload without idJobCustomer throws and is dropped.
     */
    private void autoChangeJobDetailsUpdate(String messageData) {
        try {
            JSONObject messageJson = new JSONObject(messageData);

            new JobListDetailAsynctask(activity, "autoChangeJobStatus", messageJson.getString("idJobCustomer"), "", messageData).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The endShiftStatus value is saved to "serveraddreshistory" under "endShift" before the UI
     * thread runs, so screens that open later can read it. A payload without endShiftStatus throws
     * before anything is saved.
     */
    private void manageDriverDetailAndTransaction(String messageData) {


        try {
            final JSONObject messageJson = new JSONObject(messageData);

            SharedPreferences serverHistoryPrefs = activity.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
            serverHistoryPrefs.edit().putString("endShift", messageJson.getString("endShiftStatus")).apply();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                    // Only the top task is fetched, and its top activity's class name chooses
                    // which screen to update.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                    if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobListTest")) {
                        try {
                            JobListTest.jobListInstance.updateEndShiftView(messageJson.getString("endShiftStatus"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob")) {
                        // The return-to-base step is only triggered while DoJob is showing the
                        // ReturnToBase fragment, and it passes false as the direct-call flag.
                        if (DoJob.instance != null && MyHelper.fragmentLocation != null && MyHelper.fragmentLocation.matches("ReturnToBase")) {
                            DoJob.instance.returnToBaseTransaction(false);
                        }
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Builds a read receipt holding the message text, its server timestamp and connection id, the
     * local read time in milliseconds and as formatted text, and the truck, device and
     * driver-session ids. The event name is the message name plus "_" plus the truck id, so
     * "jobAssigned" for truck 42 is published as "jobAssigned_42". Nothing is sent when
     * readChannel is null, and any failure is logged and reported.
     */
    private void publishMessage(final Message message) {

        try {

            if (readChannel != null) {
                // Moving the stored timestamp forward here means replayed and broadcast messages
                // also advance the start of the next history replay; a replay already running read
                // the old value at its start.
                loginPreferences.edit().putLong("ablyStartTimeStamp",message.timestamp).apply();
                MyHelper myHelper = MyHelper.getInstance(activity);
                JSONObject json = new JSONObject();
                json.put("Message", message.toString());
                json.put("timeStamp", message.timestamp);
                json.put("connectionId", message.connectionId);
                json.put("readMessage", System.currentTimeMillis());
                json.put("readTime", MyHelper.getDateTime());
                json.put("truckId", loginPreferences.getString("TruckId", ""));
                json.put("deviceId", myHelper.udid);
                json.put("driverSessionId",loginPreferences.getString("driver_session_id",""));

                readChannel.publish(message.name+"_"+ loginPreferences.getString("TruckId", ""), json.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Adds the site client name under "siteName" to the caller's own JSON object, so the caller
     * sees that key afterwards. The object is then published with the channel's own name as the
     * event name. Either step is skipped when its field is null.
     */
    public void publishTestingMethodDaniel(JSONObject json) {
        try {
            if (prefServerHistory !=null){
                json.put("siteName", prefServerHistory.getString("allotracClientName", "test"));

            }
            if (testingJobWaitingChannel !=null){
            testingJobWaitingChannel.publish(testingJobWaitingChannel.name, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The replay window runs from the stored ablyStartTimeStamp (0 when none is stored) to now,
     * limited by untilAttach. Walking items from the last index to the first goes oldest to
     * newest, given Ably's default newest-first history order. Messages before the first
     * jobAssigned, jobsGrouped or fetchAllJobs message are fully dispatched. That message starts a
     * single "jobList" fetch with its data, and it and every later message only get a receipt. For
     * example, with pushNotification, jobUpdated, jobAssigned and jobUnassigned in that order, the
     * first two are dispatched, jobAssigned starts the fetch and jobUnassigned is receipted only.
     */
    public void getPreviousMessages(long fromTimeStamp) {

        if (channel.state == ChannelState.attached){

            // The history call goes over the network, so it is run off the calling thread when the
            // channel is already attached.
            new Thread(){
                public void run() {
                    boolean isFirsttrue = true;
                    try {

                        Long ablyStartTimeStamp = loginPreferences.getLong("ablyStartTimeStamp",0);

                        Param startParam = new Param("start", ablyStartTimeStamp);
                        Param endParam = new Param("end", System.currentTimeMillis());
                        Param attachParam = new Param("untilAttach", "true");

                        PaginatedResult<Message> history = channel.history(new Param[]{startParam, endParam, attachParam});
                        for (int j = history.items().length - 1; j >= 0; j--) {
                            // Once the full list has been fetched, individual job messages that
                            // follow it are not re-applied, because the fetch is expected to cover
                            // them.
                            if (isFirsttrue) {

                                if (history.items()[j].name.matches("jobAssigned") || history.items()[j].name.matches("jobsGrouped") || history.items()[j].name.matches("fetchAllJobs")) {

                                    new JobListDetailAsynctask(activity, "jobList", "", "", "" + history.items()[j].data).execute();
                                    isFirsttrue = false;
                                } else {
                                    processMessagesDetail(history.items()[j]);
                                    // continue skips the receipt below, because
                                    // processMessagesDetail already published one for this
                                    // message.
                                    continue;
                                }

                            }
                            publishMessage(history.items()[j]);

                        }
                    } catch (AblyException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }.start();
        }else {
            // Removing the older pending listener keeps two attach events from each replaying the
            // same history.
            if (previousMessagesListener != null) {
                channel.off(previousMessagesListener);
            }
            // When not yet attached, the same replay runs once the attached state is reported.
            channel.on(ChannelState.attached, previousMessagesListener = new ChannelStateListener() {
                @Override
                public void onChannelStateChanged(ChannelStateChange stateChange) {
                    // The listener removes itself first, so it runs at most once per registration.
                    channel.off(this);
                    boolean isFirsttrue = true;
                    Long ablyStartTimeStamp = loginPreferences.getLong("ablyStartTimeStamp",0);
                    Param startParam = new Param("start", ablyStartTimeStamp);
                    Param endParam = new Param("end", System.currentTimeMillis());
                    Param attachParam = new Param("untilAttach", "true");

                    try {
                        PaginatedResult<Message> history = channel.history(new Param[]{startParam, endParam, attachParam});
                        for (int j = history.items().length - 1; j >= 0; j--) {
                            if (isFirsttrue) {

                                if (history.items()[j].name.matches("jobAssigned") || history.items()[j].name.matches("jobsGrouped") || history.items()[j].name.matches("fetchAllJobs")) {

                                    new JobListDetailAsynctask(activity, "jobList", "", "", "" + history.items()[j].data).execute();
                                    isFirsttrue = false;
                                } else {
                                    processMessagesDetail(history.items()[j]);
                                    continue;
                                }

                            }
                            publishMessage(history.items()[j]);
                        }
                    } catch (AblyException ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }

        // Runs in both branches; when the channel is not yet attached, this is what triggers the
        // listener registered above.
        try {
            channel.attach();
        } catch (AblyException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Requires both idJobCustomer and groupID in the payload; a missing key throws and the message
     * is dropped after logging.
     */
    private void jobAssignedPressed(String message) {
        try {
            JSONObject messageDetail = new JSONObject(message);

            new JobListDetailAsynctask(activity, "jobAssigned", messageDetail.getString("idJobCustomer"), messageDetail.getString("groupID"), message).execute();


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same shape as jobAssignedPressed but under the "jobUpdated" type, so the async task can tell
     * an update from a new assignment.
     */
    private void jobUpdatedPressed(String message) {
        try {
            JSONObject messageDetail = new JSONObject(message);

            new JobListDetailAsynctask(activity, "jobUpdated", messageDetail.getString("idJobCustomer"), messageDetail.getString("groupID"), message).execute();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * The type string "fetchAllJob" is the one sendActivityCall tests before running
     * checkNewJobAssigned, and the raw payload is passed through as the message detail.
     */
    private void fetchAllJobsDetail(String message) {
        try {

            new JobListDetailAsynctask(activity, "fetchAllJob", "", "", message).execute();


        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * The payload is not read. The waiting-acceptance counter and flag are bumped before the
     * alert, so they change even when no base screen exists to show it.
     */
    private void unacceptedJobCall(String message) {
        try {

            MyHelper.acceptJobCount++;
            MyHelper.isTodayNewJobWaitingAcceptance = true;
            if (BaseActivity.instance != null) {
                BaseActivity.instance.setUnAcceptedJobAlert();
            }


        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Notices of type newJobNotification are ignored completely. Other types raise the unread
     * count, are appended to the "notifications" JSON array in "AllocatorNotifications" and are
     * broadcast with BROADCAST_ACTION. The keys Notice and type are required, and a missing one
     * drops the message.
     */
    private void pushNotificationCall(String message) {

        try {
                JSONObject json = new JSONObject(message);

                JSONArray jsonArray = new JSONArray();
                SharedPreferences prefs = activity.getSharedPreferences("AllocatorNotifications", Context.MODE_PRIVATE);
                SharedPreferences loginPrefs = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Intent intent = new Intent();
                // Receivers of BROADCAST_ACTION get the notice text, type, notification id, job id
                // and an empty notifUUID.
                intent.setAction(BROADCAST_ACTION);

                String messageBody = json.getString("Notice");

                if (!json.getString("type").matches("newJobNotification")) {
                    MyHelper.unReadMsg = MyHelper.unReadMsg + 1;

                    // A forced logout is applied only when the notice names no previous session or
                    // names the one stored for this driver. A notice for another session returns
                    // early, after the unread count has already been raised and without storing
                    // the notice.
                    if (json.getString("type").matches("force_logout")) {
                        String driverSessionId = loginPrefs.getString("driver_session_id","");
                        String prevDriverSessionId = (MyHelper.checkStringIsNull(json,"previous_session_id",""));

                        if(driverSessionId.matches(prevDriverSessionId) || prevDriverSessionId.matches("")) {
                            editor.putBoolean("ForceLogout", true).apply();
                            editor.putString("message", messageBody).apply();
                        }else{
                            return;
                        }
                    }

                    // An empty stored value starts a new array; otherwise the stored text is
                    // parsed and the new notice is added at its end.
                    if (prefs.getString("notifications", "").matches("")) {
                        jsonArray = new JSONArray();
                    } else {
                        jsonArray = new JSONArray(prefs.getString("notifications", ""));
                    }

                    jsonArray.put(json);


                    // The notice is saved before notification_id is read, so a notice without that
                    // key is stored but not broadcast.
                    editor.putString("notifications", jsonArray.toString()).apply();

                    intent.putExtra("message", messageBody);
                    intent.putExtra("type", json.getString("type"));
                    intent.putExtra("notif_id", json.getString("notification_id"));
                    intent.putExtra("notifUUID", "");
                    intent.putExtra("jobId", MyHelper.checkStringIsNull(json, "idJobCustomer", ""));

                    activity.sendBroadcast(intent);


                }


        } catch (Exception e) {

            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Removes every job whose id appears in the payload's idJobCustomer, which containsId lets be
     * a single id, a comma list or JSON text. Removed jobs that belong to a group are also taken
     * out of that group's array, and their group ids are added to groupID so that DoJob can react
     * to them. The remaining list then goes to sendActivityCall. Empty or invalid stored
     * groupJobDetails throws and drops the whole message.
     */
    private void jobUnAssignedPressed(String data) {
        try {
            JSONObject messageDetail = new JSONObject(data);

            SharedPreferences prefs = activity.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            JSONObject jsonGroupJobDetails = new JSONObject(prefs.getString("groupJobDetails", ""));
            JSONObject jsonGroupTimeDetails = new JSONObject() ;
            if (!prefs.getString("Group_job_timeDetails", "").matches("")){
                jsonGroupTimeDetails = new JSONObject(prefs.getString("Group_job_timeDetails", "")) ;
            }

            JSONArray jsonArrayJOB = new JSONArray();
            // The list edited is the one the current screen shows: unaccepted jobs on the
            // acceptance screen, assigned jobs elsewhere.
            if (BaseActivity.getActivityName().matches("JobAcceptanceActivity")) {
                jsonArrayJOB = new JSONArray(prefs.getString("unAcceptedJobDetail", ""));
            } else {
                jsonArrayJOB = new JSONArray(prefs.getString("jsonJobDetails", ""));
            }
            JSONArray jsonArrayJOBNew = new JSONArray();
            try {

                String groupIds = messageDetail.getString("groupID");
                for (int i = 0; i < jsonArrayJOB.length(); i++) {
                    JSONObject jsonObject = jsonArrayJOB.getJSONObject(i);
                    if (containsId(messageDetail.getString("idJobCustomer"), jsonObject.getString("idJobCustomer"))) {
                        if (!jsonObject.getString("jobGroup").matches("0")) {
                            // The group array is rebuilt from stored data minus this job, then
                            // filtered against the in-memory array, so jobs removed earlier in the
                            // same message stay removed. A group missing from storage becomes
                            // null, and putting null removes that key from the object.
                            jsonGroupJobDetails.put(jsonObject.getString("jobGroup"), retainGroupJobs(removeGroupJobDetailJob(prefs, jsonObject.getString("jobGroup"), jsonObject.getString("idJobCustomer")), jsonGroupJobDetails.optJSONArray(jsonObject.getString("jobGroup"))));
                            // For example, groupID "" and two removed jobs in group 7 give "7",
                            // because the second job finds "7" already present.
                            if (!groupIds.contains(jsonObject.getString("jobGroup"))) {
                                if (groupIds.matches("")) {
                                    groupIds = jsonObject.getString("jobGroup");
                                } else {
                                    groupIds = groupIds + "," + jsonObject.getString("jobGroup");

                                }
                            }
                        }

                    } else {
                        // Jobs not named in the message are kept in their original order.
                        jsonArrayJOBNew.put(jsonArrayJOB.getJSONObject(i));
                    }
                }


                messageDetail.put("groupID", groupIds);


                sendActivityCall("jobUnassigned", messageDetail.toString(), jsonArrayJOBNew, jsonGroupJobDetails,jsonGroupTimeDetails);


            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Parses the stored group details afresh on every call and returns a new array for that group
     * without the given job. Returns null when the stored details or the group key are missing or
     * invalid.
     */
    private JSONArray removeGroupJobDetailJob(SharedPreferences prefs, String keyGroupId, String jobId) {

        try {
            JSONObject jsonGroupDetail = new JSONObject(prefs.getString("groupJobDetails", ""));
            JSONArray jsonArray = jsonGroupDetail.getJSONArray(keyGroupId);
            JSONArray newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {

                if (!jsonArray.getJSONObject(i).getString("idJobCustomer").matches(jobId)) {
                    newJsonArray.put(jsonArray.getJSONObject(i));

                }
            }
            return newJsonArray;
        } catch (Exception e) {

            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * The comma-separated idJobCustomers gives the new order. Each id is looked up in the shown
     * list and given its position as "ordering"; for example "31,12,40" gives 31 ordering 0, 12
     * ordering 1 and 40 ordering 2. The new list holds only the listed jobs, and an id not found
     * returns null, which throws on put and drops the whole message.
     */
    private void jobOrderChange(String data) {

        try {
            JSONObject messageDetail = new JSONObject(data);
            JSONObject jsonGroupJobDetails = new JSONObject(jobDetailPreference.getString("groupJobDetails", ""));
            JSONObject jsonGroupTimeDetails = new JSONObject() ;
            if (!jobDetailPreference.getString("Group_job_timeDetails", "").matches("")){
                jsonGroupTimeDetails = new JSONObject(jobDetailPreference.getString("Group_job_timeDetails", "")) ;
            }
            String[] jobCustomerIds = messageDetail.getString("idJobCustomers").split(",");
            JSONArray jsonArrayfeed = new JSONArray();

            for (int i = 0; i < jobCustomerIds.length; i++) {
                JSONObject jsonObject = searchJobDetail(jobCustomerIds[i]);
                jsonObject.put("ordering", i);

                jsonArrayfeed.put(jsonObject);
            }

            sendActivityCall("jobOrderChange", data, jsonArrayfeed, jsonGroupJobDetails,jsonGroupTimeDetails);

        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Reorders the stops of one group. Ids have the form "<job id>_<type>", where "supp" selects
     * the supplier stop and any other type the customer stop. For example "12_cust,12_supp" puts
     * the customer stop of job 12 first. Ids with no match are left out, and nothing is sent when
     * the group is not stored. The job list passed on is the stored assigned list, whatever screen
     * is showing.
     */
    private void groupJobOrderChange(String data) {

        try {
            JSONObject messageDetail = new JSONObject(data);
            JSONObject jsonGroupJobDetails = new JSONObject(jobDetailPreference.getString("groupJobDetails", ""));
            JSONObject jsonGroupTimeDetails = new JSONObject() ;
            if (!jobDetailPreference.getString("Group_job_timeDetails", "").matches("")){
                jsonGroupTimeDetails = new JSONObject(jobDetailPreference.getString("Group_job_timeDetails", "")) ;
            }
            String[] jobCustomerIds = messageDetail.getString("idJobCustomers").split(",");
            JSONArray jsonArrayJOB = new JSONArray(jobDetailPreference.getString("jsonJobDetails", ""));

            String keyGroupId = messageDetail.getString("groupID");

            if (jsonGroupJobDetails.has(keyGroupId)) {

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < jobCustomerIds.length; i++) {
                    JSONObject jsonObject = searchGroupJobDetail(jobCustomerIds[i], jsonGroupJobDetails.getJSONArray(keyGroupId));
                    if (jsonObject != null) {
                        jsonObject.put("ordering", i);

                        jsonArray.put(jsonObject);

                    }
                }
                jsonGroupJobDetails.put(keyGroupId, jsonArray);


                sendActivityCall("groupOrderChange", data, jsonArrayJOB, jsonGroupJobDetails,jsonGroupTimeDetails);


            }
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Only the group id and raw payload are passed; the group contents come from the async task's
     * fetch.
     */
    private void addJobsIntoGroup(String data) {
        try {
            JSONObject messageDetail = new JSONObject(data);

            new JobListDetailAsynctask(activity, "jobsGrouped", "", messageDetail.getString("groupID"), data).execute();

        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * The response must hold Job_Details and Group_Details. Each fetched job replaces, in place,
     * the first job with the same id in the shown list; fetched jobs that are not in the list are
     * not added. The group's array is replaced by the fetched one, and nothing is sent when
     * Group_Details lacks the group key.
     */
    public void groupJobListResponse(String response, String keyGroupId, String messageDetail) {
        try {
            JSONObject jsonMessageDetail = new JSONObject(response);
            JSONObject jsonGroupJobDetails = new JSONObject(jobDetailPreference.getString("groupJobDetails", ""));
            JSONObject jsonGroupTimeDetails = new JSONObject() ;
            if (!jobDetailPreference.getString("Group_job_timeDetails", "").matches("")){
                jsonGroupTimeDetails = new JSONObject(jobDetailPreference.getString("Group_job_timeDetails", "")) ;
            }
            JSONArray jsonArrayJOB = new JSONArray();
            if (BaseActivity.getActivityName().matches("JobAcceptanceActivity")) {
                jsonArrayJOB = new JSONArray(jobDetailPreference.getString("unAcceptedJobDetail", ""));
            } else {
                jsonArrayJOB = new JSONArray(jobDetailPreference.getString("jsonJobDetails", ""));
            }


            JSONArray jsonArray = jsonMessageDetail.getJSONArray("Job_Details");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (int j = 0; j < jsonArrayJOB.length(); j++) {
                    JSONObject jsonJobObject = jsonArrayJOB.getJSONObject(j);
                    if (jsonJobObject.getString("idJobCustomer").matches(jsonObject.getString("idJobCustomer"))) {
                        jsonArrayJOB.put(j, jsonObject);
                        break;
                    }
                }
            }

            if (jsonMessageDetail.getJSONObject("Group_Details").has(keyGroupId)) {

                jsonGroupJobDetails.put(keyGroupId, jsonMessageDetail.getJSONObject("Group_Details").getJSONArray(keyGroupId));
                JSONObject groupTimeDetails =  new JSONObject() ;


                sendActivityCall("jobsGrouped", messageDetail, jsonArrayJOB, jsonGroupJobDetails,jsonGroupTimeDetails);


            }
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Message keys are group ids mapped to arrays of job ids, plus an optional
     * notificationTriggered flag that is skipped. Each listed job leaves its group and is written
     * back into the shown job list at its own index with jobGroup "0". Only the last group processed
     * ends up in groupID. A group key not present in the stored details throws and drops the whole
     * message.
     */
    private void removeJobFromGroups(String data) {


        String keyGroupId = "";

        try {
            JSONObject messageDetail = new JSONObject(data);

            SharedPreferences prefs = activity.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            JSONObject jsonGroupJobDetails = new JSONObject(prefs.getString("groupJobDetails", ""));
            JSONObject jsonGroupTimeDetails = new JSONObject() ;
            if (!prefs.getString("Group_job_timeDetails", "").matches("")){
                jsonGroupTimeDetails = new JSONObject(prefs.getString("Group_job_timeDetails", "")) ;
            }
            // The same choice of stored list as searchJobDetail makes, so the indexes it returns
            // line up with this array.
            JSONArray jsonArrayJOB = new JSONArray(prefs.getString(BaseActivity.getActivityName().matches("JobAcceptanceActivity") ? "unAcceptedJobDetail" : "jsonJobDetails", ""));

            Iterator<String> keys = messageDetail.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                // notificationTriggered is a flag rather than a group id, so it is kept in the
                // message but not processed.
                if (!key.matches("notificationTriggered")) {

                    JSONArray groupJobArray = jsonGroupJobDetails.getJSONArray(key);

                    String groupString = messageDetail.getString(key);

                    JSONArray jsonArrayfeed = new JSONArray();
                    for (int i = 0; i < groupJobArray.length(); i++) {

                        // Group members whose ids are not named under this key stay in the group.
                        if (!containsId(groupString, groupJobArray.getJSONObject(i).getString("idJobCustomer"))) {
                            jsonArrayfeed.put(groupJobArray.getJSONObject(i));
                        }
                    }

                    jsonGroupJobDetails.put(key, jsonArrayfeed);
                    keyGroupId = key;

                    JSONArray jsonArray = messageDetail.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = searchJobDetail(jsonArray.getString(i));
                        if (jsonObject != null) {
                            jsonObject.put("jobGroup", "0");
                            // Each ungrouped job is written back at the index searchJobDetail
                            // found it at, replacing the stored copy with one whose jobGroup is
                            // "0".
                            jsonArrayJOB.put(jsonObject.getInt("jobCurrentIndexCount"), jsonObject);
                        }

                    }
                }
            }

            // messageDetail still holds the group keys and notificationTriggered, so DoJob's check
            // in sendActivityCall can read the flag.
            messageDetail.put("groupID", keyGroupId);

            sendActivityCall("jobsUngrouped", messageDetail + "", jsonArrayJOB, jsonGroupJobDetails,jsonGroupTimeDetails);

        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Parses the stored list again on every call, so the returned object is a fresh copy that the
     * caller may change freely. The first job with the id is returned with its position added as
     * jobCurrentIndexCount; for example, job 12 at position 3 gets jobCurrentIndexCount 3. Returns
     * null when no job matches or the stored text is invalid.
     */
    private JSONObject searchJobDetail(String jobId) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            JSONArray jsonArrayJOB = new JSONArray();
            if (BaseActivity.getActivityName().matches("JobAcceptanceActivity")) {
                jsonArrayJOB = new JSONArray(prefs.getString("unAcceptedJobDetail", ""));
            } else {
                jsonArrayJOB = new JSONArray(prefs.getString("jsonJobDetails", ""));
            }
            for (int i = 0; i < jsonArrayJOB.length(); i++) {
                if (jsonArrayJOB.getJSONObject(i).getString("idJobCustomer").matches(jobId)) {
                    jsonArrayJOB.getJSONObject(i).put("jobCurrentIndexCount", i);
                    return jsonArrayJOB.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An id without "_" has no second part, and the resulting exception is caught, so null is
     * returned. For "12_supp" the match needs idJobCustomer "12" and address_type "supplier"; for
     * "12_cust" it needs "customer".
     */
    private JSONObject searchGroupJobDetail(String jobId, JSONArray jsonArray) {
        try {
            String[] jobDetail = jobId.split("_");
            String jobType = "customer";
            if (jobDetail[1].matches("supp")) {
                jobType = "supplier";
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("idJobCustomer").matches(jobDetail[0]) && jsonArray.getJSONObject(i).getString("address_type").matches(jobType)) {
                    return jsonArray.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Wraps the data in the same Success shape that jobListResponse consumes, with empty Detail
     * and Error fields.
     */
    private JSONObject generateResponseResult(JSONArray jsonArrayFeed, JSONObject jsonObject,JSONObject jsonObjectTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("Result", "Success");
            json.put("Job_Details", jsonArrayFeed);
            json.put("Group_Details", jsonObject);
            json.put("Group_job_timeDetails",jsonObjectTime);
            json.put("Detail", "");
            json.put("Error", "");
        } catch (JSONException e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return json;
    }


    /**
     * Runs on the UI thread because it touches screens. When JobListTest or JobAcceptanceActivity
     * is on top, the response goes straight to that screen and is not stored here. On any other
     * screen, the three parts are saved to "jobDetailData", and then DoJob and inventory screens
     * may be alerted or moved along, depending on typeMethod.
     */
    public void sendActivityCall(final String typeMethod, final String messageDetail, final JSONArray jsonArrayFeed, final JSONObject jsonObject,final  JSONObject jsonObjectTime) {
        final JSONObject responseDetail = generateResponseResult(jsonArrayFeed, jsonObject,jsonObjectTime);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobListTest")) {
                    JobListTest.jobListInstance.jobListResponse("" + responseDetail, true, false);
                } else if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobAcceptanceActivity")) {
                    JobAcceptanceActivity.instance.jobListResponse("" + responseDetail);
                } else {

                    SharedPreferences.Editor editor = jobDetailPreference.edit();

                    try {

                        // getString on an array or object value yields its JSON text, so the
                        // stored values parse back with new JSONArray or new JSONObject.
                        editor.putString("jsonJobDetails", responseDetail.getString("Job_Details")).apply();
                        editor.putString("groupJobDetails", responseDetail.getString("Group_Details")).apply();
                        editor.putString("Group_job_timeDetails", responseDetail.getString("Group_job_timeDetails")).apply();

                        // A DoJob screen on ReturnToBase, or the thank-you fragment, moves on to
                        // the next pickup. The direct-call flag is false from the thank-you
                        // fragment and true otherwise.
                        if ((taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob") && MyHelper.fragmentLocation.matches("ReturnToBase")) || AppConstants.curFragmentName.matches("JobThankyouFragment")) {

                                if (AppConstants.curFragmentName.matches("JobThankyouFragment")){
                                    jobBaseToPickUpAddressFrag(false,responseDetail);
                                }else {
                                    jobBaseToPickUpAddressFrag(true,responseDetail);
                                }




                        } else {

                            // After a full refresh on DoJob, a grouped current job is alerted only
                            // when notificationTriggered is "0" and the message's GroupID contains
                            // its group id. The new-job check runs whether or not a JobHelper
                            // exists.
                            if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob") && typeMethod.matches("fetchAllJob") && !messageDetail.matches("")) {
                                if (JobHelper.instance != null) {
                                    JobHelper jobHelper = JobHelper.getInstance();
                                    JSONObject messageObject = new JSONObject(messageDetail);
                                    if (messageObject.has("notificationTriggered") && messageObject.getString("notificationTriggered").matches("0") && jobHelper.isGroupJob && messageObject.getString("GroupID").contains(jobHelper.groupId)) {
                                        BaseActivity.instance.AlertDialog("Group has been updated. Please Press OK to Refresh", "GrpUpdated", "", "", true, "", "");
                                    }
                                }


                                checkNewJobAssigned(responseDetail);

                            }

                            // groupID here is the one rebuilt by jobUnAssignedPressed, so it also
                            // names the groups of removed jobs. A non-grouped current job is
                            // alerted when its id appears inside the message's idJobCustomer text.
                            if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob") && typeMethod.matches("jobUnassigned")) {
                                if (!messageDetail.matches("")) {

                                    if (JobHelper.instance != null) {
                                        JobHelper jobHelper = JobHelper.getInstance();
                                        JSONObject messageObject = new JSONObject(messageDetail);
                                        if (jobHelper.isGroupJob) {
                                            if (messageObject.getString("groupID").contains(jobHelper.groupId)) {
                                                BaseActivity.instance.AlertDialog("The Job in a group has been removed. Please click to proceed.", "GrpUpdated", "", "", true, "", "");
                                            }

                                        } else {
                                            if (messageObject.has("idJobCustomer") && messageObject.getString("idJobCustomer").contains(jobHelper.currentJobDetail.getString("idJobCustomer"))) {
                                                BaseActivity.instance.AlertDialog("The current Job has been removed. Please click to proceed.", "O", "", "", true, "", "");
                                            }
                                        }
                                    }
                                }
                            }


                            // Group add, reorder and removal share one alert, shown only when
                            // notificationTriggered is "0" and groupID contains the current group
                            // id.
                            if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob") && (typeMethod.matches("jobsGrouped") || typeMethod.matches("groupOrderChange") || typeMethod.matches("jobsUngrouped"))) {
                                if (!messageDetail.matches("")) {

                                    if (JobHelper.instance != null) {
                                        JobHelper jobHelper = JobHelper.getInstance();
                                        JSONObject messageObject = new JSONObject(messageDetail);
                                        if (messageObject.has("notificationTriggered") && jobHelper.isGroupJob && messageObject.getString("notificationTriggered").matches("0") && messageObject.has("groupID") && messageObject.getString("groupID").contains(jobHelper.groupId)) {
                                            BaseActivity.instance.AlertDialog("Group has been updated. Please Press OK to Refresh", "GrpUpdated", "", "", true, "", "");
                                        }
                                    }
                                }
                            }

                            // On the inventory screen, any grouping change raises the refresh
                            // alert with no further checks.
                            if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.InnerModules.inventoryMoudle.InventoryParent") && typeMethod.matches("jobsGrouped") ) {
                                    BaseActivity.instance.AlertDialog("Group has been updated. Please Press OK to Refresh", "GrpUpdated", "Inventory", "", true, "", "");
                            }

                        }
                    } catch (JSONException e) {

                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }


                }

            }
        });
    }

    /**
     * Handles two payload forms. With swapRequestData it is a new request: it is skipped when a
     * swap with the same identifier is already stored, and otherwise saved with swapPlanInitiator
     * "0" and swapPlanAcceptor "1" before the base screen is told. With type and a status of "-1",
     * the stored swap gets swapStatus "-1", unless its swap or request status is already "-1".
     * Other payloads do nothing.
     */
    private void swapJobNotificationHandler(String messageData) {
        try {
            JSONObject jsonMessage = new JSONObject(messageData);
            if (jsonMessage.has("swapRequestData")) {

                JSONObject swapRequestData = jsonMessage.getJSONObject("swapRequestData");
                Cursor existingSwap = db.getSwapDetail("", swapRequestData.getString("identifier"));
                try {
                    // The duplicate check relies on the identifier alone, so a resent request is
                    // ignored.
                    if (existingSwap.getCount() > 0) {
                        return;
                    }
                } finally {
                    existingSwap.close();
                }
                JSONArray jsonArray = new JSONArray();

                JSONObject json = new JSONObject();
                json.put("id", swapRequestData.getString("id"));
                json.put("tempLogId", swapRequestData.getString("identifier"));
                json.put("swapLocationId", swapRequestData.getString("swapLocationId"));
                json.put("swapDriverId", swapRequestData.getString("swapDriverId"));
                json.put("swapTruckId", swapRequestData.getString("swapTruckId"));
                json.put("driverId", swapRequestData.getString("driverId"));
                json.put("truckId", swapRequestData.getString("truckId"));
                json.put("swapType", swapRequestData.getString("swapType"));
                json.put("requestStatus", swapRequestData.getString("requestStatus"));
                json.put("swapStatus", swapRequestData.getString("swapStatus"));
                json.put("read", swapRequestData.getString("read"));
                json.put("createdAt", swapRequestData.getString("createdAt"));
                json.put("swapTime", swapRequestData.getString("swapTime"));
                json.put("swapRequestDate", MyHelper.getDate());
                json.put("swapPlanInitiator", "0");
                json.put("swapPlanAcceptor", "1");

                jsonArray.put(json);
                db.saveSwapRequestDetail(jsonArray);
                BaseActivity.instance.manageSwapJobRequest(jsonMessage, true);

            } else if (jsonMessage.has("type") && jsonMessage.getString("status").matches("-1")) {
                Cursor cursor = db.getSwapDetail(jsonMessage.getString("logId"), jsonMessage.getString("identifier"));

                try {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("swapStatus")).matches("-1") || cursor.getString(cursor.getColumnIndexOrThrow("requestStatus")).matches("-1")) {
                        return;
                    }
                } finally {
                    cursor.close();
                }
                JSONObject jsonNew = new JSONObject();
                JSONArray jsonArrayExtra = new JSONArray();
                jsonNew.put("name", "swapStatus");
                jsonNew.put("value", jsonMessage.getString("status"));
                jsonArrayExtra.put(jsonNew);
                db.updateSwapRequestDetail(jsonMessage.getString("logId"), jsonMessage.getString("identifier"), jsonArrayExtra);
                BaseActivity.instance.swapJobStatusController(jsonMessage.getString("logId"), jsonMessage.getString("identifier"));


            }
        } catch (Exception e) {

            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * A logout sets logoutTime and login "0"; any other type sets loginTime and login "1". The
     * value is empty when the time field is absent. For example {"type":"logout","driverId":"5"}
     * stores an empty logoutTime with login "0" for driver 5.
     */
    private void updateDriverTruckDetails(String message) {

        try {
            JSONObject json = new JSONObject(message);

            String Key = "";
            String Value = "";
            String login = "1";
            if (json.getString("type").matches("logout")) {
                Key = "logoutTime";
                if (json.has("logoutTime")) {

                    Value = json.getString("logoutTime");
                }
                login = "0";
            } else {
                Key = "loginTime";
                if (json.has("loginTime")) {
                    Value = json.getString("loginTime");
                }
            }

            db.updateDriverDetail(json.getString("driverId"), Key, Value, login);

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * isJobAvailable becomes true when any listed job is not completed, is not the current job,
     * and is not a courier shadow ("courierShadow" of "1"). A list holding only the current job
     * gives false. Completion is checked by whole job id against the stored completeJobArray.
     * Requires JobHelper's currentJobDetail to be set.
     */
    private void checkNewJobAssigned(JSONObject responseDetail) {

        try {
            JSONArray jsonArrCompleteJOb = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
            SharedPreferences.Editor editor = jobDetailPreference.edit();

            // Completed jobs are searched as text through containsId, so an id matches only as a
            // whole token: "12" does not match "123".
            String jobCompleteDetail = jsonArrCompleteJOb.toString();
            JobHelper jobHelper = JobHelper.getInstance();
            JSONArray jsonArray = new JSONArray(responseDetail.getString("Job_Details"));
            // Requires JobHelper's current job; if it is missing, the resulting exception is not a
            // JSONException and is not caught here.
            if (jsonArray.length() == 1 && jsonArray.getJSONObject(0).getString("idJobCustomer").matches(jobHelper.currentJobDetail.getString("idJobCustomer"))) {
                editor.putBoolean("isJobAvailable", false).apply();

            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!containsId(jobCompleteDetail, jsonArray.getJSONObject(i).getString("idJobCustomer")) && !jsonArray.getJSONObject(i).getString("idJobCustomer").matches(jobHelper.currentJobDetail.getString("idJobCustomer")) && !MyHelper.checkStringIsNull(jsonArray.getJSONObject(i), "courierShadow", "0").matches("1")) {
                        editor.putBoolean("isJobAvailable", true).apply();
                        break;
                    } else {
                        // The flag is written false for every job that does not qualify, until a
                        // qualifying job writes true and stops the loop. An empty list leaves the
                        // flag as it was.
                        editor.putBoolean("isJobAvailable", false).apply();
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Moves DoJob on only when the list is not empty and MyHelper.checkShadowJobAssigned reports
     * false for it.
     */
    private void jobBaseToPickUpAddressFrag(boolean isDirectCall,JSONObject responseDetail) {
        try {
            if (responseDetail.has("Job_Details")) {

                JSONArray jsonArrayData = responseDetail.getJSONArray("Job_Details");
                if (jsonArrayData.length() > 0 && !MyHelper.checkShadowJobAssigned(jsonArrayData)) {
                    DoJob.instance.returnToBaseTransaction(isDirectCall);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Splits on whitespace, commas, square brackets, braces, colons and double quotes, then
     * compares whole tokens. This lets plain lists like "12,15" and JSON text like ["12","15"] be
     * searched alike, and "1" does not match "12".
     */
    private static boolean containsId(String text, String id) {
        for (String token : text.split("[\\s,\\[\\]{}:\"]+")) {
            if (token.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the entries of rebuilt whose ids also appear in current, in rebuilt's order. For
     * example, rebuilt [A,B,C] and current [C,A] give [A,C]. If either array is null, rebuilt is
     * returned unchanged.
     */
    private static JSONArray retainGroupJobs(JSONArray rebuilt, JSONArray current) throws JSONException {
        if (rebuilt == null || current == null) {
            return rebuilt;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < rebuilt.length(); i++) {
            for (int k = 0; k < current.length(); k++) {
                if (current.getJSONObject(k).getString("idJobCustomer").equals(rebuilt.getJSONObject(i).getString("idJobCustomer"))) {
                    kept.put(rebuilt.getJSONObject(i));
                    break;
                }
            }
        }
        return kept;
    }

    /**
     * Forwards to the base screen when one exists; otherwise the update is dropped.
     */
    public void manageAutoJobUpdateTask(String notificationType, String message, JSONArray jsonArray) {
        if (BaseActivity.instance != null) {
            BaseActivity.instance.autoUpdateAndTransactionOfJOB(jsonArray,notificationType,message);
        }
    }
}
