package no.callalia.shiplog.routetraffic.vesselclient.entities;

import java.util.HashMap;

/**
 * A service with its lines keyed by line name.
 */
public class ServiceTemplate {
    private String name;
    private HashMap<String, LineTemplate> lines;

    public ServiceTemplate(String name, HashMap<String, LineTemplate> lines) {
        this.name = name;
        // Keys are line names. The map is kept as passed, not copied.
        this.lines = lines;
    }

}
