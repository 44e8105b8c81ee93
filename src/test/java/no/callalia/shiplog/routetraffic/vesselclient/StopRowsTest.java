/*
 * Drives the rows of the vessel's active trip in the main window. It counts passengers, cancels
 * and reactivates a stop, shows weather received over MQTT, and shows the ETA label. The trip is
 * made active on the server before the client starts, with counting and the broker on. Tests
 * locate a row by its key in TripPanelToday's map and its buttons by position, reading on the
 * Swing thread through edt. They check results on screen and in the server's copy of the trip.
 * Count and cancel changes travel asynchronously, so tests poll with ClientTestSupport.await.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;

import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.DataPassengerUpdateContext;

/**
 * The stop rows under the active trip 7-1-10-2-1 (Sorholm - Holmvik - Nordvik, so rows 1 and 2),
 * started with counting and the broker on 127.0.0.1:1883 under a topic env of its own.
 */
class StopRowsTest {

    /**
     * Buttons of a row from left to right, the order TripItem lays them out.
     */
    private static final int WEATHER = 0, COUNT = 1, CANCEL = 2;
    /**
     * The trip id as the server names it; row keys order the same numbers differently.
     */
    private static final String TRIP = "7-1-10-2-1";
    private static String topic;

    @BeforeAll
    static void start() throws Exception {
        // The time in the environment name gives each run its own topic, so messages under other
        // runs' topics do not reach this client.
        String env = "stoprows" + System.currentTimeMillis();
        // The topic is built from the brokerenv and brokeruser settings passed below and the
        // vessel's MMSI.
        topic = "gc/traffic/" + env + "/w7/" + ClientTestSupport.MMSI + "/public/weather_at_location";
        ClientTestSupport.setUp("enablecount", "true", "crewcount", "true", "carcount", "true", "carcountonboard", "true",
                "brokerenable", "true", "brokerip", "127.0.0.1", "brokerport", "1883", "brokeruser", "w7", "brokerenv", env);
        JSONObject trip = ClientTestSupport.todaysTrip(TRIP);
        // Set before main so the client starts with this trip already active and queued by this
        // vessel.
        synchronized (ClientTestSupport.server()) {
            trip.put("vessel", Long.valueOf(ClientTestSupport.MMSI));
            trip.put("is_active", true);
        }
        StartRouteTrafficVesselClient.main(new String[0]);
    }

    /**
     * The row of the stop, keyed as TripPanelToday keys it (admin, line, direction, run, trip, stop).
     */
    private static TripItem row(int stop) {
        // Yields null if the list holds no row under that key.
        return TripPanelToday.getInstance().getActiveButtonMap().get("7-10-1-1-2-" + stop);
    }

    private static JButton button(int stop, int which) {
        // find walks the row's children, which the list can replace, so the walk runs on the Swing
        // thread.
        return edt(() -> ClientTestSupport.find(row(stop), JButton.class).get(which));
    }

    /**
     * Reads on the Swing thread, where the list rebuilds its rows.
     */
    private static <T> T edt(Callable<T> read) {
        // invokeLater plus get blocks until the read has run. Calling this from the Swing thread
        // would wait forever.
        FutureTask<T> task = new FutureTask<>(read);
        SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (Exception e) {
            // Any failure, including one thrown by the read, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject serverStop(int stop) throws Exception {
        // Re-read on every call, so it reflects what the client has sent so far.
        return (JSONObject) ((JSONArray) ClientTestSupport.todaysTrip(TRIP).get("stops")).get(stop);
    }

    private static void click(JButton button) throws Exception {
        // invokeAndWait returns only after the click's listeners have run on the Swing thread.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static void click(Container c, String text) throws Exception {
        // Takes the first button whose text matches exactly; get throws if there is none.
        click(ClientTestSupport.find(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get());
    }

    private static void type(List<JTextField> fields, String... texts) throws Exception {
        // Fills fields in order; fields beyond the given texts keep their content.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
        });
    }

    @Test
    void countsAreQueuedMarkedAndSent() throws Exception {
        click(button(1, COUNT));
        PassengerSizeFrame frame = PassengerSizeFrame.getInstance();
        assertTrue(frame.isShowing());
        // Passengers, crew, cars on board, cars left at the bay
        List<JTextField> fields = ClientTestSupport.find(frame.getContentPane(), JTextField.class);
        // Without passengers nothing happens.
        type(fields, "", "3");
        // With passengers empty, the confirm leaves the frame open and queues nothing for the
        // row's key.
        click(frame.getContentPane(), "Bekreft");
        assertTrue(frame.isShowing());
        assertFalse(DataPassengerUpdateContext.getInstance().isKeyInOutgoingQueue("7-10-1-1-2-1"));

        type(fields, "12", "3", "8", "2");
        click(frame.getContentPane(), "Bekreft");
        assertFalse(frame.isShowing());
        // Passengers/crew; the asterisk stays until the queued count has gone out.
        assertEquals("12/3*", button(1, COUNT).getText());

        // With boardingalighting the second stop counts the 12 on board before, 5 boarding and 4 alighting.
        Registry.setValueInRegistry("boardingalighting", "true");
        // The setting matters only when the click picks the frame, and is reset in finally so
        // other tests see it off.
        try {
            click(button(2, COUNT));
        } finally {
            Registry.setValueInRegistry("boardingalighting", "false");
        }
        TripMetaFrame meta = TripMetaFrame.getInstance();
        assertTrue(meta.isShowing());
        // 12 on board + 5 boarding − 4 alighting = 13, with 3 crew.
        type(ClientTestSupport.find(meta.getContentPane(), JTextField.class), "5", "4", "3");
        click(meta.getContentPane(), "Bekreft");
        assertEquals("13/3*", button(2, COUNT).getText());

        // Both asterisks gone within 15 s means both counts were sent; the server's values are
        // checked next.
        ClientTestSupport.await(() -> !button(1, COUNT).getText().contains("*") && !button(2, COUNT).getText().contains("*"), 15);
        JSONObject stop1 = serverStop(1);
        // json-simple parses whole numbers as Long.
        assertEquals(List.of(12L, 3L, 8L, 2L), List.of(stop1.get("passengers"), stop1.get("crew"), stop1.get("vehicles_on_board"), stop1.get("vehicles_left_at_bay")));
        assertEquals(13L, serverStop(2).get("passengers"));
    }

    @Test
    void stopIsCancelledAndReactivated() throws Exception {
        click(button(2, CANCEL));
        // The first CancelStopFrame on screen; get fails the test if none opened.
        Window frame = Arrays.stream(Window.getWindows()).filter(w -> w instanceof CancelStopFrame && w.isShowing()).findFirst().get();
        JList<?> reasons = ClientTestSupport.find((Container) frame, JList.class).get(0);
        // The selected index comes back from the server as the reason string "2".
        SwingUtilities.invokeAndWait(() -> reasons.setSelectedIndex(2));
        click((Container) frame, "Bekreft");
        // The cancel button turns into "Aktiver" once the cancel has gone through.
        ClientTestSupport.await(() -> "Aktiver".equals(button(2, CANCEL).getText()), 10);
        assertEquals(List.of(true, "2"), List.of(serverStop(2).get("is_stop_cancelled"), serverStop(2).get("stop_cancel_reason")));
        assertFalse(button(2, COUNT).isEnabled());
        // A cancelled stop has no ETA line.
        assertTrue(edt(() -> ClientTestSupport.find(row(2), JLabel.class).stream().noneMatch(l -> l.getText().contains("ETA"))));

        // The result stays up for 5 seconds before the wait frame closes.
        ClientTestSupport.await(() -> !WaitFrame.getInstance().isShowing(), 10);
        // Clicking "Aktiver" reactivates the stop, showing the wait frame while it runs.
        click(button(2, CANCEL));
        assertTrue(WaitFrame.getInstance().isShowing());
        ClientTestSupport.await(() -> !"Aktiver".equals(button(2, CANCEL).getText()), 10);
        assertEquals(false, serverStop(2).get("is_stop_cancelled"));
        assertTrue(button(2, COUNT).isEnabled());
    }

    @Test
    void weatherOfStopArea() throws Exception {
        // An MQTT 5 client on the same broker publishes the reports.
        Mqtt5BlockingClient publisher = MqttClient.builder().useMqttVersion5().serverHost("127.0.0.1").serverPort(1883).buildBlocking();
        publisher.connect();
        // The two reports differ only in the average wind speed filled into %s.
        String report = "{\"aton_name\":\"Holmvik fyr\",\"area_name\":\"Holmvik\",\"average_wind_speed\":%s,\"wind_direction\":180.0,\"gust\":12.0,"
                + "\"gust_direction\":190.0,\"latitudeDegree\":61.0,\"longitudeDegree\":5.0,\"atDateTime\":\"2024-05-01T10:00:00Z\"}";
        publisher.publishWith().topic(topic).qos(MqttQos.AT_LEAST_ONCE).payload(String.format(report, "8.5").getBytes(StandardCharsets.UTF_8)).send();
        // The report is keyed by area_name; the list is then rebuilt so the rows pick up the
        // weather.
        ClientTestSupport.await(() -> Consumer.getInstance().getWeatherReports().containsKey("Holmvik"), 10);
        SwingUtilities.invokeAndWait(() -> ShiplogRouteTrafficVesselClientUI.getInstance().updateTodaysRouteTrafficList());

        // Only Holmvik has a report.
        assertFalse(button(2, WEATHER).isShowing());
        click(button(1, WEATHER));
        WeatherInformationFrame frame = WeatherInformationFrame.getInstance();
        JTable table = ClientTestSupport.find(frame.getContentPane(), JTable.class).get(0);
        assertTrue(frame.isShowing());
        // The frame shows the area of the clicked stop, one report so far.
        assertEquals("Holmvik", frame.getBay());
        assertEquals(1, table.getRowCount());

        // A new report of the area reaches the open frame.
        publisher.publishWith().topic(topic).qos(MqttQos.AT_LEAST_ONCE).payload(String.format(report, "9.5").getBytes(StandardCharsets.UTF_8)).send();
        // The second report is added to the open table, giving two rows.
        ClientTestSupport.await(() -> table.getRowCount() == 2, 10);
        publisher.disconnect();
    }

    @Test
    void etaIsShownOnRow() {
        // Stop 1 has no known ETA, so its label says it is unknown; the two leading spaces are
        // part of the text.
        assertTrue(edt(() -> ClientTestSupport.find(row(1), JLabel.class).stream().anyMatch(l -> l.isShowing() && l.getText().equals("  ETA Holmvik er ukjent"))));
    }
}
