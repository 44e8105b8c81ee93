/*
 * Holds a planned vehicle journey with every field set once by the constructor. Getters return the
 * stored values and references, so the calls list handed in is the same list callers get back and
 * can modify. toString summarises the scalar fields and the timed journey pattern reference as
 * labelled lines.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.Call;
import com.belvera.mqtt.objects.Contractor;
import com.belvera.mqtt.objects.DirectionOfLine;
import com.belvera.mqtt.objects.Line;
import com.belvera.mqtt.objects.Place;
import com.belvera.mqtt.objects.TransportAuthority;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

/**
 * Plan of the current vehicle journey: its references, authority, planned start and end, origin
 * and calls. Contractor, line and direction of line are kept as given but not read back.
 */
public class CurrentVehicleJourneyDetails {

    /**
     * Epoch milliseconds, like the other three long fields; toString turns each into a
     * java.util.Date, formatted in the JVM default time zone.
     */
    private long eventTimestamp;
    /**
     * If this value is midnight UTC, toString run in a zone west of UTC prints the previous
     * calendar day, because it formats in the JVM default zone.
     */
    private long operatingDayDate;
    private long plannedStartDateTime;
    /**
     * toString prints this after plannedStartDateTime; nothing checks that the end lies after the
     * start.
     */
    private long plannedEndDateTime;
    private String traceId;
    private String vehicleJourneyRef;
    private String journeyNumber;
    private String journeyPatternRef;
    private String transportModeCode;
    /**
     * Must be Optional.empty() rather than null when absent, since toString calls isPresent on it.
     */
    private Optional<String> timedJourneyPatternRef;
    private TransportAuthority transportAuthority;
    private Optional<Contractor> contractor;
    private Place origin;
    private Optional<Line> line;
    private Optional<DirectionOfLine> directionOfLine;
    /**
     * Stored as given with no copy; getCalls returns this same list, so changes made through it
     * alter this object.
     */
    private ArrayList<Call> calls;

    /**
     * Stores every argument as given, with no null checks or copies.
     */
    public CurrentVehicleJourneyDetails(long eventTimestamp, long operatingDayDate, long plannedStartDateTime, long plannedEndDateTime,
                                        String traceId, String vehicleJourneyRef, String journeyNumber, String journeyPatternRef,
                                        String transportModeCode, Optional<String> timedJourneyPatternRef, TransportAuthority transportAuthority,
                                        Optional<Contractor> contractor, Place origin, Optional<Line> line,
                                        Optional<DirectionOfLine> directionOfLine, ArrayList<Call> calls) {
        this.eventTimestamp = eventTimestamp;
        this.operatingDayDate = operatingDayDate;
        this.plannedStartDateTime = plannedStartDateTime;
        this.plannedEndDateTime = plannedEndDateTime;
        this.traceId = traceId;
        this.vehicleJourneyRef = vehicleJourneyRef;
        this.journeyNumber = journeyNumber;
        this.journeyPatternRef = journeyPatternRef;
        this.transportModeCode = transportModeCode;
        this.timedJourneyPatternRef = timedJourneyPatternRef;
        this.transportAuthority = transportAuthority;
        this.contractor = contractor;
        this.origin = origin;
        this.line = line;
        this.directionOfLine = directionOfLine;
        this.calls = calls;
    }

    /**
     * The authority, origin and calls are left out of this text form.
     */
    @Override
    public String toString() {
        // An absent timedJourneyPatternRef prints as the word null, just as a null String field
        // does, so the two cases look the same here; an empty Optional gives
        // "timedJourneyPatternRef: null,".
        String data = "" +
                "\ntraceId: " + traceId + ",\n" +
                "vehicleJourneyRef: " + vehicleJourneyRef + ",\n" +
                "journeyNumber: " + journeyNumber + ",\n" +
                "journeyPatternRef: " + journeyPatternRef + ",\n" +
                "timedJourneyPatternRef: " + (timedJourneyPatternRef.isPresent() ? timedJourneyPatternRef.get() : "null") + ",\n" +
                "transportModeCode: " + transportModeCode + ",\n" +
                "operatingDayDate: " + new Date(operatingDayDate).toString() + ",\n" +
                "plannedStartDateTime: " + new Date(plannedStartDateTime).toString() + ",\n" +
                "plannedEndDateTime: " + new Date(plannedEndDateTime).toString() + ",\n" +
                "eventTimestamp: " + new Date(eventTimestamp).toString() + ""
                ;

        return data;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public long getOperatingDayDate() {
        return operatingDayDate;
    }

    public long getPlannedStartDateTime() {
        return plannedStartDateTime;
    }

    public long getPlannedEndDateTime() {
        return plannedEndDateTime;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getVehicleJourneyRef() {
        return vehicleJourneyRef;
    }

    public String getJourneyNumber() {
        return journeyNumber;
    }

    public String getJourneyPatternRef() {
        return journeyPatternRef;
    }

    public String getTransportModeCode() {
        return transportModeCode;
    }

    /**
     * Returns the stored Optional, empty when no pattern reference was supplied.
     */
    public Optional<String> getTimedJourneyPatternRef() {
        return timedJourneyPatternRef;
    }

    public TransportAuthority getTransportAuthority() {
        return transportAuthority;
    }

    public Place getOrigin() {
        return origin;
    }

    public ArrayList<Call> getCalls() {
        return calls;
    }
}
