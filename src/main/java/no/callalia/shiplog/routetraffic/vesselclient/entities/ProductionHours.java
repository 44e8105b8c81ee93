/*
 * Holds a day's production hours as id, value and date, all set once by the constructor, with no
 * getter or setter.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

import java.util.Date;

/**
 * Hours in production registered for one day.
 */
public class ProductionHours {
    private String id;
    private double value;
    private Date date;

    public ProductionHours(String id, double value, Date date) {
        this.id = id;
        this.value = value;
        this.date = date;
    }

}
