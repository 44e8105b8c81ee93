/*
 * Holds one warning that the vessel was off the trase of a connection: position, vessel MMSI,
 * message type, connection name, time stamp and reason. Every field is set through a setter;
 * position, vessel and type have no getter, so they cannot be read back.
 */
package no.callalia.shiplog.routetraffic.vesselclient.entities;

/**
 * A connection deviation of the vessel: a position outside the trase of the connection.
 */
public class WarningMessageTrase {
    private double lat;
    private double lon;
    private int mmsiOfVessel;
    private int messageType;
    /**
     * Connection and reason stay null until their setters run, so a warning read before
     * setConnection has no connection name.
     */
    private String connection;
    private long timeStampOfMessage;
    private String reason;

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

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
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
