/*
 * Each test begins at the HomeActivity opened for a registered profile in the @Before method. The
 * support test opens Support from the menu and finds the support number in its Spanned text. It
 * checks that exactly one ClickableSpan covers that number and nothing more, clicks it, confirms
 * the dialog, and expects an ACTION_CALL with the same digits. The other tests check About us's
 * toolbar title and the Tell a friend share intent's subject and text.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.ui.AboutUsActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.SupportMainActivity;

import org.junit.Before;
import org.junit.Test;

/** J12: Support with its call link, About us, Tell a friend. */
public class SupportTest extends AppTestSupport {
    private HomeActivity home;

    @Before
    public void registeredProfileAtHome() throws Exception {
        registeredProfile(PHONE, VIN);
        home = show(HomeActivity.class, null).get();
    }

    @Test
    public void supportCallLinkStartsTheCall() {
        SupportMainActivity support = openFromMenu(home, R.id.menu_support, SupportMainActivity.class);
        assertEquals(app.getString(R.string.supportmain_title), text(support, R.id.toolbar_title));

        TextView text = support.findViewById(R.id.supportmain_textarea);
        Spanned content = (Spanned) text.getText();
        String number = app.getString(R.string.support_Number);
        // The link must start at this index and end at index plus the number's length, so it
        // covers exactly the number.
        int at = content.toString().indexOf(number);
        ClickableSpan[] links = content.getSpans(at, at + number.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(at, content.getSpanStart(links[0]));
        assertEquals(at + number.length(), content.getSpanEnd(links[0]));

        // The span is clicked directly; a confirmation dialog must appear, and its positive button
        // places the call.
        links[0].onClick(text);
        idle();
        assertNotNull(dialog());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Compares digits only, so formatting differs harmlessly: "(555) 010-0199" and
        // "5550100199" both reduce to 5550100199.
        assertEquals(number.replaceAll("\\D", ""), call.getData().getSchemeSpecificPart().replaceAll("\\D", ""));
    }

    @Test
    public void aboutUsOpensFromTheMenu() {
        AboutUsActivity about = openFromMenu(home, R.id.menu_about, AboutUsActivity.class);
        assertEquals(app.getString(R.string.about_us_title), text(about, R.id.toolbar_title));
    }

    @Test
    public void tellAFriendSharesSubjectAndText() {
        home.findViewById(R.id.home_telfnd).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.tellfriend_email_titletext),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        // trim() ignores leading and trailing whitespace. The text is read as a CharSequence and
        // converted with toString before comparing.
        assertEquals("I use Roadside Assist to get help on the road.\n\nYou may like it too.",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }
}
