package no.callalia.shiplog.routetraffic.vesselclient.network;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.User;
import no.callalia.shiplog.routetraffic.vesselclient.entities.NonRunTrip;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageSpeed;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageTrase;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ServerConnection implements ProtocolConstants {

    /**
     * The server url
     */
    public static String serverURL = "vessel-server.example";

    private final ArrayList<User> userList = new ArrayList<User>();

    /**
     * The user name to use to authenticate to server
     */
    private String userName;

    /**
     * The password to use to authenticate to server
     */
    private String password;

    private String token = "";

    /**
     * A temp storage for the currently logged in user.
     */
    public static User LOGGED_IN_AS;

    public boolean updateUserList() {

        final HashMap<String, User> userMap = new HashMap<String, User>();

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

                if (vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setNoOfLogins(theUser.getNoOfLogins() + 1);
                }

                long startOfSession = sdfHours.parse(child.getChildText("Start")).getTime();
                long endOfSession = 0;
                if (child.getChildText("End").trim().length() != 0) {
                    endOfSession = sdfHours.parse(child.getChildText("End")).getTime();
                }

                if (endOfSession == 0 && vessel == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setStartOfCurrentSession(new Long(startOfSession));

                    LOGGED_IN_AS = theUser;
                }

                if (endOfSession == 0 && vessel != Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) && userMap.containsKey(user)) {
                    User theUser = userMap.get(user);
                    theUser.setLoggedOnOtherVessel(true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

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
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");

            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", Accept);

            if (!method.equals("GET")) {
                connection.setDoOutput(true);
            }

            connection.setDoInput(true);
            connection.connect();

            if (postData != null) {

                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = postData.getBytes("UTF-8");
                    os.write(input, 0, input.length);
                }

            }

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

                BufferedReader br;

                if (usGZip) {
                    br = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), "ISO-8859-1"));
                } else {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
                }

                String line;

                while ((line = br.readLine()) != null) {
                    outBuffer.append(line.trim());
                }

            }

            return responseCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 500;

    }

    public boolean connect() {

        return true;
    }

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

        Vector<TripTemplate> list = new Vector<TripTemplate>();

        try {

            String Request = "1076";
            String xmlReply = getWebServiceData(Request);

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

        Vector<TripTemplate> list = new Vector<TripTemplate>();
        try {
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new StringReader(xml));
            Element root = doc.getRootElement();

            List parent_list = root.getChildren("template");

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

                template = new TripTemplate(userName, serviceName, nameOfTemplate, publicLineNumber, tri, letter);

                list.add(template);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (list);

    }

    public ArrayList<NonRunTrip> readAllNonRunTrips() throws Exception {
        final long end = System.currentTimeMillis();
        final long start = end - 86400000L * daysDeviation;
        final ArrayList<NonRunTrip> list = new ArrayList<NonRunTrip>();

        try {

            /**
             * Craft a get request
             */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            String favorite = Registry.getValueFromLocalRegistry("favorite");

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
                    final Element firstStop = (Element) element;

                    final String bay = firstStop.getChildText("Bay");

                    long arrival = 0;
                    if (!firstStop.getChildText("Arrival").isEmpty()) {
                        arrival = sdf.parse(firstStop.getChildText("Arrival")).getTime();
                    }

                    long departure = 0;
                    if (!firstStop.getChildText("Departure").isEmpty()) {
                        departure = sdf.parse(firstStop.getChildText("Departure")).getTime();
                    }

                    final no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation tsi =
                            new no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation(bay, bay, arrival, departure, in_);

                    listOfStops.add(tsi);
                    in_++;
                }

                final NonRunTrip ct = new NonRunTrip(id, listOfStops, publicLineNumber, service);
                if (!comment.isEmpty()) {
                    ct.setComment(comment);
                }

                list.add(ct);

            }

        } catch (Exception e) {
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

        List tripList = root.getChildren("Message");

        for (int i = 0; i < tripList.size(); i++) {
            allDeviations++;

            Element aMessage = (Element) tripList.get(i);

            final int mmsiOfVessel = Integer.parseInt(aMessage.getChildText("VesselMMSI"));

            if (mmsi != mmsiOfVessel) {
                continue;
            }

            deviationsForVessel++;

            final long timeStamp = sdfseconds.parse(aMessage.getChildText("TimeStamp")).getTime();
            final int messageType = Integer.parseInt(aMessage.getChildText("MessageType"));
            final String connectionName = aMessage.getChildText("Connection");

            String reason = aMessage.getChildText("Reason");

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

            if (messageType == 0) {

                final double speed = Double.parseDouble(aMessage.getChildText("Speed"));
                final double allowedSpeed = Double.parseDouble(aMessage.getChildText("AllowedSpeed"));
                final String bay = aMessage.getChildText("Bay");
                final int zone = Integer.parseInt(aMessage.getChildText("Zone"));

                final WarningMessageSpeed wms = new WarningMessageSpeed();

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
     * How many days back in time to read non run trips and deviations for
     */
    public static int daysDeviation = 12;

}
