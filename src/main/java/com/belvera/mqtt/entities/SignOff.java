/*
 * Holds one sign-off event as plain values set once by the constructor, with getters and a
 * one-field-per-line toString for logging.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Sign-off of a vehicle from a vehicle journey; blockId may be null.
 */
public class SignOff {

    /**
     * Milliseconds since the epoch. toString shows it as a Date in the JVM's default time zone.
     */
    private long eventTimestamp;
    private String vehicleNumber;
    private String vehicleJourneyId;
    private String blockId;

    public SignOff(long eventTimestamp, String vehicleNumber, String vehicleJourneyId, String blockId) {
        this.eventTimestamp = eventTimestamp;
        this.vehicleNumber = vehicleNumber;
        this.vehicleJourneyId = vehicleJourneyId;
        // Stored as given with no check. A null blockId is returned as null by getBlockId and
        // printed as "null" by toString.
        this.blockId = blockId;
    }

    @Override
    public String toString() {
        // Each field goes on its own line ending in ",\n", with the event time printed last.
        String data = "" +
                "\nvehicleNumber: " + vehicleNumber + ",\n" +
                "vehicleJourneyId: " + vehicleJourneyId + ",\n" +
                "blockId: " + blockId + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getTimestamp() {
        return eventTimestamp;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleJourneyId() {
        return vehicleJourneyId;
    }

    public String getBlockId() {
        return blockId;
    }
}
