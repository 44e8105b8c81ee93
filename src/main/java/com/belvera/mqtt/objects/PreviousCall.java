/*
 * Holds one passed call of a journey: its sequence number, point and optional restriction and
 * observed times. The constructor sets every field and there are no setters. Each getter returns
 * the stored Optional, which callers test with isPresent before get.
 */
package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * The previous call of the expected call message, with its observed arrival and departure times.
 */
public class PreviousCall {

    /**
     * The call's position in the journey, stored as given. Nothing here checks its order against
     * other calls.
     */
    private int callSequenceNumber;
    private String pointRef;
    private Optional<String> restriction;
    private Optional<Long> observedTimeOfArrival;
    private Optional<Long> observedTimeOfDeparture;

    /**
     * The Optionals are stored as passed. A null instead of an empty Optional is not caught here
     * and would fail only when a caller uses it.
     */
    public PreviousCall(int callSequenceNumber, String pointRef, Optional<String> restriction, Optional<Long> observedTimeOfArrival, Optional<Long> observedTimeOfDeparture) {
        this.callSequenceNumber = callSequenceNumber;
        this.pointRef = pointRef;
        this.restriction = restriction;
        this.observedTimeOfArrival = observedTimeOfArrival;
        this.observedTimeOfDeparture = observedTimeOfDeparture;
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

    public Optional<Long> getObservedTimeOfArrival() {
        return observedTimeOfArrival;
    }

    public Optional<Long> getObservedTimeOfDeparture() {
        return observedTimeOfDeparture;
    }

}
