package no.callalia.shiplog.routetraffic.vesselclient.network;

import no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation;

/**
 * A trip whose registered counts changed at one stop, waiting in DataTripUpdateContext to be sent
 * to the server. The passenger count the stop had before the change travels with it.
 */
public class DataPacketTripUpdate {

    private final TripInformation trip;
    private final int stopIndex;
    private final int previousPassengers;

    /**
     * trip must not be null, because toString reads its service name.
     */
    public DataPacketTripUpdate(TripInformation trip, int stopIndex, int previousPassengers) {
        this.trip = trip;
        this.stopIndex = stopIndex;
        this.previousPassengers = previousPassengers;
    }

    /**
     * Sending uses the trip alone. The stop index and the earlier count only show up in log lines,
     * through toString.
     */
    TripInformation getTrip() {
        return trip;
    }

    @Override
    public String toString() {
        return trip.getServiceName() + " stop " + stopIndex + " (passengers before " + previousPassengers + ")";
    }
}
