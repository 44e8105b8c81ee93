package no.callalia.shiplog.routetraffic.vesselclient.network;

/**
 * A trip the server reports as cancelled: its ID, the bay of its first stop, the reason given and
 * the departure time from that stop.
 */
public class CancelledTrip {

    private final String id;
    private final String bay;
    private final String reason;
    private final long date;

    /**
     * All fields are final and have no getters, so an instance keeps what it was built with.
     */
    public CancelledTrip(String id, String bay, String reason, long date) {
        this.id = id;
        this.bay = bay;
        this.reason = reason;
        this.date = date;
    }
}
