package com.belvera.mqtt.entities;

import java.util.Optional;

/**
 * Estimated arrival at one stop place, with the text to show and an optional index.
 */
public class EstimatedCall {

    /**
     * Stored as a raw long with no conversion. With no toString override, printing this object
     * gives the default Object form.
     */
    private long eta;
    private String stopPlaceId;
    private String text;
    /**
     * Must be Optional.empty() rather than null when there is no index.
     */
    private Optional<Integer> index;

    public EstimatedCall(long eta, String stopPlaceId, String text, Optional<Integer> index) {
        this.eta = eta;
        this.stopPlaceId = stopPlaceId;
        this.text = text;
        this.index = index;
    }

    public long getEta() {
        return eta;
    }

    /**
     * Returns the stop place id; it is written to JSON as "stopPlaceId".
     */
    public String getId() {
        return stopPlaceId;
    }

    public String getText() {
        return text;
    }

    public Optional<Integer> getIndex() {
        return index;
    }
}
