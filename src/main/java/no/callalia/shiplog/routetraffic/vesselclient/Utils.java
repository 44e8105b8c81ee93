/*
 * Static helpers for a vessel traffic client. The first group places a coordinate inside a trase
 * or bay polygon from two shared static lists. readFleetHistoryListFromFile loads recorded daily
 * positions from disk. createReport walks a sorted position list through a bay-to-bay trip state
 * machine to total hours in traffic per trase and the distance sailed; it carries the unfinished
 * trip state from one day to the next in a small four-line state file under the user's home
 * directory. getCancelledTrips and getCaptainsReports fetch XML over HTTPS, using Basic or Bearer
 * authorization and optional gzip, and turn it into domain objects.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import no.callalia.shiplog.routetraffic.vesselclient.network.CancelledTrip;
import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Holds only static state and static methods, so every caller shares the same factory, trase list
 * and bay list.
 */
public class Utils {

    /**
     * Shared JTS factory that wraps coordinates as Point geometries for the polygon containment
     * tests in isInsideTrase and isInsideBay.
     */
    private static GeometryFactory factory = new GeometryFactory();
    /**
     * Trases searched by isInsideTrase; createReport also uses this list to restore the saved
     * trase by name and to match a completed trip to a trase.
     */
    private static ArrayList<Trase> traseList = new ArrayList<>();
    /**
     * Bays searched by isInsideBay and used by createReport to restore the saved bay by name; the
     * first match in list order wins.
     */
    private static ArrayList<Bay> bayList = new ArrayList<>();

    /**
     * Check if the given coordinates are inside a trase.
     *
     * @param coordinate
     * @param prevTrase
     * @return - The trase containing the coordinate, preferring the previous trase, else null
     */
    public static Trase isInsideTrase(Coordinate coordinate, Trase prevTrase) {
        // Collects every trase whose polygon contains the point, in list order, so overlapping
        // trases can be resolved below.
        ArrayList<Trase> insideTraseList = new ArrayList<>();
        for (Trase trase : traseList) {
            // The coordinate is expected as x = longitude, y = latitude, which is how createReport
            // builds it.
            Point point = factory.createPoint(coordinate);
            if (trase.getPolygon().contains(point)) {
                insideTraseList.add(trase);
            }
        }
        // Preferring the trase with the same name as prevTrase keeps a vessel on its current trase
        // where polygons overlap; e.g. a point inside A and B with prevTrase named B returns B,
        // although A comes first.
        if (prevTrase != null) {
            for (Trase trase : insideTraseList) {
                if (trase.getName().equals(prevTrase.getName())) {
                    return trase;
                }
            }
        }
        // With no previous trase, or no match on its name, the first containing trase in list
        // order is returned; null when none contains the point.
        if (!insideTraseList.isEmpty()) {
            return insideTraseList.get(0);
        }
        return null;
    }

    /**
     * Check if the specified coordinate is inside a bay, and return the bay
     * if so.
     *
     * @param coordinate - The coordinate to check
     * @return - The bay if found, else null
     */
    public static Bay isInsideBay(Coordinate coordinate) {
        // Returns the first bay in list order whose polygon contains the point, so where bays
        // overlap the list order decides.
        for (Bay bay : bayList) {
            Point point = factory.createPoint(coordinate);
            if (bay.getPolygon().contains(point)) {
                return bay;
            }
        }
        return null;
    }

    /**
     * Matches by substring, in either order, against the passed list rather than the static one;
     * e.g. bay1 "Nord" also matches a name "Nordvik Sand". The first match wins, and a null bay
     * name makes contains throw a NullPointerException.
     */
    public static Trase getTrase(String bay1, String bay2, ArrayList<Trase> traseList) {
        for (Trase trase : traseList) {
            String name = trase.getName();
            if (name.contains(bay1) && name.contains(bay2)) {
                return trase;
            }
        }
        return null;
    }

    /**
     * Look up the trase that connects the two bays.
     *
     * @param b1 - Bay
     * @param b2 - Bay
     * @param traseList - List with unique trases between all bays in the system.
     * @return - The unique trase connecting the passed in bays, null if none created
     * in the system
     */
    private static Trase findTraseForBays(Bay b1, Bay b2, ArrayList<Trase> traseList) {
        // Returns null when either bay is null or no trase name holds both bay names; if both bays
        // have the same name, a trase holding that one word is enough.
        Trase trase = null;
        if ((b1 != null)
                && (b2 != null)) {
            for (int i = 0; i < traseList.size(); i++) {
                Trase temp = traseList.get(i);
                // Trase name are on the format bay1 (space) bay2
                HashMap<String, String> map = new HashMap<>();
                String[] bayNames = temp.getName().split(" ");
                for (String bName : bayNames) {
                    map.put(bName.toLowerCase(), null);
                }
                if ((map.containsKey(b1.getName().toLowerCase()))
                        && (map.containsKey(b2.getName().toLowerCase()))) {
                    trase = temp;
                    break;
                }
            }
        }
        return trase;
    }

    /**
     * Parse historical positions that have been recorded.
     *
     * @param directory
     * @param start
     * @param end
     */
    public static ArrayList<DayPositions> readFleetHistoryListFromFile(String directory, long start, long end) {
        // Builds one yyyy.MM.dd string per 24-hour step from start up to end, formatted in the
        // default time zone.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd");
        long tStart = start;
        ArrayList<String> dates = new ArrayList<>();
        // The do-while always yields at least the start date, even when end is before start. A
        // range shorter than a day that crosses midnight yields only the first date, because start
        // plus one day already passes end.
        do {
            Date aDate = new Date(tStart);
            dates.add(dFormat.format(aDate));
            tStart += 86400000L;
        } while (tStart <= end);

        ArrayList<DayPositions> dList = new ArrayList<>();

        try {
            for (String aFile : dates) {
                // Each day is read from directory/yyyy.MM.dd.hlf; a missing file is skipped and
                // gives no DayPositions entry.
                String path = directory
                        + "/"
                        + aFile
                        + ".hlf";
                File file = new File(path);
                if (file.exists()) {
                    ArrayList<VesselDynamicData> vList = new ArrayList<>();
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String aLine = br.readLine();
                    while (aLine != null) {
                        try {
                            // A row is '#'-separated with exactly eight fields: 0 timestamp, 1
                            // MMSI, 2 latitude, 3 longitude, 4 heading, 5 speed, 6 own-vessel
                            // flag, 7 course. Rows with any other field count are ignored.
                            String[] data = aLine.split("#");
                            boolean isOwnVessel = true;
                            if (data.length == 8) {
                                int mmsiOfVessel = Integer.parseInt(data[1]);
                                int latitude = Integer.parseInt(data[2].trim());
                                int longitude = Integer.parseInt(data[3].trim());
                                long timeStamp = Long.parseLong(data[0].trim());
                                int sog = Integer.parseInt(data[5].trim());
                                int heading = Integer.parseInt(data[4].trim());
                                int cog = heading * 10;
                                // Boolean.parseBoolean treats anything other than "true" (any
                                // case) as false, so such rows are not kept.
                                isOwnVessel = Boolean.parseBoolean(data[6].trim());
                                cog = Integer.parseInt(data[7].trim());
                                if (isOwnVessel) {
                                    // Latitude and longitude are stored in units of 1/600000
                                    // degree; e.g. 36000000 becomes 60.0 degrees.
                                    double lat = latitude / 600000.0;
                                    double lon = longitude / 600000.0;
                                    // Speed and course are stored in tenths; e.g. 125 becomes 12.5
                                    // and 1805 becomes 180.5. Heading is kept unscaled.
                                    float speed = sog / 10F;
                                    float gpsCourse = cog / 10F;
                                    VesselDynamicData vdd = new VesselDynamicData();
                                    vdd.setMmsi(mmsiOfVessel);
                                    vdd.setLatitude(lat);
                                    vdd.setLongitude(lon);
                                    vdd.setSog(speed);
                                    vdd.setHeading(heading);
                                    vdd.setCog(gpsCourse);
                                    vdd.setTimeStamp(timeStamp);
                                    vList.add(vdd);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed row only prints its stack trace; reading continues with
                            // the next line.
                            e.printStackTrace();
                        }

                        aLine = br.readLine();
                    }
                    // A day whose file exists is added even when no row passed, giving a
                    // DayPositions with an empty list.
                    dList.add(new DayPositions(aFile, vList));
                    br.close();
                }
            }
        } catch (Exception ex) {
            // An I/O failure here abandons the remaining dates; the days read so far are still
            // returned.
            ex.printStackTrace();
        }
        return dList;
    }

    /**
     * Exact, case-sensitive name match; a name saved in the state file as "0000" finds nothing
     * unless a trase has that name.
     */
    private static Trase getTraseByName(ArrayList<Trase> traseList, String name) {
        for (Trase trase : traseList) {
            if (trase.getName().equals(name)) {
                return trase;
            }
        }
        return null;
    }

    /**
     * Same exact, case-sensitive name lookup, over bays.
     */
    private static Bay getBayByName(ArrayList<Bay> traseList, String name) {
        for (Bay trase : traseList) {
            if (trase.getName().equals(name)) {
                return trase;
            }
        }
        return null;
    }

    /**
     * Create statistics for the positions. This method is for vessels
     * only.
     *
     * @param positionList - Position list, sorted from oldest to latest before use.
     *
     * @return - Statistics
     */
    public static TimeAndDistance createReport(ArrayList<VesselDynamicData> positionList) {
        // Maps each trase's internal ID to its hours in traffic; this map and the total distance
        // are the report's contents.
        HashMap<String, Double> totalTimeMap = new HashMap<>();

        // All distances and the distance total are in nautical miles.
        Length nauticalMiles = Length.NM;
        try {
            HashMap<String, String> traseMapper = new HashMap<>();
            for (Trase t : traseList) {
                traseMapper.put(t.getName(), t.getInternalID());
            }

            // Sorts the caller's list in place by VesselDynamicData's natural order; the trip
            // state machine below depends on positions in time order.
            Collections.sort(positionList);
            String nameOfFile;
            File logFile;

            Trase registeredTrase = null;
            boolean departureSet = false;
            long departureTime = -1;
            Bay registeredBay = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            long aDay = 86400000L;
            // The previous day's state file is found by taking one full day off the first
            // position's timestamp. An empty list throws here, and the catch at the end turns that
            // into a null result.
            Date yesterday = new Date(positionList.get(0).getTimeStamp() - aDay);
            nameOfFile = System.getProperty("user.home")
                    + "/shiplog/regclient/logs/states/"
                    + dateFormat.format(yesterday)
                    + ".txt";

            logFile = new File(nameOfFile);
            if (logFile.exists()) {
                // The state file holds four lines (trase name, bay name, departure flag, departure
                // time), restored so that a trip started the previous day continues. A missing or
                // non-numeric fourth line throws and makes the whole report null.
                try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
                    String traseInFile = reader.readLine();
                    String bayInFile = reader.readLine();
                    departureSet = Boolean.parseBoolean(reader.readLine());
                    departureTime = Long.parseLong(reader.readLine());
                    registeredTrase = getTraseByName(traseList, traseInFile);
                    registeredBay = getBayByName(bayList, bayInFile);
                }
            }

            // traseEnd starts at the trase saved for the previous day, so a day without a
            // completed trip still books its traffic time to that trase.
            Trase traseEnd = registeredTrase;

            long dayStart = -1;
            long dayEnd = -1;

            if (!positionList.isEmpty()) {
                // The day period end starts at the first position and later moves to each arrival
                // time.
                dayEnd = positionList.get(0).getTimeStamp();
            }

            boolean dayStartSet = false;
            long lastRecordedPosition = 0;

            // Trip durations in minutes, keyed by "fromBay - toBay".
            HashMap<String, ArrayList<Long>> tripTimeMap = new HashMap<>();
            // Traffic periods keyed by their dayStart; a later put with the same key replaces the
            // earlier period.
            HashMap<Long, TripStartEnd> timeMap = new HashMap<>();

            LatLonPoint previousPoint = null;
            double totalDistance = 0;
            for (int i = 0; i < positionList.size(); i++) {
                VesselDynamicData data = positionList.get(i);

                // Aggregate distance
                LatLonPoint currentPoint = new LatLonPoint.Double(data.getLatitude(), data.getLongitude());
                if (previousPoint == null) {
                    previousPoint = currentPoint;
                } else {
                    // Great-circle distance converted from radians to nautical miles. Legs of 3 NM
                    // or more are treated as position jumps and left out; e.g. a 0.4 NM leg is
                    // added, while a 5 NM gap between two fixes is dropped.
                    double distance = nauticalMiles.fromRadians(previousPoint.distance(currentPoint));
                    if (distance < 3) {
                        totalDistance += distance;
                    }
                }
                previousPoint = currentPoint;

                // JTS coordinates take x = longitude and y = latitude, the reverse of the
                // LatLonPoint above.
                Coordinate currentPointAsCoordinate = new Coordinate(data.getLongitude(), data.getLatitude());

                // The last position can extend the day end when all three hold: it is under 60
                // whole minutes after dayEnd (truncated, so 59 min 59 s counts as 59), it lies
                // inside a trase, and speed is above 1.
                if (i == (positionList.size() - 1)) {
                    // Check the last position
                    long delta = (data.getTimeStamp() - dayEnd) / 1000 / 60;
                    if (delta < 60) { // One hour in minutes
                        Trase trase = isInsideTrase(currentPointAsCoordinate, null);
                        if (trase != null) {
                            if (data.getSog() > 1F) {
                                lastRecordedPosition = data.getTimeStamp();
                            }
                        }
                    }
                }

                // Check if the position is within a bay
                Bay currentBay = isInsideBay(currentPointAsCoordinate);

                if (currentBay != null) {
                    // No bay registered yet
                    if (registeredBay == null) {
                        // Start a new period by setting the registeredBay, if the ship is almost stationary.
                        if (data.getSog() < 2F) {
                            // Start a new trip sequence when entering bay 
                            registeredBay = currentBay;
                            departureSet = false;
                        }
                    } else {
                        // Arrived in another bay, end of trip
                        if (!registeredBay.getName().equals(currentBay.getName())) {
                            // Passing through another bay at speed 2 or more does not end the
                            // trip; it continues until the vessel slows in some other bay.
                            if (data.getSog() < 2F) {
                                // If not then this is the end of a trip sequence
                                if (departureSet) {
                                    long arrivalTime = data.getTimeStamp();
                                    dayEnd = arrivalTime;
                                    // Trip time in whole minutes; e.g. a departure at 10:00 and an
                                    // arrival at 10:45 give 45.
                                    long tripTime = (arrivalTime - departureTime) / 1000 / 60;
                                    // The trase whose name holds both bay names as whole words
                                    // (in any case). The first match in list order wins.
                                    Trase trase = findTraseForBays(registeredBay, currentBay, traseList);
                                    if (trase != null) {
                                        String tripPattern = registeredBay.getName() + " - " + currentBay.getName();
                                        traseEnd = trase;
                                        if (tripTimeMap.containsKey(tripPattern)) {
                                            tripTimeMap.get(tripPattern).add(tripTime);
                                        } else {
                                            ArrayList<Long> timeList = new ArrayList<>();
                                            timeList.add(tripTime);
                                            tripTimeMap.put(tripPattern, timeList);
                                        }
                                    } else {
                                        // With no matching trase the trip is only logged; it adds
                                        // no trip time and leaves traseEnd unchanged.
                                        System.out.println("[INFO] "
                                                + new Date(System.currentTimeMillis()).toString()
                                                + " Trase is null -> Current bay:"
                                                + currentBay.getName()
                                                + " reg bay: "
                                                + registeredBay.getName()
                                                + ", Date: "
                                                + new Date(arrivalTime));
                                    }
                                }
                                // Start a new trip sequence when entering bay 
                                registeredBay = currentBay;
                                departureSet = false;
                            }
                        } else {
                            // Still within the same bay
                            if (registeredBay.getName().equals(currentBay.getName())) {
                                // If the time between now and the last time the ship was active is
                                // greater than one hour then we need to add a new day.
                                if (dayStartSet) {
                                    // A vessel idle in its bay for 60 minutes or more after the
                                    // last arrival closes the day period; e.g. an arrival at 14:00
                                    // and a position at 15:05 in the same bay give 65. The period
                                    // is booked only when a trase is known.
                                    long delta = (data.getTimeStamp() - dayEnd) / 1000 / 60;
                                    if (delta >= 60) { // One hour in minutes
                                        dayStartSet = false;
                                        if (traseEnd != null) {
                                            // Clearing the registered bay means the next low-speed
                                            // position in any bay starts a fresh trip and period.
                                            registeredBay = null;
                                            // The period is stored under its dayStart and tagged
                                            // with the internal ID of the last trase reached.
                                            timeMap.put(dayStart, new TripStartEnd(dayStart, dayStart, dayEnd, traseEnd.getInternalID()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Ship has departed if it was registered before
                    if (registeredBay != null && departureSet == false) {
                        // Set the start time
                        if (!dayStartSet) {
                            dayStart = data.getTimeStamp();
                            dayStartSet = true;
                        }
                        departureSet = true;

                        // departureTime is updated on every departure and is what each arrival
                        // measures trip time against.
                        departureTime = data.getTimeStamp();
                    }
                }
            }

            // A moving last position inside a trase replaces the last arrival as the end of the
            // final period.
            if (lastRecordedPosition != 0) {
                dayEnd = lastRecordedPosition;
            }

            // Make sure we set end on last loop iteration.
            if (traseEnd != null) {
                // Stores the open period; when no new departure followed a closed period, dayStart
                // still holds that key and this put replaces that entry. With no departure at all,
                // dayStart is -1 and the entry is dropped below.
                timeMap.put(dayStart, new TripStartEnd(dayStart, dayStart, dayEnd, traseEnd.getInternalID()));
            }

            // Time cleanup
            HashMap<String, ArrayList<TripStartEnd>> timeAsList = new HashMap<>();
            Iterator timeIterator = timeMap.keySet().iterator();
            while (timeIterator.hasNext()) {
                TripStartEnd tse = timeMap.get(timeIterator.next());
                // Only periods with a real start and a positive length are kept, grouped by trase
                // internal ID.
                if (tse.getStart() != -1 && tse.getEnd() > tse.getStart()) {
                    String trase = tse.getTrase();
                    if (!timeAsList.containsKey(trase)) {
                        timeAsList.put(trase, new ArrayList<>());
                    }
                    timeAsList.get(trase).add(tse);
                }
            }

            Iterator iterator = timeAsList.keySet().iterator();
            while (iterator.hasNext()) {
                String trase = (String) iterator.next();
                double totalTimeInTraffic = 0d;
                ArrayList<TripStartEnd> aList = timeAsList.get(trase);
                // Sorting relies on TripStartEnd's natural order; the sum below does not depend on
                // it.
                Collections.sort(aList);
                for (TripStartEnd tse : aList) {
                    totalTimeInTraffic += tse.getEnd() - tse.getStart();
                }
                // Milliseconds to hours; e.g. 5,400,000 ms gives 1.5.
                totalTimeInTraffic = totalTimeInTraffic / 1000 / 60 / 60;
                totalTimeMap.put(trase, totalTimeInTraffic);
            }

            // Delete the last file if any
            if (logFile.exists()) {
                // The previous day's state is deleted once read, so only the latest day's state
                // file remains.
                logFile.delete();
            }

            // Create the state file
            nameOfFile = System.getProperty("user.home")
                    + "/shiplog/regclient/logs/states/"
                    + dateFormat.format(positionList.get(0).getTimeStamp())
                    + ".txt";
            // Creates the state directory on first use, before the file can be created.
            File dir = new File(System.getProperty("user.home")
                    + "/shiplog/regclient/logs/states/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            logFile = new File(nameOfFile);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opens the file without append, so any earlier content for the same date is replaced.
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, false));
            // Line 1 is the last trase reached (traseEnd), which the next day's report starts
            // from. The string "0000" stands for none.
            if (traseEnd != null) {
                writer.append(traseEnd.getName());
            } else {
                writer.append("0000");
            }
            writer.newLine();

            if (registeredBay != null) {
                writer.append(registeredBay.getName());
                writer.newLine();
                writer.append("" + departureSet);
                writer.newLine();
                writer.append("" + departureTime);
            } else {
                writer.append("0000");
                writer.newLine();
                writer.append("" + departureSet);
                writer.newLine();
                writer.append("" + departureTime);
            }
            writer.newLine();
            writer.close();
            // End handle state of last row in file

            return new TimeAndDistance(totalTimeMap, totalDistance);
        } catch (Exception e) {
            // Any failure prints its stack trace and gives a null report; the state file may then
            // be left unwritten.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Truncates a timestamp to midnight in the default time zone; e.g. 15:42:10.123 becomes
     * 00:00:00.000 of the same day.
     */
    private static long getStartOfDate(long date) {
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date);
        cal2.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0); // notice how i set this to zero and not one.
        return cal2.getTimeInMillis();
    }

    /**
     * Adds the raw end minus start difference, in the arguments' own units, to the total for key
     * then trase, creating the inner map or entry on first use; e.g. start 1000 and end 4000 add
     * 3000.
     */
    private static void addToHoursMap(String key, String trase,
            HashMap<String, HashMap<String, Double>> hoursPerDayPerConnection, long start, long end) {
        long duration = end - start;
        if (hoursPerDayPerConnection.containsKey(key)) {
            HashMap<String, Double> hoursPerConnection = hoursPerDayPerConnection.get(key);
            if (!hoursPerConnection.containsKey(trase)) {
                hoursPerConnection.put(trase, 0d);
            }
            double value = hoursPerConnection.get(trase) + duration;
            hoursPerConnection.put(trase, value);
        } else {
            HashMap<String, Double> hoursPerConnection = new HashMap<>();
            double value = duration;
            hoursPerConnection.put(trase, value);
            hoursPerDayPerConnection.put(key, hoursPerConnection);
        }
    }

    /**
     * Two dates are the same day when their yyyyMMdd strings, formatted in the default time zone,
     * are equal.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /**
     * Uses the same yyyy.MM.dd pattern as the position history file names.
     */
    private static String getStringRepOfDate(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd");
        return fmt.format(date);
    }

    /**
     * Get the cancelled trips for the passed in vessel.
     * @param userName
     * @param password
     * @param token
     * @param start
     * @param end
     * @param mmsiOfVessel
     * @return
     */
    public static ArrayList<CancelledTrip> getCancelledTrips(String userName, String password, String token, long start, long end, int mmsiOfVessel) {
        // Trips parsed before any failure stay in this list, so callers get an empty or partial
        // list rather than null.
        ArrayList<CancelledTrip> list = new ArrayList<>();
        try {
            // Minute-precision pattern in the default time zone, used both for the query range and
            // for parsing each trip's Departure.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            String urlAsString = "https://"
                    + ServerConnection.serverURL
                    + "/ShiplogAPI/GetCancelledPublicTransportationTrips?"
                    + "start=" + sdf.format(new Date(start))
                    + "&end=" + sdf.format(new Date(end))
                    + "&vessel=" + mmsiOfVessel;
            URL url = new URL(urlAsString);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");

            // An empty token selects Basic authorization with "user:password" encoded by
            // Base64Encoder; otherwise the token is sent as a Bearer token. A null token throws
            // and yields an empty list.
            if (token.isEmpty()) {
                Base64Encoder enc = new Base64Encoder(userName + ":" + password);
                String sAuthHeader = "Basic " + enc.processString();
                connection.setRequestProperty("Authorization", sAuthHeader);
            } else {
                String sAuthHeader = "Bearer " + token;
                connection.setRequestProperty("Authorization", sAuthHeader);
            }
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setDoOutput(true);
            connection.connect();
            // The non-validating builder is set so that external entities in the response are
            // neither fetched nor expanded.
            SAXBuilder builder = new SAXBuilder(false);
            // Do not resolve external entities in the response
            builder.setExpandEntities(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            boolean usGZip = false;
            Map<String, List<String>> map = connection.getHeaderFields();
            // The body is treated as gzip only when a header name contains "Content-Encoding" and
            // one of its values is exactly "gzip". The null key skipped here is the HTTP status
            // line.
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
                            kb = kb / 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            Document doc = null;
            // The response code is not checked first; an error status makes getInputStream throw,
            // and the catch returns the empty list.
            if (usGZip) {
                doc = builder.build(new GZIPInputStream(connection.getInputStream()));
            } else {
                doc = builder.build(connection.getInputStream());
            }
            Element root = doc.getRootElement();

            // Expects Trip children, each with ID, Reason and Stops/Stop; the bay and departure
            // time of the first stop describe the trip.
            List cTripList = root.getChildren("Trip");
            for (int i = 0; i < cTripList.size(); i++) {
                Element cTrip = (Element) cTripList.get(i);
                String id = cTrip.getChildText("ID");
                String reason = cTrip.getChildText("Reason");
                List cStopList = cTrip.getChild("Stops").getChildren("Stop");
                // A trip without Stops, or with an empty Stop list, throws and ends parsing with
                // the trips read so far.
                Element firstStop = (Element) cStopList.get(0);
                String bay = firstStop.getChildText("Bay");
                long date = sdf.parse(firstStop.getChildText("Departure")).getTime();
                CancelledTrip ct = new CancelledTrip(id, bay, reason, date);
                list.add(ct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return list;
    }

    /**
     * Get the captain's logs for the passed in vessel. 
     * @param userName
     * @param password
     * @param token
     * @param start
     * @param end
     * @param mmsiOfVessel
     * @return 
     */
    public static HashMap<Integer, VesselCaptainsLogs> getCaptainsReports(String userName, String password, String token, long start, long end, int mmsiOfVessel) {
        // Returns a map of MMSI to that vessel's logs, or null on a non-200 status or on any
        // exception.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            // Day-only pattern for the Date fields of the two per-connection sections; every other
            // date uses the minute pattern.
            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
            String urlAsString = "https://"
                    + ServerConnection.serverURL
                    + "/ShiplogAPI/GetCaptainsLog?"
                    + "start=" + sdf.format(new Date(start))
                    + "&end=" + sdf.format(new Date(end))
                    + "&mmsi=" + mmsiOfVessel
                    + "&includepostgeneratedstoplist=false";

            URL url = new URL(urlAsString);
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
            connection.setDoOutput(true);
            connection.connect();

            // getResponseCode sends the request; only a 200 response is parsed.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                SAXBuilder builder = new SAXBuilder(false);
                // Do not resolve external entities in the response
                builder.setExpandEntities(false);
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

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
                                kb = kb / 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The first time an MMSI appears in any section, it gets a VesselCaptainsLogs with
                // seven empty lists, which the sections below then fill.
                HashMap<Integer, VesselCaptainsLogs> currentCaptainsLogs = new HashMap<>();

                Document doc = null;
                if (usGZip) {
                    doc = builder.build(new GZIPInputStream(connection.getInputStream()));
                } else {
                    doc = builder.build(connection.getInputStream());
                }
                
                Element root = doc.getRootElement();
                // Every section element must be present; a missing one makes getChild return null,
                // and the resulting exception makes the whole method return null.
                List moredRepairRegistrations = root.getChild("MoredRepairRegistrations").getChildren("MoredRepairRegistration");
                for (int i = 0; i < moredRepairRegistrations.size(); i++) {
                    Element moredRepairRegistration = (Element) moredRepairRegistrations.get(i);
                    int mmsi = Integer.parseInt(moredRepairRegistration.getChildText("Vessel"));
                    int moored = Integer.parseInt(moredRepairRegistration.getChildText("Moored"));
                    int repair = Integer.parseInt(moredRepairRegistration.getChildText("Repair"));
                    int month = Integer.parseInt(moredRepairRegistration.getChildText("Month"));
                    int year = Integer.parseInt(moredRepairRegistration.getChildText("Year"));
                    long regDate = sdf.parse(moredRepairRegistration.getChildText("RegDate")).getTime();
                    if (!currentCaptainsLogs.containsKey(mmsi)) {
                        currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                new ArrayList<>(), mmsi));
                    }
                    MooredRepairedRegistration reg = new MooredRepairedRegistration(moored, repair, month, year, regDate);
                    currentCaptainsLogs.get(mmsi).getMooredRepairRegs().add(reg);
                }

                List fuelLevelRegistrations = root.getChild("FuelLevelRegistrations").getChildren("FuelLevelRegistration");
                for (int i = 0; i < fuelLevelRegistrations.size(); i++) {
                    Element fuelLevelRegistration = (Element) fuelLevelRegistrations.get(i);
                    int mmsi = Integer.parseInt(fuelLevelRegistration.getChildText("Vessel"));
                    int amount = Integer.parseInt(fuelLevelRegistration.getChildText("Amount"));
                    int type = Integer.parseInt(fuelLevelRegistration.getChildText("Type"));
                    long date = sdf.parse(fuelLevelRegistration.getChildText("Date")).getTime();
                    long regDate = sdf.parse(fuelLevelRegistration.getChildText("RegDate")).getTime();
                    // Fuel and lubrication oil registrations with amount 0 are skipped, so a
                    // vessel with only zero amounts gets no entry from these sections.
                    if (amount != 0) {
                        if (!currentCaptainsLogs.containsKey(mmsi)) {
                            currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), mmsi));
                        }
                        // FuelRegistration takes the registration date first, then amount, type
                        // and the measured date.
                        FuelRegistration reg = new FuelRegistration(new Date(regDate), amount, type, new Date(date));
                        currentCaptainsLogs.get(mmsi).getFuelRegs().add(reg);
                    }
                }

                List fuelBunkeringRegistrations = root.getChild("FuelBunkeringRegistrations").getChildren("FuelBunkeringRegistration");
                for (int i = 0; i < fuelBunkeringRegistrations.size(); i++) {
                    Element fuelBunkeringRegistration = (Element) fuelBunkeringRegistrations.get(i);
                    int mmsi = Integer.parseInt(fuelBunkeringRegistration.getChildText("Vessel"));
                    int amount = Integer.parseInt(fuelBunkeringRegistration.getChildText("Amount"));
                    int type = Integer.parseInt(fuelBunkeringRegistration.getChildText("Type"));
                    long date = sdf.parse(fuelBunkeringRegistration.getChildText("Date")).getTime();
                    long regDate = sdf.parse(fuelBunkeringRegistration.getChildText("RegDate")).getTime();
                    if (amount != 0) {
                        if (!currentCaptainsLogs.containsKey(mmsi)) {
                            currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), mmsi));
                        }
                        FuelRegistration reg = new FuelRegistration(new Date(regDate), amount, type, new Date(date));
                        currentCaptainsLogs.get(mmsi).getFuelBunkeringRegs().add(reg);
                    }
                }

                List lubOilLevelRegistrations = root.getChild("LubOilLevelRegistrations").getChildren("LubOilLevelRegistration");
                for (int i = 0; i < lubOilLevelRegistrations.size(); i++) {
                    Element lubOilLevelRegistration = (Element) lubOilLevelRegistrations.get(i);
                    int mmsi = Integer.parseInt(lubOilLevelRegistration.getChildText("Vessel"));
                    int amount = Integer.parseInt(lubOilLevelRegistration.getChildText("Amount"));
                    long date = sdf.parse(lubOilLevelRegistration.getChildText("Date")).getTime();
                    long regDate = sdf.parse(lubOilLevelRegistration.getChildText("RegDate")).getTime();
                    if (amount != 0) {
                        if (!currentCaptainsLogs.containsKey(mmsi)) {
                            currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), mmsi));
                        }
                        LubricationOilRegistration reg = new LubricationOilRegistration(new Date(date), amount);
                        currentCaptainsLogs.get(mmsi).getLubOilLevelRegs().add(reg);
                    }
                }

                List lubOilBunkeringRegistrations = root.getChild("LubOilBunkeringRegistrations").getChildren("LubOilBunkeringRegistration");
                for (int i = 0; i < lubOilBunkeringRegistrations.size(); i++) {
                    Element lubOilBunkeringRegistration = (Element) lubOilBunkeringRegistrations.get(i);
                    int mmsi = Integer.parseInt(lubOilBunkeringRegistration.getChildText("Vessel"));
                    int amount = Integer.parseInt(lubOilBunkeringRegistration.getChildText("Amount"));
                    long date = sdf.parse(lubOilBunkeringRegistration.getChildText("Date")).getTime();
                    long regDate = sdf.parse(lubOilBunkeringRegistration.getChildText("RegDate")).getTime();
                    if (amount != 0) {
                        if (!currentCaptainsLogs.containsKey(mmsi)) {
                            currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), mmsi));
                        }
                        LubricationOilRegistration reg = new LubricationOilRegistration(new Date(date), amount);
                        currentCaptainsLogs.get(mmsi).getLubOilBunkeringRegs().add(reg);
                    }
                }

                List timeInTrafficRegistrations = root.getChild("TimeInTrafficPerConnection").getChildren("Registration");
                // Formats values with at most two decimals, a '.' separator and no grouping, so
                // the output always parses back with Double.parseDouble; e.g. 3.14159 becomes
                // "3.14" and then 3.14.
                DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
                formatSymbols.setDecimalSeparator('.');
                DecimalFormat oneDigit = new DecimalFormat("###,###.##", formatSymbols);
                oneDigit.setGroupingUsed(false);
                for (int i = 0; i < timeInTrafficRegistrations.size(); i++) {
                    Element timeInTrafficRegistration = (Element) timeInTrafficRegistrations.get(i);
                    int mmsi = Integer.parseInt(timeInTrafficRegistration.getChildText("Vessel"));
                    String id = timeInTrafficRegistration.getChildText("Id");
                    long date = sdfDay.parse(timeInTrafficRegistration.getChildText("Date")).getTime();
                    double value = Double.parseDouble(timeInTrafficRegistration.getChildText("Value"));
                    // Time-in-traffic values are rounded the same way as distances and are kept
                    // even when zero.
                    double dist = Double.parseDouble(oneDigit.format(value));
                    if (!currentCaptainsLogs.containsKey(mmsi)) {
                        currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                new ArrayList<>(), mmsi));
                    }
                    TimeInTrafficRegistration reg = new TimeInTrafficRegistration(mmsi, date, id, dist);
                    currentCaptainsLogs.get(mmsi).getTimeInTrafficRegs().add(reg);
                }

                List totalDistancePerConnectionRegistrations = root.getChild("TotalDistancePerConnection").getChildren("Registration");
                for (int i = 0; i < totalDistancePerConnectionRegistrations.size(); i++) {
                    Element timeInTrafficRegistration = (Element) totalDistancePerConnectionRegistrations.get(i);
                    int mmsi = Integer.parseInt(timeInTrafficRegistration.getChildText("Vessel"));
                    String id = timeInTrafficRegistration.getChildText("Id");
                    long date = sdfDay.parse(timeInTrafficRegistration.getChildText("Date")).getTime();
                    double value = Double.parseDouble(timeInTrafficRegistration.getChildText("Value"));
                    double dist = Double.parseDouble(oneDigit.format(value));
                    // The zero check runs after rounding, so a distance such as 0.004 rounds to 0
                    // and is skipped.
                    if (dist != 0) {
                        if (!currentCaptainsLogs.containsKey(mmsi)) {
                            currentCaptainsLogs.put(mmsi, new VesselCaptainsLogs(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), mmsi));
                        }
                        TotalDistancePerConnectionRegistration reg = new TotalDistancePerConnectionRegistration(id, date, dist);
                        currentCaptainsLogs.get(mmsi).getDistanceRegs().add(reg);
                    }
                }

                Iterator iter = currentCaptainsLogs.keySet().iterator();
                while (iter.hasNext()) {
                    VesselCaptainsLogs logsForVessel = currentCaptainsLogs.get(iter.next());
                    // Each list is sorted by its element type's natural order before the fuel
                    // calculation runs.
                    Collections.sort(logsForVessel.getFuelBunkeringRegs());
                    Collections.sort(logsForVessel.getFuelRegs());
                    Collections.sort(logsForVessel.getLubOilBunkeringRegs());
                    Collections.sort(logsForVessel.getLubOilLevelRegs());
                    Collections.sort(logsForVessel.getMooredRepairRegs());
                    Collections.sort(logsForVessel.getDistanceRegs());
                    Collections.sort(logsForVessel.getTimeInTrafficRegs());

                    // Runs after all sorts, so it sees every list of the vessel in sorted order.
                    logsForVessel.calculateFuelConsumtion();
                }
                return currentCaptainsLogs;
            } else {
                // Non-200 responses are only logged; the method then falls through and returns
                // null.
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to get captains log, response code is " + responseCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
