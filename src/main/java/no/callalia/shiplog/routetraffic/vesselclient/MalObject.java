package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.List;

/**
 * A saved selection (mal) of trips: its name and the trips by TripInformation.toString().
 */
public class MalObject {
    private String name;
    private List<String> tripList;

    public MalObject(String name, List<String> tripList) {
        this.name = name;
        // The list is kept as passed, not copied, so changes the caller makes show through
        // getTripList.
        this.tripList = tripList;
    }

    public List<String> getTripList() {
        return tripList;
    }

}
