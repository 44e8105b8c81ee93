/*
 * Pairs a zone name with its visit time, both set once; getName and getTimeStamp return them
 * unchanged.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Last manoeuvring zone the vessel visited, and when.
 */
public class InternalLastVisitedManueverZone {

    private String zone;
    /**
     * Epoch milliseconds, shown by toString as a date in the JVM default time zone.
     */
    private long atDateTime;

    public InternalLastVisitedManueverZone(String zone, long atDateTime) {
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
