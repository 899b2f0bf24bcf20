/*
 * Tests of the History list and its details screen over call records, which are stored either by
 * notifying service events or by saving JSON through CallRequestProvider. They check newest-first
 * order, the details fields and call button, an Emergency Call record without a provider, records
 * that are not JSON or have no usable time, and the empty screen. Every test starts with the
 * profile that the @Before method registers.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanroren.rsa.common.infiniti.ui.HistoryActivity;
import com.lanroren.rsa.common.infiniti.ui.HistoryEventDetailsActivity;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** J10: history of past requests and their details. */
public class HistoryTest extends AppTestSupport {
    /**
     * One hour in milliseconds, used to place records 30 hours and 1 hour in the past.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void registered() throws Exception {
        registeredProfile(PHONE, VIN);
    }

    @Test
    public void listsPastRequestsNewestFirstAndShowsDetailsWithCall() throws Exception {
        long older = System.currentTimeMillis() - 30 * HOUR;
        long newer = System.currentTimeMillis() - HOUR;
        // The older record is notified first, so newest-first order in the list can only come from
        // sorting by time, not from insertion order.
        notifyServiceEvent("call-1", "1001", "Flat Tire", older);
        notifyServiceEvent("call-2", "1002", "Dead Battery", newer);

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        // ListView creates its rows only during layout; populateItems makes the shadow build them
        // so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Newest first: the request from one hour ago is row 0 and the one from 30 hours ago is
        // row 1.
        assertEquals("Dead Battery", text(list.getChildAt(0), R.id.TextViewHistoryService));
        assertEquals("Flat Tire", text(list.getChildAt(1), R.id.TextViewHistoryService));

        list.getChildAt(0).performClick();
        HistoryEventDetailsActivity details = next(history, HistoryEventDetailsActivity.class);
        // The expected date uses the default locale and time zone, and only this date prefix is
        // compared, not the time after it.
        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date(newer));
        assertTrue(text(details, R.id.TextViewHistoryEventDetailsDateTimeValue).startsWith(date));
        assertEquals("Dead Battery", text(details, R.id.TextViewHistoryEventDetailsServiceValue));
        assertEquals("1002", text(details, R.id.TextViewHistoryEventDetailsReferenceValue));
        assertEquals(VIN, text(details, R.id.TextViewHistoryEventDetailsVinValue));
        // Provider name, street and the city, state and zip line are shown as three
        // newline-separated lines.
        assertEquals("Harbor Road Towing\n120 Pier Ave\nLong Beach, CA 90802",
                text(details, R.id.TextViewHistoryEventDetailsServiceProvider));

        // Both permissions are granted before the tap, so answering the prompt leads straight to
        // the call.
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
        // Saved without a ServiceProvider block, as an emergency record is; the details must hide
        // the provider section.
        CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Vin", VIN)
                .put("CustomerReferenceNumber", "5551234567").put("ServiceType", "Emergency Call")
                .put("Service", service));

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        HistoryEventDetailsActivity details = next(history, HistoryEventDetailsActivity.class);
        assertEquals("Emergency Call", text(details, R.id.TextViewHistoryEventDetailsServiceValue));
        // A ten-digit reference is shown with dashes in groups of 3, 3 and 4: 5551234567 becomes
        // 555-123-4567.
        assertEquals("555-123-4567", text(details, R.id.TextViewHistoryEventDetailsReferenceValue));
        assertEquals(View.GONE, details.findViewById(R.id.constraint_service_provider).getVisibility());
    }

    /**
     * A record that is not JSON, one without its Service block, one with an unparsable time: each
     * is listed and opens its details.
     */
    @Test
    public void brokenRecordsListWithoutDateBesideTheOthers() throws Exception {
        notifyServiceEvent("call-1", "1001", "Flat Tire", System.currentTimeMillis() - HOUR);
        // Written straight into the store under key 7, so that value is not JSON at all.
        SharePreferencesHelper.saveData(app, CallRequestProvider.SHARE_DB_NAME, "7", "not json");
        // No Service block, so there is no TimeOfDispatch to date this record by.
        CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Vin", VIN)
                .put("CustomerReferenceNumber", "1003").put("ServiceType", "Lockout"));
        // A TimeOfDispatch of "soon" cannot be parsed as a time.
        CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Vin", VIN)
                .put("CustomerReferenceNumber", "1004").put("ServiceType", "Dead Battery")
                .put("Service", new JSONObject().put("ServiceName", "Dead Battery").put("TimeOfDispatch", "soon")));

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        shadowOf(list).populateItems();
        // All four rows appear: the broken records are listed rather than skipped.
        assertEquals(4, list.getChildCount());
        List<String> services = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            services.add(text(list.getChildAt(i), R.id.TextViewHistoryService));
            // Only the Flat Tire record has a usable time, so every other row must show an empty
            // date.
            if (!"Flat Tire".equals(services.get(i))) {
                assertEquals("", text(list.getChildAt(i), R.id.TextViewHistoryDate));
                // Its details show too, with the call button.
                list.getChildAt(i).performClick();
                HistoryEventDetailsActivity details = next(history, HistoryEventDetailsActivity.class);
                // The call button is still wired on the details of a record that could not be
                // fully read.
                assertTrue(details.findViewById(R.id.history_call_mazda_roadside).hasOnClickListeners());
            }
        }
        // Only two service names are required, so the text shown for the other two rows is left
        // open.
        assertTrue(services.containsAll(Arrays.asList("Flat Tire", "Dead Battery")));
    }

    @Test
    public void noPastRequestsShowsTheEmptyScreen() {
        HistoryActivity history = openHistory();
        // With no records the empty label is shown, and the toolbar still carries the History
        // title.
        assertNotNull(history.findViewById(R.id.history_empty_label));
        assertEquals(app.getString(R.string.history), text(history, R.id.toolbar_title));
    }

    /** Home's History entry, as the user taps it. */
    private HistoryActivity openHistory() {
        return openFromHome(R.id.home_history, HistoryActivity.class);
    }
}
