/*
 * Checks the trip info shown in today's list: before start, trip 3 on the server gets a long wait,
 * reduced capacity and a remark; the client then shows an info button only on rows that carry such
 * data, and opens a MessageFrame with the combined text. A second test calls ServerConnection's
 * setters directly and reads today's trips again to see the values come back. Both tests use the
 * one started client and its trip list.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Trip messages: a trip row's info button opens the trip's messages, and the message, reduced
 * capacity and long wait set for trips show on the next read of today's trips.
 */
class TripMessagesTest {

    @BeforeAll
    static void start() throws Exception {
        ClientTestSupport.setUp();
        // Trip 3 has a long wait, reduced capacity and a remark when the client starts
        JSONObject trip = ClientTestSupport.todaysTrip("7-1-10-3-0");
        trip.put("is_long_wait", true);
        trip.put("long_wait_reason", "Kø på kaien");
        trip.put("is_reduced_capacity", true);
        trip.put("reduced_capacity_reason", "Spesialtransport");
        ((JSONArray) trip.get("trip_remarks")).add("Ring trafikkleder");
        // Started without arguments.
        StartRouteTrafficVesselClient.main(new String[0]);
    }

    @Test
    void infoButtonShowsTheReasonsAndMessagesOfTheTrip() throws Exception {
        // Trip 5 carries no reasons or remarks, so its info button stays hidden.
        assertFalse(infoButton("7#1#0#10#5#Fjordlinja").isVisible());
        JButton info = infoButton("7#1#0#10#3#Fjordlinja");
        assertTrue(info.isVisible());

        // The click must run on the Swing thread; it opens the message frame.
        SwingUtilities.invokeAndWait(info::doClick);

        MessageFrame frame = (MessageFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MessageFrame && f.isShowing()).findFirst().get();
        // Long wait comes first, then reduced capacity, then the remark, each with its reason;
        // blank lines separate the parts.
        assertEquals("Lang ventetid\nÅrsak: Kø på kaien\n\nRedusert kapasitet\nÅrsak: Spesialtransport\n\nMelding: Ring trafikkleder",
                ClientTestSupport.find(frame, JTextArea.class).get(0).getText());
        // Disposed so that later frame searches don't find it.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void messageReducedCapacityAndLongWaitShowOnTheNextRead() throws Exception {
        ServerConnection sc = ServerConnection.getInstance();
        // The setters take the MMSI as an int.
        int mmsi = Integer.parseInt(ClientTestSupport.MMSI);
        // The trips are passed as a Vector, holding trip 4 as read at start.
        Vector<TripInformation> trips = new Vector<>(List.of(trip("7#1#1#10#4#Fjordlinja")));

        sc.setMessage(trips.get(0), "Byttet fartøy");
        sc.setReducedCapacity(mmsi, "Mannskapsmangel", trips);
        sc.setLongWaitTime(mmsi, "Stor trafikk", trips);
        // The read returns true on success and replaces the list that trip searches next.
        assertTrue(sc.readTodaysRouteTrafficTrips());

        TripInformation read = trip("7#1#1#10#4#Fjordlinja");
        assertEquals(List.of("Byttet fartøy"), read.getExternalMessages());
        assertTrue(read.isReducedCapacity());
        assertEquals("Mannskapsmangel", read.getReducedCapacityReason());
        assertTrue(read.isLongWait());
        assertEquals("Stor trafikk", read.getLongWaitReason());
    }

    private static TripInformation trip(String identifier) {
        // Searches the current list by row identifier; get throws if the trip is absent.
        return ServerConnection.getInstance().getTodaysTripList().stream().filter(t -> t.getIdentifier().equals(identifier)).findFirst().get();
    }

    private static JButton infoButton(String identifier) {
        TripPanel row = ClientTestSupport.find(TripPanelToday.getInstance(), TripPanel.class).stream()
                .filter(p -> p.getIdentifier().equals(identifier)).findFirst().get();
        // The icons carry their resource name as description
        return ClientTestSupport.find(row, JButton.class).stream().filter(b -> String.valueOf(b.getIcon()).contains("info")).findFirst().get();
    }
}
