/*
 * Holds one early departure from a stop together with the keys of its trip, the log-on and log-off
 * times and a reason. Every value except reason is fixed by the constructor and has no setter.
 * Stop and startDay are stored but have no getter, so only the other fields can be read back.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * A departure from a stop made before the scheduled time, with the trip it belongs to.
 */
public class EarlyDepartureEntity {
    private String stop;
    private String publicStop;
    private String service;
    private String adminCode;
    private String runNo;
    private String lineNo;
    private String direction;
    /**
     * Run, line, direction and trip numbers are kept here as strings, while TripInformation holds
     * the same keys as ints, so matching the two needs a conversion.
     */
    private String tripNo;
    /**
     * Index of the stop in the trip.
     */
    private int index;
    /**
     * Local midnight of the day the trip starts.
     */
    private long startDay;
    /**
     * How early the departure was is scheduledDeparture minus actualDeparture in the unit of these
     * longs, e.g. 1000 scheduled and 400 actual give 600; nothing here checks that actual is the
     * earlier.
     */
    private long scheduledDeparture;
    private long actualDeparture;
    private long firstDepartureOfTrip;
    private long loggedOn;
    private long loggedOff;
    /**
     * Not a constructor argument, so it stays null until setReason is called.
     */
    private String reason;

    /**
     * Several arguments of one type sit side by side, so swapping two strings or two longs
     * compiles and silently stores the wrong values.
     */
    public EarlyDepartureEntity(String stop, String publicStop, String service, String adminCode, String runNo, String lineNo, String direction, String tripNo,
            int index, long startDay, long scheduledDeparture, long actualDeparture, long firstDepartureOfTrip, long loggedOn, long loggedOff) {
        this.stop = stop;
        this.publicStop = publicStop;
        this.service = service;
        this.adminCode = adminCode;
        this.runNo = runNo;
        this.lineNo = lineNo;
        this.direction = direction;
        this.tripNo = tripNo;
        this.index = index;
        this.startDay = startDay;
        this.scheduledDeparture = scheduledDeparture;
        this.actualDeparture = actualDeparture;
        this.firstDepartureOfTrip = firstDepartureOfTrip;
        this.loggedOn = loggedOn;
        this.loggedOff = loggedOff;
    }

    public String getPublicStop() {
        return publicStop;
    }

    public String getService() {
        return service;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public String getRunNo() {
        return runNo;
    }

    public String getLineNo() {
        return lineNo;
    }

    public String getDirection() {
        return direction;
    }

    public String getTripNo() {
        return tripNo;
    }

    public int getIndex() {
        return index;
    }

    public long getScheduledDeparture() {
        return scheduledDeparture;
    }

    public long getActualDeparture() {
        return actualDeparture;
    }

    public long getFirstDepartureOfTrip() {
        return firstDepartureOfTrip;
    }

    public long getLoggedOn() {
        return loggedOn;
    }

    public long getLoggedOff() {
        return loggedOff;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
