/*
 * Holds a named set of trip strings for one service and public line, owned by a user and tagged
 * with a trip letter. All fields are set once by the constructor and only read afterwards. The
 * Vector passed in is stored and returned by reference, so changes made through either reference
 * show in both. toString builds the display label from the line number, letter and name.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.Vector;

/**
 * Collection of trips
 */
public class TripTemplate {
    private Vector<String> trips;
    private String service;
    private String userName;
    private String nameOfTemplate;
    private String publicLineNumber;
    private String tripLetter;
    
    public TripTemplate(String userName, String service, String nameOfTemplate, String publicLineNumber, Vector<String> trips, String tripLetter) {
        this.userName = userName;
        this.service = service;
        this.nameOfTemplate = nameOfTemplate;
        this.publicLineNumber = publicLineNumber;
        this.trips = trips;
        this.tripLetter = tripLetter;
    }

    public Vector<String> getTrips() {
        return trips;
    }

    public String getService() {
        return service;
    }

    public String getUserName() {
        return userName;
    }

    public String getNameOfTemplate() {
        return nameOfTemplate;
    }

    public String getPublicLineNumber() {
        return publicLineNumber;
    }
    
    @Override
    public String toString() {
        // Joins three fields with single spaces. For example line "12", letter "A" and name
        // "Morning" give "12 A Morning", and a null field appears as "null".
        return publicLineNumber + " " + tripLetter + " " + nameOfTemplate;
    }

    public String getTripLetter() {
        return tripLetter;
    }
    
}
