package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The client's start against the trip-server stand-in: the main window shows today's trips.
 */
class StartRouteTrafficVesselClientTest {

    @Test
    void startShowsTodaysTrips() throws Exception {
        ClientTestSupport.setUp();
        StartRouteTrafficVesselClient.main(new String[0]);

        // main returns after start, leaving these static flags set.
        assertTrue(StartRouteTrafficVesselClient.INITIALIZED);
        assertTrue(StartRouteTrafficVesselClient.CONNECTED_TO_SERVER);
        assertTrue(ShiplogRouteTrafficVesselClientUI.getInstance().isShowing());
        // Identifiers are "#"-joined and listed in the panel's order, top to bottom.
        List<String> rows = ClientTestSupport.find(TripPanelToday.getInstance(), TripPanel.class).stream()
                .map(TripPanel::getIdentifier).collect(Collectors.toList());
        // The trips of stubs/tripserver/trips.json for today that are not finished
        assertEquals(List.of("7#1#1#10#2#Fjordlinja", "7#1#0#10#3#Fjordlinja", "7#1#1#10#4#Fjordlinja", "7#1#0#10#5#Fjordlinja"), rows);
    }
}
