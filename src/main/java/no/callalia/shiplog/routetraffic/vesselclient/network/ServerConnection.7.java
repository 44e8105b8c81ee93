package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.DangerousGoods;
import no.callalia.shiplog.routetraffic.vesselclient.DangrousGoodsDescriptionEntity;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServerConnection implements ProtocolConstants {

    public static String serverURL = "api.ferrytrips.example";

    public static boolean shouldUpdate = false;

    private final ArrayList<String> uniqueServices = new ArrayList<>();

    private final Vector<TripInformation> todaysTripList = new Vector<>();

    private final ConcurrentHashMap<String, ArrayList<TripInformation>> sortedAllTrips = new ConcurrentHashMap<>();

    private String userName;

    private String password;

    private String token = "";

    private ArrayList<TripStopInformation> etaList = new ArrayList<>();

    private int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    private boolean readTodaysRouteTrafficTripsAsJson() {
        try {
            Vector<TripInformation> list = new Vector<>();

            HashMap<String, String> mapOfServices = new HashMap<>();

            String service = Registry.getValueFromRegistry("servicedownload").replace(";", ",");

            String favorite = Registry.getValueFromLocalRegistry("favorite");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

            String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?showfinished=false"
                    + "&showseconds=true&service=" + URLEncoder.encode(service, "ISO-8859-1");

            // "NA" in the local registry means no favourite lines. Otherwise the favourite list is
            // sent as a comma-separated line filter.
            if (!favorite.equals("NA")) {
                favorite = favorite.replace(";", ",");
                request = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?showfinished=false"
                        + "&showseconds=true&service=" + URLEncoder.encode(service, "ISO-8859-1") + "&line="
                        + favorite;
            }

            final URL url = new URL(request);

            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "keep-alive");

            // An empty token falls back to Basic auth with the stored user name and password.
            // Otherwise the bearer token is used.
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
            final int rCode = connection.getResponseCode();

            if (rCode == 200) {

                final Map<String, List<String>> map = connection.getHeaderFields();

                for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }

                    // The body is decompressed only when the server reports gzip. Deflate is
                    // advertised in Accept-Encoding but never decoded.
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

                // Cleared only after a 200 response, then refilled stop by stop. On any error path
                // the list is also cleared, so it never keeps stale entries.
                etaList.clear();

                final JSONParser jsonParser = new JSONParser();

                // The body is read as ISO-8859-1, the same charset used to encode the service
                // parameter.
                final InputStreamReader reader = new InputStreamReader(
                        usGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream(),
                        "ISO-8859-1");

                final JSONObject top = (JSONObject) jsonParser.parse(reader);

                final JSONArray trips = (JSONArray) top.get("trips");

                for (int i = 0; i < trips.size(); i++) {
                    final JSONObject tripObject = (JSONObject) trips.get(i);

                    // These flags are cast without a null check, so a missing key throws and the
                    // whole update fails. Optional fields below default to -1 or 2 instead.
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

                    // The trip id must have at least five dash-separated integer parts: admin
                    // code, run, line, trip, direction. A shorter or non-numeric id throws and
                    // aborts the whole update.
                    final String[] idOfTrip = ((String) tripObject.get("id")).split("-");
                    final int adminCode = Integer.parseInt(idOfTrip[0]);
                    final int runNo = Integer.parseInt(idOfTrip[1]);
                    final int lineNo = Integer.parseInt(idOfTrip[2]);
                    final int tripNo = Integer.parseInt(idOfTrip[3]);

                    final int direction = Integer.parseInt(idOfTrip[4]);

                    final String serviceName = (String) tripObject.get("service_name");
                    mapOfServices.put(serviceName, serviceName);

                    final String publicLineNumber = (String) tripObject.get("public_line_no");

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

                        // A UN number whose class is missing falls back to "-1". A known UN number
                        // with an unmatched class is dropped silently. An unknown UN number gets a
                        // generic placeholder entry instead.
                        if (getMapOfDangerousGoods().containsKey(unNumber)) {
                            if (getMapOfDangerousGoods().get(unNumber).containsKey(unClass)) {
                                // The copy is taken so that the per-trip flags, location and
                                // amount do not change the shared lookup entry.
                                final DangerousGoods dg = getMapOfDangerousGoods().get(unNumber).get(unClass)
                                        .createCopy();
                                final boolean isMarkedForReduced = Boolean.parseBoolean(unReducedCapacity);
                                dg.setMarkForReduced(isMarkedForReduced);

                                if (unLocationOnDeck != null && !unLocationOnDeck.equals("NA")) {
                                    dg.setVehicleLocation(unLocationOnDeck);
                                }

                                // "-1" and "NA" both mean no amount given. Any other non-numeric
                                // value throws NumberFormatException and fails the update.
                                if (unAmount != null && !unAmount.equals("-1") && !unAmount.equals("NA")) {
                                    dg.setAmount(Integer.parseInt(unAmount));
                                }
                                dgList.add(dg);
                            }
                        } else {
                            // Unknown UN number: add a placeholder entry
                            final ArrayList<DangrousGoodsDescriptionEntity> dgl = new ArrayList<>();
                            dgl.add(new DangrousGoodsDescriptionEntity("Ingen merknad", "G"));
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

                        // Times are parsed to minute precision in the JVM default time zone;
                        // seconds in the string are ignored by this pattern. A null field maps to
                        // -1.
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

                        // A blank remark is stored as null, so callers only need a null check.
                        if (stopRemark != null && stopRemark.trim().isEmpty()) {
                            stopRemark = null;
                        }

                        tsi.setRemark(stopRemark);
                        // Arrival and departure state come only from actual times, where -1 means
                        // not yet recorded.
                        tsi.setHasArrived(actualArrival != -1);
                        tsi.setHasLeft(actualDeparture != -1);
                        tsi.setPassed(false);

                        if (estimatedArrival != -1) {
                            // Integer minutes from now until the estimated arrival, truncated
                            // toward zero; negative once the estimate has passed. Example: an
                            // estimate 150 000 ms ahead gives 150 seconds, then 2 minutes.
                            final int eta = (int) (((estimatedArrival - System.currentTimeMillis()) / 1000) / 60);
                            tsi.setEta(eta);
                        }

                        listOfStops.add(tsi);
                        // Only stops of trips queued by this vessel, identified by the registry
                        // MMSI, feed the ETA list. The first stop and stops already departed or
                        // cancelled are left out. A vessel-less trip carries -1 and so never
                        // matches a real MMSI.
                        if (vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
                            if (j != 0 && !isStopCancelled && tsi.getActualDeparture() == -1) {
                                etaList.add(tsi);
                            }
                        }
                    }

                    // Stops before the latest arrival that were neither arrived at nor left are marked as passed
                    if (isActive) {
                        boolean hasArrived = false;

                        // Walks backwards from the last stop and stops before index 0, so the
                        // departure stop is never marked passed. Once any later stop has an actual
                        // arrival, every earlier stop with neither arrival nor departure counts as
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
                    // Trip identity key. It must be built in the same field order as the keys
                    // below, or queued packets will no longer match their trips.
                    final String tripKey = ti.getServiceName() + "-" + ti.getAdminCode() + "-" + ti.getDirection()
                            + "-" + ti.getTripNo() + "-" + ti.getLineNo() + "-" + ti.getRunNo();

                    boolean tripIsOld = false;

                    // An active trip whose first departure falls on a different calendar day than
                    // today is flagged old. Such trips are skipped when dayOfYear is chosen below.
                    if (isActive) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        final int day = cal.get(Calendar.DAY_OF_YEAR);
                        // getFirst throws on an empty stops array. The catch below then turns it
                        // into a failed update for the whole response.
                        cal.setTimeInMillis(listOfStops.getFirst().getDeparture());
                        final int dayOfYearActive = cal.get(Calendar.DAY_OF_YEAR);

                        if (day != dayOfYearActive) {
                            tripIsOld = true;
                        }
                    }

                    // Departure time is truncated to whole minutes, so trips in the same minute
                    // share one departure value.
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
                    ti.setReducedCapacity(isReducedCapacity);
                    ti.setDangerousGoods(dgList);
                    ti.setExternalCancel(isCancelledByThirdParty);
                    ti.setSelfCreated(isSelfCreated);
                    ti.setSelfCreatedReason(selfCreatedReason);

                    list.add(ti);

                    // Values still waiting in the outgoing queues take precedence over the server's values
                    Iterator iter = DataLongWaitUpdateContext.getInstance().getMapOfPackets().keySet().iterator();
                    while (iter.hasNext()) {
                        DataPacketLongWait packet = (DataPacketLongWait) DataLongWaitUpdateContext.getInstance()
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
                        DataPacketReducedCapacity packet = (DataPacketReducedCapacity) DataReducedCapacityUpdateContext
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

                    iter = DataDangerousGoodsContext.getInstance().getMapOfPackets().keySet().iterator();
                    while (iter.hasNext()) {
                        DataPacketDangerousGoods packet = (DataPacketDangerousGoods) DataDangerousGoodsContext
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

                final Iterator<String> it = mapOfServices.keySet().iterator();

                uniqueServices.clear();

                while (it.hasNext()) {
                    final String s = it.next();
                    uniqueServices.add(s);
                }

                // The shared collections are replaced only after the whole response has parsed. A
                // failure part-way leaves the previous trips and services untouched, except for
                // the ETA list.
                todaysTripList.clear();
                todaysTripList.addAll(list);

                Collections.sort(todaysTripList);

                // dayOfYear follows the first non-old trip in sort order. It keeps its previous
                // value when every trip is old or the list is empty.
                for (int i = 0; i < todaysTripList.size(); i++) {
                    final TripInformation ti = todaysTripList.get(i);
                    if (!ti.isOld()) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(ti.getTripStops().getFirst().getDeparture());
                        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                        break;
                    }
                }

                // Groups the sorted trips by service name, so each per-service list keeps the sort
                // order.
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

                // Cleared only after a successful parse, so a failed read leaves a pending update
                // request set.
                shouldUpdate = false;

                return true;

            } else {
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
     * Post-processing runs only after a successful read, so it never runs against a half-refreshed
     * list.
     */
    public boolean readTodaysRouteTrafficTrips() throws Exception {
        if (readTodaysRouteTrafficTripsAsJson()) {
            updateTodaysRouteTrafficActiveTrips();
            checkBeforeDeparture();
            return true;
        }
        return false;
    }

    public static boolean writeImageToPNGFile(BufferedImage image, String file) {
        try {
            // The file is written to the working directory, and ".png" is appended to the given
            // name.
            final File fileObj = new File("./" + file + ".png");
            ImageIO.write(image, "png", fileObj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static BufferedImage createImageWithText(String text, int width, int height) {

        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Scale the font so the text fills 90% of the image width
        Font font = Font.decode("Arial");
        Rectangle2D r2d = g.getFontMetrics(font).getStringBounds(text, g);

        // Scales the font size linearly so the measured text width becomes 90% of the image width.
        // Example: text 200 px wide at size 12 in a 400 px image gives a size of 12 × 360 / 200 =
        // 21.6. Empty text has zero width and produces an infinite size.
        font = font.deriveFont((float) (font.getSize2D() * (((double) width * 0.90) / r2d.getWidth())));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Map<TextAttribute, Object> atts = new HashMap<>();
        atts.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        font = font.deriveFont(atts);

        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);

        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // Centres the text horizontally. Vertically it centres the ascent-plus-descent box, with
        // the baseline offset by the ascent.
        int x = (width - fm.stringWidth(text)) / 2;
        int y = fm.getAscent() + (height - (fm.getAscent() + fm.getDescent())) / 2;
        g.drawString(text, x, y);

        g.dispose();

        return image;
    }
}
