package com.belvera.mqtt.entities;

import java.util.Optional;

/**
 * One audio item of an EIAudio message: inline content with its encoding, or a URL, played on a
 * speaker at a volume.
 */
public class AudioInfo {

    /**
     * Pass Optional.empty() rather than null for a missing value. Nothing here checks whether
     * content and contentURL are both present or both empty.
     */
    private Optional<String> encoding;
    private Optional<String> content;
    private Optional<String> contentURL;
    private String speaker;
    /**
     * Stored as given, with no range check.
     */
    private double volume;

    public AudioInfo(Optional<String> encoding, Optional<String> content, Optional<String> contentURL, String speaker, double volume) {
        this.encoding = encoding;
        this.content = content;
        this.contentURL = contentURL;
        this.speaker = speaker;
        this.volume = volume;
    }

    public Optional<String> getEncoding() {
        return encoding;
    }

    public Optional<String> getContent() {
        return content;
    }

    public Optional<String> getContentURL() {
        return contentURL;
    }

    /**
     * Returns the speaker; it is written to JSON as "speaker".
     */
    public String getOutput() {
        return speaker;
    }

    public double getVolume() {
        return volume;
    }
}
