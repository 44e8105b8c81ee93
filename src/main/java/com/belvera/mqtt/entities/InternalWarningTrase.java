/*
 * Holds one trase warning as plain values: the vessel, its position, the lines it concerns and two
 * optional ids. The constructor sets every field, there are no setters, and each getter returns
 * the stored value or reference. toString renders all fields as "name: value" lines for logging.
 */
package com.belvera.mqtt.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

/**
 * Warning about a trase, with the vessel's position, the lines it concerns and optionally the
 * internal id and current vehicle journey.
 */
public class InternalWarningTrase {

    private long eventTimestamp;
    private String trase;
    private Double latitude;
    private Double longitude;
    private String name;
    private String traceId;
    private Integer mmsi;
    /**
     * Must be a non-null Optional, since toString calls isPresent on it. An empty Optional prints
     * as "null".
     */
    private Optional<String> internalId;
    /**
     * The constructor keeps the caller's list reference and getLines returns that same reference,
     * so changes to the list by any holder show here too. toString prints it as ArrayList does,
     * for example "[A, B]", or "null" when no list was given.
     */
    private ArrayList<String> lines;
    /**
     * Must be a non-null Optional for the same reason as internalId. An empty Optional prints as
     * "null".
     */
    private Optional<String> currentVehicleJourney;

    public InternalWarningTrase(long eventTimestamp, String trase, Double latitude, Double longitude, String name, String traceId,
                                Integer mmsi, Optional<String> internalId, ArrayList<String> lines, Optional<String> currentVehicleJourney) {
        this.eventTimestamp = eventTimestamp;
        this.trase = trase;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.traceId = traceId;
        this.mmsi = mmsi;
        this.internalId = internalId;
        this.lines = lines;
        this.currentVehicleJourney = currentVehicleJourney;
    }

    @Override
    public String toString() {
        // Same one-field-per-line layout as the other warnings, with internalId and
        // currentVehicleJourney unwrapped and lines printed through ArrayList.toString.
        String data = "" +
                "\ntraceId: " + traceId + ",\n" +
                "trase: " + trase + ",\n" +
                "name: " + name + ",\n" +
                "mmsi: " + mmsi + ",\n" +
                "latitude: " + latitude + ",\n" +
                "longitude: " + longitude + ",\n" +
                "internalId: " + (internalId.isPresent() ? internalId.get() : "null") + ",\n" +
                "currentVehicleJourney: " + (currentVehicleJourney.isPresent() ? currentVehicleJourney.get() : "null") + ",\n" +
                "lines: " + lines + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getTimestamp() {
        return eventTimestamp;
    }

    public String getTrase() {
        return trase;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getTraceId() {
        return traceId;
    }

    public Integer getMmsi() {
        return mmsi;
    }

    public Optional<String> getInternalId() {
        return internalId;
    }

    public ArrayList<String> getLines() {
        return lines;
    }

    public Optional<String> getCurrentVehicleJourney() {
        return currentVehicleJourney;
    }
}
