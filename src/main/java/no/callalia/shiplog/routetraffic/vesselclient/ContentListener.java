package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * A listener that ServerConnection holds for content from the server.
 */
public interface ContentListener {
}
