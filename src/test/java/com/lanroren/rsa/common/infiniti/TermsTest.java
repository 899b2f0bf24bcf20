/*
 * Drives the first-run terms flow. termsPrompt launches past the version check and waits for the
 * prompt, and termsScreen opens the full terms from it. Accepting in the prompt or on the screen
 * must set firstFlag in startFlag.xml, open ProfileEditActivity with firstProfileTag set to
 * firstProfileValue, and finish the previous screen. Declining must finish the screen, start
 * nothing and leave the flag unset.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.TermsAndConditionsActivity;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.time.Duration;

import org.junit.Test;

/** J2: accept the terms, from MainActivity's prompt or from TermsAndConditionsActivity. */
public class TermsTest extends AppTestSupport {

    @Test
    public void acceptingInThePromptOpensTheProfile() throws Exception {
        MainActivity main = termsPrompt();
        // In this prompt the negative button accepts; the positive button opens the terms screen,
        // as termsScreen uses it.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Waits until the flag is stored rather than reading it once right after the click.
        waitFor(() -> accepted());
        ProfileEditActivity edit = next(main, ProfileEditActivity.class);
        assertEquals("firstProfileValue", edit.getIntent().getStringExtra("firstProfileTag"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptingOnTheTermsScreenOpensTheProfile() throws Exception {
        TermsAndConditionsActivity terms = termsScreen();
        // On the terms screen checkbox2 accepts and checkbox1 declines.
        terms.findViewById(R.id.terms_conditions_checkbox2).performClick();
        waitFor(() -> accepted());
        ProfileEditActivity edit = next(terms, ProfileEditActivity.class);
        assertEquals("firstProfileValue", edit.getIntent().getStringExtra("firstProfileTag"));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void decliningClosesWithoutAccepting() throws Exception {
        TermsAndConditionsActivity terms = termsScreen();
        terms.findViewById(R.id.terms_conditions_checkbox1).performClick();
        idle();
        assertTrue(terms.isFinishing());
        // Declining starts no activity at all.
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(accepted());
    }

    /** First run: launch, grant, version check; the terms prompt shows after 1.5 s. */
    private MainActivity termsPrompt() throws Exception {
        MainActivity main = launchPastVersionCheck();
        // The prompt shows only after this 1.5 s delay, so dialogMessage would not see it with a
        // shorter wait.
        idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.term_alert_info1), dialogMessage());
        return main;
    }

    /** The prompt's "view" button opens the terms screen and closes the launch screen. */
    private TermsAndConditionsActivity termsScreen() throws Exception {
        MainActivity main = termsPrompt();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        return next(main, TermsAndConditionsActivity.class);
    }

    private boolean accepted() {
        // Defaults to false, so a flag never written reads as not accepted.
        return SharePreferencesHelper.getDataBoolean(app, "startFlag.xml", "firstFlag", false);
    }
}
