/*
 * Runs the roadside assistance screen: it reads the vehicle location and a prepared call request
 * from the launching intent, shows the address, and lets the user either send the service request
 * or see the location on a map. Service requests and server geocoding go out through RSAUtils with
 * mHandler as the reply target, and mHandler cancels the progress dialog and picks a dialog, a
 * phone call or the map screen from the reply type. The map button uses stored coordinates when
 * present and otherwise the device geocoder. The isProcessing flag is shared by onClick, mHandler,
 * showOnMap and the permission listener so that a second click is ignored while one is being
 * handled. onCreateEqually must bind views and parse the extras before the address is shown.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.component.RequestDialog;
import com.lanroren.rsa.common.infiniti.utils.HttpExceptionType;
import com.lanroren.rsa.common.infiniti.utils.InputFilterFactory;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.CoordinatesProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.JSONUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.NetworkUtils;
import com.zalroria.rsa.utils.SharePreferencesHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RoadSide assistance screen.
 */
public class RoadAssistanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Call request parsed from the SAVE_ROADSIDE_CALL_REQUEST_JSON extra; addOdometerToRequest
	 * edits it in place, so any later resend carries the same header and mileage values.
	 */
	private JSONObject mCallRequestJsonObject;
	/**
	 * The "Address" object of the LOCATION extra; its JSON text is also the key under which
	 * coordinates are cached and looked up.
	 */
	private JSONObject addressJsonObject;
	/**
	 * Holds an object with a "Coordinates" member (Latitude and Longitude), taken from the extra,
	 * the cache or a GEOCD reply; while it is null, showOnMap falls back to the device geocoder.
	 */
	private JSONObject coordinatesJsonObject;
	private Button mShowOnMapBtn;
	private Button mCallServiceButton;
	private ConstraintLayout mRoadsideLayout;
	private EditText mODOMETEREditText;
	private TextView mShowVehicleLocation;
	private RSAUtils mUtils;
	/**
	 * Either a RequestDialog or a ProgressDialog, whichever was shown last; mHandler cancels it on
	 * every message.
	 */
	private Dialog mProgressDialog = null;
	private ConstraintLayout mOdometerLayout;

	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.roadassistance);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(getString(R.string.roadside_assistance_title));
		localyticsSession.open();
		localyticsSession.tagScreen("Roadside Assistance Screen");
		localyticsSession.upload();
		// Order matters: init binds the views, createAddressJason fills addressJsonObject from the
		// extras, and getAddressValue needs both before it can write the address text.
		init();
		createAddressJason();
		getAddressValue();
		controlCenterListener();
		
	}
	/**
	 * Binds every view field; all later methods assume these are set.
	 */
	private void init() {
		mUtils = new RSAUtils(this);

		mCallServiceButton = (Button) findViewById(R.id.callServiceBtn);
		mRoadsideLayout = (ConstraintLayout) findViewById(R.id.Linearlayout_roadside);
		mShowVehicleLocation = (TextView) findViewById(R.id.TextViewVehicleLocationShow);
		mOdometerLayout = (ConstraintLayout) findViewById(R.id.constraint_odometer);
		mODOMETEREditText = (EditText) findViewById(R.id.EditTextODOMETER);
		mShowOnMapBtn = (Button) findViewById(R.id.showMapBtn);
	}
	
	private void controlCenterListener() {
		// Background clicks also reach onClick, whose first step hides the soft keyboard.
		mRoadsideLayout.setTag("background_view");
		mRoadsideLayout.setOnClickListener(this);
		mCallServiceButton.setOnClickListener(this);
		mShowOnMapBtn.setOnClickListener(this);
		// The odometer field accepts only what the factory's filter lets through.
		mODOMETEREditText.setFilters(new InputFilter[]{InputFilterFactory.createOdometerInputFilter()});
		mODOMETEREditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});
	}


	/**
	 * Populate address field with associated KIT's address.
	 */
	private void getAddressValue() {
		String strValue = "";
		// An empty address shows the "no address" text left-aligned; otherwise getLocation builds
		// the text from street, city, state and zip.
		if (JSONUtils.isEmpty(addressJsonObject)) {
			strValue = getString(R.string.no_address);
			mShowVehicleLocation.setGravity(Gravity.LEFT);
		} else {
			strValue = getLocation(addressJsonObject.optString("City"), addressJsonObject.optString("State"),
					addressJsonObject.optString("Zip"));
		}
		mShowVehicleLocation.setText(strValue);
	}
	/**
	 * Create addressJsonObject and assign the customized json data to it.
	 */
	private void createAddressJason() {
		// Both extras are JSON strings; a JSONException in parsing is logged and the fields not
		// yet reached keep their previous values.
		final String locationStr = getIntent().getStringExtra("LOCATION");
		final String roadsideRequestStr = getIntent().getStringExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON");
		
		try {
			final JSONObject locationJsonObject = new JSONObject(locationStr);
			mCallRequestJsonObject = new JSONObject(roadsideRequestStr);
			addressJsonObject = new JSONObject();
			addressJsonObject = locationJsonObject.getJSONObject("Address");
			// Coordinates come from the extra when present; otherwise a cached entry is looked up
			// with the address JSON text as key, the same key mHandler uses when it saves geocoded
			// coordinates, and an empty result leaves coordinatesJsonObject null.
			if (locationJsonObject.has("Coordinates")) {
				coordinatesJsonObject = new JSONObject();
				// Wrapped under a "Coordinates" key so this object has the same shape as cached
				// and server results, which the rest of the class reads with
				// getJSONObject("Coordinates").
				coordinatesJsonObject.put("Coordinates", locationJsonObject.getJSONObject(("Coordinates")));
			} else {
				final String coordinate = CoordinatesProvider.getCoordinate(this, addressJsonObject.toString());
				if (!"".equals(coordinate)) {
					coordinatesJsonObject = new JSONObject(coordinate);
				}
			}
		} catch (JSONException e) {
			LogTool.e("RoadAssistanceActivity", "Parse LOCATION json", e);
		}
	}
	/**
	 * True only for a non-null, non-empty string.
	 */
	private boolean hasState(final String state) {
		return (state != null && !state.equals(""));
	}
	private boolean hasZip(final String zip) {
		return (zip != null && !zip.equals(""));
	}

	private boolean hasValue(final String state, final String zip) {
		return hasZip(zip) || hasState(state);
	}

	/**
	 * Returns the street line alone when it already contains both city and zip, else street, a
	 * newline, then city, state and zip with the numbered placeholders filled in order. Example:
	 * "12 Main St", "Springfield", "IL", "62701" gives "12 Main St" then "Springfield, IL 62701";
	 * a comma follows the city only when state or zip is present and the city is not empty. With
	 * state and zip both empty, contains("") is true, so a street that already holds the city is
	 * returned alone.
	 */
	private String getLocation(final String city, final String state, final String zip) {
		final boolean hasValue = hasValue(state, zip);
		String location = "";
		final String streetAddressStr1 = addressJsonObject.optString("StreetAddress1");
		if (!hasValue) {
			if (!streetAddressStr1.contains(city) || !streetAddressStr1.contains(zip)) {
				location = mUtils.buildString("{0}\n{1} {2} {3}", streetAddressStr1, "".equals(city) ? city : city, state, zip);
			} else {
				location = streetAddressStr1;
			}

		} else {
			if (!streetAddressStr1.contains(city) || !streetAddressStr1.contains(zip)) {
				location = mUtils.buildString("{0}\n{1} {2} {3}", addressJsonObject.optString("StreetAddress1"),
						"".equals(city) ? city : city + ",", state, zip);
			} else {
				location = addressJsonObject.optString("StreetAddress1");
			}
		}
		return location;
	}

	@Override
	public void onStartEqually() throws RSAException {
		super.onStartEqually();
		// Reopens the analytics session each time the screen starts; onStopEqually closes it and
		// uploads.
		if (localyticsSession != null) {
			localyticsSession.open();
		}
	}

	@Override
	public void onStopEqually() throws RSAException {
		super.onStopEqually();
		if (localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
	}

	/**
	 * Display progress dialog.
	 * 
	 * @param title
	 *            dialog title.
	 * @param messageBody
	 *            string message to display.
	 */
	private void waiting(final String title, final String messageBody) {

		// The dialog is shown first and its content is then swapped for the progressdialog layout;
		// mHandler cancels it through mProgressDialog.
		mProgressDialog = new RequestDialog(this, title, messageBody);

		mProgressDialog.show();

		mProgressDialog.setContentView(R.layout.progressdialog);
	}
	private void waiting(final String str) {
		// Spinner dialog configured by DialogHelper, kept in mProgressDialog so mHandler can
		// cancel it.
		mProgressDialog = new ProgressDialog(this);
		DialogHelper.progressDialog((ProgressDialog) mProgressDialog, this, ProgressDialog.STYLE_SPINNER, str);
	}
	/**
	 * Go to {@link ShowToMapActivity} activity.
	 */
	private void gotoShowMapActivity(final JSONObject locationJsonObject) {
		LogTool.d("RoadAssistanceActivity",  "locationJsonObject=" + locationJsonObject.toString());
		// Street parts that are empty or the text "null" are left out; street2 is joined after a
		// space.
		String street1 = null;
		String street2 = null;
		String city = null;
		String state = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			street1 = locationJsonObject.getJSONObject("Address").optString("StreetAddress1");
			street2 = locationJsonObject.getJSONObject("Address").optString("StreetAddress2");
			city = locationJsonObject.getJSONObject("Address").optString("City");
			state = locationJsonObject.getJSONObject("Address").optString("State");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (street1 != null && street1.length() > 0 && !street1.equalsIgnoreCase("null")) {
			strBuffer.append(street1);
		}

		if (street2 != null && street2.length() > 0 && !street2.equalsIgnoreCase("null")) {
			strBuffer.append(" ").append(street2);
		}

		// When no coordinates are stored, the device geocoder is tried on "street, city, state",
		// e.g. "12 Main St Apt 4, Springfield, IL", and a hit is written into the passed object,
		// replacing any Coordinates it held.
		if (coordinatesJsonObject.has("Coordinates") == false) {
			double[] location = parseAddressToCoordinate(String.format("%s, %s, %s", strBuffer, city, state));
			if (location != null) {
				try {
					double lat = location[0];
					double lng = location[1];
					JSONObject coordJson = new JSONObject();
					coordJson.put("Latitude", lat);
					coordJson.put("Longitude", lng);
					locationJsonObject.put("Coordinates", coordJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// The map screen receives the whole location JSON as text under the same LOCATION key this
		// activity reads.
		final Intent mapIntent = new Intent(this, ShowToMapActivity.class);
		mapIntent.putExtra("LOCATION", locationJsonObject.toString());
		startActivity(mapIntent);
	}

	/**
	 * Returns {latitude, longitude} of the first of at most five geocoder matches whose latitude
	 * and longitude are both non-zero, or null when no Geocoder is present, the lookup throws
	 * IOException, or no match qualifies. Example: matches (0, -89.6) then (39.8, -89.6) give
	 * {39.8, -89.6}.
	 */
	private double[] parseAddressToCoordinate(final String locationName) {
		double[] location = null;
		if (Geocoder.isPresent()) {
			Geocoder geocoder = new Geocoder(this);
			try {
				List<Address> locations = geocoder.getFromLocationName(locationName, 5);
				// the geocoder may return null when nothing matches
				for (int i = 0; locations != null && i < locations.size(); ++i) {
					Address addr = locations.get(i);
					double itemLat = addr.getLatitude();
					double itemLon = addr.getLongitude();
					Log.v("TEST", "itemLat / itemLon ------" + i + "--------" + itemLat + " / " + itemLon);
					// A match exactly on zero in either axis counts as no fix.
					if (itemLat != 0 && itemLon != 0) {
						location = new double[] { itemLat, itemLon };
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return location;
	}

	/**
	 * Call server to get coordinate for associate address data.
	 * 
	 * @param addressJsonObject
	 *            address to geocode.
	 */
	private void geocode(final JSONObject addressJsonObject) {
		// Builds a GEOCD request with the application key, body {"Address": address}; the reply
		// arrives in mHandler, whose ResponseType check routes it, and the spinner shown after
		// sending is cancelled there.
		final RSARequestJSONObject requestObject = new RSARequestJSONObject();
		final RequestHeader header = new RequestHeader(RoadAssistanceActivity.this, "GEOCD", getString(R.string.Application_Key));
		requestObject.setHeader(header);
		JSONObject bodyJsonObject = new JSONObject();
		try {
			bodyJsonObject.put("Address", addressJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestObject.setBody(bodyJsonObject);
		mUtils.sendData(requestObject.toJSON(), mHandler);
		waiting(getString(R.string.determining_location));
	}
	/**
	 * Dialog to retry geocoding.
	 */
	private DialogHelper.RSADialogCallback geoCallback = new DialogHelper.RSADialogCallback() {

		@Override
		public void onEnter() {
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onRetry() {
			// geocode is resent only when NetworkUtils.isConnected returns true; this same
			// callback and the connection strings are passed to it.
			if (NetworkUtils.isConnected(RoadAssistanceActivity.this, R.string.connection_issue_title,
					R.string.connection_issue_text, R.string.retry, R.string.close, geoCallback)) {
				geocode(addressJsonObject);
			}
		}

	};
	/**
	 * Dialog to retry saving request.
	 */
	private DialogHelper.RSADialogCallback saveCallResonRequestCallback = new DialogHelper.RSADialogCallback() {

		@Override
		public void onEnter() {
		}

		@Override
		public void onClose() {

		}

		@Override
		public void onRetry() {
			if (NetworkUtils.isConnected(RoadAssistanceActivity.this, R.string.connection_issue_title,
					R.string.connection_issue_text, R.string.retry, R.string.close, saveCallResonRequestCallback)) {
				// Resends the save request with the current address and coordinates; the request
				// already holds the header fields and mileage written by addOdometerToRequest when
				// callForService ran before.
				mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, addressJsonObject, coordinatesJsonObject, mHandler);
				waiting(getString(R.string.Infinitilink_assist_sending_data_title), getString(R.string.Infinitilink_assist_sending_data));
			}
		}

	};
	/**
	 * Used after a failed save: OK places a phone call through doNoneDTMFCall without the server
	 * request.
	 */
	private DialogHelper.RSADialogCallbackOnlyBtn makeCallResonRequestCallback = new DialogHelper.RSADialogCallbackOnlyBtn() {

		@Override
		public void onOk() {
			mUtils.doNoneDTMFCall();
		}

	};
	/**
	 * The handler for Roadside service.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Messages arriving after the activity starts finishing are dropped; otherwise every
			// message clears isProcessing and cancels the progress dialog before it is routed.
			if (!isFinishing()) {
				isProcessing = false;
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				String responseType = "";
				switch (msg.what) {
				// Load errors are only logged.
				case Constants.EVENT_TIME_TO_LOAD_ERROR:
					final String strError = msg.getData().getString("error");
					LogTool.d("error message", strError);
					break;
				case Constants.EVENT_TIME_TO_LOAD_DATA:
					Object body = null;
					// A failed request carries an Exception, and the RequestType from the message
					// data chooses the dialog: GEOCD shows invalid address, SAVE_RSA_DTA offers
					// the direct call, anything else goes to HttpExceptionType.
					if (msg.obj instanceof Exception) {
						final Exception e = (Exception) msg.obj;
						final Bundle extras = msg.getData();
						String requestType = extras.getString("RequestType");
						LogTool.d("mHandler", "RequestType=" + requestType);
						if ("GEOCD".equals(requestType)) {
							DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title, R.string.invalid_address_text,
									R.string.ok);
						} else if ("SAVE_RSA_DTA".equals(requestType)) {
							DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.response_error, R.string.ok, makeCallResonRequestCallback);
						} else {
							HttpExceptionType.exceptionTypeAlert(RoadAssistanceActivity.this, e.getCause(),
									requestType.equals("GEOCD") ? geoCallback : saveCallResonRequestCallback);
						}

					} else if (msg.obj instanceof JSONObject) {
						final JSONObject result = (JSONObject) msg.obj;
						LogTool.d("main handle", result.toString());
						try {
							// ResponseType is read first so that the catch block can still choose
							// a dialog; if the Header is missing, it stays "" and the connection
							// dialog with the save retry is shown.
							responseType = result.getJSONObject("Header").getString("ResponseType");
							body = result.get("Body");
							// A returned SessionID is stored under profileInfo, where
							// addOdometerToRequest reads it for the next request header.
							if (result.getJSONObject("Header") != null && result.getJSONObject("Header").has("SessionID")) {
								String sessionID = result.getJSONObject("Header").getString("SessionID");
								SharePreferencesHelper.saveData(RoadAssistanceActivity.this, "profileInfo", "SessionID", sessionID);
							}
							// A JSON null Body is a failure, and the dialog depends on the
							// response type.
							if (JSONObject.NULL.equals(body)) {
								if (responseType.equals("GEOCD")) {
									DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title,
											R.string.invalid_address_text, R.string.ok);
								} else if ("SAVE_RSA_DTA".equals(responseType)) {
									DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.response_error, R.string.ok,
											makeCallResonRequestCallback);
								} else {
									DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.connection_issue_title,
											R.string.connection_issue_text, R.string.close, R.string.retry, saveCallResonRequestCallback);
								}
							} else if (result.getJSONObject("Body").has("Coordinates") == false) {
								if (result.getJSONObject("Body").has(("TransactionId"))) {
									final String transactionId = result.getJSONObject("Body").getString("TransactionId");
									LogTool.d("RoadAssistanceActivity", "TransactionId=" + transactionId);
									LogTool.d("RoadAssistanceActivity", "mCallRequestJsonObject=" + mCallRequestJsonObject.toString());
									mUtils.doCall(false);
									mUtils.startClosedLoopRequest();
								}
							} else {
								final JSONObject geoResult = result.getJSONObject("Body");
								LogTool.d("RoadAssistanceActivity", "geoResult=" + geoResult.toString());
								if (geoResult.get("Coordinates").equals(JSONObject.NULL)) {
									DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title,
											R.string.invalid_address_text, R.string.ok);
								} else {
									String latitude = "0";
									String longitude = "0";
									try {
										latitude = geoResult.optJSONObject("Coordinates").optString("Latitude");
										longitude = geoResult.optJSONObject("Coordinates").optString("Longitude");
									} catch (Exception exception) {
										exception.printStackTrace();
									}
									if (latitude.equalsIgnoreCase("0") && longitude.equalsIgnoreCase("0")) {
										DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title,
												R.string.invalid_address_text, R.string.ok);
									} else {
										// Accepted coordinates become current and are cached under
										// the address text, so createAddressJason finds them on a
										// later launch; then the map opens with address and
										// coordinates.
										coordinatesJsonObject = geoResult;
										CoordinatesProvider.saveCoordinate(RoadAssistanceActivity.this, addressJsonObject.toString(),
												coordinatesJsonObject);
										final JSONObject handleJsonObject = new JSONObject();
										try {
											handleJsonObject.put("Address", addressJsonObject);
											handleJsonObject.put("Coordinates", coordinatesJsonObject.getJSONObject("Coordinates"));
											gotoShowMapActivity(handleJsonObject);
										} catch (JSONException e1) {
											LogTool.e("RoadAssistanceActivity", "", e1);
										}

									}
								}
							}
						} catch (JSONException e) {
							if (responseType.equals("GEOCD")) {
								DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title,
										R.string.invalid_address_text, R.string.ok);
							} else if ("SAVE_RSA_DTA".equals(responseType)) {
								DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.response_error, R.string.ok, makeCallResonRequestCallback);
							} else {
								DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.connection_issue_title,
										R.string.connection_issue_text, R.string.close, R.string.retry, saveCallResonRequestCallback);
							}
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Set by each accepted click; see onClick for what clears it.
	 */
	private boolean isProcessing = false;

	@Override
	public void onClick(final View v){
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every click, before the guard.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// isProcessing is set on each accepted click and cleared by handleMessage, by showOnMap()
		// where no server reply is awaited, or when the call permissions are not all granted; a
		// click while it is set is ignored.
		if (!isProcessing) {
			isProcessing = true;
			switch (v.getId()) {
			case R.id.callServiceBtn:
				// From API 23 runtime permissions are requested first and callForService runs from
				// the permission listener once all are granted; older versions call it directly.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {	
					initPermissions();
				}else {
					if (localyticsSession != null) {
						localyticsSession.tagEvent("RoadSide Assistance - Call For Service Request");
					}
					callForService();
				}
				break;
			case R.id.showMapBtn:
				if (localyticsSession != null) {
					localyticsSession.tagEvent("RoadSide Assistance - Show On Map Request");
				}
				showOnMap();
				break;
			}
		} else {
			LogTool.d("RoadAssistanceActivity", "isProcessing");
		}
	}
	private void showOnMap()
	{
		// With stored coordinates, the map opens unless both values read as "0". If the
		// "Coordinates" member is missing, both lookups throw and are caught, the values stay "0",
		// and the invalid address dialog is shown.
		if (coordinatesJsonObject != null && !JSONObject.NULL.equals(coordinatesJsonObject)) {
			isProcessing = false;
			final JSONObject handleJsonObject = new JSONObject();
			try {
				handleJsonObject.put("Address", addressJsonObject);
				handleJsonObject.put("Coordinates", coordinatesJsonObject.getJSONObject("Coordinates"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String latitude = "0";
			String longitude = "0";
			try {
				latitude = coordinatesJsonObject.optJSONObject("Coordinates").optString("Latitude");
				longitude = coordinatesJsonObject.optJSONObject("Coordinates").optString("Longitude");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			if (latitude.equalsIgnoreCase("0") && longitude.equalsIgnoreCase("0")) {
				DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.invalid_address_title, R.string.invalid_address_text,
						R.string.ok);
			} else {
				gotoShowMapActivity(handleJsonObject);
			}
		} else {
			// Without coordinates: an empty address shows an error, a connected device geocodes
			// the shown text, and offline handling is left to NetworkUtils.isConnected; each
			// branch clears isProcessing.
			LogTool.d("RoadAssistanceActivity", "addressJsonObject=" + addressJsonObject.toString());
			if (JSONUtils.isEmpty(addressJsonObject)) {
				DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.incorrect_address, R.string.close);
				isProcessing = false;
			} else if (NetworkUtils.isConnected(RoadAssistanceActivity.this, R.string.connection_issue_title, R.string.connection_issue_text,
					R.string.retry, R.string.close, geoCallback)) {
				// The device geocoder answers at once, so no reply is awaited here either.
				isProcessing = false;
				geoCodeLocation();
			} else {
				isProcessing = false;
			}
		}
	}
	/**
	 * Adds mileage and session data, sends the save request whose reply mHandler handles as
	 * SAVE_RSA_DTA, and shows the sending dialog that mHandler cancels.
	 */
	private void callForService()
	{
		
			addOdometerToRequest();
			mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, addressJsonObject, coordinatesJsonObject, mHandler);
			waiting(getString(R.string.Infinitilink_assist_sending_data_title), getString(R.string.Infinitilink_assist_sending_data));
	}
	/**
	 * Add odemeter info to the server request.
	 */
	private void addOdometerToRequest() {
		// Vehicle is read first, so if Body or Vehicle is missing the exception skips every write;
		// SessionID defaults to "" and Locale is the country code, e.g. "US" for en_US.
		try {
			JSONObject vehicleInfo = mCallRequestJsonObject.getJSONObject("Body").getJSONObject("Vehicle");
			JSONObject header = mCallRequestJsonObject.getJSONObject("Header");
			header.put("SessionID", SharePreferencesHelper.getDataString(this, "profileInfo", "SessionID", ""));
			header.put("Locale", Locale.getDefault().getCountry());
			vehicleInfo.put("Mileage", mODOMETEREditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("deprecation")
	private int[] getScreenSize() {
		int[] size = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		size[0] = width;
		size[1] = height;
		return size;
	}

	/**
	 * True only for a string of one to six zeros: "000" gives true, "0001" and "0000000" give
	 * false.
	 */
	private boolean isValidValue(final String str) {
		boolean flag = false;
		if (str.equals("0") || str.equals("00") || str.equals("000") || str.equals("0000") || str.equals("00000") || str.equals("000000")) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Position of the first character that is not '0', or 0 when there is none: "00450" gives 2,
	 * "000" gives 0.
	 */
	private int getIndex(final String str) {
		int index = 0;
		for (int i = 0; i < str.length(); i++) {
			final char se = str.charAt(i);
			if (se != '0') {
				index = i;
				break;
			}

		}
		return index;
	}

	private String getOdometer(final String str, final int index) {
		// Drops leading zeros from the position getIndex finds: "00450" gives "450", while an
		// all-zero string is returned whole.
		String mystring = str.substring(getIndex(str), str.length());
		return mystring;
	}

	/**
	 * Index 0 is always "true"; index 1 puts a comma before the last three characters, e.g.
	 * "12345" gives "12,345", keeps strings of up to three characters unchanged, and gives "" for
	 * one to six zeros.
	 */
	private String[] formatOdometer(final String str) {
		final String[] strings = new String[2];
		strings[0] = "true";
		final int pos = str.length();
		if (!isValidValue(str)) {
			if (pos > 3) {
				final int ponit = pos - 3;
				strings[1] = str.substring(0, ponit) + "," + str.substring(ponit, pos);
			} else {
				strings[1] = str;
			}
		} else {
			strings[1] = "";
		}
		return strings;

	}

	/**
	 * Index 0 is always "false"; index 1 removes the first comma only, e.g. "12,345" gives
	 * "12345".
	 */
	private String[] unFormateOdometer(final String str) {
		final String[] strings = new String[2];
		strings[0] = "false";
		if (str.contains(",")) {
			final int pos = str.indexOf(",");
			strings[1] = (str.substring(0, pos) + str.substring(pos + 1, str.length()));
		} else {
			strings[1] = str;
		}
		return strings;
	}

	/**
	 * Both checks read the fixed flag at index 0, so isFormatOdometer returns true and
	 * isUnformatOdometer returns false for any input.
	 */
	private boolean isFormatOdometer(final String str) {
		boolean flag = false;
		final String strResult = (formatOdometer(str))[0];
		if (strResult.equals("true")) {
			flag = true;
		}
		return flag;
	}

	private boolean isUnformatOdometer(final String str) {
		boolean flag = true;
		final String strResult = (unFormateOdometer(str))[0];
		if (strResult.equals("false")) {
			flag = false;
		}
		return flag;
	}

	private String unFormat(final String str) {
		final String strReulst = (unFormateOdometer(str))[1];
		return strReulst;
	}

	private String format(final String str) {
		final String strReulst = (formatOdometer(str))[1];
		return strReulst;
	}
	
	/**
	 * Counts digits without commas before each edit, and after it drops one leading zero, strips
	 * commas and rewrites the text when the digit count changed or a zero was dropped. Example:
	 * typing "1234" gives "1,234" with the cursor at 5. The rewrite triggers the watcher again,
	 * but then the counts match and no zero is dropped, so the second pass changes nothing and the
	 * recursion stops.
	 */
	TextWatcher mWatcher = new TextWatcher() {
		int preLength = 0;
		int nextLength = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			char[] cs = s.toString().toCharArray();
			String str = "";
			for (int i = 0; i < cs.length; i++) {
				if (cs[i] != ',')
					str += cs[i];
			}
			preLength = str.length();

		}

		@Override
		public void afterTextChanged(Editable s) {
			final String orgStr = s.toString();
			try {
				boolean isZero = false;
				char[] cs = orgStr.toCharArray();
				if (cs.length > 0) {
					if (cs[0] == '0') {
						isZero = true;
						cs = orgStr.substring(1).toCharArray();
					}
				}
				String str = "";
				for (int i = 0; i < cs.length; i++) {
					if (cs[i] != ',') {
						str += cs[i];
					}
				}
				nextLength = str.length();
				// Four or more digits get one comma before the last three; fewer are set back
				// without commas and the cursor goes to the end.
				if (preLength != nextLength || isZero) {
					if (nextLength > 3) {
						String strReulst = "";
						int point = nextLength - 3;
						strReulst = str.substring(0, point) + "," + str.substring(point, nextLength);
						mODOMETEREditText.setText(strReulst);
						mODOMETEREditText.setSelection(nextLength + 1);
					} else {
						cs = str.toCharArray();
						String strResult = "";
						for (int i = 0; i < cs.length; i++) {
							if (cs[i] != ',')
								strResult += cs[i];
						}
						mODOMETEREditText.setText(strResult);
						mODOMETEREditText.setSelection(strResult.length());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Geocodes the displayed text, which may include a newline, and opens the map with the address
	 * and the new coordinates; the local coordinatesJsonObject hides the field, so the field is
	 * not updated and a later click geocodes again.
	 */
	private void geoCodeLocation() {
		final String shownAddress = mShowVehicleLocation.getText().toString();
		final double[] latLon = parseAddressToCoordinate(shownAddress);
		if (latLon == null) {
			DialogHelper.alertDialog(RoadAssistanceActivity.this, R.string.incorrect_address, R.string.close);
		} else {
			final JSONObject vehicleLocationJsonObject = new JSONObject();
			final JSONObject coordinatesJsonObject = new JSONObject();
			try {
				coordinatesJsonObject.put("Latitude", latLon[0]);
				coordinatesJsonObject.put("Longitude", latLon[1]);
				vehicleLocationJsonObject.put("Address", addressJsonObject);
				vehicleLocationJsonObject.put("Coordinates", coordinatesJsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final Intent intent = new Intent(this, ShowToMapActivity.class);
			intent.putExtra("LOCATION", vehicleLocationJsonObject.toString());
			startActivity(intent);
		}
	}

	/**
	 * isProcessing ends up equal to whether all three permissions were granted, and only then is
	 * the request sent. A permanent denial shows an explanation dialog whose OK runs the same
	 * check again.
	 */
	MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
		@Override
		public void onPermissionsChecked(MultiplePermissionsReport report) {
			// Without every permission no request is sent, so the button is unlocked again.
			isProcessing = report.areAllPermissionsGranted();
			if (report.areAllPermissionsGranted()) {
				if (localyticsSession != null) {
					localyticsSession.tagEvent("RoadSide Assistance - Call For Service Request");
				}
				callForService();
			}
			if (report.isAnyPermissionPermanentlyDenied()) {
				showPermissionDeniedDialog(getString(R.string.contacts_permission_denied_message), new OkCancelCallback() {
					@Override
					public void onOk() {
						Dexter.checkPermissions(multiplePermissionsListener, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
					}

					@Override
					public void onCancel() {

					}
				});
			}
		}

		@Override
		public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
			// Continues straight to the system permission prompt without a separate rationale
			// screen.
			token.continuePermissionRequest();
		}
	};

	/**
	 * Contacts read and write plus phone call permissions; their result arrives in
	 * multiplePermissionsListener.
	 */
	private void initPermissions() {
		Dexter.checkPermissions(multiplePermissionsListener,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.CALL_PHONE);
	}
}
