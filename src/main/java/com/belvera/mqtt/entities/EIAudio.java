/*
 * Holds one audio message with its three times and audio items, all set once by the constructor
 * and returned by getters.
 */
package com.belvera.mqtt.entities;

import java.util.ArrayList;
import java.util.Date;

/**
 * Audio message to play, with its validity times and the audio items.
 */
public class EIAudio {

    /**
     * All three long fields are epoch milliseconds formatted by toString with java.util.Date in
     * the JVM default time zone; nothing checks that the preferred start lies before the expiry.
     */
    private long eventDateTime;
    private long expiryDateTime;
    private long preferredStartDateTime;
    private String ref;
    /**
     * Stored and returned without copying, so changes to the list through getAudio alter this
     * message.
     */
    private ArrayList<AudioInfo> audio;

    public EIAudio(long eventDateTime, long expiryDateTime, long preferredStartDateTime, String ref, ArrayList<AudioInfo> audio) {
        this.eventDateTime = eventDateTime;
        this.expiryDateTime = expiryDateTime;
        this.preferredStartDateTime = preferredStartDateTime;
        this.ref = ref;
        this.audio = audio;
    }

    /**
     * The audio items are left out of this text form.
     */
    @Override
    public String toString() {
        // Prints preferred start, expiry and event time in that order, not in field order.
        String data = "" +
                "\nref: " + ref + ",\n" +
                "preferredStartDateTime: " + new Date(preferredStartDateTime).toString() + ",\n" +
                "expiryDateTime: " + new Date(expiryDateTime).toString() + ",\n" +
                "eventDateTime: " + new Date(eventDateTime).toString() + ""
                ;

        return data;
    }

    public long getEventDateTime() {
        return eventDateTime;
    }

    public long getExpiryDateTime() {
        return expiryDateTime;
    }

    public long getPreferredStartDateTime() {
        return preferredStartDateTime;
    }

    public String getRef() {
        return ref;
    }

    public ArrayList<AudioInfo> getAudio() {
        return audio;
    }
}
