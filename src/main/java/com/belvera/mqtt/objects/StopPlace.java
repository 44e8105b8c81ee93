package com.belvera.mqtt.objects;

/**
 * A stop place of a journey with its position in decimal degrees.
 */
public class StopPlace {

    private String id;
    private String name;
    /**
     * Primitive doubles, so a position is always present. Latitude comes before longitude in the
     * constructor.
     */
    private double lat;
    private double lon;

    public StopPlace(String id, String name, double lat, double lon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

}
