package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import no.callalia.shiplog.routetraffic.vesselclient.Registry;
import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.TripItem;
import no.callalia.shiplog.routetraffic.vesselclient.TripPanelToday;

/**
 * Outgoing queue of the passenger, crew and car counts registered for a stop (packet 1073). A count
 * stays in the queue under the key of its stop until the server has accepted it, and a background
 * timer resends what is left every few seconds. The trip list marks a count that is still queued.
 */
public class DataPassengerUpdateContext {

    private static DataPassengerUpdateContext theInstance = null;
    /**
     * Time between two attempts to send the queue.
     */
    private static final long RETRY_INTERVAL = 5000;
    /**
     * The timer thread iterates and removes entries while other threads put new ones.
     * ConcurrentHashMap lets this happen without a ConcurrentModificationException. Keying by stop
     * keeps at most one count per stop.
     */
    private final Map<String, PassengerUpdate> outgoingQueue = new ConcurrentHashMap<>();

    /**
     * The first call builds the instance and starts its timer. The method is synchronized so that
     * two threads cannot start two timers.
     */
    public static synchronized DataPassengerUpdateContext getInstance() {
        if (theInstance == null) {
            theInstance = new DataPassengerUpdateContext();
        }
        return theInstance;
    }

    private DataPassengerUpdateContext() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendQueue();
            }
        };
        // The timer is a daemon, so it does not keep the JVM running. The first attempt comes 5 s
        // after creation, and each later run is 5 s after the previous one started. All runs share
        // one thread, so they never overlap.
        new Timer("DataPassengerUpdateContext", true).schedule(task, RETRY_INTERVAL, RETRY_INTERVAL);
    }

    /**
     * Queues the counts of one stop of a trip for this vessel. The key is the one the trip list
     * uses for the stop: admin code, line, direction, run, trip and stop number joined by "-".
     * A newer count for the same stop replaces one that is still waiting.
     */
    public void addDataPacketToQueue(String key, TripInformation trip, int stopNumber, int numberOfPassengers, int numberOfCarsLeftAtBay, int numberOfCrew, int numberOfCarsOnboard) {
        // The MMSI is read when the count is queued, not when it is sent. A missing or non-numeric
        // registry value makes parseInt throw, and then nothing is queued.
        int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
        outgoingQueue.put(key, new PassengerUpdate(trip, mmsi, stopNumber, numberOfPassengers, numberOfCarsLeftAtBay, numberOfCrew, numberOfCarsOnboard));
    }

    /**
     * Tells whether the count of the stop with the given key is still waiting to be accepted by the
     * server.
     */
    public boolean isKeyInOutgoingQueue(String key) {
        return outgoingQueue.containsKey(key);
    }

    /**
     * Sends every queued count once. A count leaves the queue when the server answers OK, unless a
     * newer count for the same stop was queued meanwhile.
     */
    private void sendQueue() {
        for (Map.Entry<String, PassengerUpdate> entry : outgoingQueue.entrySet()) {
            PassengerUpdate p = entry.getValue();
            TripInformation ti = p.trip;
            try {
                // A false answer or an exception leaves the count in the queue for the next round.
                if (ServerConnection.getInstance().setNumberOfPassengersAndNumberOfCars(ti.getServiceName(), p.mmsi, "" + ti.getAdminCode(), "" + ti.getRunNo(), "" + ti.getLineNo(), "" + ti.getDirection(), "" + ti.getTripNo(), p.stopNumber, p.numberOfPassengers, p.numberOfCarsLeftAtBay, p.numberOfCrew, p.numberOfCarsOnboard)) {
                    // The two-argument remove deletes only if the key still maps to this p. A
                    // newer count put under the same key meanwhile stays and is sent next round.
                    outgoingQueue.remove(entry.getKey(), p);
                    // The stop row is redrawn so that it drops the * of a queued count.
                    SwingUtilities.invokeLater(() -> {
                        // This runs on the event thread because Swing components must be touched
                        // there. The row is null when the trip list no longer shows this stop.
                        TripItem row = TripPanelToday.getInstance().getActiveButtonMap().get(entry.getKey());
                        if (row != null) {
                            row.updateFonts();
                        }
                    });
                }
            } catch (Exception e) {
                // The exception is not logged, and the count stays queued.
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Passenger update for " + entry.getKey() + " not sent, will retry");
            }
        }
    }

    /**
     * The values of one queued count.
     */
    private static class PassengerUpdate {

        private final TripInformation trip;
        /**
         * The MMSI is fixed per count when it is queued.
         */
        private final int mmsi, stopNumber, numberOfPassengers, numberOfCarsLeftAtBay, numberOfCrew, numberOfCarsOnboard;

        private PassengerUpdate(TripInformation trip, int mmsi, int stopNumber, int numberOfPassengers, int numberOfCarsLeftAtBay, int numberOfCrew, int numberOfCarsOnboard) {
            this.trip = trip;
            this.mmsi = mmsi;
            this.stopNumber = stopNumber;
            this.numberOfPassengers = numberOfPassengers;
            this.numberOfCarsLeftAtBay = numberOfCarsLeftAtBay;
            this.numberOfCrew = numberOfCrew;
            this.numberOfCarsOnboard = numberOfCarsOnboard;
        }
    }
}
