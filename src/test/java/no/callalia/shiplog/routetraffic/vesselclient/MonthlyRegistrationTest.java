/*
 * Tests the client's monthly registrations against the trip server. Fuel and lube oil amounts are
 * posted, written to dated files under ~/shiplog/registration, and read back as lists. The
 * reminder opens the mooring/repair window for the previous month and confirms it. The information
 * frame reports what is missing until that month is covered. The client is started once for the
 * class. Before each test the server's recorded registrations are cleared, the client re-syncs,
 * and leftover windows are closed, so each test sees an empty state on the server side.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;
import tripserver.TripServer;

/**
 * The monthly registrations: fuel and lube oil sent and kept per day, the mooring/repair window
 * the reminder opens, and the reminder itself. Each test starts from no registrations.
 */
class MonthlyRegistrationTest {

    /**
     * Server endpoints whose recorded calls are cleared before each test.
     */
    private static final String[] ENDPOINTS = {"AddFuelBunkering", "AddFuelLevel", "AddLubOilBunkering", "AddLubOilLevel", "AddMooredRepairMonth"};
    /**
     * The client's local registration folder, deleted after all tests.
     */
    private static final File REGISTRATION = new File(System.getProperty("user.home"), "shiplog/registration");
    private static TripServer server;
    private final ServerConnection sc = ServerConnection.getInstance();
    /**
     * First day of the previous month, the month the reminder asks about; run on any day of March,
     * it is 1 February.
     */
    private final LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(1);

    @BeforeAll
    static void start() throws Exception {
        // Starts the client once with the monthly reminder on and waits for its first sync, so
        // later calls find loaded data.
        server = ClientTestSupport.setUp("monthlyreminder", "true");
        StartRouteTrafficVesselClient.main(new String[0]);
        ClientTestSupport.awaitStartSync();
    }

    @BeforeEach
    void noRegistrations() throws Exception {
        for (String endpoint : ENDPOINTS) {
            // Clears only what the server has recorded; the sync that follows reloads the client's
            // lists from that empty state.
            server.getRegistrations(endpoint).clear();
        }
        assertTrue(sc.syncAndLoadData());
        // Windows are hidden on the Swing thread so each test's visibility checks start from
        // closed frames.
        SwingUtilities.invokeAndWait(() -> {
            MooredMonthFrame.getInstance().setVisible(false);
            InformationFrame.getInstance().dispose();
        });
    }

    @AfterAll
    static void clean() throws Exception {
        try (var files = Files.walk(REGISTRATION.toPath())) {
            // Reverse path order puts every file before the directory holding it, so each
            // directory is already empty when it is deleted.
            files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void fuelAndLubeOilAreSentAndKeptPerDay() throws Exception {
        // Three days ago at local midnight is the registration day; now is the registration time
        // sent with it.
        long day = ms(LocalDate.now().minusDays(3));
        long now = System.currentTimeMillis();
        String mmsi = ClientTestSupport.MMSI;

        // Each registration is posted, then written locally. The server records its arguments as
        // strings: MMSI, amount, the optional second number, the day and the time.
        assertTrue(sc.registerBunkeringFuel(1200, 1, day, now));
        sc.registerBunkeringFuelToLocalFile(1200, 1, day);
        assertTrue(sc.registerLevelFuel(800, 2, day, now));
        sc.registerLevelFuelToLocalFile(800, 2, day);
        assertTrue(sc.registerBunkeringLubricationOil(40, day, now));
        sc.registerBunkeringLubricationOilToLocalFile(40, day);
        assertTrue(sc.registerLevelLubricationOil(25, day, now));
        sc.registerLevelLubricationOilToLocalFile(25, day);

        assertArrayEquals(new String[] {mmsi, "1200", "1", "" + day, "" + now}, server.getRegistrations("AddFuelBunkering").get(0));
        assertArrayEquals(new String[] {mmsi, "800", "2", "" + day, "" + now}, server.getRegistrations("AddFuelLevel").get(0));
        assertArrayEquals(new String[] {mmsi, "40", "" + day, "" + now}, server.getRegistrations("AddLubOilBunkering").get(0));
        assertArrayEquals(new String[] {mmsi, "25", "" + day, "" + now}, server.getRegistrations("AddLubOilLevel").get(0));
        // Local file names use LocalDate.toString (yyyy-MM-dd). The fuel files add "_" and the
        // second number, and the file holds amount#number.
        String name = LocalDate.now().minusDays(3).toString();
        assertEquals("1200#1", read("fuel/bunkering/" + name + "_1.txt"));
        assertEquals("800#2", read("fuel/level/" + name + "_2.txt"));
        assertEquals("40", read("lubricationoil/bunkering/" + name + ".txt"));
        assertEquals("25", read("lubricationoil/level/" + name + ".txt"));
        // The registered lists are compared through Date.toString of the same day, so the expected
        // strings use that form too.
        Date date = new Date(day);
        assertEquals(List.of(date + " 1200"), sc.getRegisteredBunkeringFuel().stream().map(r -> r.getDate() + " " + r.getAmount()).collect(Collectors.toList()));
        assertEquals(List.of(date + " 800"), sc.getRegisteredLevelFuel().stream().map(r -> r.getDate() + " " + r.getAmount()).collect(Collectors.toList()));
        assertEquals(List.of(date + " 40"), sc.getRegisteredBunkeringLubricationOil().stream().map(r -> r.getDate() + " " + r.getAmount()).collect(Collectors.toList()));
        assertEquals(List.of(date + " 25"), sc.getRegisteredLevelLubricationOil().stream().map(r -> r.getDate() + " " + r.getAmount()).collect(Collectors.toList()));
    }

    @Test
    void reminderOpensTheMonthWindowOnLastMonthAndBekreftSendsTheDays() throws Exception {
        // With nothing registered, the validation run on the Swing thread opens the mooring/repair
        // window for last month.
        SwingUtilities.invokeAndWait(() -> sc.runInputValidationProcedure(false));

        MooredMonthFrame frame = MooredMonthFrame.getInstance();
        assertTrue(frame.isVisible());
        // The month label is formatted in the default locale; the same text names the local file
        // checked below.
        String month = new SimpleDateFormat("MMMM yyyy").format(new Date(ms(lastMonth)));
        assertEquals("Opplag og vedlikehold " + month, ClientTestSupport.find(frame, JLabel.class).get(0).getText());
        List<JTextField> fields = ClientTestSupport.find(frame, JTextField.class);
        JButton bekreft = ClientTestSupport.find(frame, JButton.class).stream().filter(b -> b.getText().equals("Bekreft")).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("5");
            fields.get(1).setText("3");
        });
        // The click is queued rather than awaited, and the test then polls up to 10 s for the
        // frame to hide.
        SwingUtilities.invokeLater(bekreft::doClick);
        ClientTestSupport.await(() -> !frame.isVisible(), 10);

        String[] sent = server.getRegistrations("AddMooredRepairMonth").get(0);
        // The month is sent zero-based, so February goes as 1. Only the first five fields are
        // compared.
        assertArrayEquals(new String[] {ClientTestSupport.MMSI, "5", "3", "" + (lastMonth.getMonthValue() - 1), "" + lastMonth.getYear()},
                Arrays.copyOf(sent, 5));
        // The month's file holds moored#repair days.
        assertEquals("5#3", read("mooringrepair/" + month + ".txt"));
        MooringRepairMonthRegistration kept = sc.getRegisteredMooredRepairForMonth(ms(lastMonth));
        assertEquals("5 3", kept.getDaysMoored() + " " + kept.getDaysRepair());
    }

    @Test
    void reminderShowsWhatIsMissingUntilLastMonthIsRegistered() throws Exception {
        long now = System.currentTimeMillis();
        // Local midnight of last month's final day, the day whose fuel level counts for the month.
        long lastDay = ms(lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()));
        InformationFrame info = InformationFrame.getInstance();

        SwingUtilities.invokeAndWait(() -> sc.runInputValidationProcedure(false));
        assertTrue(info.isVisible());
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts the markers:
        // "a[Mangler]b[Mangler]" splits into 3 pieces, giving 2.
        assertEquals(2, text().split("\\[Mangler\\]", -1).length - 1);

        // The fuel level on the month's last day is one of the two
        assertTrue(sc.registerLevelFuel(900, 1, lastDay, now));
        sc.registerLevelFuelToLocalFile(900, 1, lastDay);
        SwingUtilities.invokeAndWait(() -> sc.runInputValidationProcedure(false));
        assertTrue(text().contains("Vedlikehold og opplag. [Mangler]"));
        assertTrue(text().contains("[OK]"));

        // Moored, repair and production days that cover the month are the other
        assertTrue(sc.registerMooringRepairForMonth(lastMonth.lengthOfMonth(), 0, ms(lastMonth), now));
        sc.registerMooringRepairForMonthToLocalFile(lastMonth.lengthOfMonth(), 0, ms(lastMonth));
        // The frame is disposed first, so its visibility afterwards shows only whether the new run
        // reopened it.
        SwingUtilities.invokeAndWait(info::dispose);
        SwingUtilities.invokeAndWait(() -> sc.runInputValidationProcedure(false));
        assertFalse(info.isVisible());

        // The month-end reminder asks for this month whatever is registered
        sc.runMonthlyReportNotifier();
        assertTrue(info.isVisible());
        assertTrue(text().contains("Husk å rapportere månedsdata for " + new SimpleDateFormat("MMMM yyyy").format(new Date())));
    }

    private static String text() {
        // Text of the first label in the information frame, which holds the reminder's message.
        return ClientTestSupport.find(InformationFrame.getInstance(), JLabel.class).get(0).getText();
    }

    private static long ms(LocalDate day) {
        // Epoch milliseconds of the day's start in the default time zone.
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String read(String path) throws Exception {
        // Reads a file under the registration folder as ISO-8859-1.
        return Files.readString(new File(REGISTRATION, path).toPath(), StandardCharsets.ISO_8859_1);
    }
}
