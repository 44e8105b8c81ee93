package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Long-wait packets that the server has not yet accepted; nothing in the program fills this map.
 */
public class DataLongWaitUpdateContext {

    private static DataLongWaitUpdateContext theInstance = null;
    /**
     * ConcurrentHashMap lets threads add and remove packets without an outer lock, but it rejects
     * null keys and values.
     */
    private final Map<String, DataPacketLongWait> mapOfPackets = new ConcurrentHashMap<>();

    /**
     * synchronized, so callers racing on the first call still get one shared instance.
     */
    public static synchronized DataLongWaitUpdateContext getInstance() {
        if (theInstance == null) {
            theInstance = new DataLongWaitUpdateContext();
        }
        return theInstance;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public Map<String, DataPacketLongWait> getMapOfPackets() {
        return mapOfPackets;
    }
}
