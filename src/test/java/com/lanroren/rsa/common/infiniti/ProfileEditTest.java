/*
 * Drives ProfileEditActivity with Robolectric. A first-run registration fills three addresses and
 * adds a vehicle through AddVehicleActivity and its colour list. A registered profile edits its
 * vehicle from the Home menu. Validation dialogs cover a missing phone or VIN, a partial address
 * and a refused VIN, and a retry without a phone gets a refusal. Finally the adapter's read-only
 * row is checked. Pickers return their choice through pickFromList, and AddVehicleActivity's
 * result is handed back with returnResult before the list is read.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanroren.rsa.common.infiniti.adapters.ProfileListViewAdapt;
import com.lanroren.rsa.common.infiniti.ui.AddVehicleActivity;
import com.lanroren.rsa.common.infiniti.ui.ColorListActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.lanroren.rsa.common.infiniti.ui.StateActivity;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.ProfileItem;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J4: register and edit the profile in ProfileEditActivity, with its vehicles and addresses. */
public class ProfileEditTest extends AppTestSupport {

    @Test
    public void firstRunRegistersTheProfile() throws Exception {
        ProfileEditActivity edit = firstRunProfile();
        type(edit, R.id.edit_first_name, "John");
        type(edit, R.id.edit_last_name, "Smith");
        type(edit, R.id.edit_email, "john@example.com");
        // typePhone is used rather than type because the phone is formatted only when its field
        // loses focus.
        typePhone(edit, "5551234567");
        type(edit, R.id.edit_home_street, "1 Main St");
        type(edit, R.id.edit_home_city, "Troy");
        type(edit, R.id.edit_home_zip, "48083");
        pickState(edit, R.id.constraint_home_state, "MI");
        type(edit, R.id.edit_work_street, "9 Oak Ave");
        type(edit, R.id.edit_work_city, "Detroit");
        type(edit, R.id.edit_work_zip, "48201");
        pickState(edit, R.id.constraint_work_state, "MI");
        // The extra address fields are filled only after this button is tapped.
        edit.findViewById(R.id.button_add_another_address).performClick();
        type(edit, R.id.edit_new_street, "5 Lake Rd");
        type(edit, R.id.edit_new_city, "Flint");
        type(edit, R.id.edit_new_zip, "48502");
        pickState(edit, R.id.constraint_new_state, "MI");

        edit.findViewById(R.id.button_add_vehicle).performClick();
        AddVehicleActivity add = next(edit, AddVehicleActivity.class);
        field(add, "Vin").setText(VIN);
        field(add, "NickName").setText("Daily");
        field(add, "Year").setText("2013");
        field(add, "Make").setText("Zephyra");
        field(add, "Model").setText("Tern");
        // Colour is a picker row: tapping it opens ColorListActivity instead of taking typed text.
        add.findViewById(R.id.ListView01).findViewWithTag("Color").performClick();
        pickFromList(add, ColorListActivity.class, R.array.color_elements, "Red");
        add.findViewById(R.id.SaveButton).performClick();
        // The form's result must be delivered back before the vehicle list shows the nickname
        // "Daily".
        returnResult(edit, add);
        assertEquals("Daily", vehicleLabel(edit, 0));

        edit.findViewById(R.id.button_save).performClick();
        // Registration is waited for until the success message is shown.
        waitFor(() -> app.getString(R.string.register_successfully).equals(dialogMessage()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A non-empty RegistrationId in the profileInfo preferences shows the gateway accepted the
        // profile.
        assertTrue(SharePreferencesHelper.getDataString(app, "profileInfo", "RegistrationId", "").length() > 0);
        next(edit, ProfileFilledActivity.class);

        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        assertEquals("5551234567", profile.getPersonInfo().getPhone());
        // The stored name is first and last name joined by a space.
        assertEquals("John Smith", profile.getPersonInfo().getName());
        Address home = profile.getHomeAddress();
        assertEquals(Arrays.asList("1 Main St", "Troy", "MI", "48083"),
                Arrays.asList(home.getStreet(), home.getCity(), home.getState(), home.getZip()));
        assertEquals("Detroit", profile.getWorkAddress().getCity());
        assertEquals("Flint", profile.getAdditionalAddress().getCity());
        Vehicle vehicle = profile.getVehicles().get(0);
        assertEquals(Arrays.asList(VIN, "Daily", "Red", "Tern"),
                Arrays.asList(vehicle.getVin(), vehicle.getNickName(), vehicle.getColor(), vehicle.getModel()));
        assertEquals(2013, vehicle.getYear());
    }

    /** Menu Profile on a registered profile: a vehicle edited in AddVehicleActivity is saved. */
    @Test
    public void menuProfileEditsAVehicle() throws Exception {
        // Registered with a phone but no VIN; the vehicle is added on the next line instead.
        registeredProfile(PHONE);
        ProfileInfoProvider.getProfileInfoInstance(app).addVehicle(vehicleWithDetails());
        ProfileEditActivity edit = next(menuProfileFromHome(), ProfileEditActivity.class);
        // The stored digits are shown formatted as "(555)123-4567"; saving keeps them as bare
        // digits (see below).
        assertEquals("(555)123-4567", ((EditText) edit.findViewById(R.id.edit_phone)).getText().toString());
        // Tapping the first vehicle row opens AddVehicleActivity filled with that vehicle.
        row(edit, R.id.list_view_vehicles, 0).performClick();
        AddVehicleActivity add = next(edit, AddVehicleActivity.class);
        assertEquals(VIN, field(add, "Vin").getText().toString());
        field(add, "NickName").setText("Weekend");
        add.findViewById(R.id.SaveButton).performClick();
        returnResult(edit, add);
        assertEquals("Weekend", vehicleLabel(edit, 0));

        edit.findViewById(R.id.button_save).performClick();
        waitFor(() -> app.getString(R.string.register_successfully).equals(dialogMessage()));
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        // Still one vehicle, so the edit replaced the vehicle instead of adding one.
        assertEquals(1, profile.getVehicles().size());
        assertEquals("Weekend", profile.getVehicles().get(0).getNickName());
        assertEquals("5551234567", profile.getPersonInfo().getPhone());
    }

    @Test
    public void missingPhoneAndVinAreNamed() throws Exception {
        ProfileEditActivity edit = firstRunProfile();
        edit.findViewById(R.id.button_save).performClick();
        idle();
        // With nothing entered, the message names both phone and VIN; once the phone is typed,
        // only the VIN is named.
        assertEquals(app.getString(R.string.lack_number_VIN), dialogMessage());
        typePhone(edit, "5551234567");
        edit.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(app.getString(R.string.lack_VIN), dialogMessage());
    }

    @Test
    public void badAddressIsNamedAndNothingIsSent() throws Exception {
        // A stored vehicle and a phone leave the address as the only failing check.
        ProfileInfoProvider.getProfileInfoInstance(app).addVehicle(vehicleWithDetails());
        ProfileEditActivity edit = firstRunProfile();
        typePhone(edit, "5551234567");
        type(edit, R.id.edit_home_street, "1 Main St");
        type(edit, R.id.edit_home_zip, "480");
        edit.findViewById(R.id.button_save).performClick();
        idle();
        // The street is set, so the home address counts as partial. City, state and the
        // three-digit zip are all named.
        assertEquals("Please enter valid information for the following:\n. Home City\n. Home State\n. Home Zip\n",
                dialogMessage());
        // No registration id means nothing was sent.
        assertNull(ProfileInfoProvider.getProfileInfoInstance(app).getRegistrationId());
    }

    @Test
    public void badVinIsRefusedByTheVehicleForm() throws Exception {
        ProfileEditActivity edit = firstRunProfile();
        edit.findViewById(R.id.button_add_vehicle).performClick();
        AddVehicleActivity add = next(edit, AddVehicleActivity.class);
        // Sixteen characters, where a VIN has seventeen.
        field(add, "Vin").setText("JN1AZ4EH8DM12345");
        add.findViewById(R.id.SaveButton).performClick();
        idle();
        assertEquals("Please enter valid information for the following:\n. VIN\n", dialogMessage());
        // The form stays open and no vehicle is stored.
        assertFalse(add.isFinishing());
        assertTrue(ProfileInfoProvider.getProfileInfoInstance(app).getVehicles().isEmpty());
    }

    /**
     * Save checks phone and VIN before sending, so only the dialogs' Retry (which resends the stored
     * profile unchecked) can send a profile without a phone: the gateway refuses it.
     */
    @Test
    public void refusedRegistrationShowsTheError() throws Exception {
        ProfileInfoProvider.getProfileInfoInstance(app).addVehicle(vehicleWithDetails());
        ProfileEditActivity edit = firstRunProfile();
        // Calling onRetry directly sends the stored profile, which has a vehicle but no phone.
        edit.onRetry();
        waitFor(() -> app.getString(R.string.connection_issue_text).equals(dialogMessage()));
        assertNull(ProfileInfoProvider.getProfileInfoInstance(app).getRegistrationId());
        // After the refusal no screen is started.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /** A read-only row (the vehicle's colour) shows its value and leaves it on the vehicle. */
    @Test
    public void readOnlyRowShowsItsValue() {
        Vehicle vehicle = vehicleWithDetails();
        ProfileItem color = new ProfileItem("Color", "Alphanumeric", "Color", true, 20, "Select");
        View row = new ProfileListViewAdapt(show(Activity.class, null).get(),
                new ArrayList<ProfileItem>(Arrays.asList(color)), vehicle).getView(0, null, null);
        // The row shows the vehicle's colour from its "Color" value tag and does not change it.
        assertEquals("Red", text(row, R.id.tv02));
        assertEquals("Red", vehicle.getColor());
    }

    // --- helpers ---

    /** The profile screen as the terms acceptance opens it on the first run. */
    static ProfileEditActivity firstRunProfile() {
        // This extra marks the screen as opened on the first run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)
                .putExtra("firstProfileTag", "firstProfileValue");
        return show(ProfileEditActivity.class, intent).get();
    }

    /**
     * Sets text without moving focus, so any formatting done on focus loss is not triggered.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the phone in its field and moves on, as the user does; leaving the field formats it. */
    static void typePhone(Activity a, String digits) {
        EditText phone = a.findViewById(R.id.edit_phone);
        phone.requestFocus();
        phone.setText(digits);
        // Moving focus to the first-name field makes the phone field lose focus, which formats it.
        a.findViewById(R.id.edit_first_name).requestFocus();
    }

    /** Taps a state row, picks the state in StateActivity and returns it. */
    static void pickState(ProfileEditActivity edit, int rowId, String state) {
        edit.findViewById(rowId).performClick();
        pickFromList(edit, StateActivity.class, R.array.state_elements, state);
    }

    /** The input field of the vehicle form's row for a property. */
    static EditText field(AddVehicleActivity add, String tag) {
        // Rows of the vehicle form are found by their property tag, and each row's input has the
        // id et.
        return add.findViewById(R.id.ListView01).findViewWithTag(tag).findViewById(R.id.et);
    }

    static String vehicleLabel(ProfileEditActivity edit, int index) {
        // The vehicle row's data text, which the tests expect to show the nickname.
        return text(row(edit, R.id.list_view_vehicles, index), R.id.text_vehicle_data);
    }
}
