/*
 * Checks the model rules the screens rely on, without driving the UI. It covers question chains in
 * the raw XML files, profile form rows against model properties, and ProfileInfoProvider
 * persistence and validation. It also covers the header and body of request JSON, address
 * validation, the call-request history store and the coordinates cache. Persistence is shown by
 * building a fresh ProfileInfoProvider on the same app after writing and reading the values back
 * from it.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.AddtionalAddress;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.CoordinatesProvider;
import com.zalroria.rsa.models.DisableType;
import com.zalroria.rsa.models.Option;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.ProfileItem;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.models.RSAObject;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.XmlParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/** The model rules the jobs rest on (com.zalroria.rsa.models and the raw files). */
public class ModelRulesTest extends AppTestSupport {

    /** J6/J9: every disable type's chain starts at its first question and every next resolves. */
    @Test
    public void rawQuestionFilesHoldTogether() throws Exception {
        // Disable types and all questions come from separate raw resources. The chain of each type
        // is then selected from the shared question list.
        List<DisableType> types = XmlParser.getDisableType(app.getResources().openRawResource(R.raw.disable_type));
        List<Question> questions = XmlParser.parseXml(app.getResources().openRawResource(R.raw.question_list));
        assertFalse(types.isEmpty());
        for (DisableType type : types) {
            // Every type needs a call reason name; the type is the failure message.
            assertFalse(type.getType(), type.getCallReasonName().isEmpty());
            // A type whose first question is END has no chain to check.
            if ("END".equals(type.getQuestion())) {
                continue;
            }
            // DisableReasonActivity's chain: the ids holding the first question's "<n>Q".
            String tag = type.getQuestion().replaceAll("^(\\d+Q)\\d+$", "$1");
            List<Question> chain = new ArrayList<Question>();
            for (Question q : questions) {
                if (q.getId().contains(tag)) {
                    chain.add(q);
                }
            }
            assertFalse(type.getType(), chain.isEmpty());
            // The first collected question, in file order, must be the type's own first question.
            assertEquals(type.getType(), type.getQuestion(), chain.get(0).getId());
            assertChainResolves(chain, "SUCCESS", "END");
        }
        List<Question> confirmation = XmlParser.parseXml(
                app.getResources().openRawResource(R.raw.question_list_confirmation));
        assertFalse(confirmation.isEmpty());
        // The confirmation list is checked as one chain, which may also end at
        // SERVICE_NOT_ARRIVED.
        assertChainResolves(confirmation, "SUCCESS", "END", "SERVICE_NOT_ARRIVED");
    }

    private void assertChainResolves(List<Question> chain, String... stops) {
        // Allowed targets are the stop words plus every id in this chain. An option pointing into
        // another type's chain fails.
        Set<String> targets = new HashSet<String>(Arrays.asList(stops));
        for (Question q : chain) {
            targets.add(q.getId());
        }
        for (Question q : chain) {
            assertFalse(q.getId() + " has no options", q.getOptions().isEmpty());
            assertFalse(q.getId() + " has no text", q.getQuestion().isEmpty());
            for (Option o : q.getOptions()) {
                // The message shows the broken link as "id -> next".
                assertTrue(q.getId() + " -> " + o.getNext(), targets.contains(o.getNext()));
                assertFalse(q.getId() + " option value", o.getValue().isEmpty());
                // QuestionListTool swaps the icon's last "_" part for default/black/selected.
                for (String state : new String[] {"default", "black", "selected"}) {
                    // Example: "tow_default" becomes "tow_black". A name with no "_" is replaced
                    // whole by the state.
                    String icon = o.getIcon().replaceAll("[^_]+$", state);
                    // getIdentifier returns 0 when no drawable of that name exists, so each of the
                    // three icon states must be bundled.
                    assertNotEquals(icon, 0, app.getResources().getIdentifier(icon, "drawable", app.getPackageName()));
                }
            }
        }
    }

    /** J4: each form row of profile_elements edits a property its model has. */
    @Test
    public void profileFormRowsNameModelProperties() throws Exception {
        // Sections are keyed by name; only "address" and "vehicle" are checked here.
        Map<String, ArrayList<ProfileItem>> sections = XmlParser.parseProfileUIXML(
                app.getResources().openRawResource(R.raw.profile_elements));
        assertRowsEdit(sections.get("address"), new Address("Home"));
        assertRowsEdit(sections.get("vehicle"), new Vehicle());
    }

    private void assertRowsEdit(List<ProfileItem> rows, RSAObject model) throws Exception {
        assertFalse(rows.isEmpty());
        for (ProfileItem row : rows) {
            assertTrue(row.getName(), row.getMaxlength() > 0);
            // Writing and reading "12" back through the row's value tag proves that the tag names
            // a property the model stores and returns as the same string.
            model.setProperty(row.getValueTag(), "12");
            assertEquals(row.getValueTag(), "12", model.getProperty(row.getValueTag()));
        }
    }

    /** J4/J5: a stored profile with vehicles comes back whole through toJSON and parseJSON. */
    @Test
    public void storedProfileReloads() throws Exception {
        ProfileInfoProvider stored = new ProfileInfoProvider(app);
        // Each saveProfileItemData persists at once, since the fresh provider built below reads
        // the values back.
        stored.saveProfileItemData(stored.getPersonInfo(), "FirstName", "Ada");
        stored.saveProfileItemData(stored.getPersonInfo(), "Phone", "5551234567");
        stored.saveProfileItemData(stored.getHomeAddress(), "Street", "1 Main St");
        stored.saveProfileItemData(stored.getHomeAddress(), "Zip", "94105");
        stored.saveProfileItemData(stored.getAdditionalAddress(), "City", "Austin");
        stored.addVehicle(vehicle("JH4KA7561PC008269", 2019, "Red"));
        stored.addVehicle(vehicle("1HGCM82633A004352", 2003, null));
        // Replaces the vehicle at index 1, found by its old VIN ending 352, with one ending 353
        // (2004, Blue). The reload still holds two vehicles, so this is a replacement, not an
        // addition.
        stored.updateVehicle(1, vehicle("1HGCM82633A004353", 2004, "Blue"), "1HGCM82633A004352");

        ProfileInfoProvider reloaded = new ProfileInfoProvider(app);
        assertEquals("Ada", reloaded.getPersonInfo().getFirstName());
        assertEquals("5551234567", reloaded.getPersonInfo().getPhone());
        assertEquals("1 Main St", reloaded.getHomeAddress().getStreet());
        assertEquals("94105", reloaded.getHomeAddress().getZip());
        assertEquals("Austin", reloaded.getAdditionalAddress().getCity());
        // The additional address reports type "Other" although no type was set.
        assertEquals("Other", reloaded.getAdditionalAddress().getType());
        assertEquals(2, reloaded.getVehicles().size());
        // Vehicles are keyed by VIN because their order is not asserted.
        Map<String, Vehicle> byVin = new HashMap<String, Vehicle>();
        for (Vehicle v : reloaded.getVehicles()) {
            byVin.put(v.getVin(), v);
        }
        assertEquals(2019, byVin.get("JH4KA7561PC008269").getYear());
        assertEquals("Red", byVin.get("JH4KA7561PC008269").getColor());
        assertEquals("Blue", byVin.get("1HGCM82633A004353").getColor());
        // "Brisk" is the model the vehicle helper sets on every vehicle.
        assertEquals("Brisk", byVin.get("1HGCM82633A004353").getModel());
        assertTrue(reloaded.checkVehicle(byVin.get("JH4KA7561PC008269")));

        reloaded.removeVehicle("JH4KA7561PC008269");
        // Removal persists too: a fresh provider sees one vehicle.
        assertEquals(1, new ProfileInfoProvider(app).getVehicles().size());
    }

    /** J4: a vehicle edited through saveProfileItemData keeps the edit when the store is reloaded. */
    @Test
    public void vehicleEditIsKept() throws Exception {
        ProfileInfoProvider provider = new ProfileInfoProvider(app);
        provider.addVehicle(vehicle("JH4KA7561PC008269", 2019, "Red"));
        // The edit goes through the vehicle object that getVehicles returns, and the fresh
        // provider on the next lines shows it was stored.
        provider.saveProfileItemData(provider.getVehicles().get(0), "Color", "Blue");
        assertEquals("Blue", provider.getVehicles().get(0).getColor());
        assertEquals("Blue", new ProfileInfoProvider(app).getVehicles().get(0).getColor());
    }

    /** J4: with no vehicle, the checks name the missing VIN and the register request is still built. */
    @Test
    public void noVehicleIsReported() throws Exception {
        ProfileInfoProvider provider = new ProfileInfoProvider(app);
        // checkRequiredFiled returns a string resource id, here the one naming both the missing
        // number and the missing VIN.
        assertEquals(R.string.lack_number_VIN, provider.checkRequiredFiled());
        // Only VIN is listed although no address is filled, since a wholly empty address is valid
        // (see addressRules).
        assertEquals("Please enter valid information for the following:\n. VIN\n", provider.checkAddressFiled());
        // Without a vehicle the register request is still built, with JSON null as the VIN.
        assertEquals(JSONObject.NULL, provider.generateRegisterRequest().getJSONObject("Vehicle").get("Vin"));
    }

    /** J4: every empty additional address is dropped, wherever it stands. */
    @Test
    public void emptyAdditionalAddressesAreDropped() {
        ProfileInfoProvider provider = new ProfileInfoProvider(app);
        provider.addNewAddress();
        provider.addNewAddress();
        // After two additions there are five locations. Only the fifth (index 4) gets a city.
        provider.getLocations().get(4).setCity("Austin");
        provider.refreshNewAddressVisible();
        // Five minus the two empty added entries leaves three, with Austin moved from index 4 to
        // index 2.
        assertEquals(3, provider.getLocationsCount());
        assertEquals("Austin", provider.getLocations().get(2).getCity());
    }

    /**
     * Fixed make and model, so tests can assert them after a reload.
     */
    private static Vehicle vehicle(String vin, int year, String color) {
        Vehicle v = new Vehicle();
        v.setVin(vin);
        v.setYear(year);
        v.setColor(color);
        v.setMake("Orlova");
        v.setModel("Brisk");
        return v;
    }

    /** Every request: Header with the Constants.RequestHeader keys and its RequestType, and Body. */
    @Test
    public void requestJsonCarriesHeaderAndBody() throws Exception {
        // Granting phone-state access and setting a device id makes the header's MobileDeviceID
        // the value asserted below.
        grant(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The header's RegistrationID and Vin, asserted below, come from this shared instance's
        // data.
        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(app);
        provider.addVehicle(vehicle("JH4KA7561PC008269", 2019, "Red"));
        provider.setRegistrationId("1001");

        RSARequestJSONObject request = new RSARequestJSONObject();
        request.setHeader(new RequestHeader(app, "SAVE_RSA_DTA", "KEY"));
        request.setBody(new JSONObject().put("RSACallUniqueID", "u1"));
        JSONObject json = request.toJSON();
        JSONObject header = json.getJSONObject("Header");
        // Each public field of Constants.RequestHeader is read by reflection. Its static string
        // value is a header key that must be present; AuthTokenValue is the only field exempted.
        for (Field key : Constants.RequestHeader.class.getFields()) {
            if (!"AuthTokenValue".equals(key.getName())) {
                assertTrue(key.getName(), header.has((String) key.get(null)));
            }
        }
        assertEquals("SAVE_RSA_DTA", header.getString("RequestType"));
        assertEquals("KEY", header.getString("ApplicationKey"));
        assertEquals("356938035643809", header.getString("MobileDeviceID"));
        assertEquals("1001", header.getString("RegistrationID"));
        assertEquals("JH4KA7561PC008269", header.getString("Vin"));
        assertEquals("u1", json.getJSONObject("Body").getString("RSACallUniqueID"));
        // The same objects each time: what is changed after toJSON() is sent.
        request.toJSON().getJSONObject("Body").put("Odometer", "12000");
        assertEquals("12000", request.toJSON().getJSONObject("Body").getString("Odometer"));

        RSARequestJSONObject version = new RSARequestJSONObject();
        // Built without a request type, the header carries APP_SVC with RequestService
        // CheckVersion, as asserted below.
        version.setHeader(new RequestHeader(app, "KEY"));
        version.setBody(provider.checkVersionRequestBody("1.0"));
        JSONObject versionHeader = version.toJSON().getJSONObject("Header");
        assertEquals("APP_SVC", versionHeader.getString("RequestType"));
        assertEquals("CheckVersion", versionHeader.getString("RequestService"));
        assertEquals("1.0", version.toJSON().getJSONObject("Body").getJSONObject("SubRequest").getString("Version"));
    }

    /** J4/J6: an address is wholly empty or complete with a five-digit zip. */
    @Test
    public void addressRules() {
        Address home = new Address("Home");
        // A wholly empty address passes.
        assertEquals("", home.validRequired());
        home.setStreet("1 Main St");
        // Once any field is set, every other required field is listed, each prefixed with the
        // address type.
        assertEquals(". Home City\n. Home State\n. Home Zip\n", home.validRequired());
        home.setCity("Austin");
        home.setState("TX");
        // Four digits fail the zip rule; the five-digit "73301" below passes.
        home.setZip("7330");
        assertEquals(". Home Zip\n", home.validRequired());
        home.setZip("73301");
        assertEquals("", home.validRequired());

        Address other = new AddtionalAddress();
        assertEquals("", other.validFormat("Zip", "73301"));
        // A letter in the zip fails, and so does an empty zip, labelled with the "Other" type.
        assertEquals(". Other Zip\n", other.validFormat("Zip", "7330a"));
        assertEquals(". Other Zip\n", other.validFormat("Zip", ""));
    }

    /** J7/J8/J10: the history store gives new ids, updates in place and lists the records. */
    @Test
    public void callRequestHistoryIds() throws Exception {
        // A null id makes the store create and return a new one.
        String first = CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Service", "Tow"));
        String second = CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Service", "Lockout"));
        assertNotEquals(first, second);
        // Updating by id keeps that id, shown by ETA 15 read back under first.
        CallRequestProvider.updateCallRequest(app, new JSONObject().put("Service", "Tow").put("ETA", 15), first);
        String third = CallRequestProvider.saveCallRequest(app, null, new JSONObject().put("Service", "Other"));
        assertFalse(third.equals(first) || third.equals(second));

        // Maps each record id to its stored JSON string.
        Map<String, Object> history = historyRecords();
        assertEquals(3, history.size());
        assertEquals(15, new JSONObject((String) history.get(first)).getInt("ETA"));
        assertEquals("Lockout", new JSONObject((String) history.get(second)).getString("Service"));
    }

    /** J11: a geocode result is found again by the same address JSON, and only by it. */
    @Test
    public void coordinatesCache() throws Exception {
        String address = new JSONObject().put("StreetAddress1", "1 Main St").put("City", "Austin")
                .put("State", "TX").put("Zip", "73301").toString();
        // A miss returns an empty string, not null.
        assertEquals("", CoordinatesProvider.getCoordinate(app, address));
        CoordinatesProvider.saveCoordinate(app, address, new JSONObject().put("Coordinates",
                new JSONObject().put("Latitude", 30.26).put("Longitude", -97.74)));
        JSONObject cached = new JSONObject(CoordinatesProvider.getCoordinate(app, address));
        assertEquals(30.26, cached.getJSONObject("Coordinates").getDouble("Latitude"), 1e-9);
        // The cache key is the exact address JSON, so a one-digit change in the zip misses.
        assertEquals("", CoordinatesProvider.getCoordinate(app, address.replace("73301", "73302")));
    }
}
