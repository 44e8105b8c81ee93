package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tomorrow's trips: "I morgen" in the main window shows them with their stops and cancelled state,
 * and "Innstill valgte" cancels the selected ones for tomorrow with the chosen reason.
 */
class TomorrowsTripsTest {

    @BeforeAll
    static void start() throws Exception {
        // setUp prepares the server before trip can read from it.
        ClientTestSupport.setUp();
        // Trip 3 of tomorrow is cancelled when the client starts
        trip("7-1-10-3-0").put("is_cancelled", true);
        // main comes after the change, so the client's first read of tomorrow already includes the
        // cancellation.
        StartRouteTrafficVesselClient.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> button("I morgen").doClick());
        // The rows appear only after the list has been read, so the test polls with a limit of 10.
        ClientTestSupport.await(() -> rows().size() == 3, 10);
    }

    @Test
    void showsTomorrowsTripsWithStopsAndCancelledState() throws Exception {
        List<TripPanel> rows = rows();
        // Rows follow trip order 1, 2, 3; the third segment of each identifier is the direction.
        assertEquals(List.of("7#1#0#10#1#Fjordlinja", "7#1#1#10#2#Fjordlinja", "7#1#0#10#3#Fjordlinja"),
                rows.stream().map(TripPanel::getIdentifier).collect(Collectors.toList()));
        assertEquals(List.of("Sorholm", "Holmvik", "Nordvik"),
                rows.get(1).getTrip().getTripStops().stream().map(TripStopInformation::getAreaName).collect(Collectors.toList()));
        // The row cancelled at start is struck through; the loop below checks each row against the
        // server's flag.
        assertTrue(struck(rows.get(2)));
        String[] ids = {"7-1-10-1-0", "7-1-10-2-1", "7-1-10-3-0"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(trip(ids[i]).get("is_cancelled"), struck(rows.get(i)), ids[i]);
        }
    }

    @Test
    void cancelsTheSelectedTripsForTomorrowWithTheReason() throws Exception {
        // Nothing selected: nothing is sent and no wait frame shows
        SwingUtilities.invokeAndWait(() -> button("Innstill valgte").doClick());
        // With nothing selected, pressing the button shows no wait frame.
        assertFalse(WaitFrame.getInstance().isShowing());

        // Trip 3 selected, then all, then trip 3 deselected: its row gets its stripe colour back
        TripPanel third = rows().get(2);
        // Click selects trip 3, Velg alle selects all three, and a second click deselects trip 3,
        // leaving trips 1 and 2 selected.
        SwingUtilities.invokeAndWait(() -> {
            click(third);
            button("Velg alle").doClick();
            click(third);
        });
        // Gray is the deselected third row's stripe colour, not the selection colour.
        assertEquals(Color.GRAY, third.getBackground());

        SwingUtilities.invokeAndWait(() -> {
            // The reason is chosen in the first combo box beside the tomorrow panel before the
            // cancel is sent.
            ClientTestSupport.find(TripPanelTomorrow.getInstance().getParent(), JComboBox.class).get(0).setSelectedItem("Teknisk feil");
            button("Innstill valgte").doClick();
        });
        // The cancel request runs in the background, so the test polls for the last selected trip
        // to change.
        ClientTestSupport.await(() -> Boolean.TRUE.equals(trip("7-1-10-2-1").get("is_cancelled")), 10);
        for (String id : new String[] {"7-1-10-1-0", "7-1-10-2-1"}) {
            assertEquals(true, trip(id).get("is_cancelled"));
            // The chosen "Teknisk feil" is stored on the server as reason code "2".
            assertEquals("2", trip(id).get("cancelled_reason"));
            // The canceller is stored as this vessel's MMSI, a long.
            assertEquals(Long.parseLong(ClientTestSupport.MMSI), trip(id).get("cancelled_by"));
        }
        // Trip 3 was cancelled at start but not selected, so it gets no reason.
        assertNull(trip("7-1-10-3-0").get("cancelled_reason"));
        // Reading tomorrow's trips again shows them cancelled
        ClientTestSupport.await(() -> rows().size() == 3 && struck(rows().get(0)) && struck(rows().get(1)), 10);
    }

    private static JSONObject trip(String id) {
        try {
            // Looks up tomorrow's trip by service and id; the date is passed in ISO form, for
            // example 2025-03-15 style, as LocalDate.toString gives it. Checked exceptions are
            // wrapped for use in lambdas.
            return ClientTestSupport.server().getTrip(ClientTestSupport.SERVICE, id, LocalDate.now().plusDays(1).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<TripPanel> rows() {
        return ClientTestSupport.find(TripPanelTomorrow.getInstance(), TripPanel.class);
    }

    private static boolean struck(TripPanel row) {
        // The constant is on the left, so a font without the attribute gives false.
        return TextAttribute.STRIKETHROUGH_ON.equals(row.getFontOfPanel().getAttributes().get(TextAttribute.STRIKETHROUGH));
    }

    private static void click(TripPanel row) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            // Uses the constructor without a button argument. The events go straight to the row
            // and must be sent on the Swing thread, as the callers do.
            row.dispatchEvent(new MouseEvent(row, id, System.currentTimeMillis(), 0, 5, 5, 1, false));
        }
    }

    private static JButton button(String text) {
        // Takes the first button with that text, whether or not it is showing; get throws if there
        // is none.
        return ClientTestSupport.find(ShiplogRouteTrafficVesselClientUI.getInstance(), JButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
    }
}
