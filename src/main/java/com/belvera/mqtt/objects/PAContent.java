package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * One content item of a public address message: its type, an optional duration in seconds and an
 * optional source.
 */
public class PAContent {

    private String type;
    /**
     * Empty when the item has no duration. When present, the value is in seconds.
     */
    private Optional<Integer> duration;
    private Optional<String> src;

    public PAContent(String type, Optional<Integer> duration, Optional<String> src) {
        this.type = type;
        this.duration = duration;
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public Optional<Integer> getDuration() {
        return duration;
    }

    public Optional<String> getSrc() {
        return src;
    }

}
