package no.callalia.shiplog.routetraffic.vesselclient.network;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.FuelRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.InformationFrame;
import no.callalia.shiplog.routetraffic.vesselclient.MooredMonthFrame;
import no.callalia.shiplog.routetraffic.vesselclient.MooringRepairMonthRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.StartRouteTrafficVesselClient;
import no.callalia.shiplog.routetraffic.vesselclient.User;
import no.callalia.shiplog.routetraffic.vesselclient.Utils;
import no.callalia.shiplog.routetraffic.vesselclient.VesselCaptainsLogs;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Keeps a local mirror of the vessel's server-side registrations under ~/shiplog/registration and
 * checks whether last month's monthly reporting is complete.
 */
public class ServerConnection implements ProtocolConstants {

    public static String serverURL = "reports.harbour-data.example";
    private final ArrayList<User> userList = new ArrayList<>();
    private final HashMap<Long, Integer> tripDaysPerMonth = new HashMap<>();
    private String userName;
    private String password;

    /**
     * Shows the missing-data window when either monthly item is missing, or always when forceView
     * is true. The window lists both items with their status.
     */
    public void runInputValidationProcedure(boolean forceView) {
        boolean mooringRepairExists = isMooredRepairRegistratedForLastMonth();
        boolean fuelRegExists = isFuelLevelRegistratedForLastMonth();
        if (!mooringRepairExists || !fuelRegExists || forceView) {
            Calendar c = Calendar.getInstance();
            // Shows last month's name. Day-of-month is then moved to that month's last day for the
            // fuel date, e.g. "31. januar" when run in February.
            c.add(Calendar.MONTH, -1);
            long date = c.getTimeInMillis();
            SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
            String monthAsString = monthformat.format(new Date(date));
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd'. 'MMMM");
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, daysInMonth);
            String dayAsString = dayFormat.format(new Date(c.getTimeInMillis()));
            String text = "<html><body>"
                    + "<h1>Manglende månedsdata for " + monthAsString + "</h1>"
                    + "<h3>Følgende skal rapporteres inn:</h3><ol>"
                    + "<li> Vedlikehold og opplag. [" + (mooringRepairExists ? "OK" : "Mangler") + "]</li>"
                    + "<li> Drivstoffbeholdning per " + dayAsString + ". [" + (fuelRegExists ? "OK" : "Mangler") + "]</li>"
                    + "</ol>"
                    + "<h3>Denne meldingen vil vises hver dag inntil overnevnte er rapportert.</h3>"
                    + "</body></html>";

            InformationFrame.getInstance().setLocation((int) StartRouteTrafficVesselClient.x, (int) StartRouteTrafficVesselClient.y);
            InformationFrame.getInstance().setTextAndVisible(text, null);
            InformationFrame.getInstance().setVisible(true);

            // Revalidates and repaints every window so the newly shown frame and any layout change
            // appear at once.
            for (Window win : Window.getWindows()) {
                win.validate();
                win.repaint();
            }
        }
    }

    /**
     * Reminder for the current month, unlike runInputValidationProcedure, which reports on the
     * previous month.
     */
    public void runMonthlyReportNotifier() {
        try {
            // invokeAndWait blocks the caller until the frame is shown. Calling it from the Swing
            // event thread throws an Error, which this catch does not handle.
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();

                    long date = c.getTimeInMillis();
                    SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
                    String monthAsString = monthformat.format(new Date(date));
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd'. 'MMMM");
                    int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    c.set(Calendar.DAY_OF_MONTH, daysInMonth);
                    String dayAsString = dayFormat.format(new Date(c.getTimeInMillis()));
                    String text = "<html><body>"
                            + "<h1>Husk å rapportere månedsdata for " + monthAsString + "</h1>"
                            + "<h3>Følgende skal rapporteres inn:</h3><ol>"
                            + "<li> Vedlikehold og opplag.</li>"
                            + "<li> Drivstoffbeholdning per " + dayAsString + ".</li>"
                            + "</ol>"
                            + "</body></html>";

                    InformationFrame.getInstance().setLocation((int) StartRouteTrafficVesselClient.x, (int) StartRouteTrafficVesselClient.y);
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

    private boolean isMooredRepairRegistratedForLastMonth() {
        int daysInMonth, daysInProduction, daysRepaired, daysMoored;
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            long date = c.getTimeInMillis();

            SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy");
            // Formatting to "MMMM yyyy" and parsing back drops day and time, giving midnight on
            // the 1st of last month. That key matches the month keys in the production, trip and
            // mooring maps; the raw timestamp would never match.
            date = monthformat.parse(monthformat.format(new Date(date))).getTime();

            daysInProduction = 0;
            daysRepaired = 0;
            daysMoored = 0;

            boolean useTripHistoryAsOperational = false;
            // The registry flag chooses trip-history days (filled by syncTripsPerDay) or
            // production days as the operational count. If the key is absent, production days are
            // used.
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

            // Any failure, such as a missing registry value, counts as not registered, so the
            // reminder is shown rather than hidden.
            return false;
        }

        // The month counts as reported when production, repair and moored days together cover
        // every day of it. For example, 20 + 3 + 8 = 31 covers January. An over-count also passes.
        int sum = daysInProduction + daysRepaired + daysMoored;

        return sum >= daysInMonth;
    }

    private FuelRegistration getFuelLevelRegistration(Date date) {
        for (FuelRegistration reg : getRegisteredLevelFuel()) {
            // Returns the first registration whose date matches to the millisecond, or null when
            // none does.
            if (reg.getDate().equals(date)) {
                return reg;
            }
        }
        return null;
    }

    private boolean isFuelLevelRegistratedForLastMonth() {
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            // Steps back to last month, then to its last day. Run on 15 March, this targets 28 or
            // 29 February.
            c.add(Calendar.MONTH, -1);
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, daysInMonth);
            // With no fuel level registrations at all, the month is missing and no date lookup is
            // done.
            if (getInstance().getRegisteredLevelFuel().isEmpty()) {
                return false;
            }

            // The format and parse round trip strips the time of day. The lookup then compares
            // against the last day of last month at local midnight, because Date.equals needs the
            // exact millisecond.
            long date = dayFormat.parse(dayFormat.format(new Date(c.getTimeInMillis()))).getTime();

            return (getFuelLevelRegistration(new Date(date)) != null);
        } catch (ParseException e) {
            return false;
        }
    }

    public void synchronizeVoyageAndTripData(long sleep) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Waits the initial delay, then retries hourly. The thread ends only when both
                // server syncs succeed. An interrupt is only logged and does not stop the loop.
                while (true) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ServerConnection.class.getName()).log(Level.SEVERE, null, ex);
                    }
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

        // The thread is not a daemon, so while it loops it keeps the JVM alive.
        Thread t = new Thread(run);
        t.start();
    }

    public boolean syncAndLoadData() {
        // Both syncs always run, and the local files are always reread afterwards, even after a
        // failed sync. The cache then reflects whatever is on disk.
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
            // An open month window is reloaded from the fresh data so it does not show stale
            // values.
            if (MooredMonthFrame.getInstance().isVisible()) {//If synced and the window is opened, reload the stuff.
                long date = MooredMonthFrame.getInstance().setDate(0);
                MooredMonthFrame.getInstance().setLastSavedData(getInstance().getRegisteredMooredRepairForMonth(date));
            }
        } else {
            syncOK = false;
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to sync trip data with server");
        }

        // Readers run after syncVoyageData because that method replaces these directories'
        // contents.
        readRegisteredBunkeringLubricationOilFromFile();
        readRegisteredLevelLubricationOilFromFile();

        readRegisteredBunkeringFuelFromFile();
        readRegisteredLevelFuelFromFile();

        readMooringRepairFromFile();
        readProductionHoursFromFile();

        return syncOK;
    }

    private boolean syncTripsPerDay() {
        try {
            // The window is a fixed 365 days back from now, not a calendar year.
            long aYear = 1000L * 60 * 60 * 24 * 365;
            long now = System.currentTimeMillis();
            String token_ = "";
            if (Registry.isKeyStoredInRegistry("token")) {
                token_ = Registry.getValueFromRegistry("token");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

            // A missing or non-numeric "vesselmmsi" throws here. The exception is caught below and
            // the method returns false.
            String urlAsString = "https://" + serverURL + "/ShiplogAPI/GetTripsPerDay?start=" + sdf.format(new Date(now - aYear)) + "&end=" + sdf.format(new Date(now)) + "&mmsi=" + Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
            URL url = new URL(urlAsString);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            String sAuthHeader;
            // Basic auth from the stored credentials is used only when no token is stored; a
            // stored token always wins.
            if (token_.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                sAuthHeader = "Bearer " + token_;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // setDoOutput makes HttpsURLConnection send the request as POST, although nothing is
            // written to the body.
            connection.setDoOutput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {

                SAXBuilder builder = new SAXBuilder(false);
                boolean usGZip = false;
                Map<String, List<String>> map = connection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    if (entry.getKey() != null) {
                        if (entry.getKey().contains("Content-Encoding")) {
                            // Matches only a header value that is exactly "gzip". A value such as
                            // "gzip, deflate" in one string is read as uncompressed.
                            if (entry.getValue().contains("gzip")) {
                                usGZip = true;
                            }
                        }
                    }
                }

                Document doc = (usGZip ? builder.build(new GZIPInputStream(connection.getInputStream())) : builder.build(connection.getInputStream()));

                Element root = doc.getRootElement();

                List moredRepairRegistrations = root.getChildren("Registration");
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM yyyy");
                // Cleared only after a 200 response. A failed sync keeps the previous counts
                // instead of emptying them.
                tripDaysPerMonth.clear();
                for (int i = 0; i < moredRepairRegistrations.size(); i++) {
                    Element moredRepairRegistration = (Element) moredRepairRegistrations.get(i);
                    int year = Integer.parseInt(moredRepairRegistration.getChildText("Year"));
                    int month = Integer.parseInt(moredRepairRegistration.getChildText("Month"));
                    // Day and trip count are only validated; each registration counts as one trip day
                    Integer.parseInt(moredRepairRegistration.getChildText("Day"));
                    Integer.parseInt(moredRepairRegistration.getChildText("Trips"));

                    // "M yyyy" text parses with the "MM yyyy" pattern into midnight on the 1st of
                    // that month. This matches the keys built in
                    // isMooredRepairRegistratedForLastMonth.
                    String format = month + " " + year;
                    Date m = monthFormat.parse(format);
                    if (!tripDaysPerMonth.containsKey(m.getTime())) {
                        tripDaysPerMonth.put(m.getTime(), 0);
                    }

                    // Each registration adds one day to its month. Two registrations for the same
                    // day count twice.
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

    private boolean syncVoyageData() {
        try {
            long aYear = 1000L * 60 * 60 * 24 * 365;
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            // Reports are requested from one year back to six months ahead.
            c.add(Calendar.MONTH, 6);

            String token_ = "";
            if (Registry.isKeyStoredInRegistry("token")) {
                token_ = Registry.getValueFromRegistry("token");
            }
            int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
            // The username and password for this request come from the registry, not from the
            // instance fields used by syncTripsPerDay.
            HashMap<Integer, VesselCaptainsLogs> reports = Utils.getCaptainsReports(Registry.getValueFromRegistry("username"), Registry.getValueFromRegistry("password"), token_, now - aYear, c.getTimeInMillis(), mmsi);

            if (reports == null) {
                return false;
            }
            if (!reports.containsKey(mmsi)) {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Missing report for vessel " + mmsi);
                // Returns true so that a vessel with no report on the server does not keep the
                // retry loop running.
                return true; //Missing report is still OK...
            }
            VesselCaptainsLogs report = reports.get(mmsi);

            File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering");

            // The directory is emptied before writing so that registrations deleted on the server
            // disappear locally. If a write below fails, that entry is simply absent.
            if (malDir.exists()) {
                // listFiles returns null if the path exists but is not a readable directory. That
                // throws here, and the outer catch returns false.
                for (File aFile : malDir.listFiles()) {
                    aFile.delete();
                }
            } else {
                malDir.mkdirs();
            }

            // One file per day, named yyyy-MM-dd.txt, holding the amount as text. A second entry
            // for the same day overwrites the first.
            report.getLubOilBunkeringRegs().forEach(bunk -> {
                try {
                    Date date = bunk.getDate();
                    int amount = bunk.getAmount();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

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

                    // The fuel type is part of the file name, so several fuel types on one day are
                    // stored side by side. The type is also written after "#" in the content.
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

                    // The file name uses the same date_type scheme as bunkering, so fuel levels
                    // for different types on one day coexist.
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
                    // The mooring file name is the localized month and year, e.g. "januar
                    // 2024.txt". The reader must use the same format and locale.
                    SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");

                    Calendar cal = Calendar.getInstance();
                    // Avoid rolling into the next month when today's day exceeds the target month's length
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.YEAR, mrep.getYear());
                    // The value is passed as-is to Calendar.MONTH, which is zero-based (0 =
                    // January).
                    cal.set(Calendar.MONTH, mrep.getMonth());
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair/" + format.format(new Date(cal.getTimeInMillis())) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    // Content is "moored#repaired", in that order.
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

                    // Production-hour files are keyed by registration day. Content is "id#value",
                    // with value printed by Java's double toString.
                    File file = new File(System.getProperty("user.home") + "/shiplog/registration/productionhours/" + format.format(date) + ".txt");

                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                    osw.write("" + id + "#" + value);
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the live list, not a copy. Callers changing it change this connection's state.
     */
    public ArrayList<User> getAllUsers() {
        return userList;
    }

}
