/*
 * Holds a trip that was not run: its id, stops, public line number and service name, all fixed by
 * the constructor, and a comment, which is the only value changed later.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

import java.util.LinkedList;

/**
 * A trip of the service that was not run, with its scheduled stops.
 */
public class NonRunTrip {
    /**
     * Trip id as given by the server.
     */
    private String id;
    private LinkedList<TripStopInformation> tripStops;
    private String publicLineNumber;
    private String serviceName;
    private String comment;

    public NonRunTrip(String id, LinkedList<TripStopInformation> tripStops, String publicLineNumber, String serviceName) {
        this.id = id;
        this.tripStops = tripStops;
        this.publicLineNumber = publicLineNumber;
        this.serviceName = serviceName;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this trip's
     * stops.
     */
    public LinkedList<TripStopInformation> getTripStops() {
        return tripStops;
    }

    public String getPublicLineNumber() {
        return publicLineNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
