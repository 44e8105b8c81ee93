package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * A weather station (AtoN) by name and the area its reports are for.
 */
public class AtonListElement {
    private String atonName;
    /**
     * area has no getter; only the name is read from outside.
     */
    private String area;

    public AtonListElement(String atonName, String area) {
        this.atonName = atonName;
        this.area = area;
    }

    public String getAtonName() {
        return atonName;
    }

}
