/*
 * Pairs a quay name with the time it was left, both fixed by the constructor; getName returns the
 * quay.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Quay the vessel has left, and when.
 */
public class InternalLeftQuay {

    private String quay;
    /**
     * Epoch milliseconds, formatted by toString in the JVM default time zone.
     */
    private long atDateTime;

    public InternalLeftQuay(String quay, long atDateTime) {
        this.quay = quay;
        this.atDateTime = atDateTime;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nquay: " + quay + ",\n" +
                "atDateTime: " + new Date(atDateTime).toString() + ""
                ;

        return data;
    }

    public String getName() {
        return quay;
    }

    public long getTimeStamp() {
        return atDateTime;
    }
}
