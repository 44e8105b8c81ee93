/*
 * Checks two things the client does while this vessel runs today's Nordvik trip. Reading today's
 * trips plays the before-departure sound, once per stop. dispatchETA then sends the ETAs of the
 * following stops to a local TCP listener. The test edits the server's trip JSON in place and
 * reads trips through the ServerConnection singleton. Printed output is captured with
 * ServerCallsTest.output, and the ETA message is read as raw bytes from a ServerSocket opened by
 * the test.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * While this vessel runs a trip, reading today's trips plays the sound before departure, and the
 * ETAs of its stops are sent to the application at etaip, port 3500 (a listener here).
 */
class EtaAndSoundTest {

    @Test
    void soundBeforeDepartureAndEtaToTheLocalListener() throws Throwable {
        // The sound file does not exist, so the play attempt is visible only as a printed "Sound
        // file not found" line. A 5-minute window with departure 3 minutes away puts the trip
        // inside it.
        ClientTestSupport.setUp("eta", "true", "etaip", "127.0.0.1", "playsoundfilebeforedeparture", "true",
                "playsoundfileminutesbeforedeparture", "5", "soundfiletoplaybeforedeparture", "target/no-such-sound.wav");
        // The client's main is not run here, so the registry is loaded and the static server URL
        // is set by hand before the singleton makes any call.
        Registry.setRegistryAsJson();
        ServerConnection.serverURL = Registry.getValueFromRegistry("serverurl");
        // This vessel runs the Nordvik trip, leaving in 3 minutes, with ETAs for the next two stops
        long now = System.currentTimeMillis();
        JSONObject trip = ClientTestSupport.todaysTrip("7-1-10-3-0");
        // The MMSI and is_active make this the vessel's running trip; the same MMSI is used later
        // to pick it out again through isQueuedBy.
        trip.put("vessel", Long.parseLong(ClientTestSupport.MMSI));
        trip.put("is_active", true);
        JSONArray stops = (JSONArray) trip.get("stops");
        ((JSONObject) stops.get(0)).put("scheduled_departure", now + 180000);
        ((JSONObject) stops.get(1)).put("stop_name", "Holmvik Fergekai");
        ((JSONObject) stops.get(1)).put("estimated_arrival", now + 750000);
        ((JSONObject) stops.get(2)).put("estimated_arrival", now + 1650000);
        ServerConnection sc = ServerConnection.getInstance();

        // The first read must both succeed and print the missing-sound line.
        String out = ServerCallsTest.output(() -> assertTrue(sc.readTodaysRouteTrafficTrips()));
        assertTrue(out.contains("Sound file not found: target/no-such-sound.wav"), out);
        // once per stop
        assertFalse(ServerCallsTest.output(sc::readTodaysRouteTrafficTrips).contains("Sound file"));

        // Takes the ETAs as the client parsed them, so the expected message is built from the same
        // values the client will send.
        LinkedList<TripStopInformation> tripStops = sc.getTodaysTripList().stream()
                .filter(ti -> ti.isActive() && ti.isQueuedBy() == Integer.parseInt(ClientTestSupport.MMSI)).findFirst().orElseThrow().getTripStops();
        // Bound to loopback with a backlog of 1, and opened before dispatchETA so the client's
        // connection finds a listener.
        try (ServerSocket listener = new ServerSocket(3500, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after 10 s with a SocketTimeoutException, which fails the test
            // instead of hanging it.
            listener.setSoTimeout(10000);
            sc.dispatchETA();
            try (Socket s = listener.accept()) {
                // The expected message is "ETA_DATA¤" followed by name=eta# for stops 1 and 2,
                // with "Holmvik Fergekai" sent as "Holmvik". The stream is read to its end and
                // decoded as ISO-8859-1, where ¤ is one byte.
                assertEquals("ETA_DATA¤Holmvik=" + tripStops.get(1).getEta() + "#Sorholm=" + tripStops.get(2).getEta() + "#",
                        new String(s.getInputStream().readAllBytes(), ISO_8859_1));
            }
        }
    }
}
