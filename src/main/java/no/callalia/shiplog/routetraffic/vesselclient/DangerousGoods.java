package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.ArrayList;

/**
 * A dangerous good by UN number and class, with its notes. The marking, vehicle location and
 * amount belong to the good as carried on one trip.
 */
public class DangerousGoods {
    private String unNumber;
    private boolean allowed;
    /**
     * createCopy gives the copy its own list, but the description entities in it are shared with
     * the original.
     */
    private ArrayList<DangrousGoodsDescriptionEntity> descriptions;
    /**
     * -1 when no weight is given.
     */
    private int weight;
    private String classOfEmb;
    private String spillagePlan;
    /**
     * True when one of the notes reduces the passenger capacity, to reducedNumber.
     */
    private boolean reducedCapacity;
    private int reducedNumber;
    /**
     * These three per-trip fields are not constructor arguments. They start as false, null and
     * null, and createCopy copies them one by one.
     */
    private boolean markForReduced;
    private String vehicleLocation;
    /**
     * Null when no amount is given.
     */
    private Integer amount;

    public DangerousGoods(String unNumber, boolean allowed, ArrayList<DangrousGoodsDescriptionEntity> descriptions, int weight, String classOfEmb,
            String spillagePlan, boolean reducedCapacity, int reducedNumber) {
        this.unNumber = unNumber;
        this.allowed = allowed;
        this.descriptions = descriptions;
        this.weight = weight;
        this.classOfEmb = classOfEmb;
        this.spillagePlan = spillagePlan;
        this.reducedCapacity = reducedCapacity;
        this.reducedNumber = reducedNumber;
    }

    /**
     * A copy with its own description list, so changing the copy leaves this one as it is.
     */
    public DangerousGoods createCopy() {
        // The new ArrayList keeps the copy's additions and removals out of this object's list. The
        // entries themselves are the same objects.
        DangerousGoods copy = new DangerousGoods(unNumber, allowed, new ArrayList<DangrousGoodsDescriptionEntity>(descriptions), weight, classOfEmb,
                spillagePlan, reducedCapacity, reducedNumber);
        // A new per-trip field must also be copied here, or copies lose it.
        copy.markForReduced = markForReduced;
        copy.vehicleLocation = vehicleLocation;
        copy.amount = amount;
        return copy;
    }

    public String getUnNumber() {
        return unNumber;
    }

    public String getClassOfEmb() {
        return classOfEmb;
    }

    public boolean isMarkForReduced() {
        return markForReduced;
    }

    public void setMarkForReduced(boolean markForReduced) {
        this.markForReduced = markForReduced;
    }

    public String getVehicleLocation() {
        return vehicleLocation;
    }

    public void setVehicleLocation(String vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

}
