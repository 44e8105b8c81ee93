package no.callalia.shiplog.routetraffic.vesselclient;

import com.vividsolutions.jts.geom.Geometry;

/**
 * The area of a bay (ferry quay) by name.
 */
public class Bay {
    /**
     * There is no constructor or setter, so in an instance made by new Bay() both name and polygon
     * are null.
     */
    private String name;
    private Geometry polygon;

    public String getName() {
        return name;
    }

    public Geometry getPolygon() {
        return polygon;
    }

}
