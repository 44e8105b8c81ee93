/*
 * Exercises MQTTEngine end to end against a local broker. One static setup registers a consumer
 * that records each callback argument, queues a message before the engine connects, publishes a
 * retained notification and then connects the engine with five subscriptions. A second client,
 * subscribed to everything under the run's env, records what the engine publishes. Each test then
 * publishes or sends and waits on the recorded queues in GOT, which are filled from the engine's
 * and the second client's threads.
 */
package com.belvera.mqtt;

import com.belvera.mqtt.entities.*;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * MQTTEngine against the Mosquitto broker on this machine (127.0.0.1:1883). The engine is a
 * singleton whose topics are fixed by the first setUserAndId, so all tests share one setup under
 * a fresh env. A second plain client publishes to the engine and records what it publishes.
 */
class MQTTEngineTest {

    /**
     * Broker address used by the engine and by every helper client.
     */
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 1883;
    /**
     * Timestamp given to the entities sent, and the value the eventTimestamp strings published
     * below are expected to parse to.
     */
    private static final long T = 1577836800000L;

    /** Callback arguments by consumer method name, and publishes seen by the other client by "pub:" + topic. */
    private static final Map<String, BlockingQueue<Object>> GOT = new ConcurrentHashMap<>();
    /**
     * The singleton is shared by all tests, so state that one test leaves behind is visible to the
     * others.
     */
    private static final MQTTEngine ENGINE = MQTTEngine.getInstance();
    /**
     * Connected in connect(); it both publishes test input and records the engine's output.
     */
    private static Mqtt5BlockingClient other;
    /**
     * Unique per run, so the second client's filter and the raw topic in
     * sendMsgStringAndRemoveRetainFromTopic see nothing left over from earlier runs.
     */
    private static String env;
    /**
     * Kept here because connect() has already taken it out of GOT, and
     * publishedMessageReachesTypedCallback checks it afterwards.
     */
    private static Notification notified;

    /**
     * Appends to the queue for key and creates that queue on first use; null is stored as the
     * string "null" because LinkedBlockingQueue rejects null elements.
     */
    private static void got(String key, Object value) {
        GOT.computeIfAbsent(key, k -> new LinkedBlockingQueue<>()).add(value == null ? "null" : value);
    }

    /**
     * Waits up to 10 seconds for the oldest value under key and returns null on timeout.
     * computeIfAbsent lets take run before the first got for that key, and both then use the same
     * queue. The cast is unchecked, so a value of the wrong type fails only where the caller
     * assigns it.
     */
    @SuppressWarnings("unchecked")
    private static <V> V take(String key) throws InterruptedException {
        return (V) GOT.computeIfAbsent(key, k -> new LinkedBlockingQueue<>()).poll(10, TimeUnit.SECONDS);
    }

    /**
     * Each callback records its argument under its own method name. The topic argument of
     * assignmentAttemptRejectionReceived is dropped, and emptyPayloadReceived records the topic
     * because there is no entity.
     */
    private static final MQTTConsumer CONSUMER = new MQTTConsumer() {
        public void locationReceived(Location a) { got("locationReceived", a); }
        public void doorStateReceived(Door a) { got("doorStateReceived", a); }
        public void currentDestinationDisplayReceived(CurrentDestinationDisplay a) { got("currentDestinationDisplayReceived", a); }
        public void currentConnectionReceived(InternalCurrentConnection a) { got("currentConnectionReceived", a); }
        public void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone a) { got("lastVisitedManueverZoneReceived", a); }
        public void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone a) { got("lastVisitedPassengerZoneReceived", a); }
        public void silencePAReceived(InternalSilencePA a) { got("silencePAReceived", a); }
        public void playAudioReceived(InternalPlayAudio a) { got("playAudioReceived", a); }
        public void playVideoReceived(InternalPlayVideo a) { got("playVideoReceived", a); }
        public void leftQuayReceived(InternalLeftQuay a) { got("leftQuayReceived", a); }
        public void weatherAtLocationReceived(WeatherAtLocation a) { got("weatherAtLocationReceived", a); }
        public void notificationReceived(Notification a) { got("notificationReceived", a); }
        public void signOnReceived(SignOn a) { got("signOnReceived", a); }
        public void signOffReceived(SignOff a) { got("signOffReceived", a); }
        public void vesselStaticReceived(InternalVesselStatic a) { got("vesselStaticReceived", a); }
        public void assignmentAttemptReceived(AssignmentAttempt a) { got("assignmentAttemptReceived", a); }
        public void assignmentAttemptRejectionReceived(AssignmentAttemptRejection a, String topic) { got("assignmentAttemptRejectionReceived", a); }
        public void externalTripMetaReceived(ExternalTripMeta a) { got("externalTripMetaReceived", a); }
        public void externalDisplay(ExternalDisplay a) { got("externalDisplay", a); }
        public void deviationInformation(DeviationInformation a) { got("deviationInformation", a); }
        public void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails a) { got("currentVehicleJourneyDetails", a); }
        public void emptyPayloadReceived(String topic) { got("emptyPayloadReceived", topic); }
        public void warningTrase(InternalWarningTrase a) { got("warningTrase", a); }
        public void warningDangerZone(InternalWarningDangerZone a) { got("warningDangerZone", a); }
        public void apcSensor(APCSensor a) { got("apcSensor", a); }
        public void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall a) { got("CurrentVehicleJourneyExpectedCall", a); }
        public void dpiArriving(DPIArriving a) { got("dpiArriving", a); }
        public void dpiETA(DPIETA a) { got("dpiETA", a); }
        public void dpiJourney(DPIJourney a) { got("dpiJourney", a); }
        public void dpiNextStop(DPINextStop a) { got("dpiNextStop", a); }
        public void dpiPA(DPIPA a) { got("dpiPA", a); }
        public void eiAudio(EIAudio a) { got("eiAudio", a); }
    };

    /**
     * connect() on a blocking client returns only after the connection is set up.
     */
    private static Mqtt5BlockingClient client() {
        Mqtt5BlockingClient c = MqttClient.builder().useMqttVersion5().serverHost(HOST).serverPort(PORT).buildBlocking();
        c.connect();
        return c;
    }

    /**
     * QoS 1 from the single second client. A null payload sends a message with no payload bytes,
     * which emptyPayloadReachesEmptyPayloadReceived relies on.
     */
    private static void publish(String topic, String payload, boolean retain) {
        other.publishWith().topic(topic).qos(MqttQos.AT_LEAST_ONCE).retain(retain)
                .payload(payload == null ? null : payload.getBytes(StandardCharsets.UTF_8)).send();
    }

    /** The message a new subscriber gets on topic at once, i.e. the retained one, or null. */
    private static Mqtt5Publish retained(String topic) throws InterruptedException {
        // A fresh subscription is needed because the broker hands out retained messages only at
        // subscribe time, and the long-lived second client subscribed once during setup.
        Mqtt5BlockingClient c = client();
        // The publishes stream is opened before subscribing, so the retained message cannot arrive
        // before anything collects it.
        try (Mqtt5BlockingClient.Mqtt5Publishes publishes = c.publishes(MqttGlobalPublishFilter.ALL)) {
            c.subscribeWith().topicFilter(topic).qos(MqttQos.EXACTLY_ONCE).send();
            // An empty Optional after one second, meaning nothing is retained, becomes null.
            return publishes.receive(1, TimeUnit.SECONDS).orElse(null);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Order matters here. The consumer is set before listening so the retained notification has
     * somewhere to go, and the second client subscribes before the engine sends so the queued
     * message is recorded. Both publishes also happen before configureAndListen, so one checks
     * queuing and the other checks delivery on subscribe.
     */
    @BeforeAll
    static void connect() throws InterruptedException {
        env = "test" + System.currentTimeMillis();
        ENGINE.setUserAndId("tester", "257000001", env);
        ENGINE.setConsumer(CONSUMER);

        // The other client records everything under this env, with the retain flag as published.
        other = client();
        // Without retainAsPublished, an MQTT 5 broker clears the retain flag on forwarded
        // messages, and the isRetain checks below would fail. The engine's TOPIC_ constants are
        // expected to lie under this prefix.
        other.subscribeWith().topicFilter("gc/traffic/" + env + "/#").qos(MqttQos.EXACTLY_ONCE).retainAsPublished(true).send();
        // Each message seen is recorded under "pub:" plus its topic.
        other.toAsync().publishes(MqttGlobalPublishFilter.ALL, p -> got("pub:" + p.getTopic(), p));

        // Not connected yet: queued.
        ENGINE.sendMsg(new InternalLeftQuay("queued-quay", T), new String[]{MQTTEngine.TOPIC_INTERNAL_LEFT_QUAY});
        // Retained, so it reaches the engine as soon as it subscribes.
        publish(MQTTEngine.TOPIC_NOTIFICATION,
                "{\"urgency\":\"HIGH\",\"subject\":\"Innstilt\",\"content\":\"Ferja er innstilt\",\"eventTimestamp\":\"2020-01-01T00:00:00Z\"}", true);

        MQTTConfig config = new MQTTConfig();
        config.setBrokerAddress(HOST);
        config.setBrokerPort(PORT);
        // Including env keeps a rerun from reusing the previous run's client id.
        config.setId("engine-test-" + env);
        // Only these topics reach the engine; the tests publish input on the first three.
        config.setTopicFilter(new String[]{MQTTEngine.TOPIC_NOTIFICATION, MQTTEngine.TOPIC_SIGN_ON, MQTTEngine.TOPIC_DPI_PA,
                MQTTEngine.TOPIC_DOOR, MQTTEngine.TOPIC_LOCATION});
        // A false result fails connect(), and with it every test, before any test waits.
        assertTrue(ENGINE.configureAndListen(config));
        // Once this has come, the engine's subscriptions are in place.
        notified = take("notificationReceived");
    }

    @AfterAll
    static void disconnect() {
        other.disconnect();
    }

    @Test
    void publishedMessageReachesTypedCallback() {
        // Null means the retained notification did not arrive within take's ten seconds during
        // setup.
        assertNotNull(notified);
        assertEquals("Innstilt", notified.getSubject());
        assertEquals("Ferja er innstilt", notified.getContent());
        assertEquals(T, notified.getTimestamp());
    }

    @Test
    void messageThatFailsToParseIsDroppedWithoutCallback() throws InterruptedException {
        // This payload lacks vehicleJourneyId and eventTimestamp, so it should not parse and
        // should give no callback.
        publish(MQTTEngine.TOPIC_SIGN_ON, "{\"vehicleNumber\":\"V0\"}", false);
        // Both publishes go from one client at QoS 1 on one topic, so they arrive in order; V1 is
        // the first callback only if V0 was dropped.
        publish(MQTTEngine.TOPIC_SIGN_ON, "{\"vehicleNumber\":\"V1\",\"vehicleJourneyId\":\"VJ1\",\"eventTimestamp\":\"2020-01-01T00:00:00Z\"}", false);
        SignOn first = take("signOnReceived");
        assertEquals("V1", first.getVehicleNumber());
        // blockId was not in the payload, so it stays null.
        assertNull(first.getBlockId());
    }

    @Test
    void emptyPayloadReachesEmptyPayloadReceived() throws InterruptedException {
        // No payload means the engine reports the topic instead of parsing.
        publish(MQTTEngine.TOPIC_DPI_PA, null, false);
        assertEquals(MQTTEngine.TOPIC_DPI_PA, take("emptyPayloadReceived"));
    }

    @Test
    void messageSentBeforeConnectionIsSentOnceConnected() throws InterruptedException {
        // The second client recorded this when the engine flushed its queue after connecting in
        // setup. The payload is parsed back to check that it is the queued message.
        Mqtt5Publish p = take("pub:" + MQTTEngine.TOPIC_INTERNAL_LEFT_QUAY);
        assertNotNull(p);
        assertEquals("queued-quay", MsgParser.getInstance().parseLeftQuay(new String(p.getPayloadAsBytes(), StandardCharsets.UTF_8)).getName());
    }

    @Test
    void sendMsgUsesTheTopicsQosAndRetain() throws InterruptedException {
        // Each topic carries its own QoS and retain setting. Door messages are expected at QoS 0
        // and retained, location messages at QoS 1 and not retained.
        Door door = new Door();
        door.setOpen(true);
        door.setTimestamp(T);
        ENGINE.sendMsg(door, new String[]{MQTTEngine.TOPIC_DOOR});
        // The fourth argument, 8.5, is expected back as the speed over ground.
        ENGINE.sendMsg(new Location(59.9, 10.7, 0.0, 8.5, 90.0, 4, 9, 0.8, T), new String[]{MQTTEngine.TOPIC_LOCATION});

        Mqtt5Publish d = take("pub:" + MQTTEngine.TOPIC_DOOR);
        assertEquals(MqttQos.AT_MOST_ONCE, d.getQos());
        assertTrue(d.isRetain());
        assertTrue(MsgParser.getInstance().parseDoor(new String(d.getPayloadAsBytes(), StandardCharsets.UTF_8)).isOpen());
        Mqtt5Publish l = take("pub:" + MQTTEngine.TOPIC_LOCATION);
        assertEquals(MqttQos.AT_LEAST_ONCE, l.getQos());
        assertFalse(l.isRetain());
        assertEquals(8.5, MsgParser.getInstance().parseLocation(new String(l.getPayloadAsBytes(), StandardCharsets.UTF_8)).getSpeedOverGround());
    }

    @Test
    void sendMsgStringAndRemoveRetainFromTopic() throws Exception {
        String topic = "gc/traffic/" + env + "/raw";
        // get() waits until the publish completes, so the retained check below finds the message
        // already stored. The non-ASCII text checks the UTF-8 encoding.
        ENGINE.sendMsg("Båt æøå", topic, MqttQos.EXACTLY_ONCE, true).get();
        // retained() subscribes at QoS 2, so the stored message is delivered with the QoS 2 it was
        // sent with.
        Mqtt5Publish kept = retained(topic);
        assertNotNull(kept);
        assertEquals(MqttQos.EXACTLY_ONCE, kept.getQos());
        assertTrue(kept.isRetain());
        assertEquals("Båt æøå", new String(kept.getPayloadAsBytes(), StandardCharsets.UTF_8));

        // Clearing is expected to publish an empty retained message on the topic, and the second
        // client sees that publish too.
        ENGINE.removeRetainFromTopic(topic);
        // The second client's queue for this topic holds both publishes, so the first one is taken
        // and discarded.
        take("pub:" + topic); // the text sent above
        Mqtt5Publish cleared = take("pub:" + topic);
        assertNotNull(cleared);
        assertEquals(0, cleared.getPayloadAsBytes().length);
        // After the empty publish, a new subscriber receives nothing retained within a second.
        assertNull(retained(topic));
    }

    @Test
    void matchesTreatsPlusAsOneLevel() {
        // + stands for exactly one level: gc/traffic/e/u matches, but a different last level or an
        // extra level does not.
        assertTrue(ENGINE.matches("gc/+/e/u", "gc/traffic/e/u"));
        assertTrue(ENGINE.matches("gc/traffic/e/u", "gc/traffic/e/u"));
        assertFalse(ENGINE.matches("gc/+/e/u", "gc/traffic/e/v"));
        assertFalse(ENGINE.matches("gc/+/e", "gc/traffic/e/u"));
    }
}
