package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.lanroren.rsa.common.infiniti.ui.DisableReasonActivity;
import com.lanroren.rsa.common.infiniti.ui.DisableTypeActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.RoadAssistanceActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.StateActivity;
import com.lanroren.rsa.common.infiniti.ui.VehicleLocationActivity;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Steps shared by the roadside tests (J6, J7, J11): a registered profile, the screens up to the
 * vehicle location, the new-address form, and what the app posted. The platform geocoder answers
 * from {@link Places#known}.
 */
@Config(shadows = RoadsideSupport.Places.class)
public abstract class RoadsideSupport extends AppTestSupport {

    /** The platform geocoder: every lookup finds the places set here. */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> known = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return new ArrayList<Address>(known);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return new ArrayList<Address>(known);
        }
    }

    /**
     * Each test has a new application, but these singletons outlive it: the profile an earlier
     * test loaded, and Dexter bound to an earlier application (its prompts would go unseen).
     * Cleared before and after, so no other test class meets them either.
     */
    @Before
    @After
    public void forgetSingletons() throws Exception {
        clearStatic(ProfileInfoProvider.class, "sProfileInfoInstant");
        clearStatic(Dexter.class, "instance");
        Places.known.clear();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A place the geocoder knows. */
    protected static Address place(String line, String city, String state, String zip, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line + ", " + city + ", " + state + " " + zip);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setPostalCode(zip);
        a.setCountryName("United States");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /**
     * A registered profile with terms accepted: Ann Lee, the given phone, home at 1 Main St,
     * Springfield IL 62701, and one vehicle ("Car 1", "Car 2", ...) per VIN.
     */
    protected void registeredProfile(String phone, String... vins) throws Exception {
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "FirstName", "Ann");
        profile.saveProfileItemData(profile.getPersonInfo(), "LastName", "Lee");
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", phone);
        com.zalroria.rsa.models.Address home = profile.getLocations().get(0);
        profile.saveProfileItemData(home, "Street", "1 Main St");
        profile.saveProfileItemData(home, "City", "Springfield");
        profile.saveProfileItemData(home, "State", "IL");
        profile.saveProfileItemData(home, "Zip", "62701");
        for (int i = 0; i < vins.length; i++) {
            Vehicle v = new Vehicle();
            v.setVin(vins[i]);
            v.setNickName("Car " + (i + 1));
            profile.addVehicle(v);
        }
        profile.setRegistrationId("1001");
    }

    /** Home, then its roadside entry. */
    protected SafetyActitity safety() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_rsa).performClick();
        return next(home, SafetyActitity.class);
    }

    /** Flat Tire, "Yes" to both questions, phone state granted: the vehicle location screen. */
    protected VehicleLocationActivity flatTire(DisableTypeActivity types) {
        click(types, "Flat Tire");
        DisableReasonActivity reason = next(types, DisableReasonActivity.class);
        click(reason, "Yes");
        click(reason, "Yes");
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
        click(location, "Home");
        return next(location, RoadAssistanceActivity.class);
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
        StateActivity states = next(form, StateActivity.class);
        ListView list = states.findViewById(R.id.List);
        int i = Arrays.asList(states.getResources().getStringArray(R.array.state_elements)).indexOf(state);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(form).receiveResult(states.getIntent(), shadowOf(states).getResultCode(),
                shadowOf(states).getResultIntent());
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
        idle();
    }

    /** Clicks the last shown view (in tree order) with the given text. */
    protected static void click(Activity activity, String text) {
        idle();
        List<View> found = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), text, found);
        assertTrue("no view with text " + text, !found.isEmpty());
        found.get(found.size() - 1).performClick();
        idle();
    }

    private static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && view.isShown()
                && text.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
    }

    /** The last request of this type that the app posted, as RSAHttpHelper logs each post. */
    protected static JSONObject posted(String type) throws Exception {
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RSAHttpHelper")) {
            if (item.msg.startsWith("requestJSON=")) {
                JSONObject request = new JSONObject(item.msg.substring("requestJSON=".length()));
                if (type.equals(request.getJSONObject("Header").optString("RequestType"))) {
                    last = request;
                }
            }
        }
        assertNotNull("no " + type + " posted", last);
        return last;
    }

    /** Waits for the app to start an activity (the call, the map...) and returns its intent. */
    protected static Intent nextStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
