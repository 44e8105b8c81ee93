package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Marks the classes that speak the server protocol. It holds no constants.
 */
public interface ProtocolConstants {
}
