package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Door state of the vessel: open or closed, and when that was observed. Unlike the other
 * entities it is filled through setters after construction.
 */
public class Door {

    /**
     * Epoch milliseconds. setOpen does not touch it, so call setTimestamp alongside to keep the
     * two in step.
     */
    private long timestamp;
    private boolean open;

    /**
     * Until the setters run, open is false and timestamp is 0, so toString then shows the epoch
     * start as the time.
     */
    public Door() {
    }

    @Override
    public String toString() {
        String data = "" +
                "\nopen: " + open + ",\n" +
                "timestamp: " + new Date(timestamp).toString() + ""
                ;

        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
