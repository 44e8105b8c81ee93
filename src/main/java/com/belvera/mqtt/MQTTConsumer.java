/*
 * Declares the callbacks through which incoming MQTT messages are handed to a consumer, one
 * abstract method per message kind, each taking the entity object for that kind. No method has a
 * default body, so every implementation must supply all of them, including kinds it ignores. Only
 * the assignment attempt rejection callback and the empty payload callback get the topic string.
 * All other callbacks receive just the entity, so anything topic-specific must already be inside
 * it.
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
import com.belvera.mqtt.entities.SignOff;
import com.belvera.mqtt.entities.SignOn;
import com.belvera.mqtt.entities.WeatherAtLocation;

public interface MQTTConsumer {

    void locationReceived(Location locationData);
    void doorStateReceived(Door doorData);
    void currentDestinationDisplayReceived(CurrentDestinationDisplay cddData);
    /**
     * This callback, the six after it and vesselStaticReceived take Internal-prefixed entity
     * types, although their method names drop that prefix.
     */
    void currentConnectionReceived(InternalCurrentConnection iccData);
    void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone lvmzData);
    void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone lvpzData);
    void silencePAReceived(InternalSilencePA silencePAData);
    void playAudioReceived(InternalPlayAudio playAudioData);
    void playVideoReceived(InternalPlayVideo playVideoData);
    void leftQuayReceived(InternalLeftQuay leftQuayData);
    void weatherAtLocationReceived(WeatherAtLocation weatherAtLocationData);
    void notificationReceived(Notification notificationData);
    void signOnReceived(SignOn signOnData);
    void signOffReceived(SignOff signOffData);
    void vesselStaticReceived(InternalVesselStatic internalVesselStaticData);
    void assignmentAttemptReceived(AssignmentAttempt assignmentAttemptData);
    /**
     * This is the only callback that also receives the topic the message arrived on, since the
     * subscribed topic may contain "+" levels.
     */
    void assignmentAttemptRejectionReceived(AssignmentAttemptRejection assignmentAttemptRejectionForwardData, String topic);
    void externalTripMetaReceived(ExternalTripMeta externalTripMetaForwardData);
    /**
     * From here on most callbacks drop the Received suffix and are named after the entity alone,
     * so overrides must use these exact names.
     */
    void externalDisplay(ExternalDisplay externalDisplay);
    void deviationInformation(DeviationInformation deviationInformation);
    void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails currentVehicleJourneyDetails);
    /**
     * Called instead of a typed callback when a message arrives with no payload; only the topic
     * is known in that case.
     */
    void emptyPayloadReceived(String topic);
    /**
     * Both warning callbacks take Internal-prefixed types, like the earlier zone, audio and video
     * callbacks.
     */
    void warningTrase(InternalWarningTrase warningTrase);
    void warningDangerZone(InternalWarningDangerZone warningDangerZone);
    void apcSensor(APCSensor apcSensor);
    /**
     * Unlike every other callback, this name starts with a capital letter, the same as its
     * parameter type. It is still an ordinary instance method, and overrides must use the same
     * spelling.
     */
    void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall currentVehicleJourneyExpectedCall);

    /**
     * The remaining six callbacks keep the Data-suffixed parameter names of the earlier Received
     * callbacks, but like the ones just above they carry no Received suffix.
     */
    void dpiArriving (DPIArriving dpiArrivingData);
    void dpiETA (DPIETA dpiETAData);
    void dpiJourney (DPIJourney dpiJourneyData);
    void dpiNextStop (DPINextStop dpiNextStopData);
    void dpiPA (DPIPA dpiPAData);
    void eiAudio (EIAudio eiAudioData);

}
