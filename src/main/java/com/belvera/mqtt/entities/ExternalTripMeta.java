/*
 * Holds counts reported for one call of a vehicle journey, with every field set once by the
 * constructor and read by getters; the passenger count is a plain int that always has a value,
 * while the other counts are Optional and toString prints each absent one as null.
 */
package com.belvera.mqtt.entities;

import java.util.Date;
import java.util.Optional;

/**
 * Counts for one call of a vehicle journey: passengers, and where known vehicles on board and at
 * the quay, crew and the vehicle id.
 */
public class ExternalTripMeta {

    /**
     * Epoch milliseconds, printed through java.util.Date in the JVM default time zone.
     */
    private long eventTimestamp;
    private String vehicleJourneyRef;
    private int callSequenceNumber;
    /**
     * Plain int with no range check, so negative values pass through unchanged.
     */
    private int passengers;
    private Optional<Integer> vehiclesOnboard;
    private Optional<Integer> vehiclesAtQuay;
    private Optional<Integer> crew;
    /**
     * The four Optional fields must be Optional.empty(), not null, when unknown, since toString
     * calls isPresent on each.
     */
    private Optional<Integer> vehicleId;

    /**
     * Stores every argument as given, with no checks.
     */
    public ExternalTripMeta(long eventTimestamp, String vehicleJourneyRef, int callSequenceNumber, int passengers,
                            Optional<Integer> vehiclesOnboard, Optional<Integer> vehiclesAtQuay, Optional<Integer> crew, Optional<Integer> vehicleId) {
        this.eventTimestamp = eventTimestamp;
        this.vehicleJourneyRef = vehicleJourneyRef;
        this.callSequenceNumber = callSequenceNumber;
        this.passengers = passengers;
        this.vehiclesOnboard = vehiclesOnboard;
        this.vehiclesAtQuay = vehiclesAtQuay;
        this.crew = crew;
        this.vehicleId = vehicleId;
    }

    @Override
    public String toString() {
        // Present counts print as numbers and absent ones as null, e.g. vehiclesOnboard of 12 with
        // no crew gives "vehiclesOnboard: 12," and "crew: null,".
        String data = "" +
                "\nvehicleJourneyRef: " + vehicleJourneyRef + ",\n" +
                "callSequenceNumber: " + callSequenceNumber + ",\n" +
                "passengers: " + passengers + ",\n" +
                "vehiclesOnboard: " + (vehiclesOnboard.isPresent() ? vehiclesOnboard.get() : "null") + ",\n" +
                "vehiclesAtQuay: " + (vehiclesAtQuay.isPresent() ? vehiclesAtQuay.get() : "null") + ",\n" +
                "crew: " + (crew.isPresent() ? crew.get() : "null") + ",\n" +
                "vehicleId: " + (vehicleId.isPresent() ? vehicleId.get() : "null") + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public String getVehicleJourneyRef() {
        return vehicleJourneyRef;
    }

    public int getCallSequenceNumber() {
        return callSequenceNumber;
    }

    public int getPassengers() {
        return passengers;
    }

    public Optional<Integer> getVehiclesOnboard() {
        return vehiclesOnboard;
    }

    public Optional<Integer> getVehiclesAtQuay() {
        return vehiclesAtQuay;
    }

    public Optional<Integer> getCrew() {
        return crew;
    }

    public Optional<Integer> getVehicleId() {
        return vehicleId;
    }
}
