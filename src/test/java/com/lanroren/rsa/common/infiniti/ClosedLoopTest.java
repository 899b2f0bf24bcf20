package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.services.NotificationService;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** J8: follow the service (closed loop). */
public class ClosedLoopTest extends AppTestSupport {

    private ServiceController<NotificationService> loop;
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void freshProcess() {
        RSApplication.isScheduled = false;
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
    public void eachEventIsNotifiedStoredAndShownInUpdates() throws Exception {
        registerProfile(app);
        String transactionId = requestRoadside(app);
        loop = startedNotificationService(app);
        NotificationService service = loop.get();

        runNextPoll(service);
        waitFor(() -> storedEventType(app) == 0);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Notifier.PUSH_NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals(PushNotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        View updates = home.findViewById(R.id.home_update);
        waitFor(() -> updates.getVisibility() == View.VISIBLE);
        updates.performClick();
        PushNotificationActivity push = next(home, PushNotificationActivity.class);
        assertEquals("Flat Tire", text(push, R.id.TextViewService));
        assertEquals("30 min.", text(push, R.id.TextViewETA));
        assertEquals(transactionId, text(push, R.id.TextViewReference));
        assertTrue(text(push, R.id.TextViewServiceProviderAddress).startsWith("Harbor Road Towing"));
        push.findViewById(R.id.ll_push_call_service).performClick();
        Intent call = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://(555)010-0141", call.getDataString());
        push.findViewById(R.id.ll_push_call_roadside).performClick();
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number),
                shadowOf(push).getNextStartedActivity().getDataString());

        runNextPoll(service);
        waitFor(() -> storedEventType(app) == 1);
        PushNotificationActivity update = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
        assertEquals("15 min. remaining", text(update, R.id.TextViewETA));
    }

    @Test
    public void anEventDeliveredAgainIsNotNotifiedAgain() throws Exception {
        registerProfile(app);
        requestRoadside(app);
        loop = startedNotificationService(app);
        runNextPoll(loop.get());
        waitFor(() -> storedEventType(app) == 0);
        Intent event = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.crosscountry.notification.push".equals(sent.getAction())) {
                event = sent;
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();

        // The same event arrives once more (as when it is both pushed and pulled).
        app.sendBroadcast(event);
        idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    // ---- helpers, shared with ConfirmationTest and StaleUpdateTest ----

    /** A registered profile (terms accepted, phone, one vehicle), as the app stores it. */
    static void registerProfile(Context app) throws Exception {
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "FirstName", "Ann");
        profile.saveProfileItemData(profile.getPersonInfo(), "LastName", "Lee");
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", "5551234567");
        Vehicle vehicle = new Vehicle();
        vehicle.setVin("JN1CV6AP9FM500001");
        profile.addVehicle(vehicle);
        profile.setVinPosition(0);
        profile.setRegistrationId("1001");
    }

    /** Posts SAVE_RSA_DTA as the request screens do and, on its TransactionId, starts the closed loop. */
    static String requestRoadside(Context app) throws Exception {
        Address address = new Address("Home");
        address.setStreet("120 Main St");
        address.setCity("Long Beach");
        address.setState("CA");
        address.setZip("90802");
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply.set(msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject());
            }
        };
        RSAUtils utils = new RSAUtils(app);
        JSONObject request = SaveRoadsideAssistanceUtils.generate(app, "Flat Tire", null, "no").toJSON();
        utils.saveRoadsideCallRequest(request, utils.getAddressJson(address), null, handler);
        waitFor(() -> reply.get() != null);
        String transactionId = reply.get().getJSONObject("Body").getString("TransactionId");
        utils.startClosedLoopRequest();
        return transactionId;
    }

    /** Creates and starts the NotificationService that the app asked for, as the platform does. */
    static ServiceController<NotificationService> startedNotificationService(Context app) {
        Intent intent = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Runs the service's next scheduled poll now, on a thread of its own, as the service's executor
     * does once the poll's delay (getRate: 150 s) is over: its clock is the JVM's, not Robolectric's.
     */
    static void runNextPoll(NotificationService service) throws Exception {
        Field field = NotificationService.class.getDeclaredField("mScheduled");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(service);
        RunnableScheduledFuture<?> next = null;
        for (Runnable queued : executor.getQueue()) {
            RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) queued;
            if (!task.isCancelled() && (next == null
                    || task.getDelay(TimeUnit.MILLISECONDS) < next.getDelay(TimeUnit.MILLISECONDS))) {
                next = task;
            }
        }
        assertNotNull("no poll scheduled", next);
        executor.remove(next);
        Thread poll = new Thread(next);
        poll.start();
        poll.join();
    }

    static int storedEventType(Context app) {
        return new RSAUtils(app).getNotificationType(SharePreferencesHelper.getDataString(app,
                "PUSH_NOTIFICATION_MESSAGES", "PUSH_NOTIFICATION_MESSAGES", ""));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
