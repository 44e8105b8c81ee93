package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * One recorded position of a vessel with speed and course.
 */
public class VesselDynamicData implements Comparable<VesselDynamicData> {
    private int mmsi;
    private double latitude;
    private double longitude;
    /**
     * Speed over ground in knots and course over ground in degrees.
     */
    private float sog;
    private float cog;
    private int heading;
    private long timeStamp;

    /**
     * Orders by time stamp, oldest first.
     */
    @Override
    public int compareTo(VesselDynamicData o) {
        // Long.compare avoids the overflow that subtracting time stamps could cause. Positions
        // with the same time stamp compare as 0, so a TreeSet keeps only one of them.
        return Long.compare(timeStamp, o.timeStamp);
    }

    public void setMmsi(int mmsi) {
        this.mmsi = mmsi;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSog() {
        return sog;
    }

    public void setSog(float sog) {
        this.sog = sog;
    }

    public void setCog(float cog) {
        this.cog = cog;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
