package no.callalia.shiplog.routetraffic.vesselclient.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A finished trip of the vessel as registered at the server, with the counts and times of its
 * stops. Used for registrations made after the trip.
 */
public class TripInformation {
    private String nameOfOwner;
    private String serviceName;
    private int adminCode;
    private int runNo;
    private int lineNo;
    private int direction;
    private int tripNo;
    private String publicLineNumber;
    /**
     * The list starts empty so getTripStops returns a list before setTripStops is called.
     * generateStartDate and toStringWithPublicName still need at least one stop.
     */
    private LinkedList<TripStopInformation> tripStops = new LinkedList<TripStopInformation>();
    /**
     * Distance sailed and average speed of the trip.
     */
    private int distance;
    private float averageSpeed;
    /**
     * MMSI of the vessel that ran the trip.
     */
    private int runBy;
    /**
     * Both are null until their setter runs. The setters take a primitive long, so neither can be
     * set back to null. Unboxing a null result from the getter throws NullPointerException.
     */
    private Long loggedOn;
    private Long loggedOff;
    /**
     * The three flags start false.
     */
    private boolean selfCreated, autoActivated, postCreated;
    private int selfCreatedReason;
    /**
     * A null reason means the trip had no reduced capacity or long wait.
     */
    private String reducedCapacityReason;
    private String longWaitReason;
    /**
     * Starts empty, not null, until setAdrList replaces it.
     */
    private Vector<ADREntity> adrList = new Vector<ADREntity>();
    /**
     * The UN numbers of adrList.
     */
    private Vector<String> dangerousGoods = new Vector<String>();
    private Date day;
    /**
     * Log-on time as HH:mm.
     */
    private String startHour;
    /**
     * "first stop - last stop" with the internal stop names.
     */
    private String fromTo;
    private Date startDate;

    /**
     * Stops, public line number and reasons are set afterwards. Until then the stop list is empty
     * and the reasons are null.
     */
    public TripInformation(String nameOfOwner, String serviceName, int adminCode, int runNo, int lineNo, int direction, int tripNo) {
        this.nameOfOwner = nameOfOwner;
        this.serviceName = serviceName;
        this.adminCode = adminCode;
        this.runNo = runNo;
        this.lineNo = lineNo;
        this.direction = direction;
        this.tripNo = tripNo;
    }

    /**
     * Sets the start date to the departure of the first stop. Call it again after that departure
     * changes.
     */
    public void generateStartDate() {
        // getFirst throws NoSuchElementException when there are no stops. A first departure of 0
        // gives the epoch.
        startDate = new Date(tripStops.getFirst().getDeparture());
    }

    /**
     * Departure from the first stop and the public names of the first and last stop, e.g.
     * "08:15 A - B".
     */
    public String toStringWithPublicName() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The time
        // is shown in the JVM's default time zone. With one stop, first and last are the same,
        // e.g. "08:15 A - A". With no stops it throws NoSuchElementException.
        return new SimpleDateFormat("HH:mm").format(new Date(tripStops.getFirst().getDeparture())) + " "
                + tripStops.getFirst().getPublicAreaName() + " - " + tripStops.getLast().getPublicAreaName();
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getAdminCode() {
        return adminCode;
    }

    public int getRunNo() {
        return runNo;
    }

    public int getLineNo() {
        return lineNo;
    }

    public int getDirection() {
        return direction;
    }

    public int getTripNo() {
        return tripNo;
    }

    public String getPublicLineNumber() {
        return publicLineNumber;
    }

    public void setPublicLineNumber(String publicLineNumber) {
        this.publicLineNumber = publicLineNumber;
    }

    public LinkedList<TripStopInformation> getTripStops() {
        return tripStops;
    }

    /**
     * Each stop is given this trip, so a stop knows the trip it belongs to.
     */
    public void setTripStops(LinkedList<TripStopInformation> tripStops) {
        // Only stops in the list at the time of this call are linked; stops added to it later get
        // no trip.
        this.tripStops = tripStops;
        for (TripStopInformation tsi : tripStops) {
            tsi.setTrip(this);
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getRunBy() {
        return runBy;
    }

    public void setRunBy(int runBy) {
        this.runBy = runBy;
    }

    public Long getLoggedOn() {
        return loggedOn;
    }

    public void setLoggedOn(long loggedOn) {
        this.loggedOn = loggedOn;
    }

    public Long getLoggedOff() {
        return loggedOff;
    }

    public void setLoggedOff(long loggedOff) {
        this.loggedOff = loggedOff;
    }

    public boolean isSelfCreated() {
        return selfCreated;
    }

    public void setSelfCreated(boolean selfCreated) {
        this.selfCreated = selfCreated;
    }

    public int getSelfCreatedReason() {
        return selfCreatedReason;
    }

    public void setSelfCreatedReason(int selfCreatedReason) {
        this.selfCreatedReason = selfCreatedReason;
    }

    public boolean isAutoActivated() {
        return autoActivated;
    }

    public void setAutoActivated(boolean autoActivated) {
        this.autoActivated = autoActivated;
    }

    public void setPostCreated(boolean postCreated) {
        this.postCreated = postCreated;
    }

    public String getReducedCapacityReason() {
        return reducedCapacityReason;
    }

    public void setReducedCapacityReason(String reducedCapacityReason) {
        this.reducedCapacityReason = reducedCapacityReason;
    }

    public String getLongWaitReason() {
        return longWaitReason;
    }

    public void setLongWaitReason(String longWaitReason) {
        this.longWaitReason = longWaitReason;
    }

    public Vector<ADREntity> getAdrList() {
        return adrList;
    }

    /**
     * This does not update dangerousGoods, so also call setDangerousGoods with the matching UN
     * numbers.
     */
    public void setAdrList(Vector<ADREntity> adrList) {
        this.adrList = adrList;
    }

    public void setDangerousGoods(Vector<String> dangerousGoods) {
        this.dangerousGoods = dangerousGoods;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public void setFromTo(String fromTo) {
        this.fromTo = fromTo;
    }

}
