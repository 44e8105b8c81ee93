/*
 * Holds one passenger counting report for a single door reference: alighting and boarding counts,
 * a message number, a timestamp and a list of per-category activities. Fields are assigned only in
 * the constructor and read back through getters, with no setters.
 */
package com.belvera.mqtt.entities;

import com.belvera.mqtt.objects.CategoryActivity;

import java.util.ArrayList;

public class APCSensor {
    private String traceId;
    private String doorRef;
    private int alightingCount;
    private int boardingCount;
    private long atDateTime;
    private long messageNumber;
    /**
     * The getter hands out this same list object, so a change made through it by one reader is
     * seen by every holder of this report.
     */
    private ArrayList<CategoryActivity> categoryActivities;

    /**
     * messageNumber comes before atDateTime here, the reverse of the field order; both are long,
     * so swapping them compiles without error.
     */
    public APCSensor(String traceId,
                     String doorRef,
                     int alightingCount,
                     int boardingCount,
                     long messageNumber,
                     long atDateTime,
                     ArrayList<CategoryActivity> categoryActivities) {
        this.traceId = traceId;
        this.doorRef = doorRef;
        this.alightingCount = alightingCount;
        this.boardingCount = boardingCount;
        this.messageNumber = messageNumber;
        this.atDateTime = atDateTime;
        this.categoryActivities = categoryActivities;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getDoorRef() {
        return doorRef;
    }

    public int getAlightingCount() {
        return alightingCount;
    }

    public int getBoardingCount() {
        return boardingCount;
    }

    public long getMessageNumber() {
        return messageNumber;
    }

    public long getAtDateTime() {
        return atDateTime;
    }

    public ArrayList<CategoryActivity> getCategoryActivities() {
        return categoryActivities;
    }
}
