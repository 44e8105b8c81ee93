package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import no.callalia.shiplog.routetraffic.vesselclient.ContentListener;
import no.callalia.shiplog.routetraffic.vesselclient.DangerousGoods;
import no.callalia.shiplog.routetraffic.vesselclient.FuelRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformation;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformationHashKey;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageSpeed;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageTrase;

public class ServerConnection implements ProtocolConstants {
    private final ArrayList<FuelRegistration> registeredLevelFuelMap = new ArrayList<FuelRegistration>();
    private final Vector<TripInformation> todaysTripList = new Vector<TripInformation>();
    private final Vector<RealTimeRouteInformation> todaysActiveTripList = new Vector<RealTimeRouteInformation>();
    private final HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> sortedAllActiveTrips = new HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>>();
    private final ConcurrentHashMap<String, ArrayList<TripInformation>> sortedAllTrips = new ConcurrentHashMap<String, ArrayList<TripInformation>>();
    private final HashMap<Long, Integer> productionDaysPerMonth = new HashMap<Long, Integer>();
    private final HashMap<Long, Integer> tripDaysPerMonth = new HashMap<Long, Integer>();
    private String userName;
    private String password;
    private ContentListener listener;

    /**
     * @param amount
     * @param type
     * @param date
     */
    public boolean registerBunkeringFuel(int amount, int type, long date, long regdate) {
        // Integer.parseInt throws NumberFormatException if the stored vesselmmsi is missing or not
        // numeric. Nothing here catches it.
        String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + type + "#" + date + "#" + regdate;
        StringBuilder result = new StringBuilder();
        // Only HTTP status 200 counts as success; the reply body is not inspected.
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
        try {
            // mkdirs creates every missing parent under the home directory. Its result is not
            // checked, so a failure surfaces when the FileOutputStream is opened below.
            File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/level");
            if (!malDir.exists()) {
                malDir.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The file name depends only on the calendar day (default time zone) and the type. A
            // second registration of that type on the same day overwrites the file.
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
                // Matching needs equal Date objects, meaning the same millisecond value, together
                // with the same type. A different time on the same calendar day adds a new entry.
                if (reg.getDate().equals(current.getDate()) && reg.getType() == current.getType()) {
                    reg.setAmount(current.getAmount());
                    reg.setType(current.getType());
                    foundRegistrationOnSameDay = true;
                    // An amount of 0 removes the existing registration of that day and type rather
                    // than storing zero. If none exists yet, an entry with 0 is still added.
                    // Either way the file written above holds 0.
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
                // Removal by index happens after the loop, because removing inside the for-each
                // would throw ConcurrentModificationException.
                if (toBeRemoved != -1) {
                    registeredLevelFuelMap.remove(toBeRemoved);
                }
            }

            // Keeps the list in FuelRegistration's natural order after every change.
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
        // The fields are mmsi, amount, type, date and regdate joined by "#", the same layout as
        // bunkering. Only the endpoint name differs.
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
        boolean success = false;
        StringBuilder stops = new StringBuilder();
        StringBuilder info;
        for (TripStopInformation tsi : ti.getTripStops()) {
            info = new StringBuilder();
            info.append(tsi.getAreaName());
            info.append("¤").append(tsi.getArrival());
            info.append("¤").append(tsi.getDeparture());
            info.append("&");
            stops.append(info);
        }
        String stopsAsString = stops.toString();
        // Strip the trailing "&"
        stopsAsString = stopsAsString.substring(0, stopsAsString.length() - 1);
        StringBuilder req = new StringBuilder();
        // Layout: 1120#service#line#mmsi#stops#reason. Each stop is area¤arrival¤departure, and
        // stops are joined by "&".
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
            if (processRequest("ProtocolInterface", req.toString(), reply, "POST", "text/plain") == 200) {
                // Success needs both status 200 and the reply "OK#JOURNEYCREATED", compared
                // ignoring case.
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
        boolean success = false;
        StringBuilder req = new StringBuilder();
        // Field order is fixed:
        // 1112#user#service#mmsi#admin#run#line#direction#trip#index#reason#firstDeparture#loggedOn#loggedOff.
        // userName is inserted as is, including null when never set.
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
        boolean success = false;
        StringBuilder req = new StringBuilder();
        // Same layout as the arrival-delay report, but without index, loggedOn and loggedOff.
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

    public boolean createSpeedDeviationMessageReport(String reason, WarningMessageSpeed ade) {
        try {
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
            // The XML declaration says ISO-8859-1, while the content type header says utf-8.
            if (processRequest("AddPublicTransportationDeviationReport", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") != 200) {
                return false;
            }
            // The reply must match exactly, case included. The ProtocolInterface reports compare
            // their replies ignoring case.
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
     * Same report as the speed deviation. Without a try, a null ade or a failure in
     * processRequest's caller chain propagates to the caller.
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

        // Only the text before the first "#" is checked. Any reply whose first part is not exactly
        // "OK" gives false.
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
        // Sorting happens in place, so the caller's vector is reordered.
        Collections.sort(tripsToReactivate);
        StringBuilder sb = new StringBuilder();
        String type = "1100#" + mmsi + "#";
        sb.append(type);
        // The trips are sorted ascending and walked from the last index down, so they go out in
        // descending order. "&" separates entries and is left off after index 0. Example: sorted
        // [A, B, C] is sent as "C&B&A".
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
        // The reply is ignored; only an exception signals failure.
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
        Collections.sort(tripsToCancel);
        StringBuilder sb = new StringBuilder();
        String type = "1089#" + mmsi + "#" + reason + "#";
        sb.append(type);
        // Each entry starts with true or false for whether it is the active trip, followed by the
        // six "¤"-separated trip fields. Entries are in descending sort order, joined by "&".
        for (int i = tripsToCancel.size() - 1; i >= 0; i--) {
            TripInformation ti = tripsToCancel.get(i);
            boolean isActive = false;
            // A null activeTrip marks every entry false.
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
        Collections.sort(tripsToCancel);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder post = new StringBuilder();
        post.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
        post.append("<Trips>");
        for (TripInformation ti : tripsToCancel) {
            // getFirst requires at least one stop on every trip. The date is formatted in the
            // default time zone.
            String date = format.format(new Date(ti.getTripStops().getFirst().getDeparture()));
            String service = ti.getServiceName();
            // The trip ID joins admin code, run, line, trip and direction with "-". Example: admin
            // 5, run 2, line 10, trip 3, direction 1 gives "5-2-10-3-1".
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
        // An empty trip list still posts an empty <Trips/> body. The result then depends only on
        // the reply.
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
        StringBuilder sb = new StringBuilder();
        // The cancel flag is sent as the text true or false after the stop index. The reply is not
        // checked, so true comes back whenever no exception is thrown.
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
     * @param tripsToCancel a list of all trips concerned
     */
    public boolean setReducedCapacity(int mmsi, String reason, Vector<TripInformation> tripsToCancel) throws Exception {
        Collections.sort(tripsToCancel);
        StringBuilder sb = new StringBuilder();
        String type = "1097#" + mmsi + "#" + reason + "#";
        sb.append(type);
        for (int i = tripsToCancel.size() - 1; i >= 0; i--) {
            TripInformation ti = tripsToCancel.get(i);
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
        // A valid packet splits into exactly four parts: "1097", mmsi, reason and the trip list.
        // An empty trip list leaves a trailing "#" whose empty part split drops, giving 3, so
        // nothing is sent. A "#" inside the reason or any trip field gives more than 4 and also
        // blocks sending. The method returns true either way.
        if (packet.split("#").length == 4) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Sending packet reduced -> " + packet);
            getWebServiceData(packet);
        } else {
            System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Reduced packet is invalid, will not send");
        }
        return true;
    }

    /**
     * This command sets the message of the trip and sends it to the server.
     */
    public boolean setMessage(TripInformation ti, String message) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The doubled "#" leaves the second field empty. The message is stored on ti before
        // sending, so it stays set locally even if the send throws.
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
     * @param tripsToCancel
     */
    public boolean setDangerousGoods(int mmsi, TripInformation ti, Vector<DangerousGoods> tripsToCancel) throws Exception {
        // The reduced-capacity packet (1097) for this single trip goes out before the 1099 packet.
        // Any marked goods send "Spesialtransport"; otherwise "Ikke redusert kapasitet" is sent,
        // so an earlier reduction is cleared.
        boolean isReduced = false;
        for (int i = 0; i < tripsToCancel.size(); i++) {
            DangerousGoods dg = tripsToCancel.get(i);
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
        for (int i = 0; i < tripsToCancel.size(); i++) {
            DangerousGoods goods = tripsToCancel.get(i);
            String location = "NA";
            if (goods.getVehicleLocation() != null) {
                location = goods.getVehicleLocation();
            }
            // -1 stands in for a missing amount, and "NA" for a missing location. This keeps every
            // entry at five "%"-separated parts.
            int amount = -1;
            if (goods.getAmount() != null) {
                amount = goods.getAmount();
            }
            String aGoods = goods.getUnNumber() + "%" + goods.getClassOfEmb() + "%" + goods.isMarkForReduced() + "%" + location + "%" + amount;
            sb.append(aGoods);
            // "¤" separates entries, with none after the last. Example: two goods give
            // "a%b%c%d%e¤f%g%h%i%j".
            if (i != tripsToCancel.size() - 1) {
                sb.append("¤");
            }
        }
        // With no goods the last field would be empty, so a single space fills it.
        if (tripsToCancel.isEmpty()) {
            sb.append(" ");
        }
        getWebServiceData(sb.toString());
        return true;
    }

    /**
     * This command sets long wait time for the given trips of the vessel.
     *
     * @param mmsi           for the vessel
     * @param tripsToCancel a list of all trips concerned
     */
    public boolean setLongWaitTime(int mmsi, String reason, Vector<TripInformation> tripsToCancel) throws Exception {
        Collections.sort(tripsToCancel);
        StringBuilder sb = new StringBuilder();
        String type = "1098#" + mmsi + "#" + reason + "#";
        sb.append(type);
        for (int i = tripsToCancel.size() - 1; i >= 0; i--) {
            TripInformation ti = tripsToCancel.get(i);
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
        // Same four-part check as the reduced-capacity packet: "1098", mmsi, reason and the trip
        // list. An empty list or a stray "#" in a field stops the send, while the method still
        // returns true.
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
        // Only the two daily lists are cleared. The sorted maps, per-month counts and fuel
        // registrations are kept.
        todaysActiveTripList.clear();
        todaysTripList.clear();
    }

    /**
     * Taken once, when the object is created, so it does not change if the program runs past
     * midnight.
     */
    private int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    public int getDayOfYear() {
        return dayOfYear;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The live vector is returned, not a copy, so callers' changes affect this object.
     */
    public Vector<TripInformation> getTodaysTripList() {
        return todaysTripList;
    }

    public Vector<RealTimeRouteInformation> getTodaysActiveTripList() {
        return todaysActiveTripList;
    }

    public HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> getTodaysActiveTripListSorted() {
        return sortedAllActiveTrips;
    }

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
            // Orders ascending by eta, so a sorted list starts with the earliest arrival.
            return (new Integer(getEta())).compareTo(new Integer(o.getEta()));
        }
    }

}
