package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.ui.HistoryActivity;
import com.lanroren.rsa.common.infiniti.ui.HistoryEventDetailsActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J10: history of past requests and their details. */
public class HistoryTest extends AppTestSupport {
    private static final String VIN = "JN1AZ4EH7DM430111";
    private static final long HOUR = 3600000L;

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
    public void registeredProfile() throws Exception {
        clearSingletons();
        SharePreferencesHelper.saveData(app, "startFlag.xml", "firstFlag", true);
        ProfileInfoProvider profile = ProfileInfoProvider.getProfileInfoInstance(app);
        profile.saveProfileItemData(profile.getPersonInfo(), "FirstName", "Ann");
        profile.saveProfileItemData(profile.getPersonInfo(), "LastName", "Lee");
        profile.saveProfileItemData(profile.getPersonInfo(), "Phone", "5551234567");
        Vehicle vehicle = new Vehicle();
        vehicle.setVin(VIN);
        vehicle.setNickName("Blue car");
        profile.addVehicle(vehicle);
        profile.setRegistrationId("1001");
    }

    @Test
    public void listsPastRequestsNewestFirstAndShowsDetailsWithCall() throws Exception {
        long older = System.currentTimeMillis() - 30 * HOUR;
        long newer = System.currentTimeMillis() - HOUR;
        serviceEvent("call-1", "1001", "Flat Tire", older);
        serviceEvent("call-2", "1002", "Dead Battery", newer);

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("Dead Battery", text(list.getChildAt(0), R.id.TextViewHistoryService));
        assertEquals("Flat Tire", text(list.getChildAt(1), R.id.TextViewHistoryService));

        list.getChildAt(0).performClick();
        HistoryEventDetailsActivity details = next(history, HistoryEventDetailsActivity.class);
        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date(newer));
        assertTrue(text(details, R.id.TextViewHistoryEventDetailsDateTimeValue).startsWith(date));
        assertEquals("Dead Battery", text(details, R.id.TextViewHistoryEventDetailsServiceValue));
        assertEquals("1002", text(details, R.id.TextViewHistoryEventDetailsReferenceValue));
        assertEquals(VIN, text(details, R.id.TextViewHistoryEventDetailsVinValue));
        assertEquals("Harbor Road Towing\n120 Pier Ave\nLong Beach, CA 90802",
                text(details, R.id.TextViewHistoryEventDetailsServiceProvider));

        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.history_call_mazda_roadside).performClick();
        answerPermissionPrompt(details);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number), call.getDataString());
    }

    @Test
    public void emergencyCallShowsWithoutProvider() throws Exception {
        // Shaped as VehicleLocationActivity keeps an emergency request.
        JSONObject service = new JSONObject().put("ServiceType", "Emergency Call")
                .put("ServiceName", "Emergency Call")
                .put("TimeOfDispatch", new SimpleDateFormat("M/dd/yy h:mma").format(new Date()));
        CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Vin", VIN)
                .put("CustomerReferenceNumber", "5551234567").put("ServiceType", "Emergency Call")
                .put("Service", service));

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        HistoryEventDetailsActivity details = next(history, HistoryEventDetailsActivity.class);
        assertEquals("Emergency Call", text(details, R.id.TextViewHistoryEventDetailsServiceValue));
        assertEquals("555-123-4567", text(details, R.id.TextViewHistoryEventDetailsReferenceValue));
        assertEquals(View.GONE, details.findViewById(R.id.constraint_service_provider).getVisibility());
    }

    @Test
    public void noPastRequestsShowsTheEmptyScreen() {
        HistoryActivity history = openHistory();
        assertNotNull(history.findViewById(R.id.history_empty_label));
        assertEquals(app.getString(R.string.history), text(history, R.id.toolbar_title));
    }

    /** Home's History entry, as the user taps it. */
    private HistoryActivity openHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_history).performClick();
        return next(home, HistoryActivity.class);
    }

    /** A service event as the gateway's GET_NTFCTN_DTA gives it, taken in by the Notifier. */
    private void serviceEvent(String callId, String reference, String service, long dispatched)
            throws Exception {
        JSONObject provider = new JSONObject().put("Name", "Harbor Road Towing")
                .put("Address1", "120 Pier Ave").put("City", "Long Beach").put("State", "CA")
                .put("Zipcode", "90802");
        JSONObject body = new JSONObject().put("NotificationEventType", 0)
                .put("RSACallUniqueID", callId).put("Vin", VIN)
                .put("CustomerReferenceNumber", reference).put("ServiceType", service)
                .put("Service", new JSONObject().put("ServiceName", service)
                        .put("TimeOfDispatch", "/Date(" + dispatched + "+0000)/")
                        .put("EstimatedTimeOfArrivalInMinutes", 30))
                .put("ServiceProvider", provider);
        new Notifier(app).notify("Update", service, new JSONObject().put("Body", body).toString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
