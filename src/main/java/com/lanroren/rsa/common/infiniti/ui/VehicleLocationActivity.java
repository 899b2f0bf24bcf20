/*
 * Lets the user choose where the vehicle is for a roadside request: saved profile addresses appear
 * as tappable rows, one button opens NewAddressActivity, and another looks up the device's current
 * position. A position lookup runs through useCurrentLocation, which registers one listener on the
 * GPS and network providers and starts a 45-second timer. Results from the listener, the timer
 * thread, the geocoder thread and the network helpers are passed to mHandler, so dialogs and
 * navigation run on the main thread. For a non-emergency request, the location JSON and the
 * request JSON from the SAVE_ROADSIDE_CALL_REQUEST_JSON extra go to RoadAssistanceActivity. In an
 * emergency the address is saved through RSAUtils.saveRoadsideCallRequest, and a reply carrying
 * TransactionId starts the call. mLat/mLng, mAddressJsonObject, mCoordinatesJsonObject and
 * mProgressDialog are shared across these steps, so each step writes them before it posts the
 * message that the next step reads.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.component.LocationProgressDialog;
import com.lanroren.rsa.common.infiniti.component.RequestDialog;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.Coordinates;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.JSONUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.RSAHttpHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * an Activity managing user choose vehicle locations
 */
public class VehicleLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * choose location linear layout
     */
    private LinearLayout mChooseLocationLayout;

    /**
     * use current location button
     */
    private Button mUseMyCurrentLocationButton;

    /**
     * enter new address button
     */
    private Button mEnterNewAddressButton;

    /**
     * location manager
     */
    private LocationManager mLocationManager = null;

    /**
     * Reset to false, with agps_ok, at the start of every location lookup by initCurrentLocations.
     */
    boolean gps_ok = false;

    boolean agps_ok = false;

    /**
     * Rebuilt each time both location providers are found off; its OK button opens the system
     * location settings screen under LOCATION_SECURITY_REQUEST_CODE.
     */
    private DialogHelper.RSADialogCallbackOnlyBtn mOpenSecurityLocationCallBack = null;

    /**
     * Request code that tags the location-settings launch made from mOpenSecurityLocationCallBack.
     */
    private final int LOCATION_SECURITY_REQUEST_CODE = 0x100;

    /**
     * Holds whichever wait dialog is current: a LocationProgressDialog from showProgressDialog
     * while a position is sought, or a RequestDialog from waiting while data is sent. The handler
     * cancels it on every message except GPS_FINDING_SUCCESS, so it stays up while the fix is
     * geocoded.
     */
    private Dialog mProgressDialog = null;

    /**
     * The accepted fix, written by sendMessageAfterLocationSuccess or by the timer fallback before
     * GPS_FINDING_SUCCESS is posted. It is then read by the geocoder, the request body and the
     * coordinate JSON.
     */
    private double mLat, mLng;
    /**
     * The 45-second fallback timer of the current lookup. It is cancelled when a fix arrives, when
     * the progress dialog is cancelled, when a new lookup starts, and in onDestroyEqually.
     */
    private Timer mTimer = null;

    /**
     * Fetched lazily on the first isConnected call and reused after that.
     */
    private ConnectivityManager mConnectionManager = null;
    /**
     * One listener, created once in initCurrentLocations and registered for both the GPS and the
     * network provider, so both kinds of fix arrive through the same onLocationChanged.
     */
    public LocationListener mgpsLocationlistener = null;
    /**
     * Holds the latitude and longitude of the latest network fix, kept while GPS is still awaited.
     * The array is zeroed at the start of each lookup, and the timer treats both slots equal to 0
     * as no fix, so a fix at exactly 0,0 also counts as none.
     */
    private double mAgpsDatas[] = new double[2];
    /**
     * Built lazily on the first timeout and then reused for every later timeout dialog.
     */
    private DialogHelper.RSADialogCallback mTimeoutCallback = null;
    /**
     * Set true when the user closes an error dialog or cancels the progress dialog; reset to false
     * when a new lookup, send or retry starts.
     */
    private boolean isCancel = false;

    /**
     * Set in onCreateEqually from RSAUtils.isEmergency on the raw request string. It decides
     * whether a chosen location is saved to the server from this screen or handed to
     * RoadAssistanceActivity.
     */
    private boolean isEmergency = false;

    /**
     * utils
     */
    private RSAUtils mUtils = null;

    /**
     * Parsed from the SAVE_ROADSIDE_CALL_REQUEST_JSON extra and passed unchanged to every next
     * screen and to saveRoadsideCallRequest. It stays null if the extra is not valid JSON.
     */
    private JSONObject mCallRequestJsonObject;

    /**
     * Created lazily in sendLatLngForAddress. Its Retry resends the current coordinates for
     * reverse geocoding. The RVRS_GEOCD error dialogs use it, and before sendLatLngForAddress has
     * run those dialogs receive null here.
     */
    private DialogHelper.RSADialogCallback mConnectionIssueCallBack = null;

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread. It
     * therefore serialises messages from the location listener, the timer thread, the geocoder
     * thread and the network helpers that are handed this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are dropped, so no dialog is
            // opened on a closing window.
            if (!isFinishing()) {
                // Every code except GPS_FINDING_SUCCESS ends the current wait. A raw fix keeps the
                // spinner up because geocoding still has to post LOCATION_FINDING_SUCCESS or
                // LOCATION_FINDING_FAILURE.
                if (msg.what != Constants.GPS_FINDING_SUCCESS && null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }

                switch (msg.what) {
                    // Posted by the timer when 45 seconds pass with neither a GPS fix nor a stored
                    // network fix.
                    case Constants.GPS_FINDING_TIMEOUT:
                        if (null == mTimeoutCallback) {

                            // Retry reruns the whole lookup from initCurrentLocations. Close only
                            // marks the lookup cancelled. Enter opens NewAddressActivity with the
                            // same call request JSON.
                            mTimeoutCallback = new DialogHelper.RSADialogCallback() {
                                @Override
                                public void onRetry() {
                                    useCurrentLocation();
                                }

                                @Override
                                public void onClose() {
                                    isCancel = true;
                                }

                                @Override
                                public void onEnter() {
                                    Intent i = new Intent(VehicleLocationActivity.this,
                                            NewAddressActivity.class);
                                    i.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequestJsonObject.toString());
                                    startActivity(i);
                                }
                            };
                        }

                        DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.gpsErrorTitle, R.string.gpsError, R.string.cancle,
                                R.string.enter_new_address, R.string.retry, mTimeoutCallback);
                        break;

                    // mLat and mLng were written before this message was posted, so the worker
                    // thread below geocodes the new fix.
                    case Constants.GPS_FINDING_SUCCESS:
                        LogTool.d(getClass().getName(), "Latitude: " + mLat + "    Longitude: " + mLng);
                        // The geocoder may block on the network, so it runs off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handleLocationWithoutAPI();
                            }
                        }).start();
                        break;
                    // Geocoding failed. The request type RVRS_GEOCD is passed, but a plain
                    // Exception is neither a host nor a timeout error, so handlerException shows
                    // the server_error dialog with only a close button.
                    case Constants.LOCATION_FINDING_FAILURE:
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.cancel();
                        }
                        handlerException(new Exception(), "RVRS_GEOCD");
                        break;
                    // The LOCATION payload is the JSON string built by handleLocationWithoutAPI,
                    // with Address and Coordinates keys.
                    case Constants.LOCATION_FINDING_SUCCESS:
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.cancel();
                        }
                        // In an emergency the found address is saved to the server right here, as
                        // with the server's geocode reply.
                        if (isEmergency) {
                            try {
                                // Here mCoordinatesJsonObject becomes the whole location object
                                // (Address plus Coordinates). mAddressJsonObject was written by
                                // handleLocationWithoutAPI on the worker thread before it posted
                                // this message.
                                mCoordinatesJsonObject = new JSONObject(msg.getData().getString("LOCATION"));
                                mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, mAddressJsonObject, mCoordinatesJsonObject, mHandler);
                                // The progress dialog was cancelled just above, so waiting puts up
                                // a fresh RequestDialog while the save runs.
                                waiting(getString(R.string.Infinitilink_assist_sending_data_title),
                                        getString(R.string.Infinitilink_assist_sending_data));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This break ends the case early, so the emergency path never reaches
                            // the navigation below.
                            break;
                        }
                        // Non-emergency: the LOCATION string is forwarded unchanged, together with
                        // the call request JSON.
                        Intent intent = new Intent(VehicleLocationActivity.this, RoadAssistanceActivity.class);
                        intent.putExtra("LOCATION", msg.getData().getString("LOCATION"));
                        intent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequestJsonObject.toString());
                        startActivity(intent);
                        break;
                    // Reply of a network request: obj is an Exception on failure or a JSONObject
                    // on a response. On failure the data bundle names the request in RequestType.
                    case Constants.EVENT_TIME_TO_LOAD_DATA:
                        if (msg.obj instanceof Exception) {
                            // The cause, not the exception itself, is classified, so
                            // handlerException sees the wrapped UnknownHostException or
                            // SocketTimeoutException.
                            Throwable cause = ((Exception) msg.obj).getCause();
                            String requestType = msg.getData().getString("RequestType");
                            // A failed save offers only OK, which places a call through
                            // makeCallResonRequestCallback. The return skips the rest of
                            // handleMessage, the same as a break here.
                            if ("SAVE_RSA_DTA".equals(requestType)) {
                                DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.response_error,
                                        R.string.ok, makeCallResonRequestCallback);
                                return;
                            }
                            handlerException(cause, requestType);
                        } else {
                            if (msg.obj instanceof JSONObject) {
                                JSONObject responseJson = (JSONObject) msg.obj;
                                Log.d("VehicleLocationActivity", responseJson.toString());
                                String responseType = "";
                                try {
                                    // ResponseType is read first so the catch block can still pick
                                    // a dialog. If Header is missing it stays "", and the
                                    // connection-issue dialog is shown.
                                    responseType = responseJson.getJSONObject("Header")
                                            .getString("ResponseType");

                                    // A missing Body or a JSON null Body means the server sent no
                                    // payload. Only RVRS_GEOCD and SAVE_RSA_DTA get a dialog; any
                                    // other type shows nothing.
                                    Object body = responseJson.opt("Body");
                                    if (body != null
                                            && !JSONObject.NULL.equals(body)) {
                                        JSONObject bodyJson = responseJson.getJSONObject("Body");
                                        // A TransactionId marks the reply to
                                        // saveRoadsideCallRequest; any other body is read as a
                                        // reverse-geocode reply.
                                        if (bodyJson.has("TransactionId")) {
                                            // In an emergency, a local call record is also stored
                                            // through CallRequestProvider. Its service is
                                            // "Emergency Call" and its dispatch time uses the
                                            // pattern M/dd/yy h:mma in the device's default
                                            // locale.
                                            if (isEmergency) {
                                                JSONObject jsonObject = new JSONObject();
                                                JSONObject serviceJsonObject = new JSONObject();
                                                serviceJsonObject.put("ServiceType", "Emergency Call");
                                                serviceJsonObject.put("ServiceName", "Emergency Call");
                                                serviceJsonObject.put("TimeOfDispatch", new SimpleDateFormat("M/dd/yy h:mma").format(new Date()));
                                                ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(VehicleLocationActivity.this);
                                                // Vin, phone and service type are added only when a
                                                // temporary VIN exists; otherwise the record holds
                                                // only Service.
                                                if (provider.getTempVin() != null) {
                                                    jsonObject.put("Vin", provider.getTempVin());
                                                    jsonObject.put("CustomerReferenceNumber", provider.getPersonInfo().getPhone());
                                                    jsonObject.put("ServiceType", "Emergency Call");
                                                }
                                                jsonObject.put("Service", serviceJsonObject);
                                                CallRequestProvider.saveCallRequest(VehicleLocationActivity.this, null, jsonObject);
                                            }
                                            // For every save reply with a TransactionId, emergency
                                            // or not, the call is placed and the closed-loop
                                            // request starts.
                                            mUtils.doCall(true);
                                            mUtils.startClosedLoopRequest();
                                        } else {
                                            JSONObject addressJson = bodyJson.getJSONObject("Address");
                                            if (addressJson == null) {
                                                isCancel = true;
                                                DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.no_address, R.string.close);
                                            } else {
                                                // The server address is normalised by
                                                // parseAddressObj, which cuts Zip to 5 characters.
                                                // The coordinates come from mLat/mLng, not from the
                                                // reply.
                                                JSONObject parsedAddressJson = parseAddressObj(addressJson);
                                                JSONObject coordinatesJson = new JSONObject();
                                                coordinatesJson.put("Latitude", mLat);
                                                coordinatesJson.put("Longitude", mLng);

                                                JSONObject locationJson = new JSONObject();
                                                locationJson.put("Address", parsedAddressJson);
                                                locationJson.put("Coordinates", coordinatesJson);
                                                // The address is kept in mAddressJsonObject so a
                                                // retry resends it. mCoordinatesJsonObject is not
                                                // updated here, so a retry sends the coordinates
                                                // stored by sendLocationToServer.
                                                if (isEmergency) {
                                                    mAddressJsonObject = parsedAddressJson;
                                                    mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, parsedAddressJson, locationJson, mHandler);
                                                    waiting(getString(R.string.Infinitilink_assist_sending_data_title),
                                                            getString(R.string.Infinitilink_assist_sending_data));
                                                } else {
                                                    gotoRoadAssistanceActivity(locationJson);
                                                }


                                            }
                                        }
                                    } else {
                                        // A reverse-geocode reply without a body shows "no
                                        // address" with Retry, which reruns sendLatLngForAddress.
                                        if ("RVRS_GEOCD".equals(responseType)) {
                                            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.no_address, R.string.close,
                                                    R.string.retry, mConnectionIssueCallBack);
                                        } else if ("SAVE_RSA_DTA".equals(responseType)) {
                                            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.response_error,
                                                    R.string.ok, makeCallResonRequestCallback);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed save reply still falls back to the OK-and-call
                                    // dialog. Any other malformed reply offers a connection-issue
                                    // retry through mConnectionIssueCallBack.
                                    if ("SAVE_RSA_DTA".equals(responseType)) {
                                        DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.response_error,
                                                R.string.ok, makeCallResonRequestCallback);
                                    } else {
                                        DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.connection_issue_title,
                                                R.string.connection_issue_text,
                                                R.string.retry, R.string.close,
                                                mConnectionIssueCallBack);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * This reverse-geocodes mLat/mLng on the device with the platform Geocoder in US locale, and
     * posts 112 with a LOCATION payload on success, or 114 when no address is found or on any
     * exception. It runs on a thread of its own, as getFromLocation blocks while it works.
     */
    private void handleLocationWithoutAPI() {
        // Locale.US makes the returned address parts use US English names.
        Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.US);
        String addressRegion = "", addressCity = "",
                addressStreet = "", addressStreetNumber = "",
                addressZipCode = "",
                addressCountry = "";

        try {

            // At most one result is requested; a null or empty list posts a failure, as the
            // existing note says.
            List<Address> listAddresses = geocoder.getFromLocation(mLat, mLng, 1);
            // With no result, 114 is posted as on an exception, so the progress dialog kept open
            // by code 1 is closed and the error shown.
            if (listAddresses == null || listAddresses.size() <= 0) {
                mHandler.sendEmptyMessage(Constants.LOCATION_FINDING_FAILURE);
                return;
            }
            // The first address line is split on commas and only the text before the first comma
            // becomes the street. A line without a comma is used whole. A null line makes split
            // throw, which the catch turns into a failure.
            String firstLine = listAddresses.get(0).getAddressLine(0);
            String[] lineParts = firstLine.split(",");
            addressStreet = lineParts[0];
            addressStreetNumber = listAddresses.get(0).getAddressLine(1);
            // The locality ends up under the City key and the admin area under the State key in
            // the JSON below.
            addressRegion = listAddresses.get(0).getLocality();
            addressCity = listAddresses.get(0).getAdminArea();
            addressCountry = listAddresses.get(0).getCountryName();
            addressZipCode = listAddresses.get(0).getPostalCode();

            // mAddressJsonObject is replaced on this worker thread before the success message is
            // posted, so the handler's emergency branch reads this address.
            mAddressJsonObject = new JSONObject();
            coordinatesJsonObject = new JSONObject();
            JSONObject locationObj = new JSONObject();

            // Any part the geocoder leaves null is stored as a single space instead, so every
            // address key is always present.
            mAddressJsonObject.put("StreetAddress1", addressStreet != null ? addressStreet : " ");
            mAddressJsonObject.put("City", addressRegion != null ? addressRegion : " ");
            mAddressJsonObject.put("State", addressCity != null ? addressCity : " ");
            mAddressJsonObject.put("Zip", addressZipCode != null ? addressZipCode : " ");
            coordinatesJsonObject.put("Latitude", mLat);
            coordinatesJsonObject.put("Longitude", mLng);
            locationObj.put("Address", mAddressJsonObject);
            locationObj.put("Coordinates", coordinatesJsonObject);

            Bundle bundle = new Bundle();
            bundle.putString("LOCATION", locationObj.toString());
            Message msg = new Message();
            msg.what = Constants.LOCATION_FINDING_SUCCESS;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = Constants.LOCATION_FINDING_FAILURE;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.vehiclelocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle(getString(R.string.vehicle_location_title));

        // The inherited session is opened, this screen is tagged, and the data is uploaded once
        // per creation.
        this.localyticsSession.open();
        this.localyticsSession.tagScreen("Vehicle location Screen");
        this.localyticsSession.upload();

        mChooseLocationLayout = (LinearLayout) findViewById(R.id.LinearLayoutChooseLocation);
        mUseMyCurrentLocationButton = (Button) findViewById(R.id.ButtonUseMyCurrentLocation);
        mEnterNewAddressButton = (Button) findViewById(R.id.ButtonEnterNewAddress);
        mUseMyCurrentLocationButton.setOnClickListener(this);
        mEnterNewAddressButton.setOnClickListener(this);

        String requestJson = getIntent().getStringExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON");
        try {
            mCallRequestJsonObject = new JSONObject(requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mUtils = new RSAUtils(this);
        isEmergency = mUtils.isEmergency(requestJson);
    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
        if (localyticsSession != null) {
            localyticsSession.open();
        }

        if (mChooseLocationLayout != null) {
            mChooseLocationLayout.removeAllViews();
        } else {
            mChooseLocationLayout = (LinearLayout)findViewById(R.id.LinearLayoutChooseLocation);
        }

        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(this);
        List<com.zalroria.rsa.models.Address> addressList = provider.getLocations();
        // With fewer than three saved addresses an "Other" row is appended; with three or more, no
        // placeholder appears.
        if(addressList.size() < 3) {
            addressList.add(new com.zalroria.rsa.models.Address("Other"));
        }

        inflater(addressList);


    }

    @Override
    public void onStopEqually() throws RSAException {
        super.onStopEqually();
        if(localyticsSession != null) {
            localyticsSession.close();
            localyticsSession.upload();
        }
    }

    /**
     * Ends a lookup still in progress: the timer is stopped so its task cannot post to a destroyed
     * screen, and the listener is unregistered.
     */
    @Override
    public void onDestroyEqually() throws RSAException {
        super.onDestroyEqually();
        // A location lookup still pending ends with the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mLocationManager != null && mgpsLocationlistener != null) {
            mLocationManager.removeUpdates(mgpsLocationlistener);
        }
    }

    /**
     * Clears the per-lookup flags and the stored network fix. The LocationManager and the listener
     * are created only once and reused on every retry.
     */
    private void initCurrentLocations() {
        gps_ok = false;
        agps_ok = false;
        isCancel = false;
        mAgpsDatas[0] = 0.0;
        mAgpsDatas[1] = 0.0;

        if (null == mLocationManager) {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        if (null == mgpsLocationlistener) {
            mgpsLocationlistener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    String provider = location.getProvider();
                    float accuracy = location.getAccuracy();
                    LogTool.d(getClass().getName(), "accuracy" + accuracy);
                    // A network fix while GPS is on is only stored, and the wait for GPS
                    // continues. With GPS off, the network fix is accepted at once. A fix from any
                    // other provider is accepted immediately.
                    if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            mAgpsDatas[0] = location.getLatitude();
                            mAgpsDatas[1] = location.getLongitude();
                            LogTool.d(getClass().getName(), "waitting for GPS data!");
                        } else {
                            LogTool.d(getClass().getName(), "Get Data from A-GPS Successfully");
                            sendMessageAfterLocationSuccess(location);
                        }
                    } else {
                        LogTool.d(getClass().getName(), "Get Data from GPS Successfully");
                        sendMessageAfterLocationSuccess(location);
                    }
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
        }
    }

    /**
     * Unregistering first means one lookup yields one success. The timer is cancelled so no
     * timeout or fallback fires after the fix has been used.
     */
    private void sendMessageAfterLocationSuccess(Location location) {
        mLocationManager.removeUpdates(mgpsLocationlistener);
        mLat = location.getLatitude();
        mLng = location.getLongitude();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        Message msg = new Message();
        msg.what = Constants.GPS_FINDING_SUCCESS;
        mHandler.sendMessage(msg);
    }

    /**
     * add address list
     *
     * @param list address list
     */
    private void inflater(List<com.zalroria.rsa.models.Address> list) {
        // Every address in the list, including the placeholder, becomes one row in
        // mChooseLocationLayout.
        for (com.zalroria.rsa.models.Address address : list) {
            if(address.getType().equals("Other") && JSONUtils.isEmpty(mUtils.getAddressJson(address))){
                inflater(mChooseLocationLayout, address);
                continue;
            }
            inflater(mChooseLocationLayout, address);
        }
    }

    /**
     * Sends the current mLat/mLng to the server for reverse geocoding. When offline it shows a
     * retry dialog instead, and a spinner is created only if none is already showing.
     */
    private void sendLatLngForAddress(boolean isRetry) {
        isCancel = false;
        if (null == mConnectionIssueCallBack) {
            mConnectionIssueCallBack = new DialogHelper.RSADialogCallback() {
                @Override
                public void onRetry() {
                    sendLatLngForAddress(true);
                }

                @Override
                public void onClose() {
                    isCancel = true;
                }

                @Override
                public void onEnter() {
                }
            };
        }

        // Offline: any spinner is closed first so the retry dialog is not hidden behind it.
        if (!isConnected() ){
            if(null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.connection_issue_title,
                    R.string.connection_issue_text,
                    R.string.retry, R.string.close,
                    mConnectionIssueCallBack);
            return;
        }

        if(null == mProgressDialog || !mProgressDialog.isShowing()) {
            showProgressDialog();
        }
        sendLocationToServer();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isConnected() {
        if (null == mConnectionManager) {
            mConnectionManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = mConnectionManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reached from a permission grant, from a click on pre-M devices, or from the timeout dialog's
     * Retry.
     */
    private void useCurrentLocation() {
        initCurrentLocations();
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Open security location setting
        if (!gps_enabled && !network_enabled) {
            // Rebuilt on every call, although it has no state of its own.
            mOpenSecurityLocationCallBack = new DialogHelper.RSADialogCallbackOnlyBtn() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LOCATION_SECURITY_REQUEST_CODE);
                }
            };
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.openGPS, R.string.ok, mOpenSecurityLocationCallBack);
            return;

        } else {
            // Both providers may be registered at once. getBestProvider with true chooses among
            // enabled providers that match the criteria.
            if (gps_enabled) {
                Criteria criteria = getCriteria(LocationManager.GPS_PROVIDER);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                mLocationManager.getBestProvider(criteria, true);
                mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(criteria, true),
                        0, 0, mgpsLocationlistener);
            }

            if (network_enabled) {
                Criteria criteria = getCriteria(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(criteria, true),
                        0, 0, mgpsLocationlistener);
            }
        }
        // The spinner appears only when at least one provider was registered; the both-off branch
        // returned above.
        showProgressDialog();

        // Any earlier timer is cancelled so an old timeout cannot fire into the new lookup.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's background thread and only posts messages, leaving all UI
                // work to mHandler.
                mLocationManager.removeUpdates(mgpsLocationlistener);
                // Example: GPS is on, a network fix arrives at 10 seconds, and no GPS fix comes by
                // 45 seconds. The stored network coordinates are then used. With no network fix
                // either, the timeout dialog follows.
                if (mAgpsDatas[0] == 0 && mAgpsDatas[1] == 0) {
                    Message msg = new Message();
                    msg.what = Constants.GPS_FINDING_TIMEOUT;
                    mHandler.sendMessage(msg);
                } else {
                    mLat = mAgpsDatas[0];
                    mLng = mAgpsDatas[1];
                    Message msg = new Message();
                    msg.what = Constants.GPS_FINDING_SUCCESS;
                    mHandler.sendMessage(msg);
                }
            }
        };

        // if has no response form GPS, fall back to A-GPS data or time out after 45 seconds
        mTimer.schedule(timerTask, 45000);
    }

    /**
     * Each call creates a new LocationProgressDialog and replaces the reference. The back button
     * cannot dismiss it; its cancel callback stops the timer and the location updates.
     */
    private void showProgressDialog() {
        mProgressDialog = new LocationProgressDialog(VehicleLocationActivity.this);
        mProgressDialog.setCancelable(false);
        String title = getResources().getString(R.string.find_location);
        DialogHelper.RSAProgressDialogCallback progressDialogCallback = new DialogHelper.RSAProgressDialogCallback() {
            @Override
            public void onCancle() {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                isCancel = true;
                mLocationManager.removeUpdates(mgpsLocationlistener);
            }
        };
        DialogHelper.progressDialog((ProgressDialog) mProgressDialog, VehicleLocationActivity.this, ProgressDialog.STYLE_SPINNER,
                title, null, progressDialogCallback);
    }


    /**
     * The GPS flag asks for fine accuracy at high power; any other flag asks for coarse accuracy
     * at medium power. Both ask for no altitude, bearing or speed.
     */
    private Criteria getCriteria(String flag) {
        Criteria criteria = new Criteria();
        if (LocationManager.GPS_PROVIDER.equals(flag)) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        }
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        // allowed to incur costs
        criteria.setCostAllowed(true);

        return criteria;
    }

    /**
     * True only when zip, city, state and street are all non-null and non-empty; one missing part
     * makes the row unselectable.
     */
    private boolean isHasValue(com.zalroria.rsa.models.Address address) {
        String zip = address.getZip();

        String city = address.getCity();

        String state = address.getState();

        String street = address.getStreet();

        return zip != null && !zip.equals("")
                && city != null && !city.equals("")
                && state != null && !state.equals("")
                && street != null && !street.equals("");

    }

    /**
     * inflater view
     *
     * @param root parent view
     * @param address address to show
     */
    private void inflater(ViewGroup root, com.zalroria.rsa.models.Address address) {

        // Inflated with no parent, so the row's own layout attributes are not applied and addView
        // gives it default layout params.
        View view = LayoutInflater.from(this).inflate(R.layout.choose_location, null);
        TextView showAddress = (TextView) view.findViewById(R.id.TextViewVehicleLocation);
        if (!isHasValue(address)) {
            ConstraintLayout ll = (ConstraintLayout) view.findViewById(R.id.TextViewVehicleLocation_ll);
            ll.setBackgroundResource(R.color.buttonBgColor);
            showAddress.setTextColor(getResources().getColor(R.color.whiteColor));
        } else {
            ConstraintLayout ll = (ConstraintLayout) view.findViewById(R.id.TextViewVehicleLocation_ll);
            ll.setBackgroundResource(R.drawable.border_corner);
            showAddress.setTextColor(getResources().getColor(R.color.infiniti_black));
            showAddress.setOnClickListener(new ClickAddressListener(address, showAddress));
        }
        showAddress.setText(address.getType());
        root.addView(view);
    }

    /**
     * Binds one saved address to its row so a tap sends or forwards that address.
     */
    private class ClickAddressListener implements View.OnClickListener {

        private com.zalroria.rsa.models.Address address;

        private TextView showAddress;

        public ClickAddressListener(com.zalroria.rsa.models.Address address, TextView showAddress) {
            this.address = address;
            this.showAddress = showAddress;
        }

        /**
         * True when the address has a non-empty city.
         */
        public boolean getValue() {
            String city = address.getCity();

            return city != null && !city.equals("");
        }

        @Override
        public void onClick(View v) {

            if (localyticsSession != null) {
                localyticsSession.tagEvent("Vehicle Location - Vehicle Location Request");
            }

            // In an emergency the saved address is sent to the server with mCoordinatesJsonObject,
            // which is null unless the current location was looked up earlier on this screen.
            // Missing fields are sent as JSON null.
            if (isEmergency) {
                JSONObject addressJson = new JSONObject();
                try {
                    // Missing fields are sent as JSON null so every key is present in the
                    // emergency payload.
                    addressJson.put("City", address.getCity() == null ? JSONObject.NULL : address.getCity());
                    addressJson.put("Country", address.getCountry() == null ? JSONObject.NULL : address.getCountry());
                    addressJson.put("State", address.getState() == null ? JSONObject.NULL : address.getState());
                    addressJson.put("StreetAddress1", address.getStreet() == null ? JSONObject.NULL : address.getStreet());
                    addressJson.put("StreetAddress2", address.getStreet1() == null ? JSONObject.NULL : address.getStreet1());
                    addressJson.put("Zip", address.getZip() == null ? JSONObject.NULL : address.getZip());
                    // Kept so that saveCallResonRequestCallback.onRetry resends this address.
                    mAddressJsonObject = addressJson;
                    mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, addressJson, mCoordinatesJsonObject, mHandler);
                    waiting(getString(R.string.Infinitilink_assist_sending_data_title),
                            getString(R.string.Infinitilink_assist_sending_data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-emergency: Country and StreetAddress2 are forced to JSON null, and no
                // Coordinates key is sent. A null getter value removes its key, because org.json's
                // put drops a key given null.
                Intent i = new Intent(VehicleLocationActivity.this, RoadAssistanceActivity.class);
                i.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequestJsonObject.toString());
                JSONObject addressJson = new JSONObject();
                JSONObject locationJson = new JSONObject();
                try {
                    addressJson.put("City", address.getCity());
                    addressJson.put("Country", JSONObject.NULL);
                    addressJson.put("State", address.getState());
                    addressJson.put("StreetAddress1", address.getStreet());
                    addressJson.put("StreetAddress2", JSONObject.NULL);
                    addressJson.put("Zip", address.getZip());
                    locationJson.put("Address", addressJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                i.putExtra("LOCATION", locationJson.toString());
                startActivity(i);
            }
        }
    }


    /**
     * Dexter checks ACCESS_FINE_LOCATION. A grant starts the lookup; a denial shows a dialog whose
     * OK asks again. The rationale case continues the request without an explanation.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            if (localyticsSession != null) {
                localyticsSession.tagEvent("Vehicle Location - Use Current Addess Request");
            }
            useCurrentLocation();
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            showPermissionDeniedDialog(getString(R.string.location_permission_denied_message),
                    new OkCancelCallback() {

                        @Override
                        public void onOk() {
                            Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            token.continuePermissionRequest();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vehiclelocation_background:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.ButtonUseMyCurrentLocation:
                // Runtime permission is needed only from Android M; earlier versions go straight
                // to the lookup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    if (localyticsSession != null) {
                        localyticsSession.tagEvent("Vehicle Location - Use Current Addess Request");
                    }
                    useCurrentLocation();
                }
                break;

            case R.id.ButtonEnterNewAddress:
                if (localyticsSession != null) {
                    localyticsSession.tagEvent("Vehicle Location - New Address Request");
                }
                Intent i = new Intent(VehicleLocationActivity.this, NewAddressActivity.class);
                i.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequestJsonObject.toString());
                startActivity(i);
                break;
        }
    }

    /**
     * Written only by handleLocationWithoutAPI, and separate from mCoordinatesJsonObject, which
     * the save requests use.
     */
    private JSONObject coordinatesJsonObject;

    /**
     * send coordinates to server
     */
    private void sendLocationToServer() {
        JSONObject coordiJson = new JSONObject();
        try {
            coordiJson.put("Latitude", mLat);
            coordiJson.put("Longitude", mLng);
            mCoordinatesJsonObject = new JSONObject();
            mCoordinatesJsonObject.put("Coordinates", coordiJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        taskdoPost(new RequestHeader(VehicleLocationActivity.this,
                "RVRS_GEOCD",
                getString(R.string.Application_Key)));
    }

    /**
     * The task to do Post.
     *
     * @param header request header
     */
    public void taskdoPost(RequestHeader header) {
        RSARequestJSONObject jsonObject = new RSARequestJSONObject();
        jsonObject.setHeader(header);

        JSONObject bodyJsonObject = new JSONObject();
        Coordinates c = new Coordinates();
        c.setLatitude(mLat);
        c.setLongitude(mLng);
        try {
            bodyJsonObject.put("Coordinates",
                    c.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject.setBody(bodyJsonObject);

        String url = getString(R.string.CCAS_Mobile_Gateway);
        RSAHttpHelper httpHelper = new RSAHttpHelper();
        Log.d("VehicleLocationActivity", jsonObject.toJSON().toString());
        httpHelper.doPost(url, jsonObject.toJSON().toString(), mHandler);
    }

    /**
     * show request progress dialog
     */
    private void waiting(String title, String msg) {
        if (!isFinishing()) {
            if (null != mProgressDialog) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog = new RequestDialog(this, title, msg);
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog = new LocationProgressDialog(VehicleLocationActivity.this);
                mProgressDialog = new RequestDialog(this, title, msg);
                mProgressDialog.show();
            }
        }
    }

    /**
     * go to assistance activity
     *
     * @param locationJsonObject LOCATION
     */
    private void gotoRoadAssistanceActivity(JSONObject locationJsonObject) {
        LogTool.d("VehicleLoactionActivity", "locationJsonObject=" + locationJsonObject.toString());
        Intent intent = new Intent(VehicleLocationActivity.this, RoadAssistanceActivity.class);
        intent.putExtra("LOCATION", locationJsonObject.toString());
        intent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", mCallRequestJsonObject.toString());
        startActivity(intent);
    }


    /**
     * parse location address object
     *
     * @param addressObj address
     * @return processed address object
     */
    private JSONObject parseAddressObj(JSONObject addressObj) {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("City", addressObj.optString("City"));
            outObj.put("Country", addressObj.optString("Country"));
            outObj.put("State", addressObj.optString("State"));
            outObj.put("StreetAddress1", addressObj.optString("StreetAddress1"));
            outObj.put("StreetAddress2", addressObj.optString("StreetAddress2"));
            String zip = addressObj.optString("Zip");
            int length = zip.length();
            if (length > 5) {
                zip = zip.substring(0, 5);
            }
            outObj.put("Zip", zip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj;
    }

    /**
     * requestType must be non-null. RVRS_GEOCD retries reuse mConnectionIssueCallBack, and any
     * other type reuses saveCallResonRequestCallback. Host and timeout errors offer retry and
     * close; anything else, including a null cause, shows only the server error.
     */
    private void handlerException(Throwable e, String requestType) {
        DialogHelper.RSADialogCallback callback;
        if (requestType.equals("RVRS_GEOCD")) {
            callback = mConnectionIssueCallBack;
        } else {
            callback = saveCallResonRequestCallback;
        }

        if (e instanceof UnknownHostException) {
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.connection_issue_title,
                    R.string.connection_issue_text,
                    R.string.retry, R.string.close,
                    callback);
        } else if (e instanceof SocketTimeoutException) {
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.connection_issue_title,
                    R.string.connection_issue_text,
                    R.string.retry, R.string.close,
                    callback);
        } else if (e instanceof JSONException) {
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.server_error,
                    R.string.close);
        } else {
            DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.server_error,
                    R.string.close);
        }
    }

    /**
     * The last address chosen or found, which saveCallResonRequestCallback resends on retry.
     */
    private JSONObject mAddressJsonObject;

    /**
     * Null until written. sendLocationToServer gives it the shape {"Coordinates": {...}}, while
     * the emergency branch of the handler stores a full Address-plus-Coordinates object.
     */
    private JSONObject mCoordinatesJsonObject;

    /**
     * Retry of a failed save resends the stored request, address and coordinates. While still
     * offline it shows the same dialog again with itself as callback.
     */
    DialogHelper.RSADialogCallback saveCallResonRequestCallback = new DialogHelper.RSADialogCallback() {

        @Override
        public void onRetry() {
            isCancel = false;
            if (!isConnected()) {
                DialogHelper.alertDialog(VehicleLocationActivity.this, R.string.connection_issue_title,
                        R.string.connection_issue_text, R.string.retry, R.string.close,
                        saveCallResonRequestCallback);
            } else {
                mUtils.saveRoadsideCallRequest(mCallRequestJsonObject, mAddressJsonObject, mCoordinatesJsonObject, mHandler);
                waiting(getString(R.string.Infinitilink_assist_sending_data_title),
                        getString(R.string.Infinitilink_assist_sending_data));
            }
        }

        @Override
        public void onEnter() {
        }

        @Override
        public void onClose() {
            isCancel = true;
        }
    };


    /**
     * Used whenever a save fails or its reply is unusable: OK places a call through
     * RSAUtils.doNoneDTMFCall instead.
     */
    DialogHelper.RSADialogCallbackOnlyBtn makeCallResonRequestCallback = new DialogHelper.RSADialogCallbackOnlyBtn() {

        @Override
        public void onOk() {
            mUtils.doNoneDTMFCall();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
