package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;

import com.karumi.dexter.Dexter;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.TermsAndConditionsActivity;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J2: accept the terms, from MainActivity's prompt or from TermsAndConditionsActivity. */
public class TermsTest extends AppTestSupport {

    @Before
    @After
    public void freshApp() throws Exception {
        forgetSingletons();
    }

    /**
     * Each test gets a new Application, but static singletons outlive it in the same JVM: Dexter
     * would start its activity from the old one, and the profile provider would keep the old
     * profile. Dropped before and after each test so every test starts as a fresh install.
     */
    static void forgetSingletons() throws Exception {
        for (Field f : new Field[] {Dexter.class.getDeclaredField("instance"),
                ProfileInfoProvider.class.getDeclaredField("sProfileInfoInstant")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void acceptingInThePromptOpensTheProfile() throws Exception {
        MainActivity main = termsPrompt();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        waitFor(() -> accepted());
        ProfileEditActivity edit = next(main, ProfileEditActivity.class);
        assertEquals("firstProfileValue", edit.getIntent().getStringExtra("firstProfileTag"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptingOnTheTermsScreenOpensTheProfile() throws Exception {
        TermsAndConditionsActivity terms = termsScreen();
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
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(accepted());
    }

    /** First run: launch, grant, version check; the terms prompt shows after 1.5 s. */
    private MainActivity termsPrompt() throws Exception {
        MainActivity main = launch();
        grant(Manifest.permission.READ_PHONE_STATE);
        answerPermissionPrompt(main);
        waitFor(() -> SharePreferencesHelper.getDataString(app, "profileInfo", "SessionID", "").length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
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
        return SharePreferencesHelper.getDataBoolean(app, "startFlag.xml", "firstFlag", false);
    }
}
