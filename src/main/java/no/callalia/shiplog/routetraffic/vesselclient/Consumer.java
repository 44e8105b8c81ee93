/*
 * Receives broker messages through the MQTTConsumer callbacks, acting on doors, connections,
 * silence-PA, quay departure, weather, notifications and APC sensors, and ignoring the rest. Two
 * registry flags, read once when the single instance is built, decide whether door states and the
 * internal connection and silence-PA messages are used. Weather reports are grouped per area in a
 * concurrent map of lists, filled by the callback and pruned by a background thread that the first
 * report starts. Swing frames are updated through the event thread, and other classes read the
 * retained values through the getters.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import com.belvera.mqtt.MQTTConsumer;
import com.belvera.mqtt.entities.APCSensor;
import com.belvera.mqtt.entities.AssignmentAttempt;
import com.belvera.mqtt.entities.AssignmentAttemptRejection;
import com.belvera.mqtt.entities.CurrentDestinationDisplay;
import com.belvera.mqtt.entities.CurrentVehicleJourneyDetails;
import com.belvera.mqtt.entities.CurrentVehicleJourneyExpectedCall;
import com.belvera.mqtt.entities.DPIArriving;
import com.belvera.mqtt.entities.DPIETA;
import com.belvera.mqtt.entities.DPIJourney;
import com.belvera.mqtt.entities.DPINextStop;
import com.belvera.mqtt.entities.DPIPA;
import com.belvera.mqtt.entities.DeviationInformation;
import com.belvera.mqtt.entities.Door;
import com.belvera.mqtt.entities.EIAudio;
import com.belvera.mqtt.entities.ExternalDisplay;
import com.belvera.mqtt.entities.ExternalTripMeta;
import com.belvera.mqtt.entities.InternalCurrentConnection;
import com.belvera.mqtt.entities.InternalLastVisitedManueverZone;
import com.belvera.mqtt.entities.InternalLastVisitedPassengerZone;
import com.belvera.mqtt.entities.InternalLeftQuay;
import com.belvera.mqtt.entities.InternalPlayAudio;
import com.belvera.mqtt.entities.InternalPlayVideo;
import com.belvera.mqtt.entities.InternalSilencePA;
import com.belvera.mqtt.entities.InternalVesselStatic;
import com.belvera.mqtt.entities.InternalWarningDangerZone;
import com.belvera.mqtt.entities.InternalWarningTrase;
import com.belvera.mqtt.entities.Location;
import com.belvera.mqtt.entities.Notification;
import com.belvera.mqtt.entities.SignOff;
import com.belvera.mqtt.entities.SignOn;
import com.belvera.mqtt.entities.WeatherAtLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import no.callalia.shiplog.routetraffic.vesselclient.entities.AtonListElement;

/**
 * Single shared receiver whose state is read by the UI frames through its getters.
 */
public class Consumer implements MQTTConsumer {

  private static Consumer theInstance;

  /**
   * Stays false unless the registry holds "brokerreadgatestate" with a value that
   * Boolean.parseBoolean reads as true, in any letter case.
   */
  private boolean enableReadGateState = false;
  /**
   * Gates both the connection and the silence-PA callbacks, and is set from the
   * "brokerreadcurrentconnection" registry key.
   */
  private boolean enableReadInternal = false;
  /**
   * Holds "NA" rather than an empty string when there are no connections to show.
   */
  private String currentConnections = "NA";
  
  /**
   * Null until the first silence-PA message arrives while enableReadInternal is on.
   */
  private InternalSilencePA retainedSilencePA;
  
  /**
   * Stored whatever the flags are, and null until the first sensor message.
   */
  private APCSensor retainedAPCSensor;

  /**
   * Creates the instance on the first call, which is also when the registry flags are read.
   */
  public static Consumer getInstance() {
    if (theInstance == null) {
      theInstance = new Consumer();
    }
    return theInstance;
  }

  private Consumer() {
    if (Registry.isKeyStoredInRegistry("brokerreadgatestate")) {
      enableReadGateState =
              Boolean.parseBoolean(Registry.getValueFromRegistry("brokerreadgatestate"));
    }
    if (Registry.isKeyStoredInRegistry("brokerreadcurrentconnection")) {
      enableReadInternal =
              Boolean.parseBoolean(Registry.getValueFromRegistry("brokerreadcurrentconnection"));
    }
  }

  @Override
  public void locationReceived(Location location) {
  }

  @Override
  public void doorStateReceived(Door door) {
    if (enableReadGateState) {
      // An open door maps to 0 and a closed one to 1.
      ShiplogRouteTrafficVesselClientUI.getInstance().setGateState(door.isOpen() ? 0 : 1);
    }
  }

  @Override
  public void currentDestinationDisplayReceived(CurrentDestinationDisplay destinationDisplay) {
  }

  @Override
  public void currentConnectionReceived(InternalCurrentConnection connection) {
    if (enableReadInternal) {
      StringBuilder sb = new StringBuilder();
      // Only lists with exactly two entries count, and their second entry is taken as the text.
      // For example, lists ["a","X"] and ["b","Y"] give "X#Y", in the order the map's key set
      // iterates.
      for (String key : connection.getConnections().keySet()) {
        ArrayList<Object> list = connection.getConnections().get(key);
        if (list.size() == 2) {
          if (sb.length() != 0)
            sb.append("#");
          sb.append((String) list.get(1));

        }
      }
      currentConnections = sb.toString();
      // When no list had two entries, the result falls back to "NA".
      if (currentConnections.isEmpty())
        currentConnections = "NA";
    }
  }

  @Override
  public void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone zone) {
  }

  /**
   * @return the currentConnections
   */
  public String getCurrentConnections() {
    return currentConnections;
  }

  @Override
  public void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone passengerZone) {
  }

  @Override
  public void silencePAReceived(InternalSilencePA silencePA) {
    if (enableReadInternal) {
      retainedSilencePA = silencePA;
      // The frame is told only after the field is set, so its read through getRetainedSilencePA
      // sees the new message.
      ExitSystemFrame.getInstance().updateSilencePA();
    }  
  }

  /**
   * @return the retainedSilencePA
   */
  public InternalSilencePA getRetainedSilencePA() {
    return retainedSilencePA;
  }

  @Override
  public void playAudioReceived(InternalPlayAudio audio) {
  }

  @Override
  public void leftQuayReceived(InternalLeftQuay leftQuay) {
    // Leaving a quay triggers a fresh check of whether the vessel is active or logged on.
    StartRouteTrafficVesselClient.checkIfVesselIsActiveOrLoggedOn();
  }

  /**
   * Every 60 seconds it drops each area whose newest report has a timestamp more than 600000 ms
   * (ten minutes) old. For example, an area last reported at 12:00:00 goes at the first sweep
   * after 12:10:00. The loop never ends; an interrupt is only printed and the sweep goes on.
   */
  private void startCleanUpThread() {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(60000);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          // Areas are collected first and removed after the scan, so the map is not changed during
          // iteration.
          Iterator it = weatherReports.keySet().iterator();
          ArrayList<String> removeList = new ArrayList<>();
          while (it.hasNext()) {
            String area = (String) it.next();
            LinkedList<WeatherAtLocation> list = weatherReports.get(area);
            WeatherAtLocation lastUpdate;
            // Lock the list so that getLast does not run while the callback is adding to it.
            synchronized (list) {
              lastUpdate = list.getLast();
            }
            long time = lastUpdate.getTimestamp();
            long delta = System.currentTimeMillis() - time;
            if (delta > 600000)
              removeList.add(area);
          }
          for (String remove : removeList) {
            weatherReports.remove(remove);
          }
          // The station list is refreshed on the event thread only when at least one area was
          // removed.
          if (!removeList.isEmpty())
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                AvailableWeatherStationsFrame.getInstance().updateList();
              }
            });
        }
      }
    };
    Thread thread = new Thread(run);
    thread.start();
  }

  /**
   * Maps an area to its reports in arrival order, newest last. Each list is guarded by its own
   * monitor.
   */
  private ConcurrentHashMap<String, LinkedList<WeatherAtLocation>> weatherReports =
          new ConcurrentHashMap<>();
  /**
   * Maps an area to the name from the first report seen for it, and later reports do not replace
   * it.
   */
  private ConcurrentHashMap<String, AtonListElement> atonMapper =
          new ConcurrentHashMap<>();

  /**
   * Makes the cleanup thread start with the first report and not again.
   */
  private boolean firstWeatherUpdateReceived = false;

  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  @Override
  public void weatherAtLocationReceived(WeatherAtLocation weather) {
    if (!firstWeatherUpdateReceived) {
      firstWeatherUpdateReceived = true;
      startCleanUpThread();
    }
    boolean updateAvailableStationList = false;
    String value = weather.getArea();
    long time = System.currentTimeMillis();
    // The received message's timestamp is overwritten with the local receive time, which the
    // cleanup sweep then ages against.
    weather.setTimestamp(time);
    long delta = System.currentTimeMillis() - time;
    if (delta < 600000) {
      if (!atonMapper.containsKey(value)) {
        atonMapper.put(value, new AtonListElement(weather.getAtonName(), value));
      }
      // The area's list is read once, so a removal by the cleanup thread in between cannot leave
      // a null list. The broker thread adds to it, and the cleanup thread and the weather frame
      // read it, each while holding the list.
      LinkedList<WeatherAtLocation> reports = weatherReports.get(value);
      if (reports != null) {
        synchronized (reports) {
          reports.add(weather);
        }

      } else {
        // The first report for an area creates its list and marks the station list for refresh.
        LinkedList list = new LinkedList();
        list.add(weather);
        weatherReports.put(value, list);
        updateAvailableStationList = true;
      }
      // The weather frame is pushed new data only when it is showing this area. The area's list is
      // looked up again when the task runs on the event thread.
      if ((WeatherInformationFrame.getInstance().getBay() != null) && value.equals(WeatherInformationFrame.getInstance().getBay()))
        SwingUtilities.invokeLater(() ->
        {
                WeatherInformationFrame.getInstance().setDataFromBroker(weatherReports.get(WeatherInformationFrame.getInstance().getBay()));
        });
      if (updateAvailableStationList)
        SwingUtilities.invokeLater(() ->
        {
                AvailableWeatherStationsFrame.getInstance().updateList();
        });
    }
  }

  /**
   * Returns the live map, so callers see later additions.
   */
  public ConcurrentHashMap<String, AtonListElement> getAtonMapper() {
    return atonMapper;
  }

  /**
   * Returns the live map. Callers that read a list should hold that list while doing so, as the
   * cleanup thread does.
   */
  public ConcurrentHashMap<String, LinkedList<WeatherAtLocation>> getWeatherReports() {
    return weatherReports;
  }

  @Override
  public void notificationReceived(final Notification notification) {
    // Notifications that arrive before the client is initialized are dropped.
    if (StartRouteTrafficVesselClient.INITIALIZED)
      try {
        // invokeAndWait blocks the broker thread until the frame is shown. Any failure, including
        // an interrupt, is only printed.
        SwingUtilities.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            MADTMessageFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            MADTMessageFrame.getInstance().setNotification(notification);
            MADTMessageFrame.getInstance().setExtendedState(JFrame.MAXIMIZED_BOTH);
            MADTMessageFrame.getInstance().setVisible(true);
          }
        });
      } catch (Exception ex) {
        ex.printStackTrace();
      }

  }

  @Override
  public void signOnReceived(SignOn signOn) {
  }

  @Override
  public void signOffReceived(SignOff signOff) {
  }

  @Override
  public void playVideoReceived(InternalPlayVideo video) {
  }

  @Override
  public void vesselStaticReceived(InternalVesselStatic vesselStatic) {
  }

  @Override
  public void assignmentAttemptReceived(AssignmentAttempt assignmentAttempt) {
  }

  @Override
  public void assignmentAttemptRejectionReceived(AssignmentAttemptRejection rejection, String topic) {
  }

  @Override
  public void externalTripMetaReceived(ExternalTripMeta tripMeta) {
  }

  @Override
  public void dpiArriving(DPIArriving arriving) {
  }

  @Override
  public void eiAudio(EIAudio audio) {
  }

  @Override
  public void dpiETA(DPIETA eta) {
  }

  @Override
  public void dpiJourney(DPIJourney journey) {
  }

  @Override
  public void dpiNextStop(DPINextStop nextStop) {
  }

  @Override
  public void dpiPA(DPIPA pa) {
  }

  @Override
  public void externalDisplay(ExternalDisplay display) {
  }

  @Override
  public void deviationInformation(DeviationInformation information) {
  }

  @Override
  public void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails details) {
  }

  @Override
  public void emptyPayloadReceived(String topic) {
  }

  @Override
  public void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall expectedCall) {
  }

  @Override
  public void warningTrase(InternalWarningTrase warning) {
  }

  @Override
  public void warningDangerZone(InternalWarningDangerZone dangerZone) {
  }

  @Override
  public void apcSensor(APCSensor sensor) {
    retainedAPCSensor = sensor;
  }

  /**
   * @return the retainedAPCSensor
   */
  public APCSensor getRetainedAPCSensor() {
    return retainedAPCSensor;
  }

}
