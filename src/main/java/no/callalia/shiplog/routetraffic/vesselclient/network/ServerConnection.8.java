package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import no.callalia.shiplog.routetraffic.vesselclient.ETAObject;
import no.callalia.shiplog.routetraffic.vesselclient.FuelRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.LubricationOilRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.MooringRepairMonthRegistration;
import no.callalia.shiplog.routetraffic.vesselclient.ProtocolConstants;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformation;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.StartRouteTrafficVesselClient;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.ProductionHours;

/**
 * Keeps the vessel's fuel, lubrication oil, production hours and mooring/repair registrations in
 * memory and in files under user.home/shiplog/registration, and sends trip activation, ETA and
 * registration requests from this vessel.
 */
public class ServerConnection implements ProtocolConstants{

	/**
	 * The stored reference to the registered bunkering magnitudes of lubrication oil.
	 */
	private final ArrayList<LubricationOilRegistration> registeredBunkeringLubricationOilMap = new ArrayList<LubricationOilRegistration>();

	/**
	 * The stored reference to the registered level magnitudes of lubrication oil.
	 */
	private final ArrayList<LubricationOilRegistration> registeredLevelLubricationOilMap = new ArrayList<LubricationOilRegistration>();
	
	/**
	 * The stored reference to the registered bunkering magnitudes of fuel.
	 */
	private final ArrayList<FuelRegistration> registeredBunkeringFuelMap = new ArrayList<FuelRegistration>();

	/**
	 * The stored reference to the registered level magnitudes of fuel.
	 */
	private final ArrayList<FuelRegistration> registeredLevelFuelMap = new ArrayList<FuelRegistration>();
	
	/**
	 * The trip list of today.
	 */
	private final Vector<TripInformation> todaysTripList = new Vector<TripInformation>();

	/**
	 * The real time trip list of today.
	 */
	private final Vector<RealTimeRouteInformation> todaysActiveTripList = new Vector<RealTimeRouteInformation>();
	
	/**
	 * The reference to registrations regarding scheduled mooring, and repair days per month.
	 */
	private final HashMap<Long, MooringRepairMonthRegistration> mooringRepairMap = new HashMap<Long, MooringRepairMonthRegistration>();
	
	/**
	 * The stored reference to the registered production hours.
	 */
	private final HashMap<Long, ProductionHours> productionHoursMap = new HashMap<Long, ProductionHours>();
	
	/**
	 * Keeping track of play sound files before departure of all stops.
	 */
	private HashMap<String, String> playMapStatus = new HashMap<String, String>();
	
	/**
	 * Plays the configured sound file once per stop when the configured number of minutes before departure is reached.
	 */
	private void checkBeforeDeparture() {
		// Does nothing unless the registry flag is present and parses as true. Any other value,
		// including a missing key, turns the feature off.
		if (Registry.isKeyStoredInRegistry("playsoundfilebeforedeparture") && Boolean.parseBoolean(Registry.getValueFromRegistry("playsoundfilebeforedeparture"))) {
			
			// First, we iterate through all real time trips;
			for (RealTimeRouteInformation rri : todaysActiveTripList) {
				// Only trips run by this vessel's MMSI are checked. A "vesselmmsi" value that is
				// not a number throws NumberFormatException out of this method.
				if (rri.getMmsi() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
				
					// Then all real time stops for the given trip;
					Iterator stopIterator = rri.getRealTimeStopInformation().keySet().iterator();
					while (stopIterator.hasNext()) {
						
						// The real-time stop map is keyed by stop index. The same index is used
						// below to look up the planned stop in the matching trip's stop list.
						int index = (Integer)stopIterator.next();
						TripStopInformation ts = (TripStopInformation)rri.getRealTimeStopInformation().get(index);
						
						//We need to fetch the trip stop from the corresponding trip to find the departure time for the given trip stop.
						
						TripInformation current = null;
						// The scheduled trip is found by comparing all seven identifying fields.
						// The real-time side holds most of them as strings, so they are parsed
						// first. If several trips match, the last one in the list is used. If none
						// matches, current stays null and nothing is played for this stop.
						for (TripInformation ti : todaysTripList) {
							if (ti.getAdminCode() == Integer.parseInt(rri.getAdminCode()) && ti.getNameOfOwner().equals(rri.getNameOfOwner()) && ti.getServiceName().equals(rri.getServiceName()) && ti.getDirection() == Integer.parseInt(rri.getDirection()) && Integer.parseInt(rri.getRunNo()) == ti.getRunNo() && Integer.parseInt(rri.getLineNo()) == ti.getLineNo() && ti.getTripNo() == Integer.parseInt(rri.getTripNo())) {
								current = ti;
							}
						}
						
						// A stop qualifies while the vessel is at it, meaning it has arrived but
						// not left. The first stop (index 0) also qualifies before the vessel has
						// left, even though no arrival is recorded there.
						if (ts.isHasArrived() && !ts.isHasLeft() || (index == 0 && !ts.isHasLeft())) {
							
							// This key identifies one stop of one trip. Once it is in
							// playMapStatus the sound is never played again for that stop during
							// this object's lifetime.
							final String key = rri.getServiceName() + "#" + rri.getNameOfOwner() + "#" + rri.getAdminCode() + "#" + rri.getDirection() + "#" + rri.getLineNo() + "#" + rri.getRunNo() + "#" + rri.getTripNo() + "#" + index;
							
							if (!playMapStatus.containsKey(key) && current != null) {
								TripStopInformation ts_ = (TripStopInformation)current.getTripStops().get(index);
								// The last stop is skipped because the vessel does not depart from
								// it.
								if (index < current.getTripStops().size()-1) {
									int minutes = Integer.parseInt(Registry.getValueFromRegistry("playsoundfileminutesbeforedeparture"));
									// This is the moment the sound becomes due. For example, with
									// 5 minutes configured, the offset is 5 * 60 * 1000 = 300000
									// ms before the planned departure. The cast to long keeps the
									// multiplication from overflowing int for large minute values.
									long dep = ts_.getDeparture() - ((long)minutes)*60L*1000L;
									// The sound plays on the first check after the due moment,
									// even if departure has already passed. The key is recorded
									// only after playing, so a stop is never marked as played
									// before its sound is fired.
									if (System.currentTimeMillis() > dep) {
										String sFile = Registry.getValueFromRegistry("soundfiletoplaybeforedeparture");
										System.out.println("Playing file " + sFile + " before departure from " + ts_.getAreaName() + ". Departure is " + new Date(ts_.getDeparture()) + ", and time before is set to " + new Date(dep) + ". Time now is " + new Date(System.currentTimeMillis()));
										StartRouteTrafficVesselClient.fireCustomAudioFileInfo(sFile);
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
			// Message format: "ETA_DATA", then, if ETAs exist, "¤" followed by "bay=eta#" pairs.
			// Example: "ETA_DATA¤A=5#B=12#". If no trip of this vessel exists, the bare "ETA_DATA"
			// is still sent.
			if (Registry.isKeyStoredInRegistry("eta") && Boolean.parseBoolean(Registry.getValueFromRegistry("eta"))) {
				StringBuilder sb = new StringBuilder();
				sb.append("ETA_DATA");
				for (RealTimeRouteInformation rri : todaysActiveTripList) {
					if (rri.getMmsi() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))) {
						HashMap<String,Integer> etaMap = rri.getEtaList();
						if (!etaMap.isEmpty()) {
							sb.append("¤");
							Iterator it = etaMap.keySet().iterator();
							ArrayList<ETAObject> list = new ArrayList<ETAObject>();
							while (it.hasNext()) {
								String temp = (String)it.next();
								// ETA map keys are expected to hold the bay name in the second
								// "#"-separated field. A key without "#" throws, and the catch
								// below drops the whole dispatch. The " Fergekai" suffix is
								// stripped from bay names.
								String bay = temp.split("#")[1].replace(" Fergekai", "");
								int eta = etaMap.get(temp).intValue();
								ETAObject obj = new ETAObject(bay, eta);
								list.add(obj);
							}
							// Pairs are sent in the order defined by ETAObject's compareTo.
							Collections.sort(list);
							for (int i = 0; i < list.size(); i++) {
								ETAObject obj = (ETAObject)list.get(i);
								sb.append(obj.getBay() + "=" + obj.getEta() + "#");
							}
						}
						// Only the first trip belonging to this vessel is reported.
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
		// An empty list counts as success, and no request is sent.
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
				String concat = serviceName + "&" + adminCode + "&" + runNo + "&" + lineNo + "&" + direction + "&" + tripNo;
				if (i != list.size()-1) {
					concat = concat + "¤";
				}
				sb.append(concat);
			}
			// Request format: "1067#<mmsi>#" followed by one
			// "service&admin&run&line&direction&trip" entry per trip, separated by "¤" with no
			// trailing separator. Example: "1067#123#S&1&2&3&0&4¤S&1&2&3&1&5".
			String req = "1067#" + mmsi + "#" + sb.toString();
			System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + ": Activating trips");
			String status = getWebServiceData(req);
			System.out.println(status);
			// Success depends only on the first "#"-separated field of the reply being exactly
			// "OK".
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
		this.registeredBunkeringLubricationOilMap.clear();
		// One year is taken as 365 days: 365 * 24 * 3600 * 1000 = 31536000000 ms. Files dated at
		// or before now minus this are deleted from disk instead of being loaded.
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
					// File names must be "yyyy-MM-dd.txt". A file that fails to parse, or that has
					// a non-numeric first line, throws into the outer catch. That stops loading
					// the remaining files, but what was loaded so far is kept and still sorted.
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						int amount = Integer.parseInt(reader.readLine());
						reader.close();
						// A zero amount is kept on disk but left out of the list.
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
		Collections.sort(this.registeredBunkeringLubricationOilMap);
	}
	
	/**
	 * Reads the level lubrication oil from local file storage.
	 * Deletes any registrations prior to one year ago.
	 */
	private void readRegisteredLevelLubricationOilFromFile() {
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
					
					// Fuel file names are "yyyy-MM-dd_<type>.txt", so only the part before "_" is
					// the date. This lets several fuel types be stored on the same day.
					theDate = theDate.split("_")[0];
					
					Date date = format.parse(theDate);
					if (date.getTime() > deleteAfter) {
						BufferedReader reader = new BufferedReader(new FileReader(aFile));
						String data = reader.readLine();
						// The file line is "amount#type". A line without "#" throws into the outer
						// catch and stops the directory scan.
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
		this.productionHoursMap.clear();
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
						
						// Entries with id "0000" are stored but never counted as production days.
						if (!id.equals("0000")) {
							try {
								// Formatting to "MMMM yyyy" and parsing back gives the first
								// instant of that month. All dates in a month therefore share one
								// key. Example: 2020-03-17 maps to 1 March 2020 00:00.
								Long d = monthFormat.parse(monthFormat.format(new Date(date.getTime()))).getTime();
								double hours = value;
								if (hours > 0) {
									// tempMap makes each date count at most one production day per
									// call, and only when its hours are positive. The totals go
									// into getProductionDaysPerMonth() and are added to, never
									// cleared here, so calling this method again increases them.
									if (!tempMap.containsKey(date.getTime())) {
										tempMap.put(date.getTime(), date.getTime());
										int days = 1;
										if (getProductionDaysPerMonth().containsKey(d)) {
											days += getProductionDaysPerMonth().get(d);
										}
										getProductionDaysPerMonth().put(d, days);
									}
								} else {
									System.out.println("Hours for date " + new Date(date.getTime()) + ": " + value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						reader.close();
						// Every unexpired file is stored regardless of id or hours. A later file
						// with the same date replaces an earlier one.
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
		// Mooring files are never deleted by age.
		this.mooringRepairMap.clear();
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair");
			if (malDir.exists()) {
				File[] files = malDir.listFiles();
				for (File aFile : files) {
					String theDate = aFile.getName();
					theDate = theDate.replace(".txt", "");
					
					// File names must be "MMMM yyyy.txt" in the default locale. The map key is the
					// start of that month.
					Date date = format.parse(theDate);
					
					BufferedReader reader = new BufferedReader(new FileReader(aFile));
					String data = reader.readLine();
					int daysMoored = Integer.parseInt(data.split("#")[0]);
					int daysRepaired = Integer.parseInt(data.split("#")[1]);
					
					reader.close();
					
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
		// The live list is returned, so callers see later reloads and registrations and can change
		// the stored list.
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
		if (this.mooringRepairMap.containsKey(date)) {
			return this.mooringRepairMap.get(date);
		} else {
			// A new (-1, -1) object is returned when the month has no entry. This signals "nothing
			// registered", and the map is left unchanged.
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
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
			// The file name uses the month and year in the default locale, so it matches the
			// format readMooringRepairFromFile parses. A second registration in the same month
			// overwrites the file.
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/mooringrepair/" + format.format(new Date(date)) + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + moored + "#" + repair);
			osw.close();
			
			MooringRepairMonthRegistration current = new MooringRepairMonthRegistration(moored,repair);
			
			// The in-memory key is the date argument exactly as passed. readMooringRepairFromFile
			// keys by the start of the month instead.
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
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// One file per day: registering again on the same day overwrites the file. The list
			// entry for that day is updated in place to match.
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/lubricationoil/bunkering/" + format.format(new Date(date)) + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + amount);
			osw.close();
			
			LubricationOilRegistration current = new LubricationOilRegistration(new Date(date), amount);
			//We must determine whether we need to add a new registration or just replace the existing one on the same date.
			boolean foundRegistrationOnSameDay = false;
			for (LubricationOilRegistration reg : this.registeredBunkeringLubricationOilMap) {
				// Dates are compared with equals, so only registrations with the same millisecond
				// value are treated as the same day.
				if (reg.getDate().equals(current.getDate())) {
					reg.setAmount(current.getAmount());
					foundRegistrationOnSameDay = true;
					break;
				}
			}
			//If we did not find a registration on same day; add current.
			if (!foundRegistrationOnSameDay) {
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
		final String data = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")) + "#" + amount + "#" + date + "#" + regdate;
		final StringBuilder result = new StringBuilder();
		// Success means HTTP status 200 only. The response text written to result is ignored.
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
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		// Calendar.MONTH is zero-based, so January is sent as 0. The month and year use the
		// default time zone.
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
				// A level of zero removes that day's entry from the list, while the file still
				// holds "0". On reload the zero is skipped, so both views agree.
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
				// Removing by index is done after the loop, because changing the list while
				// iterating it would throw ConcurrentModificationException.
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
		try {
			File malDir = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering");
			if (!malDir.exists()) {
				malDir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The type is part of the file name, so each fuel type has its own file per day.
			// Registering the same type again on the same day overwrites that file.
			File file = new File(System.getProperty("user.home") + "/shiplog/registration/fuel/bunkering/" + format.format(new Date(date)) +"_" + type + ".txt");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1");
			osw.write("" + amount + "#" + type);
			osw.close();
			
			FuelRegistration current = new FuelRegistration(new Date(date), amount, type,new Date(date));
			//We must determine whether we need to add a new registration or just replace the existing one on the same date with the same type, or not.
			boolean foundRegistrationOnSameDay = false;
			for (FuelRegistration reg : this.registeredBunkeringFuelMap) {
				// An existing entry is replaced only when both date and type match. A different
				// type on the same day is added as a separate entry.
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
	
}
