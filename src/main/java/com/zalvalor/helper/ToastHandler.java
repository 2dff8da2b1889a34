/*
 * Shows toasts through a Handler created on the constructing thread. Each showToast wraps the
 * toast in a Runnable, and a short-lived worker thread posts it to that Handler, so the toast
 * appears on the Handler's thread whichever thread the caller is on.
 */
package com.zalvalor.helper;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHandler {
    private Context mContext;
    private Handler mHandler;

    public ToastHandler(Context context) {
        mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        mHandler = new Handler();
    }

    private void runRunnable(final Runnable _runnable) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                mHandler.post(_runnable);
            }
        };
        thread.start();
        thread.interrupt();
    }

    public void showToast(final int _resID, final int _duration) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The resource lookup runs when the Runnable executes on the Handler's thread, not
                // when it is created.
                String mtext = mContext.getResources().getString(_resID);
                Toast.makeText(mContext, mtext, _duration).show();
            }
        };
        runRunnable(runnable);
    }

    public void showToast(final CharSequence _text, final int _duration) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, _text, _duration).show();
            }
        };
        runRunnable(runnable);
    }
}
