/*
 * Stand-in for the Windows host of the vessel client. On Windows, Registry reads the local keys
 * "service" and "favorite" from the registry through java.util.prefs (system root); on any other
 * OS they are null. This launcher makes the JVM look like that host: it brings AWT, sockets and the
 * process launcher up first (they fail to load once os.name names Windows), then sets os.name to
 * "Windows 10", keeps the system preferences in files under a folder it is given (the JDK's
 * FileSystemPreferencesFactory), writes the local settings of a properties file into the registry
 * node, and starts the real client.
 *
 * Start: java windowshost.Launcher <preferences folder> <local settings .properties> [client args...]
 * The properties file holds the local keys, e.g. service=Fjordlinja and favorite=NA.
 */
package windowshost;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.prefs.Preferences;

import no.callalia.shiplog.routetraffic.vesselclient.StartRouteTrafficVesselClient;

public class Launcher {

    /**
     * The registry node of Registry (system root).
     */
    private static final String REGISTRY_PATH = "/no/callalia/shiplog/routetraffic/vesselclient/settings";

    public static void main(String[] args) throws Exception {
        prepare(new File(args[0]), new File(args[1]));
        StartRouteTrafficVesselClient.main(Arrays.copyOfRange(args, 2, args.length));
    }

    /**
     * Sets up the Windows host: AWT, os.name, file-based system preferences under prefsRoot and the
     * keys of localSettings in the registry node.
     */
    public static void prepare(File prefsRoot, File localSettings) throws Exception {
        Toolkit.getDefaultToolkit();
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // The socket options are chosen by os.name too (the broker client fails on Windows ones).
        java.nio.channels.SocketChannel.open().close();
        // So is the process launcher (Runtime.exec, used by StaticFunctions.restartApplication).
        Class.forName("java.lang.ProcessImpl");
        System.setProperty("os.name", "Windows 10");
        // The system preferences are kept in files under prefsRoot here. A JVM that really runs on
        // Windows keeps them in the Windows registry instead.
        System.setProperty("java.util.prefs.PreferencesFactory", "java.util.prefs.FileSystemPreferencesFactory");
        System.setProperty("java.util.prefs.systemRoot", prefsRoot.getAbsolutePath());
        prefsRoot.mkdirs();
        Properties settings = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(localSettings), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        Preferences node = Preferences.systemRoot().node(REGISTRY_PATH);
        for (String key : settings.stringPropertyNames()) {
            node.put(key, settings.getProperty(key));
        }
        node.flush();
    }
}
