/*
 * Holds the start and end of a silent period, fixed by the constructor and returned by getters.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Period in which the public address system is to stay silent.
 */
public class InternalSilencePA {

    /**
     * Both bounds are epoch milliseconds; nothing checks that from is before to.
     */
    private long from;
    private long to;

    public InternalSilencePA(long from, long to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nfrom: " + new Date(from).toString() + ",\n" +
                "to: " + new Date(to).toString() + ""
                ;

        return data;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
}
