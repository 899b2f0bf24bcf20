package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.lanroren.rsa.common.infiniti.ui.DisableReasonActivity;
import com.lanroren.rsa.common.infiniti.ui.DisableTypeActivity;
import com.lanroren.rsa.common.infiniti.ui.NewAddressActivity;
import com.lanroren.rsa.common.infiniti.ui.RoadAssistanceActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.StateActivity;
import com.lanroren.rsa.common.infiniti.ui.VehicleLocationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Steps shared by the roadside tests (J6, J7, J11): the screens up to the vehicle location, the
 * new-address form, and what the app posted. The platform geocoder answers from {@link Places#known}.
 */
@Config(shadows = RoadsideSupport.Places.class)
public abstract class RoadsideSupport extends AppTestSupport {

    /** The platform geocoder: every lookup finds the places set here. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared by every test; forgetPlaces clears it before and after each one.
         */
        static final List<Address> known = new ArrayList<Address>();
        /** The thread of the last lookup by location. */
        static volatile Thread lookedUpOn;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            lookedUpOn = Thread.currentThread();
            // Returns a copy of every known place; the coordinates and max are ignored.
            return new ArrayList<Address>(known);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return new ArrayList<Address>(known);
        }
    }

    /** The geocoder's places are this test's own. */
    @Before
    @After
    public void forgetPlaces() {
        Places.known.clear();
        Places.lookedUpOn = null;
    }

    /** A place the geocoder knows. */
    protected static Address place(String line, String city, String state, String zip, double lat, double lng) {
        Address a = new Address(Locale.US);
        // One address line, e.g. "200 Oak Ave, Peoria, IL 61602".
        a.setAddressLine(0, line + ", " + city + ", " + state + " " + zip);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setPostalCode(zip);
        a.setCountryName("United States");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Home, then its roadside entry. */
    protected SafetyActitity safety() {
        return openFromHome(R.id.home_rsa, SafetyActitity.class);
    }

    /** Flat Tire, "Yes" to both questions, phone state granted: the vehicle location screen. */
    protected VehicleLocationActivity flatTire(DisableTypeActivity types) {
        clickText(types, "Flat Tire");
        DisableReasonActivity reason = next(types, DisableReasonActivity.class);
        clickText(reason, "Yes");
        // One "Yes" for each of the two Flat Tire questions.
        clickText(reason, "Yes");
        // Granted before the prompt is answered, so it reads as granted.
        grant(Manifest.permission.READ_PHONE_STATE);
        answerPermissionPrompt(reason);
        return next(reason, VehicleLocationActivity.class);
    }

    /** Home, roadside, "I am in a safe location", one vehicle, Flat Tire: the location screen. */
    protected VehicleLocationActivity vehicleLocation() {
        SafetyActitity safety = safety();
        safety.findViewById(R.id.ButtonIAmInSafeLocation).performClick();
        return flatTire(next(safety, DisableTypeActivity.class));
    }

    /** The saved home address chosen on the location screen. */
    protected RoadAssistanceActivity roadAssistanceAtHome() {
        VehicleLocationActivity location = vehicleLocation();
        clickText(location, "Home");
        return next(location, RoadAssistanceActivity.class);
    }

    /** "Use my current location" with the location permission granted: the dialog that shows. */
    protected static Dialog useMyCurrentLocation(VehicleLocationActivity location) {
        location.findViewById(R.id.ButtonUseMyCurrentLocation).performClick();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermissionPrompt(location);
        // The dialog showing once the location permission is granted: the finding-location
        // progress.
        return ShadowDialog.getLatestDialog();
    }

    /** The location service's fix at this place; waits until its address lookup ends the progress. */
    protected void locationFix(double latitude, double longitude) throws Exception {
        // Captured before the fix, so the wait watches this progress and not a dialog the lookup
        // may show afterwards.
        Dialog finding = ShadowDialog.getLatestDialog();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> !finding.isShowing());
    }

    /** The location screen's "Enter new address": the new-address form. */
    protected static NewAddressActivity newAddressForm(VehicleLocationActivity location) {
        location.findViewById(R.id.ButtonEnterNewAddress).performClick();
        return next(location, NewAddressActivity.class);
    }

    /**
     * Types the address into NewAddressActivity's form (the state through StateActivity) and taps
     * Next, with the contacts and call permissions granted.
     */
    protected void enterAddress(Activity form, String street, String city, String state, String zip) {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        type(form, "Street", street);
        type(form, "City", city);
        form.getWindow().getDecorView().findViewWithTag("State").performClick();
        answerPermissionPrompt(form);
        // The state is picked from R.array.state_elements in StateActivity, not typed.
        pickFromList(form, StateActivity.class, R.array.state_elements, state);
        type(form, "Zip", zip);
        tapNext(form);
    }

    /** Taps the form's Next (contacts and call permissions already granted). */
    protected static void tapNext(Activity form) {
        form.findViewById(R.id.NextButton).performClick();
        answerPermissionPrompt(form);
    }

    /** Types into the form's field with this tag, as the user moves from field to field. */
    protected static void type(Activity form, String field, String text) {
        // The row and its field both carry the tag; the row comes first.
        EditText edit = form.getWindow().getDecorView().findViewWithTag(field).findViewById(R.id.et);
        // The form writes a field when it loses focus; the next field (or Next) takes it.
        View focused = form.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        edit.requestFocus();
        edit.setText(text);
        // Runs pending main-thread work so the typed text and focus changes take effect.
        idle();
    }

    /** The last request of this type that the app posted, as RSAHttpHelper logs each post. */
    protected static JSONObject posted(String type) throws Exception {
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RSAHttpHelper")) {
            if (item.msg.startsWith("requestJSON=")) {
                JSONObject request = new JSONObject(item.msg.substring("requestJSON=".length()));
                // optString skips requests with no RequestType instead of throwing.
                if (type.equals(request.getJSONObject("Header").optString("RequestType"))) {
                    last = request;
                }
            }
        }
        // Fails with the type named rather than returning null.
        assertNotNull("no " + type + " posted", last);
        return last;
    }

    /** Waits for the app to start an activity (the call, the map...) and returns its intent. */
    protected static Intent nextStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued; get below takes it, so the next call sees the following
        // start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
