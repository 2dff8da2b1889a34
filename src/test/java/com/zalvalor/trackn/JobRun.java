package com.zalvalor.trackn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvalor.job.DoJob;
import com.zalvalor.services.BackgroundAPIService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StandInServer;

import java.util.List;
import java.util.function.Predicate;

/**
 * Steps of doing a job in DoJob as a driver does them: start a job from the job list, see which
 * step shows, sign, take photos with the camera screen, and let the queued uploads reach the server.
 */
final class JobRun {

    /** The DoJob screen started last, to pause and resume it around the camera screen. */
    private static ActivityController<DoJob> doJob;

    private JobRun() {
    }

    /** Taps "Start Job" on the row of a single job and returns the DoJob screen it opens. */
    static DoJob startJob(JobListTest jobList, String jobNumber) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = jobs.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, jobs);
                TextView number = row.findViewById(R.id.job_number);
                if (number != null && number.getText().toString().endsWith(jobNumber)) {
                    AppRun.click(row.findViewById(R.id.btn_do));
                    return openDoJob(jobList);
                }
            }
        }
        throw new AssertionError("no row for job " + jobNumber);
    }

    /** Taps the Do button on the header of the group that holds the job, and returns DoJob. */
    static DoJob startGroup(JobListTest jobList, String jobId) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = jobs.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).toString().contains("\"idJobCustomer\":\"" + jobId + "\"")) {
                ViewGroup header = (ViewGroup) adapter.getGroupView(g, true, null, jobs);
                ViewGroup title = header.findViewById(R.id.group_title);
                AppRun.click(title.getChildAt(title.getChildCount() - 1));
                return openDoJob(jobList);
            }
        }
        throw new AssertionError("no group for job " + jobId);
    }

    private static DoJob openDoJob(JobListTest jobList) {
        AppRun.waitUntil("DoJob to start", () -> shadowOf(jobList).peekNextStartedActivity() != null);
        doJob = Robolectric.buildActivity(DoJob.class, shadowOf(jobList).getNextStartedActivity()).setup();
        AppRun.idleFor(1000);
        return doJob.get();
    }

    /** The tag of the job step on screen. */
    static String step(DoJob doJob) {
        Fragment shown = doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
        return shown == null ? "" : shown.getTag();
    }

    static void waitForStep(DoJob doJob, String tag) {
        AppRun.waitUntil(tag + " (on " + step(doJob) + ")", () -> step(doJob).equals(tag));
    }

    /** From the job's first screen: loads the truck and starts loading items, up to the load-item step. */
    static void openLoadItems(DoJob doJob) {
        AppRun.click(doJob.findViewById(R.id.btn_load_truck));
        waitForStep(doJob, "JobPickUpStartFragment");
        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        waitForStep(doJob, "JobPickUpLoadItemFragment");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Every view with the id on the screen (rows of a list repeat their ids). */
    static List<View> all(Activity screen, int id) {
        List<View> found = new java.util.ArrayList<>();
        collect(screen.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A stroke across the signature pad. */
    static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 20, 0));
        AppRun.idle();
    }

    /**
     * Takes one photo on the camera screen the job step has just opened (its camera button
     * pressed), presses Done, and returns to DoJob with the camera's result.
     */
    static void takePhoto() {
        takePhoto(doJob);
    }

    /** The same on the camera screen that another screen has just opened. */
    static void takePhoto(ActivityController<? extends Activity> screen) {
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity shadow = shadowOf(screen.get());
        Intent started = shadow.getNextStartedActivity();
        if (started == null || !CameraXKot.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("no camera screen was opened: " + started);
        }
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(started)) {
            shadow.getNextStartedActivityForResult();
        } else {
            forResult = null;
        }
        screen.pause();
        CameraXKot camera = Robolectric.buildActivity(CameraXKot.class, started).setup().get();
        AppRun.idle();
        View capture = camera.findViewById(R.id.imgCapture);
        AppRun.click(capture);
        AppRun.waitUntil("the photo", capture::isEnabled);
        AppRun.click(camera.findViewById(R.id.btn_comment));
        if (forResult != null) {
            shadow.receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        }
        screen.resume();
        AppRun.idle();
    }

    /**
     * Waits until the server has a call on the path that matches, running the upload queues now
     * instead of at their next ten-second turn.
     */
    static JSONObject waitForCall(StandInServer server, String path, Predicate<JSONObject> wanted) {
        JSONObject[] found = new JSONObject[1];
        BackgroundAPIService.changeReminderDelay(1);
        BackgroundAPIService.changeReminderDelayForImage(1);
        BackgroundAPIService.changeReminderDelayBreak(1);
        AppRun.waitUntil("a call to " + path, () -> {
            try {
                for (JSONObject call : server.calls(path)) {
                    if (wanted.test(call)) {
                        found[0] = call;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    /** Waits for the status the app reports for a job (job_change_status2.php). */
    static JSONObject waitForStatus(StandInServer server, String jobId, String status) {
        return waitForCall(server, "/api/job_change_status2.php",
                call -> call.optString("job_customerid").equals(jobId) && call.optString("status").equals(status));
    }
}
