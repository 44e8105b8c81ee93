package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * A quay of a line, by name and server id.
 */
public class QuayTemplate {
    private String name;
    private String id;

    /**
     * Neither field has a getter; both are fixed by the constructor.
     */
    public QuayTemplate(String name, String id) {
        this.name = name;
        this.id = id;
    }

}
