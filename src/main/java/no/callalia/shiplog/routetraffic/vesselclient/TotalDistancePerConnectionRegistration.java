package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Distance sailed on one connection (id) on one day.
 */
public class TotalDistancePerConnectionRegistration implements Comparable<TotalDistancePerConnectionRegistration> {
    private String id;
    private long date;
    private double distance;

    public TotalDistancePerConnectionRegistration(String id, long date, double distance) {
        this.id = id;
        this.date = date;
        this.distance = distance;
    }

    /**
     * Orders by day, then by connection id.
     */
    @Override
    public int compareTo(TotalDistancePerConnectionRegistration o) {
        int c = Long.compare(date, o.date);
        // Distance is ignored, so two registrations with the same day and id compare as equal. A
        // null id sorts as "null".
        return c != 0 ? c : String.valueOf(id).compareTo(String.valueOf(o.id));
    }

}
