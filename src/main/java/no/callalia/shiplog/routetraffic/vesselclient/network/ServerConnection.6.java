package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformation;
import no.callalia.shiplog.routetraffic.vesselclient.RealTimeRouteInformationHashKey;
import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripStopInformation;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServerConnection implements ProtocolConstants
{
  public static String serverURL   = "software.routeserver.example";
  
  private String       token       = "";
  
  
  private final Vector<RealTimeRouteInformation>  todaysActiveTripList  = new Vector<RealTimeRouteInformation>();
  
  private final HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>> 
                                          sortedAllActiveTrips        = new HashMap<String, HashMap<RealTimeRouteInformationHashKey, RealTimeRouteInformation>>();
  
  private HashMap<String, String>         playMapStatus               = new HashMap<String, String>();
  private HashMap<String, String>         signMapStatus               = new HashMap<String, String>();
   
  
  
  
  
  
  private String userName;
  private String password;

  
  // Compares the cached "regsystem" settings with the ones in the server response;
  // any missing part or parse failure counts as a change.
  private static boolean systemConfigChanged(HttpsURLConnection urlConnection)
  {
    JSONParser parser = new JSONParser();

    try
    {
      Object obj_ = parser.parse(new InputStreamReader(urlConnection.getInputStream()));
      
    	Object obj;
    	String settingsFileAsString = System.getProperty("user.home") + "/vesselsettings.json";
    	
    	File settingsFile = new File(settingsFileAsString);
    	if (settingsFile.exists() == false)
      {
        return true;
      }
    	
    	JSONParser jsonParser = new JSONParser();

      InputStreamReader reader=new InputStreamReader(new FileInputStream(settingsFile),"UTF-8");
      obj = jsonParser.parse(reader);
      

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
       
      // The comparison is on serialised JSON text, so equal settings with a different key order
      // may still count as a change.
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
  
  
  public Vector<TripInformation> readTripsForTomorrow()
  {
    try
    {
		  Vector<TripInformation> theList = new Vector<TripInformation>();
      
		  String favorite = Registry.getValueFromLocalRegistry("favorite");                 //Fetch favorite line pref.
		  String service = Registry.getValueFromLocalRegistry("service");                 //Fetch service pref.
      
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      Calendar cal = Calendar.getInstance();

      // Tomorrow is the local calendar date plus one day, formatted as yyyy-MM-dd.
      cal.add(Calendar.DAY_OF_YEAR, 1);
      
      String requestURL = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?date=" + format.format(new Date(cal.getTimeInMillis())) + "&service=" + URLEncoder.encode(service, "ISO-8859-1");
  
  		// The literal "NA" means no favourite line, so the line filter is left off the request.
  		if (!favorite.equals("NA"))
  		{
        requestURL = "https://" + serverURL + "/ShiplogAPI/GetPublicTrasportationTrips?date=" + format.format(new Date(cal.getTimeInMillis())) + "&service=" + URLEncoder.encode(service, "ISO-8859-1") + "&line=" + favorite;      
  		}

  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            
			URL url = new URL(requestURL);

			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

			// A stored token is sent as a Bearer header; while it is empty, Basic credentials
			// built from the user name and password are sent instead.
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
      
			urlConnection.setReadTimeout(20000);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
      
			int code = urlConnection.getResponseCode();
      // Any status other than 200 yields an empty list rather than null; null is returned only
      // when an exception is thrown.
      if (code == 200)
			{            
			  boolean usGZip = false;
		          
      	Map<String, List<String>> map = urlConnection.getHeaderFields();
        for(Map.Entry<String, List<String>> entry : map.entrySet()) 
        {
          if (entry.getKey() != null)
          {
            // Header names are matched by substring and gzip by an exact element of the value
            // list, so a value like "gzip, deflate" in one string is not recognised.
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

        // The body is read as ISO-8859-1, matching the encoding used for the service parameter in
        // the request.
        InputStreamReader reader = new InputStreamReader(usGZip ? new GZIPInputStream(urlConnection.getInputStream()) : urlConnection.getInputStream(), "ISO-8859-1");

        
				JSONObject top = (JSONObject) jsonParser.parse(reader);
            
				JSONArray trips = (JSONArray) top.get("trips");

				for (int i = 0; i < trips.size(); i++)
				{ 
					JSONObject tripObject = (JSONObject) trips.get(i);
 
					String serviceName = (String) tripObject.get("service_name");

					// A trip id must have at least five dash-separated integer fields, read in the
					// order admin code, run, line, trip, direction; for "12-3-45-6-1" that gives
					// admin 12, run 3, line 45, trip 6, direction 1. Fewer fields or a non-number
					// ends the whole read with null.
					String[] idOfTrip = ((String)tripObject.get("id")).split("-");
					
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
						
						// A missing arrival or departure time becomes 0 rather than failing;
						// present times must be in the form "yyyy-MM-dd'T'HH:mm" in the local time
						// zone.
						long scheduledArrival = stopObj.get("scheduled_arrival") == null 
								? 0 : (long) sdf.parse((String) stopObj.get("scheduled_arrival")).getTime();
						long scheduledDeparture = stopObj.get("scheduled_departure") == null 
								? 0 : (long) sdf.parse((String) stopObj.get("scheduled_departure")).getTime();

						TripStopInformation tsi = new TripStopInformation(stopName, scheduledArrival, scheduledDeparture);
						tsi.setPublicAreaName(publicStopName);
						listOfStops.add(tsi);
					}

					TripInformation ti = new TripInformation(userName, serviceName, adminCode, runNo, lineNo, direction, tripNo);
					ti.setPublicLineNumber(publicLineNumber.trim());
					
					ti.setCanceledByUser(isCancelled);
					ti.setTripStops(listOfStops);
					// The trip departure is taken from the first stop, so a trip with an empty
					// stop list throws and the whole read returns null.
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
          TripStopInformation tsi = (TripStopInformation) ti.getTripStops().get(j);
          
          // An ETA of -1 marks a stop without an estimate and is left out of the ETA map.
          if (tsi.getEta() != -1)
          {
            // The stop index is part of the key so a stop visited twice on one trip keeps both
            // ETAs, as in "3#" followed by the area name.
            String etaKey = j + "#" + tsi.getAreaName();
            etaMap.put(etaKey, tsi.getEta());
          }
          
          rtsl.put(j, tsi);
        }
        
        RealTimeRouteInformation rri = new RealTimeRouteInformation(userName, ti.getServiceName(), ti.isQueuedBy(), ti.getAdminCode() + "", ti.getRunNo() + "", ti.getLineNo() + "", ti.getDirection() + "", ti.getTripNo() + "");
        
        rri.setRealTimeStopInformation(rtsl);
        rri.setOld(ti.isOld());
        rri.setDescription(ti.toString());
        
        list.add(rri);
        rri.setTrip(ti);
        rri.setEtaList(etaMap);
        
        // The vessel's own entry is found by comparing the trip's queuing id with the stored
        // "vesselmmsi" value; a missing or non-numeric value makes parseInt throw, and nothing
        // here catches it.
        if (ti.isQueuedBy() == Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")))
        {
          ownVesselIsInActiveList = true;
        }
      }
    }
    
    
    // The public shouldUpdate flag is raised only when the vessel's own presence in the active
    // list flips between calls, not on every rebuild; it is never reset here.
    if (ownVesselIsInActiveList != preContainsActive)
    {
      shouldUpdate = true;
    }
    preContainsActive = ownVesselIsInActiveList;
    
  
    // The active list is swapped in only after the full replacement list is built, so a failure
    // while building leaves the previous contents in place.
    todaysActiveTripList.clear();
    todaysActiveTripList.addAll(list);
    
    // The per-service index is rebuilt from scratch each call, so trips that stopped being active
    // also disappear from it.
    sortedAllActiveTrips.clear();
    
    for (int j = 0; j < todaysActiveTripList.size(); j++)
    {
      RealTimeRouteInformation rri = todaysActiveTripList.get(j);
      
      String serviceName = rri.getServiceName();
      
      RealTimeRouteInformationHashKey key = new RealTimeRouteInformationHashKey(serviceName, rri.getAdminCode(), rri.getLineNo(), rri.getRunNo(), rri.getTripNo());
      
      // Trips are grouped first by service name and then by a key of service, admin code, line,
      // run and trip number; two trips with equal keys keep only the later one.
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
  
  

  private ArrayList<TripStopInformation>        etaList                 = new ArrayList<TripStopInformation>();
 
  public static boolean shouldUpdate = false;
  
  private boolean preContainsActive = false; 
  
  private final Vector<TripInformation>         todaysTripList          = new Vector<TripInformation>();
  

  
  
  


}
