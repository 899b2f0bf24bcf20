package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.zalroria.rsa.component.RSApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * J13: stale updates cleared. The app's age check (TimeFormatUtils.isOutOfDate) reads
 * System.currentTimeMillis, which follows Robolectric's clock only in instrumented classes: hence
 * the instrumented package, and the device clock set to today before a day is let pass.
 */
@Config(instrumentedPackages = "com.zalroria.rsa.utils")
public class StaleUpdateTest extends AppTestSupport {

    @Before
    public void clockSetToToday() {
        // Alarms the app sets fire as idleFor moves the clock; the closed-Home test relies on
        // this.
        ShadowAlarmManager.setAutoSchedule(true);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void homeHidesUpdatesOnceTheUpdateIsADayOld() throws Exception {
        storeDispatchEvent();
        HomeActivity home = startHome().get();
        View updates = home.findViewById(R.id.home_update);
        waitFor(() -> updates.getVisibility() == View.VISIBLE);

        // 23 h is under a day, so the dispatch event (type 0) is still stored. Two more hours
        // makes 25 h, past a day.
        idleFor(Duration.ofHours(23));
        assertEquals(0, storedEventType());
        idleFor(Duration.ofHours(2));
        waitFor(() -> updates.getVisibility() != View.VISIBLE);
        assertEquals(-1, storedEventType());
    }

    @Test
    public void scheduledCheckClearsAStaleUpdateWhileHomeIsClosed() throws Exception {
        storeDispatchEvent();
        startHome().pause().stop();
        // Stopping Home must leave the age check scheduled, since no screen is left to run it.
        assertTrue(RSApplication.isScheduled);

        // 25 h, one hour past a day, with no screen open.
        idleFor(Duration.ofHours(25));
        assertEquals(-1, storedEventType());
    }

    /** A roadside request whose first event (dispatch) the closed loop has stored as an update. */
    private void storeDispatchEvent() throws Exception {
        registeredProfile(PHONE, VIN);
        requestFollowedUntilEvent(0);
    }
}
