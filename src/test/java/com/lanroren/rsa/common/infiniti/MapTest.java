/*
 * Tests the map button on RoadAssistanceActivity. The home address is turned into coordinates
 * either by the gateway, whose answer is then cached, or by the device geocoder fed from
 * Places.known. ShowToMapActivity is started with those coordinates in its LOCATION extra and
 * shows markers titled with the address. The first test also covers the connection-issue dialog,
 * whose positive button retries once the network is back. The profile, case and activity setup
 * come from the inherited RoadsideSupport helpers.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanroren.rsa.common.infiniti.ui.RoadAssistanceActivity;
import com.lanroren.rsa.common.infiniti.ui.ShowToMapActivity;

import gateway.Gateway;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** J11: show the location on a map. */
public class MapTest extends RoadsideSupport {
    /**
     * Title expected on every home marker: street, a space and newline, then city and zip. The
     * state is not part of it.
     */
    private static final String HOME_ON_MAP = "1 Main St \nSpringfield, 62701";

    @Test
    public void gatewayGeocodeIsMappedAndCachedForTheNextVisit() throws Exception {
        registeredProfile(PHONE, VIN);
        // These coordinates differ from the device-geocoder values in the next test (39.80/-89.64
        // against 39.78/-89.65), so the asserted marker shows which source answered.
        caseStoredAtHome(39.80, -89.64);
        RoadAssistanceActivity road = roadAssistanceAtHome();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so that it can be put back after the offline tap.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        road.findViewById(R.id.showMapBtn).performClick();
        idle();
        assertEquals(app.getString(R.string.connection_issue_text), dialogMessage());
        // The network is restored before the positive button is tapped, so the retry it triggers
        // can reach the gateway.
        shadowOf(network).setActiveNetworkInfo(online);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHomeMarkerAt(shownMap(), 39.80, -89.64);

        // Next visit: the gateway is gone and the device geocoder knows nothing; the cache answers.
        Gateway.stop();
        // Second visit with the gateway stopped: the marker can only come from what the first
        // visit cached.
        RoadAssistanceActivity again = roadAssistanceAtHome();
        again.findViewById(R.id.showMapBtn).performClick();
        assertHomeMarkerAt(shownMap(), 39.80, -89.64);
    }

    @Test
    public void deviceGeocoderPlacesTheAddressOnTheMap() throws Exception {
        registeredProfile(PHONE, VIN);
        // The device geocoder fake resolves this address to 39.78/-89.65.
        Places.known.add(place("1 Main St", "Springfield", "IL", "62701", 39.78, -89.65));
        RoadAssistanceActivity road = roadAssistanceAtHome();
        road.findViewById(R.id.showMapBtn).performClick();
        assertHomeMarkerAt(shownMap(), 39.78, -89.65);
    }

    /** A case saved earlier at the home address, with its coordinates, through the app's own code. */
    private void caseStoredAtHome(double lat, double lng) throws Exception {
        JSONObject address = new JSONObject().put("StreetAddress1", "1 Main St").put("City", "Springfield")
                .put("State", "IL").put("Zip", "62701");
        JSONObject location = new JSONObject().put("Coordinates",
                new JSONObject().put("Latitude", lat).put("Longitude", lng));
        postRoadsideRequest("Tow", address, location);
    }

    private ShowToMapActivity shownMap() throws Exception {
        // Asserts that the map button's intent targets ShowToMapActivity, then shows that screen
        // with the same intent so that its extras are what it reads.
        Intent shown = nextStarted();
        assertEquals(ShowToMapActivity.class.getName(), shown.getComponent().getClassName());
        return show(ShowToMapActivity.class, shown).get();
    }

    private static void assertHomeMarkerAt(ShowToMapActivity map, double lat, double lng) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The screen sets its marker again on every resume, in place of the one before.
        List<Marker> markers = fragment.getMap().getMarkers();
        // At least one marker must exist, and each one, however many resumes added, must carry the
        // home title.
        assertFalse(markers.isEmpty());
        for (Marker marker : markers) {
            assertEquals(HOME_ON_MAP, marker.getTitle());
        }
        // The coordinates are checked from the LOCATION extra's Coordinates object, the same shape
        // caseStoredAtHome posts, with a 1e-9 tolerance.
        JSONObject at = new JSONObject(map.getIntent().getStringExtra("LOCATION")).getJSONObject("Coordinates");
        assertEquals(lat, at.getDouble("Latitude"), 1e-9);
        assertEquals(lng, at.getDouble("Longitude"), 1e-9);
    }
}
