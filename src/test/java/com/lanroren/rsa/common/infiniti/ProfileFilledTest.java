package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J5: menu Profile shows the registered profile; Edit goes back to ProfileEditActivity. */
public class ProfileFilledTest extends AppTestSupport {

    @Before
    public void registered() throws Exception {
        TermsTest.forgetSingletons();
        registeredProfile(app);
        // As ProfileFilledActivity leaves it once the registration has shown it.
        SharePreferencesHelper.saveData(app, "INFINITI", "EditMode", false);
    }

    @After
    public void freshApp() throws Exception {
        TermsTest.forgetSingletons();
    }

    @Test
    public void menuProfileListsTheProfileAndEditGoesBack() throws Exception {
        ProfileFilledActivity filled = next(menuProfileFromHome(), ProfileFilledActivity.class);
        assertEquals("John Smith\njohn@example.com\n(555) 123-4567",
                text(row(filled, R.id.LinearLayoutMyInfo, 0), R.id.TextViewProfileValue));
        View vehicle = row(filled, R.id.LinearLayoutVehicles, 0);
        assertEquals("Daily", text(vehicle, R.id.TextViewLocationTag));
        assertEquals("2013 Infiniti G37 AWD", text(vehicle, R.id.TextViewLocationValue_left));
        assertEquals(" (Red)", text(vehicle, R.id.TextViewLocationValue_right));
        assertEquals(ProfileEditTest.VIN, text(vehicle, R.id.TextViewLocationValue_bottom));
        View home = row(filled, R.id.LinearLayoutLocations, 0);
        assertEquals("Home", text(home, R.id.TextViewLocationTag));
        assertEquals("1 Main St\nTroy, MI 48083", text(home, R.id.TextViewLocationValue));
        assertEquals(1, ((LinearLayout) filled.findViewById(R.id.LinearLayoutLocations)).getChildCount());

        shadowOf(filled).clickMenuItem(R.id.edit_profile);
        assertTrue(filled.isFinishing());
        ProfileEditActivity edit = next(filled, ProfileEditActivity.class);
        assertEquals("John", ((EditText) edit.findViewById(R.id.edit_first_name)).getText().toString());
    }

    /** A registered profile with one vehicle and a home address, kept through the app's provider. */
    static void registeredProfile(Context app) throws Exception {
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "FirstName", "John");
        profile.saveProfileItemData(profile.getPersonInfo(), "LastName", "Smith");
        profile.saveProfileItemData(profile.getPersonInfo(), "Email", "john@example.com");
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", "5551234567");
        profile.saveProfileItemData(profile.getHomeAddress(), "Street", "1 Main St");
        profile.saveProfileItemData(profile.getHomeAddress(), "City", "Troy");
        profile.saveProfileItemData(profile.getHomeAddress(), "State", "MI");
        profile.saveProfileItemData(profile.getHomeAddress(), "Zip", "48083");
        profile.addVehicle(vehicle());
        profile.setRegistrationId("1001");
    }

    static Vehicle vehicle() {
        Vehicle v = new Vehicle();
        v.setVin(ProfileEditTest.VIN);
        v.setNickName("Daily");
        v.setYear(2013);
        v.setMake("Infiniti");
        v.setModel("G37");
        v.setDriveLine("AWD");
        v.setColor("Red");
        return v;
    }

    /** Home's menu Profile; Home pauses as the next screen comes up. */
    static HomeActivity menuProfileFromHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(R.id.menu_profile);
        home.pause().stop();
        return home.get();
    }

    private static View row(ProfileFilledActivity filled, int layoutId, int index) {
        return ((LinearLayout) filled.findViewById(layoutId)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
