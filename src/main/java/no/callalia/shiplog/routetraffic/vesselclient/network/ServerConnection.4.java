package no.callalia.shiplog.routetraffic.vesselclient.network;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ADREntity;
import no.callalia.shiplog.routetraffic.vesselclient.entities.LineTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.QuayTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ServiceTemplate;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageSpeed;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageTrase;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Client for the Shiplog web API. Every request goes to serverURL over HTTPS and authenticates
 * with a bearer token when one is set, otherwise with Basic credentials built from userName and
 * password.
 */
public class ServerConnection implements ProtocolConstants {

	public static String serverURL = "api.ferryservice.example";

	private String userName;
	private String password;

	private String token = "";

	/**
	 * Length of the deviation lookback window in days. It is static, so changing it affects every
	 * instance.
	 */
	public static int daysDeviation = 12;

	public ArrayList<WarningMessageTrase> readAllConnectionDeviationRegistrations() throws Exception {

		int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));

		ArrayList<WarningMessageTrase> alist = new ArrayList<WarningMessageTrase>();

		int allDeviations = 0;
		int deviationsForVessel = 0;
		int mappedDeviations = 0;

		String temp = System.getProperty("user.home") + "/ferry/deviationscreendump";

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		// TimeStamp values in the response are parsed with a dot between minutes and seconds, as
		// in 14:05.30.250. A plain HH:mm:ss pattern would make parse throw a ParseException.
		final SimpleDateFormat sdfseconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
		long end = System.currentTimeMillis();
		// 86400000 is the number of milliseconds in a day. With the default of 12 days, start is
		// 1,036,800,000 ms before end.
		long start = end - (86400000L * daysDeviation); // Last daysDeviation days

		String request = "https://" + serverURL + "/ShiplogAPI/GetPublicTransportationDeviationRegistrations?start=" + sdf.format(new Date(start)) + "&end=" + sdf.format(new Date(end)) + "&mmsi=" + mmsi + "&type=1";

		URL url = new URL(request);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestProperty("Connection", "Close");
		// An empty token means no bearer token has been obtained, so the code falls back to Basic
		// authentication with "user:password" encoded.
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
					// The value list must contain the exact string "gzip". A single combined value
					// such as "gzip, br" would not match, and the body would then be read
					// uncompressed.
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
			// If the server reports gzip, the body must be unwrapped before parsing. Otherwise
			// SAXBuilder would see compressed bytes.
			doc = (Document) builder.build(new GZIPInputStream(connection.getInputStream()));
		} else {
			doc = (Document) builder.build(connection.getInputStream());
		}
		Element root = doc.getRootElement();
		List<Element> tripList = root.getChildren("Message");
		for (int i = 0; i < tripList.size(); i++) {
			allDeviations++;
			Element aMessage = tripList.get(i);
			// A missing VesselMMSI, TimeStamp, MessageType, Latitude or Longitude makes the parse
			// throw. The exception leaves the method, and no partial list is returned.
			int mmsiOfVessel = Integer.parseInt(aMessage.getChildText("VesselMMSI"));
			// The request already asks for this MMSI, but each message is checked again. Messages
			// for other vessels are counted in allDeviations and then skipped.
			if (mmsi == mmsiOfVessel) {
				deviationsForVessel++;
				long timeStamp = sdfseconds.parse(aMessage.getChildText("TimeStamp")).getTime();
				int messageType = Integer.parseInt(aMessage.getChildText("MessageType"));
				String connectionName = aMessage.getChildText("Connection");
				String reason = aMessage.getChildText("Reason");

				// A blank reason is treated as no reason, so setReason is never called with
				// whitespace.
				if (reason != null && reason.trim().isEmpty()) {
					reason = null;
				}

				double latitude = Double.parseDouble(aMessage.getChildText("Latitude"));
				double longitude = Double.parseDouble(aMessage.getChildText("Longitude"));

				// A deviation counts as mapped when a screen dump named <timestamp>_<type>.png
				// exists under ~/ferry/deviationscreendump. For example, 1700000000000_1.png.
				String fileName = temp + "/" + timeStamp + "_" + messageType + ".png";

				if (new File(fileName).exists()) {
					mappedDeviations++;
				}

				// Type 0 is a speed warning and type 1 is a connection deviation. Only objects
				// built in the type 1 branch are added to the returned list. Any other type is
				// read and then dropped.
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

					alist.add(wms);
				}
			}
		}

		return alist;
	}

	/**
	 * Builds the XML body for a trip update and posts it. Returns true only when the server
	 * answers 200 with the exact body OK#TRIP_UPDATED. A stop with no scheduled time returns false
	 * before any request is sent.
	 */
	public boolean updatePublicTransportationTrip(no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation ti) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		final SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");

		// The trip ID joins five fields with hyphens. For example, admin code 12, run 3, line 7,
		// trip 4 and direction 1 give "12-3-7-4-1".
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
		// Log-on and log-off times use the same minutes-dot-seconds pattern that the deviation
		// reader parses.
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
		// The flag is derived from whether a reason exists. A null reason sends false together
		// with an empty reason element.
		post.append(ti.getReducedCapacityReason() == null ? false : true);
		post.append("</IsReducedCapacity>");
		post.append("<ReducedCapacityReason>");
		post.append(ti.getReducedCapacityReason() == null ? "" : ti.getReducedCapacityReason());
		post.append("</ReducedCapacityReason>");
		post.append("<IsLongWait>");
		post.append(ti.getLongWaitReason() == null ? false : true);
		post.append("</IsLongWait>");
		post.append("<LongWaitReason>");
		post.append(ti.getLongWaitReason() == null ? "" : ti.getLongWaitReason());
		post.append("</LongWaitReason>");
		post.append("<ADRList>");

		for (ADREntity adr : ti.getAdrList()) {
			post.append("<ADR>");
			post.append("<UN>");
			post.append(adr.getUnNo());
			post.append("</UN>");
			post.append("<Class>");
			if (adr.getClassType() != null) {
				// A class of "-1" means no class, so the element is left empty. A null class is
				// also left empty.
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

		int count = 0;
		for (no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation aStop : ti.getTripStops()) {
			post.append("<Stop>");
			post.append("<StopName>");
			post.append(aStop.getAreaName());
			post.append("</StopName>");
			post.append("<PublicStopName>");
			post.append(aStop.getPublicAreaName());
			post.append("</PublicStopName>");
			post.append("<Index>");
			post.append(aStop.getIndex());
			post.append("</Index>");
			post.append("<ScheduledArrival>");
			// The first stop has no arrival and the last stop has no departure, so those elements
			// stay empty. For a single-stop trip, both apply to the same stop.
			if (count == 0) {
				// No scheduled arrival at start
			} else {
				long scheduledArrival = aStop.getScheduledArrival();

				// -1 marks a missing scheduled time. The whole update is abandoned because a
				// partial trip is never posted.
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
				// Actual arrival and departure are sent without a -1 check, unlike the scheduled
				// times.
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
			// A cancel reason is sent only for cancelled stops. Otherwise the element is empty.
			if (aStop.isCancelled()) {
				post.append(aStop.getCancelledReason());
			}
			post.append("</StopCancelReason>");
			post.append("<Passengers>");
			// -1 means the count was not registered. The element is left empty so that it is not
			// sent as a number.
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

			if (aStop.getTimeOfRegistration() != -1) {
				post.append(sdf.format(new Date(aStop.getTimeOfRegistration())));
			}
			post.append("</TimeOfRegistration>");


			post.append("</Stop>");
			// count tracks the position of the stop, which decides the first-stop and last-stop
			// cases above.
			count++;
		}
		post.append("</Stops>");
		post.append("</Trip>");

		StringBuilder result = new StringBuilder();
		// Both the status and the exact response text must match. Any other text counts as
		// failure.
		if (processRequest("UpdatePublicTransportationTrip", post.toString(), result, "POST", "application/xml; charset=\"utf-8\"") == 200) {
			return result.toString().equals("OK#TRIP_UPDATED");
		} else {
			return false;
		}
	}

	/**
	 * Formats local time as zero-padded HH:mm. For example, 9 hours and 5 minutes give "09:05".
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
	 * Fetches finished trips between start and end, in epoch milliseconds, as JSON. Returns null
	 * on a non-200 response or on an I/O, number or JSON error, so callers must handle null.
	 */
	public JSONObject getTripHistory(long start, long end) {
		try {

			final SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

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
				// The body is decoded as ISO-8859-1, and gzip is unwrapped first when the server
				// reports it.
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
	 * Same as getTripHistory, but asks for every trip since start instead of a closed range.
	 * Returns null on failure.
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
	 * Templates keyed by service name. They are filled by readLinesAndQuays and start out empty.
	 */
	HashMap<String, ServiceTemplate> serviceTemplateList = new HashMap<>();

	/**
	 * Returns the live map, not a copy, so a later reload changes what callers hold.
	 */
	public HashMap<String, ServiceTemplate> getServiceTemplateMap(){
		return serviceTemplateList;
	}

	/**
	 * Reloads the service, line and quay templates from the server. Failures are only logged, and
	 * the method returns normally.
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

				// Clearing happens only after the body has been parsed. A failed request or parse
				// therefore keeps the previously loaded templates.
				serviceTemplateList.clear();

				System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + ": Done reading lines and quays.");
				// Services contain lines, lines contain quays
				JSONArray sArr = (JSONArray)top.get("services");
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
						// Lines with the same name overwrite earlier ones, and services with the
						// same name do too. Quays keep their order and may repeat.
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
}
