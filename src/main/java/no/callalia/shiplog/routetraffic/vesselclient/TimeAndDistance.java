package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.HashMap;

/**
 * Hours in traffic per trase and the total distance sailed in nautical miles.
 */
public class TimeAndDistance {
    private HashMap<String, Double> timeInTraffic;
    private double distance;

    /**
     * The map is kept as passed, not copied, so the caller's later changes show here.
     */
    public TimeAndDistance(HashMap<String, Double> timeInTraffic, double distance) {
        this.timeInTraffic = timeInTraffic;
        this.distance = distance;
    }

}
