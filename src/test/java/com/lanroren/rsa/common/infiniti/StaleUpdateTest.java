package com.lanroren.rsa.common.infiniti;

import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.registerProfile;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.requestRoadside;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.runNextPoll;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.startedNotificationService;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.storedEventType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.services.NotificationService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * J13: stale updates cleared. The app's age check (TimeFormatUtils.isOutOfDate) reads
 * System.currentTimeMillis, which follows Robolectric's clock only in instrumented classes: hence
 * the instrumented package, and the device clock set to today before a day is let pass.
 */
@Config(instrumentedPackages = "com.zalroria.rsa.utils")
public class StaleUpdateTest extends AppTestSupport {
    private ServiceController<NotificationService> loop;
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void freshProcess() {
        RSApplication.isScheduled = false;
        ShadowAlarmManager.setAutoSchedule(true);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void close() {
        if (homeScreen != null) {
            homeScreen.close();
        }
        if (loop != null) {
            loop.destroy();
        }
    }

    @Test
    public void homeHidesUpdatesOnceTheUpdateIsADayOld() throws Exception {
        storeDispatchEvent();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        View updates = home.findViewById(R.id.home_update);
        waitFor(() -> updates.getVisibility() == View.VISIBLE);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        assertEquals(0, storedEventType(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        waitFor(() -> updates.getVisibility() != View.VISIBLE);
        assertEquals(-1, storedEventType(app));
    }

    @Test
    public void scheduledCheckClearsAStaleUpdateWhileHomeIsClosed() throws Exception {
        storeDispatchEvent();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        homeScreen.pause().stop();
        assertTrue(RSApplication.isScheduled);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        assertEquals(-1, storedEventType(app));
    }

    /** A roadside request whose first event (dispatch) the closed loop has stored as an update. */
    private void storeDispatchEvent() throws Exception {
        registerProfile(app);
        requestRoadside(app);
        loop = startedNotificationService(app);
        runNextPoll(loop.get());
        waitFor(() -> storedEventType(app) == 0);
    }
}
