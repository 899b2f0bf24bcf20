/*
 * Shows a feedback screen with three buttons: call for assistance, open a survey link, or decline.
 * The survey and decline buttons go to the home page through RSAUtils and finish at once.
 * Declining also sets mNeedKillProcess, so onStopEqually kills the process after the analytics
 * session is closed. The call button only opens a confirm dialog, and its callback's onRetry
 * places the call.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private RSAUtils mUtils;

	/**
	 * Set only by the decline button and read in onStopEqually; false by default, so the other
	 * paths leave the process running.
	 */
	private boolean mNeedKillProcess = false;

	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.feedback);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(getString(R.string.feed_back_title));

		localyticsSession.open();
		localyticsSession.tagScreen("Feedback Screen");
		localyticsSession.upload();

		mUtils = new RSAUtils(this);

		findViewById(R.id.ButtonFeedbackCallNow).setOnClickListener(this);
		findViewById(R.id.ButtonFeedbackLinkToSurvey).setOnClickListener(this);
		findViewById(R.id.ButtonFeedbackNoThanks).setOnClickListener(this);
	}

	@Override
	public void onStopEqually() throws RSAException {
		LogTool.d(FeedbackActivity.class.getSimpleName(), "onStopEqually");

		if(localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}

		super.onStopEqually();
		// The kill comes last, after the session is closed and uploaded and super.onStopEqually
		// has run.
		if (mNeedKillProcess) {
			mUtils.killProcess();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonFeedbackCallNow: {
			if(localyticsSession != null) {
				localyticsSession.tagEvent("Call For Service Request");
			}

			// Nothing is dialed here; the call is placed only from the callback's onRetry.
			DialogHelper.alertDialog(this, R.string.call_assist_automated, R.string.cancle, R.string.call, callback);
			break;
		}
		case R.id.ButtonFeedbackLinkToSurvey: {
			String link = getString(R.string.Link_To_Survey_URL);
			mUtils.goToHomePage(true);
			mUtils.openWebSite(link);
			finish();
			break;
		}
		case R.id.ButtonFeedbackNoThanks: {
			mNeedKillProcess = true;
			mUtils.goToHomePage(true);
			finish();
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back goes home and finishes like the survey path, and super.onKeyDown still runs
			// afterwards.
			mUtils.goToHomePage(true);
			finish();
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onEnter and onClose do nothing, so dismissing the dialog leaves the user on this screen.
	 */
	DialogHelper.RSADialogCallback callback = new DialogHelper.RSADialogCallback() {

		@Override
		public void onEnter() {

		}

		@Override
		public void onRetry() {
			mUtils.doCall();
			// new Handler() binds to the looper of the thread running onRetry; going home and
			// finishing run 500 ms after doCall returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mUtils.goToHomePage(true);
					finish();
				}
			}, 500);
		}

		@Override
		public void onClose() {

		}

	};
}
