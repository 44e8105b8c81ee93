/*
 * Tests the deviation window, whose lists are indexed in layout order as its tabs: 0 arrival
 * delays, 1 early departures, 2 non-run trips, 3 speed and route deviations, 4 stretches. Each
 * test opens the window through open(), which makes it read the deviations again, and picks a row
 * by its rendered text. It then types into the window's first text field, presses a button and
 * checks the server's JSON for yesterday's trips. Reads and edits of server data are made under
 * the server object's lock. A reopened window should no longer list answered items.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import no.callalia.shiplog.routetraffic.vesselclient.entities.NonRunTrip;

/**
 * The deviation window opened with the main window's "Avvik" button, against the stand-in's data:
 * yesterday's finished trip 7-1-10-3-0 (7 minutes late at Sorholm, 3 minutes early from Holmvik),
 * yesterday's non-run trip 7-1-10-5-0 and the vessel's speed and connection deviations. A failed send
 * would block on its error dialog, hence the timeout.
 */
@Timeout(60)
class DelayFrameTest {

    /**
     * ISO yyyy-MM-dd, the same form todaysTrip passes for today.
     */
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    @BeforeAll
    static void start() throws Exception {
        // Crew counting is turned on; countsAreRegisteredAfterwards checks crew values.
        ClientTestSupport.setUp("crewcount", "true");
        StartRouteTrafficVesselClient.main(new String[0]);
    }

    @Test
    void delayAndEarlyDepartureGetReasonsAndStretchAComment() throws Exception {
        open();
        select(0, "Sorholm: ankomst 08:52, 7 min forsinket");
        send("Sterk vind", "Send årsak");
        select(1, "Holmvik: avgang 08:22, 3 min for tidlig");
        send("Ferdig lastet", "Send årsak");
        select(4, "strekning Nordvik - Holmvik");
        send("Mye trafikk", "Kommentar");

        // The stops run Nordvik, Holmvik, Sorholm, so the Sorholm delay lands on index 2. The
        // Holmvik early departure and the Nordvik - Holmvik stretch comment both land on index 1,
        // the stretch's end stop.
        JSONArray stops = (JSONArray) yesterdaysTrip("7-1-10-3-0").get("stops");
        assertEquals("Sterk vind", ((JSONObject) stops.get(2)).get("arrival_delay_reason"));
        assertEquals("Ferdig lastet", ((JSONObject) stops.get(1)).get("early_departure_reason"));
        assertEquals("Mye trafikk", ((JSONObject) stops.get(1)).get("stretch_comment"));
        // Answered ones are not listed on the next update.
        open();
        assertEquals(List.of(), rows(0));
        assertEquals(List.of(), rows(1));
    }

    @Test
    void nonRunTripIsReportedOrCancelled() throws Exception {
        // The JSONObject copy constructor is shallow, so the copy under id 7-1-10-6-0 shares its
        // stops with the original. It is added to the server's trips under the lock.
        JSONObject copy = new JSONObject(yesterdaysTrip("7-1-10-5-0"));
        copy.put("id", "7-1-10-6-0");
        synchronized (ClientTestSupport.server()) {
            ((JSONArray) ClientTestSupport.server().getData().get("trips")).add(copy);
        }
        open();
        // The first non-run trip gets a reason; the second is cancelled with "Innstill".
        select(2, nonRun("7-1-10-5-0"));
        send("Mannskapsmangel", "Send årsak");
        select(2, nonRun("7-1-10-6-0"));
        send("Tekniske problemer", "Innstill");

        synchronized (ClientTestSupport.server()) {
            assertEquals("Mannskapsmangel", yesterdaysTrip("7-1-10-5-0").get("non_run_reason"));
            // copy is the server's own entry, so its fields show what the server stored.
            assertEquals(true, copy.get("is_cancelled"));
            assertEquals("Tekniske problemer", copy.get("cancelled_reason"));
        }
        open();
        assertFalse(list(2).stream().anyMatch(nonRun("7-1-10-5-0").or(nonRun("7-1-10-6-0"))));
    }

    @Test
    void speedAndConnectionDeviationsAreAnswered() throws Exception {
        open();
        // Only the vessel's own messages
        assertEquals(2, rows(3).size());
        select(3, "Fartsavvik Nordvik: 14.2 knop (tillatt 10.0)");
        send("Motvind", "Send årsak");
        select(3, "Traséavvik Nordvik - Sorholm");
        send("Unngikk fritidsbåt", "Send årsak");

        List<Object> reasons = new ArrayList<>();
        synchronized (ClientTestSupport.server()) {
            for (Object m : (JSONArray) ClientTestSupport.server().getData().get("deviations")) {
                reasons.add(((JSONObject) m).get("Reason"));
            }
        }
        assertEquals(Arrays.asList("Motvind", "Unngikk fritidsbåt", null), reasons);
        open();
        assertEquals(List.of(), rows(3));
    }

    /**
     * Two stops in a row; the second has no crew value and must not show or save the first one's.
     * The trip's long-wait reason holds an ampersand, which the update carries back as it is.
     */
    @Test
    void countsAreRegisteredAfterwards() throws Exception {
        synchronized (ClientTestSupport.server()) {
            yesterdaysTrip("7-1-10-3-0").put("long_wait_reason", "Storm & vind");
        }
        open();
        PassengerSizePostFrame post = PassengerSizePostFrame.getInstance();
        select(4, "strekning Nordvik - Holmvik");
        click(DelayFrame.getInstance(), "Registrer");
        assertTrue(post.isShowing());
        // Taken once and reused, because the same registration window instance is opened for both
        // stretches.
        List<JLabel> fields = fields(post);
        // Keypad input 4, 0 fills the passenger field with 40. The synthetic press on field 1
        // moves input to the crew field, where 3 is then typed.
        type(post, "4", "0");
        SwingUtilities.invokeAndWait(() -> fields.get(1).dispatchEvent(new MouseEvent(fields.get(1), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        type(post, "3", "Bekreft");
        assertFalse(post.isShowing());

        select(4, "strekning Holmvik - Sorholm");
        click(DelayFrame.getInstance(), "Registrer");
        // The second stretch's crew field starts empty, not with the first stretch's 3.
        assertEquals("", fields.get(1).getText());
        type(post, "2", "5");
        // The highlighted field is the one typed into.
        assertEquals("25", fields.stream().filter(l -> ((LineBorder) l.getBorder()).getLineColor().equals(StartRouteTrafficVesselClient.SELECTION_COLOR))
                .findFirst().get().getText());
        type(post, "Bekreft");

        JSONArray stops = (JSONArray) yesterdaysTrip("7-1-10-3-0").get("stops");
        // JSON numbers are read back as Long, so 25 is compared as Long.valueOf(25).
        ClientTestSupport.await(() -> Long.valueOf(25).equals(((JSONObject) stops.get(2)).get("passengers")), 20);
        assertEquals(List.of(40L, 3L), List.of(((JSONObject) stops.get(1)).get("passengers"), ((JSONObject) stops.get(1)).get("crew")));
        // The crew key is missing rather than carried over from the first stretch.
        assertNull(((JSONObject) stops.get(2)).get("crew"));
        assertEquals("Storm & vind", yesterdaysTrip("7-1-10-3-0").get("long_wait_reason"));
        assertTrue(rows(4).stream().anyMatch(r -> r.endsWith("strekning Nordvik - Holmvik: passasjerer 40, mannskap 3")));
        assertTrue(rows(4).stream().anyMatch(r -> r.endsWith("strekning Holmvik - Sorholm: passasjerer 25, mannskap -")));
    }

    private static JSONObject yesterdaysTrip(String id) throws Exception {
        return ClientTestSupport.server().getTrip(ClientTestSupport.SERVICE, id, YESTERDAY);
    }

    /**
     * Closes the window if it is open and opens it with the main window's button, which reads the
     * deviations again.
     */
    private static void open() throws Exception {
        // Hidden first, so the click on "Avvik" opens the window again and it rereads the
        // deviations.
        SwingUtilities.invokeAndWait(() -> DelayFrame.getInstance().setVisible(false));
        click(ShiplogRouteTrafficVesselClientUI.getInstance(), "Avvik");
        assertTrue(DelayFrame.getInstance().isShowing());
    }

    @SuppressWarnings("unchecked")
    private static JList<Object> jList(int tab) {
        // The JList's index in layout order is used as the tab index.
        return ClientTestSupport.find(DelayFrame.getInstance(), JList.class).get(tab);
    }

    private static List<Object> list(int tab) {
        List<Object> items = new ArrayList<>();
        // Reads the model off the Swing thread, looking up the JList again on each step.
        for (int i = 0; i < jList(tab).getModel().getSize(); i++) {
            items.add(jList(tab).getModel().getElementAt(i));
        }
        return items;
    }

    /**
     * The rows of the tab's list as the window shows them, drawn on the Swing thread, which shares
     * the list's renderer.
     */
    static List<String> rows(int tab) throws Exception {
        JList<Object> list = jList(tab);
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Object o : list(tab)) {
                // Renders each item with index 0, not selected and without focus; the label text
                // is what the row displays.
                rows.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, o, 0, false, false)).getText());
            }
        });
        return rows;
    }

    private static void select(int tab, String row) throws Exception {
        List<String> rows = rows(tab);
        // Items and rendered rows share their order, so an item's index in list(tab) finds its
        // text, which only has to contain the given part.
        select(tab, o -> rows.get(list(tab).indexOf(o)).contains(row));
    }

    /**
     * Yesterday's non-run trip with the id.
     */
    private static Predicate<Object> nonRun(String id) {
        // The date check tells yesterday's trip from another trip with the same id.
        return o -> ((NonRunTrip) o).getId().equals(id)
                && YESTERDAY.equals(new SimpleDateFormat("yyyy-MM-dd").format(((NonRunTrip) o).getTripStops().getFirst().getDeparture()));
    }

    private static void select(int tab, Predicate<Object> which) throws Exception {
        Object item = list(tab).stream().filter(which).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            // The tab is selected before the value, and setSelectedValue also scrolls the row into
            // view.
            ClientTestSupport.find(DelayFrame.getInstance(), JTabbedPane.class).get(0).setSelectedIndex(tab);
            jList(tab).setSelectedValue(item, true);
        });
    }

    private static void send(String text, String button) throws Exception {
        // The window's first text field takes the reason or comment for any tab.
        SwingUtilities.invokeAndWait(() -> ClientTestSupport.find(DelayFrame.getInstance(), JTextField.class).get(0).setText(text));
        click(DelayFrame.getInstance(), button);
    }

    private static void click(Container c, String text) throws Exception {
        AbstractButton button = ClientTestSupport.find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * Clicks the buttons with these texts in order, as keypad keys or actions.
     */
    private static void type(Container c, String... keys) throws Exception {
        for (String key : keys) {
            click(c, key);
        }
    }

    /**
     * The count fields (passengers, crew) of the registration window.
     */
    private static List<JLabel> fields(PassengerSizePostFrame post) {
        List<JLabel> fields = new ArrayList<>(ClientTestSupport.find(post, JLabel.class));
        // Only the count fields carry a LineBorder; every other label is dropped.
        fields.removeIf(l -> !(l.getBorder() instanceof LineBorder));
        return fields;
    }
}
