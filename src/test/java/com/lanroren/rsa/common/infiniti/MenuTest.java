package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanroren.rsa.common.infiniti.models.Notifier;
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
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** The options menu (update_menu through MenusHelper) and the Up arrow. */
public class MenuTest extends AppTestSupport {

    /** Clears the process-wide singletons that outlive Robolectric's reset between tests. */
    @After
    public void clearSingletons() throws Exception {
        for (String[] s : new String[][] {{"com.karumi.dexter.Dexter", "instance"},
                {"com.zalroria.rsa.models.ProfileInfoProvider", "sProfileInfoInstant"}}) {
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void registeredProfile() throws Exception {
        clearSingletons();
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", "5551234567");
        Vehicle vehicle = new Vehicle();
        vehicle.setVin("JN1AZ4EH7DM430111");
        profile.addVehicle(vehicle);
        profile.setRegistrationId("1001");
    }

    @Test
    public void homeMenuOpensProfileAboutAndSupport() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pick(home, R.id.menu_profile, ProfileEditActivity.class);
        pick(home, R.id.menu_about, AboutUsActivity.class);
        pick(home, R.id.menu_support, SupportMainActivity.class);
    }

    @Test
    public void updatesItemShowsWhileAnUpdateIsStoredAndOpensIt() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertFalse(menu(about).findItem(R.id.menu_update).isVisible());

        JSONObject body = new JSONObject().put("NotificationEventType", 0).put("RSACallUniqueID", "call-1")
                .put("Vin", "JN1AZ4EH7DM430111").put("CustomerReferenceNumber", "1002")
                .put("Service", new JSONObject().put("ServiceName", "Flat Tire")
                        .put("TimeOfDispatch", "/Date(" + System.currentTimeMillis() + "+0000)/")
                        .put("EstimatedTimeOfArrivalInMinutes", 30))
                .put("ServiceProvider", new JSONObject().put("Name", "Harbor Road Towing")
                        .put("PhoneNumber", "(555)010-0141"));
        new Notifier(app).notify("Update", "Flat Tire", new JSONObject().put("Body", body).toString());

        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        PushNotificationActivity updates = pick(about, R.id.menu_update, PushNotificationActivity.class);
        MenuItem again = menu(updates).findItem(R.id.menu_update);
        assertTrue(again.isVisible());
        assertFalse(again.isEnabled());
    }

    @Test
    public void upArrowGoesBack() {
        for (Class<? extends Activity> screen : Arrays.asList(AboutUsActivity.class, SupportMainActivity.class,
                HistoryActivity.class, SafetyActitity.class, DisableTypeActivity.class, FeedbackActivity.class,
                ProfileFilledActivity.class, ProfileEditActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            upButton(activity).performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void screensListedInNoMenuActivitiesShowNoMenu() {
        MainActivity main = launch();
        Menu menu = new RoboMenu(main);
        assertFalse(main.onPrepareOptionsMenu(menu));
        assertEquals(0, menu.size());
    }

    /** Picks a shown item in the screen's options menu and builds the screen it opens. */
    private static <T extends Activity> T pick(Activity from, int id, Class<T> expected) {
        MenuItem item = menu(from).findItem(id);
        assertTrue(item.getTitle() + " shown", item.isVisible() && item.isEnabled());
        assertTrue(menu(from).performIdentifierAction(id, 0));
        return next(from, expected);
    }

    private static Menu menu(Activity activity) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The toolbar's navigation (Up) button. */
    private static View upButton(Activity activity) {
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
