/*
 * Checks MsgParser's JSON writers and readers for each message type listed. Each check serialises
 * an entity, parses it back and serialises the copy again, then compares the two JSON texts as
 * parsed trees. A malformed or incomplete message is expected to give null, and the output of main
 * is captured from System.out and parsed back.
 */
package com.belvera.mqtt;

import com.belvera.mqtt.entities.*;
import com.belvera.mqtt.objects.*;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JSON codec: every message type survives fromX, parseX, fromX unchanged, a message that does
 * not parse gives null, and MsgParser.main prints a sensor message that parses back.
 */
class MsgParserTest {

    /**
     * The singleton used for every write and read below.
     */
    private static final MsgParser P = MsgParser.getInstance();
    // Whole seconds, because the writers drop milliseconds.
    private static final long T = 1577836800000L;

    /**
     * Returns an Executable instead of asserting at once, so assertAll runs every type and reports
     * all failures together.
     */
    private static <E> Executable roundTrip(E entity, Function<E, String> from, Function<String, E> parse) {
        return () -> {
            // The entities themselves are never compared, so they need no equals; the second
            // serialisation of the parsed copy takes the place of that comparison.
            String json = from.apply(entity);
            E back = parse.apply(json);
            assertNotNull(back, json);
            // json-simple objects compare as maps, so comparing parsed trees ignores key order and
            // whitespace in the text.
            JSONParser parser = new JSONParser();
            // The JSON is the failure message, so a failure shows which type broke.
            assertEquals(parser.parse(json), parser.parse(from.apply(back)), json);
        };
    }

    @Test
    void everyMessageTypeRoundTrips() {
        Door door = new Door();
        door.setTimestamp(T);
        door.setOpen(true);
        // The list mixes a number and a string, so the connection values must survive as untyped
        // JSON arrays.
        HashMap<String, ArrayList<Object>> connections = new HashMap<>();
        connections.put("Nesoddtangen", new ArrayList<>(List.of(T, "B10")));
        HashMap<String, String> arriving = new HashMap<>();
        arriving.put("no", "Vi ankommer");
        arriving.put("en", "Arriving");
        // One call has a present optional and one has Optional.empty(), so both forms must be
        // written and read back alike.
        LinkedList<EstimatedCall> etas = new LinkedList<>(List.of(new EstimatedCall(T, "NSR:Quay:1", "Oslo", Optional.of(1)),
                new EstimatedCall(T + 60000, "NSR:Quay:2", "Nesodden", Optional.empty())));
        Call call = new Call(1, new JourneyPatternPoint("JPP:1", true, Optional.empty(), Optional.empty()),
                Optional.of(new StopArea("SA:1", "Aker brygge", Optional.empty())), T, "normal", T + 60000, "normal", Optional.of(false));
        Optional<ArrayList<LaterCall>> later = Optional.of(new ArrayList<>(List.of(
                new LaterCall(3, "P:3", Optional.empty(), Optional.of(T + 120000), Optional.of(T + 180000)))));

        // Several entities get null or Optional.empty() arguments, so absent fields must also
        // serialise the same way before and after parsing.
        assertAll(
                roundTrip(new Location(59.91, 10.75, 12.5, 8.2, 271.3, 4, 9, 0.9, T), P::fromLocation, P::parseLocation),
                roundTrip(door, P::fromDoor, P::parseDoor),
                roundTrip(new CurrentDestinationDisplay("Nesoddtangen"), P::fromCurrentDestinationDisplay, P::parseCurrentDestinationDisplay),
                roundTrip(new InternalCurrentConnection(connections), P::fromCurrentConnection, P::parseCurrentConnection),
                roundTrip(new InternalLastVisitedManueverZone("M1", T), P::fromLastVisitedManueverZone, P::parseLastVisitedManueverZone),
                roundTrip(new InternalLastVisitedPassengerZone("P1", T), P::fromLastVisitedPassengerZone, P::parseLastVisitedPassengerZone),
                roundTrip(new InternalSilencePA(T, T + 60000), P::fromSilencePA, P::parseSilencePA),
                roundTrip(new InternalPlayAudio(2, "a.mp3"), P::fromPlayAudio, P::parsePlayAudio),
                roundTrip(new InternalPlayVideo("v.mp4"), P::fromPlayVideo, P::parsePlayVideo),
                roundTrip(new InternalLeftQuay("Q1", T), P::fromLeftQuay, P::parseLeftQuay),
                roundTrip(new WeatherAtLocation("Aton", "Oslofjorden", 5.5, 180.0, 9.1, null, T, 59.5, 10.5), P::fromWeatherAtLocation, P::parseWeatherAtLocation),
                roundTrip(new Notification(T, "HIGH", "Subject", "Content"), P::fromNotification, P::parseNotification),
                roundTrip(new SignOn(T, "V1", "VJ1", null), P::fromSignOn, P::parseSignOn),
                roundTrip(new SignOff(T, "V1", "VJ1", "B1"), P::fromSignOff, P::parseSignOff),
                roundTrip(new InternalVesselStatic("Ferja", "user", 257000000, 9000000, 10, 20, 5, 6), P::fromVesselStatic, P::parseVesselStatic),
                roundTrip(new AssignmentAttempt(T, "veh", "blk", "1.0", "type", "code"), P::fromAssignmentAttempts, P::parseAssignmentAttempts),
                roundTrip(new AssignmentAttemptRejection(T, "blk", "REJECTED", "err"), P::fromAssignmentAttemptRejection, P::parseAssignmentAttemptRejection),
                roundTrip(new ExternalTripMeta(T, "VJ1", 3, 120, Optional.of(10), Optional.empty(), Optional.of(4), Optional.empty()), P::fromExternalTripMeta, P::parseExternalTripMeta),
                roundTrip(new DPIArriving(T, arriving), P::fromDPIArriving, P::parseDPIArriving),
                roundTrip(new EIAudio(T, T + 1000, T + 2000, "ref", new ArrayList<>(List.of(new AudioInfo(Optional.of("MP3"), Optional.of("AAAA"), Optional.empty(), "DRIVER", 0.5)))), P::fromEIAudio, P::parseEIAudio),
                roundTrip(new DPIETA(T, etas), P::fromDPIETA, P::parseDPIETA),
                roundTrip(new DPIJourney("J1", "JR1", "R1", "Route", "L1", "Line", "B10", T, new LinkedList<>(List.of(new StopPlace("NSR:1", "Oslo", 59.9, 10.7)))), P::fromDPIJourney, P::parseDPIJourney),
                roundTrip(new CurrentVehicleJourneyDetails(T, T, T + 3600000, T + 7200000, "trace", "VJ1", "12", "JP1", "water", Optional.of("TJP1"),
                        new TransportAuthority("TA", "C", "Name", "1"), Optional.empty(), new Place(Optional.of("Oslo"), Optional.empty()), Optional.empty(), Optional.empty(),
                        new ArrayList<>(List.of(call))), P::fromCurrentVehicleJourneyDetails, P::parseCurrentVehicleJourneyDetails),
                roundTrip(new CurrentVehicleJourneyExpectedCall(T, "trace", "VJ1", "P:2", T, 2, 30, true, Optional.of(T), Optional.empty(), Optional.of(T + 60000),
                        Optional.of(new PreviousCall(1, "P:1", Optional.of("none"), Optional.of(T - 60000), Optional.empty())), later),
                        P::fromCurrentVehicleJourneyExpectedCall, P::parseCurrentVehicleJourneyExpectedCall),
                roundTrip(new DPINextStop(T, "NSR:1", 2), P::fromDPINextStop, P::parseDPINextStop),
                roundTrip(new DPIPA(T, "ref", new ArrayList<>(List.of(new PAContent("audio", Optional.of(10), Optional.of("x.mp3"))))), P::fromDPIPA, P::parseDPIPA),
                roundTrip(new ExternalDisplay(T, "trace", Optional.of("B10"), "Oslo", Optional.empty()), P::fromExternalDisplay, P::parseExternalDisplay),
                roundTrip(new DeviationInformation(T, Optional.of("Heading"), Optional.empty(), Optional.of(30), new ArrayList<>(List.of(new SituationMessage("h", "b")))),
                        P::fromDeviationInformation, P::parseDeviationInformation),
                roundTrip(new InternalWarningTrase(T, "T1", 59.9, 10.7, "name", "trace", 257000000, Optional.of("id"), new ArrayList<>(List.of("L1", "L2")), Optional.empty()),
                        P::fromWarningTrase, P::parseInternalWarningTrase),
                roundTrip(new InternalWarningDangerZone(T, "T1", 59.9, 10.7, "name", "trace", 257000000, Optional.of("VJ1")), P::fromWarningDangerZone, P::parseInternalWarningDangerZone),
                roundTrip(new APCSensor("trace", "door", 1, 2, 5L, T, new ArrayList<>(List.of(new CategoryActivity("ADULT", 1, 2)))), P::fromAPCSensor, P::parseAPCSensor)
        );
    }

    @Test
    void messageThatFailsToParseGivesNull() {
        // The first text is cut off mid-object and is not valid JSON. The second is valid JSON but
        // lacks fields that the round trip gives WeatherAtLocation. Both must yield null.
        assertAll(
                () -> assertNull(P.parseDoor("{\"doorOpen\":true,")),
                () -> assertNull(P.parseWeatherAtLocation("{\"aton_name\":\"a\",\"area_name\":\"b\",\"average_wind_speed\":5,\"atDateTime\":\"2020-01-01T00:00:00Z\"}"))
        );
    }

    @Test
    void mainPrintsSensorMessageThatParsesBack() {
        // The real System.out is restored in finally, so an exception in main does not leave later
        // output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, plus the same charset used for decoding below, puts everything main prints
        // into the buffer intact.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            MsgParser.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // One line: the JSON. A failed parse in main would print a second line.
        String[] lines = buffer.toString(StandardCharsets.UTF_8).trim().split("\\R");
        assertEquals(1, lines.length, String.join("\n", lines));
        // The printed line must parse as an APCSensor carrying the door reference and first
        // boarding count that main puts in.
        APCSensor sensor = P.parseAPCSensor(lines[0]);
        assertNotNull(sensor);
        assertEquals("doorRef", sensor.getDoorRef());
        assertEquals(17, sensor.getCategoryActivities().get(0).getBoardingCount());
    }
}
