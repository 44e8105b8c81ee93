package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.Color;

/**
 * A selected trip row and the colour it had before it was selected, used to restore it.
 */
public class ShiplogSelectionObj {
    private TripPanel tripPanel;
    private Color defaultColor;

    public ShiplogSelectionObj(TripPanel tripPanel, Color defaultColor) {
        this.tripPanel = tripPanel;
        this.defaultColor = defaultColor;
    }

    /**
     * Putting this colour back on the row removes the selection highlight.
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

}
