package no.callalia.shiplog.routetraffic.vesselclient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

/**
 * One trip of today's or tomorrow's route traffic as read from the server, with its stops and
 * states.
 */
public class TripInformation implements Comparable<TripInformation> {
    /**
     * The identity of the trip. Two trips that agree in all of these are the same trip.
     */
    private String nameOfOwner;
    private String serviceName;
    private int adminCode;
    private int runNo;
    private int lineNo;
    private int direction;
    private int tripNo;
    private String publicLineNumber;
    private LinkedList<TripStopInformation> tripStops = new LinkedList<TripStopInformation>();
    /**
     * First departure of the trip in milliseconds, used for sorting.
     */
    private long departureTime;
    private boolean active, old, finished, inQueue, canceledByUser, externalCancel;
    private boolean longWait, reducedCapacity, selfCreated;
    private int selfCreatedReason;
    /**
     * MMSI of the vessel that has the trip queued or active, -1 for none.
     */
    private int queuedBy = -1;
    private String queuedByName;
    private String cancelReason;
    private String longWaitReason, reducedCapacityReason;
    private String message;
    /**
     * The remarks the server holds for the trip. They are the external messages shown by the
     * row's info button.
     */
    private ArrayList<String> listOfRemarks = new ArrayList<String>();
    private Vector<DangerousGoods> dangerousGoods = new Vector<DangerousGoods>();
    /**
     * The real-time object of the trip while it is active, set when that object is given the
     * trip. Null for a trip that is not active.
     */
    private RealTimeRouteInformation activeObject;

    /**
     * Only the identity is set here. departureTime stays 0 until set, so such a trip sorts before
     * every dated trip.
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
     * Joins admin code, run number, direction, line number, trip number and service name with '#',
     * the same key as TripPanel.getIdentifier.
     */
    public String getIdentifier() {
        return adminCode + "#" + runNo + "#" + direction + "#" + lineNo + "#" + tripNo + "#" + serviceName;
    }

    /**
     * Orders by departure time, then by identifier, so trips in the same minute keep a fixed
     * order.
     */
    @Override
    public int compareTo(TripInformation o) {
        // Returns 0 only when departure time and identifier both match, so two such trips collapse
        // into one in a sorted set.
        int c = Long.compare(departureTime, o.departureTime);
        return c != 0 ? c : getIdentifier().compareTo(o.getIdentifier());
    }

    /**
     * Departure time and the internal names of the first and last stop, e.g. "08:15 A - B". It is
     * the key of a trip in the lists and in saved templates.
     */
    @Override
    public String toString() {
        // A trip without stops throws NoSuchElementException here. A trip with one stop reads
        // "08:15 A - A".
        return format(departureTime) + " " + tripStops.getFirst().getAreaName() + " - " + tripStops.getLast().getAreaName();
    }

    /**
     * Row text: departure time, the public names of the first and last stop and the arrival at
     * the last stop, e.g. "08:15 A - B (ank. 08:55)".
     */
    public String toStringWithPublicNameAndArrival() {
        // Like toString, this needs at least one stop. The arrival is the last stop's, formatted
        // the same way.
        return format(departureTime) + " " + tripStops.getFirst().getPublicAreaName() + " - " + tripStops.getLast().getPublicAreaName()
                + " (ank. " + format(tripStops.getLast().getArrival()) + ")";
    }

    private static String format(long millis) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the JVM's default time zone and drops the date, so 0 ms reads "01:00" under Central
        // European Time.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    public String getNameOfOwner() {
        return nameOfOwner;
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
     * The list is kept as given. A null or empty list makes toString throw.
     */
    public void setTripStops(LinkedList<TripStopInformation> tripStops) {
        this.tripStops = tripStops;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOld() {
        return old;
    }

    public void setOld(boolean old) {
        this.old = old;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }

    /**
     * Returns an MMSI, not a boolean, and -1 when no vessel holds the trip.
     */
    public int isQueuedBy() {
        return queuedBy;
    }

    public void setQueuedBy(int queuedBy) {
        this.queuedBy = queuedBy;
    }

    public void setQueuedByName(String queuedByName) {
        this.queuedByName = queuedByName;
    }

    public boolean isCanceledByUser() {
        return canceledByUser;
    }

    public void setCanceledByUser(boolean canceledByUser) {
        this.canceledByUser = canceledByUser;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public boolean isExternalCancel() {
        return externalCancel;
    }

    public void setExternalCancel(boolean externalCancel) {
        this.externalCancel = externalCancel;
    }

    public boolean isLongWait() {
        return longWait;
    }

    public void setLongWait(boolean longWait) {
        this.longWait = longWait;
    }

    public boolean isReducedCapacity() {
        return reducedCapacity;
    }

    public void setReducedCapacity(boolean reducedCapacity) {
        this.reducedCapacity = reducedCapacity;
    }

    public String getLongWaitReason() {
        return longWaitReason;
    }

    public void setLongWaitReason(String longWaitReason) {
        this.longWaitReason = longWaitReason;
    }

    public String getReducedCapacityReason() {
        return reducedCapacityReason;
    }

    public void setReducedCapacityReason(String reducedCapacityReason) {
        this.reducedCapacityReason = reducedCapacityReason;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Replaces the default empty list. Null makes getExternalMessages return null.
     */
    public void setListOfRemarks(ArrayList<String> listOfRemarks) {
        this.listOfRemarks = listOfRemarks;
    }

    /**
     * The remarks set by setListOfRemarks.
     */
    public ArrayList<String> getExternalMessages() {
        // Returns the stored list itself, not a copy, so the caller's changes alter the trip's
        // remarks.
        return listOfRemarks;
    }

    public Vector<DangerousGoods> getDangerousGoods() {
        return dangerousGoods;
    }

    /**
     * Null replaces the default empty vector, and getDangerousGoods then returns null.
     */
    public void setDangerousGoods(Vector<DangerousGoods> dangerousGoods) {
        this.dangerousGoods = dangerousGoods;
    }

    public RealTimeRouteInformation getActiveObject() {
        return activeObject;
    }

    /**
     * setActive does not clear this. The two are set separately.
     */
    public void setActiveObject(RealTimeRouteInformation activeObject) {
        this.activeObject = activeObject;
    }

}
