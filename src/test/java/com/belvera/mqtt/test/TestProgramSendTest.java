/*
 * Runs the test program's main with six arguments. A separate client subscribed to its audio topic
 * checks that a message arrives no sooner than about 9 seconds after start, carrying the expected
 * speaker and content.
 */
package com.belvera.mqtt.test;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 2 of the test program: the six-argument form sends one audio message about 10 s after
 * start, which another client receives from the local broker.
 */
class TestProgramSendTest {

    /**
     * Both can be overridden with the broker.host and broker.port system properties. PORT stays a
     * string because main takes it as one of its arguments.
     */
    static final String HOST = System.getProperty("broker.host", "127.0.0.1");
    static final String PORT = System.getProperty("broker.port", "1883");

    @Test
    void sendsOneAudioMessage() throws Exception {
        // A random id keeps the client identifiers of repeated or parallel runs apart.
        String id = "sender-" + UUID.randomUUID();
        Mqtt5BlockingClient other = MqttClient.builder().useMqttVersion5().identifier("other-" + id)
                .serverHost(HOST).serverPort(Integer.parseInt(PORT)).buildBlocking();
        other.connect();
        // The stream is opened and subscribed before main starts, so the message is collected
        // whenever it is sent.
        try (Mqtt5BlockingClient.Mqtt5Publishes publishes = other.publishes(MqttGlobalPublishFilter.ALL)) {
            other.subscribeWith().topicFilter("ei/audio_message").send();
            long start = System.currentTimeMillis();
            com.belvera.mqtt.test.Test.main(new String[]{HOST, PORT, "ci", "u", "secret", id});

            Optional<Mqtt5Publish> publish = publishes.receive(25, TimeUnit.SECONDS);
            assertTrue(publish.isPresent());
            // 9000 ms leaves a one-second margin below the intended delay of about 10 s, while the
            // 25-second receive bounds the wait from above.
            assertTrue(System.currentTimeMillis() - start >= 9000);
            String json = new String(publish.get().getPayloadAsBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("\"speaker\":\"INTERNAL\"") && json.contains("\"content\":\"1111111\""), json);
        } finally {
            other.disconnect();
        }
    }
}
