/*
 * Stand-in for the trip API server that the vessel client calls at https://<serverurl>/ShiplogAPI/...
 * (ServerConnection and Utils). It is not the real server: it keeps the trips of a data file
 * (trips.json beside this file) in memory, changes them on the client's packets and requests, and
 * answers every read from that state.
 *
 * Start: java tripserver.TripServer <port> <data file> <key store> <key store password>
 * The key store is a PKCS12 file made with the JDK's keytool, holding one key whose certificate
 * names localhost (CN and SAN); the key has the same password as the store. The server listens on
 * 127.0.0.1 only.
 *
 * The JDK's HttpsServer writes every header name as "Etag", while the client looks for exactly
 * "ETag", so this server speaks plain HTTP/1.1 over an SSLServerSocket instead: one request per
 * connection, answered with "Connection: close".
 *
 * Data file: the trip API's own JSON keys. "trips" holds trips in the shape the client reads
 * (service_name, id "admin-run-line-trip-direction", public_line_no, stops with stop_name,
 * scheduled_arrival, scheduled_departure, ...); missing flags are false and missing values null. A
 * time is written "<day> HH:mm", day being yesterday, today or tomorrow, optionally with +N or -N
 * days (e.g. "today-3 08:30"), so one file works any day. Trips with is_finished and a vessel are
 * the history of that vessel; a cancelled trip names the vessel that cancelled it in cancelled_by;
 * adr_list entries hold strings only. Beside the trips: "vessels" (mmsi, name, regsystem for
 * ProxyAPI), "users" and "sessions" (the XML element names of GetTrafficUsers and GetUserSession),
 * "services" (GetLinesAndQuays), "templates" (1076), "deviations" (the XML element names of
 * GetPublicTransportationDeviationRegistrations) and "content_version" (1029).
 *
 * State: activation (1067, 1100, 1120) queues the trips for the vessel, and the vessel's earliest
 * queued trip becomes active whenever it has no active trip. Log-off (1089), SetTripsCancelledForDate
 * and PostCancelPublicTransportationTrip cancel trips. The server keeps no clock: a trip is finished
 * only in the data file or through UpdatePublicTransportationTrip, and a trip whose first departure
 * has passed while it is neither finished, active nor cancelled is a non-run trip. Reduced capacity
 * (1097) and long wait (1098) are cleared by an empty reason or one that starts with "Ikke "
 * ("Ikke redusert kapasitet" is what setDangerousGoods sends for no reduction).
 */
package tripserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TripServer {

    private static final String A = "yyyy-MM-dd'T'HH:mm", B = "yyyy-MM-dd'T'HH:mm:ss", C = "yyyy-MM-dd'T'HH:mm.ss.SSS", D = "yyyy-MM-dd";
    private static final Pattern RELATIVE = Pattern.compile("(yesterday|today|tomorrow)([+-]\\d+)? (\\d{1,2}):(\\d{2})");
    private static final String[] FLAGS = {"is_active", "is_queued", "is_finished", "is_cancelled", "is_cancelled_by_third_party",
        "is_reduced_capacity", "is_long_wait", "is_self_created", "is_auto_activated", "is_post_created"};
    private static final String[] STOP_TIMES = {"scheduled_arrival", "scheduled_departure", "estimated_arrival", "estimated_departure",
        "actual_arrival", "actual_departure", "time_of_registration"};
    // UpdatePublicTransportationTrip: XML element, JSON key, type (s string, n integer, d decimal, b boolean, t time B, c time C)
    private static final String[][] TRIP_XML = {{"PublicLineNo", "public_line_no", "s"}, {"Vessel", "vessel", "n"},
        {"LoggedOnTime", "logged_on_time", "c"}, {"LoggedOffTime", "logged_off_time", "c"}, {"Distance", "distance", "d"},
        {"AverageSpeed", "average_speed", "d"}, {"IsSelfCreated", "is_self_created", "b"}, {"SelfCreatedReason", "self_created_reason", "n"},
        {"IsAutoActivated", "is_auto_activated", "b"}, {"IsReducedCapacity", "is_reduced_capacity", "b"},
        {"ReducedCapacityReason", "reduced_capacity_reason", "s"}, {"IsLongWait", "is_long_wait", "b"}, {"LongWaitReason", "long_wait_reason", "s"}};
    private static final String[][] STOP_XML = {{"StopName", "stop_name", "s"}, {"PublicStopName", "public_stop_name", "s"},
        {"ScheduledArrival", "scheduled_arrival", "t"}, {"ActualArrival", "actual_arrival", "t"}, {"SignalArrival", "signal_arrival", "b"},
        {"ScheduledDeparture", "scheduled_departure", "t"}, {"ActualDeparture", "actual_departure", "t"}, {"SignalDeparture", "signal_departure", "b"},
        {"IsStopCancelled", "is_stop_cancelled", "b"}, {"StopCancelReason", "stop_cancel_reason", "s"}, {"Passengers", "passengers", "n"},
        {"Crew", "crew", "n"}, {"Vehicles", "vehicles_left_at_bay", "n"}, {"VehiclesOnboard", "vehicles_on_board", "n"},
        {"TimeOfRegistration", "time_of_registration", "t"}};
    private static final String[][] ADR_XML = {{"UN", "un", "s"}, {"Class", "class", "s"}, {"IsReducedCapacity", "reduced_capacity", "s"},
        {"LocationOnDeck", "location_on_deck", "s"}, {"Amount", "amount", "s"}};

    private final JSONObject data;
    private final JSONArray trips;
    private final Map<String, List<String[]>> registrations = new HashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tripserver");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket socket;
    private int selfCreated = 0;

    public static void main(String[] args) throws Exception {
        int port = new TripServer(new File(args[1])).start(Integer.parseInt(args[0]), new File(args[2]), args[3]);
        System.out.println("[INFO] Trip server listening on https://localhost:" + port + "/ShiplogAPI/");
        Thread.currentThread().join();
    }

    public TripServer(File dataFile) throws Exception {
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), UTF_8)) {
            data = (JSONObject) times(new JSONParser().parse(r));
        }
        trips = array(data, "trips");
        for (Object t : trips) {
            defaults((JSONObject) t);
        }
    }

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one) and returns the port.
     */
    public int start(int port, File keyStore, String password) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keyStore, password.toCharArray()), password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        socket = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    workers.execute(() -> serve(s));
                } catch (IOException e) {
                    // a failed accept is skipped
                }
            }
        });
        return socket.getLocalPort();
    }

    /**
     * The trip of the service with the id "admin-run-line-trip-direction" whose first departure is on
     * the day (yyyy-MM-dd), as the server holds it (times in epoch milliseconds).
     */
    public synchronized JSONObject getTrip(String service, String id, String day) {
        return find(service, id, day);
    }

    /**
     * Everything the server holds: the data file's content with the trips in their current state.
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * The bodies of the PUT requests received at the endpoint (e.g. "AddFuelLevel"), split at '#'.
     */
    public synchronized List<String[]> getRegistrations(String endpoint) {
        return registrations.computeIfAbsent(endpoint, k -> new ArrayList<>());
    }

    private void serve(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String[] request = line(in).split(" ");
            if (request.length < 2) {
                return;
            }
            int length = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), UTF_8);
            String[] reply; // status, content type, body, extra header lines
            try {
                synchronized (this) {
                    reply = handle(request[0], request[1], body);
                }
            } catch (NoSuchElementException e) {
                reply = text(request[1].contains("/ProtocolInterface") ? 200 : 404, "NOK#NOT_FOUND");
            } catch (Exception e) {
                reply = text(400, "NOK#BAD_REQUEST " + e);
            }
            byte[] b = reply[2].getBytes(ISO_8859_1);
            out.write(("HTTP/1.1 " + reply[0] + (reply[0].equals("200") ? " OK" : reply[0].equals("304") ? " Not Modified" : " Error") + "\r\nContent-Type: " + reply[1]
                    + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n" + reply[3] + "\r\n").getBytes(ISO_8859_1));
            out.write(b);
        } catch (Exception e) {
            System.err.println("[WARNING] Trip server: " + e);
        }
    }

    private String[] handle(String method, String target, String body) throws Exception {
        int q = target.indexOf('?');
        String name = target.substring(0, q < 0 ? target.length() : q).replaceFirst("^/ShiplogAPI/", "");
        Map<String, String> p = new HashMap<>();
        for (String kv : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            p.put(kv.substring(0, Math.max(e, 0)), URLDecoder.decode(kv.substring(e + 1), ISO_8859_1));
        }
        String want = name.matches("ProtocolInterface|UpdatePublicTransportationTrip|AddPublicTransportationDeviationReport|SetTripsCancelledForDate")
                ? "POST" : name.startsWith("Add") ? "PUT" : "GET";
        if (!method.equals(want)) {
            return text(405, "NOK#METHOD");
        }
        long mmsi = p.containsKey("mmsi") ? Long.parseLong(p.get("mmsi")) : -1;
        switch (name) {
            case "ProtocolInterface":
                return text(200, packet(body.split("#", -1)));
            case "GetPublicTrasportationTrips": {
                String day = p.getOrDefault("date", today());
                JSONArray list = new JSONArray();
                for (JSONObject t : trips()) {
                    if ((day.equals(day(t)) || !p.containsKey("date") && is(t, "is_active")) && !("false".equals(p.get("showfinished")) && is(t, "is_finished"))
                            && wanted(t, p)) {
                        list.add(copy(t, "true".equals(p.get("showseconds")) ? B : A));
                    }
                }
                return json(object("trips", list), "");
            }
            case "GetPublicTransportationHistoryTrips": {
                long from = parse(B, p.getOrDefault("since", p.get("start"))), to = p.containsKey("end") ? parse(B, p.get("end")) : Long.MAX_VALUE;
                JSONArray list = new JSONArray();
                for (JSONObject t : history(mmsi, from, to)) {
                    list.add(copy(t, B));
                }
                return json(object("trips", list), "");
            }
            case "GetNonRunPublicTransportationTrips":
            case "GetCancelledPublicTransportationTrips": {
                boolean nonRun = name.startsWith("GetNonRun");
                long from = parse(A, p.get("start")), to = parse(A, p.get("end"));
                Element root = new Element("Trips");
                for (JSONObject t : trips()) {
                    boolean match = nonRun ? !is(t, "is_finished") && !is(t, "is_active") && !is(t, "is_cancelled") && wanted(t, p)
                            : is(t, "is_cancelled") && equal(t.get("cancelled_by"), p.get("vessel"));
                    if (match && start(t) >= from && start(t) <= to) {
                        Element trip = nonRun ? element("Trip", "ID", t.get("id"), "Comment", t.get("non_run_reason"), "PublicLineNumber", t.get("public_line_no"),
                                "ServiceName", t.get("service_name")) : element("Trip", "ID", t.get("id"), "Reason", t.get("cancelled_reason"));
                        Element stops = new Element("Stops");
                        for (Object o : array(t, "stops")) {
                            JSONObject s = (JSONObject) o;
                            stops.addContent(element("Stop", "Bay", s.get("stop_name"), "Arrival", format(A, s.get("scheduled_arrival")),
                                    "Departure", format(A, s.get("scheduled_departure"))));
                        }
                        root.addContent(trip.addContent(stops));
                    }
                }
                return xml(root);
            }
            case "GetPublicTransportationDeviationRegistrations": {
                long from = parse(A, p.get("start")), to = parse(A, p.get("end"));
                Element root = new Element("Messages");
                for (Object o : array(data, "deviations")) {
                    JSONObject m = new JSONObject((JSONObject) o);
                    long time = (Long) m.get("TimeStamp");
                    if (equal(m.get("VesselMMSI"), mmsi) && (!p.containsKey("type") || equal(m.get("MessageType"), p.get("type"))) && time >= from && time <= to) {
                        m.put("TimeStamp", format(C, time));
                        m.putIfAbsent("Reason", "");
                        root.addContent(element("Message", m));
                    }
                }
                return xml(root);
            }
            case "GetTrafficUsers": {
                Element root = new Element("Users");
                for (Object u : array(data, "users")) {
                    root.addContent(element("User", (JSONObject) u));
                }
                return xml(root);
            }
            case "GetUserSession": {
                Element root = new Element("UserSessions");
                for (Object o : array(data, "sessions")) {
                    JSONObject s = new JSONObject((JSONObject) o);
                    if (!"true".equals(p.get("active")) || s.get("End") == null) {
                        s.put("Start", format(B, s.get("Start")));
                        s.put("End", format(B, s.get("End")));
                        root.addContent(element("UserSession", s));
                    }
                }
                return xml(root);
            }
            case "SetUserSession": {
                boolean known = false;
                for (Object u : array(data, "users")) {
                    known |= equal(((JSONObject) u).get("Id"), p.get("user"));
                }
                if (!known) {
                    return xml(new Element("Result").setText("NOK"));
                }
                long start = parse(B, p.get("start"));
                Long end = p.containsKey("end") ? parse(B, p.get("end")) : null;
                JSONObject session = null;
                for (Object o : array(data, "sessions")) {
                    JSONObject s = (JSONObject) o;
                    if (equal(s.get("User"), p.get("user")) && equal(s.get("Vessel"), p.get("vessel")) && equal(s.get("Start"), start)) {
                        session = s;
                    }
                }
                if (session == null) {
                    session = object("User", p.get("user"), "Vessel", Long.parseLong(p.get("vessel")), "Start", start);
                    array(data, "sessions").add(session);
                }
                session.put("End", end);
                return xml(new Element("Result").setText("OK"));
            }
            case "PostCancelPublicTransportationTrip":
                cancel(find(p.get("service"), p.get("id"), p.get("date").substring(0, 10)), p.get("reason"), Long.parseLong(p.get("cancelledby")));
                return text(200, "OK");
            case "GetTripsPerDay": {
                TreeMap<String, Integer> days = new TreeMap<>();
                for (JSONObject t : history(mmsi, parse(A, p.get("start")), parse(A, p.get("end")))) {
                    days.merge(format(D, t.get("logged_on_time")), 1, Integer::sum);
                }
                Element root = new Element("Registrations");
                days.forEach((d, n) -> root.addContent(element("Registration", "Year", d.substring(0, 4), "Month", Integer.parseInt(d.substring(5, 7)),
                        "Day", Integer.parseInt(d.substring(8)), "Trips", n)));
                return xml(root);
            }
            case "GetCaptainsLog":
                return xml(captainsLog(mmsi, parse(A, p.get("start")), parse(A, p.get("end"))));
            case "GetLinesAndQuays":
                return json(object("services", array(data, "services")), "");
            case "ProxyAPI": {
                JSONObject vessel = null;
                for (Object v : array(data, "vessels")) {
                    vessel = equal(((JSONObject) v).get("mmsi"), mmsi) ? (JSONObject) v : vessel;
                }
                if (vessel == null) {
                    return text(404, "NOK#UNKNOWN_VESSEL");
                }
                String[] reply = json(object("content", object("regsystem", vessel.get("regsystem"))), "");
                String etag = Integer.toHexString(reply[2].hashCode());
                reply[3] = "ETag: \"" + etag + "\"\r\n";
                return etag.equals(p.get("etag")) ? new String[] {"304", "text/plain", "", ""} : reply;
            }
            case "UpdatePublicTransportationTrip": {
                Element x = parseXml(body);
                JSONObject trip = null;
                for (JSONObject t : trips()) {
                    if (equal(t.get("service_name"), x.getChildText("ServiceName")) && equal(t.get("id"), x.getChildText("ID"))
                            && equal(t.get("logged_on_time"), parse(C, x.getChildText("LoggedOnTime")))) {
                        trip = t;
                    }
                }
                if (trip == null) {
                    trip = object("service_name", x.getChildText("ServiceName"), "id", x.getChildText("ID"), "is_post_created", true, "is_finished", true);
                    trips.add(trip);
                }
                apply(trip, x, TRIP_XML);
                JSONArray adr = new JSONArray();
                for (Element e : x.getChild("ADRList").getChildren("ADR")) {
                    adr.add(apply(new JSONObject(), e, ADR_XML));
                }
                trip.put("adr_list", adr);
                JSONArray stops = array(trip, "stops");
                for (Element e : x.getChild("Stops").getChildren("Stop")) {
                    int index = Integer.parseInt(e.getChildText("Index"));
                    while (stops.size() <= index) {
                        stops.add(new JSONObject());
                    }
                    apply((JSONObject) stops.get(index), e, STOP_XML);
                }
                defaults(trip);
                return text(200, "OK#TRIP_UPDATED");
            }
            case "AddPublicTransportationDeviationReport": {
                Element x = parseXml(body);
                for (Object o : array(data, "deviations")) {
                    JSONObject m = (JSONObject) o;
                    if (equal(m.get("VesselMMSI"), x.getChildText("mmsi")) && equal(m.get("TimeStamp"), x.getChildText("ID"))) {
                        m.put("Reason", x.getChildText("Reason"));
                        return text(200, "OK#REPORT_ADDED");
                    }
                }
                throw new NoSuchElementException();
            }
            case "SetTripsCancelledForDate": {
                List<Element> list = parseXml(body).getChildren("Trip");
                List<JSONObject> found = new ArrayList<>();
                for (Element e : list) {
                    found.add(find(e.getChildText("Service"), e.getChildText("ID"), e.getChildText("Date")));
                }
                for (int i = 0; i < list.size(); i++) {
                    cancel(found.get(i), list.get(i).getChildText("Reason"), Long.parseLong(list.get(i).getChildText("Vessel")));
                }
                return text(200, "OK#TRIPS_CANCELLED");
            }
            case "AddLubOilBunkering":
            case "AddLubOilLevel":
            case "AddFuelBunkering":
            case "AddFuelLevel":
            case "AddMooredRepairMonth": {
                String[] f = body.split("#");
                if (f.length != (name.contains("LubOil") ? 4 : name.contains("Fuel") ? 5 : 6)) {
                    return text(400, "NOK#BAD_REQUEST");
                }
                for (String v : f) {
                    Long.parseLong(v);
                }
                getRegistrations(name).add(f);
                return text(200, "OK");
            }
            default:
                return text(404, "NOK#UNKNOWN_REQUEST");
        }
    }

    /**
     * ProtocolInterface: the '#'-separated packets of ServerConnection.
     */
    private String packet(String[] f) throws Exception {
        switch (f[0]) {
            case "1029":
                return "OK#" + data.get("content_version");
            case "1076": {
                Element root = new Element("templates");
                for (Object o : array(data, "templates")) {
                    JSONObject t = (JSONObject) o;
                    Element list = new Element("trips");
                    for (Object v : array(t, "trips")) {
                        list.addContent(element("trip", "tripvalue", v));
                    }
                    root.addContent(element("template", "service", t.get("service"), "name", t.get("name"), "linenumber", t.get("linenumber"),
                            "letter", t.get("letter")).addContent(list));
                }
                return xml(root)[2];
            }
            case "1067": // 1067#mmsi#svc&admin&run&line&dir&trip¤...
            case "1100": { // 1100#mmsi#svc¤admin¤run¤line¤trip¤dir&...
                List<JSONObject> list = f[0].equals("1100") ? trips(f[2], 0) : new ArrayList<>();
                for (String e : f[0].equals("1067") ? f[2].split("¤") : new String[0]) {
                    String[] k = e.split("&");
                    list.add(trip(k[0], k[1], k[2], k[3], k[5], k[4]));
                }
                for (JSONObject t : list) {
                    t.put("vessel", Long.parseLong(f[1]));
                    t.put("is_queued", !is(t, "is_active"));
                    t.put("is_cancelled", false);
                    t.put("cancelled_reason", null);
                }
                promote(Long.parseLong(f[1]));
                return "OK#ACTIVATED";
            }
            case "1089": { // 1089#mmsi#reason#isActive¤svc¤admin¤run¤line¤trip¤dir&...
                for (JSONObject t : trips(f[3], 1)) {
                    cancel(t, f[2], Long.parseLong(f[1]));
                }
                promote(Long.parseLong(f[1]));
                return "OK#DEACTIVATED";
            }
            case "1097": // 1097#mmsi#reason#svc¤admin¤run¤line¤trip¤dir&...
            case "1098": {
                String key = f[0].equals("1097") ? "reduced_capacity" : "long_wait";
                boolean on = !f[2].isBlank() && !f[2].startsWith("Ikke ");
                for (JSONObject t : trips(f[3], 0)) {
                    t.put("is_" + key, on);
                    t.put(key + "_reason", on ? f[2] : null);
                }
                return "OK";
            }
            case "1073": { // 1073#svc#mmsi#admin#run#line#dir#trip#stopNo#pax#carsLeftAtBay#crew#carsOnboard
                JSONObject s = stop(trip(f[1], f[3], f[4], f[5], f[7], f[6]), f[8]);
                String[] keys = {"passengers", "vehicles_left_at_bay", "crew", "vehicles_on_board"};
                for (int i = 0; i < keys.length; i++) {
                    long v = Long.parseLong(f[9 + i]);
                    s.put(keys[i], v < 0 ? null : v);
                }
                s.put("time_of_registration", System.currentTimeMillis());
                return "OK#UPDATED";
            }
            case "1115": { // 1115#mmsi#reason#svc#admin#run#line#trip#dir#index#cancel
                JSONObject s = stop(trip(f[3], f[4], f[5], f[6], f[7], f[8]), f[9]);
                s.put("is_stop_cancelled", Boolean.parseBoolean(f[10]));
                s.put("stop_cancel_reason", Boolean.parseBoolean(f[10]) ? f[2] : null);
                return "OK";
            }
            case "1101": { // 1101##owner#svc#admin#run#line#trip#dir#message
                String message = String.join("#", Arrays.copyOfRange(f, 9, f.length));
                JSONArray remarks = new JSONArray();
                if (!message.isBlank()) {
                    remarks.add(message);
                }
                trip(f[3], f[4], f[5], f[6], f[7], f[8]).put("trip_remarks", remarks);
                return "OK";
            }
            case "1099": { // 1099#mmsi#svc#admin#run#line#trip#dir#un%class%markReduced%location%amount¤...
                JSONObject t = trip(f[2], f[3], f[4], f[5], f[6], f[7]);
                JSONArray adr = new JSONArray();
                for (String g : f[8].isBlank() ? new String[0] : f[8].split("¤")) {
                    String[] k = g.split("%");
                    adr.add(object("un", k[0], "class", k[1], "reduced_capacity", k[2], "location_on_deck", k[3], "amount", k[4]));
                }
                t.put("adr_list", adr);
                return "OK";
            }
            case "1120": { // 1120#svc#publicLine#mmsi#area¤arrMs¤depMs&...#reason
                JSONArray stops = new JSONArray();
                for (String e : f[4].split("&")) {
                    String[] k = e.split("¤");
                    long arrival = Long.parseLong(k[1]), departure = Long.parseLong(k[2]);
                    stops.add(object("stop_name", k[0], "scheduled_arrival", arrival > 0 ? arrival : null, "scheduled_departure", departure > 0 ? departure : null));
                }
                String line = "0";
                for (JSONObject t : trips()) {
                    line = equal(t.get("service_name"), f[1]) && equal(t.get("public_line_no"), f[2]) ? ((String) t.get("id")).split("-")[2] : line;
                }
                trips.add(defaults(object("service_name", f[1], "public_line_no", f[2], "id", "0-0-" + line + "-" + (9000 + ++selfCreated) + "-0",
                        "stops", stops, "vessel", Long.parseLong(f[3]), "is_queued", true, "is_self_created", true, "self_created_reason", Long.parseLong(f[5]))));
                promote(Long.parseLong(f[3]));
                return "OK#JOURNEYCREATED";
            }
            case "1112": // 1112#user#svc#mmsi#admin#run#line#dir#trip#index#reason#firstDepMs#loggedOnMs#loggedOffMs
            case "1122":
            case "1123": {
                JSONObject t = find(f[2], id(f[4], f[5], f[6], f[8], f[7]), format(D, Long.parseLong(f[11])));
                stop(t, f[9]).put(f[0].equals("1112") ? "arrival_delay_reason" : f[0].equals("1122") ? "early_departure_reason" : "stretch_comment", f[10]);
                return "OK#REPORTCREATED";
            }
            case "1124": { // 1124#user#svc#mmsi#admin#run#line#dir#trip#reason#firstDepMs
                find(f[2], id(f[4], f[5], f[6], f[8], f[7]), format(D, Long.parseLong(f[10]))).put("non_run_reason", f[9]);
                return "OK#REPORTCREATED";
            }
            default:
                throw new IllegalArgumentException("unknown packet " + f[0]);
        }
    }

    /**
     * GetCaptainsLog: the PUT registrations of the vessel, and time in traffic (hours) and distance per
     * public line and day from its finished trips.
     */
    private Element captainsLog(long mmsi, long from, long to) {
        Element root = new Element("CaptainsLog");
        String[][] kinds = {{"MoredRepairRegistrations", "MoredRepairRegistration", "AddMooredRepairMonth"},
            {"FuelLevelRegistrations", "FuelLevelRegistration", "AddFuelLevel"}, {"FuelBunkeringRegistrations", "FuelBunkeringRegistration", "AddFuelBunkering"},
            {"LubOilLevelRegistrations", "LubOilLevelRegistration", "AddLubOilLevel"}, {"LubOilBunkeringRegistrations", "LubOilBunkeringRegistration", "AddLubOilBunkering"}};
        for (String[] kind : kinds) {
            Element list = new Element(kind[0]);
            for (String[] r : getRegistrations(kind[2])) {
                long date = r.length == 6 ? new GregorianCalendar(Integer.parseInt(r[4]), Integer.parseInt(r[3]), 1).getTimeInMillis() : Long.parseLong(r[r.length - 2]);
                if (equal(r[0], mmsi) && date >= from && date <= to) {
                    list.addContent(r.length == 6 ? element(kind[1], "Vessel", r[0], "Moored", r[1], "Repair", r[2], "Month", r[3], "Year", r[4], "RegDate", format(A, Long.parseLong(r[5])))
                            : r.length == 5 ? element(kind[1], "Vessel", r[0], "Amount", r[1], "Type", r[2], "Date", format(A, date), "RegDate", format(A, Long.parseLong(r[4])))
                            : element(kind[1], "Vessel", r[0], "Amount", r[1], "Date", format(A, date), "RegDate", format(A, Long.parseLong(r[3]))));
                }
            }
            root.addContent(list);
        }
        TreeMap<String, double[]> perLineAndDay = new TreeMap<>();
        for (JSONObject t : history(mmsi, from, to)) {
            double[] v = perLineAndDay.computeIfAbsent(t.get("public_line_no") + "#" + format(D, t.get("logged_on_time")), k -> new double[2]);
            v[0] += ((Long) t.get("logged_off_time") - (Long) t.get("logged_on_time")) / 3600000.0;
            v[1] += (Double) t.get("distance");
        }
        Element time = new Element("TimeInTrafficPerConnection"), distance = new Element("TotalDistancePerConnection");
        perLineAndDay.forEach((k, v) -> {
            time.addContent(element("Registration", "Vessel", mmsi, "Id", k.split("#")[0], "Date", k.split("#")[1], "Value", v[0]));
            distance.addContent(element("Registration", "Vessel", mmsi, "Id", k.split("#")[0], "Date", k.split("#")[1], "Value", v[1]));
        });
        return root.addContent(time).addContent(distance);
    }

    /**
     * Makes the earliest queued trip of the vessel active when the vessel has no active trip.
     */
    private void promote(long mmsi) {
        JSONObject next = null;
        for (JSONObject t : trips()) {
            if (equal(t.get("vessel"), mmsi) && is(t, "is_active")) {
                return;
            }
            next = equal(t.get("vessel"), mmsi) && is(t, "is_queued") && (next == null || start(t) < start(next)) ? t : next;
        }
        if (next != null) {
            next.put("is_active", true);
            next.put("is_queued", false);
            next.put("logged_on_time", System.currentTimeMillis());
        }
    }

    private static void cancel(JSONObject t, String reason, long by) {
        t.put("is_cancelled", true);
        t.put("cancelled_reason", reason);
        t.put("cancelled_by", by);
        t.put("is_active", false);
        t.put("is_queued", false);
    }

    private List<JSONObject> trips() {
        List<JSONObject> list = new ArrayList<>();
        for (Object t : trips) {
            list.add((JSONObject) t);
        }
        return list;
    }

    /**
     * Today's trips of a packet list "x¤svc¤admin¤run¤line¤trip¤dir&..." whose fields start at skip.
     */
    private List<JSONObject> trips(String list, int skip) {
        List<JSONObject> found = new ArrayList<>();
        for (String e : list.split("&")) {
            String[] k = e.split("¤");
            found.add(trip(k[skip], k[skip + 1], k[skip + 2], k[skip + 3], k[skip + 4], k[skip + 5]));
        }
        return found;
    }

    private JSONObject trip(String service, String admin, String run, String line, String trip, String direction) {
        return find(service, id(admin, run, line, trip, direction), today());
    }

    private JSONObject find(String service, String id, String day) {
        for (JSONObject t : trips()) {
            if (equal(t.get("service_name"), service) && equal(t.get("id"), id) && day(t).equals(day)) {
                return t;
            }
        }
        throw new NoSuchElementException(service + " " + id + " " + day);
    }

    private List<JSONObject> history(long mmsi, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trips()) {
            if (is(t, "is_finished") && equal(t.get("vessel"), mmsi) && (Long) t.get("logged_on_time") >= from && (Long) t.get("logged_on_time") <= to) {
                list.add(t);
            }
        }
        return list;
    }

    private static JSONObject stop(JSONObject trip, String index) {
        JSONArray stops = array(trip, "stops");
        int i = Integer.parseInt(index);
        if (i < 0 || i >= stops.size()) {
            throw new NoSuchElementException("stop " + index);
        }
        return (JSONObject) stops.get(i);
    }

    /**
     * Service (comma-separated list) and line (public line numbers or line numbers, separated by ','
     * or ';') filters.
     */
    private static boolean wanted(JSONObject t, Map<String, String> p) {
        return (!p.containsKey("service") || List.of(p.get("service").split(",")).contains(t.get("service_name")))
                && (!p.containsKey("line") || List.of(p.get("line").split("[,;]")).contains(t.get("public_line_no"))
                || List.of(p.get("line").split("[,;]")).contains(((String) t.get("id")).split("-")[2]));
    }

    private JSONObject defaults(JSONObject t) {
        for (String k : FLAGS) {
            t.putIfAbsent(k, false);
        }
        array(t, "adr_list");
        array(t, "trip_remarks");
        for (Object o : array(t, "stops")) {
            JSONObject s = (JSONObject) o;
            s.putIfAbsent("is_stop_cancelled", false);
            s.putIfAbsent("public_stop_name", s.get("stop_name"));
        }
        for (String k : new String[] {"distance", "average_speed"}) {
            t.put(k, t.get(k) == null ? null : ((Number) t.get(k)).doubleValue());
        }
        if (is(t, "is_finished")) {
            JSONArray stops = array(t, "stops");
            t.putIfAbsent("logged_on_time", start(t));
            t.putIfAbsent("logged_off_time", ((JSONObject) stops.get(stops.size() - 1)).get("scheduled_arrival"));
            t.putIfAbsent("distance", 0.0);
        }
        return t;
    }

    /**
     * A copy of the trip for a reply: times in the given format (log-on and log-off in format C),
     * the vessel's name and, in a history reply, the delays in minutes.
     */
    private JSONObject copy(JSONObject t, String timeFormat) {
        JSONObject c = new JSONObject(t);
        JSONArray stops = new JSONArray();
        for (Object o : array(t, "stops")) {
            JSONObject s = new JSONObject((JSONObject) o);
            if (is(t, "is_finished")) {
                s.put("arrival_delay_min", delay(s, "arrival"));
                s.put("departure_delay_min", delay(s, "departure"));
            }
            for (String k : STOP_TIMES) {
                s.put(k, format(timeFormat, s.get(k)));
            }
            stops.add(s);
        }
        c.put("stops", stops);
        c.put("logged_on_time", format(C, t.get("logged_on_time")));
        c.put("logged_off_time", format(C, t.get("logged_off_time")));
        for (Object v : array(data, "vessels")) {
            if (equal(((JSONObject) v).get("mmsi"), t.get("vessel"))) {
                c.put("vessel_name", ((JSONObject) v).get("name"));
            }
        }
        return c;
    }

    private static Long delay(JSONObject stop, String what) {
        Long scheduled = (Long) stop.get("scheduled_" + what), actual = (Long) stop.get("actual_" + what);
        return scheduled == null || actual == null ? null : (actual - scheduled) / 60000;
    }

    /**
     * Sets the keys of the map from the child elements of the XML element; an empty element gives null.
     */
    private static JSONObject apply(JSONObject target, Element source, String[][] map) throws Exception {
        for (String[] m : map) {
            String v = source.getChildText(m[0]);
            Object value = v == null || v.isEmpty() ? null : m[2].equals("n") ? (Object) Long.parseLong(v) : m[2].equals("d") ? (Object) Double.parseDouble(v)
                    : m[2].equals("b") ? (Object) Boolean.parseBoolean(v) : m[2].equals("t") || m[2].equals("c") ? (Object) parse(m[2].equals("t") ? B : C, v) : v;
            target.put(m[1], value instanceof Long && m[2].equals("t") && (Long) value <= 0 ? null : value);
        }
        return target;
    }

    /**
     * Replaces every "<day> HH:mm" string in the data file by its epoch milliseconds.
     */
    @SuppressWarnings("unchecked")
    private static Object times(Object o) {
        if (o instanceof Map) {
            ((Map<Object, Object>) o).replaceAll((k, v) -> times(v));
        } else if (o instanceof List) {
            ((List<Object>) o).replaceAll(TripServer::times);
        } else if (o instanceof String && RELATIVE.matcher((String) o).matches()) {
            Matcher m = RELATIVE.matcher((String) o);
            m.matches();
            int days = (m.group(1).equals("yesterday") ? -1 : m.group(1).equals("tomorrow") ? 1 : 0) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            return LocalDate.now().plusDays(days).atTime(LocalTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        return o;
    }

    private static long start(JSONObject t) {
        Object first = ((JSONObject) array(t, "stops").get(0)).get("scheduled_departure");
        return first != null ? (Long) first : t.get("logged_on_time") != null ? (Long) t.get("logged_on_time") : 0L;
    }

    private static String day(JSONObject t) {
        return format(D, start(t));
    }

    private static String today() {
        return format(D, System.currentTimeMillis());
    }

    private static String id(String admin, String run, String line, String trip, String direction) {
        return admin + "-" + run + "-" + line + "-" + trip + "-" + direction;
    }

    private static boolean is(JSONObject t, String flag) {
        return Boolean.TRUE.equals(t.get(flag));
    }

    private static boolean equal(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    private static JSONArray array(JSONObject o, String key) {
        if (!(o.get(key) instanceof JSONArray)) {
            o.put(key, new JSONArray());
        }
        return (JSONArray) o.get(key);
    }

    private static String format(String pattern, Object millis) {
        return millis == null ? null : new SimpleDateFormat(pattern).format(new Date((Long) millis));
    }

    private static long parse(String pattern, String text) throws Exception {
        return new SimpleDateFormat(pattern).parse(text).getTime();
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Element element(String name, Object... childrenAndTexts) {
        Element e = new Element(name);
        for (int i = 0; i < childrenAndTexts.length; i += 2) {
            e.addContent(new Element((String) childrenAndTexts[i]).setText(childrenAndTexts[i + 1] == null ? "" : childrenAndTexts[i + 1].toString()));
        }
        return e;
    }

    private static Element element(String name, Map<?, ?> children) {
        Element e = new Element(name);
        children.forEach((k, v) -> e.addContent(new Element(k.toString()).setText(v == null ? "" : v.toString())));
        return e;
    }

    private static Element parseXml(String body) throws Exception {
        return new SAXBuilder().build(new StringReader(body)).getRootElement();
    }

    private static String[] text(int status, String body) {
        return new String[] {"" + status, "text/plain; charset=ISO-8859-1", body, ""};
    }

    private static String[] xml(Element root) {
        return new String[] {"200", "application/xml", new XMLOutputter(Format.getCompactFormat().setEncoding("ISO-8859-1")).outputString(new Document(root)), ""};
    }

    /**
     * JSON with every non-ASCII character escaped, so it reads the same in any charset.
     */
    private static String[] json(JSONObject o, String headers) {
        StringBuilder b = new StringBuilder();
        for (char c : o.toJSONString().toCharArray()) {
            b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return new String[] {"200", "application/json", b.toString(), headers};
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }
}
