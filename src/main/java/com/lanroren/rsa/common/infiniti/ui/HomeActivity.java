/*
 * Shows the home screen, whose tappable items open the assistance screen, the history screen, a
 * share-by-email composer, or a screen picked from the stored push message. While the activity is
 * resumed, a Timer polls RSAUpdatesHelper.isUpdatable at a fixed rate and posts 1 or 0 to a
 * main-thread Handler, which shows or hides the updates item. A 0 also cancels the push
 * notification. onPauseEqually cancels the timer, and each resume builds a new one. On create, the
 * out-of-date cleanup is fired unless RSApplication reports it is already scheduled.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.RSAUpdatesHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in onCreateEqually. While it is null, message 0 does nothing at all, so the updates item
     * is not hidden either.
     */
    private NotificationManager mNotificationManager;

    private RSAUtils mUtils;

    private Timer mTimer;

    private TextView mUpdateTextView;

    private Toolbar mTopToolbar;

    /**
     * Created on the thread that builds the activity, so the timer thread's results reach the
     * views through this handler rather than from the timer thread itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Nothing is updatable: the push notification is cancelled first, then the updates
                // item is hidden.
                case 0:
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(Notifier.PUSH_NOTIFICATION_ID);
                        addUpdatesImg(false);
                    }
                    break;

                // Updates are pending, so the updates item is made visible again.
                case 1:
                    addUpdatesImg(true);
                    break;
            }
        }
    };

    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.home);

        mTopToolbar = findViewById(R.id.toolbar);
        // A transparent toolbar background lets the home layout show through behind it.
        mTopToolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, android.R.color.transparent));
        setSupportActionBar(mTopToolbar);
        // An empty title keeps the action bar from showing any title text.
        setTitle("");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mUtils = new RSAUtils(this);

        TextView rsaTextView = (TextView) findViewById(R.id.home_rsa);
        mUpdateTextView = (TextView) findViewById(R.id.home_update);
        TextView historyTextView = (TextView) findViewById(R.id.home_history);
        TextView tellFriendTextView = (TextView) findViewById(R.id.home_telfnd);
        mUpdateTextView.setOnClickListener(this);
        rsaTextView.setOnClickListener(this);
        historyTextView.setOnClickListener(this);
        tellFriendTextView.setOnClickListener(this);

        LogTool.d("HomeActivity", "RSApplication.isScheduled=" + RSApplication.isScheduled);

        // run the out-of-date cleanup when it has not been scheduled yet
        if (!RSApplication.isScheduled) {
            LogTool.d("HomeActivity", "fireClearOutOfDate");
            mUtils.fireClearOutOfDate();
        }
    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
    }

    @Override
    public void onStopEqually() throws RSAException {
        super.onStopEqually();
    }

    /**
     * INVISIBLE rather than GONE keeps the item's space in the layout, so the other items do not
     * shift when updates come and go.
     */
    private void addUpdatesImg(boolean isAdd) {
        if (isAdd) {
            mUpdateTextView.setVisibility(View.VISIBLE);
        } else {
            mUpdateTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResumeEqually() throws RSAException {
        // A cancelled java.util.Timer cannot schedule again, so each resume needs a fresh Timer
        // after onPauseEqually cancelled the old one.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // isUpdatable runs on the timer's own thread, and only its boolean result is
                // handed over: true becomes message 1, false becomes message 0.
                mHandler
                        .sendEmptyMessage(RSAUpdatesHelper.isUpdatable(HomeActivity.this) ? 1 : 0);
            }
        };
        // A delay of 0 runs the first check at once; after that it repeats every
        // Constants.HOME_UPDATE_TIMES milliseconds until the timer is cancelled.
        mTimer.scheduleAtFixedRate(task, 0, Constants.HOME_UPDATE_TIMES);
    }

    @Override
    public void onPauseEqually() throws RSAException {
        // The null check covers a pause that comes before any resume has created a timer.
        if (mTimer != null)
            mTimer.cancel();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only four views register this listener, so the default branch is reached only by the
        // updates item.
        switch (v.getId()) {
            case R.id.home_rsa:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("Home Screen - Roadside Assistance Request");
                }
                Intent rsaIntent = new Intent(this, SafetyActitity.class);
                startActivity(rsaIntent);
                break;
            case R.id.home_history:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("Home Screen - History Request");
                }
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.home_telfnd:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("More Screen - Tell A Friend Request");
                }
                String title = this.getString(R.string.tellfriend_email_titletext);
                String body = this.getString(R.string.tellfriend_email_text);
                // The recipients are passed as a single empty entry, so the user picks the address
                // in the mail app.
                this.sendMail(title, body, "");
                break;
            default:
                gotoUpdatesPage();
                break;
        }
    }

    private void gotoUpdatesPage() {
        // Reads the stored push message text, or an empty string when none has been saved.
        String data = SharePreferencesHelper.getDataString(this,
                "PUSH_NOTIFICATION_MESSAGES",
                "PUSH_NOTIFICATION_MESSAGES", "");

        // -1 means there is no usable notification, and the tap then opens nothing and clears
        // nothing.
        int notificationType = mUtils.getNotificationType(data);
        Intent intent = null;
        if (notificationType != -1) {
            mUtils.clearNotification();
            switch (notificationType) {
                // Types 0 and 1 both open the same push notification screen; type 2 opens the
                // confirmation screen.
                case 0:
                case 1:
                    intent = new Intent(this, PushNotificationActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, ConfirmationActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }

    private void sendMail(String title, String body, String... to) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The generic MIME type leaves the choice of sending app to the system chooser.
        email.setType("application/octet-stream");
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, title);
        // The HTML body text is turned into styled text before it is attached.
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        startActivity(email);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels above ECLAIR_MR1 the back key finishes this activity; older levels restart
        // the whole package instead. In both cases the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                finish();
            } else {
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                        .restartPackage(getPackageName());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
