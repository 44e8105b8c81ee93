package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.ArrayList;

/**
 * The recorded positions of the own vessel on one day (yyyy.MM.dd).
 */
public class DayPositions {
    private String day;
    private ArrayList<VesselDynamicData> positions;

    public DayPositions(String day, ArrayList<VesselDynamicData> positions) {
        this.day = day;
        // The list is kept as passed, not copied.
        this.positions = positions;
    }

}
