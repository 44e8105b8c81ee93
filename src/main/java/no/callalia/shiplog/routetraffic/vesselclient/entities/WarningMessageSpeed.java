/*
 * Holds one speed warning: the allowed and sailed speeds, the bay, zone and position, the vessel's
 * MMSI, a message type, samband, a time stamp and a reason. Every field starts at zero or null and
 * is filled through a setter. Zone, position, vessel, type and samband can be written but have no
 * getter.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * A speed deviation of the vessel: the speed sailed above the allowed speed in a zone.
 */
public class WarningMessageSpeed {
    /**
     * Neither setter checks that speed exceeds alowedSpeed; the excess is their difference, e.g.
     * 14.5 sailed where 10.0 is allowed gives 4.5.
     */
    private float alowedSpeed;
    private float speed;
    private String bay;
    private int zone;
    private double lat;
    private double lon;
    private int mmsiOfVessel;
    private int messageType;
    private String samband;
    private long timeStampOfMessage;
    /**
     * Null until setReason is called, since no constructor sets it.
     */
    private String reason;

    public float getAlowedSpeed() {
        return alowedSpeed;
    }

    public void setAlowedSpeed(float alowedSpeed) {
        this.alowedSpeed = alowedSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getBay() {
        return bay;
    }

    public void setBay(String bay) {
        this.bay = bay;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMmsiOfVessel(int mmsiOfVessel) {
        this.mmsiOfVessel = mmsiOfVessel;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSamband(String samband) {
        this.samband = samband;
    }

    public long getTimeStampOfMessage() {
        return timeStampOfMessage;
    }

    public void setTimeStampOfMessage(long timeStampOfMessage) {
        this.timeStampOfMessage = timeStampOfMessage;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
