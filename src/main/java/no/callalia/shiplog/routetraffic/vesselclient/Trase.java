package no.callalia.shiplog.routetraffic.vesselclient;

import com.vividsolutions.jts.geom.Geometry;

/**
 * The sailing area (trase) of a connection between two bays. The name holds the two bay names
 * separated by a space.
 */
public class Trase {
    /**
     * E.g. "A B" for bays A and B. A bay name that contains a space cannot be told apart from the
     * separator.
     */
    private String name;
    private String internalID;
    private Geometry polygon;

    public String getName() {
        return name;
    }

    public String getInternalID() {
        return internalID;
    }

    public Geometry getPolygon() {
        return polygon;
    }

}
