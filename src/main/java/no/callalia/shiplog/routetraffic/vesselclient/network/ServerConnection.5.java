package no.callalia.shiplog.routetraffic.vesselclient.network;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.HttpsURLConnection;

import no.callalia.shiplog.routetraffic.vesselclient.ArrivalDelayEntity;
import no.callalia.shiplog.routetraffic.vesselclient.Base64Encoder;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.StaticFunctions;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ADREntity;
import no.callalia.shiplog.routetraffic.vesselclient.entities.EarlyDepartureEntity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ServerConnection implements ProtocolConstants {
	public static String serverURL = "api.vessel-server.example";

	private String userName;
	private String password;
	private String token = "";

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
				String[] idOfTrip = ((String) tripObject.get("id")).split("-");

				// The trip id must have at least five dash-separated parts; fewer throws, and the
				// shared catch makes the whole method return null rather than skip the trip.
				adminCode = idOfTrip[0];
				runNo = idOfTrip[1];
				lineNo = idOfTrip[2];
				tripNo = idOfTrip[3];
				direction = idOfTrip[4];
				String service = (String) tripObject.get("service_name");

				Long startDayOfTrip = null;
				Long firstDepartureOfTrip2 = null;

				// This pattern has a dot between minutes and seconds plus milliseconds, unlike
				// sdfHours; logged_on_time and logged_off_time must use that form or the parse
				// throws and the whole method returns null.
				SimpleDateFormat sdfWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSS");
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

					if (j == 0 && scheduledDeparture != -1) {
						long date = (long) scheduledDeparture;
						firstDepartureOfTrip2 = scheduledDeparture;

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String fileName = format.format(new Date(date));
						// Formatting to a date string and parsing it back gives local midnight of
						// the first departure's day.
						startDayOfTrip = format.parse(fileName).getTime();

					}

					if (j != 0) {
						reason = null;
						if (stopObj.get("arrival_delay_reason") != null) {
							reason = (String) stopObj.get("arrival_delay_reason");
						}

						if (scheduledArrival != -1 && actualArrival != -1) {

							if (actualArrival > scheduledArrival) {
								long delta = actualArrival - scheduledArrival;
								// Only arrivals more than one minute late are recorded; a delay of
								// exactly 60000 ms is skipped.
								long maxDelta = (60 * 1000);
								if (delta > maxDelta) {
									// startDayOfTrip is set only from stop 0 with a scheduled
									// departure; without it no delay of the trip is recorded.
									if (startDayOfTrip != null) {
										ArrivalDelayEntity ade = new ArrivalDelayEntity(stopName, publicStopName,
												service, adminCode, runNo, lineNo, direction, tripNo, j, startDayOfTrip,
												scheduledArrival, actualArrival, firstDepartureOfTrip2, loggedOn,
												loggedOff);
										ade.setReason(reason);
										// The key joins service, full trip id, log-on time and
										// stop index, so the same trip logged on twice yields
										// separate entries, and each stop gets its own entry.
										String key = service + "-" + (String) tripObject.get("id") + "-" + loggedOn
												+ "-" + j;
										alist.put(key, ade);

										long visibleDelaysInMs = 0;
										if (Registry.isKeyStoredInRegistry("visibledelays")) {
											// The registry value is in minutes here, so 5 becomes
											// 300000 ms. A non-numeric value throws and makes the
											// method return null.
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
			// Any exception anywhere discards results from all trips; callers get null for both
			// bad input and a null argument.
			return alist;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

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
				Long firstDepartureOfTrip2 = null;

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
						long date = (long) scheduledDeparture;
						firstDepartureOfTrip2 = scheduledDeparture;

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String fileName = format.format(new Date(date));
						startDayOfTrip = format.parse(fileName).getTime();

					}

					// The last stop is skipped because a departure from it is not compared; a trip
					// with one stop yields nothing.
					if (j != stopList.size() - 1) {
						reason = null;
						if (stopObj.get("early_departure_reason") != null) {
							reason = (String) stopObj.get("early_departure_reason");
						}

						if (scheduledDeparture != -1 && actualDeparture != -1) {

							if (actualDeparture < scheduledDeparture) {
								long delta = scheduledDeparture - actualDeparture;

								if (startDayOfTrip != null) {
									EarlyDepartureEntity ade = new EarlyDepartureEntity(stopName, publicStopName,
											service, adminCode, runNo, lineNo, direction, tripNo, j, startDayOfTrip,
											scheduledDeparture, actualDeparture, firstDepartureOfTrip2, loggedOn,
											loggedOff);
									ade.setReason(reason);
									String key = service + "-" + (String) tripObject.get("id") + "-" + loggedOn + "-"
											+ j;
									alist.put(key, ade);

									long visibleDelaysInMs = 0;
									if (Registry.isKeyStoredInRegistry("visibleearlydepartures")) {
										// Unlike visibledelays, this registry value is multiplied
										// by 1000 only, so it is read as seconds.
										visibleDelaysInMs = Integer.parseInt(Registry.getValueFromRegistry("visibleearlydepartures"))
												* 1000L;
									}
									// For an early departure this difference is always negative,
									// while the threshold is zero or more, so noMsg never
									// increases here.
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

			for (int i = 0; i < trips.size(); i++) {
				// This inner catch confines a malformed trip to itself: it is logged and left out
				// while the other trips are still returned.
				try {

					JSONObject tripObject = (JSONObject) trips.get(i);
					String[] idOfTrip = ((String) tripObject.get("id")).split("-");

					int adminCode = Integer.parseInt(idOfTrip[0]);
					int runNo = Integer.parseInt(idOfTrip[1]);
					int lineNo = Integer.parseInt(idOfTrip[2]);
					int tripNo = Integer.parseInt(idOfTrip[3]);
					int direction = Integer.parseInt(idOfTrip[4]);
					String service = (String) tripObject.get("service_name");
					String publicLineNumber = (String) tripObject.get("public_line_no");

					// Get logged on date
					long loggedOnTime = sdfWithMs.parse((String) tripObject.get("logged_on_time")).getTime();
					// The first-stop fallback below splits this string on ':' and reads hour and
					// minute from its first two parts.
					String startHour = getStringRepresentationOfDate(loggedOnTime);

					// set date in calendar and make a date object
					calendar.setTimeInMillis(loggedOnTime);

					// MINUTE is not reset, so day keeps the log-on minute; only hour, second and
					// millisecond are zeroed.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					Date day = new Date(calendar.getTimeInMillis());

					// Logged off date
					long loggedOffTime = sdfWithMs.parse((String) tripObject.get("logged_off_time")).getTime();

					// Distance
					int distance = ((Double) tripObject.get("distance")).intValue();

					// Easy fetching of attributes
					float averageSpeed = ((Double) tripObject.get("average_speed") == null ? 0
							: ((Double) tripObject.get("average_speed")).floatValue());
					// These unboxings throw on a missing field, which drops the trip through the
					// inner catch.
					boolean isSelfCreated = (Boolean) tripObject.get("is_self_created");
					// A missing self_created_reason defaults to 2.
					int selfCreatedReason = ((Long) tripObject.get("self_created_reason") == null ? 2
							: ((Long) (tripObject.get("self_created_reason"))).intValue());
					boolean isAutoActivated = (Boolean) tripObject.get("is_auto_activated");

					String key = service + "-" + (String) tripObject.get("id") + "-" + loggedOnTime;

					boolean isPostCreated = (Boolean) tripObject.get("is_post_created");

					String longWaitReason = (String) (tripObject.get("long_wait_reason") == null ? null
							: ((String) (tripObject.get("long_wait_reason"))));
					String reducedCapacityReason = (String) (tripObject.get("reduced_capacity_reason") == null ? null
							: ((String) (tripObject.get("reduced_capacity_reason"))));

					Vector<ADREntity> dgList = new Vector<ADREntity>();

					JSONArray adrList = (JSONArray) tripObject.get("adr_list");

					for (int j = 0; j < adrList.size(); j++) {
						JSONObject adrObj = (JSONObject) adrList.get(j);

						String unNumber = (String) adrObj.get("un");
						String unClass = (String) adrObj.get("class");
						if (unClass == null) {
							unClass = "-1";
						}
						String unReducedCapacity = (String) adrObj.get("reduced_capacity");

						int unAmount = -1;
						if (adrObj.get("amount") != null) {
							// amount arrives as a string and is parsed; a non-number drops the
							// whole trip.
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
						int passToBay = ((Long) stopObj.get("passengers") == null ? -1
								: ((Long) stopObj.get("passengers")).intValue());
						int crew = ((Long) stopObj.get("crew") == null ? -1 : ((Long) stopObj.get("crew")).intValue());
						int vehiclesOnBoard = ((Long) stopObj.get("vehicles_on_board") == null ? -1
								: ((Long) stopObj.get("vehicles_on_board")).intValue());
						int vehiclesLeftAtBay = ((Long) stopObj.get("vehicles_left_at_bay") == null ? -1
								: ((Long) stopObj.get("vehicles_left_at_bay")).intValue());

						String areaName = (String) stopObj.get("stop_name");
						String publicAreaName = (String) stopObj.get("public_stop_name");
						String stopRemark = (String) stopObj.get("stop_remark");
						String stopId = (String) stopObj.get("stop_id");

						// Stop cancelled reason
						int stopCancelReason = ((String) stopObj.get("stop_cancel_reason") == null ? -1
								: Integer.parseInt(
										(String) stopObj.get("stop_cancel_reason")));

						// Is stop cancelled
						boolean isStopCancelled = (Boolean) stopObj.get("is_stop_cancelled");

						// Time of arrival, departure and delay
						long scheduledArrival = stopObj.get("scheduled_arrival") == null ? 0
								: sdfHours.parse((String) stopObj.get("scheduled_arrival")).getTime();

						long arrival = stopObj.get("actual_arrival") == null ? 0
								: sdfHours.parse((String) stopObj.get("actual_arrival")).getTime();

						long scheduledDeparture = stopObj.get("scheduled_departure") == null ? 0
								: sdfHours.parse((String) stopObj.get("scheduled_departure")).getTime();

						long departure = stopObj.get("actual_departure") == null ? 0
								: sdfHours.parse((String) stopObj.get("actual_departure")).getTime();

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

						String arrivalDelayReason = "NA";

						String stretchComment = (String) (stopObj.get("stretch_comment") == null ? null
								: stopObj.get("stretch_comment").toString());

						long timeOfRegistration = stopObj.get("time_of_registration") == null ? -1
								: sdfHours.parse((String) stopObj.get("time_of_registration")).getTime();

						// if the number of passengers exceeds 2000
						// there is likely something wrong
						if (passToBay > 2000) {
							passToBay = 0;
						}

						// if trip stop is skipped, delays should be zero
						if ((arrival == 0) && (departure == 0)) {
							// Zero for both actual arrival and actual departure marks a skipped
							// stop, so any reported delays are cleared.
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
					ti.setRunBy(mmsi);
					ti.setStartHour(startHour);
					// getFirst throws on an empty stop list, so a trip without stops is dropped by
					// the inner catch.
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

					if ((((no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation) ti.getTripStops().getFirst()).getDeparture() != 0)
							&& (((no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation) ti.getTripStops().getFirst()).getDeparture() != -1)) {
						// put Trip Information in return map
						l.put(key, ti);
					} else {

						// generate departure from startHour and date

						Calendar cal = Calendar.getInstance();

						cal.setTime(day);

						// The generated departure takes day, whose minute is the log-on minute,
						// then overwrites hour and minute from startHour with seconds cleared.
						int hour = Integer.parseInt(startHour.split(":")[0]);
						int min = Integer.parseInt(startHour.split(":")[1]);

						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, min);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);

						// set departure from the first stop
						((no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation) ti.getTripStops().getFirst()).setDeparture(cal.getTimeInMillis());
						((no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation) ti.getTripStops().getFirst()).setDepartureGenerated(true);

						// Called again because the first stop's departure has just changed.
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

	private String pubTransVesselSettingsETag = null;

	public void configChanged() {

		try {

			String req = "https://" + serverURL + "/ShiplogAPI/ProxyAPI?type=1&mmsi="
					+ Registry.getValueFromRegistry("vesselmmsi");
			// Once an ETag is known it is sent along so the server can tell whether the settings
			// changed.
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

			// Both timeouts are 15 seconds, so a stalled server cannot block this call
			// indefinitely.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);

			connection.connect();

			// Fetch response code. 200 is OK

			int responseCode = connection.getResponseCode();
			// Responses other than 200 leave the stored ETag unchanged.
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

						// Restart is requested only when systemConfigChanged reports a change in
						// the registry system settings.
						StaticFunctions.restartApplication(60000L);

					} else {
						System.out.println("[INFO] " + (new java.util.Date(System.currentTimeMillis())).toString()
								+ " Reg system settings not changed.");

					}
				}
				// set the most recent etag
				if (connection.getHeaderFields().containsKey("ETag")) {
					String etag = ((List) connection.getHeaderFields().get("ETag")).toString();
					// substring 2 to remove extra characters["[, ]"] from etag
					// string
					pubTransVesselSettingsETag = etag.substring(2, etag.length() - 2);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
