/*
 * Serves as a hash key for one active trip built from five of its identifying strings. Direction
 * and owner play no part, so two trips that differ only there map to the same key.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.Objects;

/**
 * Map key for an active trip: two keys are equal when service, admin code, line, run and trip
 * number are all equal.
 */
public class RealTimeRouteInformationHashKey {
    private final String service;
    private final String adminCode;
    private final String lineNo;
    private final String runNo;
    private final String tripNo;

    public RealTimeRouteInformationHashKey(String service, String adminCode, String lineNo, String runNo, String tripNo) {
        this.service = service;
        this.adminCode = adminCode;
        this.lineNo = lineNo;
        this.runNo = runNo;
        this.tripNo = tripNo;
    }

    @Override
    public boolean equals(Object obj) {
        // This also returns false for null, and for a subclass instance it returns true when the
        // five fields match.
        if (!(obj instanceof RealTimeRouteInformationHashKey)) {
            return false;
        }
        RealTimeRouteInformationHashKey o = (RealTimeRouteInformationHashKey) obj;
        return Objects.equals(service, o.service) && Objects.equals(adminCode, o.adminCode) && Objects.equals(lineNo, o.lineNo)
                && Objects.equals(runNo, o.runNo) && Objects.equals(tripNo, o.tripNo);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys always hash alike; null
        // fields are allowed in both.
        return Objects.hash(service, adminCode, lineNo, runNo, tripNo);
    }

}
