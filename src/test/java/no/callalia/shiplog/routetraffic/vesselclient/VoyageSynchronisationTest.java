/*
 * Checks the sync the client runs at start. A lube-oil bunkering known only to the server is
 * written locally, and a local level the server lacks is deleted. Production days and trip days
 * per month are counted from the server's trips, and a second syncAndLoadData leaves the counts
 * unchanged. The registration folder the client writes is deleted after the class.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;
import tripserver.TripServer;

/**
 * The sync the client starts with: the captain's log and the trips per day rewrite the local
 * registrations, and the days per month are counted once however often it runs.
 */
class VoyageSynchronisationTest {

    /**
     * Folder under the user's home where the client keeps its registration files.
     */
    private static final File REGISTRATION = new File(System.getProperty("user.home"), "shiplog/registration");

    @AfterAll
    static void clean() throws Exception {
        try (var files = Files.walk(REGISTRATION.toPath())) {
            // Reverse order visits children before their parents, so each folder is empty when it
            // is deleted.
            files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void startRewritesTheRegistrationsAndCountsEachDayOnce() throws Exception {
        // setUp returns the server whose registrations the test adds to.
        TripServer server = ClientTestSupport.setUp();
        LocalDate today = LocalDate.now();
        // Lube oil bunkered two days ago at 10:00 and registered now, and a local level the server
        // does not hold
        server.getRegistrations("AddLubOilBunkering").add(new String[] {ClientTestSupport.MMSI, "40",
            "" + (ms(today.minusDays(2)) + 36000000), "" + System.currentTimeMillis()});
        // The file is named by the day in ISO form; the server holds no level for it.
        File stale = new File(REGISTRATION, "lubricationoil/level/" + today.minusDays(1) + ".txt");
        stale.getParentFile().mkdirs();
        Files.writeString(stale.toPath(), "7");

        StartRouteTrafficVesselClient.main(new String[0]);
        // Waits until the start sync has finished before anything is read.
        ClientTestSupport.awaitStartSync();

        ServerConnection sc = ServerConnection.getInstance();
        // The bunkering was sent at 10:00, which is 36,000,000 ms after the start of the day, but
        // the client lists it at the start of that day with amount 40.
        assertEquals(List.of(ms(today.minusDays(2)) + " 40"),
                sc.getRegisteredBunkeringLubricationOil().stream().map(r -> r.getDate().getTime() + " " + r.getAmount()).collect(Collectors.toList()));
        assertTrue(new File(REGISTRATION, "lubricationoil/bunkering/" + today.minusDays(2) + ".txt").exists());
        // The level absent on the server is removed, both as a file and from the list.
        assertFalse(stale.exists());
        assertTrue(sc.getRegisteredLevelLubricationOil().isEmpty());
        // The vessel's finished trips in trips.json: today 06:00, yesterday and two days ago
        Map<Long, Integer> days = perMonth(today, today.minusDays(1), today.minusDays(2));
        assertEquals(days, sc.getProductionDaysPerMonth());
        // Before 06:00, today's 06:00 trip is not yet counted as a trip day, although it already
        // counts as a production day.
        assertEquals(LocalTime.now().isBefore(LocalTime.of(6, 0)) ? perMonth(today.minusDays(1), today.minusDays(2)) : days, sc.getTripDaysPerMonth());

        assertTrue(sc.syncAndLoadData());
        // Running the sync again must not add the same days a second time.
        assertEquals(days, sc.getProductionDaysPerMonth());
    }

    private static Map<Long, Integer> perMonth(LocalDate... days) {
        Map<Long, Integer> map = new HashMap<>();
        for (LocalDate day : days) {
            // Keys are the start of the month in epoch ms; each day adds 1 to its month.
            map.merge(ms(day.withDayOfMonth(1)), 1, Integer::sum);
        }
        return map;
    }

    private static long ms(LocalDate day) {
        // Start of the day in the system time zone as epoch ms, the form the client uses as keys
        // and dates.
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
