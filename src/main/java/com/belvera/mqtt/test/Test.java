/*
 * Runs a desktop test client for an MQTT engine. main picks a constructor by argument count. That
 * constructor registers this object as the engine's consumer, sets the identity, shows
 * ConsumerFrame with the chosen topics, configures the broker and starts listening. It then starts
 * a background thread that publishes EIAudio messages on the audio topic. Incoming messages come
 * back through the MQTTConsumer callbacks, each of which renders its entity with toString and
 * appends it to the shared ConsumerFrame singleton with a label and a topic constant. Because the
 * engine and the frame are reached only through getInstance, the setup order in each constructor
 * matters.
 */
package com.belvera.mqtt.test;

import com.belvera.mqtt.MQTTConfig;
import com.belvera.mqtt.MQTTConsumer;
import com.belvera.mqtt.MQTTEngine;
import com.belvera.mqtt.entities.APCSensor;
import com.belvera.mqtt.entities.AssignmentAttempt;
import com.belvera.mqtt.entities.AssignmentAttemptRejection;
import com.belvera.mqtt.entities.AudioInfo;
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
import com.belvera.mqtt.entities.SignOff;
import com.belvera.mqtt.entities.SignOn;
import com.belvera.mqtt.entities.WeatherAtLocation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

/**
 * Holds no fields of its own. All state lives in the MQTTEngine and ConsumerFrame instances it
 * reaches through getInstance, so a second Test would work on the same engine and frame.
 */
public class Test implements MQTTConsumer {
    /**
     * Six-argument form, used when main gets ip, port, env, user, pass and id. It subscribes to no
     * topics, gives the credentials and client id to the broker config, and publishes one audio
     * message about ten seconds after start.
     */
    public Test(String ip, int port, String env, String user, String pass, String id) {
        MQTTEngine engine = MQTTEngine.getInstance();
        engine.setConsumer(this);
        // The audio message goes to the same topic as in the five-argument form, with its QoS
        // and retain set by setUserAndId.
        MQTTEngine.TOPIC_EI_AUDIO = "ei/audio_message";
        engine.setUserAndId(user, id, env);
        // An empty array, so the frame lists no topics and the filter handed to the engine holds
        // none; in this form the client only publishes.
        String[] topics = new String[]{};
        ConsumerFrame.getInstance().setTopics(topics);
        ConsumerFrame.getInstance().setVisible(true);
        MQTTConfig config = new MQTTConfig();
        config.setBrokerAddress(ip);
        config.setBrokerPort(port);
        config.setId(id);
        config.setUsername(user);
        config.setPassword(pass);
        config.setTopicFilter(topics);
        // Runs last in the setup, after the consumer, identity, audio topic and frame are all in
        // place.
        engine.configureAndListen(config);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Retries after an interrupt until the message has been sent once
                while (true) {
                    try {
                        Thread.sleep(10000);
                        System.out.println("Creating message");
                        ArrayList<AudioInfo> aList = new ArrayList<>();

                        String b64Mp3 = "1111111";
                        // One entry whose first two optionals carry a type tag and inline data.
                        // The third optional is empty here; it is the slot where the other
                        // constructor passes a URL.
                        AudioInfo a1 = new AudioInfo(Optional.of("MP3"), Optional.of(b64Mp3), Optional.empty(), "INTERNAL", 0.0);
                        aList.add(a1);
                        // The first three values are milliseconds from currentTimeMillis: now, now
                        // plus 10,000,000 (about 2.8 hours) and now plus 100,000 (100 seconds).
                        // Each is read separately, so they may differ by a millisecond or so
                        // beyond those offsets.
                        EIAudio aa = new EIAudio(System.currentTimeMillis(), System.currentTimeMillis() + 10000000, System.currentTimeMillis() + 100000, UUID.randomUUID().toString(), aList);
                        engine.sendMsg(aa, new String[]{MQTTEngine.TOPIC_EI_AUDIO});
                        System.out.println("Message sent");
                        // Returning ends the thread after one send. The handler below only catches
                        // InterruptedException, so a runtime exception from sendMsg also ends the
                        // thread, without a retry.
                        return;
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // A new Thread is non-daemon by default, so this thread on its own keeps the JVM running
        // until it returns.
        new Thread(run).start();
    }

    /**
     * Five-argument form. The mmsi is joined with user in the client id and window title. The
     * engine filters on a fixed list of 22 topics, no username or password is set on the config,
     * and the sender thread publishes an audio message every 30 seconds without stopping.
     */
    public Test(String ip, int port, String user, int mmsi, String env) {

        // Assigned before the topics array below is built, so both the array and the sender thread
        // read this topic name.
        MQTTEngine.TOPIC_EI_AUDIO = "ei/audio_message";
        MQTTEngine engine = MQTTEngine.getInstance();
        engine.setConsumer(this);
        // The mmsi is turned into its decimal text for the id; for example 257000000 becomes
        // "257000000".
        engine.setUserAndId(user, mmsi + "", env);
        // Topic constants that some callbacks below use, such as TOPIC_ASSIGNMENT_ATTEMPT,
        // TOPIC_DEVIATION_INFORMATION or TOPIC_APC_SENSOR, are not in this list.
        String[] topics = new String[]{
            MQTTEngine.TOPIC_DOOR,
            MQTTEngine.TOPIC_LOCATION,
            MQTTEngine.TOPIC_INTERNAL_CURRENT_CONNECTION,
            MQTTEngine.TOPIC_CURRENT_DESTINATION_DISPLAY,
            MQTTEngine.TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE,
            MQTTEngine.TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE,
            MQTTEngine.TOPIC_INTERNAL_SILENCE_PA,
            MQTTEngine.TOPIC_INTERNAL_PLAY_AUDIO_FILE,
            MQTTEngine.TOPIC_INTERNAL_PLAY_VIDEO_FILE,
            MQTTEngine.TOPIC_INTERNAL_LEFT_QUAY,
            MQTTEngine.TOPIC_WEATHER_AT_LOCATION,
            MQTTEngine.TOPIC_NOTIFICATION,
            MQTTEngine.TOPIC_SIGN_ON,
            MQTTEngine.TOPIC_SIGN_OFF,
            MQTTEngine.TOPIC_INTERNAL_VESSEL_STATIC,
            MQTTEngine.TOPIC_DPI_ARRIVING,
            MQTTEngine.TOPIC_DPI_ETA,
            MQTTEngine.TOPIC_DPI_JOURNEY,
            MQTTEngine.TOPIC_DPI_NEXT_STOP,
            MQTTEngine.TOPIC_DPI_PA,
            MQTTEngine.TOPIC_EXTERNAL_DISPLAY,
            MQTTEngine.TOPIC_EI_AUDIO
        };
        // Topics are handed to the frame before it is made visible, and the title is set from the
        // same user and mmsi used in the id.
        ConsumerFrame.getInstance().setTopics(topics);
        ConsumerFrame.getInstance().setVisible(true);
        ConsumerFrame.getInstance().setTitle(user + " - " + mmsi);
        System.out.println("Setting up mqtt...");
        MQTTConfig config = new MQTTConfig();
        config.setBrokerAddress(ip);
        config.setBrokerPort(port);
        config.setTopicFilter(topics);
        // Builds the client id from its parts; for example env "dev", user "ops" and mmsi
        // 257000000 give "demo-test-dev-ops-257000000".
        config.setId("demo-test-" + env + "-" + user + "-" + mmsi);
        engine.configureAndListen(config);
        System.out.println("Done");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The sleep sits at the top of every pass. The first message goes out
                        // about 30 seconds after start, and later ones follow about 30 seconds
                        // plus the build and send time apart.
                        Thread.sleep(30000);
                        System.out.println("Creating message");
                        ArrayList<AudioInfo> aList = new ArrayList<>();

                        String b64Mp3 = getAudioB64();
                        AudioInfo a1 = new AudioInfo(Optional.of("OPUS"), Optional.of(b64Mp3), Optional.empty(), "DRIVER", 0d);
                        a1 = new AudioInfo(Optional.empty(), Optional.empty(), Optional.of("http://media.example/audiofiles/default/announce.mp3"), "DRIVER", 0d);
                        // Only this one entry goes into the list, so each message carries a single
                        // AudioInfo.
                        aList.add(a1);
                        EIAudio aa = new EIAudio(System.currentTimeMillis(), System.currentTimeMillis() + 10000000, System.currentTimeMillis() + 100000, UUID.randomUUID().toString(), aList);
                        engine.sendMsg(aa, new String[]{MQTTEngine.TOPIC_EI_AUDIO});
                        System.out.println("Message sent");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * The whole file is returned as one string with no trimming. A missing file gives an empty
     * string, so the message is still sent; an unreadable file throws an IOException, which the
     * sending loop catches.
     */
    private String getAudioB64() throws Exception {
        // An absolute Windows-style path is fixed here. On a machine where no file exists at it,
        // every call takes the empty-string branch below.
        Path filePath = Path.of("C:\\Users\\testuser\\Downloads\\base64.txt");
        if (!Files.exists(filePath)) {
            return "";
        }
        String b64 = Files.readString(filePath);
        return b64;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Walks the installed look-and-feels and stops at the first one named Nimbus. If none
            // matches, nothing is set and Swing keeps its default.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // All four failure types are logged at SEVERE under ConsumerFrame's logger name.
            // Startup then continues with whatever look and feel is in place.
            java.util.logging.Logger.getLogger(ConsumerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ConsumerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ConsumerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ConsumerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The argument count chooses the constructor. Five gives ip, port, user, mmsi, env; six
        // gives ip, port, env, user, pass, id. Any other count opens no frame and main simply
        // returns. A non-numeric port or mmsi makes parseInt throw NumberFormatException before
        // anything connects.
        if (args.length == 5) {
            new Test(args[0], Integer.parseInt(args[1]), args[2], Integer.parseInt(args[3]), args[4]);
        } else if (args.length == 6) {
            new Test(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5]);
        }
    }

    @Override
    public void locationReceived(Location location) {
        // Every callback below follows this pattern: a fixed label, the entity's toString text and
        // that message type's topic constant go to the shared frame. The argument is dereferenced,
        // so a null entity would throw NullPointerException on the engine's calling thread.
        ConsumerFrame.getInstance().appendInformationMessage("Location", location.toString(), MQTTEngine.TOPIC_LOCATION);
    }

    @Override
    public void doorStateReceived(Door gateState) {
        ConsumerFrame.getInstance().appendInformationMessage("Door", gateState.toString(), MQTTEngine.TOPIC_DOOR);
    }

    @Override
    public void currentDestinationDisplayReceived(CurrentDestinationDisplay cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Current destination display", cdd.toString(), MQTTEngine.TOPIC_CURRENT_DESTINATION_DISPLAY);
    }

    @Override
    public void currentConnectionReceived(InternalCurrentConnection cdd) {
        // The parameter name cdd is reused by several callbacks for unrelated entity types; only
        // the label and topic constant tell them apart in the frame.
        ConsumerFrame.getInstance().appendInformationMessage("Internal current connection", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_CURRENT_CONNECTION);
    }

    @Override
    public void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal last visited manuever zone", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_LAST_VISITED_MANUEVER_ZONE);
    }

    @Override
    public void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal last visited passenger zone", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_LAST_VISITED_PASSENGER_ZONE);
    }

    @Override
    public void silencePAReceived(InternalSilencePA cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal silence PA", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_SILENCE_PA);
    }

    @Override
    public void playAudioReceived(InternalPlayAudio cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal play audio", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_PLAY_AUDIO_FILE);
    }

    @Override
    public void leftQuayReceived(InternalLeftQuay ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal left quay", ilq.toString(), MQTTEngine.TOPIC_INTERNAL_LEFT_QUAY);
    }

    @Override
    public void weatherAtLocationReceived(WeatherAtLocation ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Weather at location", ilq.toString(), MQTTEngine.TOPIC_WEATHER_AT_LOCATION);
    }

    @Override
    public void notificationReceived(Notification ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Notification", ilq.toString(), MQTTEngine.TOPIC_NOTIFICATION);
    }

    @Override
    public void signOnReceived(SignOn ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Sign on", ilq.toString(), MQTTEngine.TOPIC_SIGN_ON);
    }

    @Override
    public void signOffReceived(SignOff ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Sign off", ilq.toString(), MQTTEngine.TOPIC_SIGN_OFF);
    }

    @Override
    public void vesselStaticReceived(InternalVesselStatic ilq) {
        ConsumerFrame.getInstance().appendInformationMessage("Vessel static", ilq.toString(), MQTTEngine.TOPIC_INTERNAL_VESSEL_STATIC);
    }

    @Override
    public void playVideoReceived(InternalPlayVideo cdd) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal play video", cdd.toString(), MQTTEngine.TOPIC_INTERNAL_PLAY_VIDEO_FILE);
    }

    @Override
    public void assignmentAttemptReceived(AssignmentAttempt aa) {
        ConsumerFrame.getInstance().appendInformationMessage("Assignment attempt", aa.toString(), MQTTEngine.TOPIC_ASSIGNMENT_ATTEMPT);
    }

    @Override
    public void assignmentAttemptRejectionReceived(AssignmentAttemptRejection aa, String topic) {
        // The topic argument is not used; the frame is always given the fixed rejection topic
        // constant.
        ConsumerFrame.getInstance().appendInformationMessage("Assignment attempt rejection", aa.toString(), MQTTEngine.TOPIC_ASSIGNMENT_ATTEMPT_REJECTION);
    }

    @Override
    public void externalTripMetaReceived(ExternalTripMeta etm) {
        ConsumerFrame.getInstance().appendInformationMessage("External trip meta", etm.toString(), MQTTEngine.TOPIC_EXTERNAL_TRIP_META);
    }

    @Override
    public void dpiArriving(DPIArriving da) {
        ConsumerFrame.getInstance().appendInformationMessage("DPI arriving", da.toString(), MQTTEngine.TOPIC_DPI_ARRIVING);
    }

    @Override
    public void eiAudio(EIAudio da) {
        // Messages this client publishes from its sender thread are shown here as well, if the
        // engine delivers them back on the subscribed audio topic.
        ConsumerFrame.getInstance().appendInformationMessage("EI Audio", da.toString(), MQTTEngine.TOPIC_EI_AUDIO);
    }

    @Override
    public void dpiETA(DPIETA da) {
        ConsumerFrame.getInstance().appendInformationMessage("DPI ETA", da.toString(), MQTTEngine.TOPIC_DPI_ETA);
    }

    @Override
    public void dpiJourney(DPIJourney da) {
        ConsumerFrame.getInstance().appendInformationMessage("DPI Journey", da.toString(), MQTTEngine.TOPIC_DPI_JOURNEY);
    }

    @Override
    public void dpiNextStop(DPINextStop da) {
        ConsumerFrame.getInstance().appendInformationMessage("DPI Next Stop", da.toString(), MQTTEngine.TOPIC_DPI_NEXT_STOP);
    }

    @Override
    public void dpiPA(DPIPA da) {
        ConsumerFrame.getInstance().appendInformationMessage("DPI PA", da.toString(), MQTTEngine.TOPIC_DPI_PA);
    }

    @Override
    public void externalDisplay(ExternalDisplay da) {
        ConsumerFrame.getInstance().appendInformationMessage("External Display", da.toString(), MQTTEngine.TOPIC_EXTERNAL_DISPLAY);
    }

    @Override
    public void deviationInformation(DeviationInformation di) {
        ConsumerFrame.getInstance().appendInformationMessage("Deviation Information", di.toString(), MQTTEngine.TOPIC_DEVIATION_INFORMATION);
    }

    @Override
    public void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails di) {
        ConsumerFrame.getInstance().appendInformationMessage("Current Vehicle Journey Details", di.toString(), MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS);
    }

    /**
     * Left empty, so a message with no payload produces no line in the frame.
     */
    @Override
    public void emptyPayloadReceived(String topic) {

    }

    @Override
    public void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall cvjec) {
        // The method name starts with a capital letter, unlike the other callbacks, and must match
        // MQTTConsumer exactly for the override to compile.
        ConsumerFrame.getInstance().appendInformationMessage("Current Vehicle Journey Expected Call", cvjec.toString(), MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL);
    }

    @Override
    public void warningTrase(InternalWarningTrase iwt) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal Warning Trase", iwt.toString(), MQTTEngine.TOPIC_INTERNAL_WARNING_TRASE);
    }

    @Override
    public void warningDangerZone(InternalWarningDangerZone iwt) {
        ConsumerFrame.getInstance().appendInformationMessage("Internal Warning Danger Zone", iwt.toString(), MQTTEngine.TOPIC_INTERNAL_WARNING_DANGER_ZONE);
    }

    @Override
    public void apcSensor(APCSensor iwt) {
        // Like the other callbacks, this one only shows the message and sends nothing back to the
        // engine.
        ConsumerFrame.getInstance().appendInformationMessage("APC Sensor", iwt.toString(), MQTTEngine.TOPIC_APC_SENSOR);
    }
}
