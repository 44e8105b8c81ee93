package no.callalia.shiplog.routetraffic.vesselclient.entities;

import java.util.ArrayList;

/**
 * A line with its quays in the order the server gives them.
 */
public class LineTemplate {
    private String name;
    private ArrayList<QuayTemplate> quays;

    public LineTemplate(String name, ArrayList<QuayTemplate> quays) {
        this.name = name;
        // The list is kept, not copied, so the quay order is whatever the caller's list holds.
        this.quays = quays;
    }

}
