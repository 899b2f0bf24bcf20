package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.services.NotificationService;
import com.zalroria.rsa.services.PushNotificationService;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import gateway.Gateway;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its users do: the gateway stand-in answers on this machine, the app starts from
 * the launcher, and Robolectric plays the platform's part (grants, started activities, time).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The phone of the registered profile. */
    protected static final String PHONE = "5551234567";
    /** The VIN of the registered profile's vehicle. */
    protected static final String VIN = "JN1AZ4EH7DM430111";

    protected Application app;
    /** The closed loop's service, once a test has started it; destroyed after the test. */
    private ServiceController<NotificationService> notificationServiceController;
    /** The screens the test built, closed after it (Home's timer would run on into the next). */
    private static final List<ActivityController<?>> shownScreens = new ArrayList<>();

    /** Each test starts with no singletons left over and the gateway stand-in answering. */
    @Before
    public void startGateway() throws Exception {
        // Singletons are cleared before the new Application is read, so the test's first
        // getProfileInfoInstance builds its provider on this Application.
        forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        // A service event due is pushed at once.
        System.setProperty("gateway.pushInterval", "0");
        Gateway.start();
    }

    /** Closes what the test started (its screens, the closed loop's service) and stops the gateway. */
    @After
    public void stopGateway() throws Exception {
        // shownScreens is static, so it must be cleared here. Otherwise the next test would close
        // these screens again.
        for (ActivityController<?> screen : shownScreens) {
            screen.close();
        }
        shownScreens.clear();
        // This stays null when the test never started the service.
        if (notificationServiceController != null) {
            notificationServiceController.destroy();
        }
        Gateway.stop();
        // Singletons are cleared again so that nothing set during this test reaches the next one.
        forgetSingletons();
    }

    /**
     * Each test gets a new Application, but static singletons outlive it in the same JVM: Dexter
     * would ask through the old one, and the profile provider would keep the old profile.
     */
    private static void forgetSingletons() throws Exception {
        // These fields are private and are found by name. If either is renamed, getDeclaredField
        // throws a NoSuchFieldException here.
        for (Field f : new Field[] {Dexter.class.getDeclaredField("instance"),
                ProfileInfoProvider.class.getDeclaredField("sProfileInfoInstant")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // This is a static flag, so it would otherwise keep the value a previous test left.
        RSApplication.isScheduled = false;
    }

    // ---- the platform ----

    /** Starts MainActivity from the manifest's MAIN/LAUNCHER intent. */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return show(MainActivity.class, intent).get();
    }

    /** Starts MainActivity from the launcher and grants phone state at its prompt. */
    public static MainActivity launchWithPhoneStateGranted() {
        MainActivity main = launch();
        // The grant is made before the prompt is answered, so Dexter's activity reads it as
        // already granted.
        grant(Manifest.permission.READ_PHONE_STATE);
        answerPermissionPrompt(main);
        return main;
    }

    /** Launches with phone state granted and waits for the version check's session. */
    protected MainActivity launchPastVersionCheck() throws Exception {
        MainActivity main = launchWithPhoneStateGranted();
        // The empty default means the session id has not been stored yet. waitFor fails after 20
        // s.
        waitFor(() -> SharePreferencesHelper.getDataString(app, "profileInfo", "SessionID", "").length() > 0);
        return main;
    }

    /** Grants the given permissions, as the user does at the system prompt. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Plays the platform's part for Dexter: its own activity comes up and reads the grants. */
    public static void answerPermissionPrompt(Activity from) {
        // getNextStartedActivity takes the intent off the queue. Any started activity other than
        // Dexter's is therefore dropped here.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            show(DexterActivity.class, next);
        }
        idle();
    }

    /** Runs what is posted to the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much time pass on the main looper, running what falls due. */
    public static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Idles the main looper while background work (the app's HTTP tasks) goes on, until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // This uses wall time, not looper time, because the HTTP work runs on real threads.
        // Example: the limit is 20 s, and each round sleeps 50 ms before running the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            idle();
        }
    }

    /** Builds and shows the screen as the platform does; it is closed after the test. */
    public static <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Each screen is recorded so that stopGateway closes it.
        shownScreens.add(controller);
        return controller;
    }

    /** Builds the activity that the given one started last, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The intent is taken off the queue, so each started activity can be picked up only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If no activity was started, the message reads "started null".
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return show(expected, intent).get();
    }

    /** The finished screen's result goes back to the screen that started it. */
    public static void returnResult(Activity parent, Activity child) {
        // The child must already have called finish; otherwise it has no result to return.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    // ---- the screens ----

    /** Home, then its entry with this id: the screen the entry opens. */
    public static <T extends Activity> T openFromHome(int entryId, Class<T> expected) {
        HomeActivity home = show(HomeActivity.class, null).get();
        home.findViewById(entryId).performClick();
        return next(home, expected);
    }

    /** Home, as the user opens it. */
    protected ActivityController<HomeActivity> startHome() {
        return show(HomeActivity.class, null);
    }

    /** Home (closed after the test), its Updates entry once shown, and the screen it opens. */
    protected <T extends Activity> T openUpdatesFromHome(Class<T> expected) throws Exception {
        HomeActivity home = startHome().get();
        View updates = home.findViewById(R.id.home_update);
        waitFor(() -> updates.getVisibility() == View.VISIBLE);
        updates.performClick();
        return next(home, expected);
    }

    /** Home's menu Profile; Home pauses as the next screen comes up. */
    public static HomeActivity menuProfileFromHome() {
        ActivityController<HomeActivity> home = show(HomeActivity.class, null);
        shadowOf(home.get()).clickMenuItem(R.id.menu_profile);
        // Pause and stop follow the click, as they do when another screen covers Home.
        home.pause().stop();
        return home.get();
    }

    /** The screen's options menu, as its toolbar holds it. */
    public static Menu optionsMenu(Activity activity) {
        // The looper runs first so that anything posted to fill the menu has already happened.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a shown item in the screen's options menu and builds the screen it opens. */
    public static <T extends Activity> T openFromMenu(Activity from, int itemId, Class<T> expected) {
        MenuItem item = optionsMenu(from).findItem(itemId);
        assertTrue(item.getTitle() + " shown", item.isVisible() && item.isEnabled());
        assertTrue(optionsMenu(from).performIdentifierAction(itemId, 0));
        return next(from, expected);
    }

    /** Builds the list screen (StateActivity, ColorListActivity) the form started, picks the choice, returns it. */
    public static void pickFromList(Activity form, Class<? extends Activity> listScreen, int choicesArrayId,
            String choice) {
        Activity list = next(form, listScreen);
        ListView view = list.findViewById(R.id.List);
        // The position comes from the same string array that the list shows. A choice that is not
        // in it gives -1, and the click then fails.
        int position = Arrays.asList(list.getResources().getStringArray(choicesArrayId)).indexOf(choice);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        returnResult(form, list);
    }

    /** Clicks the last shown view (in tree order) with the given text. */
    public static void clickText(Activity activity, String text) {
        idle();
        List<View> found = new ArrayList<View>();
        findText(activity.getWindow().getDecorView(), text, found);
        assertTrue("no view with text " + text, !found.isEmpty());
        found.get(found.size() - 1).performClick();
        // Idling after the click runs what the click posted.
        idle();
    }

    private static void findText(View view, String text, List<View> found) {
        // isShown is true only when the view and all of its ancestors are visible.
        if (view instanceof TextView && view.isShown()
                && text.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findText(group.getChildAt(i), text, found);
            }
        }
    }

    /** The row at this index of the screen's layout with this id. */
    public static View row(Activity screen, int layoutId, int index) {
        return ((ViewGroup) screen.findViewById(layoutId)).getChildAt(index);
    }

    /** The text of the TextView with this id below the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The alert dialog showing now, or null. */
    public static AlertDialog dialog() {
        // The latest dialog is kept even after it is dismissed, so isShowing is checked.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of the dialog showing now. */
    public static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    // ---- stored state, through the app's own code ----

    /**
     * A registered profile with terms accepted: Ann Lee (ann@example.com), the given phone, home at
     * 1 Main St, Springfield IL 62701, and one vehicle ("Car 1", "Car 2", ...) per VIN.
     */
    protected void registeredProfile(String phone, String... vins) throws Exception {
        // The flag is saved as a Boolean, so it can only be read back through getDataBoolean.
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "FirstName", "Ann");
        profile.saveProfileItemData(profile.getPersonInfo(), "LastName", "Lee");
        profile.saveProfileItemData(profile.getPersonInfo(), "Email", "ann@example.com");
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", phone);
        Address home = profile.getHomeAddress();
        profile.saveProfileItemData(home, "Street", "1 Main St");
        profile.saveProfileItemData(home, "City", "Springfield");
        profile.saveProfileItemData(home, "State", "IL");
        profile.saveProfileItemData(home, "Zip", "62701");
        for (int i = 0; i < vins.length; i++) {
            Vehicle v = new Vehicle();
            v.setVin(vins[i]);
            // Nicknames count from 1, so vins[0] becomes "Car 1".
            v.setNickName("Car " + (i + 1));
            profile.addVehicle(v);
        }
        profile.setRegistrationId("1001");
    }

    /** A vehicle with all its details: VIN, "Daily", 2013 Zephyra Tern AWD, Red. */
    protected static Vehicle vehicleWithDetails() {
        Vehicle v = new Vehicle();
        v.setVin(VIN);
        v.setNickName("Daily");
        v.setYear(2013);
        v.setMake("Zephyra");
        v.setModel("Tern");
        v.setDriveLine("AWD");
        v.setColor("Red");
        return v;
    }

    /** The local history records by id (CallRequestProvider), without its list of ids. */
    protected Map<String, Object> historyRecords() {
        Map<String, Object> history = CallRequestProvider.getCallRequestHistory(app);
        history.remove(Constants.History_Key);
        return history;
    }

    /**
     * A dispatch event as the gateway's GET_NTFCTN_DTA gives it (ETA 30 min., Harbor Road Towing),
     * taken in by the Notifier (an update and a history record).
     */
    protected void notifyServiceEvent(String callId, String reference, String service, long dispatchedAt)
            throws Exception {
        JSONObject provider = new JSONObject().put("Name", "Harbor Road Towing").put("Address1", "120 Pier Ave")
                .put("Address2", "Unit 4").put("City", "Long Beach").put("State", "CA").put("Zipcode", "90802")
                .put("PhoneNumber", "(555)010-0141");
        JSONObject body = new JSONObject().put("NotificationEventType", 0).put("RSACallUniqueID", callId)
                .put("Vin", VIN).put("CustomerReferenceNumber", reference).put("ServiceType", service)
                .put("Service", new JSONObject().put("ServiceName", service)
                        .put("TimeOfDispatch", "/Date(" + dispatchedAt + "+0000)/")
                        .put("EstimatedTimeOfArrivalInMinutes", 30))
                .put("ServiceProvider", provider);
        new Notifier(app).notify("Update", service, new JSONObject().put("Body", body).toString());
    }

    // ---- a roadside request and its closed loop ----

    /** Posts SAVE_RSA_DTA for this call reason through RSAUtils, as the request screens do; the reply. */
    protected JSONObject postRoadsideRequest(String callReason, JSONObject address, JSONObject location)
            throws Exception {
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A reply that is not a JSONObject is stored as an empty one, so waitFor still
                // ends.
                reply.set(msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject());
            }
        };
        JSONObject request = SaveRoadsideAssistanceUtils.generate(app, callReason, null, "no").toJSON();
        new RSAUtils(app).saveRoadsideCallRequest(request, address, location, handler);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Requests Flat Tire help at 120 Main St, Long Beach, then starts the closed loop; the TransactionId. */
    protected String requestRoadside() throws Exception {
        ProfileInfoProvider.getProfileInfoInstance(app).setVinPosition(0);
        Address address = new Address("Home");
        address.setStreet("120 Main St");
        address.setCity("Long Beach");
        address.setState("CA");
        address.setZip("90802");
        JSONObject reply = postRoadsideRequest("Flat Tire", new RSAUtils(app).getAddressJson(address), null);
        // If the reply has no Body or no TransactionId, this throws a JSONException and the test
        // fails.
        String transactionId = reply.getJSONObject("Body").getString("TransactionId");
        new RSAUtils(app).startClosedLoopRequest();
        return transactionId;
    }

    /** Creates and starts the NotificationService that the app asked for, as the platform does. */
    protected void startNotificationService() {
        // getNextStartedService takes the intent off the queue, so it can be used only once.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        notificationServiceController = Robolectric.buildService(NotificationService.class, intent)
                .create().startCommand(0, 1);
    }

    /**
     * Runs the service's next scheduled poll now, on a thread of its own, as the service's executor
     * does once the poll's delay (getRate: 150 s) is over: its clock is the JVM's, not Robolectric's.
     */
    protected void runNextPoll() throws Exception {
        // mScheduled is private and is found by name, so renaming it breaks this lookup.
        Field field = NotificationService.class.getDeclaredField("mScheduled");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor executor =
                (ScheduledThreadPoolExecutor) field.get(notificationServiceController.get());
        RunnableScheduledFuture<?> next = null;
        // Cancelled tasks are skipped. Of the rest, the task with the shortest delay left runs.
        for (Runnable queued : executor.getQueue()) {
            RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) queued;
            if (!task.isCancelled() && (next == null
                    || task.getDelay(TimeUnit.MILLISECONDS) < next.getDelay(TimeUnit.MILLISECONDS))) {
                next = task;
            }
        }
        assertNotNull("no poll scheduled", next);
        // The task is removed first so that the executor does not also run it when its delay ends.
        executor.remove(next);
        Thread poll = new Thread(next);
        poll.start();
        // join makes the test wait until the poll has finished.
        poll.join();
    }

    /**
     * From a launch, which submits the push token, the roadside request followed by push until this
     * event is stored; its TransactionId.
     */
    protected String requestFollowedUntilEvent(int lastEvent) throws Exception {
        launchPastVersionCheck();
        // The roadside request is made only after the push token has been submitted.
        waitFor(() -> new RSAUtils(app).hasSubmittedToCCAS());
        String transactionId = requestRoadside();
        followPushesUntilEvent(lastEvent);
        return transactionId;
    }

    /**
     * Each push makes the app start PushNotificationService, which the platform's part here creates
     * and starts, until this event is stored.
     */
    protected void followPushesUntilEvent(int lastEvent) throws Exception {
        // The loop starts one past the stored event. Example: with -1 stored and lastEvent 2,
        // there are three rounds, for events 0, 1 and 2.
        for (int event = storedEventType() + 1; event <= lastEvent; event++) {
            // event changes each round, so the lambda needs a copy that is final.
            final int expected = event;
            // peekNextStartedService leaves the intent on the queue for the getNextStartedService
            // call that follows.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent fetch = shadowOf(app).getNextStartedService();
            assertEquals(PushNotificationService.class.getName(), fetch.getComponent().getClassName());
            Robolectric.buildService(PushNotificationService.class, fetch).create().startCommand(0, 1);
            waitFor(() -> storedEventType() == expected);
        }
    }

    /** The type of the update stored last (0 dispatched, 1 ETA, 2 arrival check; -1 none). */
    protected int storedEventType() {
        // With nothing stored, an empty string is passed to getNotificationType.
        return new RSAUtils(app).getNotificationType(SharePreferencesHelper.getDataString(app,
                "PUSH_NOTIFICATION_MESSAGES", "PUSH_NOTIFICATION_MESSAGES", ""));
    }
}
