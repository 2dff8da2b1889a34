/*
 * Runs the app in Robolectric against a freshly started server and prints the visible text of the
 * screen it reaches. Without -Dapp.login=true that screen is the login screen with the server
 * address filled in; with it, the screen is the job list. The port comes from the stubserver.port
 * property, and the server is stopped in a finally block even when the run fails. Printing walks
 * the view tree depth-first from the window's decor view.
 */
package com.zalvalor.trackn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * The start command (see README): runs the app in Robolectric from its launcher against the
 * stand-in server and prints what the screen shows. With -Dapp.login=true it also logs in as the
 * seeded driver and prints the job list. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when stubserver.port is unset or not a number, and 0
        // means any free port.
        StandInServer server = StandInServer.start(Integer.getInteger("stubserver.port", 0));
        try {
            AppRun.prepareDevice();
            System.out.println("Stand-in server at 127.0.0.1:" + server.getPort());
            if (Boolean.getBoolean("app.login")) {
                print(AppRun.loginToJobList(server));
            } else {
                LoginProcessActivity activity = AppRun.launch();
                // The privacy dialog has to be accepted before the login screen and its address
                // field are shown.
                AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);
                ((EditText) activity.findViewById(R.id.f_server_address)).setText("127.0.0.1:" + server.getPort());
                // Runs the work the text change queued on the main looper before the screen is
                // printed.
                AppRun.idle();
                print(activity);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
    }

    /**
     * A hidden view ends the walk for its whole subtree, so nothing inside a hidden group is
     * printed. A text view prints its text, or its hint in brackets when the text is empty,
     * prefixed by its id's entry name when it has an id. Blank results are skipped and newlines
     * are flattened to spaces, so each view takes one line.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.trim().isEmpty()) {
                String id = view.getId() != View.NO_ID ? activity.getResources().getResourceEntryName(view.getId()) + ": " : "";
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + id + shown.trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity);
            }
        }
    }
}
