/*
 * Holds one assignment attempt: the constructor fixes all six fields, getters return them, and
 * toString renders them as labelled lines.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Attempt to assign a vehicle to a block from the given time.
 */
public class AssignmentAttempt {

    /**
     * Epoch milliseconds; toString formats it with java.util.Date, so the text depends on the JVM
     * default time zone, e.g. 0 prints as the 1970 epoch in local time.
     */
    private long fromDateTime;
    private String vehicleRef;
    private String blockRef;
    private String apiVersion;
    private String assignmentType;
    private String assignmentCode;

    public AssignmentAttempt(long fromDateTime, String vehicleRef, String blockRef, String apiVersion, String assignmentType, String assignmentCode) {
        this.fromDateTime = fromDateTime;
        this.vehicleRef = vehicleRef;
        this.blockRef = blockRef;
        this.apiVersion = apiVersion;
        this.assignmentType = assignmentType;
        this.assignmentCode = assignmentCode;
    }

    @Override
    public String toString() {
        // Starts with a newline and ends without a trailing comma; a null reference field prints
        // as the word null.
        String data = "" +
                "\nvehicleRef: " + vehicleRef + ",\n" +
                "blockRef: " + blockRef + ",\n" +
                "apiVersion: " + apiVersion + ",\n" +
                "assignmentType: " + assignmentType + ",\n" +
                "assignmentCode: " + assignmentCode + ",\n" +
                "fromDateTime: " + new Date(fromDateTime).toString() + ""
                ;

        return data;
    }

    public long getFromDateTime() {
        return fromDateTime;
    }

    public String getVehicleRef() {
        return vehicleRef;
    }

    public String getBlockRef() {
        return blockRef;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public String getAssignmentCode() {
        return assignmentCode;
    }
}
