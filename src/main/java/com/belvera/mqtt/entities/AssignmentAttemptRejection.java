/*
 * Holds one rejected assignment: four fields set once by the constructor, read by getters, and
 * rendered by toString as labelled lines.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Answer that an assignment attempt for a block was rejected, with the result and error text.
 */
public class AssignmentAttemptRejection {

    /**
     * Epoch milliseconds, shown by toString through java.util.Date in the JVM default time zone.
     */
    private long fromDateTime;
    private String blockRef;
    private String result;
    private String errorText;

    public AssignmentAttemptRejection(long fromDateTime, String blockRef, String result, String errorText) {
        this.fromDateTime = fromDateTime;
        this.blockRef = blockRef;
        this.result = result;
        this.errorText = errorText;
    }

    @Override
    public String toString() {
        // A null result or errorText prints as the word null; the text begins with a newline.
        String data = "" +
                "\nblockRef: " + blockRef + ",\n" +
                "result: " + result + ",\n" +
                "errorText: " + errorText + ",\n" +
                "fromDateTime: " + new Date(fromDateTime).toString() + ""
                ;

        return data;
    }

    public long getFromDateTime() {
        return fromDateTime;
    }

    public String getBlockRef() {
        return blockRef;
    }

    public String getResult() {
        return result;
    }

    public String getErrorText() {
        return errorText;
    }
}
