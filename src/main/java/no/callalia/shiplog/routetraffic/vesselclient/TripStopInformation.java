/*
 * Holds the timing, state and load figures for one stop on a trip, as plain fields behind getters
 * and setters with no checks between them. The constructor sets the area name, which also becomes
 * the public name, plus the planned arrival and departure, and sets eta to -1. The counts of
 * passengers, cars and crew start at -1, so a value set later, including 0, can be told apart from
 * one never set. Every other field keeps its Java default (0, false or null) until its setter is
 * called.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Minimum information about each stop related to a trip.
 */
public class TripStopInformation {
    private String areaName; // unique for each stops (regardless of whether there are multiple bays on each side at each area name)
    private String publicAreaName; // unique for each stops (regardless of whether there are multiple bays on each side at each area name)
    /**
     * Planned, actual and estimated times are kept apart. The actual and estimated ones stay 0
     * until set, and nothing here derives one from another.
     */
    private long arrival;
    private long actualArrival;
    private long estimatedArrival;
    private long departure;
    private long actualDeparture;
    private long estimatedDeparture;
    /**
     * The three flags are independent, and no setter checks them against each other or against the
     * times. passed starts false by default.
     */
    private boolean hasArrived, hasLeft, passed;
    private int delayArrival; // number of minutes, if 0 then no delays at arrival
    private int delayDeparture; // number of minutes, if 0 then no delays at departure
    /**
     * -1 until the setter is called, so a stored 0 means a real zero.
     */
    private int numberOfPassengersOnBoardToBay = -1;
    private int numberOfCarsLeftAtBay = -1;
    private int numberOfCars = -1;
    private int numberOfCrew = -1;
    /**
     * The constructor sets this to -1, and setEta replaces it unchanged.
     */
    private int eta;
    private boolean cancelled = false;
    private String remark = null;

    /**
     * publicAreaName starts as a copy of areaName. A later setAreaName does not change it, and
     * only setPublicAreaName does.
     */
    public TripStopInformation(String areaName, long arrival, long departure) {
        this.areaName = areaName;
        this.publicAreaName = areaName;
        this.arrival = arrival;
        this.departure = departure;
        hasArrived = false;
        hasLeft = false;
        eta = -1;
    }

    public String getAreaName() {
        return areaName;
    }

    /**
     * Changes only the internal name. The public name keeps whatever it held before.
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public long getArrival() {
        return arrival;
    }

    public void setArrival(long arrival) {
        this.arrival = arrival;
    }

    public long getDeparture() {
        return departure;
    }

    public void setDeparture(long departure) {
        this.departure = departure;
    }

    public boolean isHasArrived() {
        return hasArrived;
    }

    public void setHasArrived(boolean hasArrived) {
        this.hasArrived = hasArrived;
    }

    public boolean isHasLeft() {
        return hasLeft;
    }

    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getDelayArrival() {
        return delayArrival;
    }

    public void setDelayArrival(int delayArrival) {
        this.delayArrival = delayArrival;
    }

    public int getDelayDeparture() {
        return delayDeparture;
    }

    public void setDelayDeparture(int delayDeparture) {
        this.delayDeparture = delayDeparture;
    }

    public boolean isPassed() {
        return passed;
    }

    public int getNumberOfPassengersOnBoardToBay() {
        return numberOfPassengersOnBoardToBay;
    }

    public void setNumberOfPassengersOnBoardToBay(int numberOfPassengersOnBoardToBay) {
        this.numberOfPassengersOnBoardToBay = numberOfPassengersOnBoardToBay;
    }

    public int getNumberOfCarsLeftAtBay() {
        return numberOfCarsLeftAtBay;
    }

    public void setNumberOfCarsLeftAtBay(int numberOfCarsLeftAtBay) {
        this.numberOfCarsLeftAtBay = numberOfCarsLeftAtBay;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public int getNumberOfCrew() {
        return numberOfCrew;
    }

    public void setNumberOfCrew(int numberOfCrew) {
        this.numberOfCrew = numberOfCrew;
    }

    public int getNumberOfCars() {
        return numberOfCars;
    }

    public void setNumberOfCars(int numberOfCars) {
        this.numberOfCars = numberOfCars;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stored as given. Nothing here changes the times or flags when a stop is cancelled.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(long actualArrival) {
        this.actualArrival = actualArrival;
    }

    public long getEstimatedArrival() {
        return estimatedArrival;
    }

    public void setEstimatedArrival(long estimatedArrival) {
        this.estimatedArrival = estimatedArrival;
    }

    public long getEstimatedDeparture() {
        return estimatedDeparture;
    }

    public void setEstimatedDeparture(long estimatedDeparture) {
        this.estimatedDeparture = estimatedDeparture;
    }

    public long getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(long actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public String getPublicAreaName() {
        return publicAreaName;
    }

    public void setPublicAreaName(String publicAreaName) {
        this.publicAreaName = publicAreaName;
    }

}
