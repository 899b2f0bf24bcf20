/*
 * Tests of the emergency path from the safety screen with each of the three ways to give a
 * location: a saved address, a typed new address and a location fix. Each must post SAVE_RSA_DTA
 * with Send911EmergencyHelp set to yes and the chosen address, keep one Emergency Call history
 * record for the VIN, and start a phone call. The helpers for posts, places, forms and location
 * fixes come from RoadsideSupport.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;

import com.lanroren.rsa.common.infiniti.ui.NewAddressActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.VehicleLocationActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** J7: emergency help. */
public class EmergencyTest extends RoadsideSupport {

    @Test
    public void emergencyFromSavedAddressIsSentRecordedAndCalled() throws Exception {
        registeredProfile(PHONE, VIN);
        VehicleLocationActivity location = emergencyLocation();
        // Home is the saved address's label; tapping it is the last step before the request is
        // posted and the call started.
        clickText(location, "Home");
        Intent call = nextStarted();

        JSONObject body = posted("SAVE_RSA_DTA").getJSONObject("Body");
        assertEquals("yes", body.getJSONObject("Case").getString("Send911EmergencyHelp"));
        assertEquals("1 Main St", body.getJSONObject("DisablementLocation").getJSONObject("Address")
                .getString("StreetAddress1"));
        assertEmergencyRecorded();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Commas in a dial string are pauses, so the digits after them, ending with the customer's
        // phone, are sent once the call connects.
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number) + ",,7,1," + PHONE, call.getDataString());
    }

    @Test
    public void emergencyFromNewAddressIsSentRecordedAndCalled() throws Exception {
        registeredProfile(PHONE, VIN);
        VehicleLocationActivity location = emergencyLocation();
        NewAddressActivity form = newAddressForm(location);
        enterAddress(form, "9 Elm St", "Peoria", "IL", "61602");
        Intent call = nextStarted();

        JSONObject body = posted("SAVE_RSA_DTA").getJSONObject("Body");
        assertEquals("yes", body.getJSONObject("Case").getString("Send911EmergencyHelp"));
        JSONObject address = body.getJSONObject("DisablementLocation").getJSONObject("Address");
        assertEquals("9 Elm St", address.getString("StreetAddress1"));
        assertEquals("61602", address.getString("Zip"));
        assertEmergencyRecorded();
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }

    @Test
    public void emergencyFromCurrentLocationIsSentRecordedAndCalled() throws Exception {
        registeredProfile(PHONE, VIN);
        // A place is registered at exactly the coordinates of the later fix, so the fix resolves
        // to that street address.
        Places.known.add(place("200 Oak Ave", "Peoria", "IL", "61602", 40.69, -89.59));
        VehicleLocationActivity location = emergencyLocation();
        useMyCurrentLocation(location);
        // The fix arrives only after the current location was asked for, as it would from the
        // location provider.
        locationFix(40.69, -89.59);
        Intent call = nextStarted();

        JSONObject body = posted("SAVE_RSA_DTA").getJSONObject("Body");
        assertEquals("yes", body.getJSONObject("Case").getString("Send911EmergencyHelp"));
        JSONObject where = body.getJSONObject("DisablementLocation");
        assertEquals("200 Oak Ave", where.getJSONObject("Address").getString("StreetAddress1"));
        // The raw coordinates are sent alongside the resolved address; the 1e-9 tolerance only
        // absorbs double rounding.
        assertEquals(40.69, where.getJSONObject("GeographicCoordinates").getDouble("Latitude"), 1e-9);
        assertEmergencyRecorded();
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }

    /** Home, roadside, "I need emergency help" with phone state granted. */
    private VehicleLocationActivity emergencyLocation() {
        SafetyActitity safety = safety();
        safety.findViewById(R.id.ButtonINeedEmergencyHelp).performClick();
        // Phone state is granted before the prompt is answered, so the flow goes on to the
        // location screen.
        grant(Manifest.permission.READ_PHONE_STATE);
        answerPermissionPrompt(safety);
        return next(safety, VehicleLocationActivity.class);
    }

    /** The one local history record is an "Emergency Call" for the vehicle. */
    private void assertEmergencyRecorded() throws Exception {
        Map<String, Object> history = historyRecords();
        // Exactly one record is expected, so the emergency is recorded once whichever location
        // source was used.
        assertEquals(1, history.size());
        // Records come back as JSON strings, hence the cast before parsing.
        JSONObject record = new JSONObject((String) history.values().iterator().next());
        assertEquals("Emergency Call", record.getJSONObject("Service").getString("ServiceType"));
        assertEquals(VIN, record.getString("Vin"));
    }
}
