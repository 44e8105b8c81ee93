package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.Date;

/**
 * An amount of fuel of one type, either the level measured or the amount bunkered on a day.
 */
public class FuelRegistration implements Comparable<FuelRegistration> {
    /**
     * When the registration was made.
     */
    private Date regDate;
    private int amount;
    private int type;
    /**
     * The day the amount is for.
     */
    private Date date;

    /**
     * Argument order is registration date, amount, type, then the day the amount is for.
     */
    public FuelRegistration(Date regDate, int amount, int type, Date date) {
        this.regDate = regDate;
        this.amount = amount;
        this.type = type;
        this.date = date;
    }

    /**
     * Orders by the day the amount is for, then by type.
     */
    @Override
    public int compareTo(FuelRegistration o) {
        // Both dates must be non-null; Date.compareTo throws NullPointerException otherwise.
        int c = date.compareTo(o.date);
        // regDate takes no part, so registrations for the same day and type compare as 0.
        return c != 0 ? c : Integer.compare(type, o.type);
    }

    /**
     * The day the amount is for (the last constructor argument), not the registration date.
     */
    public Date getDate() {
        return date;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
