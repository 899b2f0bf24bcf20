/*
 * Lets the user edit a stored profile (name, email, phone, three addresses and a list of vehicles)
 * and submit it as a registration request. Field values move both ways between the views and the
 * provider's temporary profile data. restoreValuesFromPreference fills the views on creation, and
 * saveValuesToPreference writes them back on save, on back and when instance state is saved.
 * Picking a state or opening a vehicle starts another screen with request code 1, and
 * onActivityResultEqually tells the two results apart by the value_state extra. Saving validates
 * the provider data and posts it over HTTP, and mHandler turns the reply into an error dialog or
 * into a success dialog that stores the registration id and moves on.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.HttpExceptionType;
import com.lanroren.rsa.common.infiniti.utils.PhoneNumberUtil;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.PersonInfo;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSAObject;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.NetworkUtils;
import com.zalroria.rsa.utils.RSAHttpHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, DialogHelper.RSADialogCallback {
    EditText mLastName;
    EditText mFirstName;
    EditText mEmail;
    EditText mPhone;

    /**
     * Rows that hold each address's state picker; a click opens StateActivity, and the chosen
     * state lands in the row's third child.
     */
    ConstraintLayout mConHomeState;
    ConstraintLayout mConWorkState;
    ConstraintLayout mConNewState;
    TextView mHomeStateValue;
    TextView mWorkStateValue;
    TextView mNewStateValue;
    /**
     * Clear links for the home and work addresses, kept enabled only while their address has some
     * content.
     */
    TextView mHomeClear;
    TextView mWorkClear;
    EditText mEditHomeStreet;
    EditText mEditHomeCity;
    EditText mEditHomeZip;
    EditText mEditWorkStreet;
    EditText mEditWorkCity;
    EditText mEditWorkZip;
    EditText mEditNewStreet;
    EditText mEditNewCity;
    EditText mEditNewZip;

    Button mAddvehicle;
    Button mAddAddress;
    Button mSave;

    TextView mTextNewAddress;
    TextView mTextNewAddressOptional;
    View mNewAddress;
    ConstraintLayout mConParent;
    /**
     * Last state returned from StateActivity, or empty when a vehicle screen returned instead.
     */
    String value;
    private View mSelectedItemView;

    LinearLayout mListVehicles;
    /**
     * State row that was clicked last, so the picked state can be written back into it when the
     * result arrives.
     */
    ConstraintLayout mSelectedView;

    /**
     * Enables the home Clear link when any of street, city, zip or state is non-empty, and grays
     * it out otherwise. Example: with all four empty the link is disabled; typing "M" in the city
     * enables it, and deleting it disables it again.
     */
    TextWatcher homeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The state label is checked along with the edit fields, because a picked state alone
            // counts as content worth clearing.
            if (mEditHomeStreet.getText().toString().isEmpty() &&
                    mEditHomeCity.getText().toString().isEmpty() &&
                    mEditHomeZip.getText().toString().isEmpty() &&
                    mHomeStateValue.getText().toString().isEmpty()) {
                mHomeClear.setEnabled(false);
                mHomeClear.setTextColor(getResources().getColor(R.color.borderGray));
            } else {
                mHomeClear.setEnabled(true);
                mHomeClear.setTextColor(getResources().getColor(R.color.clearTextColor));
            }
        }
    };

    /**
     * Same enable or disable rule as homeTextWatcher, applied to the work address fields and its
     * Clear link.
     */
    TextWatcher workTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEditWorkStreet.getText().toString().isEmpty() &&
                    mEditWorkCity.getText().toString().isEmpty() &&
                    mEditWorkZip.getText().toString().isEmpty() &&
                    mWorkStateValue.getText().toString().isEmpty()) {
                mWorkClear.setEnabled(false);
                mWorkClear.setTextColor(getResources().getColor(R.color.borderGray));
            } else {
                mWorkClear.setEnabled(true);
                mWorkClear.setTextColor(getResources().getColor(R.color.clearTextColor));
            }
        }
    };
    private Toolbar mTopToolbar;
    /**
     * Spinner shown while the registration request is in flight; mHandler cancels it when a reply
     * arrives.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Extra from the starting intent; when it equals "firstProfileValue", back leads to
     * HomeActivity instead of the previous screen.
     */
    private String firstToProfile;

    /**
     * Sets up the toolbar, tags the screen in the analytics session, binds all views and
     * listeners, and then fills the fields from the provider.
     */
    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.profileedit);

        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(getString(R.string.profile));

        localyticsSession.open();
        localyticsSession.tagScreen("ProfileEdit Screen");
        localyticsSession.upload();

        firstToProfile = getIntent().getStringExtra("firstProfileTag");

        mFirstName = (EditText) findViewById(R.id.edit_first_name);
        mLastName = (EditText) findViewById(R.id.edit_last_name);
        mEmail = (EditText) findViewById(R.id.edit_email);

        mPhone = (EditText) findViewById(R.id.edit_phone);
        // Switches the phone field between the bare digits while editing and the formatted form
        // while not focused.
        mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String str = mPhone.getText().toString().trim();

                // Formatting happens only when exactly ten characters were typed; any other length
                // stays as entered.
                if (!hasFocus) {
                    if (str.length() == 10) {
                        // The filter is widened to 13 before setText, because TextView filters
                        // also apply to setText and a 10-character limit would cut the formatted
                        // number short.
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(13);
                        mPhone.setFilters(FilterArray);
                        mPhone.setText(PhoneNumberUtil.encodePhoneNumber(str));
                    }
                } else {
                    // On focus the filter narrows back to ten and the digits are restored, so the
                    // user edits only the raw number.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    mPhone.setFilters(FilterArray);
                    mPhone.setText(PhoneNumberUtil.decodePhoneNumber(str));
                }
            }
        });

        mEditHomeStreet = (EditText) findViewById(R.id.edit_home_street);
        mEditHomeCity = (EditText) findViewById(R.id.edit_home_city);
        mEditHomeZip = (EditText) findViewById(R.id.edit_home_zip);
        mEditWorkStreet = (EditText) findViewById(R.id.edit_work_street);
        mEditWorkCity = (EditText) findViewById(R.id.edit_work_city);
        mEditWorkZip = (EditText) findViewById(R.id.edit_work_zip);
        mEditNewStreet = (EditText) findViewById(R.id.edit_new_street);
        mEditNewCity = (EditText) findViewById(R.id.edit_new_city);
        mEditNewZip = (EditText) findViewById(R.id.edit_new_zip);

        mAddvehicle = (Button) findViewById(R.id.button_add_vehicle);
        mAddAddress = (Button) findViewById(R.id.button_add_another_address);
        mSave = (Button) findViewById(R.id.button_save);

        mTextNewAddress = (TextView) findViewById(R.id.text_new_address);
        mTextNewAddressOptional = (TextView) findViewById(R.id.text_new_address_optional);
        mNewAddress = findViewById(R.id.include_new_address);
        mConHomeState = (ConstraintLayout) findViewById(R.id.constraint_home_state);
        mConNewState = (ConstraintLayout) findViewById(R.id.constraint_new_state);
        mConWorkState = (ConstraintLayout) findViewById(R.id.constraint_work_state);
        mHomeStateValue = (TextView) findViewById(R.id.hint_home_state);
        mNewStateValue = (TextView) findViewById(R.id.hint_new_state);
        mWorkStateValue = (TextView) findViewById(R.id.hint_work_state);
        mHomeClear = (TextView) findViewById(R.id.text_home_address_clear);
        mWorkClear = (TextView) findViewById(R.id.text_work_address_clear);

        mConParent = (ConstraintLayout) findViewById(R.id.ll_main);
        mListVehicles = (LinearLayout) findViewById(R.id.list_view_vehicles);

        // One shared onClick handles all of these views by switching on the view id.
        mConHomeState.setOnClickListener(this);
        mConWorkState.setOnClickListener(this);
        mConNewState.setOnClickListener(this);
        mNewAddress.setOnClickListener(this);
        mAddAddress.setOnClickListener(this);
        mAddvehicle.setOnClickListener(this);
        mHomeClear.setOnClickListener(this);
        mWorkClear.setOnClickListener(this);
        mListVehicles.setOnClickListener(this);

        mSave.setOnClickListener(this);

        // The state labels get a watcher as well, so a state picked in StateActivity updates the
        // Clear link just like typing does.
        mEditHomeCity.addTextChangedListener(homeTextWatcher);
        mEditHomeZip.addTextChangedListener(homeTextWatcher);
        mEditHomeStreet.addTextChangedListener(homeTextWatcher);
        mHomeStateValue.addTextChangedListener(homeTextWatcher);

        mEditWorkCity.addTextChangedListener(workTextWatcher);
        mEditWorkZip.addTextChangedListener(workTextWatcher);
        mEditWorkStreet.addTextChangedListener(workTextWatcher);
        mWorkStateValue.addTextChangedListener(workTextWatcher);

        // The fields are restored only after the watchers are attached, so the setText calls fire
        // them and the Clear links start in the right state.
        restoreValuesFromPreference();
        // The list is emptied before it is filled so vehicle rows are never added twice.
        mListVehicles.removeAllViews();
        addOldVechiles();
    }

    /**
     * Adds one clickable row per stored vehicle, in list order, and tags each row with its index.
     */
    private void addOldVechiles() {
        ArrayList<Vehicle> vehiclesList = ProfileInfoProvider.getProfileInfoInstance(this).getVehicles();

        for (int i = 0; i < vehiclesList.size(); i++) {
            // The row label is the vehicle's nickname, or its VIN when the nickname is null or
            // empty.
            if (!TextUtils.isEmpty(vehiclesList.get(i).getNickName())) {
                addVehicle(vehiclesList.get(i).getNickName(), i);
            } else {
                addVehicle(vehiclesList.get(i).getVin(), i);
            }
        }
    }

    /**
     * Both StateActivity and AddVehicleActivity answer request code 1. A non-empty value_state
     * means a state was picked; otherwise a vehicle screen returned. Results other than RESULT_OK
     * are ignored.
     */
    @Override
    public void onActivityResultEqually(int requestCode, int resultCode, Intent data) throws RSAException {
        if (resultCode == RESULT_OK) {
            // data and its extras must be non-null here; a missing value_state yields null, which
            // TextUtils.isEmpty treats like "" and so takes the vehicle branch.
            value = data.getExtras().getString("value_state");
            if (!TextUtils.isEmpty(value)) {
                // The state row's child at index 2 is the TextView that shows the chosen state;
                // this relies on that order in the layout.
                TextView value_state = (TextView) mSelectedView.getChildAt(2);
                value_state.setText(value);
            } else {
                // A vehicle may have been added, renamed or removed, so the whole list is rebuilt
                // from the provider.
                mListVehicles.removeAllViews();
                addOldVechiles();
            }
        }
    }

    /**
     * Inflates one vehicle row showing text. Its tag holds index, which tapping passes to
     * AddVehicleActivity as which_vehicle to edit that entry.
     */
    private void addVehicle(String text, int index) {

        LinearLayout convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.add_vehicle_list, null);
        ViewHolder holder = new ViewHolder();
        holder.textHeadItem = (TextView) convertView.findViewById(R.id.text_vehicle_data);
        holder.textHeadItem.setText(text);
        convertView.setTag(index);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemView = v;
                Intent intent = new Intent(ProfileEditActivity.this, AddVehicleActivity.class);
                // The tag was set from index in this method, so it unboxes back to the vehicle's
                // position in the provider list.
                int which_vehicle = (int) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("which_vehicle", which_vehicle);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        mListVehicles.addView(convertView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar's up arrow is treated like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.button_add_vehicle:
                Intent intent = new Intent(this, AddVehicleActivity.class);
                Bundle bundle = new Bundle();
                // -1 asks AddVehicleActivity for a new vehicle rather than an existing index.
                bundle.putInt("which_vehicle", -1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.text_home_address_clear:
                // Clearing the fields fires homeTextWatcher, which then disables this link again.
                mEditHomeCity.setText("");
                mEditHomeStreet.setText("");
                mEditHomeZip.setText("");
                // The hint comes back so the empty state row still reads "Select".
                mHomeStateValue.setHint("Select");
                mHomeStateValue.setText("");
                break;
            case R.id.text_work_address_clear:
                mEditWorkCity.setText("");
                mEditWorkStreet.setText("");
                mEditWorkZip.setText("");
                mWorkStateValue.setHint("Select");
                mWorkStateValue.setText("");
                break;
            // All three state rows share one path; mSelectedView records which row will get the
            // result.
            case R.id.constraint_home_state:
            case R.id.constraint_new_state:
            case R.id.constraint_work_state:
                mSelectedView = (ConstraintLayout) v;
                startActivityForResult(new Intent(this, StateActivity.class), 1);
                break;
            case R.id.button_add_another_address:
                // Reveals the optional third address and hides the button, so the section can be
                // opened only once per screen.
                mAddAddress.setVisibility(View.GONE);
                mTextNewAddressOptional.setVisibility(View.VISIBLE);
                mTextNewAddress.setVisibility(View.VISIBLE);
                mNewAddress.setVisibility(View.VISIBLE);
                // Moves focus to the parent layout after the section appears.
                mConParent.requestFocus();
                break;
            case R.id.button_save:
                // The fields go into the provider first, because saveValues reads only the
                // provider's data and never the views.
                saveValuesToPreference();
                saveValues();
                break;

        }
    }

    /**
     * Keeps edits in the provider before leaving, and then either opens HomeActivity and finishes,
     * or falls back to the default back behavior.
     */
    @Override
    public void onBackPressed() {
        saveValuesToPreference();
        // The null check guards the case where the extra was never passed.
        if (firstToProfile != null && "firstProfileValue".equalsIgnoreCase(firstToProfile)) {
            startActivity(new Intent(ProfileEditActivity.this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unsaved edits go to the provider rather than the bundle; on re-creation
     * restoreValuesFromPreference reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveValuesToPreference();

    }

    /**
     * Fills every field from the provider's temporary data. It expects a non-null phone and at
     * least three locations, in the order home, work, new.
     */
    private void restoreValuesFromPreference() {

        PersonInfo personInfo = ProfileInfoProvider.getProfileInfoInstance(this).getPersonInfoTmp();
        mFirstName.setText(personInfo.getFirstName());
        mLastName.setText(personInfo.getLastName());
        mEmail.setText(personInfo.getEmail());

        // A 10-character stored phone is shown formatted with room for 13; anything else is shown
        // raw under a 10-character limit, matching the focus listener.
        if (personInfo.getPhone().length() == 10) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(13);
            mPhone.setFilters(FilterArray);
            mPhone.setText(PhoneNumberUtil.encodePhoneNumber(personInfo.getPhone()));
        } else {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            mPhone.setFilters(FilterArray);
            mPhone.setText(personInfo.getPhone());
        }

        List locations = ProfileInfoProvider.getProfileInfoInstance(this).getLocationsTmp();

        Address home = (Address) locations.get(0);
        mEditHomeStreet.setText(home.getStreet());
        mEditHomeCity.setText(home.getCity());
        mHomeStateValue.setText(home.getState());
        mEditHomeZip.setText(home.getZip());

        Address work = (Address) locations.get(1);
        mEditWorkStreet.setText(work.getStreet());
        mEditWorkCity.setText(work.getCity());
        mWorkStateValue.setText(work.getState());
        mEditWorkZip.setText(work.getZip());

        Address newAddress = (Address) locations.get(2);
        mEditNewStreet.setText(newAddress.getStreet());
        mEditNewCity.setText(newAddress.getCity());
        mNewStateValue.setText(newAddress.getState());
        mEditNewZip.setText(newAddress.getZip());
    }

    /**
     * Writes every field into the provider's temporary data through savePref. Names and email are
     * trimmed; address parts are trimmed and passed through firstCapTextChange.
     */
    private void saveValuesToPreference() {

        PersonInfo personInfo = ProfileInfoProvider.getProfileInfoInstance(this).getPersonInfoTmp();
        savePref(personInfo, "FirstName", mFirstName.getText().toString().trim());
        savePref(personInfo, "LastName", mLastName.getText().toString().trim());
        savePref(personInfo, "Email", mEmail.getText().toString().trim());
        // The field shows "(555)123-4567" once it loses focus; the profile keeps the ten digits.
        savePref(personInfo, "Phone", PhoneNumberUtil.decodePhoneNumber(mPhone.getText().toString().trim()));

        List locations = ProfileInfoProvider.getProfileInfoInstance(this).getLocationsTmp();

        // Indices 0, 1 and 2 must stay home, work and new, matching restoreValuesFromPreference.
        Address home = (Address) locations.get(0);
        savePref(home, "Street", TextChangeUtil.firstCapTextChange(mEditHomeStreet.getText().toString().trim()));
        savePref(home, "City", TextChangeUtil.firstCapTextChange(mEditHomeCity.getText().toString().trim()));
        savePref(home, "State", TextChangeUtil.firstCapTextChange(mHomeStateValue.getText().toString().trim()));
        savePref(home, "Zip", TextChangeUtil.firstCapTextChange(mEditHomeZip.getText().toString().trim()));

        Address work = (Address) locations.get(1);
        savePref(work, "Street", TextChangeUtil.firstCapTextChange(mEditWorkStreet.getText().toString().trim()));
        savePref(work, "City", TextChangeUtil.firstCapTextChange(mEditWorkCity.getText().toString().trim()));
        savePref(work, "State", TextChangeUtil.firstCapTextChange(mWorkStateValue.getText().toString().trim()));
        savePref(work, "Zip", TextChangeUtil.firstCapTextChange(mEditWorkZip.getText().toString().trim()));

        Address newAddress = (Address) locations.get(2);
        savePref(newAddress, "Street", TextChangeUtil.firstCapTextChange(mEditNewStreet.getText().toString().trim()));
        savePref(newAddress, "City", TextChangeUtil.firstCapTextChange(mEditNewCity.getText().toString().trim()));
        savePref(newAddress, "State", TextChangeUtil.firstCapTextChange(mNewStateValue.getText().toString().trim()));
        savePref(newAddress, "Zip", TextChangeUtil.firstCapTextChange(mEditNewZip.getText().toString().trim()));
    }

    /**
     * Stores value under key on the given profile object, using "" for null. A failing save is
     * only printed, so the caller carries on with the remaining fields.
     */
    private void savePref(RSAObject rsaobject, String key, String value) {
        if (value != null) {
            try {
                ProfileInfoProvider.getProfileInfoInstance(this).saveProfileItemDataTemp(rsaobject, key, value);
            } catch (RSAException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ProfileInfoProvider.getProfileInfoInstance(this).saveProfileItemDataTemp(rsaobject, key, "");
            } catch (RSAException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure. A positive message id from the
     * required-field check comes first, then a non-empty address message; only when both pass is
     * the data committed and the request sent.
     */
    private void saveValues() {
        if (localyticsSession != null) {
            localyticsSession.tagEvent("Profile Edit Screen - Register Request");
        }
        final int messageId = ProfileInfoProvider.getProfileInfoInstance(this).checkRequiredFiledTmp();

        // Zero or a negative result means no required field is missing.
        if (messageId > 0) {
            DialogHelper.alertDialog(ProfileEditActivity.this, messageId, R.string.ok);
        } else {
            String validation = ProfileInfoProvider.getProfileInfoInstance(this).checkAddressFiledTmp();
            if (validation.length() > 0) {
                DialogHelper.alertDialog(ProfileEditActivity.this, validation, R.string.close);
            } else {
                // Called before the request is built, so generateRegisterRequest works from the
                // data this call commits.
                ProfileInfoProvider.getProfileInfoInstance(this).tranlateSharePreference();
                JSONObject jsonObj = ProfileInfoProvider.getProfileInfoInstance(this).generateRegisterRequest();
                LogTool.d(this.getLocalClassName(), jsonObj.toString());
                register(jsonObj);
            }
        }
    }

    /**
     * Sends the registration request only when the network is up. Otherwise isConnected is given
     * this activity as callback, so the dialog's retry button reaches onRetry.
     */
    private void register(JSONObject json) {

        if (NetworkUtils.isConnected(this, R.string.connection_issue_title, R.string.connection_issue_text, R.string.retry, R.string.close, this)) {
            RSARequestJSONObject req = new RSARequestJSONObject();
            // "APP_REG" and the application key form the request header; the body is the profile
            // JSON.
            req.setHeader(new RequestHeader(this, "APP_REG", getString(R.string.Application_Key)));
            req.setBody(json);
            RSAHttpHelper client = new RSAHttpHelper();
            // The reply comes back asynchronously as a Message to mHandler.
            client.doPost(getString(R.string.CCAS_Mobile_Gateway), req.toJSON().toString(), mHandler);
            // The spinner is shown after the post is started and stays up until mHandler cancels
            // it.
            waiting(getResources().getString(R.string.register_waitting));
        }
    }

    /**
     * Replaces mProgressDialog with a fresh spinner each time, so mHandler cancels the one for the
     * latest request.
     */
    private void waiting(String message) {
        mProgressDialog = new ProgressDialog(this);
        DialogHelper.progressDialog(mProgressDialog, this, ProgressDialog.STYLE_SPINNER, message);
    }


    /**
     * Created on the activity's thread, so replies are handled on the UI thread. Nothing is done
     * once the activity is finishing, which avoids showing dialogs on a closing screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                mProgressDialog.cancel();
                switch (msg.what) {
                    // request finished: carries either the failure or the response JSON
                    case 255:
                        // A failed request carries an Exception; its cause decides which alert
                        // HttpExceptionType shows.
                        if (msg.obj instanceof Exception) {
                            mProgressDialog.cancel();
                            Exception e = (Exception) msg.obj;
                            HttpExceptionType.exceptionTypeAlert(ProfileEditActivity.this, e.getCause(), ProfileEditActivity.this);
                        } else if (msg.obj instanceof JSONObject) {
                            final JSONObject result = (JSONObject) msg.obj;
                            LogTool.d("main handle", result.toString());
                            Object obj = null;
                            try {
                                // Body is read before Header, so a reply without a Header still
                                // keeps its Body; the JSONException only skips saving the session
                                // id.
                                obj = result.get("Body");
                                // When the reply header carries a SessionID, it is stored under
                                // "profileInfo" for later requests.
                                if (result.getJSONObject("Header") != null && result.getJSONObject("Header").has("SessionID")) {
                                    SharePreferencesHelper.saveData(ProfileEditActivity.this, "profileInfo", "SessionID", result.getJSONObject("Header").getString("SessionID"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // JSONObject.NULL.equals is true for both a JSON null and a Java null,
                            // so a missing Body (obj left null by the exception) also brings up
                            // the retry dialog.
                            if (JSONObject.NULL.equals(obj)) {
                                DialogHelper.alertDialog(ProfileEditActivity.this, R.string.connection_issue_title, R.string.connection_issue_text, R.string.retry, R.string.close, ProfileEditActivity.this);
                            } else {
                                try {
                                    // Only a Body containing RegistrationId counts as success; a
                                    // Body without it shows nothing further.
                                    if (result.getJSONObject("Body").has("RegistrationId")) {
                                        DialogHelper.alertDialog(ProfileEditActivity.this, R.string.registration_title, R.string.register_successfully, R.string.close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    if (ProfileInfoProvider.getProfileInfoInstance(ProfileEditActivity.this).getRegistrationId() != null && ProfileInfoProvider
                                                            .getProfileInfoInstance(ProfileEditActivity.this).getRegistrationId().length() > 0) {
                                                        ProfileInfoProvider.getProfileInfoInstance(ProfileEditActivity.this).setRegistrationId(result.getJSONObject("Body").getString
                                                                ("RegistrationId"));
                                                        Intent intent = new Intent(ProfileEditActivity.this, ProfileFilledActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        ProfileInfoProvider.getProfileInfoInstance(ProfileEditActivity.this).setRegistrationId(result.getJSONObject("Body").getString
                                                                ("RegistrationId"));
                                                        Intent intent = new Intent(ProfileEditActivity.this, ProfileFilledActivity.class);
                                                        startActivity(intent);
                                                    }
                                                    finish();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // After the registration is handled, the backoff is
                                                // reset to the default and a broadcast is sent so
                                                // push registration can be sent to the server.
                                                RSAUtils rsaUtils = new RSAUtils(ProfileEditActivity
                                                        .this);
                                                rsaUtils.setBackoff(Constants.C2DM.DEFAULT_BACKOFF);
                                                rsaUtils.sendBroadcast("com.crosscountry.push.sendtoccas");
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    DialogHelper.alertDialog(ProfileEditActivity.this,
                                            R.string.connection_issue_title,
                                            R.string.connection_issue_text,
                                            R.string.retry, R.string.close, ProfileEditActivity.this);
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    // error reported with a message in the data bundle
                    case 254:
                        // The error text is only logged; no dialog is shown and the spinner was
                        // already cancelled above.
                        LogTool.d("error message", msg.getData().getString("error"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The save_profile menu item does the same as the Save button; the item is then still passed
     * on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.save_profile) {
            saveValuesToPreference();
            saveValues();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Retry from a connection dialog rebuilds the request from the provider and sends it again
     * without rerunning the field checks or tranlateSharePreference.
     */
    @Override
    public void onRetry() {
        if (NetworkUtils.isConnected(this, R.string.connection_issue_title, R.string.connection_issue_text, R.string.retry, R.string.close, this)) {
            JSONObject jsonObj = ProfileInfoProvider.getProfileInfoInstance(this).generateRegisterRequest();
            LogTool.d(this.getLocalClassName(), jsonObj.toString());
            register(jsonObj);
        }
    }

    /**
     * Closing or confirming the dialog needs no action here; the screen simply stays as it is.
     */
    @Override
    public void onClose() {

    }

    @Override
    public void onEnter() {

    }

    /**
     * Holds the label of one inflated vehicle row.
     */
    class ViewHolder {
        private TextView textHeadItem;
    }
}
