package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Hours in traffic on one connection (id) on one day.
 */
public class TimeInTrafficRegistration implements Comparable<TimeInTrafficRegistration> {
    private int mmsi;
    /**
     * The day the hours are for.
     */
    private long regDate;
    private String id;
    private double value;

    public TimeInTrafficRegistration(int mmsi, long regDate, String id, double value) {
        // The MMSI is not part of the ordering, so registrations from two vessels with the same
        // day and id compare as equal.
        this.mmsi = mmsi;
        this.regDate = regDate;
        this.id = id;
        this.value = value;
    }

    /**
     * Orders by day, then by connection id.
     */
    @Override
    public int compareTo(TimeInTrafficRegistration o) {
        int c = Long.compare(regDate, o.regDate);
        // String.valueOf sorts a null id as the text "null" instead of throwing.
        return c != 0 ? c : String.valueOf(id).compareTo(String.valueOf(o.id));
    }

    public long getRegDate() {
        return regDate;
    }

    public String getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

}
