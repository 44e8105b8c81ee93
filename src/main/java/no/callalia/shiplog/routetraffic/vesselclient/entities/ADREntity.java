package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * One dangerous-goods (ADR) entry registered on a trip.
 */
public class ADREntity {
    private String unNo;
    /**
     * "-1" means no class.
     */
    private String classType;
    private boolean reducedCapacity;
    /**
     * "NA" when no location is given.
     */
    private String locationOnDeck;
    /**
     * -1 when no amount is given.
     */
    private int amount;

    /**
     * Values are stored as given. A caller with no class, location or amount must pass "-1", "NA"
     * or -1 itself.
     */
    public ADREntity(String unNo, String classType, boolean reducedCapacity, String locationOnDeck, int amount) {
        this.unNo = unNo;
        this.classType = classType;
        this.reducedCapacity = reducedCapacity;
        this.locationOnDeck = locationOnDeck;
        this.amount = amount;
    }

    public String getUnNo() {
        return unNo;
    }

    /**
     * classType is a String, so compare it with "-1" using equals, not ==.
     */
    public String getClassType() {
        return classType;
    }

    public boolean isReducedCapacity() {
        return reducedCapacity;
    }

    public String getLocationOnDeck() {
        return locationOnDeck;
    }

    /**
     * Check for -1 before adding amounts together.
     */
    public int getAmount() {
        return amount;
    }

}
