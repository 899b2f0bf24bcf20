/*
 * Collects a roadside address in a list form, then either hands it to the next screen or, in
 * emergency mode, sends it with the stored call request and starts a call. The call-request JSON
 * arrives as an intent extra, and onCreateEqually picks one of two adapters by emergency state.
 * Both adapters get this activity as focus and touch listener, and onFocusChange writes each
 * edited field into the shared Address. Clicks pass a runtime permission check before onNextClick
 * dispatches on the clicked view's tag. The State row opens StateActivity for a result that
 * updates both the row and the model, and in emergency mode mHandler receives the server reply,
 * saves session and call-record data and starts the call.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.adapters.NewAddressAdapter;
import com.lanroren.rsa.common.infiniti.adapters.ProfileListViewAdapt;
import com.lanroren.rsa.common.infiniti.component.LocationProgressDialog;
import com.lanroren.rsa.common.infiniti.component.ProfileListView;
import com.lanroren.rsa.common.infiniti.component.RequestDialog;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.component.RSAGestureDetector;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.SharePreferencesHelper;
import com.zalroria.rsa.utils.XmlParser;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Set from the call request in onCreateEqually; chooses the adapter and whether Next sends the
     * data or opens RoadAssistanceActivity.
     */
    private boolean isEmergency = false;
    /**
     * Parsed form of mCallRequest, passed to the save request in emergency mode; stays null if the
     * extra fails to parse.
     */
    private JSONObject mCallRequestJsonObject;
    /**
     * Last EditText that gained focus; onNextClick clears its focus so that the field's focus-loss
     * callback can store its text before the zip is read.
     */
    private EditText mFocusedEdit;
    /**
     * Raw JSON string from the intent extra, forwarded unchanged to RoadAssistanceActivity.
     */
    private String mCallRequest;
    /**
     * Filled by focus-loss callbacks and by the State result; read when the address JSON is built.
     */
    private Address mAddress;

    // State Index Key Value
    public static int NEW_STATE_KEY = -2;

    /**
     * Row whose State value is being picked; set before StateActivity starts, read on return, and
     * reset to null only after an OK result.
     */
    private View mClickedView;
    private RSAUtils mUtils;
    /**
     * Passed together with the address to the save request in emergency mode.
     */
    private JSONObject coordinatesJsonObject;
    /**
     * Rebuilt from mAddress on every Next press.
     */
    private JSONObject addressJsonObject;
    /**
     * Created with this activity as gesture listener; its bound view tells the gesture callbacks
     * which row a touch started on.
     */
    private RSAGestureDetector mDetector = null;

    @Override
    public void onCreateEqually(Bundle savedInstanceState)
            throws RSAException {
        // The layout must be set before any findViewById below, and mDetector is created first so
        // touch callbacks never see it null.
        super.onCreateEqually(savedInstanceState);
        mDetector = new RSAGestureDetector(this);

        setContentView(R.layout.new_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.new_address_activity_title));

        // Opens the analytics session, tags this screen and uploads pending events on every
        // creation.
        localyticsSession.open();
        localyticsSession.tagScreen("New Address Screen");
        localyticsSession.upload();

        // mUtils must exist before the emergency check on the next statement.
        mUtils = new RSAUtils(this);
        // get the CallRequest
        mCallRequest = getIntent().getStringExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON");
        // isEmergency
        isEmergency = mUtils.isEmergency(mCallRequest);
        try {
            // A parse failure is only printed, leaving mCallRequestJsonObject null.
            mCallRequestJsonObject = new JSONObject(mCallRequest);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The "background_view" tag makes onNextClick treat a background tap as nothing more than
        // a request to hide the keyboard.
        ConstraintLayout rl_new_address = findViewById(R.id.rl_new_address);
        rl_new_address.setTag("background_view");
        rl_new_address.setOnClickListener(this);

        ProfileListView listView = findViewById(R.id.ListView01);
        TextView nextButton = findViewById(R.id.NextButton);
        // The "nextButton" tag selects the submit branch in onNextClick.
        nextButton.setTag("nextButton");
        nextButton.setOnClickListener(this);

        mAddress = new Address(null);
        try {
            // The "address" entry of the map parsed from the raw profile_elements XML describes
            // the rows to show.
            @SuppressWarnings("rawtypes")
            ArrayList lList = (ArrayList) XmlParser.parseProfileUIXML(this.getResources()
                    .openRawResource(R.raw.profile_elements)).get("address");
            // initialize the listview
            listView.setOrientation(LinearLayout.VERTICAL);

            // Outside emergency mode Next starts disabled and greyed; the button is handed to
            // NewAddressAdapter, since nothing in this class enables it again.
            if (!isEmergency) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.whiteColor));
                nextButton.setBackgroundResource(R.color.borderGray);
                NewAddressAdapter adapter = new NewAddressAdapter(NewAddressActivity.this,
                        lList, mAddress, nextButton);
                adapter.setOnFocusChangeListener(this);
                adapter.setOnTouchListener(this);
                listView.setOnclickLinstener(this);
                listView.setAdapter(adapter);
            } else {
                // In emergency mode Next is enabled from the start with its normal look, so only
                // the zip check can stop submission.
                ProfileListViewAdapt lvAdapter = new ProfileListViewAdapt(
                        NewAddressActivity.this, lList, mAddress);
                nextButton.setTextColor(getResources().getColor(R.color.blackColor));
                nextButton.setBackgroundResource(R.drawable.border_corner);

                lvAdapter.setOnFocusChangeListener(this);
                lvAdapter.setOnTouchListener(this);
                listView.setOnclickLinstener(this);
                listView.setAdapter(lvAdapter);
            }

        } catch (Resources.NotFoundException e) {
            // Any resource or parse failure is only printed and leaves the list without an
            // adapter.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
        // On return to the screen, the label of the row last opened for State gets its normal
        // black colour back.
        if (mClickedView != null) {
            TextView title = mClickedView.findViewById(R.id.tv01);
            title.setTextColor(getResources().getColor(R.color.blackColor));

            if (!(mClickedView instanceof ProfileListView)) {

            }
        }
    }

    private View selectedView;

    /**
     * The view is kept in selectedView because the permission result arrives later through a
     * callback; on Android M and above all three permissions are checked on every click, while
     * older versions grant them at install and go straight on.
     */
    public void onClick(View v) {
        selectedView = v;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.checkPermissions(multiplePermissionsListener, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        } else {
            onNextClick();
        }
    }

    /**
     * Continues only when all three permissions are granted; a plain denial does nothing, and a
     * permanent denial shows a dialog whose OK reruns the same check while Cancel leaves things as
     * they are.
     */
    MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
                onNextClick();
            }

            // check for permanent denial of any permission
            if (report.isAnyPermissionPermanentlyDenied()) {
                showPermissionDeniedDialog(getString(R.string.contacts_permission_denied_message),
                        new OkCancelCallback() {
                            @Override
                            public void onOk() {
                                Dexter.checkPermissions(multiplePermissionsListener,
                                        Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.WRITE_CONTACTS,
                                        Manifest.permission.CALL_PHONE);
                            }

                            public void onCancel() {
                            }
                        });

            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
            // Lets the system permission prompt appear without showing any rationale first.
            token.continuePermissionRequest();
        }
    };

    private void onNextClick() {
        // Hides the keyboard for every tag before dispatching on it.
        String tag = selectedView.getTag().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(selectedView.getWindowToken(), 0);

        if (tag.equals("nextButton")) {
            if (mFocusedEdit != null) {
                mFocusedEdit.clearFocus();
            }
            // Any non-empty message from validFormat blocks navigation and shows the zip error
            // instead.
            String validError = mAddress.validFormat("Zip", mAddress.getZip());
            if (validError != null && validError.length() > 0) {
                DialogHelper.alertDialog(this,  R.string.zip_error, R.string.close);
                return;
            }
            // The intent is built for both modes but started only outside emergency mode.
            Intent intent = new Intent(NewAddressActivity.this, RoadAssistanceActivity.class);
            intent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequest);

            // Country and StreetAddress2 are always sent as JSON null; the address is also wrapped
            // under "Address" in locationJsonObject for the next screen.
            addressJsonObject = new JSONObject();
            JSONObject locationJsonObject = new JSONObject();
            try {
                addressJsonObject.put("City", mAddress.getCity());
                addressJsonObject.put("Country", JSONObject.NULL);
                addressJsonObject.put("State", mAddress.getState());
                addressJsonObject.put("StreetAddress1", mAddress.getStreet());
                addressJsonObject.put("StreetAddress2", JSONObject.NULL);
                addressJsonObject.put("Zip", mAddress.getZip());
                locationJsonObject.put("Address", addressJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isEmergency) {
                // The reply comes back through mHandler, which also cancels the progress dialog
                // shown next.
                mUtils.saveRoadsideCallRequest(
                        mCallRequestJsonObject, addressJsonObject,
                        coordinatesJsonObject, mHandler);
                waiting(getString(R.string.Infinitilink_assist_sending_data_title),
                        getString(R.string.Infinitilink_assist_sending_data));
            } else {
                // The location travels as a string extra next to the untouched call request.
                intent.putExtra("LOCATION", locationJsonObject.toString());
                startActivity(intent);
            }
        } else if (tag.equals("State")) {
            // The parent row is kept in mClickedView so the picked state can later be written into
            // its tv02; the current text goes out as "intoState" with request code 0.
            mClickedView = (View) selectedView.getParent();
            TextView title = selectedView.findViewById(R.id.tv01);
            title.setTextColor(getResources().getColor(R.color.blackColor));
            TextView valueView = mClickedView.findViewById(R.id.tv02);
            String state = valueView.getText().toString();
            Intent intent = new Intent(NewAddressActivity.this, StateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("intoState", state);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (tag.equals("background_view")) {

        }

    }

    /**
     * On gaining focus the field is remembered; on losing it, its text goes through
     * TextChangeUtil.firstCapTextChange, null becomes "", and the value is stored in mAddress
     * under the EditText's tag as the property name, so a field tagged "City" sets the City
     * property.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v instanceof EditText) {
                mFocusedEdit = (EditText) v;
            }
        } else {
            if (v instanceof EditText) {
                String value;
                try {
                    value = TextChangeUtil.firstCapTextChange(((EditText) v).getText()
                            .toString());
                    if (value == null) {
                        value = "";
                    }
                    mAddress.setProperty(((EditText) v).getTag().toString(), value);
                } catch (RSAException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResultEqually(int requestCode, int resultCode, Intent data)
            throws RSAException {
        // On cancel, mClickedView keeps its stale value.
        if (resultCode == RESULT_OK) {
            // With RESULT_OK the returned intent is expected to carry extras.
            Bundle b = data.getExtras();
            String content = b.getString("value_state");
            // The picked index goes into the static NEW_STATE_KEY, which every instance of this
            // class shares.
            NewAddressActivity.NEW_STATE_KEY = b.getInt("stateItem");
            if (mClickedView != null) {
                TextView title = mClickedView.findViewById(R.id.tv01);
                title.setTextColor(getResources().getColor(R.color.blackColor));

                if (!(mClickedView instanceof ProfileListView)) {

                }
                // The text is written to both the row and the model so the screen and the
                // submitted JSON agree.
                TextView valueView = mClickedView.findViewById(R.id.tv02);
                valueView.setText(content);
                mAddress.setState(content);
            }
            // Cleared so a later result or onStartEqually does not touch this row again.
            mClickedView = null;
        }

    }

    private Dialog mProgressDialog = null;

    /**
     * Does nothing while finishing; a dialog that is already showing is left in place with its old
     * texts, otherwise a new RequestDialog is shown.
     */
    private void waiting(String title, String content) {
        if (!isFinishing()) {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog = new RequestDialog(this, title, content);
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog = new LocationProgressDialog(this);
                mProgressDialog = new RequestDialog(this, title, content);
                mProgressDialog.show();
            }
        }
    }

    /**
     * Created during activity construction, so it runs on the main thread; every message first
     * cancels the progress dialog, and replies after the activity starts finishing are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (NewAddressActivity.this.isFinishing()) {
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }

            switch (msg.what) {
                case 255:

                    // An exception reply shows the error dialog only when its RequestType is
                    // SAVE_RSA_DTA; other failed requests are only logged.
                    if (msg.obj instanceof Exception) {
                        Bundle bundle = msg.getData();
                        String type = bundle.getString("RequestType");
                        LogTool.d("mHandler", "RequestType=" + type);
                        if ("SAVE_RSA_DTA".equals(type)) {
                            DialogHelper.alertDialog(NewAddressActivity.this,  R.string.response_error, R.string.ok,
									makeCallResonRequestCallback);
                        }
                    } else {
                        if (msg.obj instanceof JSONObject) {
                            JSONObject jObject = (JSONObject) msg.obj;
                            LogTool.d("main handle", jObject.toString());
                            String responseType = "";
                            try {
                                // ResponseType is read before the other lookups so that, if a
                                // later lookup throws, the catch block can still tell a save
                                // reply; without a Header it stays "" and no dialog appears.
                                responseType = jObject.getJSONObject("Header")
                                        .getString("ResponseType");
                                if (jObject.getJSONObject("Header") != null
                                        && jObject.getJSONObject("Header").has("SessionID")) {
                                    String sessionId = jObject.getJSONObject("Header").getString(
                                            "SessionID");
                                    SharePreferencesHelper.saveData(NewAddressActivity.this,
                                            "profileInfo", "SessionID", sessionId);
                                }
                                // A TransactionId in the body marks a successful save and is the
                                // only path that starts the call.
                                if (jObject.getJSONObject("Body").has("TransactionId")) {
                                    String transactionID = jObject.getJSONObject("Body").getString(
                                            "TransactionId");
                                    // In emergency mode an emergency call record is stored
                                    // locally, with dispatch time in the "M/dd/yy h:mma" pattern;
                                    // Vin, type and reference phone are added only when the
                                    // profile has a temporary VIN.
                                    if (isEmergency) {
                                        JSONObject callRecord = new JSONObject();
                                        JSONObject service = new JSONObject();
                                        service.put("ServiceType", "Emergency Call");
                                        service.put("ServiceName", "Emergency Call");
                                        service.put("TimeOfDispatch",
                                                new SimpleDateFormat("M/dd/yy h:mma")
                                                        .format(new Date()));
                                        ProfileInfoProvider profile = ProfileInfoProvider
                                                .getProfileInfoInstance(NewAddressActivity.this);
                                        if (profile.getTempVin() != null) {
                                            callRecord.put("Vin", profile.getTempVin());
                                            callRecord.put("ServiceType", "Emergency Call");
                                            callRecord.put("CustomerReferenceNumber",
                                                    profile.getPersonInfo().getPhone());
                                        }
                                        callRecord.put("Service", service);

                                        CallRequestProvider.saveCallRequest(
                                                NewAddressActivity.this, null, callRecord);
                                    }
                                    LogTool.d("RoadAssistanceActivity", "TransactionId="
                                            + transactionID);
                                    LogTool.d("RoadAssistanceActivity", "mCallRequestJsonObject="
                                            + mCallRequestJsonObject.toString());
                                    // The call starts first and the closed-loop request follows
                                    // it.
                                    mUtils.doCall(true);
                                    mUtils.startClosedLoopRequest();
                                }
                            } catch (JSONException e) {
                                if(responseType.equals("SAVE_RSA_DTA")){
                                    DialogHelper.alertDialog(NewAddressActivity.this,  R.string.response_error, R.string.ok,
                                            makeCallResonRequestCallback);
                                }

                                e.printStackTrace();
                            }

                        }
                    }

                    break;

                // Code 254 only logs the "error" string from the message data.
                case 254:
                    Bundle bundle = msg.getData();
                    String error = bundle.getString("error");
                    LogTool.d("error message", error);
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * OK on either error dialog falls back to mUtils.doNoneDTMFCall.
	 */
	private DialogHelper.RSADialogCallbackOnlyBtn makeCallResonRequestCallback = new DialogHelper.RSADialogCallbackOnlyBtn() {
		@Override
		public void onOk() {
            mUtils.doNoneDTMFCall();
		}
	};

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // EditText is a subclass of TextView, so both kinds of field reach this block; on
        // ACTION_DOWN an EditText unbinds the detector, while a label binds its grandparent row so
        // later gesture callbacks act on that row.
        if (v instanceof EditText || v instanceof TextView) {
            int action = event.getAction();
            View parent = (View) v.getParent();
            TextView label = parent.findViewById(R.id.tv);
            if (label == null) {
                label = parent.findViewById(R.id.tv01);
            }
            if (parent == null) {
                return mDetector.onTouchEvent(event);
            } else {
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v instanceof EditText) {
                        mDetector.setBindView(null);
                    } else {
                        View layout = (View) parent.getParent();
                        mDetector.setBindView(layout);
                    }
                }
            }
        }
        // Every touch event is forwarded to the detector, whatever view received it.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reports a down as handled only when onTouch bound a row.
        return (mDetector.getBindView() != null);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogTool.d("ProfileEditActivity", "onFling");
        View currView = mDetector.getBindView();
        if (currView != null) {
            TextView title = currView.findViewById(R.id.tv01);
            title.setTextColor(getResources().getColor(R.color.itemLabelColor));

            ConstraintLayout editLayout = currView.findViewById(R.id.list_edit_ll);
            if (editLayout == null) {
                ConstraintLayout labelLayout = currView.findViewById(R.id.list_label_ll);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LogTool.d("ProfileEditActivity", "onScroll");
        View currView = mDetector.getBindView();
        if (currView != null) {
            TextView title = currView.findViewById(R.id.tv01);
            title.setTextColor(getResources().getColor(R.color.itemLabelColor));

            ConstraintLayout editLayout = currView.findViewById(R.id.list_edit_ll);
            if (editLayout == null) {
                ConstraintLayout labelLayout = currView.findViewById(R.id.list_label_ll);
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        LogTool.d("ProfileEditActivity", "onShowPress");

        View tempView = mDetector.getBindView();
        if (tempView != null) {
            String tag = "";
            if (tempView.getTag() != null) {
                tag = tempView.getTag().toString();
            }
            View tempLabelView = (ConstraintLayout) tempView.findViewById(R.id.list_label_ll);
            if (tempLabelView == null) {
                tempLabelView = (ConstraintLayout) tempView.findViewById(R.id.list_edit_ll);
                if (tempLabelView == null) {
                    tempLabelView = tempView;
                }
            }
            if (tag.equals("State")) {
                mClickedView = tempLabelView;
                TextView valueView = mClickedView.findViewById(R.id.tv02);
                String state = valueView.getText().toString();
                Intent intent = new Intent(NewAddressActivity.this, StateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("intoState", state);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }

            // The binding is cleared in every case, so a press held long enough opens the picker
            // here and the later onSingleTapUp finds no bound view and opens nothing.
            mDetector.setBindView(null);
        }

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogTool.d("ProfileEditActivity", "onSingleTapUp");
        View tempView = mDetector.getBindView();
        if (tempView != null) {
            String tag = "";
            if (tempView.getTag() != null) {
                tag = tempView.getTag().toString();
            }
            View tempLabelView = (ConstraintLayout) tempView.findViewById(R.id.list_label_ll);
            if (tempLabelView == null) {
                tempLabelView = (ConstraintLayout) tempView.findViewById(R.id.list_edit_ll);
            }
            if (tag.equals("State")) {
                mClickedView = tempLabelView;
                TextView valueView = mClickedView.findViewById(R.id.tv02);
                String state = valueView.getText().toString();
                Intent intent = new Intent(NewAddressActivity.this, StateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("intoState", state);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }

            // Unbinding here stops a second tap from reusing a row bound by an earlier down.
            mDetector.setBindView(null);
        }
        return false;
    }

}
