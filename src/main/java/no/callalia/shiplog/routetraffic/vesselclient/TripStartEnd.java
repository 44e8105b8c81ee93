package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * One period in traffic on a trase, from start to end in milliseconds.
 */
public class TripStartEnd implements Comparable<TripStartEnd> {
    /**
     * The start of the working day the period belongs to.
     */
    private long day;
    private long start;
    private long end;
    /**
     * Internal id of the trase.
     */
    private String trase;

    public TripStartEnd(long day, long start, long end, String trase) {
        this.day = day;
        this.start = start;
        this.end = end;
        this.trase = trase;
    }

    /**
     * Orders by start.
     */
    @Override
    public int compareTo(TripStartEnd o) {
        // Only start counts. Periods with the same start compare as equal even on different days
        // or traser, and a sorted set keeps just one.
        return Long.compare(start, o.start);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTrase() {
        return trase;
    }

}
