/*
 * Describes one call within a journey: its sequence number, journey pattern point and optional
 * stop area, the latest arrival time with an arrival type, the earliest departure time with a
 * departure type, and an optional cancellation flag. Every field is set once in the constructor
 * and exposed only through getters.
 */
package com.belvera.mqtt.objects;

import java.util.Optional;

public class Call {

    private int sequenceNumber;
    private JourneyPatternPoint journeyPatternPoint;
    private Optional<StopArea> stopArea;
    /**
     * The arrival_ and departure_ prefixes pair each time with its type string; arrival stores a
     * latest time and departure an earliest time.
     */
    private long arrival_latestDateTime;
    private String arrival_arrivalType;
    private long departure_earliestDateTime;
    private String departure_departureType;
    /**
     * Has three states: empty, true or false. Code that needs a plain boolean must choose what
     * empty means, for example getIsCancelledCall().orElse(false).
     */
    private Optional<Boolean> isCancelledCall;

    /**
     * The arrival and departure values fill matching long and String slots, so swapping the two
     * pairs compiles without error.
     */
    public Call(int sequenceNumber,
                JourneyPatternPoint journeyPatternPoint,
                Optional<StopArea> stopArea,
                long arrival_latestDateTime,
                String arrival_arrivalType,
                long departure_earliestDateTime,
                String departure_departureType,
                Optional<Boolean> isCancelledCall
                ) {
        this.sequenceNumber = sequenceNumber;
        this.journeyPatternPoint = journeyPatternPoint;
        this.stopArea = stopArea;
        this.arrival_latestDateTime = arrival_latestDateTime;
        this.arrival_arrivalType = arrival_arrivalType;
        this.departure_earliestDateTime = departure_earliestDateTime;
        this.departure_departureType = departure_departureType;
        this.isCancelledCall = isCancelledCall;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public JourneyPatternPoint getJourneyPatternPoint() {
        return journeyPatternPoint;
    }

    public Optional<StopArea> getStopArea() {
        return stopArea;
    }

    public long getArrival_latestDateTime() {
        return arrival_latestDateTime;
    }

    public String getArrival_arrivalType() {
        return arrival_arrivalType;
    }

    public long getDeparture_earliestDateTime() {
        return departure_earliestDateTime;
    }

    public String getDeparture_departureType() {
        return departure_departureType;
    }

    public Optional<Boolean> getIsCancelledCall() {
        return isCancelledCall;
    }

}
