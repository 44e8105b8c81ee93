/*
 * Keeps one shared connection object that sends requests to the remote API over HTTPS, parses the
 * XML and JSON replies into trip, user, deviation and goods objects, and holds them in fields that
 * callers read through getters. readTodaysRouteTrafficTrips first replaces today's trip list, then
 * builds the active-trip views from it and checks before-departure sounds, so each later step sees
 * what the first one stored. syncAndLoadData copies monthly registrations from the server into
 * dated text files and reads them back into the lists and month maps that the reminder checks use.
 * Timers and threads started by the constructor and by synchronizeVoyageAndTripData run the
 * reminders, the deviation refresh and the sync retries.
 */
package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;
import no.callalia.shiplog.routetraffic.vesselclient.ArrivalDelayEntity;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.ContentListener;
import no.callalia.shiplog.routetraffic.vesselclient.DangerousGoods;
import no.callalia.shiplog.routetraffic.vesselclient.DangrousGoodsDescriptionEntity;
import no.callalia.shiplog.routetraffic.vesselclient.DelayFrame;
import no.callalia.shiplog.routetraffic.vesselclient.ETAObject;
import no.callalia.shiplog.routetraffic.vesselclient.FuelRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.InformationFrame;
import no.callalia.shiplog.routetraffic.vesselclient.LubricationOilRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.MooredMonthFrame;
import no.callalia.shiplog.routetraffic.vesselclient.MooringRepairMonthRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformation;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformationHashKey;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.StartRouteTrafficVesselClient;
import no.callalia.shiplog.routetraffic.vesselclient.StaticFunctions;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.User;
import no.callalia.shiplog.routetraffic.vesselclient.Utils;
import no.callalia.shiplog.routetraffic.vesselclient.VesselCaptainsLogs;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ADREntity;
import no.callalia.shiplog.routetraffic.vesselclient.entities.EarlyDepartureEntity;
import no.callalia.shiplog.routetraffic.vesselclient.entities.LineTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.NonRunTrip;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ProductionHours;
import no.callalia.shiplog.routetraffic.vesselclient.entities.QuayTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ServiceTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageSpeed;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageTrase;

import org.apache.commons.httpclient.util.URIUtil;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Keeps a local mirror of the vessel's server-side registrations under ~/shiplog/registration and
 * checks whether last month's monthly reporting is complete.
 *
 * Client for the Shiplog web API. Every request goes to serverURL over HTTPS and authenticates
 * with a bearer token when one is set, otherwise with Basic credentials built from userName and
 * password.
 *
 * Keeps the vessel's fuel, lubrication oil, production hours and mooring/repair registrations in
 * memory and in files under user.home/shiplog/registration, and sends trip activation, ETA and
 * registration requests from this vessel.
 */
public class ServerConnection implements ProtocolConstants {

    /**
     * Created on the first getInstance call and returned to every later caller; the constructor is
     * private, so no other instance is built in this class.
     */
    private static ServerConnection theInstance = null;
    /**
     * The server url
     */
    public static String serverURL = "server.example";

    /**
     * A temp storage for the currently logged in user.
     */
    public static User LOGGED_IN_AS = null;
    public static String USER_GDPR = "";

    /**
     * After readTodaysRouteTrafficTrips this is true only when this vessel's presence in the
     * active trips changed during that refresh: the JSON read clears it, and
     * updateTodaysRouteTrafficActiveTrips then sets it on a change. It is static, so all readers
     * share one value.
     */
    public static boolean shouldUpdate = false;
    /**
     * Distinct service names seen in the last successful trip read. It is rebuilt from a map's
     * keys, so each name appears once, and getAllServices hands out this same list.
     */
    private final ArrayList<String> uniqueServices = new ArrayList<>();
    /**
     * Dangerous goods by four-digit UN number, then by class or group text, so one UN number can
     * hold several entries. Either generateMapOfGoods method fills it, and the trip reader looks
     * goods up in it.
     */
    private final HashMap<String, HashMap<String, DangerousGoods>> mapOfGoods = new HashMap<>();
    /**
     * The stored reference to the registered bunkering magnitudes of lubrication oil.
     */
    private final java.util.ArrayList<LubricationOilRegistration> registeredBunkeringLubricationOilMap = new java.util.ArrayList<>();
    /**
     * The stored reference to the registered level magnitudes of lubrication oil.
     */
    private final java.util.ArrayList<LubricationOilRegistration> registeredLevelLubricationOilMap = new java.util.ArrayList<>();
    /**
     * The stored reference to the registered bunkering magnitudes of fuel.
     */
    private final java.util.ArrayList<FuelRegistration> registeredBunkeringFuelMap = new java.util.ArrayList<>();
    /**
     * The stored reference to the registered level magnitudes of fuel.
     */
    private final java.util.ArrayList<FuelRegistration> registeredLevelFuelMap = new java.util.ArrayList<>();
    /**
     * The trip list of today.
     */
    private final Vector<TripInformation> todaysTripList = new Vector<>();
    /**
     * The real time trip list of today.
     */
    private final Vector<RealTimeRouteInformation> todaysActiveTripList = new Vector<>();
    /**
     * Active trips grouped by service name, then keyed by RealTimeRouteInformationHashKey; cleared
     * and rebuilt from todaysActiveTripList on each updateTodaysRouteTrafficActiveTrips call.
     */
    private final HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> sortedAllActiveTrips = new HashMap<>();
    /**
     * Today's trips grouped by service name, each group in the sorted order of todaysTripList;
     * rebuilt after every successful JSON trip read.
     */
    private final ConcurrentHashMap<String, ArrayList<TripInformation>> sortedAllTrips = new ConcurrentHashMap<>();
    /**
     * The reference to registrations regarding scheduled mooring, and repair days per month.
     */
    private final HashMap<Long, MooringRepairMonthRegistration> mooringRepairMap = new HashMap<>();
    /**
     * The stored reference to the registered production hours.
     */
    private final HashMap<Long, ProductionHours> productionHoursMap = new HashMap<>();
    /**
     * Users from the last updateUserList call; sorted only when both of that method's requests
     * succeed.
     */
    private final java.util.ArrayList<User> userList = new java.util.ArrayList<>();
    /**
     * Month start, as milliseconds of midnight on the first day, mapped to the number of distinct
     * dates with positive production hours, as counted by readProductionHoursFromFile.
     */
    private final HashMap<Long, Integer> productionDaysPerMonth = new HashMap<>();
    /**
     * Month start in milliseconds mapped to the number of per-day trip registrations the server
     * returned for that month in syncTripsPerDay.
     */
    private final HashMap<Long, Integer> tripDaysPerMonth = new HashMap<>();
    /**
     * The user name to use to authenticate to server
     */
    private String userName;
    /**
     * The password to use to authenticate to server
     */
    private String password;
    /**
     * An empty token means requests built from this field use Basic credentials; a token stored in
     * the registry under "token" switches them to a bearer header.
     */
    private String token = "";
    private ContentListener listener;
    /**
     * Whether this vessel was in the active trip list on the previous
     * updateTodaysRouteTrafficActiveTrips call; the new value is compared with it to raise
     * shouldUpdate.
     */
    private boolean preContainsActive = false;

    /**
     * Builds the instance lazily on first use, which also starts the constructor's timers and
     * loads the stored credentials.
     */
    public static ServerConnection getInstance() {
        if (theInstance == null) {
            theInstance = new ServerConnection();
        }
        return theInstance;
    }

    /**
     * Reads registry switches and credentials once. The timers and threads made here are held in
     * local variables only, so nothing in this class cancels them later.
     */
    private ServerConnection() {
        // With "monthlyreminder" true, a one-time reminder is set for 11:00 on this month's last
        // day and a daily check of last month's data for 12:00.
        if (Registry.isKeyStoredInRegistry("monthlyreminder") && Boolean.parseBoolean(Registry.getValueFromRegistry("monthlyreminder"))) {
            startMonthlyReportReminderThread(11, 0);
            startMonthlyReportMissingReminderThread(12, 0);
        }
        // With "autocheckdev" true, the deviation window is refreshed once after 10 seconds and
        // then hourly.
        if (Registry.isKeyStoredInRegistry("autocheckdev") && Boolean.parseBoolean(Registry.getValueFromRegistry("autocheckdev"))) {
            // One-shot task for the first refresh.
            TimerTask TT = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The update is run on the Swing event thread through invokeAndWait, which
                        // holds the timer thread until it finishes.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + ": Updated deviation context");
                                DelayFrame.getInstance().update();
                            }
                        });
                    } catch (InterruptedException ex) {
                        // An interrupted wait or an exception thrown inside update is only
                        // printed.
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // The first run has its own Timer, so the hourly timer created later does not depend
            // on it.
            Timer TimerInitial = new Timer();
            TimerInitial.schedule(TT, 10000);

            // Same refresh as the first task, scheduled hourly from the thread below.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Because invokeAndWait blocks this timer's thread, a slow update holds
                        // back the next run on this timer instead of running beside it.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + ": Updated deviation context");
                                DelayFrame.getInstance().update();
                            }
                        });
                    } catch (InterruptedException ex) {
                        // A failed run is printed and the hourly schedule carries on.
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // One hour in milliseconds, 3,600,000; the int product stays well inside the int range
            // before it is widened to long.
            final long anHour = 1000 * 60 * 60;
            // Hourly updates start after one minute plus a random delay of 1 to 14 minutes
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 60);
                        Timer T = new Timer();
                        Random r = new Random();
                        int low = 1;
                        int high = 15;
                        // nextInt(14) yields 0 to 13, so result is 1 to 14; for example a result
                        // of 5 gives a delay of 300,000 ms, counted from the end of the one-minute
                        // sleep.
                        int result = r.nextInt(high - low) + low;
                        long delay = 1000 * 60 * result;
                        // Fixed-rate scheduling keeps the hourly spacing measured from the first
                        // run rather than from the end of each run.
                        T.scheduleAtFixedRate(task, delay, anHour);
                    } catch (Exception e) {
                        // If the sleep is interrupted, the hourly timer is never scheduled and
                        // only the stack trace remains.
                        e.printStackTrace();
                    }
                }
            };
            // The one-minute sleep runs on its own thread, so the constructor, and with it
            // getInstance, returns at once.
            new Thread(run).start();
        }
        // Without these keys userName and password stay null, and the Basic credential text built
        // by string concatenation then reads "null:null".
        if (Registry.isKeyStoredInRegistry("username")) {
            userName = Registry.getValueFromRegistry("username");
        }
        if (Registry.isKeyStoredInRegistry("password")) {
            password = Registry.getValueFromRegistry("password");
        }
        // A stored token takes precedence over the user name and password in every request that
        // reads this field.
        if (Registry.isKeyStoredInRegistry("token")) {
            token = Registry.getValueFromRegistry("token");
        }

    }

    /**
     * Returns the live list, so callers see it change on the next successful trip read.
     */
    public ArrayList<String> getAllServices() {
        return uniqueServices;
    }

    /**
     * Reports a trip as cancelled and returns true when the reply text, taken from the error body
     * on a non-200 status, starts with "OK"; any exception gives false.
     */
    public boolean updateNonRunTripToCancelled(String id, String service, String date, String reason, int reportedBy) {
        try {
            String uencoded = "";
            // Parameters are pasted in raw; the query is escaped as a whole on the next line.
            String urlAsString = "https://" + serverURL + "/ShiplogAPI/PostCancelPublicTransportationTrip?id=" + id + "&service=" + service + "&date=" + date + "&reason=" + reason + "&cancelledby=" + reportedBy;
            // encodeQuery escapes the query part using ISO-8859-1, so spaces and non-ASCII letters
            // in the service or reason become percent escapes while the '&' and '=' separators
            // already in the text stay.
            uencoded = URIUtil.encodeQuery(urlAsString, "iso-8859-1");
            URL url = new URL(uencoded);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            // An empty token means Basic credentials from userName and password, otherwise a
            // bearer header; the same choice is repeated in most request methods of this class.
            if (token.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            connection.setDoOutput(true);
            connection.connect();

            // Reading the response code sends the request and waits for the status; both branches
            // then gather the body into one string with line breaks dropped.
            int responseCode = connection.getResponseCode();
            // The starting value fails the "OK" check, though both branches replace it.
            String reply = "NOK";
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = reader.readLine();
                StringBuilder builder = new StringBuilder();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                reply = builder.toString();
            } else {
                // For a non-200 status the error body is read instead, so an error reply starting
                // with "OK" still counts; when there is no error body the reader cannot be built
                // and the method returns false.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line = reader.readLine();
                StringBuilder builder = new StringBuilder();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                reply = builder.toString();
            }
            System.out.println(reply.toString());
            // startsWith rather than equals, so any text after "OK" is accepted.
            return reply.startsWith("OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a session on the server for the user on this vessel starting now, and records that
     * start on the user when the reply's root element text is exactly "OK".
     */
    public boolean loginUser(User user) {
        try {
            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Captured once and formatted to whole seconds, so the start sent here and the one
            // stored on the user give the same text when logoffUser formats it again.
            long start = System.currentTimeMillis();
            String request = "https://" + serverURL + "/ShiplogAPI/SetUserSession?user=" + user.getUserId() + "&vessel=" + Registry.getValueFromRegistry("vesselmmsi") + "&start=" + sdfHours.format(new java.util.Date(start));
            URL url = new URL(request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            if (token.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            connection.setDoOutput(true);
            connection.connect();

            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A reply that is not XML, or an HTTP error status that makes getInputStream throw,
            // ends in false.
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();
            String result = root.getText();
            if (!result.equals("OK")) {
                return false;
            }
            // Stored only after the server accepted, so a failed login leaves any earlier session
            // start in place.
            user.setStartOfCurrentSession(new Long(start));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the user's open session by sending the stored start again with the current time as
     * end; returns false at once when no start is stored.
     */
    public boolean logoffUser(User user) {
        if (user.getStartOfCurrentSession() == null) {
            System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Missing start!");
            return false;
        }
        try {
            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            long start = user.getStartOfCurrentSession();
            // The start is formatted to whole seconds again, matching the text loginUser sent for
            // the same start.
            String request = "https://" + serverURL + "/ShiplogAPI/SetUserSession?user=" + user.getUserId() + "&vessel=" + Registry.getValueFromRegistry("vesselmmsi") + "&start=" + sdfHours.format(new java.util.Date(start)) + "&end=" + sdfHours.format(new java.util.Date(System.currentTimeMillis()));
            URL url = new URL(request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            if (token.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            connection.setDoOutput(true);
            connection.connect();

            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();
            String result = root.getText();
            if (!result.equals("OK")) {
                return false;
            }
            // The stored start is left on the user after a successful logoff.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when this vessel, by the MMSI in the registry, runs a trip in todaysActiveTripList or
     * has queued a trip in todaysTripList; both lists come from the last trip refresh.
     */
    public boolean isActiveOrQueued() {
        for (RealTimeRouteInformation rri : todaysActiveTripList) {
            // The active list is matched by comparing MMSI text, while the queue check below
            // parses the registry value as an int.
            if (Registry.getValueFromRegistry("vesselmmsi").equals("" + rri.getMmsi())) {
                return true;
            }
        }
        for (TripInformation ti : todaysTripList) {
            if (ti.isInQueue() && ti.isQueuedBy() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds mapOfGoods from ~/dg.xml: notes give texts, types and passenger limits, and
     * entities give UN numbers with references to those notes.
     */
    public void generateMapOfGoods() {
        // Cleared before reading, so a missing file leaves the map empty and a failure part way
        // through leaves only the entries read so far.
        mapOfGoods.clear();
        try {
            File gFile = new File(System.getProperty("user.home") + "/dg.xml");
            if (gFile.exists()) {
                HashMap<Integer, String> descriptionMap = new HashMap<>();
                HashMap<Integer, String> generalMap = new HashMap<>();
                HashMap<Integer, Integer> reducedMap = new HashMap<>();
                SAXBuilder builder = new SAXBuilder(false);
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(gFile);
                Element root = doc.getRootElement();
                // All notes are read before any entity, so an entity may refer to a note anywhere
                // in the file.
                List children = root.getChild("Notes").getChildren("Note");
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    int number = Integer.parseInt(child.getChildText("Number"));
                    String noteType = child.getChildText("NoteType");
                    String description = child.getChildText("Description");
                    String numberOfReducedPassengers = child.getChildText("NumberOfReducedPassengers");
                    // A blank value means the note sets no passenger limit; otherwise the number
                    // is kept by note number.
                    if (!numberOfReducedPassengers.trim().isEmpty()) {
                        int nPax = Integer.parseInt(numberOfReducedPassengers);
                        reducedMap.put(number, nPax);
                    }
                    descriptionMap.put(number, description);
                    generalMap.put(number, noteType);
                }
                children = root.getChild("Entities").getChildren("Entity");
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    int UNNumber = Integer.parseInt(child.getChildText("UNNumber"));
                    // A blank weight is stored as -1.
                    int weight = -1;
                    if (!child.getChildText("Weight").trim().isEmpty()) {
                        weight = Integer.parseInt(child.getChildText("Weight"));
                    }
                    String group = child.getChildText("Group");
                    // A blank group becomes "-1", the same value readTodaysRouteTrafficTripsAsJson
                    // uses for goods sent without a class, so such goods meet in the map lookup.
                    if (group.trim().isEmpty()) {
                        group = "-1";
                    }
                    // Padded to four digits, for example 33 becomes "0033"; lookups in the map
                    // must use that padded text.
                    String unNumberAsString = String.format("%04d", UNNumber);
                    // Only the value 1 counts as allowed; any other number gives false.
                    boolean allowed = Integer.parseInt(child.getChildText("Allowed")) == 1 ? true : false;
                    String[] descriptionArray = child.getChildText("Description").split(",");
                    ArrayList<DangrousGoodsDescriptionEntity> description = new ArrayList<>();
                    boolean reducedCapacity = false;
                    int reducedNumber = -1;
                    // Each comma-separated note number adds its text and type. When several
                    // referenced notes carry a passenger limit the last one in the list wins, so
                    // "4,9" with limits on both gives the limit of note 9.
                    for (int j = 0; j < descriptionArray.length; j++) {
                        int temp = Integer.parseInt(descriptionArray[j]);
                        // A number with no matching note gives an entry with null texts rather
                        // than an error.
                        description.add(new DangrousGoodsDescriptionEntity(descriptionMap.get(temp), generalMap.get(temp)));
                        if (reducedMap.containsKey(temp)) {
                            reducedCapacity = true;
                            reducedNumber = reducedMap.get(temp);
                        }
                    }
                    String spillagePlan = child.getChildText("SpillagePlan");
                    // Sorted by DangrousGoodsDescriptionEntity's own ordering, so the stored order
                    // does not follow the file.
                    Collections.sort(description);
                    DangerousGoods dg = new DangerousGoods(unNumberAsString, allowed, description, weight, group, spillagePlan, reducedCapacity, reducedNumber);
                    // A second entity with the same UN number and group replaces the first;
                    // different groups sit side by side under one UN number.
                    if (mapOfGoods.containsKey(unNumberAsString)) {
                        HashMap<String, DangerousGoods> aMap = mapOfGoods.get(unNumberAsString);
                        aMap.put(group, dg);
                        mapOfGoods.put(unNumberAsString, aMap);
                    } else {
                        HashMap<String, DangerousGoods> aMap = new HashMap<>();
                        aMap.put(group, dg);
                        mapOfGoods.put(unNumberAsString, aMap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same map from the older '#'-separated text file ~/dg.txt.
     */
    public void generateMapOfGoodsLegacy() {
        mapOfGoods.clear();
        try {
            File gFile = new File(System.getProperty("user.home") + "/dg.txt");
            if (gFile.exists()) {
                // The file is decoded as ISO-8859-1.
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(gFile), "ISO-8859-1"));
                String line = br.readLine();
                try {
                    HashMap<Integer, String> descriptionMap = new HashMap<>();
                    HashMap<Integer, String> generalMap = new HashMap<>();
                    HashMap<Integer, Integer> reducedMap = new HashMap<>();
                    int count = 0;
                    // Note lines start with "MERKNAD"; other lines are goods entries with six '#'-separated fields
                    while (line != null) {
                        // Note lines are stored by number as they are read, so a goods line only
                        // finds notes that appear above it in the file.
                        if (line.startsWith("MERKNAD")) {
                            String[] data = line.split("#");
                            int number = Integer.parseInt(data[1]);
                            String general = data[2];
                            String description = data[3];
                            descriptionMap.put(number, description);
                            generalMap.put(number, general);
                            // A fifth field, when present, is the note's passenger limit.
                            if (data.length == 5) {
                                int reducedNumber = Integer.parseInt(data[4]);
                                reducedMap.put(number, reducedNumber);
                            }
                        } else {
                            String[] data = line.split("#");
                            // Goods lines must split into exactly six fields; others are logged
                            // and skipped while reading goes on.
                            if (data.length == 6) {
                                String unNumberAsString = data[0];
                                // Only the allowed flag is trimmed; the weight and note numbers
                                // must have no surrounding spaces or parsing fails.
                                boolean allowed = Integer.parseInt(data[1].trim()) == 1 ? true : false;
                                int weight = Integer.parseInt(data[2]);
                                String[] descriptionArray = data[3].split(",");
                                ArrayList<DangrousGoodsDescriptionEntity> description = new ArrayList<>();
                                boolean reducedCapacity = false;
                                int reducedNumber = -1;
                                for (int j = 0; j < descriptionArray.length; j++) {
                                    int temp = Integer.parseInt(descriptionArray[j]);
                                    description.add(new DangrousGoodsDescriptionEntity(descriptionMap.get(temp), generalMap.get(temp)));
                                    if (reducedMap.containsKey(temp)) {
                                        reducedCapacity = true;
                                        reducedNumber = reducedMap.get(temp);
                                    }
                                }
                                // The fifth field is the class key under the UN number, playing
                                // the role of the group in the XML form.
                                String empAsString = data[4];
                                String spillagePlan = data[5];
                                Collections.sort(description);
                                DangerousGoods dg = new DangerousGoods(unNumberAsString, allowed, description, weight, empAsString, spillagePlan, reducedCapacity, reducedNumber);
                                if (mapOfGoods.containsKey(unNumberAsString)) {
                                    HashMap<String, DangerousGoods> aMap = mapOfGoods.get(unNumberAsString);
                                    aMap.put(empAsString, dg);
                                    mapOfGoods.put(unNumberAsString, aMap);
                                } else {
                                    HashMap<String, DangerousGoods> aMap = new HashMap<>();
                                    aMap.put(empAsString, dg);
                                    mapOfGoods.put(unNumberAsString, aMap);
                                }
                            } else {
                                System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Unable to parse sentence -> " + line + ", size is " + data.length);
                                // count starts at 0 for the first line, so the number printed is
                                // the zero-based line index.
                                System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Line is " + count);
                            }
                        }
                        line = br.readLine();
                        count++;
                    }
                } catch (Exception e) {
                    // The first bad number stops reading the rest of the file, but entries already
                    // put in the map stay.
                    System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Error in line -> " + line);
                    e.printStackTrace();
                }
                // Reached after the inner catch as well, so the reader is closed whether or not a
                // line failed.
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live map, which the trip reader also uses for its goods lookups.
     */
    public HashMap<String, HashMap<String, DangerousGoods>> getMapOfDangerousGoods() {
        return mapOfGoods;
    }

    // Schedules the reminder for the last day of the month, or of the next month if that time has passed
    private void startMonthlyReportReminderThread(int hourOfDay, int minuteOfHour) {
        // Starts from today's date and moves to the last day of this month at the given time.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minuteOfHour);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        java.util.Date nDate = new java.util.Date(cal.getTimeInMillis());
        if (nDate.before(new java.util.Date(System.currentTimeMillis()))) {
            // add keeps the day (28 February would give 28 March), so the day is set to the new
            // month's last day again.
            cal.add(Calendar.MONTH, 1);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            nDate = new java.util.Date(cal.getTimeInMillis());
        }

        // Milliseconds until the target; after the adjustment above the target lies ahead, so the
        // value is positive.
        final long sleepTime = nDate.getTime() - System.currentTimeMillis();

        // A single run: the task is not rescheduled here, so there is one reminder per
        // construction.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                runMonthlyReportNotifier();
            }
        };
        timer.schedule(task, sleepTime);
    }

    /**
     * Starts a named thread that wakes each day at the given time and runs the missing-data check
     * on the event thread.
     */
    private void startMonthlyReportMissingReminderThread(int hourOfDay, int minuteOfHour) {
        Runnable monthlyReportNotifierRunnable = () -> {
            while (true) {
                LocalDateTime now = LocalDateTime.now();
                // Today at the given time, compared with now to decide whether today's slot is
                // still ahead.
                LocalDateTime actionTime = LocalDate.now().atTime(hourOfDay, minuteOfHour, 0, 0);

                long sleepTime;

                // When now equals or is past the slot, the wait runs to the same time tomorrow;
                // for example at 12:30 with a 12:00 slot the sleep is 23.5 hours.
                if (now.isBefore(actionTime)) {
                    // Both times are turned into instants in the system zone, so the wait measures
                    // real elapsed time, also across a clock change.
                    sleepTime = Date.from(actionTime.atZone(ZoneId.systemDefault()).toInstant()).getTime()
                            - Date.from(now.atZone(ZoneId.systemDefault()).toInstant()).getTime();
                } else {
                    sleepTime = Date.from(actionTime.plusDays(1).atZone(ZoneId.systemDefault()).toInstant()).getTime()
                            - Date.from(now.atZone(ZoneId.systemDefault()).toInstant()).getTime();
                }

                try {
                    Thread.sleep(sleepTime);
                    // invokeAndWait keeps the loop from computing the next wait until the check,
                    // and any windows it opens, are done.
                    SwingUtilities.invokeAndWait(() -> runInputValidationProcedure(false));
                } catch (InterruptedException | InvocationTargetException e) {
                    // An interrupt, or an exception from the check, ends the loop and the thread.
                    return;
                }
            }
        };

        Thread monthlyReportNotifierThread = new Thread(monthlyReportNotifierRunnable);
        monthlyReportNotifierThread.setName("MonthlyReportNotifierThread");
        monthlyReportNotifierThread.start();
    }

    /**
     * Checks last month's mooring and repair days and its fuel level, and shows a message listing
     * both items with their state when either is missing or when forceView is set.
     */
    public void runInputValidationProcedure(boolean forceView) {
        boolean mooringRepairExists = isMooredRepairRegistratedForLastMonth();
        boolean fuelRegExists = isFuelLevelRegistratedForLastMonth();
        if (!mooringRepairExists || !fuelRegExists || forceView) {
            Calendar c = Calendar.getInstance();
            // One month back from today; when today's day does not exist in last month, Calendar
            // clamps it to that month's last day.
            c.add(Calendar.MONTH, -1);
            long date = c.getTimeInMillis();
            SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
            String monthAsString = monthformat.format(new Date(date));
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd'. 'MMMM");
            // Moves c to the last day of last month, the date the fuel level has to be registered
            // for.
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, daysInMonth);
            String dayAsString = dayFormat.format(new Date(c.getTimeInMillis()));
            // Each listed item shows one of two markers depending on whether its check passed.
            String text = "<html><body>"
                    + "<h1>Manglende månedsdata for " + monthAsString + "</h1>"
                    + "<h3>Følgende skal rapporteres inn:</h3><ol>"
                    + "<li> Vedlikehold og opplag. [" + (mooringRepairExists ? "OK" : "Mangler") + "]</li>"
                    + "<li> Drivstoffbeholdning per " + dayAsString + ". [" + (fuelRegExists ? "OK" : "Mangler") + "]</li>"
                    + "</ol>"
                    + "<h3>Denne meldingen vil vises hver dag inntil overnevnte er rapportert.</h3>"
                    + "</body></html>";

            // Missing days open the window they are registered in, moved to last month, under the
            // message.
            if (!mooringRepairExists && !MooredMonthFrame.getInstance().isVisible()) {
                // setDate(0) is called here only to read the month the frame shows, which is
                // turned into a Calendar for the comparison below.
                Calendar shown = Calendar.getInstance();
                shown.setTimeInMillis(MooredMonthFrame.getInstance().setDate(0));
                // The argument is the month distance from the shown month to last month; for
                // example showing January while last month is December of the year before gives
                // (-1)*12 + 11 - 0 = -1.
                MooredMonthFrame.getInstance().setDate((c.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - shown.get(Calendar.MONTH));
                MooredMonthFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
                MooredMonthFrame.getInstance().setExtendedState(MooredMonthFrame.MAXIMIZED_BOTH);
                MooredMonthFrame.getInstance().setVisible(true);
            }

            // The message window opens at the client's stored position, on top of any frame opened
            // above.
            InformationFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            InformationFrame.getInstance().setTextAndVisible(text, null);
            InformationFrame.getInstance().setVisible(true);

            // Every open window is laid out and repainted so the new windows show at once.
            for (Window win : Window.getWindows()) {
                win.validate();
                win.repaint();
            }
        }
    }

    /**
     * Shows the end-of-month reminder for the current month on the event thread; the one-time
     * timer from startMonthlyReportReminderThread calls it.
     */
    public void runMonthlyReportNotifier() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    // The current month, not the previous one, because this runs on the month's
                    // last day.
                    Calendar c = Calendar.getInstance();

                    long date = c.getTimeInMillis();
                    SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
                    String monthAsString = monthformat.format(new Date(date));
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd'. 'MMMM");
                    int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // Moves to the last day of this month for the fuel-level date named in the
                    // text.
                    c.set(Calendar.DAY_OF_MONTH, daysInMonth);
                    String dayAsString = dayFormat.format(new Date(c.getTimeInMillis()));
                    String text = "<html><body>"
                            + "<h1>Husk å rapportere månedsdata for " + monthAsString + "</h1>"
                            + "<h3>Følgende skal rapporteres inn:</h3><ol>"
                            + "<li> Vedlikehold og opplag.</li>"
                            + "<li> Drivstoffbeholdning per " + dayAsString + ".</li>"
                            + "</ol>"
                            + "</body></html>";

                    InformationFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
                    InformationFrame.getInstance().setTextAndVisible(text, null);
                    InformationFrame.getInstance().setVisible(true);

                    for (Window win : Window.getWindows()) {
                        win.validate();
                        win.repaint();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when production days plus repair and moored days for last month reach the number of
     * days in that month; any failure gives false.
     */
    private boolean isMooredRepairRegistratedForLastMonth() {
        int daysInMonth, daysInProduction, daysRepaired, daysMoored;
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            // Taken from the same month one back, before the date is normalized.
            daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            long date = c.getTimeInMillis();

            SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
            // Formatting to month and year and parsing back gives midnight on the first of the
            // month, the same key the production, trip-day and mooring maps use.
            date = monthformat.parse(monthformat.format(new Date(date))).getTime();

            daysInProduction = 0;
            daysRepaired = 0;
            daysMoored = 0;

            // The registry switch picks the server's trip-day counts instead of the days with
            // production hours; both default to 0 when the month has no entry.
            boolean useTripHistoryAsOperational = false;
            if (Registry.isKeyStoredInRegistry("triphistoryasoperationaldayspermonth")) {
                useTripHistoryAsOperational = Boolean.parseBoolean(Registry.getValueFromRegistry("triphistoryasoperationaldayspermonth"));
            }

            if (!useTripHistoryAsOperational) {
                if (getProductionDaysPerMonth().containsKey(date)) {
                    daysInProduction = getInstance().getProductionDaysPerMonth().get(date);
                }
            } else {
                if (getTripDaysPerMonth().containsKey(date)) {
                    daysInProduction = getInstance().getTripDaysPerMonth().get(date);
                }
            }

            if (getMooringRepairRegistrations().containsKey(date)) {
                daysRepaired = getMooringRepairRegistrations().get(date).getDaysRepair();
                daysMoored = getMooringRepairRegistrations().get(date).getDaysMoored();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A failure counts as not registered, so the reminder is shown.
            return false;
        }

        int sum = daysInProduction + daysRepaired + daysMoored;

        // For example a 30-day month with 20 production, 6 repair and 4 moored days sums to 30 and
        // passes; a sum of 29 would not.
        return sum >= daysInMonth;
    }

    /**
     * Date.equals compares milliseconds, so only a registration stored at exactly that instant
     * matches; any fuel type counts.
     */
    private FuelRegistration getFuelLevelRegistration(Date date) {
        for (FuelRegistration reg : getRegisteredLevelFuel()) {
            if (reg.getDate().equals(date)) {
                return reg;
            }
        }
        return null;
    }

    /**
     * True when a fuel level of any type is registered for the last day of last month.
     */
    private boolean isFuelLevelRegistratedForLastMonth() {
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, daysInMonth);
            // An empty list is treated as missing before the date is built.
            if (getInstance().getRegisteredLevelFuel().isEmpty()) {
                return false;
            }

            // Round-tripping through "yyyy-MM-dd" gives midnight of that day, the same value the
            // level files' names are parsed to.
            long date = dayFormat.parse(dayFormat.format(new Date(c.getTimeInMillis()))).getTime();

            return (getFuelLevelRegistration(new Date(date)) != null);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Starts a thread that waits sleep milliseconds and then calls syncAndLoadData, retrying every
     * hour until a call returns true.
     */
    public void synchronizeVoyageAndTripData(long sleep) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                long delay = sleep;
                while (true) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        // An interrupt is only logged; the loop goes on to the sync.
                        Logger.getLogger(ServerConnection.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Later attempts skip the initial wait and rely on the hourly sleep instead.
                    delay = 0;
                    // Full success ends the thread; when either sync failed it keeps retrying.
                    if (syncAndLoadData()) {
                        break;
                    }

                    try {
                        Thread.sleep(60 * 60000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ServerConnection.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        };

        Thread t = new Thread(run);
        t.start();
    }

    /**
     * Syncs voyage registrations and trip-day counts with the server, then reloads all
     * registrations from the local files; returns true only when both syncs succeeded.
     */
    public boolean syncAndLoadData() {
        boolean syncOK = true;
        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Syncing voyage data with server...");
        if (syncVoyageData()) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Done syncing voyage data with server");
        } else {
            syncOK = false;
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to sync voyage data with server");
        }
        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Syncing trip data with server...");
        if (syncTripsPerDay()) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Done syncing trip data with server");
            if (MooredMonthFrame.getInstance().isVisible()) {//If synced and the window is opened, reload the stuff.
                long date = MooredMonthFrame.getInstance().setDate(0);
                MooredMonthFrame.getInstance().setLastSavedData(getInstance().getRegisteredMooredRepairForMonth(date));
            }
        } else {
            syncOK = false;
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to sync trip data with server");
        }

        // The files are read whether or not the syncs succeeded, so the lists reflect the files as
        // they stand.
        readRegisteredBunkeringLubricationOilFromFile();
        readRegisteredLevelLubricationOilFromFile();

        readRegisteredBunkeringFuelFromFile();
        readRegisteredLevelFuelFromFile();

        readMooringRepairFromFile();
        readProductionHoursFromFile();

        return syncOK;
    }

    /**
     * Counts, per month, the per-day trip registrations this vessel has on the server for the last
     * 365 days.
     */
    private boolean syncTripsPerDay() {
        try {
            long aYear = 1000L * 60 * 60 * 24 * 365;
            long now = System.currentTimeMillis();
            // This method takes the token from the registry directly rather than from the token
            // field.
            String token_ = "";
            if (Registry.isKeyStoredInRegistry("token")) {
                token_ = Registry.getValueFromRegistry("token");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

            // The window ends now and starts 365 days of milliseconds earlier; a non-numeric MMSI
            // throws and the method returns false.
            String urlAsString = "https://" + serverURL + "/ShiplogAPI/GetTripsPerDay?start=" + sdf.format(new Date(now - aYear)) + "&end=" + sdf.format(new Date(now)) + "&mmsi=" + Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
            URL url = new URL(urlAsString);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            String sAuthHeader;
            if (token_.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                sAuthHeader = "Bearer " + token_;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            // HttpsURLConnection does not unpack gzip bodies by itself, so after asking for gzip
            // the reply must be wrapped in GZIPInputStream below when the server uses it.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setDoOutput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {

                SAXBuilder builder = new SAXBuilder(false);
                boolean usGZip = false;
                // Looks for a Content-Encoding header whose value list holds the exact element
                // "gzip"; a null key belongs to the status line and is skipped.
                Map<String, List<String>> map = connection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    if (entry.getKey() != null) {
                        if (entry.getKey().contains("Content-Encoding")) {
                            if (entry.getValue().contains("gzip")) {
                                usGZip = true;
                            }
                        }
                    }
                }

                // The body is parsed straight from the stream, unpacked first when gzip was
                // reported.
                Document doc = (usGZip ? builder.build(new GZIPInputStream(connection.getInputStream())) : builder.build(connection.getInputStream()));

                Element root = doc.getRootElement();

                List tripRegistrations = root.getChildren("Registration");
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM yyyy");
                // Cleared only once a 200 reply has parsed as XML, so a failed request keeps the
                // earlier counts, while a bad registration after this point leaves a partial map
                // and returns false.
                tripDaysPerMonth.clear();
                for (int i = 0; i < tripRegistrations.size(); i++) {
                    Element tripRegistration = (Element) tripRegistrations.get(i);
                    int year = Integer.parseInt(tripRegistration.getChildText("Year"));
                    int month = Integer.parseInt(tripRegistration.getChildText("Month"));
                    // Day and trip count are only validated; each registration counts as one trip day
                    Integer.parseInt(tripRegistration.getChildText("Day"));
                    Integer.parseInt(tripRegistration.getChildText("Trips"));

                    // Month and year are parsed as a calendar month, so month 3 gives midnight on
                    // the first of March, the same key form as the other month maps.
                    String format = month + " " + year;
                    Date m = monthFormat.parse(format);
                    if (!tripDaysPerMonth.containsKey(m.getTime())) {
                        tripDaysPerMonth.put(m.getTime(), 0);
                    }

                    // Each registration adds one, so a month with registrations for 18 different
                    // days holds 18.
                    tripDaysPerMonth.put(m.getTime(), tripDaysPerMonth.get(m.getTime()) + 1);
                }
                return  true;

            } else {
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to sync trip data with server, response code is " + responseCode);
            }
        } catch (Exception e) {
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to sync trip data with server, exception is " + e.getMessage());
        }
        return false;
    }

    /**
     * Mirrors this vessel's captain's log registrations from the server into the local
     * registration folders, replacing the files that were there.
     */
    private boolean syncVoyageData() {
        try {
            long aYear = 1000L * 60 * 60 * 24 * 365;
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            // The request window runs from 365 days back to six months ahead, so registrations
            // dated in the coming months are included.
            c.add(Calendar.MONTH, 6);

            String token_ = "";
            if (Registry.isKeyStoredInRegistry("token")) {
                token_ = Registry.getValueFromRegistry("token");
            }
            int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
            // The credentials passed here come from the registry, not from the userName and
            // password fields.
            HashMap<Integer, VesselCaptainsLogs> reports = Utils.getCaptainsReports(Registry.getValueFromRegistry("username"), Registry.getValueFromRegistry("password"), token_, now - aYear, c.getTimeInMillis(), mmsi);

            // null is taken as a failed request.
            if (reports == null) {
                return false;
            }
            // With no entry for this vessel the local files are left untouched.
            if (!reports.containsKey(mmsi)) {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Missing report for vessel " + mmsi);
                return true; //Missing report is still OK...
            }
            VesselCaptainsLogs report = reports.get(mmsi);

            // Each folder is emptied, or created, before the server's entries are written, so the
            // files mirror the server and a registration removed there disappears here too.
            File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            // Each entry is written on its own; a failure is printed and the next entry is still
            // written.
            report.getLubOilBunkeringRegs().forEach(bunk -> {
                try {
                    Date date = bunk.getDate();
                    int amount = bunk.getAmount();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // One file per date named yyyy-MM-dd, so two entries on the same day leave
                    // only the last one written.
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering/" + format.format(date) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + amount);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/level");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            report.getLubOilLevelRegs().forEach(bunk -> {
                try {
                    Date date = bunk.getDate();
                    int amount = bunk.getAmount();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/level/" + format.format(date) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + amount);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            report.getFuelBunkeringRegs().forEach(bunk -> {
                try {
                    Date date = bunk.getDate();
                    int amount = bunk.getAmount();
                    int type = bunk.getType();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // Fuel files also carry the type in the name, so different fuel types on one
                    // day get separate files; the body repeats amount and type as "amount#type".
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering/" + format.format(date) + "_" + type + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + amount + "#" + type);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            report.getFuelRegs().forEach(bunk -> {
                try {
                    Date date = bunk.getDate();
                    int amount = bunk.getAmount();
                    int type = bunk.getType();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level/" + format.format(date) + "_" + type + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + amount + "#" + type);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            malDir = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            report.getMooredRepairRegs().forEach(mrep -> {
                try {
                    // Named by month name and year in the default locale, the same pattern
                    // readMooringRepairFromFile parses and
                    // registerMooringRepairForMonthToLocalFile writes.
                    SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");

                    Calendar cal = Calendar.getInstance();
                    // Avoid rolling into the next month when today's day exceeds the target month's length
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.YEAR, mrep.getYear());
                    // Calendar.MONTH is zero-based, so getMonth is read with 0 as the first month;
                    // registerMooringRepairForMonth sends months the same way.
                    cal.set(Calendar.MONTH, mrep.getMonth());
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair/" + format.format(new Date(cal.getTimeInMillis())) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    // The body is "moored#repaired", the order readMooringRepairFromFile reads
                    // back.
                    osw.write("" + mrep.getMoored() + "#" + mrep.getRepaired());
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            malDir = new File(System.getProperty("user.home") + "/shiplog/registration/productionhours");

            if (malDir.exists()) {
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            report.getTimeInTrafficRegs().forEach(bunk -> {
                try {
                    Date date = new Date(bunk.getRegDate());
                    String id = bunk.getId();
                    double value = bunk.getValue();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // Named by registration date; the body is "id#value", and
                    // readProductionHoursFromFile leaves entries with id "0000" out of the day
                    // counts.
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/productionhours/" + format.format(date) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + id + "#" + value);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            // A failure after some folders were emptied returns false with the remaining folders
            // as they were.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the live list that updateUserList clears and refills.
     */
    public ArrayList<User> getAllUsers() {
        return userList;
    }

    /**
     * Loads users from the server, then walks all sessions to count this vessel's logins per user,
     * find who is logged on here and flag users logged on elsewhere.
     */
    public boolean updateUserList() {

        // Lets the session pass find a User object by its id.
        final HashMap<String, User> userMap = new HashMap<String, User>();

        // Cleared before any request, so a failure leaves the list empty or partly filled and
        // returns false.
        userList.clear();

        /**
         * 1 - Update all users
         */
        try {

            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            String Request = "https://" + serverURL + "/ShiplogAPI/GetTrafficUsers";

            URL url = new URL(Request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestProperty("Connection", "Close");

            if (token.isEmpty()) {

                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();

                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);

            }

            connection.setDoOutput(true);

            connection.connect();

            SAXBuilder builder = new SAXBuilder(false);
            // do not resolve external entities in the server reply
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();

            List children = root.getChildren("User");

            for (int i = 0; i < children.size(); i++) {

                Element child = (Element) children.get(i);
                String id = child.getChildText("Id");
                int employeeNumber = Integer.parseInt(child.getChildText("EmployeeNumber"));
                int role = Integer.parseInt(child.getChildText("Role"));
                String employeeUserName = child.getChildText("EmployeeUserName");
                String pass = child.getChildText("Password");
                String employeeName = child.getChildText("EmployeeName");

                // Each user is both listed and mapped by id; a repeated id keeps both in the list
                // while the map points to the last.
                User user = new User(id, employeeNumber, employeeUserName, pass, role, employeeName);
                userList.add(user);
                userMap.put(user.getUserId(), user);

            }

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        /**
         * 2 - Now that we have users, set some sessions data
         */
        try {

            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The session list is read with active=false; a blank End marks a session as open
            // below.
            String Request = "https://" + serverURL + "/ShiplogAPI/GetUserSession?active=false";

            URL url = new URL(Request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestProperty("Connection", "Close");

            if (token.isEmpty()) {

                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();

                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }

            connection.setDoOutput(true);

            connection.connect();

            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();

            List children = root.getChildren("UserSession");

            for (int i = 0; i < children.size(); i++) {

                Element child = (Element) children.get(i);

                int vessel = Integer.parseInt(child.getChildText("Vessel"));
                String user = child.getChildText("User");

                // Every session on this vessel, open or closed, adds one to the user's login
                // count.
                if (vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setNoOfLogins(theUser.getNoOfLogins() + 1);
                }

                // Start is parsed for every row before the End check, so a malformed Start fails
                // the whole pass.
                long startOfSession = sdfHours.parse(child.getChildText("Start")).getTime();
                long endOfSession = 0;
                // A blank End leaves endOfSession at 0, which marks the session as open.
                if (child.getChildText("End").trim().length() != 0) {
                    endOfSession = sdfHours.parse(child.getChildText("End")).getTime();
                }

                // An open session on this vessel sets the user's start and LOGGED_IN_AS; with
                // several such rows the last one wins, and with none LOGGED_IN_AS keeps its
                // earlier value.
                if (endOfSession == 0 && vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setStartOfCurrentSession(new Long(startOfSession));

                    LOGGED_IN_AS = theUser;
                }

                // An open session on another vessel flags the user as logged on elsewhere.
                if (endOfSession == 0 && vessel != Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setLoggedOnOtherVessel(true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Sorted with User's own ordering, after both passes succeed.
        Collections.sort(userList);

        return true;

    }

    /**
     * This method will post a query to the server protocol interface.
     *
     * @param what The data to try to get, the specific number
     * @return The data that was the result of the request, null if the
     * response code was not 200
     * @throws Exception
     */
    private String getWebServiceData(String what) throws Exception {

        StringBuilder response = new StringBuilder();

        // Posts what as plain text to the ProtocolInterface endpoint; only a 200 reply returns the
        // body, anything else returns null, which makes callers that split the result throw.
        int reposeCode = processRequest("ProtocolInterface", what, response, "POST", "text/plain");
        if (reposeCode == 200) {
            return response.toString();
        } else {
            System.out.println("Error, repsonse code = " + reposeCode);
        }

        return null;

    }

    /**
     * Take in a request and return the server reply
     *
     * @param Request      The endpoint of the API to call
     * @param postData     The data to post, may be null
     * @param outBuffer    StringBuilder that will get the reply from the server
     * @param method       The web method to perform, GET, POST, PUT
     * @param Accept       The type to set as content-type header
     * @return The response code, 500 in case of error
     */
    public int processRequest(String Request, String postData, StringBuilder outBuffer, String method, String Accept) {

        try {

            // Request names the endpoint below the API path, for example "AddFuelLevel".
            Request = "https://" + serverURL + "/ShiplogAPI/" + Request;
            URL url = new URL(Request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            if (token.isEmpty()) {

                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();

                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }

            connection.setRequestProperty("Connection", "Close");
            // The reply is unpacked by hand below when the server answers in gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");

            connection.setRequestMethod(method);
            // The Accept argument is sent as the Content-Type of the request body, not as an
            // Accept header.
            connection.setRequestProperty("Content-Type", Accept);

            // Output is enabled for every method but GET, which the body write below needs.
            if (!method.equals("GET")) {
                connection.setDoOutput(true);
            }

            connection.setDoInput(true);
            connection.connect();

            // The body is written as UTF-8 after connect; getResponseCode then completes the
            // exchange and waits for the status.
            if (postData != null) {

                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = postData.getBytes("UTF-8");
                    os.write(input, 0, input.length);
                }

            }

            int responseCode = connection.getResponseCode();

            // Only a 200 body is read into outBuffer; for other codes the buffer stays as the
            // caller passed it.
            if (responseCode == 200) {

                boolean usGZip = false;

                Map<String, List<String>> map = connection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    if (entry.getKey() != null) {
                        if (entry.getKey().contains("Content-Encoding")) {
                            if (entry.getValue().contains("gzip")) {
                                usGZip = true;
                            }
                        }
                    }
                }

                BufferedReader br;

                if (usGZip) {
                    // Replies are decoded as ISO-8859-1, while request bodies go out as UTF-8.
                    br = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), "ISO-8859-1"));
                } else {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
                }

                String line;

                // Each line is trimmed and appended with no separator, so a reply of
                // "OK#TRIP_UPDATED" on its own line compares equal and indented XML collapses into
                // one line.
                while ((line = br.readLine()) != null) {
                    outBuffer.append(line.trim());
                }

            }

            return responseCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 500 stands for any exception, including a failed connection, so callers cannot tell it
        // from a real server 500.
        return 500;

    }

    /**
     * No connection is opened here; each request opens its own, so this reports success at once.
     */
    public boolean connect() {

        return true;
    }

    /**
     * Nothing is held open between requests, so there is nothing to close.
     */
    public boolean disconnect() {

        return true;

    }

    /**
     * Get the version number of the content on the server
     *
     * @return The version of the data on the server, -1 means error
     */
    public long getContentVersion() {

        try {
            // The reply is split on '#' and the second field is read as the version; for example
            // "X#42" gives 42. A null reply or a missing field ends in -1.
            return Long.parseLong(getWebServiceData("1029").split("#")[1]);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return -1;
    }

    /**
     * Will connect to the server and read all the trip templates available for
     * the user trying to use it
     *
     * @return All the trip data, will be empty if nothing is found or in case
     * of error
     */
    public Vector<TripTemplate> readTripTemplates() {

        // Stays empty when the request or the parsing fails, so callers get an empty Vector rather
        // than null.
        Vector<TripTemplate> list = new Vector<TripTemplate>();

        try {

            // The request code is the whole packet body; the reply is XML.
            String Request = "1076";
            String xmlReply = getWebServiceData(Request);

            // A null reply is passed on, and the parser's own catch then returns an empty list.
            list = parseXMLToTripTemplates(xmlReply);

        } catch (Exception e) {

            System.out.println("[WARNING] " + (new Date(System.currentTimeMillis()).toString()) + " Unable to update trip templates");

        }

        return list;

    }

    /**
     * This method will take a xml string as a param and translate it into a
     * object in java
     *
     * @param xml The xml data as a string, ment to be parsed into trip
     *            templates
     * @return A Vector of TripTemplate, empty if no data or error
     */
    private Vector<TripTemplate> parseXMLToTripTemplates(String xml) {
        TripTemplate template;

        // Templates parsed before a failure are kept and returned.
        Vector<TripTemplate> list = new Vector<TripTemplate>();
        try {
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new StringReader(xml));
            Element root = doc.getRootElement();

            List parent_list = root.getChildren("template");

            // Each template needs service, name, linenumber and letter children and a trips list;
            // a missing child throws and ends the loop.
            for (int i = 0; i < parent_list.size(); i++) {
                Element parent = (Element) parent_list.get(i);
                final String serviceName = parent.getChild("service").getText();
                final String nameOfTemplate = parent.getChild("name").getText();
                final String publicLineNumber = parent.getChild("linenumber").getText();
                final String letter = parent.getChild("letter").getText();

                final List trips = parent.getChild("trips").getChildren("trip");

                final Vector<String> tri = new Vector<String>();

                for (int j = 0; j < trips.size(); j++) {
                    final Element trip = (Element) trips.get(j);
                    final String asString = trip.getChild("tripvalue").getText();
                    tri.add(asString);
                }

                // The template is owned by this connection's user name.
                template = new TripTemplate(userName, serviceName, nameOfTemplate, publicLineNumber, tri, letter);

                list.add(template);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (list);

    }

    /**
     * Reads trips reported as not run for the selected service, and the favourite line when set,
     * over the last daysDeviation days; any failure returns what was parsed so far.
     */
    public ArrayList<NonRunTrip> readAllNonRunTrips() throws Exception {
        final long end = System.currentTimeMillis();
        // With the default of 12 days the window starts 12 times 86,400,000 ms before now.
        final long start = end - 86400000L * daysDeviation;
        final ArrayList<NonRunTrip> list = new ArrayList<NonRunTrip>();

        try {

            /**
             * Craft a get request
             */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            // "NA" in the local registry means no favourite line, so all lines of the service are
            // asked for.
            String favorite = Registry.getValueFromLocalRegistry("favorite");

            // Only the service is URL-encoded; the line value is added as it is.
            String request = "https://" + serverURL + "/ShiplogAPI/GetNonRunPublicTransportationTrips?start=" + sdf.format(new Date(start)) + "&end=" + sdf.format(new Date(end)) + "&service=" + URLEncoder.encode(Registry.getValueFromLocalRegistry("service"), "ISO-8859-1");

            if (!favorite.equals("NA")) {
                request = "https://" + serverURL + "/ShiplogAPI/GetNonRunPublicTransportationTrips?start=" + sdf.format(new Date(start)) + "&end=" + sdf.format(new Date(end)) + "&service=" + URLEncoder.encode(Registry.getValueFromLocalRegistry("service"), "ISO-8859-1") + "&line=" + favorite;
            }

            URL url = new URL(request);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestProperty("Connection", "Close");

            if (token.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();

                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }

            connection.setDoOutput(true);

            connection.connect();

            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();

            List cTripList = root.getChildren("Trip");

            for (int i = 0; i < cTripList.size(); i++) {

                final Element cTrip = (Element) cTripList.get(i);

                final String id = cTrip.getChildText("ID");
                final String comment = cTrip.getChildText("Comment");
                final String publicLineNumber = cTrip.getChildText("PublicLineNumber");
                final String service = cTrip.getChildText("ServiceName");

                final List cStopList = cTrip.getChild("Stops").getChildren("Stop");

                final LinkedList<no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation> listOfStops = new LinkedList<>();
                int in_ = 0;
                for (Object element : cStopList) {
                    final Element cStop = (Element) element;

                    // Bay serves as both the internal and the public stop name.
                    final String bay = cStop.getChildText("Bay");

                    long arrival = 0;
                    // An empty Arrival or Departure is stored as 0.
                    if (!cStop.getChildText("Arrival").isEmpty()) {
                        arrival = sdf.parse(cStop.getChildText("Arrival")).getTime();
                    }

                    long departure = 0;
                    if (!cStop.getChildText("Departure").isEmpty()) {
                        departure = sdf.parse(cStop.getChildText("Departure")).getTime();
                    }

                    // Stops get indexes 0, 1, 2 and so on in reply order.
                    final no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation tsi =
                            new no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation(bay, bay, arrival, departure, in_);

                    listOfStops.add(tsi);
                    in_++;
                }

                final NonRunTrip ct = new NonRunTrip(id, listOfStops, publicLineNumber, service);
                // An empty comment is not set, leaving NonRunTrip's own default.
                if (!comment.isEmpty()) {
                    ct.setComment(comment);
                }

                list.add(ct);

            }

        } catch (Exception e) {
            // Failures print a short message to standard error and do not reach the caller despite
            // the throws clause.
            System.err.println("Unable to read non run trips -> " + e.getMessage());
        }

        return list;
    }

    /**
     * Return all speed deviations for the current vessel
     *
     * @return An array with all the speed deviations of the vessel
     * @throws Exception In case of connection or parse errors
     */
    public ArrayList<WarningMessageSpeed> readAllSpeedDeviationRegistrations() throws Exception {

        // Returns this vessel's speed deviations from the last daysDeviation days; connection and
        // parse failures are thrown to the caller.
        final int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
        final ArrayList<WarningMessageSpeed> alist = new ArrayList<WarningMessageSpeed>();

        int allDeviations = 0;
        int deviationsForVessel = 0;
        int mappedDeviations = 0;

        final String temp = System.getProperty("user.home") + "/ferry/deviationscreendump";

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        final SimpleDateFormat sdfseconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");

        final long end = System.currentTimeMillis();
        final long start = end - 86400000L * daysDeviation;

        // type=0 asks for speed deviations; the MMSI filter below also drops any row for another
        // vessel.
        final String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTransportationDeviationRegistrations?start=" + sdf.format(new Date(start)) + "&end=" + sdf.format(new Date(end)) + "&mmsi=" + mmsi + "&type=0";

        URL url = new URL(request);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        connection.setRequestProperty("Connection", "Close");

        if (token.isEmpty()) {

            Base64Encoder enc = new Base64Encoder(userName + ":" + password);
            String sAuthHeader = "Basic " + enc.processString();

            connection.setRequestProperty("Authorization", sAuthHeader);
        } else {
            String sAuthHeader = "Bearer " + token;
            connection.setRequestProperty("Authorization", sAuthHeader);
        }

        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        connection.setRequestProperty("Content-Encoding", "gzip");

        connection.setDoOutput(true);

        connection.connect();

        boolean usGZip = false;
        double kb = 0.0;

        // Content-Encoding is checked as in processRequest, so a gzip reply is unpacked before
        // parsing.
        Map<String, List<String>> map = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            if (entry.getKey() != null) {
                if (entry.getKey().contains("Content-Encoding")) {
                    if (entry.getValue().contains("gzip")) {
                        usGZip = true;
                    }
                }

                if (entry.getKey().contains("Content-Length")) {
                    try {
                        kb = Double.parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
                        kb = kb / 1000;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;

        if (usGZip) {
            doc = builder.build(new GZIPInputStream(connection.getInputStream()));
        } else {
            doc = builder.build(connection.getInputStream());
        }

        Element root = doc.getRootElement();

        List messageList = root.getChildren("Message");

        for (int i = 0; i < messageList.size(); i++) {
            allDeviations++;

            Element aMessage = (Element) messageList.get(i);

            final int mmsiOfVessel = Integer.parseInt(aMessage.getChildText("VesselMMSI"));

            // Rows for other vessels are skipped.
            if (mmsi != mmsiOfVessel) {
                continue;
            }

            deviationsForVessel++;

            // The timestamp pattern has a dot between minutes and seconds, "HH:mm.ss.SSS", so
            // replies must use that form.
            final long timeStamp = sdfseconds.parse(aMessage.getChildText("TimeStamp")).getTime();
            final int messageType = Integer.parseInt(aMessage.getChildText("MessageType"));
            final String connectionName = aMessage.getChildText("Connection");

            String reason = aMessage.getChildText("Reason");

            // A blank reason is treated as none, so setReason is not called for it.
            if (reason != null) {
                if (reason.trim().isEmpty()) {
                    reason = null;
                }
            }

            final double latitude = Double.parseDouble(aMessage.getChildText("Latitude"));
            final double longitude = Double.parseDouble(aMessage.getChildText("Longitude"));

            final String fileName = temp + "/" + timeStamp + "_" + messageType + ".png";
            if ((new File(fileName)).exists()) {
                mappedDeviations++;
            }

            // Message type 0 rows become WarningMessageSpeed entries with speed, allowed speed,
            // bay and zone.
            if (messageType == 0) {

                final double speed = Double.parseDouble(aMessage.getChildText("Speed"));
                final double allowedSpeed = Double.parseDouble(aMessage.getChildText("AllowedSpeed"));
                final String bay = aMessage.getChildText("Bay");
                final int zone = Integer.parseInt(aMessage.getChildText("Zone"));

                final WarningMessageSpeed wms = new WarningMessageSpeed();

                // Speeds arrive as doubles and are stored as float.
                wms.setAlowedSpeed((float) allowedSpeed);
                wms.setBay(bay);
                wms.setSpeed((float) speed);
                wms.setZone(zone);

                wms.setLat(latitude);
                wms.setLon(longitude);
                wms.setMmsiOfVessel(mmsiOfVessel);
                wms.setMessageType(messageType);
                wms.setSamband(connectionName);
                wms.setTimeStampOfMessage(timeStamp);

                if (reason != null) {
                    wms.setReason(reason);
                }

                alist.add(wms);

            } else if (messageType == 1) {

                final WarningMessageTrase wms = new WarningMessageTrase();

                wms.setLat(latitude);
                wms.setLon(longitude);
                wms.setMmsiOfVessel(mmsiOfVessel);
                wms.setMessageType(messageType);
                wms.setConnection(connectionName);
                wms.setTimeStampOfMessage(timeStamp);

                if (reason != null) {
                    wms.setReason(reason);
                }

            }

        }

        return alist;
    }

	/**
	 * Length in days of the look-back window for the non-run trip reader and both deviation
	 * readers; it is public and static, so a change affects all three.
	 */
	public static int daysDeviation = 12;

	/**
	 * Returns this vessel's connection deviations from the last daysDeviation days; connection and
	 * parse errors reach the caller.
	 */
	public ArrayList<WarningMessageTrase> readAllConnectionDeviationRegistrations() throws Exception {

		int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));

		ArrayList<WarningMessageTrase> alist = new ArrayList<WarningMessageTrase>();

		int allDeviations = 0;
		int deviationsForVessel = 0;
		int mappedDeviations = 0;

		String temp = System.getProperty("user.home") + "/ferry/deviationscreendump";

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		final SimpleDateFormat sdfseconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
		long end = System.currentTimeMillis();
		long start = end - (86400000L * daysDeviation); // Last daysDeviation days

		// type=1 asks for connection deviations.
		String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTransportationDeviationRegistrations?start=" + sdf.format(new Date(start)) + "&end=" + sdf.format(new Date(end)) + "&mmsi=" + mmsi + "&type=1";

		URL url = new URL(request);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestProperty("Connection", "Close");
		if (token.isEmpty()) {
			Base64Encoder enc = new Base64Encoder(this.userName + ":" + this.password);
			String sAuthHeader = "Basic " + enc.processString();
			connection.setRequestProperty("Authorization", sAuthHeader);
		} else {
			String sAuthHeader = "Bearer " + token;
			connection.setRequestProperty("Authorization", sAuthHeader);
		}

		connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		connection.setRequestProperty("Content-Encoding", "gzip");
		connection.setDoOutput(true);
		connection.connect();
		boolean usGZip = false;
		Map<String, List<String>> map = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if (entry.getKey() != null) {
				if (entry.getKey().contains("Content-Encoding")) {
					if (entry.getValue().contains("gzip")) {
						usGZip = true;
					}
				}
				if (entry.getKey().contains("Content-Length")) {
					try {
						double kb = Double.parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
						kb = kb / 1000.0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		SAXBuilder builder = new SAXBuilder(false);
		Document doc = null;
		if (usGZip) {
			doc = builder.build(new GZIPInputStream(connection.getInputStream()));
		} else {
			doc = builder.build(connection.getInputStream());
		}
		Element root = doc.getRootElement();
		List<Element> messageList = root.getChildren("Message");
		for (int i = 0; i < messageList.size(); i++) {
			allDeviations++;
			Element aMessage = messageList.get(i);
			int mmsiOfVessel = Integer.parseInt(aMessage.getChildText("VesselMMSI"));
			// Only rows for this vessel are turned into objects.
			if (mmsi == mmsiOfVessel) {
				deviationsForVessel++;
				long timeStamp = sdfseconds.parse(aMessage.getChildText("TimeStamp")).getTime();
				int messageType = Integer.parseInt(aMessage.getChildText("MessageType"));
				String connectionName = aMessage.getChildText("Connection");
				String reason = aMessage.getChildText("Reason");

				if (reason != null && reason.trim().isEmpty()) {
					reason = null;
				}

				double latitude = Double.parseDouble(aMessage.getChildText("Latitude"));
				double longitude = Double.parseDouble(aMessage.getChildText("Longitude"));

				String fileName = temp + "/" + timeStamp + "_" + messageType + ".png";

				if (new File(fileName).exists()) {
					mappedDeviations++;
				}

				if (messageType == 0) {
					double speed = Double.parseDouble(aMessage.getChildText("Speed"));
					double allowedSpeed = Double.parseDouble(aMessage.getChildText("AllowedSpeed"));
					String bay = aMessage.getChildText("Bay");
					int zone = Integer.parseInt(aMessage.getChildText("Zone"));

					WarningMessageSpeed wms = new WarningMessageSpeed();
					wms.setAlowedSpeed((float) allowedSpeed);
					wms.setBay(bay);
					wms.setSpeed((float) speed);
					wms.setZone(zone);
					wms.setLat(latitude);
					wms.setLon(longitude);
					wms.setMmsiOfVessel(mmsiOfVessel);
					wms.setMessageType(messageType);
					wms.setSamband(connectionName);
					wms.setTimeStampOfMessage(timeStamp);
					if (reason != null) {
						wms.setReason(reason);
					}

				} else if (messageType == 1) {
					// Connection Deviation:
					WarningMessageTrase wms = new WarningMessageTrase();
					wms.setLat(latitude);
					wms.setLon(longitude);
					wms.setMmsiOfVessel(mmsiOfVessel);
					wms.setMessageType(messageType);
					wms.setConnection(connectionName);
					wms.setTimeStampOfMessage(timeStamp);
					if (reason != null) {
						wms.setReason(reason);
					}

					// Only message type 1 rows are added to the result.
					alist.add(wms);
				}
			}
		}

		return alist;
	}

	/**
	 * Sends a finished trip with its goods and stops as XML; returns true only for the reply
	 * "OK#TRIP_UPDATED", and false without sending when a needed scheduled time is missing.
	 */
	public boolean updatePublicTransportationTrip(no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation ti) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		final SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");

		// The trip ID joins admin code, run, line, trip number and direction with '-', the layout
		// the history parsers split apart again.
		String idOfTrip = ti.getAdminCode() + "-" + ti.getRunNo() + "-" + ti.getLineNo() + "-" + ti.getTripNo() + "-" + ti.getDirection();

		StringBuilder post = new StringBuilder();
		post.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
		post.append("<Trip>");
		post.append("<ServiceName>");
		post.append(ti.getServiceName());
		post.append("</ServiceName>");
		post.append("<ID>");
		post.append(idOfTrip);
		post.append("</ID>");
		post.append("<Direction>");
		post.append(ti.getDirection());
		post.append("</Direction>");
		post.append("<Distance>");
		post.append(ti.getDistance());
		post.append("</Distance>");
		post.append("<AverageSpeed>");
		post.append(ti.getAverageSpeed());
		post.append("</AverageSpeed>");
		post.append("<PublicLineNo>");
		post.append(ti.getPublicLineNumber().trim());
		post.append("</PublicLineNo>");
		post.append("<Vessel>");
		post.append(ti.getRunBy());
		post.append("</Vessel>");
		post.append("<LoggedOnTime>");
		// Log-on and log-off times use the pattern with a dot before seconds and milliseconds, the
		// form the history parsers read back.
		post.append(sdfWithMs.format(new Date(ti.getLoggedOn().longValue())));
		post.append("</LoggedOnTime>");
		post.append("<LoggedOffTime>");
		post.append(sdfWithMs.format(new Date(ti.getLoggedOff().longValue())));
		post.append("</LoggedOffTime>");
		post.append("<IsSelfCreated>");
		post.append(ti.isSelfCreated());
		post.append("</IsSelfCreated>");
		post.append("<SelfCreatedReason>");
		post.append(ti.getSelfCreatedReason());
		post.append("</SelfCreatedReason>");
		post.append("<IsAutoActivated>");
		post.append(ti.isAutoActivated());
		post.append("</IsAutoActivated>");
		post.append("<IsReducedCapacity>");
		// The flag follows whether a reason is set, so an empty reason string still counts as
		// reduced capacity.
		post.append(ti.getReducedCapacityReason() == null ? false : true);
		post.append("</IsReducedCapacity>");
		post.append("<ReducedCapacityReason>");
		// The free texts (reasons and stop names) are escaped so they cannot break the XML
		post.append(ti.getReducedCapacityReason() == null ? "" : ti.getReducedCapacityReason().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		post.append("</ReducedCapacityReason>");
		post.append("<IsLongWait>");
		post.append(ti.getLongWaitReason() == null ? false : true);
		post.append("</IsLongWait>");
		post.append("<LongWaitReason>");
		post.append(ti.getLongWaitReason() == null ? "" : ti.getLongWaitReason().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		post.append("</LongWaitReason>");
		post.append("<ADRList>");

		for (ADREntity adr : ti.getAdrList()) {
			post.append("<ADR>");
			post.append("<UN>");
			post.append(adr.getUnNo());
			post.append("</UN>");
			post.append("<Class>");
			// A class of "-1" stands for no class and is sent as an empty element; a null class is
			// also sent empty.
			if (adr.getClassType() != null) {
				if (!adr.getClassType().equals("-1")) {
					post.append(adr.getClassType());
				}
			} else {
				System.out.println("Class type is null, not -1");
			}
			post.append("</Class>");
			post.append("<IsReducedCapacity>");
			post.append(adr.isReducedCapacity());
			post.append("</IsReducedCapacity>");
			post.append("<LocationOnDeck>");
			post.append(adr.getLocationOnDeck());
			post.append("</LocationOnDeck>");
			post.append("<Amount>");
			post.append(adr.getAmount());
			post.append("</Amount>");
			post.append("</ADR>");
		}
		post.append("</ADRList>");

		post.append("<Stops>");

		// count is the position in the stop list; the first and last stop leave out the fields
		// that do not apply to them.
		int count = 0;
		for (no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation aStop : ti.getTripStops()) {
			post.append("<Stop>");
			post.append("<StopName>");
			post.append(String.valueOf(aStop.getAreaName()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			post.append("</StopName>");
			post.append("<PublicStopName>");
			post.append(String.valueOf(aStop.getPublicAreaName()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			post.append("</PublicStopName>");
			post.append("<Index>");
			post.append(aStop.getIndex());
			post.append("</Index>");
			post.append("<ScheduledArrival>");
			// The first stop has no arrival; with three stops, stop 0 sends only departure fields,
			// stop 1 both, and stop 2 only arrival fields.
			if (count == 0) {
				// No scheduled arrival at start
			} else {
				long scheduledArrival = aStop.getScheduledArrival();

				// -1 marks a missing scheduled time; the method stops and returns false, sending
				// nothing.
				if (scheduledArrival == -1) {
					// No arrival to use for this stop
					System.out.println("Unable update trip with missing scheduled arrival");
					return false;
				}
				post.append(sdf.format(new Date(scheduledArrival)));
			}
			post.append("</ScheduledArrival>");
			post.append("<ActualArrival>");
			if (count == 0) {
				// No actual arrival at start
			} else {
				post.append(sdf.format(new Date(aStop.getArrival())));
			}
			post.append("</ActualArrival>");
			post.append("<SignalArrival>");
			if (count == 0) {
				// No actual arrival at start
			} else {
				post.append(aStop.isSignalArrival());
			}
			post.append("</SignalArrival>");
			post.append("<ScheduledDeparture>");
			// The last stop's departure fields stay empty, so its scheduled departure is not
			// checked.
			if (count == ti.getTripStops().size() - 1) {
				// No scheduled departure at end
			} else {
				long scheduledDeparture = aStop.getScheduledDeparture();

				if (scheduledDeparture == -1) {
					// No departure to use for this stop
					System.out.println("Unable update trip with missing scheduled departure");
					return false;
				}

				post.append(sdf.format(new Date(scheduledDeparture)));
			}
			post.append("</ScheduledDeparture>");
			post.append("<ActualDeparture>");
			if (count == ti.getTripStops().size() - 1) {
				// No actual departure at end
			} else {
				post.append(sdf.format(new Date(aStop.getDeparture())));
			}
			post.append("</ActualDeparture>");
			post.append("<SignalDeparture>");
			if (count == ti.getTripStops().size() - 1) {
				// No actual departure at end
			} else {
				post.append(aStop.isSignalDeparture());
			}
			post.append("</SignalDeparture>");
			post.append("<IsStopCancelled>");
			post.append(aStop.isCancelled());
			post.append("</IsStopCancelled>");
			post.append("<StopCancelReason>");
			// The reason is written only for cancelled stops.
			if (aStop.isCancelled()) {
				post.append(aStop.getCancelledReason());
			}
			post.append("</StopCancelReason>");
			post.append("<Passengers>");
			// Counts of -1 mean not registered and are sent as empty elements.
			if (aStop.getNumberOfPassengersOnBoardToBay() != -1) {
				post.append(aStop.getNumberOfPassengersOnBoardToBay());
			}
			post.append("</Passengers>");
			post.append("<Crew>");
			if (aStop.getNumberOfCrew() != -1) {
				post.append(aStop.getNumberOfCrew());
			}
			post.append("</Crew>");
			post.append("<Vehicles>");
			if (aStop.getNumberOfCarsLeftAtBay() != -1) {
				post.append(aStop.getNumberOfCarsLeftAtBay());
			}
			post.append("</Vehicles>");
			post.append("<VehiclesOnboard>");
			if (aStop.getNumberOfCarsOnboard() != -1) {
				post.append(aStop.getNumberOfCarsOnboard());
			}
			post.append("</VehiclesOnboard>");



			post.append("<TimeOfRegistration>");

			// A registration time of -1 is sent empty.
			if (aStop.getTimeOfRegistration() != -1) {
				post.append(sdf.format(new Date(aStop.getTimeOfRegistration())));
			}
			post.append("</TimeOfRegistration>");


			post.append("</Stop>");
			count++;
		}
		post.append("</Stops>");
		post.append("</Trip>");

		StringBuilder result = new StringBuilder();
		// The XML goes as the body of a POST through processRequest.
		if (processRequest("UpdatePublicTransportationTrip", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") == 200) {
			return result.toString().equals("OK#TRIP_UPDATED");
		} else {
			return false;
		}
	}

	/**
	 * Formats the local-time hour and minute with leading zeros; for example 7:05 gives "07:05".
	 */
	private static String getStringRepresentationOfDate(long millis) {
		Date d = new Date(millis);
		int hours = d.getHours();
		int min = d.getMinutes();
		String hoursString = "" + hours;
		String minString = "" + min;
		if (hours < 10) {
			hoursString = "0" + hours;
		}
		if (min < 10) {
			minString = "0" + min;
		}
		return hoursString + ":" + minString;
	}

	/**
	 * Reads finished trips for this vessel between start and end as JSON; returns null on a
	 * non-200 reply, an I/O or JSON error, or a non-numeric MMSI.
	 */
	public JSONObject getTripHistory(long start, long end) {
		try {

			final SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			// The request asks for seconds; the parse methods read stop times with an "HH:mm:ss"
			// pattern.
			String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTransportationHistoryTrips?start=" + sdfHours.format(new Date(start)) + "&end=" + sdfHours.format(new Date(end)) + "&showseconds=true&mmsi="+Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
			URL url = new URL(request);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestProperty("Connection", "keep-alive");
			Base64Encoder enc = new Base64Encoder(this.userName + ":" + this.password);
			String sAuthHeader = "";
			if(token.isEmpty()) {
				sAuthHeader = "Basic " + enc.processString();
			}else {
				sAuthHeader = "Bearer " + token;
			}
			connection.setRequestProperty("Authorization", sAuthHeader);
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setRequestProperty("Content-Encoding", "gzip");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				boolean usGZip = false;
				Map<String, List<String>> map = connection.getHeaderFields();
				for (Map.Entry<String, List<String>> entry : map.entrySet()) {
					if (entry.getKey() != null) {
						if (entry.getKey().contains("Content-Encoding")) {
							if (entry.getValue().contains("gzip")) {
								usGZip = true;
							}
						}

					}
				}

				JSONParser jsonParser = new JSONParser();
				// The body is unpacked when gzip and decoded as ISO-8859-1 before JSON parsing.
				InputStreamReader reader = new InputStreamReader(usGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream(), "ISO-8859-1");
				JSONObject top = (JSONObject) jsonParser.parse(reader);
				reader.close();

				return top;
			} else {
				System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read finished trip for vessel, response code is " + responseCode);
				return null;
			}
		} catch (IOException | NumberFormatException | org.json.simple.parser.ParseException e) {
			System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read finished trip for vessel, exception is " + e.getMessage());
			return null;
		}
	}

	/**
	 * Same as getTripHistory but with only a since bound, so everything from start onwards is
	 * asked for.
	 */
	public JSONObject getTripHistorySince(long start) {
		try {

			final SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTransportationHistoryTrips?since=" + sdfHours.format(new Date(start)) + "&showseconds=true&mmsi="+Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
			URL url = new URL(request);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestProperty("Connection", "keep-alive");
			Base64Encoder enc = new Base64Encoder(this.userName + ":" + this.password);
			String sAuthHeader = "";
			if(token.isEmpty()) {
				sAuthHeader = "Basic " + enc.processString();
			}else {
				sAuthHeader = "Bearer " + token;
			}
			connection.setRequestProperty("Authorization", sAuthHeader);
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setRequestProperty("Content-Encoding", "gzip");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				boolean usGZip = false;
				Map<String, List<String>> map = connection.getHeaderFields();
				for (Map.Entry<String, List<String>> entry : map.entrySet()) {
					if (entry.getKey() != null) {
						if (entry.getKey().contains("Content-Encoding")) {
							if (entry.getValue().contains("gzip")) {
								usGZip = true;
							}
						}

					}
				}

				JSONParser jsonParser = new JSONParser();
				InputStreamReader reader = new InputStreamReader(usGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream(), "ISO-8859-1");
				JSONObject top = (JSONObject) jsonParser.parse(reader);
				reader.close();

				return top;
			} else {
				System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read finished trip for vessel, response code is " + responseCode);
				return null;
			}
		} catch (IOException | NumberFormatException | org.json.simple.parser.ParseException e) {
			System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read finished trip for vessel, exception is " + e.getMessage());
			return null;
		}
	}

	/**
	 * Services by name, each with its lines and quays; filled by readLinesAndQuays and handed out
	 * live by getServiceTemplateMap.
	 */
	HashMap<String, ServiceTemplate> serviceTemplateList = new HashMap<>();

	public HashMap<String, ServiceTemplate> getServiceTemplateMap(){
		return serviceTemplateList;
	}

	/**
	 * Replaces serviceTemplateList with the server's services, lines and quays; request and JSON
	 * failures are printed and leave the earlier map in place.
	 */
	public void readLinesAndQuays() {
		try {
			final SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			String request = "https://" + serverURL + "/ShiplogAPI/GetLinesAndQuays";
			URL url = new URL(request);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestProperty("Connection", "keep-alive");
			Base64Encoder enc = new Base64Encoder(this.userName + ":" + this.password);
			String sAuthHeader = "";
			if(token.isEmpty()) {
				sAuthHeader = "Basic " + enc.processString();
			}else {
				sAuthHeader = "Bearer " + token;
			}
			connection.setRequestProperty("Authorization", sAuthHeader);
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setRequestProperty("Content-Encoding", "gzip");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				boolean usGZip = false;
				Map<String, List<String>> map = connection.getHeaderFields();
				for (Map.Entry<String, List<String>> entry : map.entrySet()) {
					if (entry.getKey() != null) {
						if (entry.getKey().contains("Content-Encoding")) {
							if (entry.getValue().contains("gzip")) {
								usGZip = true;
							}
						}

					}
				}

				JSONParser jsonParser = new JSONParser();
				InputStreamReader reader = new InputStreamReader(usGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream(), "ISO-8859-1");
				JSONObject top = (JSONObject) jsonParser.parse(reader);
				reader.close();

				// Cleared only after the reply has parsed, so a failed request keeps the previous
				// templates.
				serviceTemplateList.clear();

				System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + ": Done reading lines and quays.");
				// Services contain lines, lines contain quays
				JSONArray sArr = (JSONArray)top.get("services");
				// Nested walk: each service holds a "lines" array, and each line a "quays" array
				// of name and id pairs.
				for(Object s : sArr.toArray()){
					JSONObject aService = (JSONObject)s;
					String service = aService.get("name").toString();
					JSONArray lArr = (JSONArray)aService.get("lines");
					HashMap <String, LineTemplate>lList = new HashMap<>();
					for(Object l : lArr.toArray()){
						JSONObject aLine = (JSONObject)l;
						String line = aLine.get("name").toString();
						JSONArray qArr = (JSONArray)aLine.get("quays");
						ArrayList<QuayTemplate> qList = new ArrayList<>();
						for(Object q : qArr.toArray()){
							JSONObject aQuay = (JSONObject)q;
							String quayName = aQuay.get("name").toString();
							String quayId = aQuay.get("id").toString();
							QuayTemplate qt = new QuayTemplate(quayName, quayId);
							qList.add(qt);
						}
						LineTemplate lt = new LineTemplate(line, qList);
						// Lines are keyed by name, so two lines with the same name in one service
						// keep only the last; services are stored the same way below.
						lList.put(line, lt);
					}
					ServiceTemplate st = new ServiceTemplate(service, lList);
					serviceTemplateList.put(service, st);
				}

				return;
			} else {
				System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read lines and quays, response code is " + responseCode);
				return;
			}
		} catch (IOException | NumberFormatException | org.json.simple.parser.ParseException e) {
			System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ":  Unable to read lines and quays, exception is " + e.getMessage());
			return;
		}
	}

	/**
	 * Builds arrival delays longer than one minute from a trip history reply, keyed by service,
	 * trip id, log-on time and stop index; null input or any parse error gives null.
	 */
	public HashMap<String, ArrivalDelayEntity> parseArrivalDelaysForVessel(JSONObject top) {

		if (top == null) {
			return null;
		}

		try {

			int noMsg = 0;
			String adminCode;
			String runNo;
			String lineNo;
			String tripNo;
			String direction;
			String stopName;
			String publicStopName;
			long scheduledArrival;
			long scheduledDeparture;
			long actualArrival;
			String reason;
			HashMap<String, ArrivalDelayEntity> alist = new HashMap<String, ArrivalDelayEntity>();

			SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			JSONArray trips = (JSONArray) top.get("trips");

			for (int i = 0; i < trips.size(); i++) {
				JSONObject tripObject = (JSONObject) trips.get(i);
				// The id must have five '-'-separated parts in the order admin code, run, line,
				// trip, direction.
				String[] idOfTrip = ((String) tripObject.get("id")).split("-");

				adminCode = idOfTrip[0];
				runNo = idOfTrip[1];
				lineNo = idOfTrip[2];
				tripNo = idOfTrip[3];
				direction = idOfTrip[4];
				String service = (String) tripObject.get("service_name");

				Long startDayOfTrip = null;
				Long firstDepartureOfTrip = null;

				SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
				// Log-on and log-off use the pattern with a dot before seconds.
				long loggedOn = sdfWithMs.parse((String) tripObject.get("logged_on_time")).getTime();
				long loggedOff = sdfWithMs.parse((String) tripObject.get("logged_off_time")).getTime();

				// Parse stops

				JSONArray stopList = (JSONArray) tripObject.get("stops");

				for (int j = 0; j < stopList.size(); j++) {
					JSONObject stopObj = (JSONObject) stopList.get(j);

					stopName = (String) stopObj.get("stop_name");
					publicStopName = (String) stopObj.get("public_stop_name");
					// Missing times become -1, which the checks below treat as unknown.
					scheduledArrival = stopObj.get("scheduled_arrival") == null ? -1
							: sdfHours.parse((String) stopObj.get("scheduled_arrival")).getTime();
					actualArrival = stopObj.get("actual_arrival") == null ? -1
							: sdfHours.parse((String) stopObj.get("actual_arrival")).getTime();
					scheduledDeparture = stopObj.get("scheduled_departure") == null ? -1
							: sdfHours.parse((String) stopObj.get("scheduled_departure")).getTime();

					// The first stop's scheduled departure gives both the trip's first departure
					// and its day, taken as midnight through a "yyyy-MM-dd" round trip.
					if (j == 0 && scheduledDeparture != -1) {
						firstDepartureOfTrip = scheduledDeparture;

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String dayAsString = format.format(new Date(scheduledDeparture));
						startDayOfTrip = format.parse(dayAsString).getTime();

					}

					// The first stop has no arrival, so only later stops can be late.
					if (j != 0) {
						reason = null;
						if (stopObj.get("arrival_delay_reason") != null) {
							reason = (String) stopObj.get("arrival_delay_reason");
						}

						if (scheduledArrival != -1 && actualArrival != -1) {

							// Strictly more than 60,000 ms: arriving at 10:01:30 for 10:00:00
							// gives 90,000 ms and is kept, while exactly 10:01:00 is not.
							if (actualArrival > scheduledArrival) {
								long delta = actualArrival - scheduledArrival;
								long maxDelta = (60 * 1000);
								if (delta > maxDelta) {
									// Trips whose first stop has no scheduled departure give no
									// delay entries.
									if (startDayOfTrip != null) {
										ArrivalDelayEntity ade = new ArrivalDelayEntity(stopName, publicStopName,
												service, adminCode, runNo, lineNo, direction, tripNo, j, startDayOfTrip,
												scheduledArrival, actualArrival, firstDepartureOfTrip, loggedOn,
												loggedOff);
										ade.setReason(reason);
										// The log-on time in the key keeps repeated runs of the
										// same trip id apart.
										String key = service + "-" + tripObject.get("id") + "-" + loggedOn
												+ "-" + j;
										alist.put(key, ade);

										long visibleDelaysInMs = 0;
										if (Registry.isKeyStoredInRegistry("visibledelays")) {
											visibleDelaysInMs = Integer.parseInt(Registry.getValueFromRegistry("visibledelays")) * 60L
													* 1000L;
										}
										long delay = ade.getActualArrival() - ade.getScheduledArrival();
										if (delay > visibleDelaysInMs) {

											noMsg++;
										}

									}
								}
							}
						}
					}

				}

			}
			return alist;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exception anywhere drops all results, not only the trip that failed.
		return null;
	}

	/**
	 * Collects departures made before schedule from a trip history reply, keyed like the arrival
	 * delays; null input or any parse error gives null.
	 */
	public HashMap<String, EarlyDepartureEntity> parseEarlyDeparturesForVessel(JSONObject top) {

		if (top == null) {
			return null;
		}

		try {

			int noMsg = 0;
			String adminCode;
			String runNo;
			String lineNo;
			String tripNo;
			String direction;
			String stopName;
			String publicStopName;
			long scheduledArrival;
			long scheduledDeparture;
			long actualArrival;
			long actualDeparture;
			String reason;
			HashMap<String, EarlyDepartureEntity> alist = new HashMap<String, EarlyDepartureEntity>();

			SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
			JSONArray trips = (JSONArray) top.get("trips");

			for (int i = 0; i < trips.size(); i++) {
				JSONObject tripObject = (JSONObject) trips.get(i);
				String[] idOfTrip = ((String) tripObject.get("id")).split("-");

				adminCode = idOfTrip[0];
				runNo = idOfTrip[1];
				lineNo = idOfTrip[2];
				tripNo = idOfTrip[3];
				direction = idOfTrip[4];
				String service = (String) tripObject.get("service_name");

				Long startDayOfTrip = null;
				Long firstDepartureOfTrip = null;

				long loggedOn = sdfWithMs.parse((String) tripObject.get("logged_on_time")).getTime();
				long loggedOff = sdfWithMs.parse((String) tripObject.get("logged_off_time")).getTime();

				// Parse stops

				JSONArray stopList = (JSONArray) tripObject.get("stops");

				for (int j = 0; j < stopList.size(); j++) {
					JSONObject stopObj = (JSONObject) stopList.get(j);

					stopName = (String) stopObj.get("stop_name");
					publicStopName = (String) stopObj.get("public_stop_name");
					scheduledArrival = stopObj.get("scheduled_arrival") == null ? -1
							: sdfHours.parse((String) stopObj.get("scheduled_arrival")).getTime();
					actualArrival = stopObj.get("actual_arrival") == null ? -1
							: sdfHours.parse((String) stopObj.get("actual_arrival")).getTime();
					scheduledDeparture = stopObj.get("scheduled_departure") == null ? -1
							: sdfHours.parse((String) stopObj.get("scheduled_departure")).getTime();
					actualDeparture = stopObj.get("actual_departure") == null ? -1
							: sdfHours.parse((String) stopObj.get("actual_departure")).getTime();

					if (j == 0 && scheduledDeparture != -1) {
						firstDepartureOfTrip = scheduledDeparture;

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String dayAsString = format.format(new Date(scheduledDeparture));
						startDayOfTrip = format.parse(dayAsString).getTime();

					}

					// The last stop has no departure and is skipped.
					if (j != stopList.size() - 1) {
						reason = null;
						if (stopObj.get("early_departure_reason") != null) {
							reason = (String) stopObj.get("early_departure_reason");
						}

						if (scheduledDeparture != -1 && actualDeparture != -1) {

							// Any departure before schedule counts, with no minimum; leaving at
							// 09:59:50 for 10:00:00 is recorded.
							if (actualDeparture < scheduledDeparture) {
								long delta = scheduledDeparture - actualDeparture;

								if (startDayOfTrip != null) {
									EarlyDepartureEntity ade = new EarlyDepartureEntity(stopName, publicStopName,
											service, adminCode, runNo, lineNo, direction, tripNo, j, startDayOfTrip,
											scheduledDeparture, actualDeparture, firstDepartureOfTrip, loggedOn,
											loggedOff);
									ade.setReason(reason);
									// Same key layout as the arrival delays, so entries for one
									// stop line up across both maps.
									String key = service + "-" + tripObject.get("id") + "-" + loggedOn + "-"
											+ j;
									alist.put(key, ade);

									long visibleDelaysInMs = 0;
									if (Registry.isKeyStoredInRegistry("visibleearlydepartures")) {
										visibleDelaysInMs = Integer.parseInt(Registry.getValueFromRegistry("visibleearlydepartures"))
												* 1000L;
									}
									long early = ade.getActualDeparture() - ade.getScheduledDeparture();
									if (early > visibleDelaysInMs) {
										noMsg++;
									}

								}

							}
						}
					}

				}

			}
			return alist;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Turns a trip history reply into TripInformation objects keyed by service, trip id and log-on
	 * time; a trip that fails to parse is printed and skipped, and only an error outside the loop
	 * returns null.
	 */
	public HashMap<String, no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation> parseFinishedTripsRegForVessel(JSONObject top) {

		if (top == null) {
			return null;
		}

		try {

			HashMap<String, no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation> l = new HashMap<String, no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation>();

			SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			// get mmsi
			int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));

			// calendar used to find the day the trip was logged on
			Calendar calendar = java.util.Calendar.getInstance();

			SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
			JSONArray trips = (JSONArray) top.get("trips");

			// Each trip has its own try, so one bad trip does not drop the rest.
			for (int i = 0; i < trips.size(); i++) {
				try {

					JSONObject tripObject = (JSONObject) trips.get(i);
					String[] idOfTrip = ((String) tripObject.get("id")).split("-");

					// Unlike the delay parsers, the id parts are parsed as numbers here, so a
					// non-numeric part skips the trip.
					int adminCode = Integer.parseInt(idOfTrip[0]);
					int runNo = Integer.parseInt(idOfTrip[1]);
					int lineNo = Integer.parseInt(idOfTrip[2]);
					int tripNo = Integer.parseInt(idOfTrip[3]);
					int direction = Integer.parseInt(idOfTrip[4]);
					String service = (String) tripObject.get("service_name");
					String publicLineNumber = (String) tripObject.get("public_line_no");

					// Get logged on date
					long loggedOnTime = sdfWithMs.parse((String) tripObject.get("logged_on_time")).getTime();
					// Hour and minute of log-on, reused below when the first stop's departure has
					// to be generated.
					String startHour = getStringRepresentationOfDate(loggedOnTime);

					// set date in calendar and make a date object
					calendar.setTimeInMillis(loggedOnTime);

					// Hour, minute, second and millisecond are zeroed, so day is the log-on day at
					// midnight.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					Date day = new Date(calendar.getTimeInMillis());

					// Logged off date
					long loggedOffTime = sdfWithMs.parse((String) tripObject.get("logged_off_time")).getTime();

					// Distance
					int distance = ((Double) tripObject.get("distance")).intValue();

					// Easy fetching of attributes
					float averageSpeed = (tripObject.get("average_speed") == null ? 0
							: ((Double) tripObject.get("average_speed")).floatValue());
					// These booleans must be present; a missing one unboxes null and skips the
					// trip.
					boolean isSelfCreated = (Boolean) tripObject.get("is_self_created");
					// A missing self-created reason defaults to 2, as in the live trip reader.
					int selfCreatedReason = (tripObject.get("self_created_reason") == null ? 2
							: ((Long) (tripObject.get("self_created_reason"))).intValue());
					boolean isAutoActivated = (Boolean) tripObject.get("is_auto_activated");

					// Same key form as the delay parsers without the stop index.
					String key = service + "-" + tripObject.get("id") + "-" + loggedOnTime;

					boolean isPostCreated = (Boolean) tripObject.get("is_post_created");

					String longWaitReason = tripObject.get("long_wait_reason") == null ? null
							: ((String) (tripObject.get("long_wait_reason")));
					String reducedCapacityReason = tripObject.get("reduced_capacity_reason") == null ? null
							: ((String) (tripObject.get("reduced_capacity_reason")));

					Vector<ADREntity> dgList = new Vector<ADREntity>();

					JSONArray adrList = (JSONArray) tripObject.get("adr_list");

					for (int j = 0; j < adrList.size(); j++) {
						JSONObject adrObj = (JSONObject) adrList.get(j);

						String unNumber = (String) adrObj.get("un");
						String unClass = (String) adrObj.get("class");
						// A missing class becomes "-1", the value updatePublicTransportationTrip
						// sends as an empty class.
						if (unClass == null) {
							unClass = "-1";
						}
						String unReducedCapacity = (String) adrObj.get("reduced_capacity");

						// Amount defaults to -1 and deck location to "NA" when absent; the amount
						// arrives as text and is parsed.
						int unAmount = -1;
						if (adrObj.get("amount") != null) {
							unAmount = Integer.parseInt((String) adrObj.get("amount"));
						}

						String unLocationOnDeck = "NA";
						if (adrObj.get("location_on_deck") != null) {
							unLocationOnDeck = (String) adrObj.get("location_on_deck");
						}

						ADREntity adr = new ADREntity(unNumber, unClass, Boolean.parseBoolean(unReducedCapacity),
								unLocationOnDeck, unAmount);
						dgList.add(adr);

					}

					LinkedList<no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation> tripStops = new LinkedList<no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation>();

					JSONArray stopList = (JSONArray) tripObject.get("stops");

					for (int j = 0; j < stopList.size(); j++) {
						JSONObject stopObj = (JSONObject) stopList.get(j);

						// Get passengers, crew and vehicles onboard and at bay
						int passToBay = (stopObj.get("passengers") == null ? -1
								: ((Long) stopObj.get("passengers")).intValue());
						// Missing counts default to -1, the not-registered value
						// updatePublicTransportationTrip leaves empty.
						int crew = (stopObj.get("crew") == null ? -1 : ((Long) stopObj.get("crew")).intValue());
						int vehiclesOnBoard = (stopObj.get("vehicles_on_board") == null ? -1
								: ((Long) stopObj.get("vehicles_on_board")).intValue());
						int vehiclesLeftAtBay = (stopObj.get("vehicles_left_at_bay") == null ? -1
								: ((Long) stopObj.get("vehicles_left_at_bay")).intValue());

						String areaName = (String) stopObj.get("stop_name");
						String publicAreaName = (String) stopObj.get("public_stop_name");
						String stopRemark = (String) stopObj.get("stop_remark");
						String stopId = (String) stopObj.get("stop_id");

						// Stop cancelled reason
						int stopCancelReason = (stopObj.get("stop_cancel_reason") == null ? -1
								: Integer.parseInt(
										(String) stopObj.get("stop_cancel_reason")));

						// Is stop cancelled
						boolean isStopCancelled = (Boolean) stopObj.get("is_stop_cancelled");

						// Time of arrival, departure and delay
						long scheduledArrival = stopObj.get("scheduled_arrival") == null ? 0
								: sdfHours.parse((String) stopObj.get("scheduled_arrival")).getTime();

						// Missing times here default to 0, not -1 as in the other parsers, and the
						// skipped-stop test below relies on that.
						long arrival = stopObj.get("actual_arrival") == null ? 0
								: sdfHours.parse((String) stopObj.get("actual_arrival")).getTime();

						long scheduledDeparture = stopObj.get("scheduled_departure") == null ? 0
								: sdfHours.parse((String) stopObj.get("scheduled_departure")).getTime();

						long departure = stopObj.get("actual_departure") == null ? 0
								: sdfHours.parse((String) stopObj.get("actual_departure")).getTime();

						// Delay minutes default to 0 when absent.
						int arrivalDelay = stopObj.get("arrival_delay_min") == null ? 0
								: ((Long) stopObj.get("arrival_delay_min")).intValue();
						int departureDelay = stopObj.get("departure_delay_min") == null ? 0
								: ((Long) stopObj.get("departure_delay_min")).intValue();

						// Signal arrival
						boolean signalArrival = stopObj.get("signal_arrival") == null ? false
								: (Boolean) stopObj.get("signal_arrival");

						// Signal departure
						boolean signalDeparture = stopObj.get("signal_departure") == null ? false
								: (Boolean) stopObj.get("signal_departure");

						// The arrival delay reason is fixed to "NA" for every stop.
						String arrivalDelayReason = "NA";

						String stretchComment = stopObj.get("stretch_comment") == null ? null
								: stopObj.get("stretch_comment").toString();

						// A missing registration time is -1.
						long timeOfRegistration = stopObj.get("time_of_registration") == null ? -1
								: sdfHours.parse((String) stopObj.get("time_of_registration")).getTime();

						// if the number of passengers exceeds 2000
						// there is likely something wrong
						if (passToBay > 2000) {
							passToBay = 0;
						}

						// if trip stop is skipped, delays should be zero
						if ((arrival == 0) && (departure == 0)) {
							arrivalDelay = 0;
							departureDelay = 0;
						}

						// Make trip stop information object
						no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation tsi = new no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation(areaName, publicAreaName, arrival, departure,
								j);

						// Add values not found in constructor
						tsi.setNumberOfPassengersOnBoardToBay(passToBay);
						tsi.setCancelled(isStopCancelled);
						tsi.setNumberOfCarsLeftAtBay(vehiclesLeftAtBay);
						tsi.setDelayArrival(arrivalDelay);
						tsi.setDelayDeparture(departureDelay);
						tsi.setNumberOfCrew(crew);
						tsi.setCancelledReason(stopCancelReason);
						tsi.setNumberOfCarsOnboard(vehiclesOnBoard);
						tsi.setTimeOfRegistration(timeOfRegistration);
						tsi.setScheduledArrival(scheduledArrival);
						tsi.setScheduledDeparture(scheduledDeparture);
						tsi.setArrivalDelayReason(arrivalDelayReason);
						tsi.setComment(stretchComment);

						tsi.setSignalArrival(signalArrival);
						tsi.setSignalDeparture(signalDeparture);

						// Add stop to list
						tripStops.add(tsi);

					}

					// Make TripInformation-object

					no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation ti = new no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation(userName, service, adminCode, runNo, lineNo, direction,
							tripNo);

					// Add additional information not found in constructor
					ti.setReducedCapacityReason(reducedCapacityReason);
					ti.setLongWaitReason(longWaitReason);
					ti.setPostCreated(isPostCreated);
					ti.setDay(day);

					// Add old attribute
					Vector<String> oldUnList = new Vector<String>();
					for (Iterator iterator = dgList.iterator(); iterator.hasNext();) {
						ADREntity adrEntity = (ADREntity) iterator.next();
						String aLine = adrEntity.getUnNo();
						oldUnList.add(aLine);

					}

					ti.setAdrList(dgList);
					ti.setDangerousGoods(oldUnList);

					ti.setAverageSpeed(averageSpeed);
					ti.setDistance(distance);
					ti.setPublicLineNumber(publicLineNumber);
					// The vessel is this vessel's MMSI from the registry, not a value from the
					// reply.
					ti.setRunBy(mmsi);
					ti.setStartHour(startHour);
					// An empty stop list makes getFirst throw, which skips the trip.
					ti.setFromTo(tripStops.getFirst().getAreaName() + " - " + tripStops.getLast().getAreaName());

					// set delay departure of last stop to 0
					tripStops.getLast().setDelayDeparture(0);
					ti.setTripStops(tripStops);

					// Set logged on/off, auto activated, self-create and self-create reason
					ti.setLoggedOn(loggedOnTime);
					ti.setLoggedOff(loggedOffTime);
					ti.setSelfCreated(isSelfCreated);
					ti.setAutoActivated(isAutoActivated);
					ti.setSelfCreatedReason(selfCreatedReason);

					// Add generated start date
					ti.generateStartDate();

					// if the first stop has no departure, generate one from the log on time

					if ((ti.getTripStops().getFirst().getDeparture() != 0)
							&& (ti.getTripStops().getFirst().getDeparture() != -1)) {
						// put Trip Information in return map
						l.put(key, ti);
					} else {

						// generate departure from startHour and date

						Calendar cal = Calendar.getInstance();

						cal.setTime(day);

						// The generated departure takes day, then sets hour and minute from
						// startHour with seconds cleared.
						int hour = Integer.parseInt(startHour.split(":")[0]);
						int min = Integer.parseInt(startHour.split(":")[1]);

						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, min);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);

						// set departure from the first stop
						ti.getTripStops().getFirst().setDeparture(cal.getTimeInMillis());
						// The flag records that this departure was made from the log-on time; for
						// example a log-on at 07:42:31 gives a departure of 07:42:00.
						ti.getTripStops().getFirst().setDepartureGenerated(true);

						// Run again so the start date follows the new departure.
						ti.generateStartDate();

						// put Trip Information in return map
						l.put(key, ti);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Last ETag from the settings endpoint; null until the first 200 reply that carries one.
	 */
	private String pubTransVesselSettingsETag = null;

	/**
	 * Polls this vessel's settings; the first successful call only stores the ETag, and later
	 * calls restart the application when the "regsystem" part differs from the local settings
	 * file.
	 */
	public void configChanged() {

		try {

			String req = "https://" + serverURL + "/ShiplogAPI/ProxyAPI?type=1&mmsi="
					+ Registry.getValueFromRegistry("vesselmmsi");
			// Once an ETag is known it is sent along with the request.
			if (pubTransVesselSettingsETag != null) {
				req = "https://" + serverURL + "/ShiplogAPI/ProxyAPI?type=1&mmsi="
						+ Registry.getValueFromRegistry("vesselmmsi") + "&etag=" + pubTransVesselSettingsETag;
			}

			URL url = new URL(req);

			// Set up https connection
			URLConnection uc = url.openConnection();
			HttpsURLConnection connection = (HttpsURLConnection) uc;

			// Set up correct credentials
			if (this.token.isEmpty()) {
				Base64Encoder enc = new Base64Encoder(userName + ":" + password);
				String sAuthHeader = "Basic " + enc.processString();
				connection.setRequestProperty("Authorization", sAuthHeader);
			} else {
				String sAuthHeader = "Bearer " + this.token;
				connection.setRequestProperty("Authorization", sAuthHeader);
			}

			// Connecting and reading are each limited to 15 seconds.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);

			connection.connect();

			// Fetch response code. 200 is OK

			int responseCode = connection.getResponseCode();
			// Only a 200 reply is acted on; any other code leaves the ETag and the settings as
			// they are.
			if (responseCode == 200) {
				// check and do any updates only if there was an etag previously
				if (pubTransVesselSettingsETag != null) {
					System.out.println("[INFO] " + (new java.util.Date(System.currentTimeMillis())).toString()
							+ " Settings file is updated, checking if sound system settings are changed...");

					// restart application when the registry system settings
					// changes
					if (systemConfigChanged(connection)) {
						System.out.println("[INFO] " + (new java.util.Date(System.currentTimeMillis())).toString()
								+ " Reg system settings changed, restarting...");

						StaticFunctions.restartApplication(60000L);

					} else {
						System.out.println("[INFO] " + (new java.util.Date(System.currentTimeMillis())).toString()
								+ " Reg system settings not changed.");

					}
				}
				// set the most recent etag
				if (connection.getHeaderFields().containsKey("ETag")) {
					// The header list's text form wraps the value in a bracket and a quote at each
					// end, and substring(2, length - 2) drops both; for example ["v7"] becomes v7.
					String etag = connection.getHeaderFields().get("ETag").toString();
					// substring 2 to remove extra characters["[, ]"] from etag
					// string
					pubTransVesselSettingsETag = etag.substring(2, etag.length() - 2);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

  private HashMap<String, String>         signMapStatus               = new HashMap<String, String>();

  
  // Compares the cached "regsystem" settings with the ones in the server response;
  // any missing part or parse failure counts as a change.
  private static boolean systemConfigChanged(HttpsURLConnection urlConnection)
  {
    JSONParser parser = new JSONParser();

    try
    {
      // The reply is parsed with the platform default charset, while the local file below is read
      // as UTF-8.
      Object obj_ = parser.parse(new InputStreamReader(urlConnection.getInputStream()));
      
    	Object obj;
    	String settingsFileAsString = System.getProperty("user.home") + "/vesselsettings.json";
    	
    	File settingsFile = new File(settingsFileAsString);
    	// Without a local file there is nothing to compare with, so it counts as changed.
    	if (settingsFile.exists() == false)
      {
        return true;
      }
    	
    	JSONParser jsonParser = new JSONParser();

      try (InputStreamReader reader=new InputStreamReader(new FileInputStream(settingsFile),"UTF-8")) {
        obj = jsonParser.parse(reader);
      }
      

      // The local file keeps "regsystem" at its top level, while the reply nests it under
      // "content".
      JSONObject root=(JSONObject) obj;
      if (!root.containsKey("regsystem"))
      {
        return true;
      }
      
      JSONObject cachedInfo=(JSONObject) root.get("regsystem");
      
      JSONObject root_=(JSONObject) obj_;
      if (!root_.containsKey("content"))
      {
        return true;
      }
      
      JSONObject cRoot=(JSONObject) root_.get("content");
      
      if (!cRoot.containsKey("regsystem"))
      {
        return true;
      }
      
      
      JSONObject updatedInfo=(JSONObject) cRoot.get("regsystem");
       
      // Any difference in the serialized text of the two parts counts as a change.
      if (cachedInfo.toJSONString().equals(updatedInfo.toJSONString()) == false)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch(Exception expection)
    {
      return true;
    }
  }
  
  
  /**
   * Reads tomorrow's trips for the selected service, and the favourite line when set; returns an
   * empty list on a non-200 reply and null on any exception.
   */
  public Vector<TripInformation> readTripsForTomorrow()
  {
    try
    {
		  Vector<TripInformation> theList = new Vector<TripInformation>();
      
		  String favorite = Registry.getValueFromLocalRegistry("favorite");                 //Fetch favorite line pref.
		  String service = Registry.getValueFromLocalRegistry("service");                 //Fetch service pref.
      
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      Calendar cal = Calendar.getInstance();

      // Adding to DAY_OF_YEAR rolls into the next year, so on the last day of a year tomorrow is
      // the first of January.
      cal.add(Calendar.DAY_OF_YEAR, 1);
      
      String requestURL = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?date=" + format.format(new Date(cal.getTimeInMillis())) + "&service=" + URLEncoder.encode(service, "ISO-8859-1");
  
  		// "NA" means no favourite line.
  		if (!favorite.equals("NA"))
  		{
        requestURL = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?date=" + format.format(new Date(cal.getTimeInMillis())) + "&service=" + URLEncoder.encode(service, "ISO-8859-1") + "&line=" + favorite;      
  		}

  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            
			URL url = new URL(requestURL);

			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

			if (token.isEmpty())
			{
				Base64Encoder enc = new Base64Encoder(userName + ":" + password);
				String sAuthHeader = "Basic " + enc.processString();
	
				urlConnection.setRequestProperty("Authorization",sAuthHeader);
			}
			else
			{
				String sAuthHeader = "Bearer " + token;
				urlConnection.setRequestProperty ("Authorization", sAuthHeader);
			}
      
			urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			urlConnection.setRequestProperty("Content-Type", "application/json"); 
			urlConnection.setRequestProperty("Connection", "keep-alive"); 
      
			// Waits up to 20 seconds for reply data.
			urlConnection.setReadTimeout(20000);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
      
			int code = urlConnection.getResponseCode();
      if (code == 200)
			{            
			  boolean usGZip = false;
		          
      	Map<String, List<String>> map = urlConnection.getHeaderFields();
        for(Map.Entry<String, List<String>> entry : map.entrySet()) 
        {
          if (entry.getKey() != null)
          {
            if (entry.getKey().contains("Content-Encoding"))
            {
            	if (entry.getValue().contains("gzip"))
            {
            		usGZip = true;
            }
            }
            if (entry.getKey().contains("Content-Length"))		          
            {
              try
              {
              	double kb = Double.parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
              	kb = kb / 1000;
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
        }          

				JSONParser jsonParser = new JSONParser();

        InputStreamReader reader = new InputStreamReader(usGZip ? new GZIPInputStream(urlConnection.getInputStream()) : urlConnection.getInputStream(), "ISO-8859-1");

        
				JSONObject top = (JSONObject) jsonParser.parse(reader);
            
				JSONArray trips = (JSONArray) top.get("trips");

				for (int i = 0; i < trips.size(); i++)
				{ 
					JSONObject tripObject = (JSONObject) trips.get(i);
 
					String serviceName = (String) tripObject.get("service_name");

					String[] idOfTrip = ((String)tripObject.get("id")).split("-");
					
					// Must be present; a missing value unboxes null and sends the method to its
					// null return.
					boolean isCancelled = (Boolean) tripObject.get("is_cancelled");

					int adminCode = Integer.parseInt(idOfTrip[0]);
					int runNo = Integer.parseInt(idOfTrip[1]);
					int lineNo = Integer.parseInt(idOfTrip[2]);
					int tripNo = Integer.parseInt(idOfTrip[3]);
					int direction = Integer.parseInt(idOfTrip[4]);
					
					String publicLineNumber = (String)tripObject.get("public_line_no");

					JSONArray stopList = (JSONArray) tripObject.get("stops");

					LinkedList<TripStopInformation> listOfStops = new LinkedList<TripStopInformation>();

					for (int j = 0; j < stopList.size(); j++)
					{
						JSONObject stopObj = (JSONObject) stopList.get(j);

						String stopName = (String) stopObj.get("stop_name");
						String publicStopName = (String) stopObj.get("public_stop_name");
						String stopRemark = (String) stopObj.get("stop_remark");
						String stopId = (String) stopObj.get("stop_id");
						String stopCancelReason = (String) stopObj.get("stop_cancel_reason");
						boolean stopIsCancelled = (Boolean) stopObj.get("is_stop_cancelled");
						
						// Missing scheduled times are 0 here.
						long scheduledArrival = stopObj.get("scheduled_arrival") == null 
								? 0 : sdf.parse((String) stopObj.get("scheduled_arrival")).getTime();
						long scheduledDeparture = stopObj.get("scheduled_departure") == null 
								? 0 : sdf.parse((String) stopObj.get("scheduled_departure")).getTime();

						// Only the name and scheduled times are set; actual and estimated times
						// are not read for tomorrow's trips.
						TripStopInformation tsi = new TripStopInformation(stopName, scheduledArrival, scheduledDeparture);
						tsi.setPublicAreaName(publicStopName);
						listOfStops.add(tsi);
					}

					TripInformation ti = new TripInformation(userName, serviceName, adminCode, runNo, lineNo, direction, tripNo);
					// publicLineNumber must be present; trimming null throws and the method
					// returns null.
					ti.setPublicLineNumber(publicLineNumber.trim());
					
					ti.setCanceledByUser(isCancelled);
					ti.setTripStops(listOfStops);
					// The trip's departure is the first stop's departure as TripStopInformation
					// reports it; an empty stop list makes getFirst throw and null is returned.
					ti.setDepartureTime(listOfStops.getFirst().getDeparture());
					theList.add(ti);
				}

			}   
			return theList;
                                
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	return null;
    }    
  }
  
  /**
   * Builds a RealTimeRouteInformation for every active trip in todaysTripList, replaces
   * todaysActiveTripList with them, regroups them by service, and raises shouldUpdate when this
   * vessel's presence changed.
   */
  private void updateTodaysRouteTrafficActiveTrips()
  {
    Vector<RealTimeRouteInformation> list = new Vector<RealTimeRouteInformation>();
    
    boolean ownVesselIsInActiveList = false;
    for (int i = 0; i < todaysTripList.size(); i++)
    {
      TripInformation ti = todaysTripList.get(i);
      
      HashMap<String, Integer> etaMap = new HashMap<String, Integer>();
      
      if (ti.isActive())
      {
        HashMap<Integer,TripStopInformation> rtsl = new HashMap<Integer, TripStopInformation>();
        
        for (int j = 0; j < ti.getTripStops().size(); j++)
        {
          TripStopInformation tsi = ti.getTripStops().get(j);
          
          // Only stops with an ETA enter the map; the key is "index#area", for example "2#North",
          // which dispatchETA splits at '#'.
          if (tsi.getEta() != -1)
          {
            String etaKey = j + "#" + tsi.getAreaName();
            etaMap.put(etaKey, tsi.getEta());
          }
          
          // The stop map holds the trip's own stop objects, so changes to a stop show in both.
          rtsl.put(j, tsi);
        }
        
        // The MMSI passed is the trip's queuedBy value, which readTodaysRouteTrafficTripsAsJson
        // fills from the reply's vessel field.
        RealTimeRouteInformation rri = new RealTimeRouteInformation(userName, ti.getServiceName(), ti.isQueuedBy(), ti.getAdminCode() + "", ti.getRunNo() + "", ti.getLineNo() + "", ti.getDirection() + "", ti.getTripNo() + "");
        
        rri.setRealTimeStopInformation(rtsl);
        rri.setOld(ti.isOld());
        rri.setDescription(ti.toString());
        
        list.add(rri);
        rri.setTrip(ti);
        rri.setEtaList(etaMap);
        
        // Own presence is judged by queuedBy matching the registry MMSI.
        if (ti.isQueuedBy() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")))
        {
          ownVesselIsInActiveList = true;
        }
      }
    }
    
    
    // A change in either direction raises the static flag; it is not lowered here.
    if (ownVesselIsInActiveList != preContainsActive)
    {
      shouldUpdate = true;
    }
    preContainsActive = ownVesselIsInActiveList;
    
  
    // The list is cleared and refilled in place, so callers holding it see the new content.
    todaysActiveTripList.clear();
    todaysActiveTripList.addAll(list);
    
    sortedAllActiveTrips.clear();
    
    for (int j = 0; j < todaysActiveTripList.size(); j++)
    {
      RealTimeRouteInformation rri = todaysActiveTripList.get(j);
      
      String serviceName = rri.getServiceName();
      
      // Active trips are keyed by service, admin code, line, run and trip number; direction is not
      // part of the key.
      RealTimeRouteInformationHashKey key = new RealTimeRouteInformationHashKey(serviceName, rri.getAdminCode(), rri.getLineNo(), rri.getRunNo(), rri.getTripNo());
      
      if (sortedAllActiveTrips.containsKey(serviceName))
      {
        sortedAllActiveTrips.get(serviceName).put(key, rri);
      }
      else
      {
        HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation> map = new HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>();
        
        map.put(key, rri);
        sortedAllActiveTrips.put(serviceName, map);
      }
    }
  }
  
  

  /**
   * This vessel's upcoming stops after the first that are neither cancelled nor departed, from the
   * last trip read; cleared when a 200 read begins and when a read fails.
   */
  private ArrayList<TripStopInformation>        etaList                 = new ArrayList<TripStopInformation>();

    /**
     * Day of the year of the first trip that is not old, in sorted order; it starts as today's day
     * when the instance is built.
     */
    private int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    /**
     * Reads unfinished trips for the services in the registry, merges pending outgoing changes
     * into them and replaces the shared trip lists; on failure it returns false and keeps the
     * earlier lists.
     */
    private boolean readTodaysRouteTrafficTripsAsJson() {
        try {
            Vector<TripInformation> list = new Vector<>();

            HashMap<String, String> mapOfServices = new HashMap<>();

            // Several services are stored separated by ';' and sent comma-separated.
            String service = Registry.getValueFromRegistry("servicedownload").replace(";", ",");

            String favorite = Registry.getValueFromLocalRegistry("favorite");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

            // Only unfinished trips are asked for, with seconds in the times.
            String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?showfinished=false"
                    + "&showseconds=true&service=" + URLEncoder.encode(service, "ISO-8859-1");

            if (!favorite.equals("NA")) {
                // The favourite may also list several lines separated by ';'.
                favorite = favorite.replace(";", ",");
                request = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?showfinished=false"
                        + "&showseconds=true&service=" + URLEncoder.encode(service, "ISO-8859-1") + "&line="
                        + favorite;
            }

            final URL url = new URL(request);

            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "keep-alive");

            if (token.isEmpty()) {
                final Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                final String sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                final String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }

            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setReadTimeout(15000);
            boolean usGZip = false;
            // getResponseCode opens the connection and sends the request, so no explicit connect
            // is needed.
            final int rCode = connection.getResponseCode();

            if (rCode == 200) {

                final Map<String, List<String>> map = connection.getHeaderFields();

                for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }

                    if (entry.getKey().contains("Content-Encoding") && entry.getValue().contains("gzip")) {
                        usGZip = true;
                    }

                    if (entry.getKey().contains("Content-Length")) {
                        try {
                            double kb = Double
                                    .parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
                            kb /= 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cleared before parsing, so a failure during parsing leaves it empty.
                etaList.clear();

                final JSONParser jsonParser = new JSONParser();

                final InputStreamReader reader = new InputStreamReader(
                        usGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream(),
                        "ISO-8859-1");

                final JSONObject top = (JSONObject) jsonParser.parse(reader);

                final JSONArray trips = (JSONArray) top.get("trips");

                for (int i = 0; i < trips.size(); i++) {
                    final JSONObject tripObject = (JSONObject) trips.get(i);

                    // These flags must be in every trip; a missing one unboxes null and the whole
                    // read fails.
                    final boolean isActive = (boolean) tripObject.get("is_active");
                    final boolean isFinished = (boolean) tripObject.get("is_finished");
                    final boolean isQueued = (boolean) tripObject.get("is_queued");
                    final boolean isCancelled = (boolean) tripObject.get("is_cancelled");
                    final boolean isCancelledByThirdParty = (boolean) tripObject.get("is_cancelled_by_third_party");
                    final boolean isReducedCapacity = (boolean) tripObject.get("is_reduced_capacity");
                    final boolean isLongWait = (boolean) tripObject.get("is_long_wait");

                    final String longWaitReason = (String) tripObject.get("long_wait_reason");
                    final String reducedCapacityReason = (String) tripObject.get("reduced_capacity_reason");
                    final String cancelledReason = (String) tripObject.get("cancelled_reason");

                    // The id must have five numeric parts: admin code, run, line, trip number and
                    // direction.
                    final String[] idOfTrip = ((String) tripObject.get("id")).split("-");
                    final int adminCode = Integer.parseInt(idOfTrip[0]);
                    final int runNo = Integer.parseInt(idOfTrip[1]);
                    final int lineNo = Integer.parseInt(idOfTrip[2]);
                    final int tripNo = Integer.parseInt(idOfTrip[3]);

                    final int direction = Integer.parseInt(idOfTrip[4]);

                    final String serviceName = (String) tripObject.get("service_name");
                    // The map serves as a set of service names.
                    mapOfServices.put(serviceName, serviceName);

                    final String publicLineNumber = (String) tripObject.get("public_line_no");

                    // Missing self-created fields default to false with reason 2, and a missing
                    // vessel to -1.
                    final boolean isSelfCreated = tripObject.get("is_self_created") == null ? false
                            : (boolean) tripObject.get("is_self_created");

                    final int selfCreatedReason = tripObject.get("self_created_reason") == null ? 2
                            : ((Long) tripObject.get("self_created_reason")).intValue();

                    final int vessel = tripObject.get("vessel") == null ? -1
                            : ((Long) tripObject.get("vessel")).intValue();

                    final String vesselName = (String) tripObject.get("vessel_name");

                    final Vector<DangerousGoods> dgList = new Vector<>();

                    final JSONArray adrList = (JSONArray) tripObject.get("adr_list");
                    for (int j = 0; j < adrList.size(); j++) {
                        final JSONObject adrObj = (JSONObject) adrList.get(j);

                        final String unNumber = (String) adrObj.get("un");
                        String unClass = (String) adrObj.get("class");

                        if (unClass == null) {
                            unClass = "-1";
                        }

                        final String unReducedCapacity = (String) adrObj.get("reduced_capacity");
                        final String unAmount = (String) adrObj.get("amount");
                        final String unLocationOnDeck = (String) adrObj.get("location_on_deck");

                        // A known UN number is copied before marking, so per-trip settings do not
                        // change the shared map entry; a known number with an unknown class is
                        // left out of the trip's list.
                        if (getMapOfDangerousGoods().containsKey(unNumber)) {
                            if (getMapOfDangerousGoods().get(unNumber).containsKey(unClass)) {
                                final DangerousGoods dg = getMapOfDangerousGoods().get(unNumber).get(unClass)
                                        .createCopy();
                                final boolean isMarkedForReduced = Boolean.parseBoolean(unReducedCapacity);
                                dg.setMarkForReduced(isMarkedForReduced);

                                if (unLocationOnDeck != null && !unLocationOnDeck.equals("NA")) {
                                    dg.setVehicleLocation(unLocationOnDeck);
                                }

                                // "-1" and "NA" both mean no amount.
                                if (unAmount != null && !unAmount.equals("-1") && !unAmount.equals("NA")) {
                                    dg.setAmount(Integer.parseInt(unAmount));
                                }
                                dgList.add(dg);
                            }
                        } else {
                            // Unknown UN number: add a placeholder entry
                            final ArrayList<DangrousGoodsDescriptionEntity> dgl = new ArrayList<>();
                            dgl.add(new DangrousGoodsDescriptionEntity("Ingen merknad", "G"));
                            // The placeholder is allowed, has weight -1, class "-1", spillage plan
                            // "NA" and no reduced capacity, matching the constructor order used in
                            // generateMapOfGoods.
                            final DangerousGoods naGoods = new DangerousGoods(unNumber, true, dgl, -1, "-1", "NA",
                                    false, -1);

                            if (unLocationOnDeck != null && !unLocationOnDeck.equals("NA")) {
                                naGoods.setVehicleLocation(unLocationOnDeck);
                            }

                            if (unAmount != null && !unAmount.equals("-1") && !unAmount.equals("NA")) {
                                naGoods.setAmount(Integer.parseInt(unAmount));
                            }
                            dgList.add(naGoods);
                        }
                    }

                    // Remarks are kept as plain strings in reply order.
                    final ArrayList<String> listOfRemarks = new ArrayList<>();

                    final JSONArray remarkList = (JSONArray) tripObject.get("trip_remarks");
                    for (int j = 0; j < remarkList.size(); j++) {
                        final String remark = (String) remarkList.get(j);
                        listOfRemarks.add(remark);
                    }

                    final LinkedList<TripStopInformation> listOfStops = new LinkedList<>();

                    final JSONArray stopList = (JSONArray) tripObject.get("stops");
                    for (int j = 0; j < stopList.size(); j++) {
                        final JSONObject stopObj = (JSONObject) stopList.get(j);

                        // Missing counts and times below default to -1.
                        final int passengers = stopObj.get("passengers") == null ? -1
                                : ((Long) stopObj.get("passengers")).intValue();
                        final int crew = stopObj.get("crew") == null ? -1 : ((Long) stopObj.get("crew")).intValue();
                        final int vehiclesOnBoard = stopObj.get("vehicles_on_board") == null ? -1
                                : ((Long) stopObj.get("vehicles_on_board")).intValue();
                        final int vehiclesLeftAtBay = stopObj.get("vehicles_left_at_bay") == null ? -1
                                : ((Long) stopObj.get("vehicles_left_at_bay")).intValue();

                        final String stopName = (String) stopObj.get("stop_name");
                        final String publicStopName = (String) stopObj.get("public_stop_name");
                        String stopRemark = (String) stopObj.get("stop_remark");
                        @SuppressWarnings("unused")
                        final String stopId = (String) stopObj.get("stop_id");
                        @SuppressWarnings("unused")
                        final String stopCancelReason = (String) stopObj.get("stop_cancel_reason");
                        final boolean isStopCancelled = (boolean) stopObj.get("is_stop_cancelled");

                        final long estimatedArrival = stopObj.get("estimated_arrival") == null ? -1
                                : sdf.parse((String) stopObj.get("estimated_arrival")).getTime();

                        final long scheduledArrival = stopObj.get("scheduled_arrival") == null ? -1
                                : sdf.parse((String) stopObj.get("scheduled_arrival")).getTime();

                        final long actualArrival = stopObj.get("actual_arrival") == null ? -1
                                : sdf.parse((String) stopObj.get("actual_arrival")).getTime();

                        final long estimatedDeparture = stopObj.get("estimated_departure") == null ? -1
                                : sdf.parse((String) stopObj.get("estimated_departure")).getTime();

                        final long scheduledDeparture = stopObj.get("scheduled_departure") == null ? -1
                                : sdf.parse((String) stopObj.get("scheduled_departure")).getTime();

                        final long actualDeparture = stopObj.get("actual_departure") == null ? -1
                                : sdf.parse((String) stopObj.get("actual_departure")).getTime();

                        final TripStopInformation tsi = new TripStopInformation(stopName, scheduledArrival,
                                scheduledDeparture);
                        tsi.setActualArrival(actualArrival);
                        tsi.setPublicAreaName(publicStopName);
                        tsi.setEstimatedArrival(estimatedArrival);
                        tsi.setActualDeparture(actualDeparture);
                        tsi.setEstimatedDeparture(estimatedDeparture);
                        tsi.setCancelled(isStopCancelled);
                        tsi.setNumberOfPassengersOnBoardToBay(passengers);
                        tsi.setNumberOfCarsLeftAtBay(vehiclesLeftAtBay);
                        tsi.setNumberOfCrew(crew);
                        tsi.setNumberOfCars(vehiclesOnBoard);

                        // A blank remark is stored as null.
                        if (stopRemark != null && stopRemark.trim().isEmpty()) {
                            stopRemark = null;
                        }

                        tsi.setRemark(stopRemark);
                        // Arrival and departure state follow only from whether an actual time is
                        // present.
                        tsi.setHasArrived(actualArrival != -1);
                        tsi.setHasLeft(actualDeparture != -1);
                        tsi.setPassed(false);

                        if (estimatedArrival != -1) {
                            // Minutes from now to the estimate, truncated toward zero: 150 seconds
                            // ahead gives 2, and an estimate already passed gives zero or less.
                            final int eta = (int) (((estimatedArrival - System.currentTimeMillis()) / 1000) / 60);
                            tsi.setEta(eta);
                        }

                        listOfStops.add(tsi);
                        // For this vessel's trips, stops after the first that are not cancelled
                        // and not yet left go into etaList.
                        if (vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
                            if (j != 0 && !isStopCancelled && tsi.getActualDeparture() == -1) {
                                etaList.add(tsi);
                            }
                        }
                    }

                    // Stops before the latest arrival that were neither arrived at nor left are marked as passed
                    if (isActive) {
                        boolean hasArrived = false;

                        // Runs from the last stop down to index 1, so the first stop is never
                        // marked; with five stops and only stop 3 arrived, stops 1 and 2 become
                        // passed.
                        for (int j = listOfStops.size() - 1; j >= 1; j--) {
                            final TripStopInformation tsi = listOfStops.get(j);
                            if (tsi.isHasArrived()) {
                                hasArrived = true;
                            } else if (hasArrived && !tsi.isHasArrived() && !tsi.isHasLeft()) {
                                tsi.setPassed(true);
                            }
                        }
                    }

                    final TripInformation ti = new TripInformation(userName, serviceName, adminCode, runNo, lineNo,
                            direction, tripNo);
                    // Service, admin code, direction, trip, line and run, the same layout built
                    // for the queued packets below.
                    final String tripKey = ti.getServiceName() + "-" + ti.getAdminCode() + "-" + ti.getDirection()
                            + "-" + ti.getTripNo() + "-" + ti.getLineNo() + "-" + ti.getRunNo();

                    boolean tripIsOld = false;

                    // An active trip whose first departure falls on another day of the year than
                    // today is marked old, for example one that started before midnight.
                    if (isActive) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        final int day = cal.get(Calendar.DAY_OF_YEAR);
                        cal.setTimeInMillis(listOfStops.getFirst().getDeparture());
                        final int dayOfYearActive = cal.get(Calendar.DAY_OF_YEAR);

                        if (day != dayOfYearActive) {
                            tripIsOld = true;
                        }
                    }

                    // The stored departure time has its seconds and milliseconds cleared.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(listOfStops.getFirst().getDeparture());
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    ti.setOld(tripIsOld);
                    ti.setCancelReason(cancelledReason);
                    ti.setFinished(isFinished);
                    ti.setActive(isActive);
                    ti.setListOfRemarks(listOfRemarks);
                    ti.setCanceledByUser(isCancelled);
                    ti.setDepartureTime(cal.getTimeInMillis());
                    ti.setTripStops(listOfStops);
                    ti.setPublicLineNumber(publicLineNumber);
                    ti.setInQueue(isQueued);
                    ti.setQueuedBy(vessel);
                    ti.setQueuedByName(vesselName);
                    ti.setLongWait(isLongWait);
                    ti.setLongWaitReason(longWaitReason);
                    ti.setReducedCapacity(isReducedCapacity);
                    ti.setReducedCapacityReason(reducedCapacityReason);
                    ti.setDangerousGoods(dgList);
                    ti.setExternalCancel(isCancelledByThirdParty);
                    ti.setSelfCreated(isSelfCreated);
                    ti.setSelfCreatedReason(selfCreatedReason);

                    // Added before the queue checks; ti is the same object, so the overrides below
                    // still reach the list.
                    list.add(ti);

                    // Values still waiting in the outgoing queues take precedence over the server's values
                    Iterator iter = DataLongWaitUpdateContext.getInstance().getMapOfPackets().keySet().iterator();
                    // When several queued packets hold the same trip, the last one visited sets
                    // the value.
                    while (iter.hasNext()) {
                        DataPacketLongWait packet = DataLongWaitUpdateContext.getInstance()
                                .getMapOfPackets().get(iter.next());
                        for (TripInformation trip : packet.getList()) {
                            String key = trip.getServiceName() + "-" + trip.getAdminCode() + "-" + trip.getDirection()
                                    + "-" + trip.getTripNo() + "-" + trip.getLineNo() + "-" + trip.getRunNo();
                            if (key.equals(tripKey)) {
                                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString()
                                        + " Found data in outgoing queue for long wait, using packet data instead");
                                ti.setLongWait(trip.isLongWait());
                            }
                        }
                    }

                    iter = DataReducedCapacityUpdateContext.getInstance().getMapOfPackets().keySet().iterator();
                    while (iter.hasNext()) {
                        DataPacketReducedCapacity packet = DataReducedCapacityUpdateContext
                                .getInstance().getMapOfPackets().get(iter.next());
                        for (TripInformation trip : packet.getList()) {
                            String key = trip.getServiceName() + "-" + trip.getAdminCode() + "-" + trip.getDirection()
                                    + "-" + trip.getTripNo() + "-" + trip.getLineNo() + "-" + trip.getRunNo();
                            if (key.equals(tripKey)) {
                                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString()
                                        + " Found data in outgoing queue for reduced capacity, using packet data instead");
                                ti.setReducedCapacity(trip.isReducedCapacity());
                            }
                        }
                    }

                    // Dangerous goods from a pending packet replace the whole list, not single
                    // entries.
                    iter = DataDangerousGoodsContext.getInstance().getMapOfPackets().keySet().iterator();
                    while (iter.hasNext()) {
                        DataPacketDangerousGoods packet = DataDangerousGoodsContext
                                .getInstance().getMapOfPackets().get(iter.next());
                        TripInformation trip = packet.getTheTrip();
                        String key = trip.getServiceName() + "-" + trip.getAdminCode() + "-" + trip.getDirection()
                                + "-" + trip.getTripNo() + "-" + trip.getLineNo() + "-" + trip.getRunNo();
                        if (key.equals(tripKey)) {
                            System.out.println(
                                    "[INFO] " + new Date(System.currentTimeMillis()).toString()
                                            + " Found data in outgoing queue for dangererous goods, using packet data instead ("
                                            + packet.getTheTrip().getDangerousGoods().size() + ")");
                            ti.setDangerousGoods(packet.getTheTrip().getDangerousGoods());
                        }
                    }
                }

                // The service list is rebuilt only after every trip parsed, so a failure keeps the
                // previous names.
                final Iterator<String> it = mapOfServices.keySet().iterator();

                uniqueServices.clear();

                while (it.hasNext()) {
                    final String s = it.next();
                    uniqueServices.add(s);
                }

                // Replaced in place and sorted with TripInformation's own ordering.
                todaysTripList.clear();
                todaysTripList.addAll(list);

                Collections.sort(todaysTripList);

                // The first trip in sorted order that is not old sets dayOfYear; with only old
                // trips it keeps its earlier value.
                for (int i = 0; i < todaysTripList.size(); i++) {
                    final TripInformation ti = todaysTripList.get(i);
                    if (!ti.isOld()) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(ti.getTripStops().getFirst().getDeparture());
                        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                        break;
                    }
                }

                // Built from the sorted list, so each service's trips keep that order.
                sortedAllTrips.clear();

                for (TripInformation ti : todaysTripList) {
                    final String serviceName = ti.getServiceName();

                    if (sortedAllTrips.containsKey(serviceName)) {
                        sortedAllTrips.get(serviceName).add(ti);
                    } else {
                        final ArrayList<TripInformation> l = new ArrayList<>();
                        l.add(ti);
                        sortedAllTrips.put(serviceName, l);
                    }
                }

                // Lowered here; updateTodaysRouteTrafficActiveTrips, run next by
                // readTodaysRouteTrafficTrips, may raise it again.
                shouldUpdate = false;

                return true;

            } else {
                // A non-200 reply leaves every trip list as it was.
                etaList.clear();
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString()
                        + " Unable to update trip context, reponse code is " + rCode);
            }
        } catch (Exception e) {
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString()
                    + " Unable to update trip context, exception is " + e.toString());
            etaList.clear();
        }
        return false;
    }

    /**
     * Order matters: the JSON read refreshes todaysTripList, the active views are built from it,
     * and the sound check reads both; on failure neither later step runs and false is returned.
     */
    public boolean readTodaysRouteTrafficTrips() throws Exception {
        if (readTodaysRouteTrafficTripsAsJson()) {
            updateTodaysRouteTrafficActiveTrips();
            checkBeforeDeparture();
            return true;
        }
        return false;
    }

    /**
     * Writes the image as PNG in the working directory with ".png" added, so "sign" becomes
     * ./sign.png; returns false on any error.
     */
    public static boolean writeImageToPNGFile(BufferedImage image, String file) {
        try {
            final File fileObj = new File("./" + file + ".png");
            ImageIO.write(image, "png", fileObj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Draws the text in white on a black image, sized to fill 90% of the width and centred both
     * ways.
     */
    public static BufferedImage createImageWithText(String text, int width, int height) {

        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Scale the font so the text fills 90% of the image width
        Font font = Font.decode("Arial");
        Rectangle2D r2d = g.getFontMetrics(font).getStringBounds(text, g);

        // New size is old size times 0.9 times width divided by the measured text width; 12 pt
        // text measuring 200 px in a 400 px image becomes 12 * 360 / 200 = 21.6 pt. Height plays
        // no part in the size.
        font = font.deriveFont((float) (font.getSize2D() * (((double) width * 0.90) / r2d.getWidth())));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Map<TextAttribute, Object> atts = new HashMap<>();
        atts.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        // Kerning is switched on after scaling, and the centring below measures the final font
        // rather than the scaled estimate.
        font = font.deriveFont(atts);

        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);

        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // Starts the string so its measured width is centred.
        int x = (width - fm.stringWidth(text)) / 2;
        // Places the baseline so ascent plus descent sit centred: height 100, ascent 30 and
        // descent 10 give 30 + (100 - 40) / 2 = 60.
        int y = fm.getAscent() + (height - (fm.getAscent() + fm.getDescent())) / 2;
        g.drawString(text, x, y);

        g.dispose();

        return image;
    }
	
	/**
	 * Keeping track of play sound files before departure of all stops.
	 */
	private HashMap<String, String> playMapStatus = new HashMap<String, String>();
	
	/**
	 * Plays the configured sound file once per stop when the configured number of minutes before departure is reached.
	 */
	private void checkBeforeDeparture() {
		// Runs only when "playsoundfilebeforedeparture" is true; the minutes and the sound file
		// then come from two more registry keys.
		if (Registry.isKeyStoredInRegistry("playsoundfilebeforedeparture") && Boolean.parseBoolean(Registry.getValueFromRegistry("playsoundfilebeforedeparture"))) {
			
			// First, we iterate through all real time trips;
			for (RealTimeRouteInformation rri : todaysActiveTripList) {
				// Only trips run by this vessel are checked.
				if (rri.getMmsi() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
				
					// Then all real time stops for the given trip;
					Iterator stopIterator = rri.getRealTimeStopInformation().keySet().iterator();
					while (stopIterator.hasNext()) {
						
						int index = (Integer)stopIterator.next();
						TripStopInformation ts = rri.getRealTimeStopInformation().get(index);
						
						//We need to fetch the trip stop from the corresponding trip to find the departure time for the given trip stop.
						
						TripInformation current = null;
						// The matching trip needs all seven fields equal; when several match, the
						// last one in the list is used.
						for (TripInformation ti : todaysTripList) {
							if (ti.getAdminCode() == Integer.parseInt(rri.getAdminCode()) && ti.getNameOfOwner().equals(rri.getNameOfOwner()) && ti.getServiceName().equals(rri.getServiceName()) && ti.getDirection() == Integer.parseInt(rri.getDirection()) && Integer.parseInt(rri.getRunNo()) == ti.getRunNo() && Integer.parseInt(rri.getLineNo()) == ti.getLineNo() && ti.getTripNo() == Integer.parseInt(rri.getTripNo())) {
								current = ti;
							}
						}
						
						// && binds tighter than ||, so a stop qualifies when it has arrived and
						// not left, or when it is the first stop and has not left.
						if (ts.isHasArrived() && !ts.isHasLeft() || (index == 0 && !ts.isHasLeft())) {
							
							// The key includes the stop index, and playMapStatus is not cleared
							// here, so each stop of each trip plays at most once while the program
							// runs.
							final String key = rri.getServiceName() + "#" + rri.getNameOfOwner() + "#" + rri.getAdminCode() + "#" + rri.getDirection() + "#" + rri.getLineNo() + "#" + rri.getRunNo() + "#" + rri.getTripNo() + "#" + index;
							
							if (!playMapStatus.containsKey(key) && current != null) {
								TripStopInformation ts_ = current.getTripStops().get(index);
								// The last stop has no departure to wait for.
								if (index < current.getTripStops().size()-1) {
									int minutes = Integer.parseInt(Registry.getValueFromRegistry("playsoundfileminutesbeforedeparture"));
									// For example a departure at 10:30 with 5 minutes gives 10:25;
									// the sound plays on the first check after that.
									long dep = ts_.getDeparture() - ((long)minutes)*60L*1000L;
									if (System.currentTimeMillis() > dep) {
										String sFile = Registry.getValueFromRegistry("soundfiletoplaybeforedeparture");
										System.out.println("Playing file " + sFile + " before departure from " + ts_.getAreaName() + ". Departure is " + new Date(ts_.getDeparture()) + ", and time before is set to " + new Date(dep) + ". Time now is " + new Date(System.currentTimeMillis()));
										StartRouteTrafficVesselClient.fireCustomAudioFileInfo(sFile);
										// Recorded only after playing, so a stop checked too early
										// is tried again on the next refresh.
										playMapStatus.put(key, key);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Dispatches the current calculated ETA to any broadcasting applications running on this system.
	 */
	public void dispatchETA() {
		try {
			// When "eta" is true, sends this vessel's stop ETAs to the host in the "etaip"
			// registry key on port 3500; errors are printed.
			if (Registry.isKeyStoredInRegistry("eta") && Boolean.parseBoolean(Registry.getValueFromRegistry("eta"))) {
				StringBuilder sb = new StringBuilder();
				sb.append("ETA_DATA");
				for (RealTimeRouteInformation rri : todaysActiveTripList) {
					if (rri.getMmsi() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
						HashMap<String,Integer> etaMap = rri.getEtaList();
						if (!etaMap.isEmpty()) {
							// '¤' separates the header from entries written as "bay=eta#"; with
							// keys "1#A" at 4 and "2#B" at 12, and A sorting first, the message is
							// "ETA_DATA¤A=4#B=12#".
							sb.append("¤");
							Iterator it = etaMap.keySet().iterator();
							ArrayList<ETAObject> list = new ArrayList<ETAObject>();
							while (it.hasNext()) {
								String temp = (String)it.next();
								// The bay is the area name after '#' with a fixed suffix removed.
								String bay = temp.split("#")[1].replace(" Fergekai", "");
								int eta = etaMap.get(temp).intValue();
								ETAObject obj = new ETAObject(bay, eta);
								list.add(obj);
							}
							Collections.sort(list);
							for (int i = 0; i < list.size(); i++) {
								ETAObject obj = list.get(i);
								sb.append(obj.getBay() + "=" + obj.getEta() + "#");
							}
						}
						// Only the first active trip of this vessel is used; with none, or with an
						// empty map, just "ETA_DATA" is sent.
						break;
					}
				}
				// We finally dispatch the data.
				new NetworkNotifier(Registry.getValueFromRegistry("etaip"),3500,sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Requests this server connection that this vessel is about to serve the given list of trips.
	 */
	public boolean activateRouteTrafficTrips(Vector<TripInformation> list) throws Exception {
		final StringBuffer sb = new StringBuffer();
		final int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
		// An empty list returns true without contacting the server.
		if (list.size() == 0) {
			return true;
		} else {
			for (int i = 0; i < list.size(); i++) {
				TripInformation ti = list.get(i);
				String serviceName = ti.getServiceName();
				String adminCode = "" + ti.getAdminCode();
				String runNo = "" + ti.getRunNo();
				String lineNo = "" + ti.getLineNo();
				String direction = "" + ti.getDirection();
				String tripNo = "" + ti.getTripNo();
				// Fields of one trip are joined with '&' and trips with '¤', for example
				// "S&1&2&3&0&4¤S&1&2&3&0&5" for two trips.
				String concat = serviceName + "&" + adminCode + "&" + runNo + "&" + lineNo + "&" + direction + "&" + tripNo;
				if (i != list.size()-1) {
					concat = concat + "¤";
				}
				sb.append(concat);
			}
			// The request code and this vessel's MMSI lead the packet, separated by '#'.
			String req = "1067#" + mmsi + "#" + sb.toString();
			System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + ": Activating trips");
			String status = getWebServiceData(req);
			System.out.println(status);
			// Only the first '#' field of the reply is checked; a null reply makes split throw to
			// the caller.
			String[] messages = status.split("#");
			String value = messages[0];
			if (value.equals("OK")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Reads the bunkered lubrication oil from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	private void readRegisteredBunkeringLubricationOilFromFile() {
		// Reloads bunkered lubrication oil from one file per date, deleting files older than 365
		// days.
		this.registeredBunkeringLubricationOilMap.clear();
		// 365 days in milliseconds; the long casts keep the product from overflowing int.
		final long aYear = (long)365 * (long)24 * (long)3600 * (long)1000;
		final long deleteAfter = System.currentTimeMillis() - aYear; 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					// File names must be yyyy-MM-dd.txt; a name that does not parse stops the loop
					// and leaves the files after it unread.
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						int amount = Integer.parseInt(reader.readLine());
						reader.close();
						// A zero amount is not loaded, so a file holding 0 leaves the date out of
						// the list.
						if (amount != 0) {
							this.registeredBunkeringLubricationOilMap.add(new LubricationOilRegistration(date, amount));
						}
					} else {
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorted even after a failure, using LubricationOilRegistration's own ordering.
		Collections.sort(this.registeredBunkeringLubricationOilMap);
	}
	
	/**
	 * Reads the level lubrication oil from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	private void readRegisteredLevelLubricationOilFromFile() {
		// Same rules as the bunkering reader, applied to the level folder.
		this.registeredLevelLubricationOilMap.clear();
		final long aYear = (long)365 * (long)24 * (long)3600 * (long)1000;
		final long deleteAfter = System.currentTimeMillis() - aYear; 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/level");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						int amount = Integer.parseInt(reader.readLine());
						reader.close();
						if (amount != 0) {
							this.registeredLevelLubricationOilMap.add(new LubricationOilRegistration(date, amount));
						}
					} else {
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(this.registeredLevelLubricationOilMap);
	}

	/**
	 * Reads the bunkered fuel from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	private void readRegisteredBunkeringFuelFromFile() {
		// Reads bunkered fuel files named date_type.txt that hold "amount#type", with the same age
		// limit.
		this.registeredBunkeringFuelMap.clear();
		final long aYear = (long)365 * (long)24 * (long)3600 * (long)1000;
		final long deleteAfter = System.currentTimeMillis() - aYear; 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					
					// The part before '_' is the date.
					theDate = theDate.split("_")[0];
					
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						String data = reader.readLine();
						int amount = Integer.parseInt(data.split("#")[0]);
						int type = Integer.parseInt(data.split("#")[1]);
						reader.close();
						if (amount != 0) {
							this.registeredBunkeringFuelMap.add(new FuelRegistration(date, amount, type, date));
						}
					} else {
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(this.registeredBunkeringFuelMap);
	}
	
	/**
	 * Reads the level fuel from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	private void readRegisteredLevelFuelFromFile() {
		// Same as the bunkering fuel reader, for the level folder;
		// isFuelLevelRegistratedForLastMonth searches the list built here.
		this.registeredLevelFuelMap.clear();
		final long aYear = (long)365 * (long)24 * (long)3600 * (long)1000;
		final long deleteAfter = System.currentTimeMillis() - aYear; 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					
					theDate = theDate.split("_")[0];
					
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						String data = reader.readLine();
						int amount = Integer.parseInt(data.split("#")[0]);
						int type = Integer.parseInt(data.split("#")[1]);
						reader.close();
						if (amount != 0) {
							this.registeredLevelFuelMap.add(new FuelRegistration(date, amount, type, date));
						}
					} else {
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(this.registeredLevelFuelMap);
	}
	
	/**
	 * Reads the production hours from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	public void readProductionHoursFromFile() {
		// Rebuilds productionHoursMap by date and productionDaysPerMonth by month from the
		// production hours folder, deleting files older than 365 days.
		this.productionHoursMap.clear();
		this.productionDaysPerMonth.clear();
		final long aYear = (long)365 * (long)24 * (long)3600 * (long)1000;
		final long deleteAfter = System.currentTimeMillis() - aYear; 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
		
		HashMap<Long,Long> tempMap = new HashMap<Long,Long>();
		
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/productionhours");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						String data = reader.readLine();
						String id = data.split("#")[0];
						double value = Double.parseDouble(data.split("#")[1]);
						
						// Entries with id "0000" are stored but not counted as production days.
						if (!id.equals("0000")) {
							try {
								// The day is reduced to the first of its month, the key
								// isMooredRepairRegistratedForLastMonth looks up.
								Long d = monthFormat.parse(monthFormat.format(new Date(date.getTime()))).getTime();
								if (value > 0) {
									// tempMap makes each date count at most one production day per
									// call, and only when its hours are positive. The totals in
									// getProductionDaysPerMonth() are emptied above, so a reload
									// counts each day once.
									if (!tempMap.containsKey(date.getTime())) {
										tempMap.put(date.getTime(), date.getTime());
										int days = 1;
										if (getProductionDaysPerMonth().containsKey(d)) {
											days += getProductionDaysPerMonth().get(d);
										}
										getProductionDaysPerMonth().put(d, days);
									}
								} else {
									// Zero or negative hours are logged and not counted.
									System.out.println("Hours for date " + new Date(date.getTime()) + ": " + value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						reader.close();
						// Stored by date whatever the id or value.
						this.productionHoursMap.put(date.getTime(), new ProductionHours(id, value, date));
					} else {
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the mooring repair days from local file storage. 
	 */
	public void readMooringRepairFromFile() {
		// Reloads mooring and repair days per month; unlike the other readers it deletes nothing
		// by age.
		this.mooringRepairMap.clear();
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					
					// File names are month name and year in the default locale, so the key is
					// midnight on the first of that month.
					Date date = format.parse(theDate);
					
					BufferedReader reader = new BufferedReader(new FileReader(aFile));
					String data = reader.readLine();
					int daysMoored = Integer.parseInt(data.split("#")[0]);
					int daysRepaired = Integer.parseInt(data.split("#")[1]);
					
					reader.close();
					
					// The body is "moored#repaired".
					this.mooringRepairMap.put(date.getTime(), new MooringRepairMonthRegistration(daysMoored,daysRepaired));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the stored registrations on bunkering of lubrication oil.
	 * @return ArrayList<LubricationOilRegistration>
	 * 				The read lubrication oil registrations
	 */
	public ArrayList<LubricationOilRegistration> getRegisteredBunkeringLubricationOil() {
		// Returns the live list; later registrations and reloads change it in place.
		return this.registeredBunkeringLubricationOilMap;
	}
	
	/**
	 * Return the stored registrations on level of lubrication oil.
	 * @return ArrayList<LubricationOilRegistration>
	 * 				The read lubrication oil registrations
	 */
	public ArrayList<LubricationOilRegistration> getRegisteredLevelLubricationOil() {
		return this.registeredLevelLubricationOilMap;
	}
	
	/**
	 * Return the stored registrations on bunkering of fuel.
	 * @return ArrayList<FuelRegistration>
	 * 				The read fuel registrations
	 */
	public ArrayList<FuelRegistration> getRegisteredBunkeringFuel() {
		return this.registeredBunkeringFuelMap;
	}
	
	/**
	 * Return the stored registrations on level of fuel.
	 * @return ArrayList<FuelRegistration>
	 * 				The read fuel registrations
	 */
	public ArrayList<FuelRegistration> getRegisteredLevelFuel() {
		return this.registeredLevelFuelMap;
	}
	
	/**
	 * Fetches the registered mooring and repair days.
	 * @return HashMap<Long,MooringRepairMonthRegistration>,
	 * 					registered mooring and repair days per month.
	 */
	public HashMap<Long,MooringRepairMonthRegistration> getMooringRepairRegistrations() {
		// Live map keyed by month start in milliseconds.
		return this.mooringRepairMap;
	}
	
	/**
	 * Reads the scheduled mooring and repair days for the given month.
	 * @param date
	 * 				the month we read scheduled mooring and repair days of.
	 * @return MooringRepairMonthRegistration,
	 * 					the stored scheduled mooring and repair days for the given month, or -1 for both if none is stored.
	 */
	public MooringRepairMonthRegistration getRegisteredMooredRepairForMonth(long date) {
		// The key must be the exact month-start value; any other instant gives the -1 pair.
		if (this.mooringRepairMap.containsKey(date)) {
			return this.mooringRepairMap.get(date);
		} else {
			return new MooringRepairMonthRegistration(-1,-1);
		}
	}
	
	/**
	 * Registers the given scheduled mooring and repair days for the given month and year.
	 * Stores the registration to file named by month and year.
	 * @param moored
	 * 					The number of days the vessel is scheduled to be moored within the given month and year.
	 * @param repair
	 *					The number of days the vessel is scheduled to be repaired within the given month and year.
	 * @param date
	 * 					The date for which we register the given scheduled mooring and repair days.
	 */
	public void registerMooringRepairForMonthToLocalFile(int moored, int repair, long date) {
		// Writes the month's file and updates the map; failures are printed only.
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
			// The file name uses only the month and year of date.
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair/" + format.format(new Date(date)) + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + moored + "#" + repair);
			osw.close();
			
			MooringRepairMonthRegistration current = new MooringRepairMonthRegistration(moored,repair);
			
			// The map key is date as passed, while readMooringRepairFromFile keys by the month's
			// first instant, so lookups such as the last-month check find this entry only when
			// date is that first instant.
			this.mooringRepairMap.put(date, current);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the amount of bunkered lubrication oil.
	 * Stores the registration to file named by the normal date format.
	 * @param amount
	 *					the amount of bunkered lubrication oil.
	 * @param date
	 * 					the date for which the amount of bunkered lubrication oil was registered. 
	 */
	public void registerBunkeringLubricationOilToLocalFile(int amount, long date) {
		// Writes the day's file, replacing an earlier one, then updates or adds the in-memory
		// entry.
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering/" + format.format(new Date(date)) + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + amount);
			osw.close();
			
			LubricationOilRegistration current = new LubricationOilRegistration(new Date(date), amount);
			//We must determine whether we need to add a new registration or just replace the existing one on the same date.
			boolean foundRegistrationOnSameDay = false;
			// Same date means the same instant, as Date.equals compares milliseconds.
			for (LubricationOilRegistration reg : this.registeredBunkeringLubricationOilMap) {
				if (reg.getDate().equals(current.getDate())) {
					reg.setAmount(current.getAmount());
					foundRegistrationOnSameDay = true;
					break;
				}
			}
			//If we did not find a registration on same day; add current.
			if (!foundRegistrationOnSameDay) {
				// An amount of 0 is kept in the list here until the next reload drops it.
				this.registeredBunkeringLubricationOilMap.add(current);
			}
			Collections.sort(this.registeredBunkeringLubricationOilMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the amount of bunkered lubrication oil to the endpoint method AddLubOilBunkering.
	 * @param amount
	 *					the amount of bunkered lubrication oil.
	 * @param date
	 * 					the date for which the amount of bunkered lubrication oil was registered. 
	 * @param regdate
	 * 					the date in which the the amount of bunkered lubrication oil was registered. 
	 * @return true if this method succeeded in registering to endpoint method AddLubOilBunkering,
	 * 			otherwise false.
	 */
	public boolean registerBunkeringLubricationOil(int amount, long date, long regdate) {
		// PUT body "mmsi#amount#date#regdate" with both times in milliseconds; true only for a 200
		// reply.
		final String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + date + "#" + regdate;
		final StringBuilder result = new StringBuilder();
		return processRequest("AddLubOilBunkering", data, result, "PUT", "text/plain") == 200;
	}
	
	/**
	 * Registers the number of days the vessel is scheduled to be moored, and the number of days the vessel
	 * is considered to be repaired within the month specified by date parameter.
	 * @param moored
	 * 					The number of days the vessel is scheduled to be moored within the given month and year.
	 * @param repair
	 *					The number of days the vessel is scheduled to be repaired within the given month and year.
	 * @param date
	 * 					a date within the month and year we wish to register the values of moored and repair days.
	 * @param regdate
	 * 					The date in which the the number of days the vessel is scheduled to be moored, and the number of days
	 * 					the vessel is considered to be repaired within th given month specified by date was registered.
	 * @return true if this method succeeded in registering to endpoint method AddMooredRepairMonth,
	 * 			otherwise false.
	 */
	public boolean registerMooringRepairForMonth(int moored, int repair, long date, long regdate) {
		// Month and year are taken from date in the default time zone.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		// Calendar.MONTH is zero-based, so the first month is sent as 0.
		final String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + moored + "#" + repair + "#" + cal.get(Calendar.MONTH) + "#" + cal.get(Calendar.YEAR) + "#" + regdate;
		final StringBuilder result = new StringBuilder();
		return processRequest("AddMooredRepairMonth", data, result, "PUT", "text/plain") == 200;
	}
	
	/**
	 * Registers the amount of level lubrication oil to the endpoint method AddLubOilLevel.
	 * @param amount
	 *					the amount of level lubrication oil.
	 * @param date
	 * 					the date for which the amount of level lubrication oil was registered. 
	 * @param regdate
	 * 					the date in which the the amount of level lubrication oil was registered. 
	 * @return true if this method succeeded in registering to endpoint method AddLubOilLevel,
	 * 			otherwise false.
	 */
	public boolean registerLevelLubricationOil(int amount, long date, long regdate) {
		// Same body layout as registerBunkeringLubricationOil, sent to AddLubOilLevel.
		final String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + date + "#" + regdate;
		final StringBuilder result = new StringBuilder();
		return processRequest("AddLubOilLevel", data, result, "PUT", "text/plain") == 200;
	}
	
	/**
	 * Registers the amount of level lubrication oil.
	 * Stores the registration to file named by the normal date format.
	 * @param amount
	 *					the amount of level lubrication oil.
	 * @param date
	 * 					the date for which the amount of level lubrication oil was registered. 
	 */
	public void registerLevelLubricationOilToLocalFile(int amount, long date) {
		// Like the bunkering variant, but an amount of 0 removes the matching entry from the list;
		// the file still holds "0" and is skipped on reload.
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/level");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/level/" + format.format(new Date(date)) + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + amount);
			osw.close();
			
			LubricationOilRegistration current = new LubricationOilRegistration(new Date(date), amount);
			//We must determine whether we need to add a new registration or just replace the existing one on the same date.
			boolean foundRegistrationOnSameDay = false;
			int index = 0;
			int toBeRemoved = -1;
			for (LubricationOilRegistration reg : this.registeredLevelLubricationOilMap) {
				if (reg.getDate().equals(current.getDate())) {
					reg.setAmount(current.getAmount());
					foundRegistrationOnSameDay = true;
					// If the new amount is 0, then we remove the registration from the list.
					if (amount == 0) {
						toBeRemoved = index;
					}
					break;
				}
				index++;
			}
			//If we did not find a registration on same day; add current.
			if (!foundRegistrationOnSameDay) {
				this.registeredLevelLubricationOilMap.add(current);
			} else if (toBeRemoved != -1) {
				// Removed after the loop, so the list is not changed while it is being iterated.
				this.registeredLevelLubricationOilMap.remove(toBeRemoved);
			}
			Collections.sort(this.registeredLevelLubricationOilMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the amount of bunkered fuel.
	 * Stores the registration to file named by the normal date format and the fuel type.
	 * @param amount
	 *					the amount of bunkered fuel.
	 * @param type
	 * 					the type of bunkered fuel.
	 * @param date
	 * 					the date for which the amount of bunkered fuel was registered. 
	 */
	public void registerBunkeringFuelToLocalFile(int amount, int type, long date) {
		// Entries are matched on both date and fuel type, as the file name carries both.
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering/" + format.format(new Date(date)) +"_" + type + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + amount + "#" + type);
			osw.close();
			
			FuelRegistration current = new FuelRegistration(new Date(date), amount, type,new Date(date));
			//We must determine whether we need to add a new registration or just replace the existing one on the same date with the same type, or not.
			boolean foundRegistrationOnSameDay = false;
			for (FuelRegistration reg : this.registeredBunkeringFuelMap) {
				if (reg.getDate().equals(current.getDate()) && reg.getType() == current.getType()) {
					reg.setAmount(current.getAmount());
					reg.setType(current.getType());
					foundRegistrationOnSameDay = true;
					break;
				}
			}
			//If we did not find a registration on same day for same type; add current.
			if (!foundRegistrationOnSameDay) {
				this.registeredBunkeringFuelMap.add(current);
			}
			Collections.sort(this.registeredBunkeringFuelMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * @param amount
     * @param type
     * @param date
     */
    public boolean registerBunkeringFuel(int amount, int type, long date, long regdate) {
        // PUT body "mmsi#amount#type#date#regdate"; true only for a 200 reply.
        String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + type + "#" + date + "#" + regdate;
        StringBuilder result = new StringBuilder();
        return processRequest("AddFuelBunkering", data, result, "PUT", "text/plain") == 200;
    }

    /**
     * This registration writes the request to a local file and inserts it into the list of registrations
     *
     * @param amount
     * @param type
     * @param date
     */
    public void registerLevelFuelToLocalFile(int amount, int type, long date) {
        // Like registerBunkeringFuelToLocalFile, but a zero amount removes the matching
        // date-and-type entry.
        try {
            File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level");
            if (!malDir.exists()) {
                malDir.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            File file = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level/" + format.format(new Date(date)) + "_" + type + ".txt");
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
            osw.write("" + amount + "#" + type);
            osw.close();
            FuelRegistration current = new FuelRegistration(new Date(date), amount, type, new Date(date));
            // If this fuel is already registered that day
            boolean foundRegistrationOnSameDay = false;
            int index = 0;
            int toBeRemoved = -1;
            for (FuelRegistration reg : registeredLevelFuelMap) {
                if (reg.getDate().equals(current.getDate()) && reg.getType() == current.getType()) {
                    reg.setAmount(current.getAmount());
                    reg.setType(current.getType());
                    foundRegistrationOnSameDay = true;
                    if (amount == 0) {
                        toBeRemoved = index;
                    }
                    break;
                }
                index++;
            }

            if (!foundRegistrationOnSameDay) {
                registeredLevelFuelMap.add(current);
            } else {
                if (toBeRemoved != -1) {
                    registeredLevelFuelMap.remove(toBeRemoved);
                }
            }

            Collections.sort(registeredLevelFuelMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This registration sends the fuel level to the server
     *
     * @param amount
     * @param type
     * @param date
     */
    public boolean registerLevelFuel(int amount, int type, long date, long regdate) {
        // Same body layout as registerBunkeringFuel, sent to AddFuelLevel.
        String post = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + type + "#" + date + "#" + regdate;
        StringBuilder result = new StringBuilder();
        return processRequest("AddFuelLevel", post, result, "PUT", "text/plain") == 200;
    }

    /**
     * This method creates the journey (with all stops) at the server.
     *
     * @param ti
     * @return
     */
    public boolean createJouerneyAndLogOn(TripInformation ti, int reason) {
        // Creates a journey with its stops on the server; true only for the reply
        // "OK#JOURNEYCREATED", compared ignoring case.
        boolean success = false;
        StringBuilder stops = new StringBuilder();
        StringBuilder info;
        // Each stop becomes "name¤arrival¤departure&", with times in milliseconds.
        for (TripStopInformation tsi : ti.getTripStops()) {
            info = new StringBuilder();
            info.append(tsi.getAreaName());
            info.append("¤").append(tsi.getArrival());
            info.append("¤").append(tsi.getDeparture());
            info.append("&");
            stops.append(info);
        }
        // With no stops the string is empty and the substring below throws before any request is
        // sent.
        String stopsAsString = stops.toString();
        // Strip the trailing "&"
        stopsAsString = stopsAsString.substring(0, stopsAsString.length() - 1);
        StringBuilder req = new StringBuilder();
        req.append("1120");
        req.append("#");
        req.append(ti.getServiceName());
        req.append("#");
        req.append(ti.getPublicLineNumber());
        req.append("#");
        req.append(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")));
        req.append("#");
        req.append(stopsAsString);
        req.append("#");
        req.append(reason);

        try {
            StringBuilder reply = new StringBuilder();
            // The packet is code, service, public line, MMSI, stops and reason, separated by '#'.
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                success = reply.toString().equalsIgnoreCase("OK#JOURNEYCREATED");
            }
        } catch (Exception e) {
            // TODO: Skal ikke skje
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @param serviceName
     * @param mmsi
     * @param adminCode
     * @param runNo
     * @param lineNo
     * @param direction
     * @param tripNo
     * @param index
     * @param delayReason
     * @param firstDepartureOfTrip
     * @param loggedOn
     * @param loggedOff
     */
    public boolean createArrivalDelayReport(String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo, int index, String delayReason, long firstDepartureOfTrip, long loggedOn, long loggedOff) {
        // Reports a delay reason for one stop; true only for "OK#REPORTCREATED", compared ignoring
        // case.
        boolean success = false;
        StringBuilder req = new StringBuilder();
        req.append("1112");
        req.append("#");
        req.append(userName);
        req.append("#");
        req.append(serviceName);
        req.append("#");
        req.append(mmsi);
        req.append("#");
        req.append(adminCode);
        req.append("#");
        req.append(runNo);
        req.append("#");
        req.append(lineNo);
        req.append("#");
        req.append(direction);
        req.append("#");
        req.append(tripNo);
        req.append("#");
        req.append(index);
        req.append("#");
        // Fields are joined with '#' as they are, so a '#' inside the reason would shift every
        // field after it.
        req.append(delayReason);
        req.append("#");
        req.append(firstDepartureOfTrip);
        req.append("#");
        req.append(loggedOn);
        req.append("#");
        req.append(loggedOff);
        try {
            StringBuilder reply = new StringBuilder();
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                success = reply.toString().equalsIgnoreCase("OK#REPORTCREATED");
            }
        } catch (Exception e) {
            // TODO: Skal ikke skje
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @param serviceName
     * @param mmsi
     * @param adminCode
     * @param runNo
     * @param lineNo
     * @param direction
     * @param tripNo
     * @param delayReason
     * @param firstDepartureOfTrip
     */
    public boolean createNonRunReport(String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo, String delayReason, long firstDepartureOfTrip) {
        // Reports why a trip was not run; same reply check, without stop index and log times.
        boolean success = false;
        StringBuilder req = new StringBuilder();
        req.append("1124");
        req.append("#");
        req.append(userName);
        req.append("#");
        req.append(serviceName);
        req.append("#");
        req.append(mmsi);
        req.append("#");
        req.append(adminCode);
        req.append("#");
        req.append(runNo);
        req.append("#");
        req.append(lineNo);
        req.append("#");
        req.append(direction);
        req.append("#");
        req.append(tripNo);
        req.append("#");
        req.append(delayReason);
        req.append("#");
        req.append(firstDepartureOfTrip);
        try {
            StringBuilder reply = new StringBuilder();
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                success = reply.toString().equalsIgnoreCase("OK#REPORTCREATED");
            }
        } catch (Exception e) {
            // TODO: Skal ikke skje
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @param serviceName
     * @param mmsi
     * @param adminCode
     * @param runNo
     * @param lineNo
     * @param direction
     * @param tripNo
     * @param index
     * @param delayReason
     * @param firstDepartureOfTrip
     * @param loggedOn
     * @param loggedOff
     */
    public boolean createCommentReport(String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo, int index, String delayReason, long firstDepartureOfTrip, long loggedOn, long loggedOff) {
        // Reports a comment for one stop, with the same fields and reply check as
        // createArrivalDelayReport under its own request code.
        boolean success = false;
        StringBuilder req = new StringBuilder();
        req.append("1123");
        req.append("#");
        req.append(userName);
        req.append("#");
        req.append(serviceName);
        req.append("#");
        req.append(mmsi);
        req.append("#");
        req.append(adminCode);
        req.append("#");
        req.append(runNo);
        req.append("#");
        req.append(lineNo);
        req.append("#");
        req.append(direction);
        req.append("#");
        req.append(tripNo);
        req.append("#");
        req.append(index);
        req.append("#");
        req.append(delayReason);
        req.append("#");
        req.append(firstDepartureOfTrip);
        req.append("#");
        req.append(loggedOn);
        req.append("#");
        req.append(loggedOff);
        try {
            StringBuilder reply = new StringBuilder();
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                success = reply.toString().equalsIgnoreCase("OK#REPORTCREATED");
            }
        } catch (Exception e) {
            // TODO: Skal ikke skje
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @param serviceName
     * @param mmsi
     * @param adminCode
     * @param runNo
     * @param lineNo
     * @param direction
     * @param tripNo
     * @param index
     * @param delayReason
     * @param firstDepartureOfTrip
     * @param loggedOn
     * @param loggedOff
     */
    public boolean createEarlyDepartureReport(String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo, int index, String delayReason, long firstDepartureOfTrip, long loggedOn, long loggedOff) {
        // Reports an early departure reason for one stop, with the same fields and reply check as
        // the arrival delay report.
        boolean success = false;
        StringBuilder req = new StringBuilder();
        req.append("1122");
        req.append("#");
        req.append(userName);
        req.append("#");
        req.append(serviceName);
        req.append("#");
        req.append(mmsi);
        req.append("#");
        req.append(adminCode);
        req.append("#");
        req.append(runNo);
        req.append("#");
        req.append(lineNo);
        req.append("#");
        req.append(direction);
        req.append("#");
        req.append(tripNo);
        req.append("#");
        req.append(index);
        req.append("#");
        req.append(delayReason);
        req.append("#");
        req.append(firstDepartureOfTrip);
        req.append("#");
        req.append(loggedOn);
        req.append("#");
        req.append(loggedOff);
        try {
            StringBuilder reply = new StringBuilder();
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                success = reply.toString().equalsIgnoreCase("OK#REPORTCREATED");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // TODO: Skal ikke skje
        }
        return success;
    }

    /**
     * Sends a reason for a speed deviation, identified by the message timestamp, and returns true
     * only for "OK#REPORT_ADDED".
     */
    public boolean createSpeedDeviationMessageReport(String reason, WarningMessageSpeed ade) {
        try {
            StringBuilder post = new StringBuilder();
            post.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
            post.append("<Report>");

            post.append("<mmsi>");
            post.append(Registry.getValueFromRegistry("vesselmmsi"));
            post.append("</mmsi>");

            post.append("<ID>");
            // The deviation's timestamp in milliseconds serves as its ID.
            post.append("" + ade.getTimeStampOfMessage());
            post.append("</ID>");

            post.append("<Reason>");
            // Escape the free text so it cannot break the XML
            post.append(reason == null ? null : reason.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            post.append("</Reason>");
            post.append("</Report>");
            StringBuilder result = new StringBuilder();
            if (processRequest("AddPublicTransportationDeviationReport", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") != 200) {
                return false;
            }
            if (!result.toString().equals("OK#REPORT_ADDED")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same report for a connection deviation, with the same ID and reply check.
     */
    public boolean createConnectionDeviationMessageReport(String reason, WarningMessageTrase ade) {
        boolean success = false;
        StringBuilder post = new StringBuilder();
        post.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
        post.append("<Report>");

        post.append("<mmsi>");
        post.append(Registry.getValueFromRegistry("vesselmmsi"));
        post.append("</mmsi>");

        post.append("<ID>");
        post.append("" + ade.getTimeStampOfMessage());
        post.append("</ID>");

        post.append("<Reason>");
        // Escape the free text so it cannot break the XML
        post.append(reason == null ? null : reason.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        post.append("</Reason>");
        post.append("</Report>");
        StringBuilder result = new StringBuilder();
        if (processRequest("AddPublicTransportationDeviationReport", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") == 200) {
            success = result.toString().equals("OK#REPORT_ADDED");
        }
        return success;
    }

    /**
     * This command sets the number of passengers and vehicles registered at the origin of the tripstop
     *
     * @param serviceName
     * @param mmsi
     * @param adminCode
     * @param runNo
     * @param lineNo
     * @param direction
     * @param tripNo
     * @param stopNumber
     * @param numberOfPassengers
     * @param numberOfCarsLeftAtBay
     * @param numberOfCrew
     * @param carOnboard
     */
    public boolean setNumberOfPassengersAndNumberOfCars(String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo, int stopNumber, int numberOfPassengers, int numberOfCarsLeftAtBay, int numberOfCrew, int carOnboard) throws Exception {
        // Sends passenger, vehicle and crew counts for one stop; true when the first '#' field of
        // the reply is "OK".
        StringBuilder sb = new StringBuilder();
        String type = "1073";
        sb.append(type).append("#");
        sb.append(serviceName).append("#");
        sb.append(mmsi).append("#");
        sb.append(adminCode).append("#");
        sb.append(runNo).append("#");
        sb.append(lineNo).append("#");
        sb.append(direction).append("#");
        sb.append(tripNo).append("#");
        sb.append(stopNumber).append("#");
        sb.append(numberOfPassengers).append("#");
        sb.append(numberOfCarsLeftAtBay).append("#");
        sb.append(numberOfCrew).append("#");
        sb.append(carOnboard);

        // A non-200 reply gives null, and split throws to the caller.
        String status = getWebServiceData(sb.toString());
        String[] messages = status.split("#");
        String value = messages[0];
        if (value.equals("OK")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This command reactivates the given trips for the vessel.
     *
     * @param mmsi for the vessel that activates
     * @param tripsToReactivate a list of all trips to reactivate
     */
    public boolean reactivateRouteTrafficTrip(int mmsi, Vector<TripInformation> tripsToReactivate) throws Exception {
        // Sorts the caller's Vector in place before building the packet.
        Collections.sort(tripsToReactivate);
        StringBuilder sb = new StringBuilder();
        String type = "1100#" + mmsi + "#";
        sb.append(type);
        // Walking backwards puts the highest-sorted trip first; fields are joined with '¤', trip
        // number before direction, and trips with '&'.
        for (int i = tripsToReactivate.size() - 1; i >= 0; i--) {
            TripInformation ti = tripsToReactivate.get(i);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(ti.getServiceName());
            sb2.append("¤").append(ti.getAdminCode());
            sb2.append("¤").append(ti.getRunNo());
            sb2.append("¤").append(ti.getLineNo());
            sb2.append("¤").append(ti.getTripNo());
            sb2.append("¤").append(ti.getDirection());
            String aTrip = sb2.toString();
            sb.append(aTrip);
            if (i != 0) {
                sb.append("&");
            }
        }
        // The reply is not checked, so true means only that no exception was thrown.
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * This command deactivates the given trips for the vessel.
     *
     * @param mmsi           for the vessel that cancels
     * @param tripsToCancel a list of all trips to cancel
     */
    public boolean deactivateRouteTrafficTrip(int mmsi, int reason, Vector<TripInformation> tripsToCancel, RealTimeRouteInformation activeTrip) throws Exception {
        // Like reactivateRouteTrafficTrip, but the packet carries the reason and each entry starts
        // with whether it is activeTrip, compared by identifier; the reply is not checked either.
        Collections.sort(tripsToCancel);
        StringBuilder sb = new StringBuilder();
        String type = "1089#" + mmsi + "#" + reason + "#";
        sb.append(type);
        for (int i = tripsToCancel.size() - 1; i >= 0; i--) {
            TripInformation ti = tripsToCancel.get(i);
            boolean isActive = false;
            if (activeTrip != null && ti.getIdentifier().equals(activeTrip.getIdentifier())) {
                isActive = true;
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append(isActive);
            sb2.append("¤").append(ti.getServiceName());
            sb2.append("¤").append(ti.getAdminCode());
            sb2.append("¤").append(ti.getRunNo());
            sb2.append("¤").append(ti.getLineNo());
            sb2.append("¤").append(ti.getTripNo());
            sb2.append("¤").append(ti.getDirection());
            String aTrip = sb2.toString();
            sb.append(aTrip);
            if (i != 0) {
                sb.append("&");
            }
        }
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * @param mmsi           the mmsi of the vessel
     * @param reason         the reason for the cancellation
     * @param tripsToCancel a vector of all trips to cancel
     */
    public boolean deactivateRouteTrafficTripsForTomorrow(int mmsi, int reason, Vector<TripInformation> tripsToCancel) throws Exception {
        // Cancels trips on their dates in one XML POST; true only for "OK#TRIPS_CANCELLED".
        Collections.sort(tripsToCancel);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder post = new StringBuilder();
        post.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
        post.append("<Trips>");
        for (TripInformation ti : tripsToCancel) {
            // Each trip's date is the day of its first stop's departure; an empty stop list
            // throws.
            String date = format.format(new Date(ti.getTripStops().getFirst().getDeparture()));
            String service = ti.getServiceName();
            String id = ti.getAdminCode() + "-" + ti.getRunNo() + "-" + ti.getLineNo() + "-" + ti.getTripNo() + "-" + ti.getDirection();
            post.append("<Trip>");
            post.append("<Date>");
            post.append(date);
            post.append("</Date>");
            post.append("<Service>");
            post.append(service);
            post.append("</Service>");
            post.append("<ID>");
            post.append(id);
            post.append("</ID>");
            post.append("<Reason>");
            post.append(reason);
            post.append("</Reason>");
            post.append("<Vessel>");
            post.append(mmsi);
            post.append("</Vessel>");
            post.append("</Trip>");
        }
        post.append("</Trips>");
        StringBuilder result = new StringBuilder();
        if (processRequest("SetTripsCancelledForDate", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") != 200) {
            return false;
        }
        return result.toString().equals("OK#TRIPS_CANCELLED");
    }

    /**
     * This command sends the cancel state of one stop of the trip to the server.
     *
     * @param mmsi
     * @param reason
     * @param tripToCancel
     * @param index        of the stop in the trip
     * @param cancel
     */
    public boolean cancelTripStop(int mmsi, int reason, TripInformation tripToCancel, int index, boolean cancel) throws Exception {
        // Sets or clears the cancellation of stop index of the trip; the reply is not checked.
        StringBuilder sb = new StringBuilder();
        String type = "1115#" + mmsi + "#" + reason + "#" +
                tripToCancel.getServiceName() +
                "#" + tripToCancel.getAdminCode() +
                "#" + tripToCancel.getRunNo() +
                "#" + tripToCancel.getLineNo() +
                "#" + tripToCancel.getTripNo() +
                "#" + tripToCancel.getDirection() +
                "#" + index + "#" + cancel;
        sb.append(type);
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * This command sets reduced capacity for the given trips of the vessel.
     *
     * @param mmsi           for the vessel
     * @param trips a list of all trips concerned
     */
    public boolean setReducedCapacity(int mmsi, String reason, Vector<TripInformation> trips) throws Exception {
        // Sorts trips in place and sends them from the highest-sorted down, like the other trip
        // lists.
        Collections.sort(trips);
        StringBuilder sb = new StringBuilder();
        String type = "1097#" + mmsi + "#" + reason + "#";
        sb.append(type);
        for (int i = trips.size() - 1; i >= 0; i--) {
            TripInformation ti = trips.get(i);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(ti.getServiceName());
            sb2.append("¤").append(ti.getAdminCode());
            sb2.append("¤").append(ti.getRunNo());
            sb2.append("¤").append(ti.getLineNo());
            sb2.append("¤").append(ti.getTripNo());
            sb2.append("¤").append(ti.getDirection());
            String aTrip = sb2.toString();
            sb.append(aTrip);
            if (i != 0) {
                sb.append("&");
            }
        }
        String packet = sb.toString();
        // A valid packet splits into exactly four '#' parts: code, MMSI, reason and trips. An
        // empty list gives "1097#mmsi#reason#", whose trailing empty part split drops, so it has 3
        // parts and is not sent; a '#' in the reason also stops it.
        if (packet.split("#").length == 4) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Sending packet reduced -> " + packet);
            getWebServiceData(packet);
        } else {
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Reduced packet is invalid, will not send");
        }
        // true is returned whether or not the packet was sent.
        return true;
    }

    /**
     * This command sets the message of the trip and sends it to the server.
     */
    public boolean setMessage(TripInformation ti, String message) throws Exception {
        // Stores the message on the trip first, then sends it; the reply is not checked.
        StringBuilder sb = new StringBuilder();
        // The second field is left empty, giving "##" after the code.
        String type = "1101##" + ti.getNameOfOwner() + "#" + ti.getServiceName() + "#" + ti.getAdminCode() + "#" + ti.getRunNo() + "#" + ti.getLineNo() + "#" + ti.getTripNo() + "#" + ti.getDirection() + "#" + message;
        sb.append(type);
        ti.setMessage(message);
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * Type 1099 protocol
     *
     * @param mmsi
     * @param ti
     * @param dangerousGoods
     */
    public boolean setDangerousGoods(int mmsi, TripInformation ti, Vector<DangerousGoods> dangerousGoods) throws Exception {
        // First sets reduced capacity for the trip to one of two fixed reasons, depending on
        // whether any goods are marked reduced, then sends the goods list.
        boolean isReduced = false;
        for (int i = 0; i < dangerousGoods.size(); i++) {
            DangerousGoods dg = dangerousGoods.get(i);
            if (dg.isMarkForReduced()) {
                isReduced = true;
                break;
            }
        }
        if (isReduced) {
            Vector<TripInformation> list = new Vector<TripInformation>();
            list.add(ti);
            setReducedCapacity(mmsi, "Spesialtransport", list);
        } else {
            Vector<TripInformation> list = new Vector<TripInformation>();
            list.add(ti);
            setReducedCapacity(mmsi, "Ikke redusert kapasitet", list);
        }

        StringBuilder sb = new StringBuilder();
        String type = "1099#" + mmsi + "#";
        sb.append(type);
        sb.append(ti.getServiceName() + "#" + ti.getAdminCode() + "#" + ti.getRunNo() + "#" + ti.getLineNo() + "#" + ti.getTripNo() + "#" + ti.getDirection() + "#");

        // One entry per goods, separated by "¤"
        for (int i = 0; i < dangerousGoods.size(); i++) {
            DangerousGoods goods = dangerousGoods.get(i);
            String location = "NA";
            if (goods.getVehicleLocation() != null) {
                location = goods.getVehicleLocation();
            }
            int amount = -1;
            if (goods.getAmount() != null) {
                amount = goods.getAmount();
            }
            // One entry is "UN%class%reduced%location%amount", for example "1203%3%false%NA%-1"
            // with no location and no amount.
            String aGoods = goods.getUnNumber() + "%" + goods.getClassOfEmb() + "%" + goods.isMarkForReduced() + "%" + location + "%" + amount;
            sb.append(aGoods);
            if (i != dangerousGoods.size() - 1) {
                sb.append("¤");
            }
        }
        // An empty list sends a single space as the goods field, so the packet does not end in
        // '#'.
        if (dangerousGoods.isEmpty()) {
            sb.append(" ");
        }
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * This command sets long wait time for the given trips of the vessel.
     *
     * @param mmsi           for the vessel
     * @param trips a list of all trips concerned
     */
    public boolean setLongWaitTime(int mmsi, String reason, Vector<TripInformation> trips) throws Exception {
        // Same packet rules as setReducedCapacity, under the long-wait code.
        Collections.sort(trips);
        StringBuilder sb = new StringBuilder();
        String type = "1098#" + mmsi + "#" + reason + "#";
        sb.append(type);
        for (int i = trips.size() - 1; i >= 0; i--) {
            TripInformation ti = trips.get(i);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(ti.getServiceName());
            sb2.append("¤").append(ti.getAdminCode());
            sb2.append("¤").append(ti.getRunNo());
            sb2.append("¤").append(ti.getLineNo());
            sb2.append("¤").append(ti.getTripNo());
            sb2.append("¤").append(ti.getDirection());
            String aTrip = sb2.toString();
            sb.append(aTrip);
            if (i != 0) {
                sb.append("&");
            }
        }
        String packet = sb.toString();
        if (packet.split("#").length == 4) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Sending packet reduced -> " + packet);
            getWebServiceData(packet);
        } else {
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Long wait packet is invalid, will not send");
        }
        return true;
    }

    /**
     * Reset all lists to their default values
     */
    public void resetListsToDefault() {
        // Only these two lists are emptied; the per-service maps, etaList and the services list
        // keep their contents.
        todaysActiveTripList.clear();
        todaysTripList.clear();
    }

    /**
     * Day of the year of the current trip day, as set by the last trip read.
     */
    public int getDayOfYear() {
        return dayOfYear;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public Vector<TripInformation> getTodaysTripList() {
        return todaysTripList;
    }

    public Vector<RealTimeRouteInformation> getTodaysActiveTripList() {
        return todaysActiveTripList;
    }

    public HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> getTodaysActiveTripListSorted() {
        return sortedAllActiveTrips;
    }

    /**
     * The map is concurrent, but its ArrayList values are not; they are new lists after every
     * successful read.
     */
    public ConcurrentHashMap<String, ArrayList<TripInformation>> getTodaysTripListSorted() {
        return sortedAllTrips;
    }

    public ContentListener getListener() {
        return listener;
    }

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public HashMap<Long, Integer> getProductionDaysPerMonth() {
        return productionDaysPerMonth;
    }

    public HashMap<Long, Integer> getTripDaysPerMonth() {
        return tripDaysPerMonth;
    }

    /**
     * Pairs an area with an ETA in minutes and orders by ETA.
     */
    private class ETAClass implements Comparable<ETAClass> {
        private int eta;
        private String area;

        public ETAClass(String area, int eta) {
            this.eta = eta;
            this.area = area;
        }

        public int getEta() {
            return eta;
        }

        public String getArea() {
            return area;
        }

        @Override
        public int compareTo(ETAClass o) {
            // Ascending ETA, so 3 sorts before 10.
            return (new Integer(getEta())).compareTo(new Integer(o.getEta()));
        }
    }
}
