/*
 * Drives the retry loop for a registration submission. Results arrive as messages with what 255: a
 * JSON reply whose Body has Submitted true ends the loop, while an exception or any other reply
 * schedules a RetryWorker 30 seconds later, which sends the registration broadcast again. One
 * single-thread scheduler holds both the pending retry and a TerminatorWorker started by the
 * constructor. When the terminator runs, it stores a persistent is_shutdown flag, shows a
 * connection-issue toast and stops the scheduler. After shutdown, retry returns without
 * scheduling, and RetryWorker skips the broadcast while the stored flag is true.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHandler extends Handler {

    private Context mContext;

    /**
     * One thread, so a retry and the terminator never run at the same time.
     */
    private final ScheduledExecutorService mScheduled = Executors
            .newScheduledThreadPool(1);

    public static final long DEFAULT_BACKOFF = 30;

    /**
     * Only the latest pending retry is kept; retry cancels the previous one before scheduling a
     * new one.
     */
    private ScheduledFuture<?> mPreFuture;

    private Runnable mCommand;
    private RSAUtils mUtils;

    public RegistrationHandler(Context context) {
        this.mContext = context;
        mUtils = new RSAUtils(mContext);
        mCommand = new RetryWorker();
        // Give up retrying after 90 seconds.
        mScheduled.schedule(new TerminatorWorker(), 90L,
                TimeUnit.SECONDS);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what code, or a 255 message whose obj is neither an Exception
        // nor a JSONObject, are ignored.
        if (msg.what == 255) {
            if (msg.obj instanceof Exception) {
                retry();
            } else if (msg.obj instanceof JSONObject) {
                JSONObject result = (JSONObject) msg.obj;
                LogTool.d("main handle", result.toString());
                process(result);
            }
        }
    }

    private void process(JSONObject jsonObject) {
        try {
            // Success requires Body to be a JSONObject with Submitted true. A non-object Body or
            // Submitted false falls through to retry, and a missing Body or Submitted throws
            // JSONException, which also retries.
            if (jsonObject.get("Body") instanceof JSONObject) {
                if (jsonObject.getJSONObject("Body").getBoolean("Submitted")) {
                    // The submitted flag is stored only when a non-blank registration id is saved,
                    // but the loop stops either way.
                    if (SharePreferencesHelper
                            .getDataString(mContext, "C2DM_DATA",
                                    "registration_id", "").trim().length() > 0) {
                        mUtils.setSubmittedToCCAS(true);
                    }
                    shutDown();
                    return;
                }
            }
            retry();
        } catch (JSONException e) {
            retry();
        }
    }

    /**
     * Cancels the pending retry and the terminator, and stops the scheduler.
     */
    private void shutDown() {
        if (null != mScheduled && !mScheduled.isShutdown()) {
            if (null != mPreFuture) {
                mPreFuture.cancel(true);
            }
            // shutdownNow, as shutdown would keep the delayed terminator and run it later.
            mScheduled.shutdownNow();
        }
    }

    public void retry() {
        LogTool.d("RegistrationHandler", "Call Retry");
        if (mScheduled.isShutdown()) {
            // No more tasks once the scheduler is shut down.
            return;
        }
        if (null != mPreFuture) {
            mPreFuture.cancel(true);
        }
        // Each call restarts the 30-second wait. For example, failures at 0 s and 10 s give a
        // single broadcast at 40 s.
        mPreFuture = mScheduled.schedule(mCommand, DEFAULT_BACKOFF,
                TimeUnit.SECONDS);

    }

    private void showTip(int resID) {
        Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Kept in the C2DM_DATA preferences, so the value outlives this handler. Nothing shown here
     * sets it back to false.
     */
    public static void setIsShutdown(Context context, boolean isShutdown) {
        SharePreferencesHelper.saveData(context, "C2DM_DATA", "is_shutdown",
                isShutdown);
    }

    public static boolean isShutdown(Context context) {
        return SharePreferencesHelper.getDataBoolean(context, "C2DM_DATA",
                "is_shutdown", false);
    }

    class RetryWorker implements Runnable {
        @Override
        public void run() {
            // The stored flag is checked at run time, so a retry already scheduled still sends
            // nothing once the flag is set.
            if (!isShutdown(mContext)) {
                LogTool.d("RetryWorker",
                        "send com.crosscountry.push.sendtoccas broadcast");
                Intent intent = new Intent(
                        "com.crosscountry.push.sendtoccas");
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Stops all retries when the time limit is reached.
     */
    class TerminatorWorker implements Runnable {
        @Override
        public void run() {
            setIsShutdown(mContext, true);
            LogTool.d("TerminatorWorker",
                    "Time has run out(3*5=15 minutes)");
            // The executor thread has no Looper, so the Toast is shown on this handler's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    showTip(R.string.connection_issue_text);
                }
            });
            shutDown();
        }
    }

}
