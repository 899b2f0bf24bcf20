/*
 * Tests the options menu built through MenusHelper and the toolbar's Up arrow. Before each test a
 * profile with phone and VIN is registered. Home's menu opens the profile, about and support
 * screens. The updates item stays hidden until a service event is stored; it then opens
 * PushNotificationActivity, where it shows but is disabled. Up finishes each listed screen, and
 * MainActivity prepares no menu at all.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanroren.rsa.common.infiniti.ui.AboutUsActivity;
import com.lanroren.rsa.common.infiniti.ui.DisableTypeActivity;
import com.lanroren.rsa.common.infiniti.ui.FeedbackActivity;
import com.lanroren.rsa.common.infiniti.ui.HistoryActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.SupportMainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** The options menu (update_menu through MenusHelper) and the Up arrow. */
public class MenuTest extends AppTestSupport {

    @Before
    public void registered() throws Exception {
        // Runs before each test, so every screen opens on a registered profile.
        registeredProfile(PHONE, VIN);
    }

    @Test
    public void homeMenuOpensProfileAboutAndSupport() {
        HomeActivity home = show(HomeActivity.class, null).get();
        openFromMenu(home, R.id.menu_profile, ProfileEditActivity.class);
        openFromMenu(home, R.id.menu_about, AboutUsActivity.class);
        openFromMenu(home, R.id.menu_support, SupportMainActivity.class);
    }

    @Test
    public void updatesItemShowsWhileAnUpdateIsStoredAndOpensIt() throws Exception {
        AboutUsActivity about = show(AboutUsActivity.class, null).get();
        // No update is stored yet, so the item is hidden.
        assertFalse(optionsMenu(about).findItem(R.id.menu_update).isVisible());

        // Stores a service event (call id, "1002", "Flat Tire", now), which is what makes the
        // updates item appear.
        notifyServiceEvent("call-1", "1002", "Flat Tire", System.currentTimeMillis());

        // A new AboutUsActivity is shown after the event; the test does not rely on the first
        // instance's menu changing.
        about = show(AboutUsActivity.class, null).get();
        PushNotificationActivity updates = openFromMenu(about, R.id.menu_update, PushNotificationActivity.class);
        MenuItem again = optionsMenu(updates).findItem(R.id.menu_update);
        assertTrue(again.isVisible());
        // On the updates screen itself the item is shown but cannot be tapped.
        assertFalse(again.isEnabled());
    }

    @Test
    public void upArrowGoesBack() {
        for (Class<? extends Activity> screen : Arrays.asList(AboutUsActivity.class, SupportMainActivity.class,
                HistoryActivity.class, SafetyActitity.class, DisableTypeActivity.class, FeedbackActivity.class,
                ProfileFilledActivity.class, ProfileEditActivity.class)) {
            Activity activity = show(screen, null).get();
            upButton(activity).performClick();
            // The screen's simple name is the failure message, so a failing screen in the loop is
            // named.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void screensListedInNoMenuActivitiesShowNoMenu() {
        MainActivity main = launch();
        // An empty RoboMenu is passed straight to onPrepareOptionsMenu. A false result means no
        // menu is displayed, and size 0 shows that no items were added.
        Menu menu = new RoboMenu(main);
        assertFalse(main.onPrepareOptionsMenu(menu));
        assertEquals(0, menu.size());
    }

    /** The toolbar's navigation (Up) button. */
    private static View upButton(Activity activity) {
        // Scans only the toolbar's direct children for one whose content description equals the
        // navigation description. If the navigation description is null or nothing matches, an
        // AssertionError is thrown.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (toolbar.getNavigationContentDescription() != null
                    && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                return child;
            }
        }
        throw new AssertionError("no Up arrow on " + activity.getClass().getSimpleName());
    }
}
