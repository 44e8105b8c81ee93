/*
 * Holds one crew message as plain values set once by the constructor, with getters and a
 * one-field-per-line toString for logging.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Message to the crew with an urgency, a subject and its content.
 */
public class Notification {

    /**
     * Milliseconds since the epoch. toString prints it as a Date under the label "eventTimestamp"
     * even though the field and getter are named timestamp.
     */
    private long timestamp;
    private String urgency;
    private String subject;
    private String content;

    public Notification(long timestamp, String urgency, String subject, String content) {
        this.timestamp = timestamp;
        this.urgency = urgency;
        this.subject = subject;
        this.content = content;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nurgency: " + urgency + ",\n" +
                "subject: " + subject + ",\n" +
                "content: " + content + ",\n" +
                "eventTimestamp: " + new Date(timestamp).toString() + ""
                ;

        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrgency() {
        return urgency;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
