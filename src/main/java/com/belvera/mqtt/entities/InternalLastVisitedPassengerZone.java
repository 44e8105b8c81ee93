/*
 * Pairs a zone name with its visit time, both fixed by the constructor and returned unchanged by
 * getName and getTimeStamp.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Last passenger zone the vessel visited, and when.
 */
public class InternalLastVisitedPassengerZone {

    private String zone;
    /**
     * Epoch milliseconds; toString formats it as a date in the JVM default time zone.
     */
    private long atDateTime;

    public InternalLastVisitedPassengerZone(String zone, long atDateTime) {
        this.zone = zone;
        this.atDateTime = atDateTime;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nzone: " + zone + ",\n" +
                "atDateTime: " + new Date(atDateTime).toString() + ""
                ;

        return data;
    }

    public String getName() {
        return zone;
    }

    public long getTimeStamp() {
        return atDateTime;
    }
}
