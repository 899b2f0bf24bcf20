// Stand-in for the mobile gateway the app posts all its server traffic to; own code.
package gateway;

import com.google.android.gcm.PushServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's JSON requests at /gateway from what it is sent and what it keeps in memory.
 * Requests are told apart by Header.RequestType (and Header.RequestService for APP_SVC); the
 * device is Header.MobileDeviceID. Settings are system properties: gateway.host (127.0.0.1),
 * gateway.port (8787), gateway.minVersion (1.0, read on each version check), gateway.eta (ETA in
 * minutes given at dispatch, 30), gateway.pushInterval (seconds from a case's saving, or from
 * each fetch of its events, to the push that tells the device's submitted token its next event is
 * due, 60) and gateway.providers (the roster file; by default stubs/gateway/providers.json under
 * the working directory, else providers.json beside this class). {@link #stop()} drops everything
 * kept, pushes not yet sent among it.
 */
public final class Gateway implements HttpHandler {

    private static Gateway sRunning;

    private final HttpServer mServer;
    private final JSONArray mProviders;
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Set<String> mTermsAccepted = new HashSet<String>();
    private final Map<String, JSONObject> mRegistrations = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> mTokens = new HashMap<String, JSONObject>();
    /** Saved cases, oldest first. */
    private final List<Case> mCases = new ArrayList<Case>();
    private final ScheduledExecutorService mPushes = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gateway-push");
        t.setDaemon(true);
        return t;
    });
    private long mLastId = 1000;

    /** A roadside case as SAVE_RSA_DTA sent it, and how far its service has got. */
    private static final class Case {
        String device;
        JSONObject body;
        String transactionId;
        /** The next event to give: 0 dispatched, 1 ETA update, 2 arrival check, 3 closed. */
        int nextEvent;
        long dispatchedAt;
    }

    private Gateway(HttpServer server, JSONArray providers) {
        mServer = server;
        mProviders = providers;
    }

    /**
     * Starts the gateway unless it is already running.
     */
    public static synchronized void start() throws IOException {
        if (sRunning != null) {
            return;
        }
        String host = System.getProperty("gateway.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("gateway.port", "8787"));
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        Gateway gateway = new Gateway(server, readProviders());
        server.createContext("/gateway", gateway);
        server.start();
        sRunning = gateway;
    }

    /**
     * Stops the gateway, if running, and forgets what it kept.
     */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mPushes.shutdownNow();
            sRunning = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Gateway on http://" + System.getProperty("gateway.host", "127.0.0.1")
                + ":" + System.getProperty("gateway.port", "8787") + "/gateway");
    }

    private static JSONArray readProviders() throws IOException {
        String path = System.getProperty("gateway.providers", "stubs/gateway/providers.json");
        InputStream in = new File(path).isFile() ? new FileInputStream(path)
                : Gateway.class.getResourceAsStream("providers.json");
        if (in == null) {
            throw new IOException("no provider roster at " + path);
        }
        try {
            return new JSONArray(new String(readAll(in), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException("bad provider roster", e);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject request;
        try {
            request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        } catch (JSONException e) {
            // Not JSON: answered as a request of no known type.
            request = new JSONObject();
        }
        byte[] bytes;
        try {
            bytes = answer(request).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        JSONObject header = request.optJSONObject("Header");
        if (header == null) {
            header = new JSONObject();
        }
        JSONObject body = request.optJSONObject("Body");
        if (body == null) {
            body = new JSONObject();
        }
        String type = text(header, "RequestType");
        String device = text(header, "MobileDeviceID");
        if ("APP_SVC".equals(type)) {
            String service = text(header, "RequestService");
            if ("CheckVersion".equals(service)) {
                String version = text(body.optJSONObject("SubRequest"), "Version");
                boolean forced = isOlder(version, System.getProperty("gateway.minVersion", "1.0"));
                return ok(header, new JSONObject().put("ServiceResponse", new JSONObject()
                        .put("VersionUpdateInfo", new JSONObject().put("IsForcedUpdate", forced))));
            }
            if ("LegalTermsAccepted".equals(service)) {
                boolean accepted = body.optJSONObject("SubRequest") != null
                        && body.getJSONObject("SubRequest").optBoolean("Accepted");
                if (accepted) {
                    mTermsAccepted.add(device);
                }
                return ok(header, new JSONObject().put("ServiceResponse",
                        new JSONObject().put("Accepted", accepted)));
            }
            return error(header, "Unknown service " + service);
        }
        if ("APP_REG".equals(type)) {
            JSONObject subscriber = body.optJSONObject("Subscriber");
            JSONObject vehicle = body.optJSONObject("Vehicle");
            if (subscriber == null || vehicle == null || text(subscriber, "PhoneNumber").length() == 0
                    || text(vehicle, "Vin").length() == 0) {
                return error(header, "Subscriber phone number and vehicle VIN are required");
            }
            String registrationId = nextId();
            mRegistrations.put(device, new JSONObject(body.toString()).put("RegistrationId", registrationId));
            return ok(header, new JSONObject().put("RegistrationId", registrationId));
        }
        if ("REG_DEVTKN_PUSH".equals(type)) {
            boolean submitted = text(body, "DeviceToken").length() > 0
                    && text(body, "DevicePhoneNumber").length() > 0;
            if (submitted) {
                mTokens.put(device, body);
            }
            return ok(header, new JSONObject().put("Submitted", submitted));
        }
        if ("SAVE_RSA_DTA".equals(type)) {
            if (text(body, "RSACallUniqueID").length() == 0) {
                return error(header, "RSACallUniqueID is required");
            }
            Case c = new Case();
            c.device = device;
            c.body = body;
            c.transactionId = nextId();
            mCases.add(c);
            pushEventDue(c);
            return ok(header, new JSONObject().put("TransactionId", c.transactionId));
        }
        if ("GET_NTFCTN_DTA".equals(type)) {
            for (int i = mCases.size() - 1; i >= 0; i--) {
                Case c = mCases.get(i);
                if (c.device.equals(device) && c.nextEvent < 3) {
                    JSONObject event = nextEvent(c);
                    pushEventDue(c);
                    return ok(header, event);
                }
            }
            return ok(header, JSONObject.NULL);
        }
        if ("GEOCD".equals(type)) {
            return ok(header, new JSONObject().put("Coordinates", coordinatesOf(body.optJSONObject("Address"))));
        }
        return error(header, "Unknown request type " + type);
    }

    /**
     * Gives the case's next service event and moves it on; the ETA halves at the update and is 0
     * at the arrival check.
     */
    private JSONObject nextEvent(Case c) throws JSONException {
        int event = c.nextEvent++;
        if (event == 0) {
            c.dispatchedAt = System.currentTimeMillis();
        }
        int eta = Integer.parseInt(System.getProperty("gateway.eta", "30"));
        eta = event == 0 ? eta : event == 1 ? (eta + 1) / 2 : 0;
        JSONObject reason = c.body.optJSONObject("CallReason");
        String serviceName = text(reason, "CallReasonName");
        JSONObject service = new JSONObject()
                .put("ServiceName", serviceName)
                .put("TimeOfDispatch", "/Date(" + c.dispatchedAt + "+0000)/")
                .put("EstimatedTimeOfArrivalInMinutes", eta);
        return new JSONObject()
                .put("NotificationEventType", event)
                .put("RSACallUniqueID", text(c.body, "RSACallUniqueID"))
                .put("Vin", text(c.body.optJSONObject("Vehicle"), "Vin"))
                .put("CustomerReferenceNumber", c.transactionId)
                .put("ServiceType", serviceName)
                .put("Service", service)
                .put("ServiceProvider", providerFor(c));
    }

    /**
     * While the case has events left, pushes to its device's submitted token, after
     * gateway.pushInterval seconds, that the next one is due.
     */
    private void pushEventDue(Case c) {
        JSONObject token = mTokens.get(c.device);
        if (token == null || c.nextEvent >= 3) {
            return;
        }
        String to = text(token, "DeviceToken");
        String message = "Case " + c.transactionId + ": service event " + c.nextEvent;
        mPushes.schedule(() -> PushServer.send(to, message),
                Long.parseLong(System.getProperty("gateway.pushInterval", "60")), TimeUnit.SECONDS);
    }

    /**
     * The first provider in the case's state, else one by the case's turn.
     */
    private JSONObject providerFor(Case c) {
        JSONObject location = c.body.optJSONObject("DisablementLocation");
        String state = text(location == null ? null : location.optJSONObject("Address"), "State");
        for (int i = 0; i < mProviders.length(); i++) {
            JSONObject provider = mProviders.optJSONObject(i);
            if (state.length() > 0 && state.equalsIgnoreCase(text(provider, "State"))) {
                return provider;
            }
        }
        return mProviders.optJSONObject(mCases.indexOf(c) % mProviders.length());
    }

    /**
     * The coordinates kept with the latest case at this address, else JSON null.
     */
    private Object coordinatesOf(JSONObject address) {
        for (int i = mCases.size() - 1; i >= 0 && address != null; i--) {
            JSONObject location = mCases.get(i).body.optJSONObject("DisablementLocation");
            if (location == null || !sameAddress(address, location.optJSONObject("Address"))) {
                continue;
            }
            JSONObject point = location.optJSONObject("GeographicCoordinates");
            if (point != null && (point.optDouble("Latitude", 0) != 0 || point.optDouble("Longitude", 0) != 0)) {
                return point;
            }
        }
        return JSONObject.NULL;
    }

    private static boolean sameAddress(JSONObject a, JSONObject b) {
        if (b == null) {
            return false;
        }
        for (String key : new String[] {"StreetAddress1", "City", "State", "Zip"}) {
            if (!text(a, key).equalsIgnoreCase(text(b, key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when dotted version a is below b; a missing or non-numeric part counts as 0.
     */
    private static boolean isOlder(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The trimmed text of a key, "" when the object or value is missing or JSON null.
     */
    private static String text(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        return v == null || JSONObject.NULL.equals(v) ? "" : v.toString().trim();
    }

    private String nextId() {
        return String.valueOf(++mLastId);
    }

    /**
     * The reply header: the request type (and service) echoed, the device's session id.
     */
    private JSONObject replyHeader(JSONObject header, boolean success) throws JSONException {
        String device = text(header, "MobileDeviceID");
        String session = mSessions.get(device);
        if (session == null) {
            session = UUID.randomUUID().toString();
            mSessions.put(device, session);
        }
        JSONObject reply = new JSONObject()
                .put("ResponseType", text(header, "RequestType"))
                .put("SessionID", session)
                .put("Success", success);
        if ("APP_SVC".equals(text(header, "RequestType"))) {
            reply.put("ResponseService", text(header, "RequestService"));
        }
        return reply;
    }

    private JSONObject ok(JSONObject header, Object body) throws JSONException {
        return new JSONObject().put("Header", replyHeader(header, true)).put("Body", body);
    }

    /**
     * A refusal: Success false with ErrorDescription, and a JSON null Body, which every screen
     * takes as an error.
     */
    private JSONObject error(JSONObject header, String description) throws JSONException {
        JSONObject reply = replyHeader(header, false).put("ErrorDescription", description);
        return new JSONObject().put("Header", reply).put("Body", JSONObject.NULL);
    }
}
