/*
 * Calls ServerConnection methods directly against the trip server, with no window involved. They
 * cover users and sessions, lines and quays with a self-created trip, the settings check, the
 * content version and trip templates. Tests edit the server's data in place while holding its
 * monitor. They read results through the ServerConnection singleton and through static fields such
 * as LOGGED_IN_AS. output swaps System.out to capture what a call prints, and EtaAndSoundTest
 * reuses it.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * The calls of ServerConnection that no window reaches, against the trip-server stand-in: users and
 * sessions, lines and quays with a self-created trip, the settings check, content version and trip
 * templates.
 */
class ServerCallsTest {

    @BeforeAll
    static void setUp() throws Exception {
        // Starts the server and test settings. The registry and the static server URL are then set
        // by hand because main is not run here.
        ClientTestSupport.setUp();
        // As the client's start does
        Registry.setRegistryAsJson();
        ServerConnection.serverURL = Registry.getValueFromRegistry("serverurl");
    }

    @Test
    void usersAndTheirSessions() {
        ServerConnection sc = ServerConnection.getInstance();
        // users() lists each user as id:logins; the singleton's list holds them in server order.
        assertTrue(sc.updateUserList());
        // Kari had a session on this vessel yesterday; Ola is logged on the other vessel
        assertEquals(List.of("u1:1", "u2:0"), users());
        User ola = sc.getAllUsers().get(1);

        // Logging in raises u2's count from 0 to 1 and sets LOGGED_IN_AS to the server's copy of
        // the user.
        assertTrue(sc.loginUser(ola));
        assertTrue(sc.updateUserList());
        assertEquals(List.of("u1:1", "u2:1"), users());
        assertEquals("u2", ServerConnection.LOGGED_IN_AS.getUserId());
        // Session starts are compared in whole seconds, so millisecond differences between the two
        // copies do not fail the test.
        assertEquals(ola.getStartOfCurrentSession() / 1000, ServerConnection.LOGGED_IN_AS.getStartOfCurrentSession() / 1000);

        // Logging off leaves the count at 1 and clears the session start of the re-read user.
        assertTrue(sc.logoffUser(ServerConnection.LOGGED_IN_AS));
        assertTrue(sc.updateUserList());
        assertEquals(List.of("u1:1", "u2:1"), users());
        assertNull(sc.getAllUsers().get(1).getStartOfCurrentSession());
    }

    private static List<String> users() {
        return ServerConnection.getInstance().getAllUsers().stream().map(u -> u.getUserId() + ":" + u.getNoOfLogins()).collect(Collectors.toList());
    }

    @Test
    void linesAndQuaysAndASelfCreatedTrip() throws Exception {
        ServerConnection sc = ServerConnection.getInstance();
        // Fills the service template map keyed by line name.
        sc.readLinesAndQuays();
        assertEquals(Set.of("Fjordlinja", "Kystruta"), sc.getServiceTemplateMap().keySet());

        long departure = System.currentTimeMillis();
        TripInformation ti = new TripInformation("fjordbas", "Fjordlinja", 0, 0, 0, 0, 0);
        ti.setPublicLineNumber("10");
        // The first stop has only a departure time, and the second has only an arrival 30 minutes
        // (1800000 ms) later.
        ti.setTripStops(new LinkedList<>(List.of(new TripStopInformation("Nordvik", 0, departure),
                new TripStopInformation("Sorholm", departure + 1800000, 0))));
        // The second argument comes back below as the self-created reason.
        assertTrue(sc.createJouerneyAndLogOn(ti, 1));

        assertTrue(sc.readTodaysRouteTrafficTrips());
        // The trip must come back from a fresh read of today's trips, not from the local object.
        TripInformation created = sc.getTodaysTripList().stream().filter(TripInformation::isSelfCreated).findFirst().orElseThrow();
        // toString is the first departure as HH:mm, then the first and last stop names.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(departure)) + " Nordvik - Sorholm", created.toString());
        assertEquals(1, created.getSelfCreatedReason());
        // Logged on: the vessel had no active trip
        assertTrue(created.isActive());
        assertEquals(Integer.parseInt(ClientTestSupport.MMSI), created.isQueuedBy());
    }

    @Test
    void settingsCheckRestartsOnlyWhenTheServersSettingsDiffer() throws Throwable {
        // restartApplication waits 60 s, runs run.bat and exits; with its guard set it only says so.
        Field restartInProgress = StaticFunctions.class.getDeclaredField("restartInProgress");
        // The guard is private and static, so it is made accessible and set with a null target.
        restartInProgress.setAccessible(true);
        restartInProgress.set(null, true);
        ServerConnection sc = ServerConnection.getInstance();
        // The first vessel's JSON from the server's data; the edits below change what
        // configChanged fetches.
        JSONObject vessel = (JSONObject) ((List<?>) ClientTestSupport.server().getData().get("vessels")).get(0);
        assertEquals("", output(sc::configChanged)); // the first call only takes the ETag

        JSONObject local;
        // The client's own settings file in the user home; its regsystem object is what the server
        // gets next.
        try (FileReader r = new FileReader(new File(System.getProperty("user.home"), "vesselsettings.json"))) {
            local = (JSONObject) ((JSONObject) new JSONParser().parse(r)).get("regsystem");
        }
        // Changes are made while holding the server object's monitor, as the tests do around each
        // edit of its shared data.
        synchronized (ClientTestSupport.server()) {
            vessel.put("regsystem", local);
        }
        // The content changed, so a new ETag is sent, but the settings equal the local ones, so no
        // restart is asked for.
        String out = output(sc::configChanged);
        assertTrue(out.contains("Reg system settings not changed.") && !out.contains("Restart"), out);
        assertEquals("", output(sc::configChanged)); // same ETag: not modified

        // A copy of the local settings with eta set to "true" differs from them, which takes the
        // restart path; the guard turns that into a message.
        JSONObject changed = new JSONObject(local);
        changed.put("eta", "true");
        synchronized (ClientTestSupport.server()) {
            vessel.put("regsystem", changed);
        }
        assertTrue(output(sc::configChanged).contains("Restart already in progress"));
    }

    @Test
    void contentVersionAndTripTemplates() throws Exception {
        ServerConnection sc = ServerConnection.getInstance();
        assertEquals(ClientTestSupport.server().getData().get("content_version"), sc.getContentVersion());

        // The server's data holds one template, named "10 A Morgen", with three trips shown as
        // HH:mm first - last.
        Vector<TripTemplate> templates = sc.readTripTemplates();
        assertEquals(1, templates.size());
        assertEquals("10 A Morgen", templates.get(0).toString());
        assertEquals("Fjordlinja", templates.get(0).getService());
        assertEquals(List.of("06:40 Sorholm - Nordvik", "08:00 Nordvik - Sorholm", "09:00 Sorholm - Nordvik"), templates.get(0).getTrips());
    }

    /**
     * What the call prints.
     */
    static String output(Executable call) throws Throwable {
        // The original stream is kept so the finally block can restore it even when the call
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read; the result is decoded
        // with the default charset.
        System.setOut(new PrintStream(buffer, true));
        try {
            call.execute();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
