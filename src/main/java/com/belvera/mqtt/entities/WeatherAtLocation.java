/*
 * Holds one wind report from a station as values set by the constructor. The timestamp is the only
 * field that can change afterward, through setTimestamp. toString prints every field one per line,
 * so a caller can log the report after adjusting its time.
 */
package com.belvera.mqtt.entities;

import java.util.Date;

/**
 * Wind report from a weather station (aton) in an area. The wind and position values may be
 * null. The timestamp can be replaced after parsing by the time of receipt.
 */
public class WeatherAtLocation {

    private String atonName;
    private String area;
    /**
     * The four wind values and the position are boxed Doubles. Any of them can be null and is then
     * printed as "null", so a caller must check before unboxing.
     */
    private Double averageWindSpeed;
    private Double windDirection;
    private Double windGust;
    private Double windGustDirection;
    private long timestamp;
    private Double latitude;
    private Double longitude;

    public WeatherAtLocation(String atonName, String areaName, Double averageWindSpeed, Double windDirection, Double gust,
                             Double gustDirection, long timestamp, Double latitude, Double longitude) {
        this.atonName = atonName;
        // The constructor parameter areaName is stored in area and read back through getArea.
        this.area = areaName;
        this.averageWindSpeed = averageWindSpeed;
        this.windDirection = windDirection;
        // The parameters gust and gustDirection land in windGust and windGustDirection.
        this.windGust = gust;
        this.windGustDirection = gustDirection;
        // Milliseconds since the epoch. toString turns it into a Date in the JVM's default time
        // zone.
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        String data = "" +
                "\natonName: " + atonName + ",\n" +
                "area: " + area + ",\n" +
                "averageWindSpeed: " + averageWindSpeed + ",\n" +
                "windDirection: " + windDirection + ",\n" +
                "windGust: " + windGust + ",\n" +
                "windGustDirection: " + windGustDirection + ",\n" +
                "latitude: " + latitude + ",\n" +
                "longitude: " + longitude + ",\n" +
                "timestamp: " + new Date(timestamp).toString() + ""
                ;

        return data;
    }

    public String getAtonName() {
        return atonName;
    }

    public String getArea() {
        return area;
    }

    public Double getAverageWindSpeed() {
        return averageWindSpeed;
    }

    public Double getWindDirection() {
        return windDirection;
    }

    public Double getWindGust() {
        return windGust;
    }

    public Double getWindGustDirection() {
        return windGustDirection;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Replaces the parsed time in place. Later calls to getTimestamp and toString see the new
     * value, and nothing keeps the old one.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
