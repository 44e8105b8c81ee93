package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;
import tripserver.TripServer;
import windowshost.Launcher;

/**
 * Sets up what the vessel client runs against in tests: the trip-server stand-in on a free port
 * with a key store made by keytool under target/, the client's ~/vesselsettings.json pointing at
 * it, and the Windows host of the launcher with the local keys service and favorite.
 */
public final class ClientTestSupport {

    public static final String MMSI = "257000001";
    public static final String SERVICE = "Fjordlinja";
    private static final String PASSWORD = "changeit";
    private static TripServer server;
    private static int port;

    private ClientTestSupport() {
    }

    /**
     * Empties target/home (the tests' user.home), starts the server, writes the settings with the
     * overrides (key, value, ...) and prepares the host with SERVICE and no favourite lines ("NA").
     */
    public static TripServer setUp(String... overrides) throws Exception {
        // Relative to the working directory; the tests' user.home points here.
        File home = new File("target/home");
        if (home.exists()) {
            try (var files = Files.walk(home.toPath())) {
                // Reverse order puts every file before its directory, because File.delete does not
                // remove a non-empty directory. Failed deletions are ignored.
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        writeSettings(overrides);
        prepareHost(SERVICE, "NA");
        return server();
    }

    /**
     * The trip server of this JVM, started on the first call; the JVM trusts its certificate.
     */
    public static synchronized TripServer server() throws Exception {
        // Synchronized, so concurrent callers start only one server.
        if (server == null) {
            File keyStore = new File("target/tripserver.p12");
            // The key store under target/ is reused by later runs; keytool runs only when it is
            // missing.
            if (!keyStore.exists()) {
                keyStore.getParentFile().mkdirs();
                // Uses the keytool of the running JDK. The SAN entry lets hostname checks for
                // "localhost" pass; 3650 days is about ten years.
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tripserver",
                        "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                        "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
            }
            // The default SSL context reads these properties once, when it is first created, so
            // they must be set before any TLS connection in this JVM.
            System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            server = new TripServer(new File("stubs/tripserver/trips.json"));
            // Port 0 lets the system pick a free port; the bound port is kept for serverurl.
            port = server.start(0, keyStore, PASSWORD);
        }
        return server;
    }

    /**
     * Writes ~/vesselsettings.json: the default keys, serverurl at the server, then the overrides
     * given as key, value, key, value...
     */
    public static void writeSettings(String... overrides) throws Exception {
        // Starts the server first, so the port is known for serverurl.
        server();
        JSONObject regsystem = new JSONObject();
        String[] defaults = {"vesselmmsi", MMSI, "username", "fjordbas", "password", "fjordbas", "servicedownload", SERVICE,
            "serverurl", "localhost:" + port, "brokerenable", "false"};
        // Overrides are put after the defaults, so an override with the same key replaces the
        // default.
        for (String[] pairs : new String[][] {defaults, overrides}) {
            // Arguments come in key, value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pairs.length; i += 2) {
                regsystem.put(pairs[i], pairs[i + 1]);
            }
        }
        JSONObject settings = new JSONObject();
        settings.put("regsystem", regsystem);
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(home, "vesselsettings.json")), StandardCharsets.UTF_8)) {
            w.write(settings.toJSONString());
        }
    }

    /**
     * Sets up the Windows host through the launcher's own setup, with the local keys service and
     * favorite.
     */
    public static void prepareHost(String service, String favorite) throws Exception {
        File local = new File("target/host/local.properties");
        local.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(local), StandardCharsets.UTF_8)) {
            w.write("service=" + service + "\nfavorite=" + favorite + "\n");
        }
        Launcher.prepare(new File("target/host/prefs"), local);
    }

    /**
     * Today's trip of SERVICE with the id "admin-run-line-trip-direction" as the server holds it now.
     */
    public static JSONObject todaysTrip(String id) throws Exception {
        // Today's date is given as yyyy-MM-dd in the local time zone.
        return server().getTrip(SERVICE, id, LocalDate.now().toString());
    }

    /**
     * Waits until the condition holds, failing after the given number of seconds.
     */
    public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The condition is tested before the clock, so one that holds on the last check still
        // passes; the wait can run past the limit by one 100 ms sleep.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out after " + seconds + " s");
            }
        }
    }

    /**
     * Waits until the sync of the monthly registrations that the client starts with has run.
     */
    public static void awaitStartSync() throws InterruptedException {
        // Counts as done only when months are loaded and no thread is inside syncAndLoadData,
        // judged by method name from a thread dump.
        await(() -> !ServerConnection.getInstance().getTripDaysPerMonth().isEmpty() && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("syncAndLoadData"))), 30);
    }

    /**
     * Every component of the given type inside the container, in layout order.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        // A matching container is still searched, so nested matches follow their parent.
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
