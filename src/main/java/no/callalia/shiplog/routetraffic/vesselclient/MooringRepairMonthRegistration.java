package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * The number of days of a month the vessel lay moored and under repair. -1 means not registered.
 */
public class MooringRepairMonthRegistration {
    private int daysMoored;
    private int daysRepair;

    /**
     * Values are stored unchecked; either count may be -1 on its own.
     */
    public MooringRepairMonthRegistration(int daysMoored, int daysRepair) {
        this.daysMoored = daysMoored;
        this.daysRepair = daysRepair;
    }

    public int getDaysMoored() {
        return daysMoored;
    }

    public int getDaysRepair() {
        return daysRepair;
    }

}
