package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Outgoing queue of trip updates. A background timer sends each packet with
 * ServerConnection.updatePublicTransportationTrip every few seconds until the server has accepted
 * it.
 */
public class DataTripUpdateContext {

    private static DataTripUpdateContext theInstance = null;
    /**
     * Time between two attempts to send the queue.
     */
    private static final long RETRY_INTERVAL = 5000;
    /**
     * Iteration is weakly consistent, so sendQueue can remove packets while looping, and packets
     * added during a round are sent in that round or the next.
     */
    private final ConcurrentLinkedQueue<DataPacketTripUpdate> outgoingQueue = new ConcurrentLinkedQueue<>();

    public static synchronized DataTripUpdateContext getInstance() {
        if (theInstance == null) {
            theInstance = new DataTripUpdateContext();
        }
        return theInstance;
    }

    private DataTripUpdateContext() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendQueue();
            }
        };
        // The timer is a daemon with one thread, so rounds never overlap. The first round is 5 s
        // after creation.
        new Timer("DataTripUpdateContext", true).schedule(task, RETRY_INTERVAL, RETRY_INTERVAL);
    }

    /**
     * Nothing is merged. The same trip queued twice is sent twice.
     */
    public void addDataPacketToQueue(DataPacketTripUpdate packet) {
        outgoingQueue.add(packet);
    }

    /**
     * Sends every queued packet once, in the order they were queued. A packet leaves the queue
     * when the server answers that the trip is updated.
     */
    private void sendQueue() {
        // A packet that fails does not stop the packets after it.
        for (DataPacketTripUpdate packet : outgoingQueue) {
            try {
                if (ServerConnection.getInstance().updatePublicTransportationTrip(packet.getTrip())) {
                    // DataPacketTripUpdate has no equals, so this removes exactly this packet
                    // object and not another packet for the same trip.
                    outgoingQueue.remove(packet);
                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Trip update sent: " + packet);
                }
            } catch (Exception e) {
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Trip update not sent, will retry: " + packet);
            }
        }
    }
}
