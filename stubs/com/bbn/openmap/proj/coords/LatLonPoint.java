/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.coords.LatLonPoint (not served by any registry here),
 * with only what Utils.createReport calls: a point in decimal degrees and the great-circle angle
 * to another point.
 */
package com.bbn.openmap.proj.coords;

public abstract class LatLonPoint {

    private final double lat;
    private final double lon;

    private LatLonPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * The great-circle angle in radians between this point and the other (haversine formula).
     */
    public double distance(LatLonPoint other) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(other.lat);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(other.lon - lon) / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static class Double extends LatLonPoint {

        /**
         * Unlike OpenMap, latitude isn't clamped nor longitude wrapped here.
         */
        public Double(double lat, double lon) {
            super(lat, lon);
        }
    }
}
