package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reduced-capacity packets that the server has not yet accepted; nothing in the program fills this map.
 */
public class DataReducedCapacityUpdateContext {

    private static DataReducedCapacityUpdateContext theInstance = null;
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, DataPacketReducedCapacity> mapOfPackets = new ConcurrentHashMap<>();

    public static synchronized DataReducedCapacityUpdateContext getInstance() {
        if (theInstance == null) {
            theInstance = new DataReducedCapacityUpdateContext();
        }
        return theInstance;
    }

    /**
     * This returns the live map, so callers add and remove packets in it directly.
     */
    public Map<String, DataPacketReducedCapacity> getMapOfPackets() {
        return mapOfPackets;
    }
}
