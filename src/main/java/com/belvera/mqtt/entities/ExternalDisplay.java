/*
 * Holds an external display message: a destination, an optional public code and an optional
 * alternative message, tagged with a trace id and an event timestamp. Values are fixed in the
 * constructor and read through getters.
 */
package com.belvera.mqtt.entities;

import java.util.Date;
import java.util.Optional;

public class ExternalDisplay {
    private long eventTimestamp;
    private String traceId;
    private String destination;
    private Optional<String> alternativeMessage;
    private Optional<String> publicCode;

    /**
     * publicCode comes before destination here, unlike the field order. Both Optionals must be
     * non-null, because toString calls isPresent on them.
     */
    public ExternalDisplay(long eventTimestamp, String traceId, Optional<String> publicCode, String destination, Optional<String> alternativeMessage) {
        this.eventTimestamp = eventTimestamp;
        this.traceId = traceId;
        this.publicCode = publicCode;
        this.destination = destination;
        this.alternativeMessage = alternativeMessage;
    }

    /**
     * An empty Optional prints as the text null. For example, an empty publicCode and an
     * alternativeMessage of "Delayed" give the lines "publicCode: null," and "alternativeMessage:
     * Delayed,".
     */
    @Override
    public String toString() {
        String data = "" +
                "\ntraceId: " + traceId + ",\n" +
                "publicCode: " + (publicCode.isPresent() ? publicCode.get() : "null") + ",\n" +
                "destination: " + destination + ",\n" +
                "alternativeMessage: " + (alternativeMessage.isPresent() ? alternativeMessage.get() : "null") + ",\n" +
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

    public Optional<String> getPublicCode() {
        return publicCode;
    }

    public String getDestination() {
        return destination;
    }

    public Optional<String> getAlternativeMessage() {
        return alternativeMessage;
    }
}
