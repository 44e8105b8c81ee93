/*
 * Carries a next-stop event, with a stop place id, an index and an event timestamp, all set once
 * in the constructor and read through getters.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

public class DPINextStop {

    private long eventTimestamp;
    private String stopPlaceId;
    private int index;

    public DPINextStop(long eventTimestamp, String stopPlaceId, int index) {
        this.eventTimestamp = eventTimestamp;
        this.stopPlaceId = stopPlaceId;
        this.index = index;
    }

    /**
     * The timestamp goes through new Date(long), so it is read as milliseconds since the epoch and
     * printed in the JVM default time zone. The text starts with a newline.
     */
    @Override
    public String toString() {
        String data = "" +
                "\nstopPlaceId: " + stopPlaceId + ",\n" +
                "index: " + index + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public String getStopPlaceId() {
        return stopPlaceId;
    }

    public int getIndex() {
        return index;
    }
}
