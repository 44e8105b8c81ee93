package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * The estimated minutes until arrival at a bay.
 */
public class ETAObject implements Comparable<ETAObject> {
    private String bay;
    private int eta;

    public ETAObject(String bay, int eta) {
        this.bay = bay;
        this.eta = eta;
    }

    public String getBay() {
        return bay;
    }

    public int getEta() {
        return eta;
    }

    /**
     * Orders by ETA, so a sorted list starts with the earliest arrival.
     */
    @Override
    public int compareTo(ETAObject o) {
        // Equal ETAs compare as 0 whatever the bay; Integer.compare cannot overflow as subtracting
        // the two ints could.
        return Integer.compare(eta, o.eta);
    }

}
