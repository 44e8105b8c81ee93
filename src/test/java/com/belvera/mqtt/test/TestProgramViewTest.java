package com.belvera.mqtt.test;

import com.belvera.mqtt.MQTTEngine;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 1 of the test program: the five-argument form against the local broker. The program reads
 * the audio file by its Windows name, which here would be a file of that literal name in the
 * working directory (the project root); as on most machines, there is none, and the audio
 * message is sent all the same.
 */
class TestProgramViewTest {

    /**
     * Host and port come from -Dbroker.host and -Dbroker.port, falling back to the local broker on
     * the standard MQTT port.
     */
    static final String HOST = System.getProperty("broker.host", "127.0.0.1");
    static final String PORT = System.getProperty("broker.port", "1883");

    @BeforeAll
    static void removeAudioFile() throws Exception {
        // Outside Windows this backslashed path is one file name relative to the working
        // directory, and removing it makes every run take the no-file path.
        Files.deleteIfExists(Path.of("C:\\Users\\testuser\\Downloads\\base64.txt"));
    }

    @Test
    void showsPublishedMessagesAndItsOwnAudioMessage() throws Exception {
        // A fresh suffix per run keeps the title and the second client's identifier apart from
        // other runs on the same broker, which drops a client when another connects under its
        // identifier.
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        com.belvera.mqtt.test.Test.main(new String[]{HOST, PORT, user, "257000001", "ci"});

        ConsumerFrame frame = ConsumerFrame.getInstance();
        assertEquals(user + " - 257000001", frame.getTitle());
        JComboBox<?> topics = find(frame.getContentPane(), JComboBox.class);
        JTextArea view = find(frame.getContentPane(), JTextArea.class);
        // Every topic the view offers, so adding or removing a topic changes this count.
        assertEquals(22, topics.getItemCount());

        int doors;
        Mqtt5BlockingClient other = MqttClient.builder().useMqttVersion5().identifier("other-" + user)
                .serverHost(HOST).serverPort(Integer.parseInt(PORT)).buildBlocking();
        other.connect();
        try {
            // The first topic (door) is chosen at start
            publishUntilShown(other, view, MQTTEngine.TOPIC_DOOR, "{\"doorOpen\": true, \"atDateTime\": \"2024-05-01T10:00:00Z\"}", "Door:");
            choose(topics, MQTTEngine.TOPIC_CURRENT_DESTINATION_DISPLAY);
            publishUntilShown(other, view, MQTTEngine.TOPIC_CURRENT_DESTINATION_DISPLAY, "{\"text\": \"Bergen\"}", "Current destination display:");
            assertTrue(view.getText().contains("Bergen"));
            // Counted before the door message that must stay hidden, so the comparison after the
            // audio wait proves it never reached the view.
            doors = count(view, "Door:");
            // A door message while another topic is chosen is not shown
            other.publishWith().topic(MQTTEngine.TOPIC_DOOR).payload("{\"doorOpen\": false, \"atDateTime\": \"2024-05-01T10:01:00Z\"}".getBytes(StandardCharsets.UTF_8)).send();
        } finally {
            other.disconnect();
        }

        // The program sends its audio message every 30 s and is subscribed to that topic itself
        choose(topics, "ei/audio_message");
        // 45 s covers one full 30 s sending period plus delivery.
        assertTrue(waitFor(view, "EI Audio:", 45000), view.getText());
        assertEquals(doors, count(view, "Door:"));
    }

    private static int count(JTextArea view, String text) {
        // The limit -1 keeps trailing empty parts, so a match at the end still counts: "Door: a
        // Door:" splits into three parts, giving 2. The text is used as a regular expression.
        return view.getText().split(text, -1).length - 1;
    }

    /**
     * Publishes again until the label shows, since a message sent before the program has
     * subscribed is not delivered; at most 20 tries of about 500 ms each.
     */
    private static void publishUntilShown(Mqtt5BlockingClient client, JTextArea view, String topic, String json, String label) throws Exception {
        for (int i = 0; i < 20 && !view.getText().contains(label); i++) {
            client.publishWith().topic(topic).payload(json.getBytes(StandardCharsets.UTF_8)).send();
            waitFor(view, label, 500);
        }
        assertTrue(view.getText().contains(label), view.getText());
    }

    /**
     * Reports whether the text showed in time instead of failing, so callers decide what to
     * assert.
     */
    private static boolean waitFor(JTextArea view, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!view.getText().contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return view.getText().contains(text);
    }

    private static void choose(JComboBox<?> box, String topic) throws Exception {
        // Set on the Swing thread and waited for, so the selection has taken effect before it is
        // checked.
        SwingUtilities.invokeAndWait(() -> box.setSelectedItem(topic));
        assertEquals(topic, box.getSelectedItem());
    }

    /**
     * Depth-first; the first match in component order, or null when there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
