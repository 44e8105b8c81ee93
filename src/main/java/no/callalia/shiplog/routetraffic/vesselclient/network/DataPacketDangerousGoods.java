package no.callalia.shiplog.routetraffic.vesselclient.network;

import no.callalia.shiplog.routetraffic.vesselclient.TripInformation;

/**
 * The dangerous goods of one trip, as sent to the server. The trip carries the list of goods.
 */
public class DataPacketDangerousGoods {

    private TripInformation theTrip;

    /**
     * Returns the trip itself, so changes to it show in the packet.
     */
    public TripInformation getTheTrip() {
        return theTrip;
    }
}
