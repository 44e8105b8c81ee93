/*
 * Holds one arrival announcement: a timestamp and a map of texts, both set by the constructor and
 * returned by getters.
 */
package com.belvera.mqtt.entities;

import java.util.Date;
import java.util.HashMap;

/**
 * Arrival announcement for the display, with the text per language.
 */
public class DPIArriving {

    private long eventTimestamp;
    /**
     * Stored and returned without copying; toString prints the map's entries in HashMap iteration
     * order, which is not guaranteed to match insertion order.
     */
    private HashMap<String, String> messages;

    public DPIArriving(long eventTimestamp, HashMap<String, String> messages) {
        this.eventTimestamp = eventTimestamp;
        this.messages = messages;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nmessages: " + messages + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public HashMap<String, String> getMessages() {
        return messages;
    }
}
