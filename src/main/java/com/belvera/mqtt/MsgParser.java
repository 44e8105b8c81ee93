/*
 * Converts the program's message entities to and from JSON text. Each parse method reads one
 * message string with json-simple and builds the matching entity. Each from method writes an
 * entity back as a JSON string, using the keys the matching parse method reads. Parsing turns
 * ISO-8601 timestamps that carry an offset into epoch milliseconds and maps absent optional keys
 * to Optional.empty(). On any failure a parse method prints the message and returns null, so
 * callers must test for null. Writing formats milliseconds as UTC text to whole seconds with a
 * literal Z, and each call builds its own parser or formatter.
 */
package com.belvera.mqtt;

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
import com.belvera.mqtt.entities.EstimatedCall;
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
import com.belvera.mqtt.objects.Call;
import com.belvera.mqtt.objects.CategoryActivity;
import com.belvera.mqtt.objects.Contractor;
import com.belvera.mqtt.objects.DirectionOfLine;
import com.belvera.mqtt.objects.GeoLocation;
import com.belvera.mqtt.objects.JourneyPatternPoint;
import com.belvera.mqtt.objects.LaterCall;
import com.belvera.mqtt.objects.Line;
import com.belvera.mqtt.objects.PAContent;
import com.belvera.mqtt.objects.Place;
import com.belvera.mqtt.objects.PreviousCall;
import com.belvera.mqtt.objects.SituationMessage;
import com.belvera.mqtt.objects.StopArea;
import com.belvera.mqtt.objects.StopPlace;
import com.belvera.mqtt.objects.TransportAuthority;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Stateless apart from the singleton field. Every method works only on its argument and on objects
 * it creates, so no result depends on earlier calls.
 */
public class MsgParser {
    /**
     * Holds the instance handed out by getInstance; it stays null until the first call.
     */
    private static MsgParser theInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MsgParser getInstance() {
        if (theInstance == null)
            theInstance = new MsgParser();
        return theInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain a MsgParser.
     */
    private MsgParser() {

    }

    /**
     * Reads a door message whose doorOpen and atDateTime keys are both required. A missing key
     * makes get return null, the toString call throws, and the catch below turns that into a null
     * result.
     */
    public Door parseDoor(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            // Boolean.parseBoolean accepts only "true" in any letter case. Any other text, such as
            // "yes" or "1", gives a closed door rather than an error.
            boolean gateOpen = Boolean.parseBoolean(jsonObject.get("doorOpen").toString());
            // ISO_DATE_TIME text must carry an offset or zone, otherwise no ZonedDateTime can be
            // formed and the parse throws. Moving to the system zone keeps the instant, so the
            // epoch milliseconds do not depend on the host zone: 10:00:00+02:00 and 08:00:00Z on
            // the same day give the same number. Every parsed timestamp in this class goes through
            // this same chain.
            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            Door state = new Door();
            state.setTimestamp(fixDateTime);
            state.setOpen(gateOpen);
            return state;
        } catch (Exception ex) {
            // The raw text is printed and null is returned, so no exception reaches the caller. No
            // stack trace is printed here, unlike in several other parse methods.
            System.out.println("Unable to parse gate state -> " + msg);
            return null;
        }
    }


    /**
     * Builds the expected-call entity from a flat message plus an optional previousCall object and
     * an optional laterCalls array. eventTimestamp, traceId, updatedAtDateTime, vehicleJourneyRef,
     * pointRef, callSequenceNumber, atStop and serviceDeviation are required. If any of these is
     * missing, or any timestamp lacks an offset, the whole message yields null.
     */
    public CurrentVehicleJourneyExpectedCall parseCurrentVehicleJourneyExpectedCall(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String traceId = (jsonObject.get("traceId").toString());
            long updatedAtDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("updatedAtDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String vehicleJourneyRef = jsonObject.get("vehicleJourneyRef").toString();
            String pointRef = jsonObject.get("pointRef").toString();
            // Integer.parseInt on the value's text accepts only a whole number in int range. A
            // JSON value written as 3.0 throws and fails the message.
            int callSequenceNumber = Integer.parseInt(jsonObject.get("callSequenceNumber").toString());
            boolean atStop = Boolean.parseBoolean(jsonObject.get("atStop").toString());
            // containsKey tests only whether the key is there. A key given with a JSON null counts
            // as present: get then returns null, toString throws, and the whole message fails. An
            // absent key gives Optional.empty().
            Optional<Long> estimatedTimeOfArrival =
                    jsonObject.containsKey("estimatedTimeOfArrival") ? Optional.of(
                            Date.from(ZonedDateTime.parse(jsonObject.get("estimatedTimeOfArrival").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                    withZoneSameInstant(ZoneId.systemDefault()).
                                    toInstant()).getTime()
                    ) : Optional.empty();
            Optional<Long> observedTimeOfArrival =
                    jsonObject.containsKey("observedTimeOfArrival") ? Optional.of(
                            Date.from(ZonedDateTime.parse(jsonObject.get("observedTimeOfArrival").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                    withZoneSameInstant(ZoneId.systemDefault()).
                                    toInstant()).getTime()
                    ) : Optional.empty();
            Optional<Long> estimatedTimeOfDeparture =
                    jsonObject.containsKey("estimatedTimeOfDeparture") ? Optional.of(
                            Date.from(ZonedDateTime.parse(jsonObject.get("estimatedTimeOfDeparture").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                    withZoneSameInstant(ZoneId.systemDefault()).
                                    toInstant()).getTime()
                    ) : Optional.empty();
            // serviceDeviation is required and read the same way as callSequenceNumber, so it must
            // be a whole number.
            int serviceDeviation = Integer.parseInt(jsonObject.get("serviceDeviation").toString());

            // previousCall stays empty when the key is absent. When present it must be an object
            // holding callSequenceNumber and pointRef. Its two observed times and its restriction
            // are optional under the same presence rule.
            Optional<PreviousCall> previousCall = Optional.empty();
            if (jsonObject.containsKey("previousCall")) {
                JSONObject previousCallObject = (JSONObject) jsonObject.get("previousCall");
                int callSequenceNumberPC = Integer.parseInt(previousCallObject.get("callSequenceNumber").toString());
                String pointRefPC = previousCallObject.get("pointRef").toString();
                Optional<Long> observedTimeOfArrivalPC =
                        previousCallObject.containsKey("observedTimeOfArrival") ? Optional.of(
                                Date.from(ZonedDateTime.parse(previousCallObject.get("observedTimeOfArrival").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                        withZoneSameInstant(ZoneId.systemDefault()).
                                        toInstant()).getTime()

                        ) : Optional.empty();

                Optional<Long> observedTimeOfDeparturePC =
                        previousCallObject.containsKey("observedTimeOfDeparture") ? Optional.of(
                                Date.from(ZonedDateTime.parse(previousCallObject.get("observedTimeOfDeparture").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                        withZoneSameInstant(ZoneId.systemDefault()).
                                        toInstant()).getTime()

                        ) : Optional.empty();
                Optional<String> restriction =
                        previousCallObject.containsKey("restriction") ? Optional.of(previousCallObject.get("restriction").toString()) : Optional.empty();


                PreviousCall pc = new PreviousCall(callSequenceNumberPC, pointRefPC, restriction, observedTimeOfArrivalPC, observedTimeOfDeparturePC);
                previousCall = Optional.of(pc);
            }

            // An absent laterCalls key gives Optional.empty(), while an empty array gives a
            // present but empty list, so callers can tell the two cases apart.
            Optional<ArrayList<LaterCall>> laterCalls = Optional.empty();
            if (jsonObject.containsKey("laterCalls")) {
                JSONArray cArray = (JSONArray) jsonObject.get("laterCalls");
                ArrayList<LaterCall> cList = new ArrayList<LaterCall>();

                // Calls are appended in array order. Every element must be an object with
                // callSequenceNumber and pointRef, and one bad element fails the whole message.
                for (Object c : cArray.toArray()) {
                    JSONObject element = (JSONObject) c;
                    int callSequenceNumberPC = Integer.parseInt(element.get("callSequenceNumber").toString());
                    String pointRefPC = element.get("pointRef").toString();
                    Optional<Long> estimatedTimeOfArrivalPC =
                            element.containsKey("estimatedTimeOfArrival") ? Optional.of(
                                    Date.from(ZonedDateTime.parse(element.get("estimatedTimeOfArrival").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                            withZoneSameInstant(ZoneId.systemDefault()).
                                            toInstant()).getTime()

                            ) : Optional.empty();

                    Optional<Long> estimatedTimeOfDeparturePC =
                            element.containsKey("estimatedTimeOfDeparture") ? Optional.of(
                                    Date.from(ZonedDateTime.parse(element.get("estimatedTimeOfDeparture").toString(), DateTimeFormatter.ISO_DATE_TIME).
                                            withZoneSameInstant(ZoneId.systemDefault()).
                                            toInstant()).getTime()

                            ) : Optional.empty();
                    Optional<String> restriction =
                            element.containsKey("restriction") ? Optional.of(element.get("restriction").toString()) : Optional.empty();


                    LaterCall lc = new LaterCall(callSequenceNumberPC, pointRefPC, restriction, estimatedTimeOfArrivalPC, estimatedTimeOfDeparturePC);
                    cList.add(lc);
                }
                laterCalls = Optional.of(cList);
            }

            // The constructor takes the values in a different order from the reading order above:
            // updatedAtDateTime follows pointRef, and serviceDeviation comes before atStop.
            CurrentVehicleJourneyExpectedCall cvjec = new CurrentVehicleJourneyExpectedCall(eventTimestamp, traceId, vehicleJourneyRef, pointRef,
                    updatedAtDateTime, callSequenceNumber, serviceDeviation,
                    atStop, estimatedTimeOfArrival, observedTimeOfArrival, estimatedTimeOfDeparture,
                    previousCall, laterCalls);

            return cvjec;
        } catch (Exception ex) {
            System.out.println("Unable to parse current vehicle journey expected call -> " + msg);
            // This method also prints the stack trace, which shows the key or conversion that
            // failed.
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * Builds the journey-details entity. The top-level keys eventTimestamp, traceId,
     * operatingDayDate, vehicleJourneyRef, journeyNumber, journeyPatternRef, transportModeCode,
     * transportAuthority, plannedStartDateTime, plannedEndDateTime, origin and calls are required.
     * At this level only timedJourneyPatternRef may be left out.
     */
    public CurrentVehicleJourneyDetails parseCurrentVehicleJourneyDetails(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String traceId = (jsonObject.get("traceId").toString());
            // operatingDayDate goes through the full date-time parse, so a bare date without a
            // time and an offset fails the message.
            long operatingDayDate = Date.from(ZonedDateTime.parse(jsonObject.get("operatingDayDate").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String vehicleJourneyRef = jsonObject.get("vehicleJourneyRef").toString();
            String journeyNumber = jsonObject.get("journeyNumber").toString();
            String journeyPatternRef = jsonObject.get("journeyPatternRef").toString();
            Optional<String> timedJourneyPatternRef =
                    jsonObject.containsKey("timedJourneyPatternRef") ? Optional.of(jsonObject.get("timedJourneyPatternRef").toString()) : Optional.empty();
            String transportModeCode = jsonObject.get("transportModeCode").toString();

            // transportAuthority must be an object. Its ref, code, name and number are each read
            // through toString, so all four must be present and non-null.
            JSONObject transportAuthority = (JSONObject) jsonObject.get("transportAuthority");
            String ref = transportAuthority.get("ref").toString();
            String code = transportAuthority.get("code").toString();
            String name = transportAuthority.get("name").toString();
            String number = transportAuthority.get("number").toString();
            TransportAuthority ta = new TransportAuthority(ref, code, name, number);

            // No contractor is read from the message; the entity gets Optional.empty() for it in
            // every case.
            Optional<Contractor> contractor = Optional.empty();

            long plannedStartDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("plannedStartDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            long plannedEndDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("plannedEndDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();


            // origin must be an object, but its name and shortName may both be absent, which
            // yields a Place holding two empty values.
            JSONObject origin = (JSONObject) jsonObject.get("origin");
            Optional<String> nameO = origin.containsKey("name") ? Optional.of(origin.get("name").toString()) : Optional.empty();
            Optional<String> shortName = origin.containsKey("shortName") ? Optional.of(origin.get("shortName").toString()) : Optional.empty();
            Place originPlace = new Place(nameO, shortName);
            // line and directionOfLine are likewise always empty. The origin is the only place
            // this method reads from the message.
            Optional<Line> line = Optional.empty();
            Optional<DirectionOfLine> directionOfLine = Optional.empty();

            // calls must be an array. An empty array gives an empty list, and elements are kept in
            // array order.
            JSONArray cArray = (JSONArray) jsonObject.get("calls");
            ArrayList<Call> cList = new ArrayList<Call>();

            for (Object c : cArray.toArray()) {
                JSONObject element = (JSONObject) c;
                int sequenceNumber = Integer.parseInt(element.get("sequenceNumber").toString());
                JSONObject journeyPatternPoint = (JSONObject) element.get("journeyPatternPoint");
                String refjpp = journeyPatternPoint.get("ref").toString();
                // String.valueOf turns a missing isTimingPoint into the text "null", which parses
                // as false. So this key, unlike the other required ones, can be left out without
                // failing the message.
                Boolean isTimingPoint = Boolean.parseBoolean(String.valueOf(journeyPatternPoint.get("isTimingPoint")));
                // The point's location and its distance from the previous point are never filled
                // from the message.
                Optional<GeoLocation> location = Optional.empty();
                Optional<Long> distanceFromPrevious = Optional.empty();


                JourneyPatternPoint jpp = new JourneyPatternPoint(refjpp, isTimingPoint, location, distanceFromPrevious);
                Optional<StopArea> sa = Optional.empty();

                // stopArea is optional, but when present its ref and name must both be there; only
                // shortName may be left out.
                if (element.containsKey("stopArea")) {
                    JSONObject stopArea = (JSONObject) element.get("stopArea");
                    String refsa = stopArea.get("ref").toString();
                    String namesa = stopArea.get("name").toString();
                    Optional<String> shortNamesa = stopArea.containsKey("shortName") ? Optional.of(stopArea.get("shortName").toString()) : Optional.empty();
                    sa = Optional.of(new StopArea(refsa, namesa, shortNamesa));
                }

                // Both the arrival and the departure object are required for each call, and each
                // must hold one timestamp and one type string.
                JSONObject arrival = (JSONObject) element.get("arrival");
                long latestDateTime = Date.from(ZonedDateTime.parse(arrival.get("latestDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                        withZoneSameInstant(ZoneId.systemDefault()).
                        toInstant()).getTime();
                String arrivalType = arrival.get("arrivalType").toString();

                JSONObject departure = (JSONObject) element.get("departure");
                long earliestDateTime = Date.from(ZonedDateTime.parse(departure.get("earliestDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                        withZoneSameInstant(ZoneId.systemDefault()).
                        toInstant()).getTime();
                String departureType = departure.get("departureType").toString();
                // isCancelledCall stays empty when absent. When present, any text other than true,
                // in any letter case, counts as false.
                Optional<Boolean> stopCancelled = Optional.empty();
                if (element.containsKey("isCancelledCall")) {
                    Boolean isCancelledCall = Boolean.parseBoolean(element.get("isCancelledCall").toString());
                    stopCancelled = Optional.of(isCancelledCall);
                }


                Call call = new Call(sequenceNumber, jpp, sa, latestDateTime, arrivalType, earliestDateTime, departureType, stopCancelled);
                cList.add(call);
            }

            CurrentVehicleJourneyDetails cvjd = new CurrentVehicleJourneyDetails(eventTimestamp, operatingDayDate, plannedStartDateTime,
                    plannedEndDateTime, traceId, vehicleJourneyRef, journeyNumber, journeyPatternRef, transportModeCode, timedJourneyPatternRef, ta, contractor, originPlace, line, directionOfLine, cList);


            return cvjd;
        } catch (Exception ex) {
            System.out.println("Unable to parse current vehicle journey details -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads a trase warning. eventTimestamp, traceId, trase, name, latitude, longitude, mmsi and
     * lines are required. internalId and currentVehicleJourney are optional by key presence.
     */
    public InternalWarningTrase parseInternalWarningTrase(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String traceId = (jsonObject.get("traceId").toString());
            String trase = jsonObject.get("trase").toString();
            String name = jsonObject.get("name").toString();
            Optional<String> internalId = jsonObject.containsKey("internalId") ? Optional.of(jsonObject.get("internalId").toString()) : Optional.empty();
            Optional<String> currentVehicleJourney = jsonObject.containsKey("currentVehicleJourney") ? Optional.of(jsonObject.get("currentVehicleJourney").toString()) : Optional.empty();

            // Double.valueOf on the value's text accepts both integer and decimal JSON numbers, so
            // 60 and 60.0 both parse.
            Double latitude = Double.valueOf(jsonObject.get("latitude").toString());
            Double longitude = Double.valueOf(jsonObject.get("longitude").toString());
            // Integer.valueOf needs a whole number within int range. A nine-digit value such as
            // 257000000 fits, while 257000000.0 throws and fails the message.
            Integer mmsi = Integer.valueOf(jsonObject.get("mmsi").toString());

            // lines must be an array of objects, each carrying a line key. The strings are kept in
            // array order, and an empty array gives an empty list.
            JSONArray cArray = (JSONArray) jsonObject.get("lines");
            ArrayList<String> lines = new ArrayList<String>();

            for (Object c : cArray.toArray()) {
                JSONObject element = (JSONObject) c;
                String line = element.get("line").toString();
                lines.add(line);
            }


            return new InternalWarningTrase(eventTimestamp, trase, latitude, longitude, name, traceId, mmsi, internalId, lines, currentVehicleJourney);
        } catch (Exception ex) {
            System.out.println("Unable to parse internal warning trase -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * This is the same layout as the trase warning but without internalId or lines.
     */
    public InternalWarningDangerZone parseInternalWarningDangerZone(String msg) {
        // The keys read here are a subset of those the trase parser requires. So any message that
        // parseInternalWarningTrase accepts is also accepted here, with its extra keys ignored.
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String traceId = (jsonObject.get("traceId").toString());
            String trase = jsonObject.get("trase").toString();
            String name = jsonObject.get("name").toString();
            Optional<String> currentVehicleJourney = jsonObject.containsKey("currentVehicleJourney") ? Optional.of(jsonObject.get("currentVehicleJourney").toString()) : Optional.empty();

            Double latitude = Double.valueOf(jsonObject.get("latitude").toString());
            Double longitude = Double.valueOf(jsonObject.get("longitude").toString());
            Integer mmsi = Integer.valueOf(jsonObject.get("mmsi").toString());

            return new InternalWarningDangerZone(eventTimestamp, trase, latitude, longitude, name, traceId, mmsi, currentVehicleJourney);
        } catch (Exception ex) {
            System.out.println("Unable to parse internal warning danger zone -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads an external display message. eventTimestamp, traceId and destination are required;
     * publicCode and alternativeMessage are optional by key presence, so an explicit JSON null for
     * either fails the message.
     */
    public ExternalDisplay parseExternalDisplay(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String traceId = (jsonObject.get("traceId").toString());


            String destination = jsonObject.get("destination").toString();
            Optional<String> publicCode = jsonObject.containsKey("publicCode") ? Optional.of(jsonObject.get("publicCode").toString()) : Optional.empty();

            Optional<String> alternativeMessage = jsonObject.containsKey("alternativeMessage") ? Optional.of(jsonObject.get("alternativeMessage").toString()) : Optional.empty();


            return new ExternalDisplay(eventTimestamp, traceId, publicCode, destination, alternativeMessage);
        } catch (Exception ex) {
            System.out.println("Unable to parse external display -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * Reads a PA message with eventTimestamp, ref and a content array. Each content element needs
     * type, while duration and src may be left out.
     */
    public DPIPA parseDPIPA(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();


            String ref = jsonObject.get("ref").toString();
            JSONArray cArray = (JSONArray) jsonObject.get("content");
            ArrayList<PAContent> cList = new ArrayList<PAContent>();

            for (Object c : cArray.toArray()) {
                JSONObject element = (JSONObject) c;

                String type = element.get("type").toString();
                // duration is cast to Long, which json-simple produces only for integer literals.
                // A decimal such as 5.5 arrives as a Double, raises ClassCastException and fails
                // the message. intValue keeps the low 32 bits, so a value beyond int range wraps.
                Optional<Integer> duration = element.containsKey("duration") ? Optional.of(((Long) element.get("duration")).intValue()) : Optional.empty();
                Optional<String> src = element.containsKey("src") ? Optional.of(element.get("src").toString()) : Optional.empty();

                PAContent c_ = new PAContent(type, duration, src);
                cList.add(c_);
            }

            DPIPA pa = new DPIPA(eventTimestamp, ref, cList);

            return pa;


        } catch (Exception ex) {
            System.out.println("Unable to parse dpi pa -> " + msg);
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Reads a deviation message. expiryDateTime and the situationMessages array are required,
     * while heading, message and displayDurationSeconds are optional. Each situation message needs
     * both heading and body.
     */
    public DeviationInformation parseDeviationInformation(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long expiryDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("expiryDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            Optional<String> heading = jsonObject.containsKey("heading") ? Optional.of(jsonObject.get("heading").toString()) : Optional.empty();
            Optional<String> message = jsonObject.containsKey("message") ? Optional.of(jsonObject.get("message").toString()) : Optional.empty();
            // displayDurationSeconds goes through parseInt on its text, so 30 parses and 30.5
            // fails the message.
            Optional<Integer> displayDurationSeconds = jsonObject.containsKey("displayDurationSeconds") ? Optional.of(Integer.parseInt(jsonObject.get("displayDurationSeconds").toString())) : Optional.empty();
            // The array is required even when it has no entries; a missing situationMessages key
            // throws on toArray and yields null.
            JSONArray audioArray = (JSONArray) jsonObject.get("situationMessages");
            ArrayList<SituationMessage> aList = new ArrayList<SituationMessage>();

            for (Object a : audioArray.toArray()) {
                JSONObject element = (JSONObject) a;

                String situationHeading = element.get("heading").toString();
                String body = element.get("body").toString();


                SituationMessage ai = new SituationMessage(situationHeading, body);
                aList.add(ai);

            }

            return new DeviationInformation(expiryDateTime, heading, message, displayDurationSeconds, aList);
        } catch (Exception ex) {
            System.out.println("Unable to parse deviation information -> " + msg);
            // Failures here print only the message, without a stack trace.
            return null;
        }

    }

    /**
     * Reads an APCSensor message. atDateTime, traceId, doorRef, alightingCount, boardingCount,
     * messageNumber and categoryActivities are required. Each category element carries categoryRef
     * and its own two counts.
     */
    public APCSensor parseAPCSensor(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long atDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            String traceId = jsonObject.get("traceId").toString();
            String doorRef = jsonObject.get("doorRef").toString();
            Integer alightingCount = Integer.valueOf(jsonObject.get("alightingCount").toString());
            Integer boardingCount = Integer.valueOf(jsonObject.get("boardingCount").toString());
            // messageNumber is read as a Long, so values above int range are kept, while decimal
            // text fails the message.
            Long messageNumber = Long.valueOf(jsonObject.get("messageNumber").toString());
            JSONArray audioArray = (JSONArray) jsonObject.get("categoryActivities");
            ArrayList<CategoryActivity> aList = new ArrayList<CategoryActivity>();

            for (Object a : audioArray.toArray()) {
                JSONObject element = (JSONObject) a;
                String categoryRef = element.get("categoryRef").toString();
                Integer alightingCountCategory = Integer.valueOf(element.get("alightingCount").toString());
                Integer boardingCountCategory = Integer.valueOf(element.get("boardingCount").toString());


                CategoryActivity cat = new CategoryActivity(categoryRef, alightingCountCategory, boardingCountCategory);
                aList.add(cat);

            }

            APCSensor sensor = new APCSensor(traceId, doorRef, alightingCount, boardingCount, messageNumber, atDateTime, aList);


            return sensor;
        } catch (Exception ex) {
            System.out.println("Unable to parse apc sensor -> " + msg);
            return null;
        }

    }


    /**
     * Reads an audio message with three required timestamps, a required ref and an audio array.
     * Each element needs speaker and volume. encoding, content and contentURL are each optional by
     * key presence.
     */
    public EIAudio parseEIAudio(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("eventDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            long expiryDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("expiryDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            long preferredStartDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("preferredStartDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String pref = jsonObject.get("ref").toString();

            JSONArray audioArray = (JSONArray) jsonObject.get("audio");
            ArrayList<AudioInfo> aList = new ArrayList<AudioInfo>();

            for (Object a : audioArray.toArray()) {
                JSONObject element = (JSONObject) a;

                Optional<String> encoding = element.containsKey("encoding") ? Optional.of(element.get("encoding").toString()) : Optional.empty();
                Optional<String> content = element.containsKey("content") ? Optional.of(element.get("content").toString()) : Optional.empty();
                Optional<String> contentURL = element.containsKey("contentURL") ? Optional.of(element.get("contentURL").toString()) : Optional.empty();
                String speaker = element.get("speaker").toString();
                // volume is parsed from its text, so both 1 and 0.8 are accepted; no range is
                // enforced here.
                Double volume = Double.parseDouble(element.get("volume").toString());

                AudioInfo ai = new AudioInfo(encoding, content, contentURL, speaker, volume);
                aList.add(ai);

            }


            EIAudio aMess = new EIAudio(eventDateTime, expiryDateTime, preferredStartDateTime, pref, aList);


            return aMess;
        } catch (Exception ex) {
            System.out.println("Unable to parse ei audio -> " + msg);
            return null;
        }

    }

    /**
     * Reads a journey with its route, line and stop list. journeyId, journeyRef, and the id, name
     * and publicCode of route and line may be missing and then become null. The route object and
     * the line object inside it must exist, or the following get call throws.
     */
    public DPIJourney parseDPIJourney(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            // getOrDefault returns null both for a missing key and for an explicit JSON null. The
            // String cast throws if the value is a number, so an id written as 42 fails the whole
            // message.
            String journeyId = (String) jsonObject.getOrDefault("journeyId", null);
            String journeyRef = (String) jsonObject.getOrDefault("journeyRef", null);

            JSONObject route = (JSONObject) jsonObject.get("route");
            String route_id = (String) route.getOrDefault("id", null);
            String route_name = (String) route.getOrDefault("name", null);
            JSONObject line = (JSONObject) route.get("line");
            String route_line_id = (String) line.getOrDefault("id", null);
            String route_line_name = (String) line.getOrDefault("name", null);
            String route_line_publicCode = (String) line.getOrDefault("publicCode", null);

            JSONArray stopPlaces = (JSONArray) jsonObject.get("stopPlaces");
            // Stops are kept in array order in a linked list. Each stop needs id, name and a
            // location object.
            LinkedList<StopPlace> aList = new LinkedList<StopPlace>();

            for (Object a : stopPlaces.toArray()) {
                JSONObject element = (JSONObject) a;

                String stop_id = element.get("id").toString();
                String stop_name = element.get("name").toString();

                JSONObject location = (JSONObject) element.get("location");
                // The Double casts need decimal JSON numbers. json-simple reads 60 as a Long, so a
                // coordinate without a fractional part throws ClassCastException and the message
                // yields null.
                double stopLat = (Double) location.get("latitude");
                double stopLon = (Double) location.get("longitude");

                StopPlace sp = new StopPlace(stop_id, stop_name, stopLat, stopLon);
                aList.add(sp);

            }


            DPIJourney journey = new DPIJourney(
                    journeyId,
                    journeyRef,
                    route_id,
                    route_name,
                    route_line_id,
                    route_line_name,
                    route_line_publicCode,
                    eventTimestamp,
                    aList
            );


            return journey;
        } catch (Exception ex) {
            System.out.println("Unable to parse dpi journey -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads estimated arrivals. eventTimestamp and the estimatedCalls array are required, and each
     * element needs eta, stopPlaceId and text.
     */
    public DPIETA parseDPIETA(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            JSONArray etaArray = (JSONArray) jsonObject.get("estimatedCalls");
            LinkedList<EstimatedCall> aList = new LinkedList<EstimatedCall>();

            for (Object a : etaArray.toArray()) {
                JSONObject element = (JSONObject) a;

                long eta = Date.from(ZonedDateTime.parse(element.get("eta").toString(), DateTimeFormatter.ISO_DATE_TIME).
                        withZoneSameInstant(ZoneId.systemDefault()).
                        toInstant()).getTime();
                String stop = element.get("stopPlaceId").toString();
                String text = element.get("text").toString();
                // index is tested with == null rather than containsKey, so a missing index and an
                // explicit JSON null both give Optional.empty(). fromDPIETA leaves the key out
                // when it is empty.
                Optional<Integer> index = ((element.get("index")) == null ? Optional.empty() : Optional.of(Integer.parseInt(element.get("index").toString())));

                EstimatedCall call = new EstimatedCall(eta, stop, text, index);
                aList.add(call);

            }

            DPIETA dpiEta = new DPIETA(eventTimestamp, aList);

            return dpiEta;
        } catch (Exception ex) {
            System.out.println("Unable to parse dpi eta -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads the next stop. eventTimestamp, stopPlaceId and a whole-number index are all required.
     */
    public DPINextStop parseDPINextStop(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            String stopPlaceId = jsonObject.get("stopPlaceId").toString();
            int index = Integer.parseInt(jsonObject.get("index").toString());

            DPINextStop dpi = new DPINextStop(eventTimestamp, stopPlaceId, index);

            return dpi;
        } catch (Exception ex) {
            System.out.println("Unable to parse dpi next stop -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads an arrival notice whose message object maps keys to texts, and copies every pair into
     * a HashMap of strings. The name key that fromDPIArriving adds is not read.
     */
    public DPIArriving parseDPIArriving(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            JSONObject messages = (JSONObject) jsonObject.get("message");
            HashMap<String, String> mess = new HashMap<String, String>();
            // Keys and values are converted with toString, so a numeric value becomes its text. A
            // JSON null value throws and fails the message, and an empty message object gives an
            // empty map.
            for (Object language : messages.keySet()) {
                Object messageText = messages.get(language);
                mess.put(language.toString(), messageText.toString());
            }

            DPIArriving dpi = new DPIArriving(eventTimestamp, mess);

            return dpi;
        } catch (Exception ex) {
            System.out.println("Unable to parse dpi arriving -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads trip metadata nested under payload. eventTimestamp, vehicleJourneyRef,
     * callSequenceNumber and passengers are required inside it, and the four counts below are
     * optional.
     */
    public ExternalTripMeta parseExternalTripMeta(String msg) {
        try {

            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            // the message must carry a name, its value is not used
            jsonObject.get("name").toString();

            // payload must be an object; if it is missing, the next get call throws and the method
            // returns null.
            JSONObject payload = (JSONObject) jsonObject.get("payload");
            long eventTimestamp = Date.from(ZonedDateTime.parse(payload.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            String vehicleJourneyRef = payload.get("vehicleJourneyRef").toString();
            int callSequenceNumber = Integer.parseInt(payload.get("callSequenceNumber").toString());
            int passengers = Integer.parseInt(payload.get("passengers").toString());

            // Checking get for null treats a missing key and an explicit JSON null alike. This
            // matters because fromExternalTripMeta writes empty values as JSON null instead of
            // leaving the key out.
            Optional<Integer> vehiclesOnboard = payload.get("vehiclesOnBoard") == null ? Optional.empty() : Optional.of(Integer.parseInt(payload.get("vehiclesOnBoard").toString()));
            Optional<Integer> vehiclesAtQuay = payload.get("vehiclesAtQuay") == null ? Optional.empty() : Optional.of(Integer.parseInt(payload.get("vehiclesAtQuay").toString()));
            Optional<Integer> crew = payload.get("crew") == null ? Optional.empty() : Optional.of(Integer.parseInt(payload.get("crew").toString()));
            Optional<Integer> vehicleId = payload.get("vehicleId") == null ? Optional.empty() : Optional.of(Integer.parseInt(payload.get("vehicleId").toString()));

            ExternalTripMeta tm = new ExternalTripMeta(eventTimestamp, vehicleJourneyRef, callSequenceNumber, passengers, vehiclesOnboard, vehiclesAtQuay, crew, vehicleId);

            return tm;
        } catch (Exception ex) {
            System.out.println("Unable to parse external trip meta -> " + msg);
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Serializes a sample APCSensor with one category, prints the text, and parses it back through
     * the same instance. The timestamp comes from currentTimeMillis, so its milliseconds do not
     * survive: fromAPCSensor writes whole seconds.
     */
    public static void main(String[] args) {
        CategoryActivity cat = new CategoryActivity("ADULT", 12, 17);
        ArrayList<CategoryActivity> list = new ArrayList<>();
        list.add(cat);

        APCSensor sensor = new APCSensor("traceId", "doorRef", 12, 17, 1l, System.currentTimeMillis(), list);
        String payload = getInstance().fromAPCSensor(sensor);
        System.out.println(payload);
        sensor = getInstance().parseAPCSensor(payload);


    }

    /**
     * Reads an assignment attempt. fromDateTime, vehicleRef, blockRef, apiVersion, assignmentType
     * and assignmentCode are all required, and all but the timestamp are kept as text.
     */
    public AssignmentAttempt parseAssignmentAttempts(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long fromDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("fromDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            String vehicleRef = jsonObject.get("vehicleRef").toString();
            String blockRef = jsonObject.get("blockRef").toString();
            String apiVersion = jsonObject.get("apiVersion").toString();
            String assignmentType = jsonObject.get("assignmentType").toString();
            String assignmentCode = jsonObject.get("assignmentCode").toString();

            AssignmentAttempt aa = new AssignmentAttempt(fromDateTime, vehicleRef, blockRef, apiVersion, assignmentType, assignmentCode);


            return aa;
        } catch (Exception ex) {
            System.out.println("Unable to parse assignment attempt -> " + msg);
            return null;
        }


    }

    /**
     * Reads a rejection. fromDateTime, blockRef, result and errorText are all required, so a
     * rejection without an errorText key yields null.
     */
    public AssignmentAttemptRejection parseAssignmentAttemptRejection(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            long fromDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("fromDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            String blockRef = jsonObject.get("blockRef").toString();
            String result = jsonObject.get("result").toString();
            String errorText = jsonObject.get("errorText").toString();

            AssignmentAttemptRejection aa = new AssignmentAttemptRejection(fromDateTime, blockRef, result, errorText);


            return aa;
        } catch (Exception ex) {
            System.out.println("Unable to parse assignment attempt rejection-> " + msg);
            return null;
        }


    }

    /**
     * Reads a sign-on. vehicleNumber, vehicleJourneyId and eventTimestamp are required, and
     * blockId is optional.
     */
    public SignOn parseSignOn(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            String vehicleNumber = jsonObject.get("vehicleNumber").toString();
            // getOrDefault gives null both for a missing blockId and for the JSON null that
            // fromSignOn writes when the entity has none. A non-string blockId throws on the cast.
            String blockId = (String) jsonObject.getOrDefault("blockId", null);
            String vehicleJourneyId = jsonObject.get("vehicleJourneyId").toString();
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            SignOn s = new SignOn(eventTimestamp, vehicleNumber, vehicleJourneyId, blockId);

            return s;

        } catch (Exception ex) {
            System.out.println("Unable to parse sign on -> " + msg);
            return null;
        }
    }


    /**
     * Uses the same keys and rules as parseSignOn, but failures also print the stack trace.
     */
    public SignOff parseSignOff(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            String vehicleNumber = jsonObject.get("vehicleNumber").toString();
            String blockId = (String) jsonObject.getOrDefault("blockId", null);
            String vehicleJourneyId = jsonObject.get("vehicleJourneyId").toString();
            long eventTimestamp = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            SignOff s = new SignOff(eventTimestamp, vehicleNumber, vehicleJourneyId, blockId);

            return s;
        } catch (Exception ex) {
            System.out.println("Unable to parse sign off -> " + msg);
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Reads a notification. urgency, subject, content and eventTimestamp are required, and the
     * first three are kept as plain text.
     */
    public Notification parseNotification(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String urgency = jsonObject.get("urgency").toString();
            String subject = jsonObject.get("subject").toString();
            String content = jsonObject.get("content").toString();

            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("eventTimestamp").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            Notification n = new Notification(fixDateTime, urgency, subject, content);

            return n;
        } catch (Exception ex) {
            System.out.println("Unable to parse notification -> " + msg);
            return null;
        }
    }

    /**
     * Reads a weather reading. The station and wind values use underscore-separated keys, and the
     * position uses latitudeDegree and longitudeDegree. aton_name, area_name and atDateTime are
     * required.
     */
    public WeatherAtLocation parseWeatherAtLocation(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String atonName = jsonObject.get("aton_name").toString();
            String areaName = jsonObject.get("area_name").toString();

            // These Double casts differ from the toString reads elsewhere. A missing key just
            // gives null, but an integer literal such as 5 is a Long in json-simple and throws
            // ClassCastException, failing the message; 5.0 is needed.
            Double averageWindSpeed = (Double) jsonObject.get("average_wind_speed");
            Double windDirection = (Double) jsonObject.get("wind_direction");
            Double gust = (Double) jsonObject.get("gust");
            Double gustDirection = (Double) jsonObject.get("gust_direction");
            Double latitude = (Double) jsonObject.get("latitudeDegree");
            Double longitude = (Double) jsonObject.get("longitudeDegree");

            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();


            return new WeatherAtLocation(atonName, areaName, averageWindSpeed, windDirection, gust, gustDirection, fixDateTime, latitude, longitude);
        } catch (Exception ex) {
            System.out.println("Unable to parse weather at location -> " + msg);
            return null;
        }

    }

    /**
     * Reads the display text from the text key. Any JSON value, a number included, is turned into
     * its text.
     */
    public CurrentDestinationDisplay parseCurrentDestinationDisplay(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String text = jsonObject.get("text").toString();

            CurrentDestinationDisplay cdd = new CurrentDestinationDisplay(text);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse current destination display -> " + msg);
            return null;
        }

    }

    /**
     * Reads static vessel data: name and user as text, and mmsi, imo and the four single-letter
     * keys as integers. All eight keys are required.
     */
    public InternalVesselStatic parseVesselStatic(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String name = jsonObject.get("name").toString();
            String user = jsonObject.get("user").toString();
            // Each numeric key is cast to Long, so it must be an integer literal. A missing key
            // throws on intValue, a decimal throws on the cast, and values beyond int range wrap
            // when narrowed.
            int mmsi = ((Long) jsonObject.get("mmsi")).intValue();
            int imo = ((Long) jsonObject.get("imo")).intValue();
            int A = ((Long) jsonObject.get("A")).intValue();
            int B = ((Long) jsonObject.get("B")).intValue();
            int C = ((Long) jsonObject.get("C")).intValue();
            int D = ((Long) jsonObject.get("D")).intValue();

            InternalVesselStatic ivs = new InternalVesselStatic(name, user, mmsi, imo, A, B, C, D);

            return ivs;
        } catch (Exception ex) {
            System.out.println("Unable to parse vessel static -> " + msg);
            return null;
        }
    }

    /**
     * Reads zone and atDateTime, both required, into a name and epoch milliseconds.
     */
    public InternalLastVisitedManueverZone parseLastVisitedManueverZone(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String text = jsonObject.get("zone").toString();
            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            InternalLastVisitedManueverZone cdd = new InternalLastVisitedManueverZone(text, fixDateTime);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse last visited manuever zone -> " + msg);
            return null;
        }

    }

    /**
     * Same shape as the zone messages, but the name is under quay.
     */
    public InternalLeftQuay parseLeftQuay(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String text = jsonObject.get("quay").toString();
            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            InternalLeftQuay cdd = new InternalLeftQuay(text, fixDateTime);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse left quay -> " + msg);
            return null;
        }

    }

    /**
     * Reads output as an integer literal and audio_file as text. A decimal or missing output fails
     * the message.
     */
    public InternalPlayAudio parsePlayAudio(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            Integer output = ((Long) jsonObject.get("output")).intValue();

            String audioFile = jsonObject.get("audio_file").toString();
            InternalPlayAudio cdd = new InternalPlayAudio(output, audioFile);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse play audio -> " + msg);
            return null;
        }

    }

    /**
     * Reads the single required video_file key.
     */
    public InternalPlayVideo parsePlayVideo(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String videoFile = jsonObject.get("video_file").toString();
            InternalPlayVideo cdd = new InternalPlayVideo(videoFile);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse play video -> " + msg);
            return null;
        }

    }


    /**
     * Reads the message the same way as parseLastVisitedManueverZone: zone and atDateTime, both
     * required.
     */
    public InternalLastVisitedPassengerZone parseLastVisitedPassengerZone(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);

            String text = jsonObject.get("zone").toString();
            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            InternalLastVisitedPassengerZone cdd = new InternalLastVisitedPassengerZone(text, fixDateTime);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse last visited passenger zone -> " + msg);
            return null;
        }

    }

    /**
     * Reads a connections array into a map from connection name to a small list. Position 0 holds
     * the epoch milliseconds of atDateTime. Position 1 holds publicname, and only when that key is
     * given. fromCurrentConnection depends on this layout.
     */
    public InternalCurrentConnection parseCurrentConnection(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);


            JSONArray connections = (JSONArray) jsonObject.get("connections");
            Iterator iterator = connections.iterator();
            HashMap<String, ArrayList<Object>> list = new HashMap<>();
            while (iterator.hasNext()) {
                ArrayList<Object> values = new ArrayList<>();
                JSONObject slide = (JSONObject) iterator.next();
                // A missing name gives a null key, which HashMap accepts, while a non-string name
                // throws on the cast.
                String connection = (String) slide.get("name");
                long fixDateTime = Date.from(ZonedDateTime.parse(slide.get("atDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                        withZoneSameInstant(ZoneId.systemDefault()).
                        toInstant()).getTime();
                values.add(fixDateTime);
                // A missing publicname and an explicit JSON null both leave the list at one
                // element, which fromCurrentConnection writes back as publicname null.
                if (slide.get("publicname") != null) {
                    String publicname = (String) slide.get("publicname");
                    values.add(publicname);
                }
                // A repeated name replaces the earlier entry, so of two connections named A only
                // the later one survives. The map does not keep array order.
                list.put(connection, values);

            }


            InternalCurrentConnection cdd = new InternalCurrentConnection(list);

            return cdd;
        } catch (Exception ex) {
            System.out.println("Unable to parse current connection -> " + msg);
            return null;
        }

    }

    /**
     * Reads fromDateTime and toDateTime, both required. The two values are stored as given, with
     * no ordering between them required.
     */
    public InternalSilencePA parseSilencePA(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);


            long fromDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("fromDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();

            long toDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("toDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();


            InternalSilencePA isp = new InternalSilencePA(fromDateTime, toDateTime);


            return isp;
        } catch (Exception ex) {
            System.out.println("Unable to parse silence pa -> " + msg);
            return null;
        }

    }


    /**
     * Reads a position fix, and every key is required. The numeric values are parsed from their
     * text, so integer and decimal literals are both accepted, and trackDegreeTrue is stored as
     * the heading.
     */
    public Location parseLocation(String msg) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(msg);
            double latitude = Double.parseDouble(jsonObject.get("latitudeDegree").toString());
            double longitude = Double.parseDouble(jsonObject.get("longitudeDegree").toString());
            double altitude = Double.parseDouble(jsonObject.get("altitude").toString());
            long fixDateTime = Date.from(ZonedDateTime.parse(jsonObject.get("fixDateTime").toString(), DateTimeFormatter.ISO_DATE_TIME).
                    withZoneSameInstant(ZoneId.systemDefault()).
                    toInstant()).getTime();
            double speedOverGround = Double.parseDouble(jsonObject.get("speedOverGround").toString());
            double heading = Double.parseDouble(jsonObject.get("trackDegreeTrue").toString());
            // signalQuality and numberOfSatellites must be whole numbers in int range; 7.0 fails
            // the message.
            int signalQuality = Integer.parseInt(jsonObject.get("signalQuality").toString());
            int numberOfSatellites = Integer.parseInt(jsonObject.get("numberOfSatellites").toString());
            double hdop = Double.parseDouble(jsonObject.get("hdop").toString());

            return new Location(latitude, longitude, altitude, speedOverGround, heading,
                    signalQuality, numberOfSatellites, hdop, fixDateTime);
        } catch (Exception ex) {
            System.out.println("Unable to parse location -> " + msg);
            ex.printStackTrace();
            return null;
        }
    }

    /*
     * From the classes to JSON
     */
    public String fromDoor(Door state) {
        // A new SimpleDateFormat is built for each call, so the shared instance holds none, since
        // that class's internal state would not survive concurrent use. The pattern writes UTC to
        // whole seconds with a literal Z, which the ISO parse on the read side takes as offset
        // zero. Milliseconds are dropped: an instant 1,500 ms past a whole second is written as
        // that second and reads back 500 ms earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        // doorOpen is written as a JSON boolean, which parseDoor reads back through its text, true
        // or false.
        root.put("doorOpen", state.isOpen());
        root.put("atDateTime", dateFormat.format(new Date(state.getTimestamp())));

        return root.toJSONString();
    }

    /**
     * Writes the journey with the nesting parseDPIJourney reads: a route object holding line, and
     * stopPlaces as an array of objects, each with a location object. Null ids and names are
     * written as JSON null, which parseDPIJourney reads back as null.
     */
    public String fromDPIJourney(DPIJourney state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        JSONArray msg = new JSONArray();

        for (StopPlace stopPlace : state.getStopPlaces()) {
            JSONObject location = new JSONObject();
            location.put("latitude", stopPlace.getLat());
            location.put("longitude", stopPlace.getLon());

            JSONObject stop = new JSONObject();
            stop.put("id", stopPlace.getId());
            stop.put("name", stopPlace.getName());
            // Every stop gets an empty connections array, a key the parser does not read.
            stop.put("connections", new JSONArray());
            stop.put("location", location);
            msg.add(stop);
        }

        JSONObject line = new JSONObject();
        line.put("id", state.getRoute_line_id());
        line.put("name", state.getRoute_line_name());
        line.put("publicCode", state.getRoute_line_publicCode());

        JSONObject route = new JSONObject();
        route.put("id", state.getRoute_id());
        route.put("name", state.getRoute_name());
        route.put("line", line);


        root.put("eventTimestamp", dateFormat.format(new Date(state.getEventTimestamp())));
        root.put("journeyId", state.getJourneyId());
        root.put("journeyRef", state.getJourneyRef());
        root.put("route", route);
        root.put("stopPlaces", msg);
        return root.toJSONString();
    }

    /**
     * Writes estimatedCalls in the entity's list order, with each eta formatted to whole seconds
     * in UTC.
     */
    public String fromDPIETA(DPIETA state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        JSONArray msg = new JSONArray();

        for (EstimatedCall estimatedCall : state.getEstimatedCalls()) {
            JSONObject eta = new JSONObject();
            eta.put("eta", dateFormat.format(new Date(estimatedCall.getEta())));
            eta.put("stopPlaceId", estimatedCall.getId());
            eta.put("text", estimatedCall.getText());
            // index is left out when empty, and parseDPIETA maps that back to Optional.empty().
            if (estimatedCall.getIndex().isPresent())
                eta.put("index", estimatedCall.getIndex().get());
            msg.add(eta);
        }


        root.put("eventTimestamp", dateFormat.format(new Date(state.getEventTimestamp())));
        root.put("estimatedCalls", msg);
        return root.toJSONString();
    }

    /**
     * Writes the three keys parseDPINextStop requires.
     */
    public String fromDPINextStop(DPINextStop state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();

        root.put("eventTimestamp", dateFormat.format(new Date(state.getEventTimestamp())));
        root.put("stopPlaceId", state.getStopPlaceId());
        root.put("index", state.getIndex());
        return root.toJSONString();
    }

    /**
     * Adds a fixed name of Arriving beside the timestamp and the message map; parseDPIArriving
     * does not read that name.
     */
    public String fromDPIArriving(DPIArriving state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("name", "Arriving");

        JSONObject msg = new JSONObject();

        // Each entry of the entity's map becomes one key of the message object.
        for (String language : state.getMessages().keySet()) {
            String messageText = state.getMessages().get(language);
            msg.put(language, messageText);
        }

        root.put("eventTimestamp", dateFormat.format(new Date(state.getEventTimestamp())));
        root.put("message", msg);
        return root.toJSONString();
    }


    /**
     * Wraps the fields in a payload object under a fixed name. This matches parseExternalTripMeta,
     * which requires name and reads values only from payload.
     */
    public String fromExternalTripMeta(ExternalTripMeta state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("name", "External trip meta");

        JSONObject payload = new JSONObject();
        payload.put("eventTimestamp", dateFormat.format(new Date(state.getEventTimestamp())));
        payload.put("vehicleJourneyRef", state.getVehicleJourneyRef());
        payload.put("callSequenceNumber", state.getCallSequenceNumber());
        payload.put("passengers", state.getPassengers());
        // Empty optionals are written as explicit JSON null rather than left out. The parser's ==
        // null checks turn them back into Optional.empty().
        payload.put("vehiclesOnBoard", state.getVehiclesOnboard().isPresent() ? state.getVehiclesOnboard().get() : null);
        payload.put("vehiclesAtQuay", state.getVehiclesAtQuay().isPresent() ? state.getVehiclesAtQuay().get() : null);
        payload.put("vehicleId", state.getVehicleId().isPresent() ? state.getVehicleId().get() : null);
        payload.put("crew", state.getCrew().isPresent() ? state.getCrew().get() : null);

        root.put("payload", payload);

        return root.toJSONString();
    }

    /**
     * Writes all six assignment-attempt keys. Only fromDateTime is formatted; the rest are written
     * as the entity holds them.
     */
    public String fromAssignmentAttempts(AssignmentAttempt state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("fromDateTime", dateFormat.format(new Date(state.getFromDateTime())));
        root.put("vehicleRef", state.getVehicleRef());
        root.put("blockRef", state.getBlockRef());
        root.put("apiVersion", state.getApiVersion());
        root.put("assignmentType", state.getAssignmentType());
        root.put("assignmentCode", state.getAssignmentCode());


        return root.toJSONString();
    }


    /**
     * Writes the four keys parseAssignmentAttemptRejection requires.
     */
    public String fromAssignmentAttemptRejection(AssignmentAttemptRejection state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("fromDateTime", dateFormat.format(new Date(state.getFromDateTime())));
        root.put("blockRef", state.getBlockRef());
        root.put("result", state.getResult());
        root.put("errorText", state.getErrorText());

        return root.toJSONString();
    }

    /**
     * Writes the eight keys parseVesselStatic reads. No timestamp is involved, so no formatter is
     * built.
     */
    public String fromVesselStatic(InternalVesselStatic state) {

        JSONObject root = new JSONObject();
        root.put("name", state.getName());
        root.put("user", state.getUser());
        root.put("mmsi", state.getMmsi());
        root.put("imo", state.getImo());
        root.put("A", state.getA());
        root.put("B", state.getB());
        root.put("C", state.getC());
        root.put("D", state.getD());
        return root.toJSONString();
    }


    /**
     * Writes urgency, subject and content as held, with the timestamp under eventTimestamp.
     */
    public String fromNotification(Notification state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("urgency", state.getUrgency());
        root.put("subject", state.getSubject());
        root.put("content", state.getContent());
        root.put("eventTimestamp", dateFormat.format(new Date(state.getTimestamp())));
        return root.toJSONString();

    }

    /**
     * blockId is written even when null, producing a JSON null that parseSignOn reads back as null
     * through getOrDefault.
     */
    public String fromSignOn(SignOn state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();

        root.put("vehicleNumber", state.getVehicleNumber());
        root.put("blockId", state.getBlockId());
        root.put("vehicleJourneyId", state.getVehicleJourneyId());
        root.put("eventTimestamp", dateFormat.format(new Date(state.getTimestamp())));

        return root.toJSONString();
    }

    /**
     * Uses the same layout as fromSignOn, matching what parseSignOff reads.
     */
    public String fromSignOff(SignOff state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();

        root.put("vehicleNumber", state.getVehicleNumber());
        root.put("blockId", state.getBlockId());
        root.put("vehicleJourneyId", state.getVehicleJourneyId());
        root.put("eventTimestamp", dateFormat.format(new Date(state.getTimestamp())));

        return root.toJSONString();
    }


    /**
     * Writes the underscore-separated and degree keys that parseWeatherAtLocation casts to Double.
     * The value from getArea goes under area_name.
     */
    public String fromWeatherAtLocation(WeatherAtLocation state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();

        root.put("aton_name", state.getAtonName());
        root.put("area_name", state.getArea());
        root.put("average_wind_speed", state.getAverageWindSpeed());
        root.put("wind_direction", state.getWindDirection());
        root.put("gust", state.getWindGust());
        root.put("gust_direction", state.getWindGustDirection());
        root.put("latitudeDegree", state.getLatitude());
        root.put("longitudeDegree", state.getLongitude());
        root.put("atDateTime", dateFormat.format(new Date(state.getTimestamp())));

        return root.toJSONString();
    }


    /**
     * Writes the value from getName under the text key that parseCurrentDestinationDisplay reads.
     */
    public String fromCurrentDestinationDisplay(CurrentDestinationDisplay cdd) {
        JSONObject root = new JSONObject();
        root.put("text", cdd.getName());
        return root.toJSONString();
    }


    /**
     * Absent publicCode and alternativeMessage are left out rather than written as null.
     * parseExternalDisplay tests them with containsKey and would fail on a JSON null.
     */
    public String fromExternalDisplay(ExternalDisplay cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject root = new JSONObject();

        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getEventTimestamp())));
        root.put("traceId", cdd.getTraceId());
        root.put("destination", cdd.getDestination());
        if (cdd.getPublicCode().isPresent())
            root.put("publicCode", cdd.getPublicCode().get());

        if (cdd.getAlternativeMessage().isPresent())
            root.put("alternativeMessage", cdd.getAlternativeMessage().get());
        return root.toJSONString();
    }

    /**
     * Writes ref and the content list in order. Absent duration and src are left out, so
     * parseDPIPA's containsKey checks see them as empty.
     */
    public String fromDPIPA(DPIPA cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getEventTimestamp())));
        root.put("ref", cdd.getRef());

        JSONArray aArray = new JSONArray();

        for (PAContent paContent : cdd.getPaContent()) {
            JSONObject aNode = new JSONObject();
            aNode.put("type", paContent.getType());
            if (paContent.getDuration().isPresent())
                aNode.put("duration", paContent.getDuration().get());

            if (paContent.getSrc().isPresent())
                aNode.put("src", paContent.getSrc().get());

            aArray.add(aNode);

        }

        root.put("content", aArray);


        return root.toJSONString();
    }


    /**
     * Writes the expected call. The optional times and the previous and later calls are written
     * only when present, matching the presence checks in parseCurrentVehicleJourneyExpectedCall.
     */
    public String fromCurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();

        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getEventTimestamp())));
        root.put("traceId", cdd.getTraceId());
        root.put("updatedAtDateTime", dateFormat.format(new Date(cdd.getUpdatedAtDateTime())));

        root.put("vehicleJourneyRef", cdd.getVehicleJourneyRef());
        root.put("callSequenceNumber", cdd.getCallSequenceNumber());
        root.put("pointRef", cdd.getPointRef());
        root.put("atStop", cdd.isAtStop());
        if (cdd.getEstimatedTimeOfArrival().isPresent())
            root.put("estimatedTimeOfArrival", dateFormat.format(cdd.getEstimatedTimeOfArrival().get()));
        if (cdd.getObservedTimeOfArrival().isPresent())
            root.put("observedTimeOfArrival", dateFormat.format(cdd.getObservedTimeOfArrival().get()));
        if (cdd.getEstimatedTimeOfDeparture().isPresent())
            root.put("estimatedTimeOfDeparture", dateFormat.format(cdd.getEstimatedTimeOfDeparture().get()));

        root.put("serviceDeviation", cdd.getServiceDeviation());

        if (cdd.getPreviousCall().isPresent()) {
            PreviousCall pc = cdd.getPreviousCall().get();
            JSONObject previousCall = new JSONObject();
            previousCall.put("callSequenceNumber", pc.getCallSequenceNumber());
            previousCall.put("pointRef", pc.getPointRef());
            if (pc.getObservedTimeOfArrival().isPresent())
                previousCall.put("observedTimeOfArrival", dateFormat.format(pc.getObservedTimeOfArrival().get()));
            if (pc.getObservedTimeOfDeparture().isPresent())
                previousCall.put("observedTimeOfDeparture", dateFormat.format(pc.getObservedTimeOfDeparture().get()));
            if (pc.getRestriction().isPresent())
                previousCall.put("restriction", pc.getRestriction().get());
            root.put("previousCall", previousCall);
        }

        // An empty later-calls list is written as an empty array, which parses back as a present
        // empty list rather than Optional.empty().
        if (cdd.getLaterCalls().isPresent()) {
            ArrayList<LaterCall> lcl = cdd.getLaterCalls().get();
            JSONArray aArray = new JSONArray();

            for (LaterCall pc : lcl) {
                JSONObject aNode = new JSONObject();
                aNode.put("callSequenceNumber", pc.getCallSequenceNumber());
                aNode.put("pointRef", pc.getPointRef());
                if (pc.getEstimatedTimeOfArrival().isPresent())
                    aNode.put("estimatedTimeOfArrival", dateFormat.format(pc.getEstimatedTimeOfArrival().get()));
                if (pc.getEstimatedTimeOfDeparture().isPresent())
                    aNode.put("estimatedTimeOfDeparture", dateFormat.format(pc.getEstimatedTimeOfDeparture().get()));
                if (pc.getRestriction().isPresent())
                    aNode.put("restriction", pc.getRestriction().get());

                aArray.add(aNode);
            }

            root.put("laterCalls", aArray);


        }


        return root.toJSONString();
    }


    /**
     * Writes journey details in the nesting parseCurrentVehicleJourneyDetails reads. Contractor,
     * line and direction of line are not written, and the parser does not read them either.
     */
    public String fromCurrentVehicleJourneyDetails(CurrentVehicleJourneyDetails cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject root = new JSONObject();

        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getEventTimestamp())));
        root.put("traceId", cdd.getTraceId());
        root.put("operatingDayDate", dateFormat.format(new Date(cdd.getOperatingDayDate())));
        root.put("vehicleJourneyRef", cdd.getVehicleJourneyRef());
        root.put("journeyNumber", cdd.getJourneyNumber());
        root.put("journeyPatternRef", cdd.getJourneyPatternRef());
        if (cdd.getTimedJourneyPatternRef().isPresent())
            root.put("timedJourneyPatternRef", cdd.getTimedJourneyPatternRef().get());
        root.put("transportModeCode", cdd.getTransportModeCode());


        JSONObject transportAuthority = new JSONObject();
        transportAuthority.put("ref", cdd.getTransportAuthority().getRef());
        transportAuthority.put("code", cdd.getTransportAuthority().getCode());
        transportAuthority.put("name", cdd.getTransportAuthority().getName());
        transportAuthority.put("number", cdd.getTransportAuthority().getNumber());
        root.put("transportAuthority", transportAuthority);

        root.put("plannedStartDateTime", dateFormat.format(new Date(cdd.getPlannedStartDateTime())));
        root.put("plannedEndDateTime", dateFormat.format(new Date(cdd.getPlannedEndDateTime())));

        JSONObject origin = new JSONObject();

        if (cdd.getOrigin().getName().isPresent())
            origin.put("name", cdd.getOrigin().getName().get());
        if (cdd.getOrigin().getShortName().isPresent())
            origin.put("shortName", cdd.getOrigin().getShortName().get());
        root.put("origin", origin);


        JSONArray aArray = new JSONArray();
        for (Call call : cdd.getCalls()) {

            JSONObject aNode = new JSONObject();

            aNode.put("sequenceNumber", call.getSequenceNumber());

            JSONObject journeyPatternPoint = new JSONObject();
            journeyPatternPoint.put("ref", call.getJourneyPatternPoint().getRef());
            journeyPatternPoint.put("isTimingPoint", call.getJourneyPatternPoint().isIsTimingPoint());

            aNode.put("journeyPatternPoint", journeyPatternPoint);

            // Only ref and name are written for the stop area. A shortName held by the entity is
            // not written, so it parses back as empty.
            if (call.getStopArea().isPresent()) {
                JSONObject stopArea = new JSONObject();
                stopArea.put("ref", call.getStopArea().get().getRef());
                stopArea.put("name", call.getStopArea().get().getName());
                aNode.put("stopArea", stopArea);
            }

            JSONObject arrival = new JSONObject();
            arrival.put("latestDateTime", dateFormat.format(new Date(call.getArrival_latestDateTime())));
            arrival.put("arrivalType", call.getArrival_arrivalType());

            JSONObject departure = new JSONObject();
            departure.put("earliestDateTime", dateFormat.format(new Date(call.getDeparture_earliestDateTime())));
            departure.put("departureType", call.getDeparture_departureType());

            aNode.put("arrival", arrival);
            aNode.put("departure", departure);

            // isCancelledCall is written only when present, so an unknown cancellation state
            // round-trips as empty rather than false.
            if (call.getIsCancelledCall().isPresent())
                aNode.put("isCancelledCall", call.getIsCancelledCall().get());


            aArray.add(aNode);

        }

        root.put("calls", aArray);


        return root.toJSONString();
    }

    /**
     * Writes expiryDateTime, the three optional fields when present, and situationMessages. The
     * array is written even when empty, which the parser needs because it requires that key.
     */
    public String fromDeviationInformation(DeviationInformation cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject root = new JSONObject();

        root.put("expiryDateTime", dateFormat.format(new Date(cdd.getExpiryDateTime())));
        if (cdd.getHeading().isPresent())
            root.put("heading", cdd.getHeading().get());
        if (cdd.getDisplayDurationSeconds().isPresent())
            root.put("displayDurationSeconds", cdd.getDisplayDurationSeconds().get());
        if (cdd.getMessage().isPresent())
            root.put("message", cdd.getMessage().get());

        JSONArray aArray = new JSONArray();

        for (SituationMessage situationMessage : cdd.getMessages()) {
            JSONObject aNode = new JSONObject();
            aNode.put("heading", situationMessage.getHeading());
            aNode.put("body", situationMessage.getBody());

            aArray.add(aNode);
        }

        root.put("situationMessages", aArray);

        return root.toJSONString();
    }

    /**
     * Writes the totals and the per-category array; main feeds this output back into
     * parseAPCSensor.
     */
    public String fromAPCSensor(APCSensor cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject root = new JSONObject();

        root.put("atDateTime", dateFormat.format(new Date(cdd.getAtDateTime())));
        root.put("traceId", cdd.getTraceId());
        root.put("doorRef", cdd.getDoorRef());
        root.put("alightingCount", cdd.getAlightingCount());
        root.put("boardingCount", cdd.getBoardingCount());
        root.put("messageNumber", cdd.getMessageNumber());

        JSONArray aArray = new JSONArray();
        for (CategoryActivity categoryActivity : cdd.getCategoryActivities()) {
            JSONObject aNode = new JSONObject();
            aNode.put("categoryRef", categoryActivity.getCategoryRef());
            aNode.put("alightingCount", categoryActivity.getAlightingCount());
            aNode.put("boardingCount", categoryActivity.getBoardingCount());

            aArray.add(aNode);
        }

        root.put("categoryActivities", aArray);

        return root.toJSONString();
    }

    /**
     * Writes the three timestamps, ref and the audio list. encoding, content and contentURL are
     * left out when absent.
     */
    public String fromEIAudio(EIAudio cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject root = new JSONObject();

        root.put("eventDateTime", dateFormat.format(new Date(cdd.getEventDateTime())));
        root.put("expiryDateTime", dateFormat.format(new Date(cdd.getExpiryDateTime())));
        root.put("preferredStartDateTime", dateFormat.format(new Date(cdd.getPreferredStartDateTime())));
        root.put("ref", cdd.getRef());

        JSONArray aArray = new JSONArray();
        for (AudioInfo audioInfo : cdd.getAudio()) {

            JSONObject aNode = new JSONObject();

            if (audioInfo.getEncoding().isPresent())
                aNode.put("encoding", audioInfo.getEncoding().get());
            if (audioInfo.getContent().isPresent())
                aNode.put("content", audioInfo.getContent().get());
            if (audioInfo.getContentURL().isPresent())
                aNode.put("contentURL", audioInfo.getContentURL().get());

            // The value from getOutput goes under speaker, the key parseEIAudio reads into the
            // same constructor position.
            aNode.put("speaker", audioInfo.getOutput());
            aNode.put("volume", audioInfo.getVolume());


            aArray.add(aNode);

        }

        root.put("audio", aArray);

        return root.toJSONString();
    }

    /**
     * Writes output and audio_file, with no timestamp.
     */
    public String fromPlayAudio(InternalPlayAudio cdd) {
        JSONObject root = new JSONObject();

        root.put("output", cdd.getOutput());
        root.put("audio_file", cdd.getAudioFile());

        return root.toJSONString();
    }


    /**
     * Writes only video_file.
     */
    public String fromPlayVideo(InternalPlayVideo cdd) {
        JSONObject root = new JSONObject();

        root.put("video_file", cdd.getVideoFile());

        return root.toJSONString();
    }

    /**
     * Writes the zone name and timestamp under the keys parseLastVisitedManueverZone reads.
     */
    public String fromLastVisitedManueverZone(InternalLastVisitedManueverZone cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("zone", cdd.getName());
        root.put("atDateTime", dateFormat.format(new Date(cdd.getTimeStamp())));

        return root.toJSONString();
    }

    /**
     * Uses the same layout as the zone writers, but the name goes under quay.
     */
    public String fromLeftQuay(InternalLeftQuay cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("quay", cdd.getName());
        root.put("atDateTime", dateFormat.format(new Date(cdd.getTimeStamp())));

        return root.toJSONString();
    }


    /**
     * Uses the same layout as fromLastVisitedManueverZone.
     */
    public String fromLastVisitedPassengerZone(InternalLastVisitedPassengerZone cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("zone", cdd.getName());
        root.put("atDateTime", dateFormat.format(new Date(cdd.getTimeStamp())));

        return root.toJSONString();
    }

    /**
     * Writes one object per map entry, in the map's iteration order, rebuilding the array
     * parseCurrentConnection reads.
     */
    public String fromCurrentConnection(InternalCurrentConnection cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        for (String connection : cdd.getConnections().keySet()) {
            JSONObject obj = new JSONObject();
            obj.put("name", connection);
            // Position 0 must hold a Long of epoch milliseconds, as parseCurrentConnection stores
            // it; any other type there throws ClassCastException.
            obj.put("atDateTime", dateFormat.format(new Date((Long) cdd.getConnections().get(connection).get(0))));
            // A two-element list supplies publicname. Any other size writes JSON null, which the
            // parser treats as absent.
            if (cdd.getConnections().get(connection).size() == 2)
                obj.put("publicname", (String) cdd.getConnections().get(connection).get(1));
            else
                obj.put("publicname", null);

            array.add(obj);
        }

        root.put("connections", array);

        return root.toJSONString();
    }

    /**
     * Writes the trase warning. internalId and currentVehicleJourney appear only when present.
     * lines is written in every case, as an array of objects each holding one line, and the parser
     * requires it.
     */
    public String fromWarningTrase(InternalWarningTrase cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getTimestamp())));
        root.put("latitude", cdd.getLatitude());
        root.put("longitude", cdd.getLongitude());
        root.put("name", cdd.getName());
        root.put("mmsi", cdd.getMmsi());
        root.put("traceId", cdd.getTraceId());
        root.put("trase", cdd.getTrase());
        if (cdd.getInternalId().isPresent())
            root.put("internalId", cdd.getInternalId().get());
        if (cdd.getCurrentVehicleJourney().isPresent())
            root.put("currentVehicleJourney", cdd.getCurrentVehicleJourney().get());

        JSONArray array = new JSONArray();
        for (String line : cdd.getLines()) {
            JSONObject obj = new JSONObject();
            obj.put("line", line);

            array.add(obj);

        }
        root.put("lines", array);

        return root.toJSONString();
    }

    /**
     * Writes the same keys as fromWarningTrase except internalId and lines.
     */
    public String fromWarningDangerZone(InternalWarningDangerZone cdd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("eventTimestamp", dateFormat.format(new Date(cdd.getTimestamp())));
        root.put("latitude", cdd.getLatitude());
        root.put("longitude", cdd.getLongitude());
        root.put("name", cdd.getName());
        root.put("mmsi", cdd.getMmsi());
        root.put("traceId", cdd.getTraceId());
        root.put("trase", cdd.getTrase());

        if (cdd.getCurrentVehicleJourney().isPresent())
            root.put("currentVehicleJourney", cdd.getCurrentVehicleJourney().get());

        return root.toJSONString();
    }

    /**
     * Writes the start and end under fromDateTime and toDateTime, both to whole seconds.
     */
    public String fromSilencePA(InternalSilencePA state) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("fromDateTime", dateFormat.format(new Date(state.getFrom())));
        root.put("toDateTime", dateFormat.format(new Date(state.getTo())));
        return root.toJSONString();
    }

    /**
     * Writes the fix under the keys parseLocation reads, with the heading under trackDegreeTrue.
     */
    public String fromLocation(Location location) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject root = new JSONObject();
        root.put("latitudeDegree", location.getLatitude());
        root.put("longitudeDegree", location.getLongitude());
        root.put("altitude", location.getAltitude());
        root.put("fixDateTime", dateFormat.format(new Date(location.getFixDateTime())));
        root.put("speedOverGround", location.getSpeedOverGround());
        root.put("trackDegreeTrue", location.getHeading());
        root.put("signalQuality", location.getSignalQuality());
        root.put("numberOfSatellites", location.getNumberOfSatellites());
        root.put("hdop", location.gethDop());

        return root.toJSONString();
    }


}
