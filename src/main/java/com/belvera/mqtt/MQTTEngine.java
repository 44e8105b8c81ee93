/*
 * Connects to an MQTT 5 broker through the HiveMQ async client, subscribes to configured topic
 * filters, and uses MsgParser to turn payloads into entity objects and entity objects into
 * payloads. Callers are expected to run setUserAndId first, which builds the static topic strings
 * and fills the per-topic QoS and retain maps, then setConsumer, then configureAndListen.
 * configureAndListen connects, subscribes, and republishes anything sendMsg queued before the
 * connection existed. Each incoming message is routed by testing its topic against the topic
 * constants in turn, then passed to the MQTTConsumer callback for that type. Outgoing entities are
 * serialized and published on every given topic with the QoS and retain flag registered for that
 * topic.
 */
package com.belvera.mqtt;

import com.belvera.mqtt.entities.APCSensor;
import com.belvera.mqtt.entities.AssignmentAttempt;
import com.belvera.mqtt.entities.AssignmentAttemptRejection;
import com.belvera.mqtt.entities.CurrentDestinationDisplay;
import com.belvera.mqtt.entities.CurrentVehicleJourneyDetails;
import com.belvera.mqtt.entities.CurrentVehicleJourneyExpectedCall;
import com.belvera.mqtt.entities.DPIArriving;
import com.belvera.mqtt.entities.DPIETA;
import com.belvera.mqtt.entities.DPIJourney;
import com.belvera.mqtt.entities.DPINextStop;
import com.belvera.mqtt.entities.DPIPA;
import com.belvera.mqtt.entities.DeviationInformation;
import com.belvera.mqtt.entities.Door;
import com.belvera.mqtt.entities.EIAudio;
import com.belvera.mqtt.entities.ExternalDisplay;
import com.belvera.mqtt.entities.ExternalTripMeta;
import com.belvera.mqtt.entities.InternalCurrentConnection;
import com.belvera.mqtt.entities.InternalLastVisitedManueverZone;
import com.belvera.mqtt.entities.InternalLastVisitedPassengerZone;
import com.belvera.mqtt.entities.InternalLeftQuay;
import com.belvera.mqtt.entities.InternalPlayAudio;
import com.belvera.mqtt.entities.InternalPlayVideo;
import com.belvera.mqtt.entities.InternalSilencePA;
import com.belvera.mqtt.entities.InternalVesselStatic;
import com.belvera.mqtt.entities.InternalWarningDangerZone;
import com.belvera.mqtt.entities.InternalWarningTrase;
import com.belvera.mqtt.entities.Location;
import com.belvera.mqtt.entities.Notification;
import com.belvera.mqtt.entities.QueueObject;
import com.belvera.mqtt.entities.SignOff;
import com.belvera.mqtt.entities.SignOn;
import com.belvera.mqtt.entities.WeatherAtLocation;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishResult;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscription;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

/**
 * Primary class for parsing and sending MQTT Messages
 *
 */
public class MQTTEngine {

    // Set from program
    private String user;
    /**
     * Used as the level after the user in each per-entity topic that setUserAndId builds, for
     * example the 123 in gc/traffic/test/org1/123/public/location. The trip meta topic does not
     * contain it.
     */
    private String mmsi;
    /**
     * Used as the third topic level, directly after gc/traffic, in every topic string that
     * setUserAndId builds.
     */
    private String env; //prd, test, local, QA ..

    //Topic factory
    public static String TOPIC_LOCATION;
    /**
     * These constants are static and public, so one set of strings is shared by the whole process.
     * setUserAndId fills each one only while it is still null, so a value a caller assigns
     * beforehand is kept as the topic.
     */
    public static String TOPIC_DOOR;
    public static String TOPIC_SIGN_ON;
    public static String TOPIC_SIGN_OFF;
    public static String TOPIC_CURRENT_DESTINATION_DISPLAY;
    public static String TOPIC_NOTIFICATION;
    public static String TOPIC_WEATHER_AT_LOCATION;
    public static String TOPIC_ASSIGNMENT_ATTEMPT;
    public static String TOPIC_ASSIGNMENT_ATTEMPT_REJECTION;

    /**
     * The DPI, display, deviation, journey and sensor topics follow the same
     * gc/traffic/{env}/{user}/{mmsi}/public/... pattern as the topics above.
     */
    public static String TOPIC_DPI_ARRIVING;
    public static String TOPIC_DPI_ETA;
    public static String TOPIC_DPI_NEXT_STOP;
    public static String TOPIC_DPI_JOURNEY;
    public static String TOPIC_DPI_PA;
    public static String TOPIC_EI_AUDIO;
    public static String TOPIC_EXTERNAL_DISPLAY;
    public static String TOPIC_DEVIATION_INFORMATION;
    public static String TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS;
    public static String TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL;
    public static String TOPIC_APC_SENSOR;

    //Internal topics
    public static String TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO;
    /**
     * Internal topics use the pattern gc/traffic/{env}/{user}/{mmsi}/internal/..., with the
     * internal level where the public topics have public.
     */
    public static String TOPIC_INTERNAL_PLAY_AUDIO_FILE;
    public static String TOPIC_INTERNAL_PLAY_VIDEO_FILE;
    public static String TOPIC_INTERNAL_SILENCE_PA;
    public static String TOPIC_INTERNAL_CURRENT_CONNECTION;
    public static String TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE;
    public static String TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE;
    public static String TOPIC_INTERNAL_LEFT_QUAY;
    public static String TOPIC_INTERNAL_VESSEL_STATIC;
    public static String TOPIC_INTERNAL_WARNING_TRASE;
    public static String TOPIC_INTERNAL_WARNING_DANGER_ZONE;
   
    
    //Trip meta
    public static String TOPIC_EXTERNAL_TRIP_META;

    /**
     * Created lazily by getInstance. Because the constructor is private, getInstance is the only
     * way to obtain an engine.
     */
    private static MQTTEngine theInstance;
    /**
     * Receives the parsed incoming messages. While this field is null, the subscription callback
     * discards every delivery, including deliveries with no payload.
     */
    private MQTTConsumer consumer;
    
    /**
     * Becomes true after the first connect in configureAndListen succeeds, and nothing in this
     * class sets it back to false. Until then, sendMsg(Object, ...) queues its messages, while
     * sendMsg(String, ...) and removeRetainFromTopic return without publishing.
     */
    private boolean firstConnection = false;

    //Save messages sent before the broker connection is made
    private final ArrayList<QueueObject> queueList = new ArrayList<QueueObject>();

    /**
     * Maps each full topic string to its QoS; setUserAndId fills it. listen reads it when
     * subscribing and sendMsg(Object, ...) reads it when publishing, and both look up the exact
     * string.
     */
    private final HashMap<String, MqttQos> topicQoSMap = new HashMap<String, MqttQos>();
    /**
     * Filled next to topicQoSMap. A true value makes the broker keep the last message on that
     * topic and hand it to each new subscriber, as the MQTT retain flag specifies.
     */
    private final HashMap<String, Boolean> topicRetainMap = new HashMap<String, Boolean>();
    /**
     * Built in configureAndListen. Every publish and the subscription go through this client.
     */
    private Mqtt5AsyncClient client;
    /**
     * Stored so that listen can read the topic filters after the connection is made.
     */
    private MQTTConfig listenConfig;

    /**
     * Becomes true at the end of setUserAndId. configureAndListen subscribes and drains the queue
     * only when this is already true at connect time.
     */
    private boolean topicsSet = false;

    /**
     * Creates the engine on the first call and returns that same object on each later call.
     */
    public static MQTTEngine getInstance() {
        if (theInstance == null) {
            theInstance = new MQTTEngine();
        }
        return theInstance;
    }

    /**
     * Private, so getInstance is the only code that creates an engine.
     */
    private MQTTEngine() {
    }

    /**
     * Checks whether a received topic fits the pattern in currentTopic. Equal strings match.
     * Otherwise both strings are split on "/" and must have the same number of levels; a "+" level
     * in currentTopic accepts any value at that position, and every other level, "#" included,
     * must be equal. Example: "a/+/c" against "a/b/c" gives three levels each, position 1 is
     * skipped, the rest are equal, so the result is true. Against "a/b/c/d" the counts are 3 and
     * 4, so the result is false.
     */
    public boolean matches(String currentTopic, String topic) {
        
        // Equal strings return here without splitting. Note that only the first argument is
        // treated as a pattern; a "+" in topic is compared literally.
        if (currentTopic.equals(topic)) {
            return true;
        }
        
        //"+" in currentTopic matches any single level of topic
        if (currentTopic.split("/").length == topic.split("/").length) {
            // The strings are split again here, after the length test, so d1 and d2 have the same
            // length and indexing d2[i] stays in range.
            String[] d1 = currentTopic.split("/");
            String[] d2 = topic.split("/");
            boolean matches = true;
            for (int i = 0; i < d1.length; i++) {
                // A "+" skips only this one position, and d2 may hold anything there, including
                // the empty level that "a//c" produces.
                if (d1[i].equals("+")) {
                    continue;
                }

                // The first literal level that differs ends the loop, and the method returns
                // false.
                if (!d1[i].equals(d2[i])) {
                    matches = false;
                    break;
                }
            }

            return matches;
        } 
        return false; 
    }

    /**
     * Must be set before any MQTT messages are parsed.
     *
     * These values will be used in each MQTT message.
     *
     * @param user id of the owner of the Entity we are simulating. Probably the organization in the Digital Twin.
     * @param mmsi of the Entity we are simulating against
     * @param env what environment we are connection to. PROD, TEST, QA, DEV ..
     */
    public void setUserAndId(String user, String mmsi, String env) {
        // These fields only feed the getters. The topic strings below are built from the
        // parameters themselves.
        this.user = user;
        this.mmsi = mmsi;
        this.env = env;

        // Each topic is built only while its constant is still null. A second call with other
        // values therefore keeps the first strings, and the put calls register those same keys
        // again. Example: env "test", user "org1" and mmsi "123" give
        // gc/traffic/test/org1/123/public/location.
        if (TOPIC_LOCATION == null) {
            TOPIC_LOCATION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/location";
        }
        // Location uses QoS 1 (at least once) and is not retained, so a subscriber that joins
        // later sees no position until the next one is published.
        topicQoSMap.put(TOPIC_LOCATION, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_LOCATION, false);

        if (TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS == null) {
            TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/current_vehicle_journey_details";
        }
        topicQoSMap.put(TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS, MqttQos.AT_LEAST_ONCE);
        // Journey details are retained, so a new subscriber receives the last published details
        // from the broker as soon as it subscribes.
        topicRetainMap.put(TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS, true);
        if (TOPIC_APC_SENSOR == null) {
            TOPIC_APC_SENSOR = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/apc_sensor";
        }
        topicQoSMap.put(TOPIC_APC_SENSOR, MqttQos.AT_LEAST_ONCE);
        // APC sensor data is also QoS 1 and retained, so the latest reading stays on the broker.
        topicRetainMap.put(TOPIC_APC_SENSOR, true);

        if (TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL == null) {
            TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/current_vehicle_journey_expected_call";
        }
        topicQoSMap.put(TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL, MqttQos.AT_LEAST_ONCE);
        // The expected call is retained in the same way as the journey details.
        topicRetainMap.put(TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL, true);

        if (TOPIC_DPI_ARRIVING == null) {
            TOPIC_DPI_ARRIVING = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/dpi_arriving";
        }
        topicQoSMap.put(TOPIC_DPI_ARRIVING, MqttQos.AT_LEAST_ONCE);
        // dpi_arriving is not retained, and neither are deviation_information and dpi_eta below,
        // so a late subscriber does not receive these events again.
        topicRetainMap.put(TOPIC_DPI_ARRIVING, false);
        if (TOPIC_EXTERNAL_DISPLAY == null) {
            TOPIC_EXTERNAL_DISPLAY = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/external_display";
        }
        topicQoSMap.put(TOPIC_EXTERNAL_DISPLAY, MqttQos.AT_LEAST_ONCE);
        // The external display content is retained at QoS 1, so a display that subscribes later
        // gets the current content.
        topicRetainMap.put(TOPIC_EXTERNAL_DISPLAY, true);

        if (TOPIC_DEVIATION_INFORMATION == null) {
            TOPIC_DEVIATION_INFORMATION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/deviation_information";
        }
        topicQoSMap.put(TOPIC_DEVIATION_INFORMATION, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_DEVIATION_INFORMATION, false);
        if (TOPIC_DPI_NEXT_STOP == null) {
            TOPIC_DPI_NEXT_STOP = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/dpi_next_stop";
        }
        topicQoSMap.put(TOPIC_DPI_NEXT_STOP, MqttQos.AT_LEAST_ONCE);
        // dpi_next_stop, dpi_pa and dpi_journey are all registered as QoS 1 and retained.
        topicRetainMap.put(TOPIC_DPI_NEXT_STOP, true);

        if (TOPIC_DPI_PA == null) {
            TOPIC_DPI_PA = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/dpi_pa";
        }
        topicQoSMap.put(TOPIC_DPI_PA, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_DPI_PA, true);
        if (TOPIC_DPI_ETA == null) {
            TOPIC_DPI_ETA = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/dpi_eta";
        }
        topicQoSMap.put(TOPIC_DPI_ETA, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_DPI_ETA, false);
        if (TOPIC_DPI_JOURNEY == null) {
            TOPIC_DPI_JOURNEY = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/dpi_journey";
        }
        topicQoSMap.put(TOPIC_DPI_JOURNEY, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_DPI_JOURNEY, true);

        if (TOPIC_EI_AUDIO == null) {
            TOPIC_EI_AUDIO = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/ei_sound";
        }
        // ei_sound uses QoS 1 and is not retained. Note that the topic string ends in ei_sound,
        // and matching compares that exact string.
        topicQoSMap.put(TOPIC_EI_AUDIO, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_EI_AUDIO, false);
        if (TOPIC_DOOR == null) {
            TOPIC_DOOR = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/door";
        }
        // From door onward several topics use QoS 0 (at most once) but are retained. A single
        // update can be lost between publisher and broker, yet the broker holds the last one it
        // received for new subscribers.
        topicQoSMap.put(TOPIC_DOOR, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_DOOR, true);
        if (TOPIC_SIGN_ON == null) {
            TOPIC_SIGN_ON = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/sign_on";
        }
        topicQoSMap.put(TOPIC_SIGN_ON, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_SIGN_ON, true);
        if (TOPIC_SIGN_OFF == null) {
            TOPIC_SIGN_OFF = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/sign_off";
        }
        topicQoSMap.put(TOPIC_SIGN_OFF, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_SIGN_OFF, true);
        if (TOPIC_CURRENT_DESTINATION_DISPLAY == null) {
            TOPIC_CURRENT_DESTINATION_DISPLAY = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/current_destination_display";
        }
        topicQoSMap.put(TOPIC_CURRENT_DESTINATION_DISPLAY, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_CURRENT_DESTINATION_DISPLAY, true);
        if (TOPIC_WEATHER_AT_LOCATION == null) {
            TOPIC_WEATHER_AT_LOCATION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/weather_at_location";
        }
        // Weather is QoS 1 and not retained, like location.
        topicQoSMap.put(TOPIC_WEATHER_AT_LOCATION, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_WEATHER_AT_LOCATION, false);
        if (TOPIC_NOTIFICATION == null) {
            TOPIC_NOTIFICATION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/notification";
        }
        topicQoSMap.put(TOPIC_NOTIFICATION, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_NOTIFICATION, true);
        if (TOPIC_ASSIGNMENT_ATTEMPT == null) {
            TOPIC_ASSIGNMENT_ATTEMPT = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/assignment_attempt";
        }
        // Assignment attempts and their rejections are the only topics registered with QoS 2
        // (exactly once), and neither one is retained.
        topicQoSMap.put(TOPIC_ASSIGNMENT_ATTEMPT, MqttQos.EXACTLY_ONCE);
        topicRetainMap.put(TOPIC_ASSIGNMENT_ATTEMPT, false);
        if (TOPIC_ASSIGNMENT_ATTEMPT_REJECTION == null) {
            TOPIC_ASSIGNMENT_ATTEMPT_REJECTION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/public/assignment_attempt_rejection";
        }
        topicQoSMap.put(TOPIC_ASSIGNMENT_ATTEMPT_REJECTION, MqttQos.EXACTLY_ONCE);
        topicRetainMap.put(TOPIC_ASSIGNMENT_ATTEMPT_REJECTION, false);
        //internal
        if (TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO == null) {
            TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/playaudio_departure";
        }
        // The departure, audio and video play commands use QoS 1 and are not retained, so a player
        // that subscribes later does not get an earlier command from the broker.
        topicQoSMap.put(TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO, false);
        if (TOPIC_INTERNAL_PLAY_AUDIO_FILE == null) {
            TOPIC_INTERNAL_PLAY_AUDIO_FILE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/play_audio";
        }
        topicQoSMap.put(TOPIC_INTERNAL_PLAY_AUDIO_FILE, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_PLAY_AUDIO_FILE, false);
        if (TOPIC_INTERNAL_PLAY_VIDEO_FILE == null) {
            TOPIC_INTERNAL_PLAY_VIDEO_FILE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/play_video";
        }
        topicQoSMap.put(TOPIC_INTERNAL_PLAY_VIDEO_FILE, MqttQos.AT_LEAST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_PLAY_VIDEO_FILE, false);
        if (TOPIC_INTERNAL_SILENCE_PA == null) {
            TOPIC_INTERNAL_SILENCE_PA = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/silence_pa";
        }
        topicQoSMap.put(TOPIC_INTERNAL_SILENCE_PA, MqttQos.AT_MOST_ONCE);
        // silence_pa is QoS 0 and retained, so the broker keeps the last silence message it
        // received.
        topicRetainMap.put(TOPIC_INTERNAL_SILENCE_PA, true);
        if (TOPIC_INTERNAL_CURRENT_CONNECTION == null) {
            TOPIC_INTERNAL_CURRENT_CONNECTION = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/current_connection";
        }
        topicQoSMap.put(TOPIC_INTERNAL_CURRENT_CONNECTION, MqttQos.AT_MOST_ONCE);
        // The current connection and both last-visited zones are QoS 0 and retained.
        topicRetainMap.put(TOPIC_INTERNAL_CURRENT_CONNECTION, true);

        if (TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE == null) {
            TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/last_visited_manuever_zone";
        }
        topicQoSMap.put(TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE, true);

        if (TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE == null) {
            TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/last_visited_passenger_zone";
        }
        topicQoSMap.put(TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE, true);

        if (TOPIC_INTERNAL_LEFT_QUAY == null) {
            TOPIC_INTERNAL_LEFT_QUAY = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/left_quay";
        }
        topicQoSMap.put(TOPIC_INTERNAL_LEFT_QUAY, MqttQos.AT_LEAST_ONCE);
        // left_quay is QoS 1 and not retained, so each departure event is delivered only to
        // subscribers that are present when it is published.
        topicRetainMap.put(TOPIC_INTERNAL_LEFT_QUAY, false);

         //gc/traffic/{env}/{user}/{mmsi}/internal/vessel_static
        if (TOPIC_INTERNAL_VESSEL_STATIC == null) {
            TOPIC_INTERNAL_VESSEL_STATIC = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/vessel_static";
        }
        topicQoSMap.put(TOPIC_INTERNAL_VESSEL_STATIC, MqttQos.AT_MOST_ONCE);
        // Vessel static data is QoS 0 and retained.
        topicRetainMap.put(TOPIC_INTERNAL_VESSEL_STATIC, true);

        //internal warnings
        if (TOPIC_INTERNAL_WARNING_TRASE == null) {
            TOPIC_INTERNAL_WARNING_TRASE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/warning_trase";
        }
        topicQoSMap.put(TOPIC_INTERNAL_WARNING_TRASE, MqttQos.AT_MOST_ONCE);
        // Both warnings use QoS 0 and are not retained, so a warning lost in transit is not
        // delivered again, and a subscriber that joins later never sees an earlier warning.
        topicRetainMap.put(TOPIC_INTERNAL_WARNING_TRASE, false);

        if (TOPIC_INTERNAL_WARNING_DANGER_ZONE == null) {
            TOPIC_INTERNAL_WARNING_DANGER_ZONE = "gc/traffic/" + env + "/" + user + "/" + mmsi + "/internal/warning_danger_zone";
        }
        topicQoSMap.put(TOPIC_INTERNAL_WARNING_DANGER_ZONE, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_INTERNAL_WARNING_DANGER_ZONE, false);
        
        
        //External
        //gc/traffic/{env}/{user}/external/external_trip_meta
        if (TOPIC_EXTERNAL_TRIP_META == null) {
            // Trip meta has no mmsi level. gc/traffic/test/org1/external/external_trip_meta has
            // six levels, so under matches it can only match six-level topics, and every mmsi
            // under the same env and user produces the same string.
            TOPIC_EXTERNAL_TRIP_META = "gc/traffic/" + env + "/" + user + "/external/external_trip_meta";
        }
        topicQoSMap.put(TOPIC_EXTERNAL_TRIP_META, MqttQos.AT_MOST_ONCE);
        topicRetainMap.put(TOPIC_EXTERNAL_TRIP_META, false);
        // Set last, after every map entry exists, so configureAndListen subscribes only once the
        // QoS lookups in listen have entries.
        topicsSet = true;
    }

    /**
     *
     * @param config of MQTT broker and user
     * @return true if parser could listen for MQTT messages on defined
     * broker/topics
     */
    public boolean configureAndListen(MQTTConfig config) {

        // Stored before connecting because listen reads the topic filters from it.
        this.listenConfig = config;
    
        // The id, host and port come from config. Automatic reconnect with the library's default
        // settings lets the client retry after a later drop without going through this method
        // again.
        this.client = MqttClient.builder()
                .identifier(config.getId())
                .serverHost(config.getBrokerAddress())
                .serverPort(config.getBrokerPort())
                .useMqttVersion5()
                .automaticReconnectWithDefaultConfig()
                .build()
                .toAsync();
        
        try {
            // Simple authentication is used only when both username and password are non-null. If
            // either one is null, the connect is sent without credentials. The password becomes
            // bytes in the platform default charset.
            if ((config.getUsername() != null) && (config.getPassword() != null)){
                this.client.connectWith()
                .simpleAuth()
                .username(config.getUsername())
                .password(config.getPassword().getBytes())
                .applySimpleAuth()
                .send().get();
            } else {
                // get() blocks until the broker answers the connect, so a refused or failed
                // connection arrives as an exception and is caught below.
                this.client.connect().get();
            }

            // From here on, sendMsg(Object, ...) publishes directly instead of adding to
            // queueList.
            this.firstConnection = true;
            //Return true if connection was made and we have not yet defined topics.
            if (!topicsSet) {
                // If setUserAndId has not run, the method returns true right after connecting. In
                // that case it neither subscribes nor drains the queue.
                return true;
            }
            // If the subscription fails, the method returns false and the queued messages stay in
            // queueList.
            boolean listening = listen();
            if (!listening) {
                return false;
            }
            // Queued messages are republished only after listen has issued the subscription
            // request.
            emptyQueue();
            return true;
        } catch (Exception e) {
            // Any exception while connecting, subscribing or draining is printed and turned into
            // false. If the connect itself threw, firstConnection is still false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one subscription per configured filter and attaches a single callback to all of them.
     * The callback decodes each message as UTF-8, picks the first topic constant the received
     * topic matches, parses the payload with the matching MsgParser method and passes any non-null
     * result to the consumer. Returns true when there is nothing to subscribe to or the subscribe
     * request was handed to the client, and false if building or sending the request threw.
     */
    private boolean listen() {
        // An empty filter array counts as success, so configureAndListen still goes on to drain
        // the queue.
        if (listenConfig.getTopicFilter().length == 0) {
            System.out.println("No topics defined, will not listen");
            return true;
        }
        try {
            ArrayList<Mqtt5Subscription> list = new ArrayList<Mqtt5Subscription>(); 
            for(String topicFilter: listenConfig.getTopicFilter()){
                // Each subscription's QoS is looked up by the exact filter string. A filter gets a
                // registered QoS only if it equals one of the topic strings that setUserAndId put
                // in topicQoSMap; a filter containing "+" is its own key.
                Mqtt5Subscription subscription = Mqtt5Subscription.builder()
                        .topicFilter(topicFilter)
                        .qos(topicQoSMap.get(topicFilter))
                        .build();
                list.add(subscription);
            }
            // send() is not awaited, so the method returns true once the request is handed to the
            // client, before the broker acknowledges it.
            this.client.toAsync().subscribeWith()
                    .addSubscriptions(list)
                   
                    .callback(publishMessage -> {
                        // The consumer field is read on every delivery, so a consumer set after
                        // subscribing still receives later messages. While it is null, every
                        // message is discarded.
                        if (consumer != null) {
                            // A message with no payload skips parsing and goes to
                            // emptyPayloadReceived along with its topic.
                            if (publishMessage.getPayload().isPresent()){
                                String topic = publishMessage.getTopic().toString();
                                // The payload is decoded in UTF-8, as sendMsg(String, ...) encodes it.
                                String payload = new String(publishMessage.getPayloadAsBytes(), StandardCharsets.UTF_8);
                                
                                // The chain stops at the first constant that matches. With the
                                // default strings, which differ in their last level, a received
                                // topic matches at most one constant. Once a constant holds "+",
                                // the order of the branches decides which handler gets a topic
                                // that several constants accept.
                                if (matches(TOPIC_LOCATION, topic)) {
                                    Location location = MsgParser.getInstance().parseLocation(payload);
                                    // When the parser returns null, the message is dropped without
                                    // calling the consumer. Every branch below follows the same
                                    // rule.
                                    if (location != null) {
                                        consumer.locationReceived(location);
                                    }
                                } else if (matches(TOPIC_DOOR, topic)) {
                                    Door state = MsgParser.getInstance().parseDoor(payload);
                                    if (state != null) {
                                        consumer.doorStateReceived(state);
                                    }
                                } else if (matches(TOPIC_CURRENT_DESTINATION_DISPLAY, topic)) {
                                    CurrentDestinationDisplay cdd = MsgParser.getInstance().parseCurrentDestinationDisplay(payload);
                                    if (cdd != null) {
                                        consumer.currentDestinationDisplayReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_CURRENT_CONNECTION, topic)) {
                                    InternalCurrentConnection state = MsgParser.getInstance().parseCurrentConnection(payload);
                                    if (state != null) {
                                        consumer.currentConnectionReceived(state);
                                    }
                                } else if (matches(TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE, topic)) {
                                    InternalLastVisitedManueverZone cdd = MsgParser.getInstance().parseLastVisitedManueverZone(payload);
                                    if (cdd != null) {
                                        consumer.lastVisitedManueverZoneReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE, topic)) {
                                    InternalLastVisitedPassengerZone cdd = MsgParser.getInstance().parseLastVisitedPassengerZone(payload);
                                    if (cdd != null) {
                                        consumer.lastVisitedPassengerZoneReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_SILENCE_PA, topic)) {
                                    InternalSilencePA cdd = MsgParser.getInstance().parseSilencePA(payload);
                                    if (cdd != null) {
                                        consumer.silencePAReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_PLAY_AUDIO_FILE, topic)) {
                                    InternalPlayAudio cdd = MsgParser.getInstance().parsePlayAudio(payload);
                                    if (cdd != null) {
                                        consumer.playAudioReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_PLAY_VIDEO_FILE, topic)) {
                                    InternalPlayVideo cdd = MsgParser.getInstance().parsePlayVideo(payload);
                                    if (cdd != null) {
                                        consumer.playVideoReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_LEFT_QUAY, topic)) {
                                    InternalLeftQuay cdd = MsgParser.getInstance().parseLeftQuay(payload);
                                    if (cdd != null) {
                                        consumer.leftQuayReceived(cdd);
                                    }
                                } else if (matches(TOPIC_WEATHER_AT_LOCATION, topic)) {
                                    WeatherAtLocation cdd = MsgParser.getInstance().parseWeatherAtLocation(payload);
                                    if (cdd != null) {
                                        consumer.weatherAtLocationReceived(cdd);
                                    }
                                } else if (matches(TOPIC_NOTIFICATION, topic)) {
                                    Notification cdd = MsgParser.getInstance().parseNotification(payload);
                                    if (cdd != null) {
                                        consumer.notificationReceived(cdd);
                                    }
                                } else if (matches(TOPIC_SIGN_ON, topic)) {
                                    SignOn cdd = MsgParser.getInstance().parseSignOn(payload);
                                    if (cdd != null) {
                                        consumer.signOnReceived(cdd);
                                    }
                                } else if (matches(TOPIC_SIGN_OFF, topic)) {
                                    SignOff cdd = MsgParser.getInstance().parseSignOff(payload);
                                    if (cdd != null) {
                                        consumer.signOffReceived(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_VESSEL_STATIC, topic)) {
                                    InternalVesselStatic cdd = MsgParser.getInstance().parseVesselStatic(payload);
                                    if (cdd != null) {
                                        consumer.vesselStaticReceived(cdd);
                                    }
                                } else if (matches(TOPIC_ASSIGNMENT_ATTEMPT, topic)) {
                                    AssignmentAttempt cdd = MsgParser.getInstance().parseAssignmentAttempts(payload);
                                    if (cdd != null) {
                                        consumer.assignmentAttemptReceived(cdd);
                                    }
                                } else if (matches(TOPIC_ASSIGNMENT_ATTEMPT_REJECTION, topic)) {
                                    AssignmentAttemptRejection cdd = MsgParser.getInstance().parseAssignmentAttemptRejection(payload);
                                    if (cdd != null) {
                                        // Unlike every other branch, this one also passes the
                                        // received topic, which is the concrete string that
                                        // matched TOPIC_ASSIGNMENT_ATTEMPT_REJECTION.
                                        consumer.assignmentAttemptRejectionReceived(cdd, topic);
                                    }
                                } else if (matches(TOPIC_EXTERNAL_TRIP_META, topic)) {
                                    // Trip meta is parsed on receipt even though sendMsg(Object,
                                    // ...) does not publish it; outgoing trip meta goes through
                                    // the String overload.
                                    ExternalTripMeta cdd = MsgParser.getInstance().parseExternalTripMeta(payload);
                                    if (cdd != null) {
                                        consumer.externalTripMetaReceived(cdd);
                                    }
                                } else if (matches(TOPIC_DPI_ARRIVING, topic)) {
                                    DPIArriving cdd = MsgParser.getInstance().parseDPIArriving(payload);
                                    if (cdd != null) {
                                        consumer.dpiArriving(cdd);
                                    }
                                } else if (matches(TOPIC_EI_AUDIO, topic)) {
                                    EIAudio cdd = MsgParser.getInstance().parseEIAudio(payload);
                                    if (cdd != null) {
                                        consumer.eiAudio(cdd);
                                    }
                                } else if (matches(TOPIC_DPI_ETA, topic)) {
                                    DPIETA cdd = MsgParser.getInstance().parseDPIETA(payload);
                                    if (cdd != null) {
                                        consumer.dpiETA(cdd);
                                    }
                                } else if (matches(TOPIC_DPI_JOURNEY, topic)) {
                                    DPIJourney cdd = MsgParser.getInstance().parseDPIJourney(payload);
                                    if (cdd != null) {
                                        consumer.dpiJourney(cdd);
                                    }
                                } else if (matches(TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS, topic)) {
                                    CurrentVehicleJourneyDetails cdd = MsgParser.getInstance().parseCurrentVehicleJourneyDetails(payload);
                                    if (cdd != null) {
                                        consumer.currentVehicleJourneyDetails(cdd);
                                    }
                                } else if (matches(TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL, topic)) {
                                    CurrentVehicleJourneyExpectedCall cdd = MsgParser.getInstance().parseCurrentVehicleJourneyExpectedCall(payload);
                                    if (cdd != null) {
                                        consumer.CurrentVehicleJourneyExpectedCall(cdd);
                                    }
                                } else if (matches(TOPIC_DPI_NEXT_STOP, topic)) {
                                    DPINextStop cdd = MsgParser.getInstance().parseDPINextStop(payload);
                                    if (cdd != null) {
                                        consumer.dpiNextStop(cdd);
                                    }
                                } else if (matches(TOPIC_DPI_PA, topic)) {
                                    DPIPA cdd = MsgParser.getInstance().parseDPIPA(payload);
                                    if (cdd != null) {
                                        consumer.dpiPA(cdd);
                                    }
                                } else if (matches(TOPIC_EXTERNAL_DISPLAY, topic)) {
                                    ExternalDisplay cdd = MsgParser.getInstance().parseExternalDisplay(payload);
                                    if (cdd != null) {
                                        consumer.externalDisplay(cdd);
                                    }
                                } else if (matches(TOPIC_DEVIATION_INFORMATION, topic)) {
                                    DeviationInformation cdd = MsgParser.getInstance().parseDeviationInformation(payload);
                                    if (cdd != null) {
                                        consumer.deviationInformation(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_WARNING_TRASE, topic)) {
                                    InternalWarningTrase cdd = MsgParser.getInstance().parseInternalWarningTrase(payload);
                                    if (cdd != null) {
                                        consumer.warningTrase(cdd);
                                    }
                                } else if (matches(TOPIC_INTERNAL_WARNING_DANGER_ZONE, topic)) {
                                    InternalWarningDangerZone cdd = MsgParser.getInstance().parseInternalWarningDangerZone(payload);
                                    if (cdd != null) {
                                        consumer.warningDangerZone(cdd);
                                    }
                                } else if (matches(TOPIC_APC_SENSOR, topic)) {
                                    // This is the last branch. A received topic that matches none
                                    // of the constants reaches no handler and is dropped.
                                    APCSensor cdd = MsgParser.getInstance().parseAPCSensor(payload);
                                    if (cdd != null) {
                                        consumer.apcSensor(cdd);
                                    }
                                }
                            } else {
                                // Only the topic string is passed here, since there is no payload
                                // to parse.
                                String topic = publishMessage.getTopic().toString();
                                consumer.emptyPayloadReceived(topic);
                            }
                        }
                    }).send();
        } catch (Exception ex) {
            // Only exceptions thrown while building or sending the subscription land here. The
            // callback runs later, outside this try, so its exceptions are not caught by it.
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Must be set for MQTT messages to be processed.
     *
     * @param consumer to receive MQTT messages
     */
    public void setConsumer(MQTTConsumer consumer) {
        // listen reads this field on every delivery, so replacing the consumer takes effect from
        // the next message onward.
        this.consumer = consumer;
    }

    /**
     * Republishes queued messages in insertion order. This is only called once firstConnection is
     * true, so sendMsg cannot re-queue them during the loop, and it holds the same lock as sendMsg,
     * so no message is added while the queue is sent and cleared.
     */
    private synchronized void emptyQueue() {
        // Each entry keeps the topics it was queued with, and the QoS and retain flag are read
        // from the maps as they are at drain time.
        for (QueueObject qo : queueList) {
            sendMsg(qo.getMsg(), qo.getTopics());
        }
        // The list is cleared only after the loop. If a sendMsg call throws partway through, the
        // list is left as it was.
        queueList.clear();
    }

    /**
     * Clear all retained messages from topic.(Experimental)
     *
     * @param topic
     */
    public void removeRetainFromTopic(String topic) {
        //Publishing an empty retained payload clears the retained message on the broker
        if (!firstConnection) {
            // Before the first successful connect nothing is published or queued, unlike
            // sendMsg(Object, ...).
            System.out.println("Not yet connected");
            return;
        }
        
        // The publish is not awaited and its future is discarded, so the caller never learns
        // whether the broker accepted it.
        this.client.publishWith()
                    .topic(topic)
                    .qos(MqttQos.AT_LEAST_ONCE)
                    .payload("".getBytes())
                    .retain(true)
                    .send();

    }

    /**
     * Publishes a ready payload string on one topic with a caller-chosen QoS and retain flag,
     * without consulting the topic maps. This is the route for AssignmentAttemptRejection and
     * ExternalTripMeta, which the Object overload does not publish. Returns the client's publish
     * future, or null before the first connection; in that case the message is neither sent nor
     * queued.
     */
    public synchronized CompletableFuture<Mqtt5PublishResult> sendMsg(String payload, String topic, MqttQos qos, boolean retain) {
        if (!firstConnection) {
            System.out.println("Not yet connected");
            return null;
        }
        // The default-charset bytes are only a fallback. They are replaced by UTF-8 bytes unless
        // the UTF-8 lookup throws, and UTF-8 is what the callback in listen decodes.
        byte[] pl =  payload.getBytes();
        try {
            pl =  payload.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
           ex.printStackTrace();
        }
        return this.client.publishWith()
                .topic(topic)
                .qos(qos)
                .payload(pl)
                .retain(retain)
                .send();
        
    }

    /**
     * Sends a message on predefined topics.
     *
     * @param msg - Location, Door, CurrentDestinationDisplay ..
     * @param topics
     */
    public synchronized void sendMsg(Object msg, String[] topics) {
        // Before the first connection the message object and its topics are stored as they are,
        // not serialized, and emptyQueue republishes them later. Nothing is returned in either
        // case, so callers get no publish results.
        if (!firstConnection) {
            System.out.println("Not yet connected, will add msg to queue");
            queueList.add(new QueueObject(msg, topics));
            return;
        }
        // Dispatch is by runtime type through an instanceof chain, and the first match wins. Each
        // branch serializes with its MsgParser from... method and skips every topic when that
        // returns null. Otherwise it publishes the same UTF-8 bytes on each topic with that
        // topic's registered QoS and retain flag. An object of a type not listed here produces no
        // publish.
        if (msg instanceof Location) {
            Location location = (Location) msg;
            String payload = MsgParser.getInstance().fromLocation(location);
            if (payload != null) {
                // Example: topics {TOPIC_LOCATION} gives one publish with QoS 1 and retain false,
                // as registered in setUserAndId. Passing two topics sends the same payload twice,
                // once per topic.
                for (String topic : topics) {
                    this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof Door) {
            Door state = (Door) msg;
            String payload = MsgParser.getInstance().fromDoor(state);
            if (payload != null) {
                // On TOPIC_DOOR this is QoS 0 and retained, so the broker keeps the latest door
                // state it received.
                for (String topic : topics) {
                    this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();

                }
            }

        } else if (msg instanceof InternalCurrentConnection) {
            InternalCurrentConnection state = (InternalCurrentConnection) msg;
            String payload = MsgParser.getInstance().fromCurrentConnection(state);
            if (payload != null) {
                // On TOPIC_INTERNAL_CURRENT_CONNECTION the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();

                }
            }

        } else if (msg instanceof CurrentDestinationDisplay) {
            CurrentDestinationDisplay cdd = (CurrentDestinationDisplay) msg;
            String payload = MsgParser.getInstance().fromCurrentDestinationDisplay(cdd);
            if (payload != null) {
                // On TOPIC_CURRENT_DESTINATION_DISPLAY the publish is QoS 0 and retained.
                for (String topic : topics) {
                    this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();

                }
            }

        }  else if (msg instanceof InternalLastVisitedManueverZone) {
            InternalLastVisitedManueverZone cdd = (InternalLastVisitedManueverZone) msg;
            String payload = MsgParser.getInstance().fromLastVisitedManueverZone(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE the publish is QoS 0 and retained.
                for (String topic : topics) {
                    this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof InternalWarningTrase) {
            InternalWarningTrase cdd = (InternalWarningTrase) msg;
            String payload = MsgParser.getInstance().fromWarningTrase(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_WARNING_TRASE the publish is QoS 0 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                
                }
            }

        } else if (msg instanceof InternalWarningDangerZone) {
            InternalWarningDangerZone cdd = (InternalWarningDangerZone) msg;
            String payload = MsgParser.getInstance().fromWarningDangerZone(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_WARNING_DANGER_ZONE the publish is QoS 0 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                
                }
            }

        } else if (msg instanceof InternalLastVisitedPassengerZone) {
            InternalLastVisitedPassengerZone cdd = (InternalLastVisitedPassengerZone) msg;
            String payload = MsgParser.getInstance().fromLastVisitedPassengerZone(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                
                }
            }

        } else if (msg instanceof InternalSilencePA) {
            InternalSilencePA cdd = (InternalSilencePA) msg;
            String payload = MsgParser.getInstance().fromSilencePA(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_SILENCE_PA the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                
                }
            }

        } else if (msg instanceof InternalPlayAudio) {
            InternalPlayAudio playAudio = (InternalPlayAudio) msg;
            String payload = MsgParser.getInstance().fromPlayAudio(playAudio);
            if (payload != null) {
                // On TOPIC_INTERNAL_PLAY_AUDIO_FILE the publish is QoS 1 and not retained.
                // TOPIC_INTERNAL_PLAY_DEPARTURE_SECURITYINFO has the same settings if it is passed
                // here.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof InternalPlayVideo) {
            InternalPlayVideo playVideo = (InternalPlayVideo) msg;
            String payload = MsgParser.getInstance().fromPlayVideo(playVideo);
            if (payload != null) {
                // On TOPIC_INTERNAL_PLAY_VIDEO_FILE the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof InternalLeftQuay) {
            InternalLeftQuay leftQuay = (InternalLeftQuay) msg;
            String payload = MsgParser.getInstance().fromLeftQuay(leftQuay);
            if (payload != null) {
                // On TOPIC_INTERNAL_LEFT_QUAY the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof WeatherAtLocation) {
            WeatherAtLocation location = (WeatherAtLocation) msg;
            String payload = MsgParser.getInstance().fromWeatherAtLocation(location);
            if (payload != null) {
                // On TOPIC_WEATHER_AT_LOCATION the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof Notification) {
            Notification cdd = (Notification) msg;
            String payload = MsgParser.getInstance().fromNotification(cdd);
            if (payload != null) {
                // On TOPIC_NOTIFICATION the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof SignOn) {
            SignOn cdd = (SignOn) msg;
            String payload = MsgParser.getInstance().fromSignOn(cdd);
            if (payload != null) {
                // On TOPIC_SIGN_ON the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }

        } else if (msg instanceof SignOff) {
            SignOff cdd = (SignOff) msg;
            String payload = MsgParser.getInstance().fromSignOff(cdd);
            if (payload != null) {
                // On TOPIC_SIGN_OFF the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof InternalVesselStatic) {
            InternalVesselStatic cdd = (InternalVesselStatic) msg;
            String payload = MsgParser.getInstance().fromVesselStatic(cdd);
            if (payload != null) {
                // On TOPIC_INTERNAL_VESSEL_STATIC the publish is QoS 0 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof AssignmentAttempt) {
            AssignmentAttempt cdd = (AssignmentAttempt) msg;
            String payload = MsgParser.getInstance().fromAssignmentAttempts(cdd);
            if (payload != null) {
                // On TOPIC_ASSIGNMENT_ATTEMPT the publish is QoS 2 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DPIArriving) {
            DPIArriving cdd = (DPIArriving) msg;
            String payload = MsgParser.getInstance().fromDPIArriving(cdd);
            if (payload != null) {
                // On TOPIC_DPI_ARRIVING the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DPIETA) {
            DPIETA cdd = (DPIETA) msg;
            String payload = MsgParser.getInstance().fromDPIETA(cdd);
            if (payload != null) {
                // On TOPIC_DPI_ETA the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DPIPA) {
            DPIPA cdd = (DPIPA) msg;
            String payload = MsgParser.getInstance().fromDPIPA(cdd);
            if (payload != null) {
                // On TOPIC_DPI_PA the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DPIJourney) {
            DPIJourney cdd = (DPIJourney) msg;
            String payload = MsgParser.getInstance().fromDPIJourney(cdd);
            if (payload != null) {
                // On TOPIC_DPI_JOURNEY the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof CurrentVehicleJourneyDetails) {
            CurrentVehicleJourneyDetails cdd = (CurrentVehicleJourneyDetails) msg;
            String payload = MsgParser.getInstance().fromCurrentVehicleJourneyDetails(cdd);
            if (payload != null) {
                // On TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof CurrentVehicleJourneyExpectedCall) {
            CurrentVehicleJourneyExpectedCall cdd = (CurrentVehicleJourneyExpectedCall) msg;
            String payload = MsgParser.getInstance().fromCurrentVehicleJourneyExpectedCall(cdd);
            if (payload != null) {
                // On TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL the publish is QoS 1 and
                // retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DPINextStop) {
            DPINextStop cdd = (DPINextStop) msg;
            String payload = MsgParser.getInstance().fromDPINextStop(cdd);
            if (payload != null) {
                // On TOPIC_DPI_NEXT_STOP the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof EIAudio) {
            EIAudio cdd = (EIAudio) msg;
            String payload = MsgParser.getInstance().fromEIAudio(cdd);
            if (payload != null) {
                // On TOPIC_EI_AUDIO the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof ExternalDisplay) {
            ExternalDisplay cdd = (ExternalDisplay) msg;
            String payload = MsgParser.getInstance().fromExternalDisplay(cdd);
            if (payload != null) {
                // On TOPIC_EXTERNAL_DISPLAY the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof DeviationInformation) {
            DeviationInformation cdd = (DeviationInformation) msg;
            String payload = MsgParser.getInstance().fromDeviationInformation(cdd);
            if (payload != null) {
                // On TOPIC_DEVIATION_INFORMATION the publish is QoS 1 and not retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof APCSensor) {
            APCSensor cdd = (APCSensor) msg;
            String payload = MsgParser.getInstance().fromAPCSensor(cdd);
            if (payload != null) {
                // On TOPIC_APC_SENSOR the publish is QoS 1 and retained.
                for (String topic : topics) {
                     this.client.publishWith()
                            .topic(topic)
                            .qos(topicQoSMap.get(topic))
                            .payload(payload.getBytes(StandardCharsets.UTF_8))
                            .retain(topicRetainMap.get(topic))
                            .send();
                }
            }
        } else if (msg instanceof AssignmentAttemptRejection) {
            // A rejection is only logged here and never published. One queued before connecting
            // reaches this branch from emptyQueue and leaves the queue with only this message
            // printed.
            System.out.println("AssignmentAttemptRejection cannot be used by this method, topic and payload must be manually used.");
           
        } else if (msg instanceof ExternalTripMeta) {
             // Trip meta is treated the same way: logged and not published, whether it arrives
             // directly or from the queue.
             System.out.println("ExternalTripMeta cannot be used by this method, topic and payload must be manually used.");
           
        }
        
    }

    /**
     * Holds the value from the last setUserAndId call, or null before any call. It can differ from
     * the level in the static topic strings when those strings were set first.
     */
    public String getUser() {
        return user;
    }

    /**
     * Holds the value from the last setUserAndId call, or null before any call.
     */
    public String getMmsi() {
        return mmsi;
    }

    /**
     * Holds the value from the last setUserAndId call, or null before any call. Unlike the topic
     * strings, it changes on every call.
     */
    public String getEnv() {
        return env;
    }
}
