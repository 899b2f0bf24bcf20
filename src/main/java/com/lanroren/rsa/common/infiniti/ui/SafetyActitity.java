/*
 * Offers two choices after a breakdown: the user is in a safe location, or needs emergency help.
 * onClick first requires a phone number on the profile; if none is saved, it shows
 * InputNumberDialogHelper and, once the number is validated, sends the registration broadcast
 * before continuing. dealWith then routes by vehicle count. More than one vehicle opens
 * SelectVehicleActivity with a status extra. Otherwise the first vehicle, if any, is selected, and
 * the safe path goes to DisableTypeActivity while the emergency path goes to
 * VehicleLocationActivity with a prebuilt request. On Android M and later, the emergency path
 * first asks for READ_PHONE_STATE through Dexter.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.InputNumberDialogHelper;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.Vehicle;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;

public class SafetyActitity extends BaseActivity implements View.OnClickListener {

    private Button mButtonIAmInSafeLocation;
    private Button mButtonINeedEmergencyHelp;
    private ProfileInfoProvider mProfileInfoProvider;

    @Override
    public void onCreateEqually(Bundle savedInstanceState)
            throws RSAException {
        super.onCreateEqually(savedInstanceState);

        setContentView(R.layout.safety);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.roadside_assistance_title));

        // The analytics session is also reopened on start and closed and uploaded on stop.
        localyticsSession.open();
        localyticsSession.tagScreen("Safe Screen");
        localyticsSession.upload();

        mProfileInfoProvider = ProfileInfoProvider
                .getProfileInfoInstance(SafetyActitity.this);
        mButtonIAmInSafeLocation = (Button) findViewById(R.id.ButtonIAmInSafeLocation);
        mButtonINeedEmergencyHelp = (Button) findViewById(R.id.ButtonINeedEmergencyHelp);

        mButtonIAmInSafeLocation.setOnClickListener(this);
        mButtonINeedEmergencyHelp.setOnClickListener(this);

    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();

        if (null != localyticsSession) {
            localyticsSession.open();
        }

    }

    @Override
    public void onStopEqually() throws RSAException {
        super.onStopEqually();

        if (null != localyticsSession) {
            localyticsSession.close();
            localyticsSession.upload();
        }

    }

    private void dealWith(int id) {
        if (id == R.id.ButtonIAmInSafeLocation) {

            if (null != localyticsSession) {
                localyticsSession
                        .tagEvent("Safe Location - I am In Safe Location Request");
            }

            ProfileInfoProvider infoProvider = ProfileInfoProvider
                    .getProfileInfoInstance(SafetyActitity.this);

            ArrayList<Vehicle> vehicles = infoProvider.getVehicles();
            // Example: three vehicles open the selection screen with status "IAmInSafeLocation".
            // One vehicle sets index 0. Zero or null sets no index and goes straight to
            // DisableTypeActivity.
            if (vehicles != null && vehicles.size() > 1) {
                Intent intent = new Intent(SafetyActitity.this,
                        SelectVehicleActivity.class);
                intent.putExtra("status", "IAmInSafeLocation");
                startActivity(intent);
            } else {
                if (vehicles != null && vehicles.size() > 0) {
                    infoProvider.setVinPosition(0);
                }
                Intent intent = new Intent(SafetyActitity.this,
                        DisableTypeActivity.class);
                startActivity(intent);

            }

        } else if (id == R.id.ButtonINeedEmergencyHelp) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A new permission request is made only when Dexter has none in progress;
                // otherwise this tap does nothing.
                if (!Dexter.isRequestOngoing()) {
                    Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                onEmergencyButtonClick();
            }
        }
    }

    private void onEmergencyButtonClick() {
        if (null != localyticsSession) {
            localyticsSession
                    .tagEvent("Safe Location - Emergency Help Request");
        }
        ProfileInfoProvider infoProvider = ProfileInfoProvider
                .getProfileInfoInstance(SafetyActitity.this);

        ArrayList<Vehicle> vehicles = infoProvider.getVehicles();
        if (vehicles != null && vehicles.size() > 1) {
            Intent intent = new Intent(SafetyActitity.this,
                    SelectVehicleActivity.class);
            intent.putExtra("status", "INeedEmergencyHelp");
            startActivity(intent);
        } else {
            if (vehicles != null && vehicles.size() > 0) {
                infoProvider.setVinPosition(0);
            }
            // The request is built only on the zero-or-one-vehicle path and passed as a JSON
            // string under SAVE_ROADSIDE_CALL_REQUEST_JSON; with several vehicles it is left to
            // the selection screen.
            RSARequestJSONObject jsonRequest = SaveRoadsideAssistanceUtils
                    .generate(SafetyActitity.this, null, null, "yes");

            Intent intent = new Intent(SafetyActitity.this,
                    VehicleLocationActivity.class);
            intent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", jsonRequest
                    .toJSON().toString());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(final View v) {

        // A phone number counts as missing when it is null or empty.
        if (mProfileInfoProvider.getPersonInfo().getPhone() == null
                || "".equals(mProfileInfoProvider.getPersonInfo().getPhone())) {
            // Call back.
            InputNumberDialogHelper.ICallBack c2dmCallBack = new InputNumberDialogHelper.ICallBack() {
                @Override
                public void afterValidated() {
                    RSAUtils rsaUtils = new RSAUtils(SafetyActitity.this);
                    rsaUtils.setBackoff(Constants.C2DM.DEFAULT_BACKOFF);
                    rsaUtils.sendBroadcast("com.crosscountry.push.sendtoccas");
                    dealWith(v.getId());
                }
            };
            if (v.getId() == R.id.ButtonIAmInSafeLocation) {
                if (null != localyticsSession) {
                    localyticsSession
                            .tagEvent("I am In Safe Location Request", null);
                }
                new InputNumberDialogHelper(this).show(c2dmCallBack);
            } else {
                if (null != localyticsSession) {
                    localyticsSession
                            .tagEvent("I need emergency Help Request", null);
                }
                // The emergency button uses the constructor that takes true; the safe-location
                // button uses the one-argument form.
                new InputNumberDialogHelper(this, true).show(c2dmCallBack);
            }
        } else {
            dealWith(v.getId());
        }
    }

    /**
     * Granted continues the emergency flow. Denied shows a dialog whose OK asks again and whose
     * cancel does nothing. Rationale continues the request without extra explanation.
     */
    PermissionListener phoneCallPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            onEmergencyButtonClick();
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            showPermissionDeniedDialog(getString(R.string.call_permission_denied_message), new OkCancelCallback() {
                @Override
                public void onOk() {
                    Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
                }

                @Override
                public void onCancel() {}
            });
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            token.continuePermissionRequest();
        }
    };
}
