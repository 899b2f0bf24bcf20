/*
 * Shows the last stored push notification: service name, ETA, reference number, and the service
 * provider's name and address, plus two tappable areas that place calls. init binds the views and
 * click listeners once. loadData parses the JSON saved under PUSH_NOTIFICATION_MESSAGES and fills
 * the views; it runs from onCreateEqually and again from onStart, onResume and onRestart, so a
 * newer stored message replaces what is shown. A missing key or unparsable JSON makes loadData
 * finish the activity.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout mCallServiceProviderlayout;
    private LinearLayout mCallMazdaRoadsideLayout;

    private TextView mTextViewService;
    private TextView mTextViewETA;
    private TextView mTextViewReference;
    private TextView mTextViewServiceProviderAddress;

    /**
     * Filled by loadData; mNumber and mName are read by onClick for the provider call and stay
     * null if parsing fails before they are set.
     */
    private JSONObject mResponse;
    private String mNumber;
    private String mName;

    private RSAUtils mUtils;

    @Override
    public void onCreateEqually(Bundle savedInstanceState)
            throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.push);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.push_activity_title));

        localyticsSession.open();
        localyticsSession.tagScreen("Push Notification Screen");
        localyticsSession.upload();

        // init must come first, since loadData writes into the bound views and uses mUtils.
        init();
        loadData();
    }

    private void init() {
        mUtils = new RSAUtils(this);
        mCallServiceProviderlayout = (LinearLayout) findViewById(R.id.ll_push_call_service);
        mCallMazdaRoadsideLayout = (LinearLayout) findViewById(R.id.ll_push_call_roadside);
        mTextViewService = (TextView) findViewById(R.id.TextViewService);
        mTextViewETA = (TextView) findViewById(R.id.TextViewETA);
        mTextViewReference = (TextView) findViewById(R.id.TextViewReference);
        mTextViewServiceProviderAddress = (TextView) findViewById(R.id.TextViewServiceProviderAddress);

        mCallServiceProviderlayout.setOnClickListener(this);
        mCallMazdaRoadsideLayout.setOnClickListener(this);
    }

    private void loadData() {
        try {
            // With nothing stored, the "" default is not valid JSON, so the constructor throws and
            // the catch closes the screen.
            mResponse = new JSONObject(SharePreferencesHelper.getDataString(
                    this, "PUSH_NOTIFICATION_MESSAGES",
                    "PUSH_NOTIFICATION_MESSAGES", ""));
            mNumber = mResponse.getJSONObject("Body")
                    .getJSONObject("ServiceProvider").getString("PhoneNumber");
            mName = mResponse.getJSONObject("Body")
                    .getJSONObject("ServiceProvider").getString("Name");
            mTextViewService.setText(mResponse.getJSONObject("Body")
                    .getJSONObject("Service").getString("ServiceName"));
            // Notification type 1 shows the ETA as, for example, "25 min. remaining"; any other
            // type shows "25 min.".
            if (mUtils.getNotificationType(mResponse.toString()) == 1) {
                mTextViewETA.setText(mResponse.getJSONObject("Body")
                        .getJSONObject("Service")
                        .getString("EstimatedTimeOfArrivalInMinutes")
                        + " min. remaining");
            } else {
                mTextViewETA.setText(mResponse.getJSONObject("Body")
                        .getJSONObject("Service")
                        .getString("EstimatedTimeOfArrivalInMinutes")
                        + " min.");
            }

            mTextViewReference.setText(mResponse.getJSONObject("Body")
                    .getString("CustomerReferenceNumber"));

            // Address
            JSONObject sp = mResponse.getJSONObject("Body").getJSONObject(
                    "ServiceProvider");
            String state = sp.getString("State");

            String city = TextChangeUtil.firstCapTextChange(sp
                    .getString("City"));

            String stateString = TextChangeUtil.changeStateString(state);

            // The address has three lines: name; address1 address2; city, state zip. The comma
            // after the city is added only when the city is non-empty, and the state is passed
            // through changeStateString.
            String address = mUtils.buildString("{0}\n{1} {2}\n{3} {4} {5}",
                    TextChangeUtil.firstCapTextChange(sp.getString("Name")),
                    TextChangeUtil.firstCapTextChange(sp.getString("Address1")),
                    TextChangeUtil.firstCapTextChange(sp.getString("Address2")),
                    ("".equals(city)) ? city : city + ",", stateString,
                    sp.getString("Zipcode"));
            mTextViewServiceProviderAddress.setText(address);

        } catch (JSONException e) {
            // Every getString and getJSONObject above throws on a missing key, so any absent field
            // ends here and closes the activity, including when loadData runs again on start or
            // resume.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadData();

    }


    /**
     * Both areas log the same analytics event. The provider area calls the number and name from
     * the notification, and the other uses mUtils.doCall() with no arguments.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_push_call_service:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("Call For Service Request");
                }
                mUtils.doCall(mNumber, mName);
                break;
            case R.id.ll_push_call_roadside:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("Call For Service Request");
                }
                mUtils.doCall();
                break;
        }
    }

}
