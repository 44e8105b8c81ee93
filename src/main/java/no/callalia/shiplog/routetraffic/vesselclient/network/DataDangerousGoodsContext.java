package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dangerous-goods packets that the server has not yet accepted; nothing in the program fills this map.
 */
public class DataDangerousGoodsContext {

    private static DataDangerousGoodsContext theInstance = null;
    /**
     * ConcurrentHashMap lets threads add and remove packets without an outer lock, but it rejects
     * null keys and values.
     */
    private final Map<String, DataPacketDangerousGoods> mapOfPackets = new ConcurrentHashMap<>();

    /**
     * synchronized, so callers racing on the first call still get one shared instance.
     */
    public static synchronized DataDangerousGoodsContext getInstance() {
        if (theInstance == null) {
            theInstance = new DataDangerousGoodsContext();
        }
        return theInstance;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public Map<String, DataPacketDangerousGoods> getMapOfPackets() {
        return mapOfPackets;
    }
}
