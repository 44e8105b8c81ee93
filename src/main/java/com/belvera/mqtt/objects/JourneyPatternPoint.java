/*
 * Describes one journey pattern point by its ref and timing flag. The constructor also stores an
 * optional location and distance, which are not read back here.
 */
package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * A point of a journey pattern, with whether it is a timing point.
 */
public class JourneyPatternPoint {

    private String ref;
    private Boolean isTimingPoint;
    private Optional<GeoLocation> location;
    private Optional<Long> distanceFromPrevious;

    public JourneyPatternPoint(String ref, Boolean isTimingPoint, Optional<GeoLocation> location, Optional<Long> distanceFromPrevious) {
        this.ref = ref;
        this.isTimingPoint = isTimingPoint;
        this.location = location;
        this.distanceFromPrevious = distanceFromPrevious;
    }

    public String getRef() {
        return ref;
    }

    /**
     * Returns the boxed Boolean as stored. It may be null, and unboxing a null in a condition
     * throws a NullPointerException.
     */
    public Boolean isIsTimingPoint() {
        return isTimingPoint;
    }

}
