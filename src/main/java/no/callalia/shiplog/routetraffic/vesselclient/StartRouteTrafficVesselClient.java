package no.callalia.shiplog.routetraffic.vesselclient;

import com.belvera.mqtt.MQTTConfig;
import com.belvera.mqtt.MQTTEngine;

import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Start of the vessel client. Settings are read from ~/vesselsettings.json, today's trips are read
 * from the server and the main window is shown. With "brokerenable" the client also listens to the
 * vessel's broker topics.
 */
public class StartRouteTrafficVesselClient {

    /**
     * Screen origin of every window the client opens.
     */
    public static int x = 0;
    public static int y = 0;
    /**
     * Set once the main window is showing; broker notifications are ignored until then.
     */
    public static boolean INITIALIZED = false;
    /**
     * 0 = regular theme, 1 = plain colours, 2 = fixed RGB colours (see TripPanelToday.updateThemeColors).
     */
    public static int THEME_MODE = 0;
    /**
     * Background of a selected trip. It must differ from the queue, active, cancelled and stripe
     * colours, since the lists tell a row's state by its colour.
     */
    public static Color SELECTION_COLOR = new Color(51, 153, 255);
    /**
     * Result of the last read of today's trips.
     */
    public static boolean CONNECTED_TO_SERVER = false;

    private static StartRouteTrafficVesselClient theInstance;

    private boolean enableAutoLogon = false;
    private String publicLineNumber;
    private String pattern;

    /**
     * main sets the auto log-on fields on this instance before the window is created.
     */
    public static StartRouteTrafficVesselClient getInstance() {
        if (theInstance == null) {
            theInstance = new StartRouteTrafficVesselClient();
        }
        return theInstance;
    }

    /**
     * Two arguments turn on auto log-on: the public line number and the trip letter of the trip
     * template to select (see ShiplogRouteTrafficVesselClientUI.setAutoMalSelection).
     */
    public static void main(String[] args) {
        // Must come first: every class reads its settings through Registry.
        Registry.setRegistryAsJson();
        // Set before any server call, since every read below goes through this URL.
        ServerConnection.serverURL = Registry.getValueFromRegistry("serverurl");

        // With fewer than two arguments auto log-on stays off. Arguments past the second are
        // ignored.
        if (args.length >= 2) {
            getInstance().enableAutoLogon = true;
            getInstance().publicLineNumber = args[0];
            getInstance().pattern = args[1];
        }

        if (Boolean.parseBoolean(Registry.getValueFromRegistry("brokerenable"))) {
            String user = Registry.getValueFromRegistry("brokeruser");
            String mmsi = Registry.getValueFromRegistry("vesselmmsi");
            String env = Registry.getValueFromRegistry("brokerenv");
            MQTTEngine engine = MQTTEngine.getInstance();
            engine.setUserAndId(user, mmsi, env);
            engine.setConsumer(Consumer.getInstance());
            MQTTConfig config = new MQTTConfig();
            config.setBrokerAddress(Registry.getValueFromRegistry("brokerip"));
            // A missing or non-numeric brokerport throws NumberFormatException here and ends main
            // before any window is shown.
            config.setBrokerPort(Integer.parseInt(Registry.getValueFromRegistry("brokerport")));
            // E.g. env "prod", user "bridge" and MMSI "257123456" give
            // "vesselclient-prod-bridge-257123456".
            config.setId("vesselclient-" + env + "-" + user + "-" + mmsi);
            // The topics Consumer acts on.
            config.setTopicFilter(new String[]{MQTTEngine.TOPIC_DOOR, MQTTEngine.TOPIC_NOTIFICATION, MQTTEngine.TOPIC_WEATHER_AT_LOCATION,
                MQTTEngine.TOPIC_APC_SENSOR, MQTTEngine.TOPIC_INTERNAL_SILENCE_PA, MQTTEngine.TOPIC_INTERNAL_CURRENT_CONNECTION,
                MQTTEngine.TOPIC_INTERNAL_LEFT_QUAY});
            // A failed connection is only logged, and the client then runs without broker
            // notifications.
            if (!engine.configureAndListen(config)) {
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to connect to broker");
            }
        }

        // The dangerous goods descriptions are looked up while today's trips are read: from
        // ~/dg.xml, or from the older ~/dg.txt when there is no dg.xml.
        if (new File(System.getProperty("user.home"), "dg.xml").exists()) {
            ServerConnection.getInstance().generateMapOfGoods();
        } else {
            ServerConnection.getInstance().generateMapOfGoodsLegacy();
        }
        // Read before the window opens so its first list already holds today's trips.
        readTodaysTrips();

        try {
            // invokeAndWait returns only once the window is showing, so INITIALIZED is set after
            // that. An exception here is printed and start-up goes on.
            SwingUtilities.invokeAndWait(() -> {
                ShiplogRouteTrafficVesselClientUI ui = ShiplogRouteTrafficVesselClientUI.getInstance();
                ui.setLocation(x, y);
                ui.setExtendedState(JFrame.MAXIMIZED_BOTH);
                ui.setVisible(true);
                ui.updateTodaysRouteTrafficList();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        INITIALIZED = true;

        // The monthly registrations the reminders check are loaded only by this sync, which
        // retries hourly until the server answers.
        ServerConnection.getInstance().synchronizeVoyageAndTripData(0);

        // Today's trips are read again every 30 seconds, so the list follows the server and
        // recovers by itself after a lost connection. The vessel's settings on the server are
        // checked at the same pace; a change restarts the client.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not the event thread. An exception escaping run ends
                // the Timer and stops every later refresh. The daemon Timer never keeps the JVM
                // alive. The trips are read first so the list update below shows this round's
                // data.
                readTodaysTrips();
                ServerConnection.getInstance().dispatchETA();
                ShiplogRouteTrafficVesselClientUI.getInstance().updateTodaysRouteTrafficList();
                ServerConnection.getInstance().configChanged();
            }
        }, 30000, 30000);
    }

    private static void readTodaysTrips() {
        try {
            // The trips are read only after a successful connect, and disconnect runs either way.
            // Any exception counts as not connected.
            CONNECTED_TO_SERVER = ServerConnection.getInstance().connect() && ServerConnection.getInstance().readTodaysRouteTrafficTrips();
            ServerConnection.getInstance().disconnect();
        } catch (Exception e) {
            CONNECTED_TO_SERVER = false;
            e.printStackTrace();
        }
    }

    /**
     * Run when the vessel leaves the quay: today's trips are read again, and the bridge is told
     * when the vessel has neither an active nor a queued trip.
     */
    public static void checkIfVesselIsActiveOrLoggedOn() {
        readTodaysTrips();
        ShiplogRouteTrafficVesselClientUI.getInstance().updateTodaysRouteTrafficList();
        // Only when the server answered, so an unreachable server never raises the "no active
        // trips" notice.
        if (CONNECTED_TO_SERVER && !ServerConnection.getInstance().isActiveOrQueued()) {
            // InformationFrame is touched only on the event thread. This method does not wait for
            // the notice to show.
            SwingUtilities.invokeLater(() -> {
                InformationFrame.getInstance().setLocation(x, y);
                InformationFrame.getInstance().setTextAndVisible("<html><body><center><h1>Ingen aktive turer</h1><h3>Fartøyet har forlatt kai uten å være logget på en tur. Husk å logge på turene.</h3></center></body></html>", null);
            });
        }
    }

    /**
     * Plays the given sound file, when it exists.
     */
    public static void fireCustomAudioFileInfo(String file) {
        try {
            // A null or missing file only logs a warning. start returns while the clip is still
            // playing.
            if (file != null && new File(file).exists()) {
                Clip clip = AudioSystem.getClip();
                clip.open(AudioSystem.getAudioInputStream(new File(file)));
                clip.start();
            } else {
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Sound file not found: " + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnableAutoLogon() {
        return enableAutoLogon;
    }

    public String getPublicLineNumber() {
        return publicLineNumber;
    }

    public String getPattern() {
        return pattern;
    }
}
