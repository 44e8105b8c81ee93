package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.Date;

/**
 * An amount of lubrication oil, either the level measured or the amount bunkered on a day.
 */
public class LubricationOilRegistration implements Comparable<LubricationOilRegistration> {
    private Date date;
    private int amount;

    public LubricationOilRegistration(Date date, int amount) {
        this.date = date;
        this.amount = amount;
    }

    /**
     * Orders by date.
     */
    @Override
    public int compareTo(LubricationOilRegistration o) {
        // Both dates must be non-null. Two registrations on the same date compare as 0, whatever
        // their amounts.
        return date.compareTo(o.date);
    }

    public Date getDate() {
        return date;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

}
