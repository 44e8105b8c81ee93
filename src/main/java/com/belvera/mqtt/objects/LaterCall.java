/*
 * Holds one upcoming call of a journey: its sequence number, point and optional restriction and
 * estimated times. The constructor sets every field and there are no setters. Each getter returns
 * the stored Optional, which callers test with isPresent before get.
 */
package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * A later call of the expected call message, with its estimated arrival and departure times.
 */
public class LaterCall {

    /**
     * The call's position in the journey, stored as given. Nothing here checks its order against
     * other calls.
     */
    private int callSequenceNumber;
    private String pointRef;
    private Optional<String> restriction;
    private Optional<Long> estimatedTimeOfArrival;
    private Optional<Long> estimatedTimeOfDeparture;

    /**
     * The Optionals are stored as passed. A null instead of an empty Optional is not caught here
     * and would fail only when a caller uses it.
     */
    public LaterCall(int callSequenceNumber, String pointRef, Optional<String> restriction, Optional<Long> estimatedTimeOfArrival, Optional<Long> estimatedTimeOfDeparture) {
        this.callSequenceNumber = callSequenceNumber;
        this.pointRef = pointRef;
        this.restriction = restriction;
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
        this.estimatedTimeOfDeparture = estimatedTimeOfDeparture;
    }

    public int getCallSequenceNumber() {
        return callSequenceNumber;
    }

    public String getPointRef() {
        return pointRef;
    }

    public Optional<String> getRestriction() {
        return restriction;
    }

    public Optional<Long> getEstimatedTimeOfArrival() {
        return estimatedTimeOfArrival;
    }

    public Optional<Long> getEstimatedTimeOfDeparture() {
        return estimatedTimeOfDeparture;
    }

}
