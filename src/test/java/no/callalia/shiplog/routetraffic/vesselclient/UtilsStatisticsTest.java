package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.CancelledTrip;
import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Statistics in Utils: the own vessel's positions from the history files and the distance they
 * cover, and the trips the vessel cancelled, from the trip-server stand-in.
 */
class UtilsStatisticsTest {

    private static final File HOME = new File(System.getProperty("user.home"));

    @AfterEach
    void clean() throws Exception {
        // Deleted in reverse path order, so files go before the folders that hold them.
        for (String dir : new String[] {"ferry", "shiplog/regclient"}) {
            if (new File(HOME, dir).exists()) {
                try (var files = Files.walk(new File(HOME, dir).toPath())) {
                    files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void historyGivesTheOwnPositionsAndTheirDistanceInNauticalMiles() throws Exception {
        long start = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Northwards along 5°E from 60°N to 60.1°N in steps of 0.01° (6 arc minutes, about 6 NM),
        // then a fix 1° away that counts as a jump, beside another vessel and a short line
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= 10; i++) {
            // Fields: time#vessel#latitude#longitude#...; latitude is in 1/600000 degree, so
            // 36000000 is 60° and each 6000 step is 0.01°, ending at 36060000 = 60.1°.
            lines.append(start + i * 60000L).append("#257000001#").append(36000000 + i * 6000).append("#3000000#0#100#true#0\n");
        }
        // 36660000 is 61.1°, a jump of 1° from the last fix.
        lines.append(start + 660000L).append("#257000001#36660000#3000000#0#100#true#0\n");
        // Another vessel, whose fix is left out.
        lines.append(start + 30000L).append("#257000002#36000000#3600000#0#100#false#0\n");
        // Only seven fields, so the line is skipped.
        lines.append(start + 90000L).append("#257000001#36000000#3000000#0#100#true\n");
        // One file per day, named yyyy.MM.dd.hlf.
        File file = new File(HOME, "ferry/positions/" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(start)) + ".hlf");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), lines);

        // The file is read from the folder passed in; the next day has no file
        List<DayPositions> days = Utils.readFleetHistoryListFromFile(file.getParent(), start, start + 86400000L);
        assertEquals(1, days.size());
        ArrayList<VesselDynamicData> positions = (ArrayList<VesselDynamicData>) field(days.get(0), "positions");
        // 11 fixes along the line plus the jump; the other vessel and the short line are not
        // counted.
        assertEquals(12, positions.size());
        assertEquals(60.1, positions.get(10).getLatitude(), 1e-9);

        TimeAndDistance report = Utils.createReport(positions);
        // Ten steps of 0.6 arc minutes make 6 NM; the 1° jump adds nothing.
        assertEquals(6.0, (double) field(report, "distance"), 0.02);
    }

    @Test
    void cancelledTripsOfTheVesselComeFromTheServer() throws Exception {
        ClientTestSupport.setUp();
        Registry.setRegistryAsJson();
        // The URL comes from the registry loaded by the call above.
        ServerConnection.serverURL = Registry.getValueFromRegistry("serverurl");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        long start = yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

        List<CancelledTrip> trips = Utils.getCancelledTrips("fjordbas", "fjordbas", "", start, start + 86400000L, 257000001);

        // trips.json: the vessel cancelled yesterday's 09:00 from Sorholm
        assertEquals(1, trips.size());
        // Compared as one string so a mismatch shows all four fields at once.
        assertEquals("7-1-10-4-1 Sorholm Tekniske problemer " + yesterday.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), field(trips.get(0), "id") + " " + field(trips.get(0), "bay")
                + " " + field(trips.get(0), "reason") + " " + field(trips.get(0), "date"));
    }

    /**
     * The value classes keep what they are given without getters; the test reads it as stored.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        // The fields are private.
        field.setAccessible(true);
        return field.get(object);
    }
}
