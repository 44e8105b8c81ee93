/*
 * Holds one danger-zone warning as plain values. The constructor sets every field, there are no
 * setters, and each getter returns its stored value unchanged. toString renders all fields as
 * "name: value" lines for logging.
 */
package com.belvera.mqtt.entities;

import java.util.Date;
import java.util.Optional;

/**
 * Warning that a vessel is in a danger zone, with its position and optionally the current
 * vehicle journey.
 */
public class InternalWarningDangerZone {

    /**
     * Milliseconds since the epoch. getTimestamp returns it as is, while toString wraps it in a
     * Date, which prints in the JVM's default time zone.
     */
    private long eventTimestamp;
    private String trase;
    private Double latitude;
    private Double longitude;
    private String name;
    private String traceId;
    private Integer mmsi;
    /**
     * Must be a non-null Optional, because toString calls isPresent on it and a null here would
     * throw a NullPointerException there. An empty Optional prints as "null".
     */
    private Optional<String> currentVehicleJourney;

    public InternalWarningDangerZone(long eventTimestamp, String trase, Double latitude, Double longitude, String name, String traceId,
                                     Integer mmsi, Optional<String> currentVehicleJourney) {
        this.eventTimestamp = eventTimestamp;
        this.trase = trase;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.traceId = traceId;
        this.mmsi = mmsi;
        this.currentVehicleJourney = currentVehicleJourney;
    }

    @Override
    public String toString() {
        // Starts with a newline and ends each field but the last with ",\n", so the text reads one
        // field per line below any log prefix. Null Double, String or Integer fields print as
        // "null".
        String data = "" +
                "\ntraceId: " + traceId + ",\n" +
                "trase: " + trase + ",\n" +
                "name: " + name + ",\n" +
                "mmsi: " + mmsi + ",\n" +
                "latitude: " + latitude + ",\n" +
                "longitude: " + longitude + ",\n" +
                "currentVehicleJourney: " + (currentVehicleJourney.isPresent() ? currentVehicleJourney.get() : "null") + ",\n" +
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

    public Optional<String> getCurrentVehicleJourney() {
        return currentVehicleJourney;
    }
}
