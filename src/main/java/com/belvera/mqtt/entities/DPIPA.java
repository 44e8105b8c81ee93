/*
 * Carries a PA event made of a reference, an event timestamp and a list of PAContent items, all
 * fixed at construction and read through getters.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.PAContent;

import java.util.ArrayList;
import java.util.Date;

public class DPIPA {

    private long eventTimestamp;
    private String ref;

    private ArrayList<PAContent> paContent;

    public DPIPA(long eventTimestamp, String ref, ArrayList<PAContent> paContent) {
        this.eventTimestamp = eventTimestamp;
        this.ref = ref;
        this.paContent = paContent;
    }

    /**
     * Prints only ref and the timestamp as a Date in epoch milliseconds. paContent is left out, so
     * log text built from this shows nothing of the content list.
     */
    @Override
    public String toString() {
        String data = "" +
                "\nref: " + ref + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public String getRef() {
        return ref;
    }

    public ArrayList<PAContent> getPaContent() {
        return paContent;
    }
}
