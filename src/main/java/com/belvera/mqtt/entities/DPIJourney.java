/*
 * Holds the journey shown on the display, with every field set once by the constructor and
 * returned unchanged by getters; the route fields are flat strings rather than nested objects, and
 * the stop places keep the order in which they were given.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.StopPlace;

import java.util.Date;
import java.util.LinkedList;

/**
 * Journey shown on the display: its ids, route and line, and the stop places in order. The ids
 * and names may be null.
 */
public class DPIJourney {

    private String journeyId;
    private String journeyRef;
    /**
     * Underscore names are kept in the getters too, e.g. getRoute_id.
     */
    private String route_id;
    private String route_name;
    private String route_line_id;
    private String route_line_name;
    private String route_line_publicCode;
    /**
     * Epoch milliseconds, printed by toString through java.util.Date in the JVM default time zone.
     */
    private long eventTimestamp;
    /**
     * Stored and returned without copying, so a caller that changes the list changes this journey.
     */
    private LinkedList<StopPlace> stopPlaces;

    /**
     * Stores every argument as given, with no null checks.
     */
    public DPIJourney(String journeyId, String journeyRef, String route_id, String route_name, String route_line_id,
                      String route_line_name, String route_line_publicCode, long eventTimestamp, LinkedList<StopPlace> stopPlaces) {
        this.journeyId = journeyId;
        this.journeyRef = journeyRef;
        this.route_id = route_id;
        this.route_name = route_name;
        this.route_line_id = route_line_id;
        this.route_line_name = route_line_name;
        this.route_line_publicCode = route_line_publicCode;
        this.eventTimestamp = eventTimestamp;
        this.stopPlaces = stopPlaces;
    }

    /**
     * The stop places are left out of this text form.
     */
    @Override
    public String toString() {
        // Each null field prints as the word null, so a missing public code shows as
        // "route_line_publicCode: null,".
        String data = "" +
                "\njourneyId: " + journeyId + ",\n" +
                "journeyRef: " + journeyRef + ",\n" +
                "route_id: " + route_id + ",\n" +
                "route_name: " + route_name + ",\n" +
                "route_line_id: " + route_line_id + ",\n" +
                "route_line_name: " + route_line_name + ",\n" +
                "route_line_publicCode: " + route_line_publicCode + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getJourneyRef() {
        return journeyRef;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public String getRoute_line_id() {
        return route_line_id;
    }

    public String getRoute_line_name() {
        return route_line_name;
    }

    public String getRoute_line_publicCode() {
        return route_line_publicCode;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public LinkedList<StopPlace> getStopPlaces() {
        return stopPlaces;
    }
}
