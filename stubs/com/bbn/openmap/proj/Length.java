/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.Length (not served by any registry here), with only
 * what Utils.createReport calls: the nautical-mile unit and its conversion from an angle on the
 * Earth's surface.
 */
package com.bbn.openmap.proj;

public class Length {

    /**
     * Nautical miles, on a sphere with the WGS84 equatorial radius (6378137 m, 1852 m per mile).
     */
    public static final Length NM = new Length(6378137.0 / 1852.0);

    private final double earthRadius;

    private Length(double earthRadius) {
        this.earthRadius = earthRadius;
    }

    /**
     * The length of the great-circle arc of the angle, in this unit.
     */
    public double fromRadians(double radians) {
        return radians * earthRadius;
    }
}
