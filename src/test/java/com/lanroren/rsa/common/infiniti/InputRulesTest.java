/*
 * Tests of helpers the user flows rest on: phone number formatting, input filters, display
 * capitalisation chosen by field tag, the dialogs chosen for network failures, and the push
 * receiver turning a service event into stored data and a notification. A plain Activity created
 * in setUp hosts the views and dialogs. The event helper builds gateway-shaped JSON, and broadcast
 * sends it to the app's own package as a push and idles so the receiver runs before the checks.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;

import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.lanroren.rsa.common.infiniti.utils.HttpExceptionType;
import com.lanroren.rsa.common.infiniti.utils.InputFilterFactory;
import com.lanroren.rsa.common.infiniti.utils.PhoneNumberUtil;
import com.lanroren.rsa.common.infiniti.utils.TransforMethodFactory;
import com.zalroria.rsa.component.PhoneNumberEdit;
import com.zalroria.rsa.component.RSAEditText;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.ParameterCheckHelper;
import com.zalroria.rsa.utils.RSAUpdatesHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The input, error and push rules the jobs rest on (com.lanroren utils and the receiver). */
public class InputRulesTest extends AppTestSupport {
    private Activity activity;

    @Before
    public void setUp() {
        // A bare Activity is enough to give the views a context and the dialogs a window.
        activity = show(Activity.class, null).get();
    }

    /** J4/J6: the phone goes between ten digits and "(555)123-4567", the form the checks take. */
    @Test
    public void phoneNumberEncodeDecode() {
        // Ten digits become (555)123-4567, the form checkPhoneNumber accepts; decoding strips that
        // back to the digits and leaves plain digits unchanged.
        assertEquals("(555)123-4567", PhoneNumberUtil.encodePhoneNumber("5551234567"));
        assertTrue(ParameterCheckHelper.checkPhoneNumber(PhoneNumberUtil.encodePhoneNumber("5551234567")));
        assertEquals("5551234567", PhoneNumberUtil.decodePhoneNumber("(555)123-4567"));
        assertEquals("5551234567", PhoneNumberUtil.decodePhoneNumber("5551234567"));
        // Fewer than ten digits are returned as given, and empty or null input gives an empty
        // string rather than an exception.
        assertEquals("555123", PhoneNumberUtil.encodePhoneNumber("555123"));
        assertEquals("", PhoneNumberUtil.encodePhoneNumber(""));
        assertEquals("", PhoneNumberUtil.decodePhoneNumber(null));
        assertEquals("", PhoneNumberUtil.decodePhoneNumber(""));
    }

    /** J4: the phone row (PhoneNumberEdit, filters as ProfileListViewAdapt sets them) and odometer. */
    @Test
    public void numberFilters() {
        PhoneNumberEdit phone = new PhoneNumberEdit(activity);
        // Length 13 is exactly that of (555)123-4567, so once ten digits are formatted nothing
        // more fits, and the number filter rejects the letter anyway.
        phone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13), InputFilterFactory.createNumberInputFilter()});
        phone.getText().append("5551234567");
        assertEquals("(555)123-4567", phone.getText().toString());
        phone.getText().append("x");
        assertEquals("(555)123-4567", phone.getText().toString());

        EditText phoneField = new EditText(activity);
        phoneField.setFilters(new InputFilter[] {InputFilterFactory.createNumberInputFilter()});
        // The number filter keeps digits and brackets and drops letters: abc(555) becomes (555).
        phoneField.setText("abc(555)");
        assertEquals("(555)", phoneField.getText().toString());

        EditText odometer = new EditText(activity);
        odometer.setFilters(new InputFilter[] {InputFilterFactory.createOdometerInputFilter()});
        // The odometer filter keeps only digits: 12,a345- becomes 12345.
        odometer.setText("12,a345-");
        assertEquals("12345", odometer.getText().toString());
    }

    /** J4: names, streets and cities show first capitals, a VIN all capitals; the text is kept. */
    @Test
    public void capTransformations() {
        assertEquals("12 Main Street", shown("Street", "12 main street"));
        assertEquals("Austin", shown("City", "austin"));
        // The VIN is shown in capitals whatever case was typed.
        assertEquals("JH4KA7561PC008269", shown("Vin", "jh4ka7561pc008269"));
        RSAEditText zip = new RSAEditText(activity);
        zip.setTag("Zip");
        // A tag with no rule, such as Zip, gets no transformation method at all, so callers must
        // allow for null.
        assertNull(TransforMethodFactory.factory(zip));
    }

    private String shown(String tag, String typed) {
        RSAEditText edit = new RSAEditText(activity);
        edit.setTag(tag);
        edit.setText(typed);
        // The transformation changes only what is shown; the check after it proves the stored text
        // is still as typed.
        String shown = TransforMethodFactory.factory(edit).getTransformation(edit.getText(), edit).toString();
        assertEquals(typed, edit.getText().toString());
        return shown;
    }

    /** J4/J6: no host or a timeout offers retry; any other failure is a server error. */
    @Test
    public void httpExceptionDialogs() {
        // A one-element array so the anonymous callback can change it; it is reset after each
        // exception so each one is checked on its own.
        final boolean[] retried = {false};
        DialogHelper.RSADialogCallback callback = new DialogHelper.RSADialogCallback() {
            @Override
            public void onRetry() {
                retried[0] = true;
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onEnter() {
            }
        };
        // UnknownHostException and SocketTimeoutException each show the connection message, and
        // its positive button must call onRetry.
        for (Exception cause : new Exception[] {new UnknownHostException(), new SocketTimeoutException()}) {
            HttpExceptionType.exceptionTypeAlert(activity, cause, callback);
            assertEquals(app.getString(R.string.connection_issue_text), shownMessage());
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(retried[0]);
            retried[0] = false;
        }
        // A failure of another kind, here a JSON parse error, shows the server error message
        // instead.
        HttpExceptionType.exceptionTypeAlert(activity, new JSONException("bad reply"), callback);
        assertEquals(app.getString(R.string.server_error), shownMessage());
    }

    private String shownMessage() {
        // The dialog is shown through the main looper, so it is idled before its message is read.
        idle();
        return dialogMessage();
    }

    /** J8: a service event broadcast becomes a stored update, a history record and a notification. */
    @Test
    public void pushMessageBecomesUpdateAndNotification() throws Exception {
        String dispatched = event(0, 30);
        broadcast(dispatched);
        // The raw message is stored verbatim under PUSH_NOTIFICATION_MESSAGES, and Updates then
        // count as available.
        assertEquals(dispatched, SharePreferencesHelper.getDataString(app,
                "PUSH_NOTIFICATION_MESSAGES", "PUSH_NOTIFICATION_MESSAGES", ""));
        assertTrue(RSAUpdatesHelper.isUpdatable(app));
        // The first event for a call also creates its one history record.
        assertEquals(1, historyRecords().size());
        Intent open = notificationIntent();
        assertEquals(PushNotificationActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries the whole message as its MSG extra.
        assertEquals(dispatched, open.getStringExtra(Constants.MSG));

        // The arrival check replaces the notification with the confirmation and updates the record.
        String arrival = event(2, 0);
        broadcast(arrival);
        assertEquals(ConfirmationActivity.class.getName(), notificationIntent().getComponent().getClassName());
        Map<String, Object> history = historyRecords();
        // Same call id, so the record is updated in place rather than duplicated: still one
        // record, now of type 2.
        assertEquals(1, history.size());
        assertEquals(2, new JSONObject((String) history.values().iterator().next()).getInt("NotificationEventType"));
    }

    /** A GET_NTFCTN_DTA reply as the gateway gives it (see NotificationService, Notifier). */
    private static String event(int type, int eta) throws JSONException {
        JSONObject provider = new JSONObject().put("Name", "Lone Star Roadside").put("Address1", "88 Depot St")
                .put("Address2", "").put("City", "Austin").put("State", "TX").put("Zipcode", "73301")
                .put("PhoneNumber", "(555)010-0162");
        JSONObject service = new JSONObject().put("ServiceName", "Tow")
                .put("TimeOfDispatch", "/Date(" + System.currentTimeMillis() + "+0000)/")
                .put("EstimatedTimeOfArrivalInMinutes", eta);
        JSONObject body = new JSONObject().put("NotificationEventType", type).put("RSACallUniqueID", "u-42")
                .put("Vin", "JH4KA7561PC008269").put("CustomerReferenceNumber", "1001").put("ServiceType", "Tow")
                .put("Service", service).put("ServiceProvider", provider);
        // The header mirrors a successful GET_NTFCTN_DTA reply.
        JSONObject header = new JSONObject().put("ResponseType", "GET_NTFCTN_DTA").put("Success", true);
        return new JSONObject().put("Header", header).put("Body", body).toString();
    }

    private void broadcast(String msg) {
        // setPackage keeps the broadcast to this app's receivers, and idle lets the receiver run
        // before the caller's assertions.
        app.sendBroadcast(new Intent(Constants.Notification.PUSH).setPackage(app.getPackageName())
                .putExtra(Constants.MSG, msg));
        idle();
    }

    private Intent notificationIntent() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, so the second event replaces the first rather than
        // adding to it.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
