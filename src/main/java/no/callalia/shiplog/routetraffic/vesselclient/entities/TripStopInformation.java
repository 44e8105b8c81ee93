/*
 * Holds one stop of a registered trip. The constructor sets the names, the actual times and the
 * position; scheduled times, signal flags, delays, cancellation, counts and registration time are
 * filled by setters afterwards. The back reference to the trip is set only by
 * TripInformation.setTripStops through the package-private setTrip. Counts, cancelledReason and
 * timeOfRegistration start at -1, so an unset value can be told apart from a real zero.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * One stop of a registered trip: scheduled and actual times, delays and the counts made at the
 * stop.
 */
public class TripStopInformation {
    /**
     * areaName is the internal name used in a trip's fromTo text; publicAreaName is what
     * TripInformation.toStringWithPublicName prints for the first and last stops.
     */
    private String areaName;
    private String publicAreaName;
    /**
     * Position of the stop in its trip, 0 for the first stop.
     */
    private int index;
    /**
     * Actual times as given to the constructor; 0 when not recorded.
     */
    private long arrival;
    /**
     * TripInformation passes the first stop's departure to new Date, so it is in milliseconds
     * since the epoch; a 0 there makes the trip start at the epoch itself.
     */
    private long departure;
    /**
     * Scheduled times stay 0 until their setters are called.
     */
    private long scheduledArrival;
    private long scheduledDeparture;
    private boolean signalArrival, signalDeparture;
    /**
     * True when the departure was made from the log-on time because none was recorded.
     */
    private boolean departureGenerated;
    /**
     * Delays in whole minutes.
     */
    private int delayArrival;
    /**
     * Stored as given; nothing here derives the delays from the scheduled and actual times.
     */
    private int delayDeparture;
    private String arrivalDelayReason;
    private String comment;
    private boolean cancelled;
    /**
     * -1 means no reason is set; cancelled is a separate flag, so a stop can be cancelled while
     * its reason is still -1.
     */
    private int cancelledReason = -1;
    /**
     * -1 means the count was not registered; a setter storing 0 records a real zero.
     */
    private int numberOfPassengersOnBoardToBay = -1;
    private int numberOfCrew = -1;
    private int numberOfCarsLeftAtBay = -1;
    private int numberOfCarsOnboard = -1;
    private long timeOfRegistration = -1;
    /**
     * Null until the stop is handed to TripInformation.setTripStops.
     */
    private TripInformation trip;

    public TripStopInformation(String areaName, String publicAreaName, long arrival, long departure, int index) {
        this.areaName = areaName;
        this.publicAreaName = publicAreaName;
        this.arrival = arrival;
        this.departure = departure;
        this.index = index;
    }

    /**
     * The trip this stop belongs to, set when the trip is given its stops.
     */
    public TripInformation getTrip() {
        return trip;
    }

    /**
     * Package-private, so only classes in this package can relink a stop; setTripStops calls it
     * for each stop in the list it is given.
     */
    void setTrip(TripInformation trip) {
        this.trip = trip;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getPublicAreaName() {
        return publicAreaName;
    }

    public int getIndex() {
        return index;
    }

    public long getArrival() {
        return arrival;
    }

    public long getDeparture() {
        return departure;
    }

    /**
     * Changing the first stop's departure does not move the trip's startDate; generateStartDate
     * must be run on the trip again for it to follow.
     */
    public void setDeparture(long departure) {
        this.departure = departure;
    }

    public long getScheduledArrival() {
        return scheduledArrival;
    }

    public void setScheduledArrival(long scheduledArrival) {
        this.scheduledArrival = scheduledArrival;
    }

    public long getScheduledDeparture() {
        return scheduledDeparture;
    }

    public void setScheduledDeparture(long scheduledDeparture) {
        this.scheduledDeparture = scheduledDeparture;
    }

    public boolean isSignalArrival() {
        return signalArrival;
    }

    public void setSignalArrival(boolean signalArrival) {
        this.signalArrival = signalArrival;
    }

    public boolean isSignalDeparture() {
        return signalDeparture;
    }

    public void setSignalDeparture(boolean signalDeparture) {
        this.signalDeparture = signalDeparture;
    }

    /**
     * Only sets the flag; the caller sets the departure value itself.
     */
    public void setDepartureGenerated(boolean departureGenerated) {
        this.departureGenerated = departureGenerated;
    }

    public void setDelayArrival(int delayArrival) {
        this.delayArrival = delayArrival;
    }

    public void setDelayDeparture(int delayDeparture) {
        this.delayDeparture = delayDeparture;
    }

    public void setArrivalDelayReason(String arrivalDelayReason) {
        this.arrivalDelayReason = arrivalDelayReason;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getCancelledReason() {
        return cancelledReason;
    }

    public void setCancelledReason(int cancelledReason) {
        this.cancelledReason = cancelledReason;
    }

    public int getNumberOfPassengersOnBoardToBay() {
        return numberOfPassengersOnBoardToBay;
    }

    public void setNumberOfPassengersOnBoardToBay(int numberOfPassengersOnBoardToBay) {
        this.numberOfPassengersOnBoardToBay = numberOfPassengersOnBoardToBay;
    }

    public int getNumberOfCrew() {
        return numberOfCrew;
    }

    public void setNumberOfCrew(int numberOfCrew) {
        this.numberOfCrew = numberOfCrew;
    }

    public int getNumberOfCarsLeftAtBay() {
        return numberOfCarsLeftAtBay;
    }

    public void setNumberOfCarsLeftAtBay(int numberOfCarsLeftAtBay) {
        this.numberOfCarsLeftAtBay = numberOfCarsLeftAtBay;
    }

    public int getNumberOfCarsOnboard() {
        return numberOfCarsOnboard;
    }

    public void setNumberOfCarsOnboard(int numberOfCarsOnboard) {
        this.numberOfCarsOnboard = numberOfCarsOnboard;
    }

    public long getTimeOfRegistration() {
        return timeOfRegistration;
    }

    public void setTimeOfRegistration(long timeOfRegistration) {
        this.timeOfRegistration = timeOfRegistration;
    }

}
