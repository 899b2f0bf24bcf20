/*
 * Checks, under Robolectric, that the profile screen opened from the home menu lists the
 * registered person, one detailed vehicle and the home address. It then checks that the screen's
 * Edit menu item finishes that screen and opens the edit form prefilled from the same profile. The
 * @Before step builds the stored state, and the test reads rows of three LinearLayouts by index.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.junit.Before;
import org.junit.Test;

/** J5: menu Profile shows the registered profile; Edit goes back to ProfileEditActivity. */
public class ProfileFilledTest extends AppTestSupport {

    @Before
    public void registered() throws Exception {
        registeredProfile(PHONE);
        // This vehicle is the one whose tag, model line, colour and VIN are read back from the
        // first row of the vehicles list.
        ProfileInfoProvider.getProfileInfoInstance(app).addVehicle(vehicleWithDetails());
        // As ProfileFilledActivity leaves it once the registration has shown it.
        SharePreferencesHelper.saveData(app, "INFINITI", "EditMode", false);
    }

    @Test
    public void menuProfileListsTheProfileAndEditGoesBack() throws Exception {
        ProfileFilledActivity filled = next(menuProfileFromHome(), ProfileFilledActivity.class);
        // Name, email and phone share one TextView, joined by newline characters.
        assertEquals("Ann Lee\nann@example.com\n(555) 123-4567",
                text(row(filled, R.id.LinearLayoutMyInfo, 0), R.id.TextViewProfileValue));
        View vehicle = row(filled, R.id.LinearLayoutVehicles, 0);
        assertEquals("Daily", text(vehicle, R.id.TextViewLocationTag));
        assertEquals("2013 Zephyra Tern AWD", text(vehicle, R.id.TextViewLocationValue_left));
        // The colour comes with a leading space and parentheses, so the left and right views read
        // as one line.
        assertEquals(" (Red)", text(vehicle, R.id.TextViewLocationValue_right));
        assertEquals(VIN, text(vehicle, R.id.TextViewLocationValue_bottom));
        View home = row(filled, R.id.LinearLayoutLocations, 0);
        assertEquals("Home", text(home, R.id.TextViewLocationTag));
        assertEquals("1 Main St\nSpringfield, IL 62701", text(home, R.id.TextViewLocationValue));
        // Exactly one location row, so nothing besides the home address is listed.
        assertEquals(1, ((LinearLayout) filled.findViewById(R.id.LinearLayoutLocations)).getChildCount());

        // The shadow fires the options item directly, without opening the menu.
        shadowOf(filled).clickMenuItem(R.id.edit_profile);
        // The profile screen must finish itself before the edit form opens.
        assertTrue(filled.isFinishing());
        ProfileEditActivity edit = next(filled, ProfileEditActivity.class);
        // The edit form is prefilled from the stored profile.
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.edit_first_name)).getText().toString());
    }
}
