/*
 * Holds one position fix as primitive values, so no field can be null and an unset value is simply
 * 0. The constructor sets every field, there are no setters, and toString lists the fields one per
 * line for logging.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Position fix of the vessel with speed, heading and the quality of the fix.
 */
public class Location {

    private double latitude;
    private double longitude;
    private double altitude;
    private double speedOverGround;
    private double heading;
    private int signalQuality;
    private int numberOfSatellites;
    /**
     * Filled from the constructor parameter hdop and read back through gethDop.
     */
    private double hDop;
    /**
     * Milliseconds since the epoch. toString wraps it in a Date printed in the JVM's default time
     * zone, and getFixDateTime returns the raw number.
     */
    private long fixDateTime;

    public Location(double latitude, double longitude, double altitude, double speedOverGround, double heading,
                    int signalQuality, int numberOfSatellites, double hdop, long fixDateTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speedOverGround = speedOverGround;
        this.heading = heading;
        this.signalQuality = signalQuality;
        this.numberOfSatellites = numberOfSatellites;
        this.hDop = hdop;
        this.fixDateTime = fixDateTime;
    }

    @Override
    public String toString() {
        // Doubles print in Java's default form, for example 59.9 or 1.0E-4. Every field but
        // fixDateTime is written as stored.
        String data = "" +
                "\nlatitude: " + latitude + ",\n" +
                "longitude: " + longitude + ",\n" +
                "altitude: " + altitude + ",\n" +
                "speedOverGround: " + speedOverGround + ",\n" +
                "heading: " + heading + ",\n" +
                "signalQuality: " + signalQuality + ",\n" +
                "numberOfSatellites: " + numberOfSatellites + ",\n" +
                "hDop: " + hDop + ",\n" +
                "fixDateTime: " + new Date(fixDateTime).toString() + ""
                ;

        return data;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeedOverGround() {
        return speedOverGround;
    }

    /**
     * Track over ground in degrees true; written to JSON as "trackDegreeTrue".
     */
    public double getHeading() {
        return heading;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public double gethDop() {
        return hDop;
    }

    public long getFixDateTime() {
        return fixDateTime;
    }
}
