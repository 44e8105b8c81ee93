/*
 * Holds an output number and an audio file name, set once by the constructor and returned by
 * getters.
 */
package com.belvera.mqtt.entities;

/**
 * Request to play an audio file on the given output.
 */
public class InternalPlayAudio {

    /**
     * A boxed Integer, so it can be null, which toString prints as "output: null".
     */
    private Integer output;
    private String audioFile;

    public InternalPlayAudio(Integer output, String audioFile) {
        this.output = output;
        this.audioFile = audioFile;
    }

    @Override
    public String toString() {
        String data = "" +
                "\noutput: " + output + ",\n" +
                "audioFile: " + audioFile + ""
                ;

        return data;
    }

    public Integer getOutput() {
        return output;
    }

    public String getAudioFile() {
        return audioFile;
    }
}
