/*
 * Drives the roadside-assistance flow under Robolectric. It goes through the safety screen, the
 * vehicle choice, the disablement type and its questions, and the location: the saved home, a GPS
 * fix geocoded by the shadow in RoadsideSupport, or a typed new address. Call for service comes
 * last. Assertions read the SAVE_RSA_DTA request back from the RSAHttpHelper log through posted,
 * and the activity the app starts through nextStarted. Failure cases stop the gateway or put a
 * local server that refuses in its place. Helpers at the end share the odometer, tap and
 * permission steps.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.ui.DisableTypeActivity;
import com.lanroren.rsa.common.infiniti.ui.NewAddressActivity;
import com.lanroren.rsa.common.infiniti.ui.RoadAssistanceActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.SelectVehicleActivity;
import com.lanroren.rsa.common.infiniti.ui.VehicleLocationActivity;
import com.lanroren.rsa.common.infiniti.utils.QuestionListTool;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.sun.net.httpserver.HttpServer;
import com.zalroria.rsa.models.Option;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.services.NotificationService;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import gateway.Gateway;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J6: ask for roadside assistance. */
public class RoadsideRequestTest extends RoadsideSupport {
    /**
     * A second vehicle, so the profile offers a choice and the posted VIN shows which one was
     * picked.
     */
    private static final String VIN2 = "JN1AA0000AM000002";

    /**
     * The posted body nests CallReason with its question answers, Vehicle with the odometer typed
     * in tapCallForService as Mileage, and the disablement address.
     */
    @Test
    public void savedAddressRequestIsPostedThenTheCallAndClosedLoopStart() throws Exception {
        registeredProfile(PHONE, VIN);
        RoadAssistanceActivity road = roadAssistanceAtHome();
        Intent call = callForService(road);

        JSONObject body = posted("SAVE_RSA_DTA").getJSONObject("Body");
        JSONObject reason = body.getJSONObject("CallReason");
        assertEquals("Flat Tire", reason.getString("CallReasonName"));
        JSONObject answer = reason.getJSONArray("CallReasonQuestionAnswers").getJSONObject(0);
        assertEquals("Do you have a usable spare tire?", answer.getString("Question"));
        assertEquals("Yes", answer.getString("Answer"));
        assertEquals(VIN, body.getJSONObject("Vehicle").getString("Vin"));
        assertEquals("12345", body.getJSONObject("Vehicle").getString("Mileage"));
        JSONObject address = body.getJSONObject("DisablementLocation").getJSONObject("Address");
        assertEquals("1 Main St", address.getString("StreetAddress1"));
        assertEquals("62701", address.getString("Zip"));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The service number is followed by comma-separated digits and the profile phone; the
        // plain call in assertPlainCallOffered has no such tail.
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number) + ",,7,2," + PHONE, call.getDataString());
        // After the call, NotificationService must be the next service started.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void currentLocationIsFoundAndGeocodedIntoTheRequest() throws Exception {
        registeredProfile(PHONE, VIN);
        // The shadow geocoder returns this place for any coordinates, so the fix below matches it
        // only because the test uses the same values.
        Places.known.add(place("200 Oak Ave", "Peoria", "IL", "61602", 40.69, -89.59));
        VehicleLocationActivity location = vehicleLocation();
        useMyCurrentLocation(location);
        // locationFix blocks until the progress dialog closes, so the address is in place before
        // Call for service.
        locationFix(40.69, -89.59);
        callForService(next(location, RoadAssistanceActivity.class));

        JSONObject where = posted("SAVE_RSA_DTA").getJSONObject("Body").getJSONObject("DisablementLocation");
        assertEquals("200 Oak Ave", where.getJSONObject("Address").getString("StreetAddress1"));
        assertEquals("Peoria", where.getJSONObject("Address").getString("City"));
        // The coordinates are doubles read back from JSON, compared within 1e-9.
        assertEquals(40.69, where.getJSONObject("GeographicCoordinates").getDouble("Latitude"), 1e-9);
        assertEquals(-89.59, where.getJSONObject("GeographicCoordinates").getDouble("Longitude"), 1e-9);
    }

    @Test
    public void currentLocationIsLookedUpOffTheMainThread() throws Exception {
        registeredProfile(PHONE, VIN);
        Places.known.add(place("200 Oak Ave", "Peoria", "IL", "61602", 40.69, -89.59));
        useMyCurrentLocation(vehicleLocation());
        locationFix(40.69, -89.59);
        // Places.lookedUpOn records the thread of the last getFromLocation, which must not be the
        // main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), Places.lookedUpOn);
    }

    /**
     * Places.known is left empty (forgetPlaces clears it around each test), so the lookup finds
     * nothing.
     */
    @Test
    public void currentLocationWithNoAddressFoundClosesTheProgressAndShowsTheError() throws Exception {
        registeredProfile(PHONE, VIN);
        VehicleLocationActivity location = vehicleLocation();
        Dialog finding = useMyCurrentLocation(location);
        assertTrue(finding.isShowing());
        locationFix(40.69, -89.59);

        // The progress dialog must close even when no address is found, not just on success.
        assertFalse(finding.isShowing());
        assertEquals(app.getString(R.string.server_error), dialogMessage());
    }

    @Test
    public void newAddressIsRefusedWithABadZipThenSent() throws Exception {
        registeredProfile(PHONE, VIN);
        VehicleLocationActivity location = vehicleLocation();
        NewAddressActivity form = newAddressForm(location);
        // The zip "616" has three digits and is refused with zip_error; the form stays open.
        enterAddress(form, "9 Elm St", "Peoria", "IL", "616");
        assertEquals(app.getString(R.string.zip_error), dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // type moves focus off the current field so the form writes the value; tapNext resends
        // without picking the state again.
        type(form, "Zip", "61602");
        tapNext(form);
        callForService(next(form, RoadAssistanceActivity.class));

        JSONObject address = posted("SAVE_RSA_DTA").getJSONObject("Body")
                .getJSONObject("DisablementLocation").getJSONObject("Address");
        assertEquals("9 Elm St", address.getString("StreetAddress1"));
        assertEquals("IL", address.getString("State"));
        assertEquals("61602", address.getString("Zip"));
    }

    @Test
    public void theVehicleChosenAmongSeveralIsSent() throws Exception {
        // With two vehicles, the safe-location button leads to SelectVehicleActivity first;
        // vehicleLocation, with one vehicle, goes straight to DisableTypeActivity.
        registeredProfile(PHONE, VIN, VIN2);
        SafetyActitity safety = safety();
        safety.findViewById(R.id.ButtonIAmInSafeLocation).performClick();
        SelectVehicleActivity select = next(safety, SelectVehicleActivity.class);
        pickRow(select.findViewById(R.id.select_vehicle_list), "Car 2");
        VehicleLocationActivity location = flatTire(next(select, DisableTypeActivity.class));
        clickText(location, "Home");
        callForService(next(location, RoadAssistanceActivity.class));

        assertEquals(VIN2, posted("SAVE_RSA_DTA").getJSONObject("Body").getJSONObject("Vehicle").getString("Vin"));
    }

    @Test
    public void aMissingPhoneIsAskedForAndCheckedFirst() throws Exception {
        // An empty profile phone makes the safe-location button ask for one in a dialog before
        // anything else.
        registeredProfile("", VIN);
        SafetyActitity safety = safety();
        safety.findViewById(R.id.ButtonIAmInSafeLocation).performClick();
        answerPhoneDialog("555");
        // "555" is refused with lack_number, and nothing is saved; a second tap asks again.
        assertEquals(app.getString(R.string.lack_number), dialogMessage());
        safety.findViewById(R.id.ButtonIAmInSafeLocation).performClick();
        answerPhoneDialog(PHONE);

        next(safety, DisableTypeActivity.class);
        // The accepted number is written into the stored profile before the disablement types
        // open.
        assertEquals(PHONE, ProfileInfoProvider.getProfileInfoInstance(app).getPersonInfo().getPhone());
    }

    /**
     * The second click comes after the first request is under way; only one SAVE_RSA_DTA
     * requestJSON entry may appear in the RSAHttpHelper log.
     */
    @Test
    public void aSecondTapWhileTheRequestIsSentSendsNoSecondRequest() throws Exception {
        registeredProfile(PHONE, VIN);
        RoadAssistanceActivity road = roadAssistanceAtHome();
        tapCallForService(road);
        road.findViewById(R.id.callServiceBtn).performClick();
        // Any prompt from the second tap is answered too, so a second request, if one started,
        // would reach the log before the count.
        answerPermissionPrompt(road);
        // Waiting for the call means the first request's handling has finished before the log is
        // counted.
        nextStarted();

        assertEquals(1, ShadowLog.getLogsForTag("RSAHttpHelper").stream()
                .filter(item -> item.msg.startsWith("requestJSON=") && item.msg.contains("\"SAVE_RSA_DTA\"")).count());
    }

    @Test
    public void offlineCallForServiceOffersThePlainCall() throws Exception {
        registeredProfile(PHONE, VIN);
        RoadAssistanceActivity road = roadAssistanceAtHome();
        // The gateway stops only after the road screen is reached, so just the post fails.
        Gateway.stop();
        assertPlainCallOffered(road);
    }

    @Test
    public void refusedCallForServiceOffersThePlainCall() throws Exception {
        registeredProfile(PHONE, VIN);
        RoadAssistanceActivity road = roadAssistanceAtHome();
        // The refusing server answers on the gateway's port; stopping it in finally frees the port
        // even when an assertion fails.
        HttpServer refusing = refusingGateway();
        try {
            assertPlainCallOffered(road);
        } finally {
            refusing.stop(0);
        }
    }

    /** No vehicle chosen since the app started (no temporary VIN): the request's VIN is sent and kept. */
    @Test
    public void withNoVehicleChosenSinceStartTheRequestsVinIsKept() throws Exception {
        registeredProfile(PHONE, VIN);
        RSAUtils utils = new RSAUtils(app);
        postRoadsideRequest("Flat Tire",
                utils.getAddressJson(ProfileInfoProvider.getProfileInfoInstance(app).getHomeAddress()), null);
        assertEquals(VIN, posted("SAVE_RSA_DTA").getJSONObject("Body").getJSONObject("Vehicle").getString("Vin"));
        // The VIN sent is also stored under histroyProfile with the RSAUtils.Uuid key.
        assertEquals(VIN, SharePreferencesHelper.getDataString(app, "histroyProfile", RSAUtils.Uuid, ""));
    }

    /** A chain's option whose icon has no drawable still shows; one naming no question of it ends it. */
    @Test
    public void anOptionLeavingTheChainEndsTheQuestions() {
        // A bare Activity hosts the layout that QuestionListTool fills with the option views.
        Activity screen = show(Activity.class, null).get();
        LinearLayout layout = new LinearLayout(screen);
        screen.setContentView(layout);
        List<String> stops = new ArrayList<String>();
        // The Yes option names 7Q2 as its next question, which the list does not hold, so choosing
        // it must end the chain.
        Question question = new Question("7Q1", "Is the road blocked?", false, Arrays.asList(
                new Option("Yes", "Yes", "option_blocked_default", "7Q2"),
                new Option("No", "No", "option_no_default", "SUCCESS")));
        new QuestionListTool(new ArrayList<Question>(Arrays.asList(question)), layout, screen,
                new QuestionListTool.ICallBack() {
                    @Override
                    public void onQuestionStop(List<Question> questions, String next) {
                        stops.add(next);
                    }

                    @Override
                    public void onQuestionStart() {
                    }
                });
        clickText(screen, "Yes");
        // onQuestionStop ran once, with the id of the question the option named.
        assertEquals(Arrays.asList("7Q2"), stops);
        // The chosen option's value is kept on the question as its result.
        assertEquals("Yes", question.getResult());
    }

    // --- steps ---

    /** Odometer 12345, Call for service with the permissions granted: the call started. */
    private Intent callForService(RoadAssistanceActivity road) throws Exception {
        tapCallForService(road);
        return nextStarted();
    }

    private void tapCallForService(RoadAssistanceActivity road) {
        ((EditText) road.findViewById(R.id.EditTextODOMETER)).setText("12345");
        road.findViewById(R.id.callServiceBtn).performClick();
        // Granting before answering the prompt makes the app see the permissions as given.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        answerPermissionPrompt(road);
    }

    /** The error dialog comes up, and its button dials the service number with no DTMF tail. */
    private void assertPlainCallOffered(RoadAssistanceActivity road) throws Exception {
        tapCallForService(road);
        // The error dialog appears only after the failed post returns, so the helper polls for it.
        waitFor(() -> dialog() != null);
        assertEquals(app.getString(R.string.response_error), dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The bare service number, with no digits appended.
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number), call.getDataString());
    }

    private void answerPhoneDialog(String phone) {
        // idle lets the dialog show before dialog() fetches it.
        idle();
        AlertDialog asked = dialog();
        ((EditText) shadowOf(asked).getView()).setText(phone);
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the list row labelled with the text. */
    private static void pickRow(ListView list, String text) {
        // idle lets the ListView lay out its rows; only laid-out children are searched.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.listItem);
            if (text.contentEquals(label.getText())) {
                // Child index is relative to the first visible row: first visible 0 and a match at
                // child 1 give position 1.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails the test when no laid-out row carries the label.
        throw new AssertionError("no row " + text);
    }

    /** In place of the gateway: one that refuses every request (Success false, Body null). */
    private static HttpServer refusingGateway() throws Exception {
        // The real gateway is stopped first so its port is free to bind.
        Gateway.stop();
        // The port comes from the gateway.port system property, defaulting to 8787; a backlog of 0
        // lets the system choose.
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("gateway.port", 8787)), 0);
        server.createContext("/gateway", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The body is read to its end before replying.
            while (in.read() != -1) {
                // the request is not looked at
            }
            // Success false with a null Body; the HTTP status stays 200, so only the JSON reports
            // the refusal.
            byte[] reply = ("{\"Header\":{\"ResponseType\":\"SAVE_RSA_DTA\",\"Success\":false,"
                    + "\"ErrorDescription\":\"refused\"},\"Body\":null}").getBytes("UTF-8");
            // The declared length is the reply's exact byte count.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            // Closing the response body ends the exchange.
            out.close();
        });
        server.start();
        // Returned so the caller can stop it.
        return server;
    }
}
