package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.ContentListener;
import no.callalia.shiplog.routetraffic.vesselclient.DangerousGoods;
import no.callalia.shiplog.routetraffic.vesselclient.DangrousGoodsDescriptionEntity;
import no.callalia.shiplog.routetraffic.vesselclient.DelayFrame;
import no.callalia.shiplog.routetraffic.vesselclient.FuelRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.LubricationOilRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.MooringRepairMonthRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformation;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformationHashKey;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.User;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ProductionHours;

import org.apache.commons.httpclient.util.URIUtil;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ServerConnection implements ProtocolConstants {

    private static ServerConnection theInstance = null;
    public static String serverURL = "server.example";

    public static User LOGGED_IN_AS = null;
    public static String USER_GDPR = "";

    public static boolean shouldUpdate = false;
    private final ArrayList<String> uniqueServices = new ArrayList<>();
    private final HashMap<String, HashMap<String, DangerousGoods>> mapOfGoods = new HashMap<>();
    private final java.util.ArrayList<LubricationOilRegistration> registeredBunkeringLubricationOilMap = new java.util.ArrayList<>();
    private final java.util.ArrayList<LubricationOilRegistration> registeredLevelLubricationOilMap = new java.util.ArrayList<>();
    private final java.util.ArrayList<FuelRegistration> registeredBunkeringFuelMap = new java.util.ArrayList<>();
    private final java.util.ArrayList<FuelRegistration> registeredLevelFuelMap = new java.util.ArrayList<>();
    private final Vector<TripInformation> todaysTripList = new Vector<>();
    private final Vector<RealTimeRouteInformation> todaysActiveTripList = new Vector<>();
    private final HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> sortedAllActiveTrips = new HashMap<>();
    private final ConcurrentHashMap<String, ArrayList<TripInformation>> sortedAllTrips = new ConcurrentHashMap<>();
    private final HashMap<Long, MooringRepairMonthRegistration> mooringRepairMap = new HashMap<>();
    private final HashMap<Long, ProductionHours> productionHoursMap = new HashMap<>();
    private final java.util.ArrayList<User> userList = new java.util.ArrayList<>();
    private final HashMap<Long, Integer> productionDaysPerMonth = new HashMap<>();
    private final HashMap<Long, Integer> tripDaysPerMonth = new HashMap<>();
    private String userName;
    private String password;
    private String token = "";
    private ContentListener listener;
    private boolean preContainsActive = false;

    public static ServerConnection getInstance() {
        if (theInstance == null) {
            theInstance = new ServerConnection();
        }
        return theInstance;
    }

    private ServerConnection() {
        // The registry stores these flags as text; Boolean.parseBoolean treats anything except
        // "true" (any case) as false, so a missing or misspelled value disables the reminders.
        if (Registry.isKeyStoredInRegistry("monthlyreminder") && Boolean.parseBoolean(Registry.getValueFromRegistry("monthlyreminder"))) {
            startMonthlyReportReminderThread(11, 0);
            startMonthlyReportMissingReminderThread(12, 0);
        }
        if (Registry.isKeyStoredInRegistry("autocheckdev") && Boolean.parseBoolean(Registry.getValueFromRegistry("autocheckdev"))) {
            TimerTask TT = new TimerTask() {
                @Override
                public void run() {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + ": Updated deviation context");
                                DelayFrame.getInstance().update();
                            }
                        });
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // One-shot run ten seconds after construction, separate from the hourly timer, so the
            // deviation view is filled soon after startup.
            Timer TimerInitial = new Timer();
            TimerInitial.schedule(TT, 10000);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + ": Updated deviation context");
                                DelayFrame.getInstance().update();
                            }
                        });
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Both deviation-update tasks run DelayFrame.update on the Swing event thread through
            // invokeAndWait, so each timer thread blocks until the frame has finished updating.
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
                        // nextInt(14) returns 0 to 13, so result is 1 to 14 minutes; with the
                        // one-minute sleep above, the first hourly run lands 2 to 15 minutes after
                        // this thread starts.
                        int result = r.nextInt(high - low) + low;
                        long delay = 1000 * 60 * result;
                        // scheduleAtFixedRate tries to keep the hourly cadence from the first run,
                        // so a slow update is followed by catch-up runs rather than a shifted
                        // schedule.
                        T.scheduleAtFixedRate(task, delay, anHour);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(run).start();
        }
        // Credentials and token are read once here; the singleton keeps them for its lifetime, so
        // later registry changes are not seen by the request methods.
        if (Registry.isKeyStoredInRegistry("username")) {
            userName = Registry.getValueFromRegistry("username");
        }
        if (Registry.isKeyStoredInRegistry("password")) {
            password = Registry.getValueFromRegistry("password");
        }
        if (Registry.isKeyStoredInRegistry("token")) {
            token = Registry.getValueFromRegistry("token");
        }

    }

    public ArrayList<String> getAllServices() {
        return uniqueServices;
    }

    public boolean updateNonRunTripToCancelled(String id, String service, String date, String reason, int reportedBy) {
        try {
            String uencoded = "";
            String urlAsString = "https://" + serverURL + "/ShiplogAPI/PostCancelPublicTransportationTrip?id=" + id + "&service=" + service + "&date=" + date + "&reason=" + reason + "&cancelledby=" + reportedBy;
            // The query is built by plain concatenation first and then encoded as ISO-8859-1, so
            // free-text fields such as reason may contain spaces and Norwegian letters.
            uencoded = URIUtil.encodeQuery(urlAsString, "iso-8859-1");
            URL url = new URL(uencoded);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            // A non-empty token always wins: Basic authentication from userName and password is
            // used only when no token is stored.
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

            int responseCode = connection.getResponseCode();
            String reply = "NOK";
            // Both the success body and the error body are read, and only a body beginning with
            // "OK" counts as success, so an HTTP 200 with another body still returns false.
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
                // getErrorStream can return null when the server sends no body; the resulting
                // exception is caught below and the method returns false.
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
            return reply.startsWith("OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean loginUser(User user) {
        try {
            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The start time is captured before the request and stored on the user only after the
            // server answers "OK", so logoffUser later sends the exact same start value.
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

            // External entities are switched off so that server or file XML cannot pull in outside
            // content while parsing.
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(connection.getInputStream());
            Element root = doc.getRootElement();
            String result = root.getText();
            // The root element's text must be exactly "OK"; surrounding whitespace makes the call
            // fail.
            if (!result.equals("OK")) {
                return false;
            }
            user.setStartOfCurrentSession(new Long(start));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean logoffUser(User user) {
        // Without a recorded start the server session cannot be identified, so nothing is sent.
        if (user.getStartOfCurrentSession() == null) {
            System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Missing start!");
            return false;
        }
        try {
            SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            long start = user.getStartOfCurrentSession();
            // Logging off reuses SetUserSession; the added end parameter is what distinguishes it
            // from a login call.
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
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isActiveOrQueued() {
        for (RealTimeRouteInformation rri : todaysActiveTripList) {
            // The vessel is active when its MMSI appears among today's active trips, or queued
            // when a trip in today's list is queued by that MMSI.
            if (Registry.getValueFromRegistry("vesselmmsi").equals("" + rri.getMmsi())) {
                return true;
            }
        }
        for (TripInformation ti : todaysTripList) {
            // parseInt throws when the stored vesselmmsi is missing or not numeric.
            if (ti.isInQueue() && ti.isQueuedBy() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the map first, so a missing or unreadable dg.xml leaves it empty rather than stale.
     */
    public void generateMapOfGoods() {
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
                List children = root.getChild("Notes").getChildren("Note");
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    int number = Integer.parseInt(child.getChildText("Number"));
                    String noteType = child.getChildText("NoteType");
                    String description = child.getChildText("Description");
                    String numberOfReducedPassengers = child.getChildText("NumberOfReducedPassengers");
                    // NumberOfReducedPassengers is optional; notes without it never mark goods as
                    // reduced capacity.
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
                    // An empty Weight becomes -1 and an empty Group becomes "-1", so those entries
                    // are kept under a placeholder key.
                    int weight = -1;
                    if (!child.getChildText("Weight").trim().isEmpty()) {
                        weight = Integer.parseInt(child.getChildText("Weight"));
                    }
                    String group = child.getChildText("Group");
                    if (group.trim().isEmpty()) {
                        group = "-1";
                    }
                    // UN numbers are zero-padded to four digits, so 1203 stays "1203" and 5
                    // becomes "0005", giving the same keys as the text format.
                    String unNumberAsString = String.format("%04d", UNNumber);
                    boolean allowed = Integer.parseInt(child.getChildText("Allowed")) == 1 ? true : false;
                    String[] descriptionArray = child.getChildText("Description").split(",");
                    ArrayList<DangrousGoodsDescriptionEntity> description = new ArrayList<>();
                    boolean reducedCapacity = false;
                    int reducedNumber = -1;
                    // Every description reference must be a number; a note missing from the maps
                    // gives null texts. When several notes reduce capacity, the last one listed
                    // sets reducedNumber.
                    for (int j = 0; j < descriptionArray.length; j++) {
                        int temp = Integer.parseInt(descriptionArray[j]);
                        description.add(new DangrousGoodsDescriptionEntity(descriptionMap.get(temp), generalMap.get(temp)));
                        if (reducedMap.containsKey(temp)) {
                            reducedCapacity = true;
                            reducedNumber = reducedMap.get(temp);
                        }
                    }
                    String empAsString = group;
                    String spillagePlan = child.getChildText("SpillagePlan");
                    Collections.sort(description);
                    DangerousGoods dg = new DangerousGoods(unNumberAsString, allowed, description, weight, empAsString, spillagePlan, reducedCapacity, reducedNumber);
                    // Goods are keyed first by UN number and then by group, so a later entry with
                    // the same pair replaces the earlier one.
                    if (mapOfGoods.containsKey(unNumberAsString)) {
                        HashMap<String, DangerousGoods> aMap = mapOfGoods.get(unNumberAsString);
                        aMap.put(empAsString, dg);
                        mapOfGoods.put(unNumberAsString, aMap);
                    } else {
                        HashMap<String, DangerousGoods> aMap = new HashMap<>();
                        aMap.put(empAsString, dg);
                        mapOfGoods.put(unNumberAsString, aMap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Older '#'-separated text format in dg.txt, read as ISO-8859-1; it fills the same map as
     * generateMapOfGoods.
     */
    public void generateMapOfGoodsLegacy() {
        mapOfGoods.clear();
        try {
            File gFile = new File(System.getProperty("user.home") + "/dg.txt");
            if (gFile.exists()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(gFile), "ISO-8859-1"));
                String line = br.readLine();
                try {
                    HashMap<Integer, String> descriptionMap = new HashMap<>();
                    HashMap<Integer, String> generalMap = new HashMap<>();
                    HashMap<Integer, Integer> reducedMap = new HashMap<>();
                    int count = 0;
                    // Note lines start with "MERKNAD"; other lines are goods entries with six '#'-separated fields
                    while (line != null) {
                        // Notes must come before the goods lines that refer to them, because the
                        // maps are filled as the file is read.
                        if (line.startsWith("MERKNAD")) {
                            String[] data = line.split("#");
                            int number = Integer.parseInt(data[1]);
                            String general = data[2];
                            String description = data[3];
                            descriptionMap.put(number, description);
                            generalMap.put(number, general);
                            // A fifth field holds the reduced passenger count; four-field notes
                            // have none.
                            if (data.length == 5) {
                                int reducedNumber = Integer.parseInt(data[4]);
                                reducedMap.put(number, reducedNumber);
                            }
                        } else {
                            String[] data = line.split("#");
                            // Lines without exactly six fields are logged and skipped; count gives
                            // their zero-based position in the file.
                            if (data.length == 6) {
                                String unNumberAsString = data[0];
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
                                System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Line is " + count);
                            }
                        }
                        line = br.readLine();
                        count++;
                    }
                } catch (Exception e) {
                    System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Error in line -> " + line);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live map, which is emptied and rebuilt on each generate call.
     */
    public HashMap<String, HashMap<String, DangerousGoods>> getMapOfDangerousGoods() {
        return mapOfGoods;
    }

    // Schedules the reminder for the last day of the month, or of the next month if that time has passed
    private void startMonthlyReportReminderThread(int hourOfDay, int minuteOfHour) {
        Calendar cal = Calendar.getInstance();
        // Setting the day before the time fields means a short month still gets its own last day,
        // such as the 28th or 30th.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minuteOfHour);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        java.util.Date nDate = new java.util.Date(cal.getTimeInMillis());
        if (nDate.before(new java.util.Date(System.currentTimeMillis()))) {
            // After add the day is not moved back to the month's end, so the 30th of one month
            // stays the 30th of a month with 31 days.
            cal.add(Calendar.MONTH, 1);
            nDate = new java.util.Date(cal.getTimeInMillis());
        }

        final long sleepTime = nDate.getTime() - System.currentTimeMillis();

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                runMonthlyReportNotifier();
            }
        };
        // The timer fires only once; nothing here schedules the following month.
        timer.schedule(task, sleepTime);
    }

    private void startMonthlyReportMissingReminderThread(int hourOfDay, int minuteOfHour) {
        Runnable monthlyReportNotifierRunnable = () -> {
            while (true) {
                LocalDateTime now = LocalDateTime.now();
                // Each loop computes the next occurrence of the given time, today if it is still
                // ahead or otherwise tomorrow, so the check runs daily.
                LocalDateTime actionTime = LocalDate.now().atTime(hourOfDay, minuteOfHour, 0, 0);

                long sleepTime;

                if (now.isBefore(actionTime)) {
                    sleepTime = Date.from(actionTime.atZone(ZoneId.systemDefault()).toInstant()).getTime()
                            - Date.from(now.atZone(ZoneId.systemDefault()).toInstant()).getTime();
                } else {
                    sleepTime = Date.from(actionTime.plusDays(1).atZone(ZoneId.systemDefault()).toInstant()).getTime()
                            - Date.from(now.atZone(ZoneId.systemDefault()).toInstant()).getTime();
                }

                try {
                    Thread.sleep(sleepTime);
                    // Validation runs on the Swing event thread and the loop waits for it; an
                    // interrupt or an exception from the check ends the thread for good.
                    SwingUtilities.invokeAndWait(() -> runInputValidationProcedure(false));
                } catch (InterruptedException | InvocationTargetException e) {
                    return;
                }
            }
        };

        // The thread is not a daemon, so its endless loop keeps the JVM alive until it is
        // interrupted.
        Thread monthlyReportNotifierThread = new Thread(monthlyReportNotifierRunnable);
        monthlyReportNotifierThread.setName("MonthlyReportNotifierThread");
        monthlyReportNotifierThread.start();
    }

}
