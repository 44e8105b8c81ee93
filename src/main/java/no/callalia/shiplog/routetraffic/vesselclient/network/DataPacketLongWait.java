package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.Vector;

import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;

/**
 * The long-wait state of a list of trips, as sent to the server.
 */
public class DataPacketLongWait {

    private Vector<TripInformation> list;

    /**
     * Returns the stored Vector itself, not a copy.
     */
    public Vector<TripInformation> getList() {
        return list;
    }
}
