package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.ui.AboutUsActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.SupportMainActivity;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J12: Support with its call link, About us, Tell a friend. */
public class SupportTest extends AppTestSupport {
    private HomeActivity home;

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
    public void registeredProfileAtHome() throws Exception {
        clearSingletons();
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", "5551234567");
        Vehicle vehicle = new Vehicle();
        vehicle.setVin("JN1AZ4EH7DM430111");
        profile.addVehicle(vehicle);
        profile.setRegistrationId("1001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void supportCallLinkStartsTheCall() {
        SupportMainActivity support = openFromMenu(home, R.id.menu_support, SupportMainActivity.class);
        assertEquals(app.getString(R.string.supportmain_title), title(support));

        TextView text = support.findViewById(R.id.supportmain_textarea);
        Spanned content = (Spanned) text.getText();
        String number = app.getString(R.string.support_Number);
        int at = content.toString().indexOf(number);
        ClickableSpan[] links = content.getSpans(at, at + number.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(at, content.getSpanStart(links[0]));
        assertEquals(at + number.length(), content.getSpanEnd(links[0]));

        links[0].onClick(text);
        idle();
        assertNotNull(dialog());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number.replaceAll("\\D", ""), call.getData().getSchemeSpecificPart().replaceAll("\\D", ""));
    }

    @Test
    public void aboutUsOpensFromTheMenu() {
        AboutUsActivity about = openFromMenu(home, R.id.menu_about, AboutUsActivity.class);
        assertEquals(app.getString(R.string.about_us_title), title(about));
    }

    @Test
    public void tellAFriendSharesSubjectAndText() {
        home.findViewById(R.id.home_telfnd).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.tellfriend_email_titletext),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I use Roadside Assist to get help on the road.\n\nYou may like it too.",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    /** Picks a shown item in the screen's options menu and builds the screen it opens. */
    private static <T extends Activity> T openFromMenu(Activity from, int id, Class<T> expected) {
        idle();
        Menu menu = ((Toolbar) from.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        assertTrue(menu.performIdentifierAction(id, 0));
        return next(from, expected);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
