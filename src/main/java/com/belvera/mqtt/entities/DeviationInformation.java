/*
 * Holds a deviation notice with each field set once by the constructor; the heading, message and
 * duration are wrapped in Optional, while the expiry and the situation message list are plain
 * fields.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.SituationMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

/**
 * Deviation to show until it expires: an optional heading, message and display duration, and
 * the situation messages.
 */
public class DeviationInformation {

    /**
     * Epoch milliseconds; toString shows it through java.util.Date in the JVM default time zone.
     */
    private long expiryDateTime;
    private Optional<String> heading;
    private Optional<String> message;
    /**
     * The three Optional fields must be Optional.empty(), not null, when absent, because toString
     * calls isPresent on each.
     */
    private Optional<Integer> displayDurationSeconds;
    /**
     * Stored and returned without copying; getMessages hands out the same list.
     */
    private ArrayList<SituationMessage> messages;

    public DeviationInformation(long expiryDateTime, Optional<String> heading, Optional<String> message,
                                Optional<Integer> displayDurationSeconds, ArrayList<SituationMessage> messages) {
        this.expiryDateTime = expiryDateTime;
        this.heading = heading;
        this.message = message;
        this.displayDurationSeconds = displayDurationSeconds;
        this.messages = messages;
    }

    /**
     * The situation messages are left out of this text form.
     */
    @Override
    public String toString() {
        // An absent heading prints as "heading: null,", and a present duration such as 30 prints
        // as "displayDurationSeconds: 30,".
        String data = "" +
                "\nheading: " + (heading.isPresent() ? heading.get() : "null") + ",\n" +
                "message: " + (message.isPresent() ? message.get() : "null") + ",\n" +
                "displayDurationSeconds: " + (displayDurationSeconds.isPresent() ? displayDurationSeconds.get() : "null") + ",\n" +
                "expiryDateTime: " + new Date(expiryDateTime).toString() + ""
                ;

        return data;
    }

    public long getExpiryDateTime() {
        return expiryDateTime;
    }

    public Optional<String> getHeading() {
        return heading;
    }

    public Optional<String> getMessage() {
        return message;
    }

    public Optional<Integer> getDisplayDurationSeconds() {
        return displayDurationSeconds;
    }

    public ArrayList<SituationMessage> getMessages() {
        return messages;
    }
}
