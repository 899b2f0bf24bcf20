/*
 * Robolectric tests of the launch screen's way through the version check. A first run ends on the
 * terms dialog. A returning user is sent to HomeActivity exactly 1500 ms after the check. A
 * minimum version above the app's gives an update dialog that stays. No active network gives the
 * offline dialog, and a stopped gateway gives the data-error dialog. Timing is driven through the
 * inherited idleFor and waitFor helpers, so the asserted delays are scheduler time, not wall-clock
 * time.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import gateway.Gateway;

import java.time.Duration;

import org.junit.Test;

/** J1: launch and version check. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void firstRunChecksVersionThenAsksForTerms() throws Exception {
        launchPastVersionCheck();
        // With no firstFlag stored, the same 1500 ms pause that leads a returning user Home shows
        // the terms message instead.
        idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.term_alert_info1), dialogMessage());
    }

    @Test
    public void returningUserGoesHomeAfterThePause() throws Exception {
        // A true firstFlag in startFlag.xml marks a returning user. Without it the launch takes
        // the terms path of the first test.
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        MainActivity main = launchPastVersionCheck();
        // Idling 1499 ms and then 1 ms pins the pause at exactly 1500 ms: nothing has started one
        // millisecond early, and Home starts at the mark.
        idleFor(Duration.ofMillis(1499));
        assertNull(shadowOf(main).peekNextStartedActivity());
        idleFor(Duration.ofMillis(1));
        // Unlike the peek above, getNextStartedActivity consumes the intent it returns.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateGivesTheUpdateDialog() throws Exception {
        // The prior value is kept so that finally can restore the exact earlier state, clearing
        // the property when none was set. Otherwise 99.0 would stay set for later tests in the
        // same JVM.
        String before = System.getProperty("gateway.minVersion");
        // A minimum version meant to be above the installed one, so the check demands an update.
        System.setProperty("gateway.minVersion", "99.0");
        try {
            launchWithPhoneStateGranted();
            waitFor(() -> dialog() != null);
            assertEquals(app.getString(R.string.version_issue_text), dialogMessage());
            // The update dialog stays: no move on to the terms or Home.
            idleFor(Duration.ofMillis(1500));
            assertEquals(app.getString(R.string.version_issue_text), dialogMessage());
        } finally {
            if (before == null) {
                System.clearProperty("gateway.minVersion");
            } else {
                System.setProperty("gateway.minVersion", before);
            }
        }
    }

    @Test
    public void offlineGivesTheNetworkDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        launchWithPhoneStateGranted();
        // The offline dialog is there right after launch, with no waiting, unlike the gateway
        // cases.
        AlertDialog d = dialog();
        assertNotNull(d);
        assertEquals(app.getString(R.string.network_offline), dialogMessage());
        assertEquals(app.getString(R.string.network_offline_title), String.valueOf(shadowOf(d).getTitle()));
    }

    /** A reply that cannot be had (the gateway is down while online) is a data error. */
    @Test
    public void gatewayDownGivesTheDataErrorDialog() throws Exception {
        // The network stays online, so the failed reply takes the data-error path rather than the
        // offline one.
        Gateway.stop();
        launchWithPhoneStateGranted();
        waitFor(() -> dialog() != null);
        assertEquals(app.getString(R.string.network_data_error), dialogMessage());
    }
}
