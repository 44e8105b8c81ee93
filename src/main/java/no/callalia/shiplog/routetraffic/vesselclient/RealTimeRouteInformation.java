/*
 * Holds the live state of one active trip for one vessel: the fields that identify the trip, each
 * stop's information by stop index, and ETAs by stop. The getters return the object's own maps, so
 * callers can fill them in place or swap them with the setters. setTrip links both ways: the trip
 * object gets this object back as its active object.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.HashMap;

/**
 * The real-time state of an active trip: its stops keyed by stop index and the ETA of the stops
 * that have one.
 */
public class RealTimeRouteInformation {
    private String nameOfOwner;
    private String serviceName;
    /**
     * MMSI of the vessel running the trip.
     */
    private int mmsi;
    private String adminCode;
    private String runNo;
    private String lineNo;
    private String direction;
    private String tripNo;
    /**
     * Starts empty and keeps the last entry put under each stop index; the getter returns this
     * same map, so changes made through it land here.
     */
    private HashMap<Integer, TripStopInformation> realTimeStopInformation = new HashMap<Integer, TripStopInformation>();
    /**
     * ETA in minutes keyed by "index#area name".
     */
    private HashMap<String, Integer> etaList = new HashMap<String, Integer>();
    private boolean old;
    private String description;
    private TripInformation trip;

    public RealTimeRouteInformation(String nameOfOwner, String serviceName, int mmsi, String adminCode, String runNo, String lineNo, String direction, String tripNo) {
        this.nameOfOwner = nameOfOwner;
        this.serviceName = serviceName;
        this.mmsi = mmsi;
        this.adminCode = adminCode;
        this.runNo = runNo;
        this.lineNo = lineNo;
        this.direction = direction;
        this.tripNo = tripNo;
    }

    /**
     * Same format as TripInformation.getIdentifier: admin#run#direction#line#trip#service.
     */
    public String getIdentifier() {
        // For admin "A", run "12", direction "1", line "5", trip "7" and service "S" this returns
        // "A#12#1#5#7#S"; null fields appear as "null".
        return adminCode + "#" + runNo + "#" + direction + "#" + lineNo + "#" + tripNo + "#" + serviceName;
    }

    public String getNameOfOwner() {
        return nameOfOwner;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getMmsi() {
        return mmsi;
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

    public HashMap<Integer, TripStopInformation> getRealTimeStopInformation() {
        return realTimeStopInformation;
    }

    public void setRealTimeStopInformation(HashMap<Integer, TripStopInformation> realTimeStopInformation) {
        this.realTimeStopInformation = realTimeStopInformation;
    }

    public HashMap<String, Integer> getEtaList() {
        return etaList;
    }

    public void setEtaList(HashMap<String, Integer> etaList) {
        this.etaList = etaList;
    }

    public boolean isOld() {
        return old;
    }

    public void setOld(boolean old) {
        this.old = old;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TripInformation getTrip() {
        return trip;
    }

    /**
     * Also makes this object the trip's active object.
     */
    public void setTrip(TripInformation trip) {
        this.trip = trip;
        // The field is set before this call, so a null trip is still stored and then the call
        // throws NullPointerException.
        trip.setActiveObject(this);
    }

}
