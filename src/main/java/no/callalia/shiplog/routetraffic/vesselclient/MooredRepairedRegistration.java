package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Days moored and under repair in one month, as held in the captain's log. The month is 0-based.
 */
public class MooredRepairedRegistration implements Comparable<MooredRepairedRegistration> {
    private int moored;
    private int repaired;
    private int month;
    private int year;
    private long regDate;

    public MooredRepairedRegistration(int moored, int repaired, int month, int year, long regDate) {
        this.moored = moored;
        this.repaired = repaired;
        this.month = month;
        this.year = year;
        this.regDate = regDate;
    }

    /**
     * Orders by year and month, then by registration date.
     */
    @Override
    public int compareTo(MooredRepairedRegistration o) {
        // Counts months from year 0 so year and month compare in one step: year 5 month 11 gives
        // 71, year 6 month 0 gives 72.
        int c = Integer.compare(year * 12 + month, o.year * 12 + o.month);
        // Within the same month the later registration sorts last.
        return c != 0 ? c : Long.compare(regDate, o.regDate);
    }

    public int getMoored() {
        return moored;
    }

    public int getRepaired() {
        return repaired;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

}
