/*
 * Robolectric tests that follow a roadside request through its service events to the screens a
 * user reaches. One test checks that each pushed event raises one notification, is stored and
 * opens the right Updates screen. One checks that NotificationService polls for events when no
 * push token was submitted, and one that the service keeps its scheduled tasks from multiplying.
 * The last two check that a repeated event and an unparsable event raise nothing. Most tests first
 * register a profile through AppTestSupport helpers, then drive broadcasts or the service and read
 * the shadowed NotificationManager and the stored event. The service test reads the service's
 * private executor by reflection, so it depends on the field name mScheduled.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.services.NotificationBinder;
import com.zalroria.rsa.services.NotificationService;

import java.lang.reflect.Field;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** J8: follow the service (closed loop). */
public class ClosedLoopTest extends AppTestSupport {

    /** From a launch (push token submitted), events 0, 1 and 2 come by push. */
    @Test
    public void eachPushedEventIsNotifiedStoredAndShownInUpdates() throws Exception {
        registeredProfile(PHONE, VIN);
        // The returned id is expected later in the reference field of the Updates screen.
        String transactionId = requestFollowedUntilEvent(0);

        // Robolectric's shadow keeps posted notifications by id, so the one posted under
        // PUSH_NOTIFICATION_ID can be fetched and inspected.
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(Notifier.PUSH_NOTIFICATION_ID);
        assertNotNull(notification);
        // Event 0 must open PushNotificationActivity; event 2, further down, switches the same
        // notification id to ConfirmationActivity.
        assertEquals(PushNotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their text
        // views can be read like a normal view tree.
        View entry = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.app_name), text(entry, R.id.notification_title));
        assertEquals(app.getString(R.string.push_activity_title), text(entry, R.id.notification_text));

        // Reached through Home's Updates entry rather than the notification; the service name,
        // ETA, reference and provider checked below come from event 0.
        PushNotificationActivity push = openUpdatesFromHome(PushNotificationActivity.class);
        assertEquals("Flat Tire", text(push, R.id.TextViewService));
        assertEquals("30 min.", text(push, R.id.TextViewETA));
        assertEquals(transactionId, text(push, R.id.TextViewReference));
        assertTrue(text(push, R.id.TextViewServiceProviderAddress).startsWith("Harbor Road Towing"));
        // The provider button must dial the provider's own number with ACTION_CALL, while the
        // roadside button below dials the app's CCAS number instead.
        push.findViewById(R.id.ll_push_call_service).performClick();
        Intent call = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://(555)010-0141", call.getDataString());
        push.findViewById(R.id.ll_push_call_roadside).performClick();
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number),
                shadowOf(push).getNextStartedActivity().getDataString());

        // Event 1 replaces event 0, so the ETA text changes from the dispatch form to a
        // remaining-time form.
        followPushesUntilEvent(1);
        PushNotificationActivity update = openUpdatesFromHome(PushNotificationActivity.class);
        assertEquals("15 min. remaining", text(update, R.id.TextViewETA));

        // Event 2 is the arrival check: the same notification id is reused, now pointing at
        // ConfirmationActivity.
        followPushesUntilEvent(2);
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(notifications.getNotification(
                Notifier.PUSH_NOTIFICATION_ID).contentIntent).getSavedIntent().getComponent().getClassName());
        // Only reaching the class is checked here; ConfirmationTest covers what the screen does.
        openUpdatesFromHome(ConfirmationActivity.class);
    }

    /** With no push token submitted, NotificationService polls the events in turn. */
    @Test
    public void withoutASubmittedTokenTheServicePollsTheEvents() throws Exception {
        registeredProfile(PHONE, VIN);
        // The profile is registered but no push token was submitted, so the events can reach the
        // app only through the service's polling.
        requestRoadside();
        startNotificationService();
        for (int event = 0; event <= 1; event++) {
            // Copied to an effectively final local because the lambda cannot capture the changing
            // loop variable.
            final int expected = event;
            // Each call runs one poll; waitFor lets the stored type change some time after the
            // poll rather than at once, and the loop expects event 0, then event 1.
            runNextPoll();
            waitFor(() -> storedEventType() == expected);
        }
    }

    /**
     * A second start and a connect after disConnect each leave one poll and one terminal task; a
     * restart gets its intent again; once destroyed, the service's thread ends.
     */
    @Test
    public void theServiceKeepsOnePollAndEndsItsThread() throws Exception {
        // The gateway and application key extras are taken from the app's resources, as the
        // service's start intent carries them.
        Intent start = new Intent(app, NotificationService.class)
                .putExtra("CCAS_GATEWAY", app.getString(R.string.CCAS_Mobile_Gateway))
                .putExtra("ApplicationKey", app.getString(R.string.Application_Key));
        // The service is created and then started twice with start ids 1 and 2, so a second start
        // is part of what the task count checks.
        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        NotificationService service = controller.startCommand(0, 2).get();
        // Two uncancelled tasks are one poll and one terminal task; a duplicated poll would make
        // the count three.
        assertEquals(2, pendingTasks(service));
        NotificationBinder binder = (NotificationBinder) service.onBind(start);
        // Disconnecting and connecting again must replace the scheduled poll, not add another, so
        // the count stays at two.
        binder.disConnect();
        binder.connect();
        assertEquals(2, pendingTasks(service));
        // START_REDELIVER_INTENT makes Android restart the service with its last start intent if
        // the process is killed.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 3));
        // The executor is taken before destroy so its termination can still be awaited once the
        // service is gone.
        ScheduledThreadPoolExecutor executor = executor(service);
        controller.destroy();
        // awaitTermination returns false if the executor's thread is still running after five
        // seconds, which fails the test.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    /**
     * Reads the private mScheduled field by reflection; renaming that field makes these tests fail
     * with NoSuchFieldException.
     */
    private static ScheduledThreadPoolExecutor executor(NotificationService service) throws Exception {
        Field field = NotificationService.class.getDeclaredField("mScheduled");
        field.setAccessible(true);
        return (ScheduledThreadPoolExecutor) field.get(service);
    }

    private static int pendingTasks(NotificationService service) throws Exception {
        int pending = 0;
        // By default ScheduledThreadPoolExecutor leaves cancelled tasks in its queue until their
        // delay ends, so they are skipped rather than counted.
        for (Runnable task : executor(service).getQueue()) {
            // Each queued entry is a scheduled future, hence the cast to Future to ask whether it
            // was cancelled.
            pending += ((Future<?>) task).isCancelled() ? 0 : 1;
        }
        return pending;
    }

    @Test
    public void anEventDeliveredAgainIsNotNotifiedAgain() throws Exception {
        // The last push broadcast is replayed after the notifications are cleared; none may
        // reappear, so a repeat is recognised by its event, not by its delivery.
        registeredProfile(PHONE, VIN);
        requestFollowedUntilEvent(0);
        Intent event = null;
        // The loop keeps the latest matching broadcast, since each match overwrites the previous
        // one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.crosscountry.notification.push".equals(sent.getAction())) {
                event = sent;
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means any notification seen afterwards can only come from the replay.
        notifications.cancelAll();

        // The same event arrives once more (as when it is both pushed and pulled).
        app.sendBroadcast(event);
        idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** An event without its call id, the profile holding a vehicle: dropped, nothing notified. */
    @Test
    public void anEventThatDoesNotParseIsDropped() throws Exception {
        registeredProfile(PHONE, VIN);
        // The body has an event type but no RSACallUniqueID, so there is no call id to tie it to.
        app.sendBroadcast(new Intent(Constants.Notification.PUSH).setPackage(app.getPackageName())
                .putExtra(Constants.MSG, "{\"Body\":{\"NotificationEventType\":0}}"));
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // -1 means no event was stored, so the dropped message left no Updates behind.
        assertEquals(-1, storedEventType());
    }
}
