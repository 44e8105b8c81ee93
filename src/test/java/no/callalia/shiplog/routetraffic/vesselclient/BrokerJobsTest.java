/*
 * Drives the vessel client's broker subscriptions end to end. start() writes settings that enable
 * the broker under a topic env unique to the run, launches the client, and connects a second MQTT
 * 5 client. Each test publishes JSON under the vessel's base topic and then polls until the
 * client's singleton windows or the Consumer singleton reflect it. All tests share the one running
 * client and its frames, so the tests that change shared state, such as the trip on the server or
 * the open exit screen, set it back before they end.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;

import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The broker-driven jobs of the vessel client: the client is started with the broker on
 * 127.0.0.1:1883 under a topic env of its own, and another client publishes to the vessel's topics.
 */
class BrokerJobsTest {

    /**
     * Prefix of every publish, set once in start(); the w9 segment matches the brokeruser setting.
     */
    private static String base;
    private static Mqtt5BlockingClient publisher;

    @BeforeAll
    static void start() throws Exception {
        // The current time in milliseconds makes the env, and so every topic, differ from those of
        // any earlier run against the same broker.
        String env = "brokerjobs" + System.currentTimeMillis();
        // With env brokerjobs123 and the MMSI 257000001 this gives
        // gc/traffic/brokerjobs123/w9/257000001/.
        base = "gc/traffic/" + env + "/w9/" + ClientTestSupport.MMSI + "/";
        // Overrides go as key, value pairs on top of the defaults, which keep the broker off;
        // brokerreadgatestate and brokerreadcurrentconnection are turned on as well.
        ClientTestSupport.setUp("brokerenable", "true", "brokerip", "127.0.0.1", "brokerport", "1883", "brokeruser", "w9",
                "brokerenv", env, "brokerreadgatestate", "true", "brokerreadcurrentconnection", "true");
        // Must come after setUp, because the client reads ~/vesselsettings.json at start.
        StartRouteTrafficVesselClient.main(new String[0]);
        // The windows are made first, on the Swing thread, so the test and the broker callbacks
        // hold the same instances.
        SwingUtilities.invokeAndWait(() -> List.of(MADTMessageFrame.getInstance(), ExitSystemFrame.getInstance(), InformationFrame.getInstance(),
                AvailableWeatherStationsFrame.getInstance(), WeatherInformationFrame.getInstance()));
        // No identifier is given, so under MQTT 5 the broker assigns one. It connects to the same
        // host and port as the client's settings.
        publisher = MqttClient.builder().useMqttVersion5().serverHost("127.0.0.1").serverPort(1883).buildBlocking();
        publisher.connect();
    }

    /**
     * QoS 1 can deliver a message more than once, so the tests wait for a state to appear rather
     * than counting deliveries.
     */
    private static void publish(String topic, String json) {
        publisher.publishWith().topic(base + topic).qos(MqttQos.AT_LEAST_ONCE).payload(json.getBytes(StandardCharsets.UTF_8)).send();
    }

    /**
     * Polls every 100 ms and throws an AssertionError after 10 s.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        ClientTestSupport.await(condition, 10);
    }

    /**
     * Label texts from every nested panel, collected into a set, so a text that appears twice
     * counts once.
     */
    private static Set<String> texts(Container c) {
        return ClientTestSupport.find(c, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toSet());
    }

    /**
     * The first AbstractButton whose text matches exactly; get() throws if there is none.
     * invokeAndWait returns only after the click's listeners have run on the Swing thread.
     */
    private static void click(Container c, String text) throws Exception {
        AbstractButton button = ClientTestSupport.find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(button::doClick);
    }

    @Test
    void notificationOpensMessageFrame() throws Exception {
        publish("public/notification", "{\"urgency\":\"HIGH\",\"subject\":\"Storm warning\",\"content\":\"Seek harbour\",\"eventTimestamp\":\"2024-05-01T10:00:00Z\"}");
        MADTMessageFrame frame = MADTMessageFrame.getInstance();
        // Delivery is asynchronous to this thread, so the test waits for the frame to show before
        // reading its labels.
        await(frame::isShowing);
        assertTrue(texts(frame.getContentPane()).containsAll(Set.of("Hastegrad: HIGH", "Storm warning")));
        assertEquals("Seek harbour", ClientTestSupport.find(frame.getContentPane(), JTextComponent.class).get(0).getText());
    }

    @Test
    void doorShowsGateStateInMainWindow() throws Exception {
        Container ui = ShiplogRouteTrafficVesselClientUI.getInstance().getContentPane();
        publish("public/door", "{\"doorOpen\":true,\"atDateTime\":\"2024-05-01T10:00:00Z\"}");
        await(() -> texts(ui).contains("Port åpen"));
        publish("public/door", "{\"doorOpen\":false,\"atDateTime\":\"2024-05-01T10:01:00Z\"}");
        await(() -> texts(ui).contains("Port lukket"));
    }

    @Test
    void silencePAIsShownOnExitScreen() throws Exception {
        publish("internal/silence_pa", "{\"fromDateTime\":\"2024-05-01T10:00:00Z\",\"toDateTime\":\"2024-05-01T12:30:00Z\"}");
        // The exit screen is opened only after the Consumer holds the message; opened earlier, it
        // could show no silence period.
        await(() -> Consumer.getInstance().getRetainedSilencePA() != null);
        click(ShiplogRouteTrafficVesselClientUI.getInstance().getContentPane(), "Avslutt");
        ExitSystemFrame frame = ExitSystemFrame.getInstance();
        // The expected text uses the JVM's default time zone, as the labels do, so in UTC+2 10:00Z
        // reads 12:00.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // No wait is needed, because the click ran through invokeAndWait.
        assertTrue(frame.isShowing());
        assertTrue(texts(frame.getContentPane()).contains("Høyttaler dempet fra " + format.format(Date.from(Instant.parse("2024-05-01T10:00:00Z")))
                + " til " + format.format(Date.from(Instant.parse("2024-05-01T12:30:00Z")))));
        // Leaves the exit screen through its "Avbryt" button.
        click(frame.getContentPane(), "Avbryt");
    }

    @Test
    void currentConnectionsAreKeptByPublicName() throws Exception {
        publish("internal/current_connection", "{\"connections\":[{\"name\":\"q1\",\"atDateTime\":\"2024-05-01T10:00:00Z\",\"publicname\":\"A\"},"
                + "{\"name\":\"q2\",\"atDateTime\":\"2024-05-01T10:00:00Z\",\"publicname\":\"B\"}]}");
        // The public names are joined with '#', and their order is not fixed, so both orders pass.
        await(() -> Set.of("A#B", "B#A").contains(Consumer.getInstance().getCurrentConnections()));
        // Connections without a public name count as none.
        publish("internal/current_connection", "{\"connections\":[{\"name\":\"q1\",\"atDateTime\":\"2024-05-01T10:05:00Z\"}]}");
        await(() -> "NA".equals(Consumer.getInstance().getCurrentConnections()));
    }

    @Test
    void leftQuayWithoutTripTellsBridge() throws Exception {
        InformationFrame info = InformationFrame.getInstance();
        // A left_quay message with no active trip opens the information frame.
        publish("internal/left_quay", "{\"quay\":\"Nordvik\",\"atDateTime\":\"2024-05-01T10:00:00Z\"}");
        await(info::isShowing);
        assertTrue(texts(info.getContentPane()).stream().anyMatch(t -> t.contains("Ingen aktive turer")));
        // Hidden again so that the assertFalse below checks only what the second call does.
        SwingUtilities.invokeAndWait(() -> info.setVisible(false));

        // With an active trip the server answers that the vessel is logged on, and nothing is shown.
        JSONObject trip = ClientTestSupport.todaysTrip("7-1-10-2-1");
        synchronized (ClientTestSupport.server()) {
            trip.put("vessel", Long.valueOf(ClientTestSupport.MMSI));
            trip.put("is_active", true);
        }
        try {
            // Runs the check directly on the test thread instead of through the broker.
            StartRouteTrafficVesselClient.checkIfVesselIsActiveOrLoggedOn();
            // An empty task flushes the Swing queue, so any window change the check queued has run
            // before the assertion.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(info.isVisible());
        } finally {
            synchronized (ClientTestSupport.server()) {
                trip.remove("vessel");
                trip.put("is_active", false);
            }
        }
    }

    @Test
    void weatherStationsAreListedAndDropOutWhenSilent() throws Exception {
        // Placeholders are aton_name, area_name and average_wind_speed; the other fields stay
        // fixed.
        String report = "{\"aton_name\":\"%s\",\"area_name\":\"%s\",\"average_wind_speed\":%s,\"wind_direction\":180.0,\"gust\":12.0,"
                + "\"gust_direction\":190.0,\"latitudeDegree\":61.0,\"longitudeDegree\":5.0,\"atDateTime\":\"2024-05-01T10:00:00Z\"}";
        publish("public/weather_at_location", String.format(report, "Nordvik fyr", "Nordfjord", "8.5"));
        publish("public/weather_at_location", String.format(report, "Sorvik fyr", "Sorfjord", "4.0"));
        AvailableWeatherStationsFrame stations = AvailableWeatherStationsFrame.getInstance();
        JList<?> list = ClientTestSupport.find(stations.getContentPane(), JList.class).get(0);
        // One list entry per area, shown as "name (area)".
        await(() -> list.getModel().getSize() == 2);
        assertEquals("Nordvik fyr (Nordfjord)", list.getModel().getElementAt(0));

        // Vis opens the chosen station's reports; later reports of that area reach the open frame.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        click(stations.getContentPane(), "Vis");
        WeatherInformationFrame weather = WeatherInformationFrame.getInstance();
        JTable table = ClientTestSupport.find(weather.getContentPane(), JTable.class).get(0);
        assertTrue(weather.isShowing());
        // The expected speed is built with String.format in the default locale, so the decimal
        // separator follows that locale.
        assertEquals(List.of("Nordvik fyr", String.format("%.1f", 8.5)), List.of(table.getValueAt(0, 0), table.getValueAt(0, 1)));
        publish("public/weather_at_location", String.format(report, "Nordvik fyr", "Nordfjord", "9.5"));
        // The 9.5 report for the open station's area adds a second row to the open table.
        await(() -> table.getRowCount() == 2);

        // Sorfjord's last report is given an age of eleven minutes, and the cleanup thread (which
        // looks once a minute) is woken by an interrupt, which it prints and goes on from.
        Consumer.getInstance().getWeatherReports().get("Sorfjord").getLast().setTimestamp(System.currentTimeMillis() - 11 * 60000);
        // The cleanup thread is found by a stack frame of Consumer's first anonymous class,
        // Consumer$1, and interrupted to wake it from its sleep.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(e -> e.getClassName().equals(Consumer.class.getName() + "$1"))) {
                thread.interrupt();
            }
        });
        // 70 s covers a full one-minute cycle in case the interrupt does not cut the wait short.
        ClientTestSupport.await(() -> list.getModel().getSize() == 1, 70);
        assertEquals("Nordvik fyr (Nordfjord)", list.getModel().getElementAt(0));
        // The silent area is dropped from the reports map as well as from the list.
        assertFalse(Consumer.getInstance().getWeatherReports().containsKey("Sorfjord"));
    }

    @Test
    void apcSensorIsKept() throws Exception {
        // An empty categoryActivities array still yields a stored reading.
        publish("public/apc_sensor", "{\"atDateTime\":\"2024-05-01T10:00:00Z\",\"traceId\":\"t1\",\"doorRef\":\"d1\",\"alightingCount\":3,"
                + "\"boardingCount\":5,\"messageNumber\":42,\"categoryActivities\":[]}");
        await(() -> Consumer.getInstance().getRetainedAPCSensor() != null);
        assertEquals(42, Consumer.getInstance().getRetainedAPCSensor().getMessageNumber());
        assertEquals(5, Consumer.getInstance().getRetainedAPCSensor().getBoardingCount());
    }
}
