/*
 * Holds one video file name, fixed by the constructor; toString prints it as "videoFile: "
 * followed by the name.
 */
package com.belvera.mqtt.entities;

/**
 * Request to play a video file.
 */
public class InternalPlayVideo {

    private String videoFile;

    public InternalPlayVideo(String videoFile) {
        this.videoFile = videoFile;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nvideoFile: " + videoFile + ""
                ;

        return data;
    }

    public String getVideoFile() {
        return videoFile;
    }
}
