/*
 * Holds one expected-call update of a vehicle journey, with every field set once by the
 * constructor and returned by getters. Times that may be unknown are wrapped in Optional, as are
 * the previous call and the list of later calls. toString prints the scalar fields, the three
 * optional times as raw numbers and the two timestamps as dates.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.LaterCall;
import com.belvera.mqtt.objects.PreviousCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

/**
 * Progress of the current vehicle journey at one call: whether the vehicle is at the stop, the
 * estimated and observed times, the deviation from plan, and the previous and later calls.
 */
public class CurrentVehicleJourneyExpectedCall {

    /**
     * Epoch milliseconds, as is updatedAtDateTime; toString formats both with java.util.Date in
     * the JVM default time zone.
     */
    private long eventTimestamp;
    private String traceId;
    private String vehicleJourneyRef;
    private String pointRef;
    private long updatedAtDateTime;
    private int callSequenceNumber;
    /**
     * Printed by toString as a bare number with no unit.
     */
    private int serviceDeviation;
    private boolean atStop;
    /**
     * The three Optional<Long> times must be Optional.empty() rather than null when unknown, since
     * toString calls isPresent on each.
     */
    private Optional<Long> estimatedTimeOfArrival;
    private Optional<Long> observedTimeOfArrival;
    private Optional<Long> estimatedTimeOfDeparture;
    private Optional<PreviousCall> previousCall;
    /**
     * An Optional around a list: empty means no later calls were given, while a present list may
     * still hold zero entries; the list is stored and returned without copying.
     */
    private Optional<ArrayList<LaterCall>> laterCalls;

    /**
     * Stores every argument as given, without null checks or copies.
     */
    public CurrentVehicleJourneyExpectedCall(long eventTimestamp, String traceId, String vehicleJourneyRef, String pointRef,
                                             long updatedAtDateTime, int callSequenceNumber, int serviceDeviation, boolean atStop,
                                             Optional<Long> estimatedTimeOfArrival, Optional<Long> observedTimeOfArrival,
                                             Optional<Long> estimatedTimeOfDeparture, Optional<PreviousCall> previousCall,
                                             Optional<ArrayList<LaterCall>> laterCalls) {
        this.eventTimestamp = eventTimestamp;
        this.traceId = traceId;
        this.vehicleJourneyRef = vehicleJourneyRef;
        this.pointRef = pointRef;
        this.updatedAtDateTime = updatedAtDateTime;
        this.callSequenceNumber = callSequenceNumber;
        this.serviceDeviation = serviceDeviation;
        // A plain boolean, so unlike the optional times it always has a value.
        this.atStop = atStop;
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
        this.observedTimeOfArrival = observedTimeOfArrival;
        this.estimatedTimeOfDeparture = estimatedTimeOfDeparture;
        this.previousCall = previousCall;
        this.laterCalls = laterCalls;
    }

    /**
     * The previous and later calls are left out of this text form; the optional times are shown
     * as epoch milliseconds.
     */
    @Override
    public String toString() {
        // Unlike the two dates below, the optional times print as raw epoch milliseconds, e.g.
        // 1700000000000 rather than a formatted date, and an absent one prints as null.
        String data = "" +
                "\ntraceId: " + traceId + ",\n" +
                "vehicleJourneyRef: " + vehicleJourneyRef + ",\n" +
                "pointRef: " + pointRef + ",\n" +
                "callSequenceNumber: " + callSequenceNumber + ",\n" +
                "serviceDeviation: " + serviceDeviation + ",\n" +
                "atStop: " + atStop + ",\n" +
                "estimatedTimeOfArrival: " + (estimatedTimeOfArrival.isPresent() ? estimatedTimeOfArrival.get() : "null") + ",\n" +
                "observedTimeOfArrival: " + (observedTimeOfArrival.isPresent() ? observedTimeOfArrival.get() : "null") + ",\n" +
                "estimatedTimeOfDeparture: " + (estimatedTimeOfDeparture.isPresent() ? estimatedTimeOfDeparture.get() : "null") + ",\n" +
                "updatedAtDateTime: " + new Date(updatedAtDateTime).toString() + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getVehicleJourneyRef() {
        return vehicleJourneyRef;
    }

    public String getPointRef() {
        return pointRef;
    }

    public long getUpdatedAtDateTime() {
        return updatedAtDateTime;
    }

    public int getCallSequenceNumber() {
        return callSequenceNumber;
    }

    public int getServiceDeviation() {
        return serviceDeviation;
    }

    public boolean isAtStop() {
        return atStop;
    }

    public Optional<Long> getEstimatedTimeOfArrival() {
        return estimatedTimeOfArrival;
    }

    public Optional<Long> getObservedTimeOfArrival() {
        return observedTimeOfArrival;
    }

    public Optional<Long> getEstimatedTimeOfDeparture() {
        return estimatedTimeOfDeparture;
    }

    public Optional<PreviousCall> getPreviousCall() {
        return previousCall;
    }

    /**
     * Returns the stored Optional itself; modifying a present list changes this object.
     */
    public Optional<ArrayList<LaterCall>> getLaterCalls() {
        return laterCalls;
    }
}
