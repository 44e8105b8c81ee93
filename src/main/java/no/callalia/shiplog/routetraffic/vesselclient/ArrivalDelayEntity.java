/*
 * Holds one late arrival at a stop together with the ids of its trip. The constructor sets
 * everything except reason, which starts null and is set later through setReason. DelayFrame lists
 * an entry while reason is null, and passes the trip ids, index and log times to
 * createArrivalDelayReport.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * An arrival at a stop more than a minute after the scheduled time, with the trip it belongs to.
 */
public class ArrivalDelayEntity {
    /**
     * stop is stored but has no getter. publicStop is the name DelayFrame shows in the list.
     */
    private String stop;
    private String publicStop;
    private String service;
    private String adminCode;
    private String runNo;
    private String lineNo;
    private String direction;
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
     * Both times are epoch milliseconds. DelayFrame lists the entry when actualArrival minus
     * scheduledArrival exceeds the "visibledelays" threshold, and shows the difference in whole
     * minutes. For example, 420,000 ms is shown as 7 min.
     */
    private long scheduledArrival;
    private long actualArrival;
    /**
     * Sent with the report together with loggedOn and loggedOff as the trip's timing context.
     */
    private long firstDepartureOfTrip;
    private long loggedOn;
    private long loggedOff;
    /**
     * Null until set. DelayFrame hides any entry whose reason is already filled in.
     */
    private String reason;

    public ArrivalDelayEntity(String stop, String publicStop, String service, String adminCode, String runNo, String lineNo, String direction, String tripNo,
            int index, long startDay, long scheduledArrival, long actualArrival, long firstDepartureOfTrip, long loggedOn, long loggedOff) {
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
        this.scheduledArrival = scheduledArrival;
        this.actualArrival = actualArrival;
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

    public long getScheduledArrival() {
        return scheduledArrival;
    }

    public long getActualArrival() {
        return actualArrival;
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
