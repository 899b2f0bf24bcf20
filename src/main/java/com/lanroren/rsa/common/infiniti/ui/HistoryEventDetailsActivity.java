/*
 * Shows one history record received as a parcelled HistoryInfo and offers a button to call for
 * assistance. onCreateEqually fills in the date and time, service, reference and VIN. It then
 * either formats the service provider's name and address or hides that block. On Android 6.0 and
 * later the call button asks Dexter for READ_PHONE_STATE and calls onCallClick once granted; on
 * older versions it calls onCallClick directly.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.exception.RSAException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class HistoryEventDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Button mCallMazdaRoadsideButton;

	/**
	 * Kept as a field so the retry in the denied dialog can pass this same listener back to
	 * Dexter, and a grant after a retry also reaches onCallClick.
	 */
	PermissionListener phoneCallPermissionListener = new PermissionListener() {
		@Override
		public void onPermissionGranted(PermissionGrantedResponse response) {
			onCallClick();
		}

		@Override
		public void onPermissionDenied(PermissionDeniedResponse response) {
			// Each denial shows the dialog again, so the user can retry until granting; cancel
			// does nothing and leaves the screen open.
			showPermissionDeniedDialog(getString(R.string.call_permission_denied_message), new OkCancelCallback() {
				@Override
				public void onOk() {
					Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
				}

				@Override
				public void onCancel() {
				}
			});
		}

		@Override
		public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
			// Goes straight on to the system prompt without showing a rationale first.
			token.continuePermissionRequest();
		}
	};

	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.historyeventdetails);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(getString(R.string.history_event_details_activity_title));

		localyticsSession.open();
		localyticsSession.tagScreen("History Event Details Screen");
		localyticsSession.upload();

		Intent intent = getIntent();
		// The record is required; a record the history list could not read whole has a null date,
		// time, reference, service name or provider, which shows as empty.
		HistoryActivity.HistoryInfo info = intent.getParcelableExtra(HistoryActivity.TRANSFER_HISTORY_KEY);

		TextView time = (TextView) findViewById(R.id.TextViewHistoryEventDetailsDateTimeValue);
		TextView service = (TextView) findViewById(R.id.TextViewHistoryEventDetailsServiceValue);
		TextView reference = (TextView) findViewById(R.id.TextViewHistoryEventDetailsReferenceValue);
		TextView title = (TextView) findViewById(R.id.history_detail_titletv);
		TextView serviceProvider = (TextView) findViewById(R.id.TextViewHistoryEventDetailsServiceProvider);
		TextView vin = (TextView) findViewById(R.id.TextViewHistoryEventDetailsVinValue);
		ConstraintLayout constraintProvider = (ConstraintLayout) findViewById(R.id.constraint_service_provider);

		vin.setText(info.getVin());

		String dateStr = info.getDate() == null ? "" : info.getDate();

		// Same leading-zero stripping as the history list.
		String[] parts = dateStr.split("/");
		String newDate = "";

		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith("0")) {
				parts[i] = parts[i].substring(1);
			}
			newDate = newDate + parts[i] + "/";
		}

		newDate = newDate.substring(0, newDate.length() - 1);

		// Puts a space before the last two characters, so "3:07PM" becomes "3:07 PM"; strings of
		// two characters or fewer are kept as they are.
		String timeStr = info.getTime() == null ? "" : info.getTime();
		if (timeStr.length() > 2) {
			timeStr = timeStr.substring(0, timeStr.length() - 2) + " " + timeStr.substring(timeStr.length() - 2);
		}

		// Date and time share one view, separated by a fixed run of spaces; a record without a
		// date shows only the time.
		time.setText(newDate + "       " + timeStr);
		service.setText(info.getServiceName());
		reference.setText(info.getReference());

		// Emergency calls have no provider, so the provider block is hidden, as it is for any record
		// without one. The text matches ITEM_TITLE in the history screen and must stay in step
		// with it.
		if (info.getProviderName() == null || "Emergency Call".equalsIgnoreCase(info.getReference()) ||
				"Emergency Call".equalsIgnoreCase(info.getServiceName())) {
			constraintProvider.setVisibility(View.GONE);
		} else {
			// The provider name, street and city are recased by firstCapTextChange, the state goes
			// through changeStateString and the zip is shown as stored, on three lines.
			serviceProvider.setText(TextChangeUtil.firstCapTextChange(info.getProviderName())
					+ "\n" + TextChangeUtil.firstCapTextChange(info.getAddress()) + "\n"
					+ TextChangeUtil.firstCapTextChange(info.getCity()) + ", " + TextChangeUtil.changeStateString(info.getState()) + " " + info.getZip());
		}

		mCallMazdaRoadsideButton = (Button) findViewById(R.id.history_call_mazda_roadside);
		mCallMazdaRoadsideButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Runtime permission requests exist only from Android 6.0 on; older versions grant
		// permissions at install time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Skips the request while one is still pending, such as on a second tap before the
			// first prompt is answered.
			if(!Dexter.isRequestOngoing()) {
				Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
			}
		} else {
			onCallClick();
		}

    }

    /**
     * Reached only after READ_PHONE_STATE is granted, or directly on older versions; finish()
     * follows doCall at once, without the 500 ms delay the feedback screen uses.
     */
    private void onCallClick() {
        if(localyticsSession != null) {
            localyticsSession.tagEvent("Call For Service Request");
        }

        RSAUtils utils = new RSAUtils(this);
        utils.doCall();
        finish();
    }
}
