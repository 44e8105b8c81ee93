package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Sends one message to an application listening on host:port. The message is written over a TCP
 * connection on a background thread, and the connection is closed when it has been written.
 */
public class NetworkNotifier {

    /**
     * The constructor returns at once. The caller never learns whether the message arrived,
     * because a failure is only printed.
     */
    public NetworkNotifier(final String host, final int port, final String msg) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(host, port); OutputStream os = socket.getOutputStream()) {
                    // Characters outside ISO-8859-1 are sent as '?'.
                    os.write(msg.getBytes(StandardCharsets.ISO_8859_1));
                    os.flush();
                } catch (Exception e) {
                    System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to notify " + host + ":" + port + " (" + e.getMessage() + ")");
                }
            }
        };
        Thread t = new Thread(run);
        // As a daemon thread, a message not yet written when the JVM exits is dropped.
        t.setDaemon(true);
        t.start();
    }
}
