package com.belvera.mqtt.objects;

/**
 * One situation message of a deviation: a heading and its body text.
 */
public class SituationMessage {

    private String heading;
    private String body;

    /**
     * Heading comes before body. Both are Strings, so swapped arguments still compile.
     */
    public SituationMessage(String heading, String body) {
        this.heading = heading;
        this.body = body;
    }

    public String getHeading() {
        return heading;
    }

    public String getBody() {
        return body;
    }

}
