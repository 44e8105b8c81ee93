package com.belvera.mqtt.entities;

import java.util.Date;
import java.util.LinkedList;

/**
 * Estimated arrival times for the coming stop places.
 */
public class DPIETA {

    private long eventTimestamp;
    /**
     * The LinkedList keeps the order it was given in. It is shared with the caller, not copied, so
     * later edits show in getEstimatedCalls.
     */
    private LinkedList<EstimatedCall> estimatedCalls;

    public DPIETA(long eventTimestamp, LinkedList<EstimatedCall> estimatedCalls) {
        this.eventTimestamp = eventTimestamp;
        this.estimatedCalls = estimatedCalls;
    }

    /**
     * The estimated calls are left out of this text form.
     */
    @Override
    public String toString() {
        String data = "" +
                "\neventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public LinkedList<EstimatedCall> getEstimatedCalls() {
        return estimatedCalls;
    }
}
