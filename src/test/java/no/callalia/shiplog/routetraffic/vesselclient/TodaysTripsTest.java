/*
 * Drives the running vessel client's main window from JUnit to check today's trip list against the
 * trip server that ClientTestSupport prepares. Each test changes trip JSON on the server while
 * holding the server object's lock, then calls reload, which reads today's trips through
 * ServerConnection and rebuilds the list on the Swing thread. The helpers click, press and key act
 * as the user would, and rows and selection read back the result. All Swing access goes through
 * onEdt. The client is started once and its singletons are shared, so the reset before each test
 * must undo every server and selection change a test makes.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Today's trips in the main window, against the trip-server stand-in: the list and its colours,
 * selection, activation, log-off, templates and auto-selection. The client runs with the extended
 * queue view and with auto log-on for line 10, letter A (the server's template "Morgen").
 */
class TodaysTripsTest {

    // Today's trips of this vessel's list (server ids "admin-run-line-trip-direction")
    private static final String A = "7-1-10-2-1", B = "7-1-10-3-0", C = "7-1-10-4-1", D = "7-1-10-5-0";
    /**
     * Background of a selected row; the rows() maps compare it against each row's background.
     */
    private static final Color SELECTED = StartRouteTrafficVesselClient.SELECTION_COLOR;
    /**
     * File the Ctrl+S action writes. templateNeedsAValidSelection deletes it first, so if it is
     * still absent afterwards, nothing was saved.
     */
    private static final File TEMPLATE = new File(System.getProperty("user.home"), "shiplog/tripactivation/presets/temp.xml");

    @BeforeAll
    static void start() throws Exception {
        ClientTestSupport.setUp("queueextendedview", "true");
        // main runs after setUp so that its first read already sees the prepared server and
        // settings; the arguments are the line and letter used for auto log-on.
        StartRouteTrafficVesselClient.main(new String[] {"10", "A"});
    }

    /**
     * No trip of this vessel's list is taken, nothing is selected.
     */
    @BeforeEach
    void reset() throws Exception {
        set(A, null);
        set(B, null);
        set(C, null);
        set(D, null);
        // The selection is kept in the TripPanelToday singleton and survives reloads, so the set
        // calls above do not clear it; it has to be cleared here.
        edt(() -> TripPanelToday.getInstance().clearSelectedTrips());
    }

    @Test
    void listShowsStatesOfThisAndOtherVessels() throws Exception {
        set(D, "is_cancelled");
        // A cancelled trip alone does not narrow the list: all four rows still show.
        assertEquals(Set.of(A, B, C, D), rows().keySet());
        // The attribute is compared by identity with the STRIKETHROUGH_ON constant.
        assertTrue(onEdt(() -> row(D).getFontOfPanel().getAttributes().get(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON));

        // Active and queued: only those rows, each with its stops after the first
        set(B, "is_active");
        set(C, "is_queued");
        // Once any trip is active or queued, only the active and queued rows remain. Map.equals
        // ignores the order that rows() keeps.
        assertEquals(Map.of(B, TripPanelToday.activeColor, C, TripPanelToday.queueColor), rows());
        // B shows two stop rows and C one, counted as TripItem components beside each row.
        assertEquals(2, stops(B));
        assertEquals(1, stops(C));

        // The other vessel's active and queued trips, then this vessel's list again
        press("Bytt fartøy");
        // The other vessel's trips use run 2 in their ids, so no id can match this vessel's A to
        // D.
        assertEquals(Map.of("7-2-10-21-0", TripPanelToday.activeColor, "7-2-10-22-1", TripPanelToday.queueColor), rows());
        press("Bytt fartøy");
        assertEquals(Map.of(B, TripPanelToday.activeColor, C, TripPanelToday.queueColor), rows());
    }

    @Test
    void unreachableServerShowsErrorViewUntilItAnswers() throws Exception {
        // The URL is kept so that it can be restored; port 1 on localhost gives a server that does
        // not answer.
        String url = ServerConnection.serverURL;
        ServerConnection.serverURL = "localhost:1";
        try {
            reload();
        } finally {
            // Restored in finally, so later reloads and tests reach the server again even if
            // reload throws.
            ServerConnection.serverURL = url;
        }
        // The error view has no trip rows and shows a label containing the no-coverage text.
        assertTrue(rows().isEmpty() && onEdt(() -> texts(TripPanelToday.getInstance()).stream().anyMatch(t -> t.contains("Ingen internettdekning"))));
        reload();
        assertEquals(Set.of(A, B, C, D), rows().keySet());
    }

    /**
     * Queued trips without an active one: a selected row keeps the selection colour through a
     * refresh, select all keeps a row selected before, and a deselected row gets its own colour.
     */
    @Test
    void selectDeselectAndSelectAllSurviveRefresh() throws Exception {
        set(C, "is_queued");
        set(D, "is_queued");
        // Each click toggles the row: the first selects C, the second deselects it, the third
        // selects it again.
        click(C);
        assertEquals(Map.of(C, SELECTED, D, TripPanelToday.queueColor), rows());
        click(C);
        assertEquals(Map.of(C, TripPanelToday.queueColor, D, TripPanelToday.queueColor), rows());
        click(C);
        // Velg alle adds D to the already selected C, and the reload checks that both stay
        // selected.
        press("Velg alle");
        reload();
        assertEquals(Map.of(C, SELECTED, D, SELECTED), rows());
        assertEquals(Set.of(C, D), selection());
        // Deselecting D returns its queue colour and leaves only C in the selection.
        click(D);
        assertEquals(Map.of(C, SELECTED, D, TripPanelToday.queueColor), rows());
        assertEquals(Set.of(C), selection());
    }

    @Test
    void activateSelectedTrips() throws Exception {
        click(A);
        click(B);
        press("Aktiver");
        // await polls until the condition holds or the limit of 10 runs out. The server makes the
        // first selected trip active for this vessel and queues the rest.
        ClientTestSupport.await(() -> is(B, "is_queued"), 10);
        assertTrue(is(A, "is_active") && ClientTestSupport.todaysTrip(A).get("vessel").toString().equals(ClientTestSupport.MMSI));
        ClientTestSupport.await(() -> Map.of(A, TripPanelToday.activeColor, B, TripPanelToday.queueColor).equals(rows()), 10);
        // Activation clears the selection.
        assertTrue(selection().isEmpty());

        // Nothing selected: the request is left out, and the trips stay as they are
        press("Aktiver");
        // The wait frame still reports activation even though nothing was sent.
        ClientTestSupport.await(() -> onEdt(() -> texts(WaitFrame.getInstance())).contains("Tur(er) aktivert"), 10);
        assertTrue(is(A, "is_active") && is(B, "is_queued") && !is(C, "is_queued") && !is(D, "is_queued"));
    }

    @Test
    void logOffSelectedTripsOrCancel() throws Exception {
        set(A, "is_active");
        set(B, "is_queued");
        set(C, "is_queued");
        click(A);
        click(B);
        press("Logg av");
        // Avbryt is tested further down, so this frame must be the one that is showing.
        ResetTripFrame frame = resetTripFrame();
        Point[] centres = onEdt(() -> {
            Point before = new Point(frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2);
            // Bekreft replaces the confirm frame with the wait frame; the frame is checked as no
            // longer displayable, which means it was disposed rather than only hidden.
            button(frame, "Bekreft").doClick();
            WaitFrame wf = WaitFrame.getInstance();
            assertTrue(wf.isShowing() && !frame.isDisplayable());
            return new Point[] {before, new Point(wf.getX() + wf.getWidth() / 2, wf.getY() + wf.getHeight() / 2)};
        });
        // The wait frame opens centred where the confirm frame was.
        assertEquals(centres[0], centres[1]);
        ClientTestSupport.await(() -> is(A, "is_cancelled") && is(B, "is_cancelled"), 10);
        // Log-off stores reason code "4" on the server.
        assertEquals("4", ClientTestSupport.todaysTrip(A).get("cancelled_reason"));
        // With A logged off, the server promotes the queued C to active.
        assertTrue(is(C, "is_active"));
        ClientTestSupport.await(() -> Map.of(C, TripPanelToday.activeColor).equals(rows()), 10);

        // Avbryt clears the selection and logs nothing off
        click(C);
        press("Logg av");
        ResetTripFrame cancel = resetTripFrame();
        // Avbryt closes the frame without any server call, so C stays active and its colour is
        // unchanged.
        edt(() -> button(cancel, "Avbryt").doClick());
        assertTrue(selection().isEmpty());
        assertEquals(Map.of(C, TripPanelToday.activeColor), rows());
        assertTrue(is(C, "is_active"));
    }

    @Test
    void templateNeedsAValidSelection() throws Exception {
        // Deleted so that the assertFalse below proves that no file was written.
        TEMPLATE.delete();
        key(KeyEvent.VK_S);
        // errorTexts also closes the dialog, so the next Ctrl+S finds it closed again.
        assertTrue(onEdt(() -> errorTexts()).contains("Mangler turer"));
        // 06:40 ends at Nordvik, 09:00 starts at Sorholm
        click(A);
        click(C);
        key(KeyEvent.VK_S);
        // A and C don't join up, so the template is refused and not written.
        assertTrue(onEdt(() -> errorTexts()).contains("Ugyldig kombinasjon"));
        assertFalse(TEMPLATE.exists());
    }

    @Test
    void savedTemplateSelectsTheSameTrips() throws Exception {
        click(A);
        click(B);
        key(KeyEvent.VK_S);
        // The saved XML holds the template name "temp" and one trip element per selected trip,
        // each with its tripname.
        Element root = new SAXBuilder().build(TEMPLATE).getRootElement();
        List<String> trips = new ArrayList<>();
        for (Element trip : root.getChildren("trip")) {
            trips.add(trip.getChildText("tripname"));
        }
        assertEquals("temp", root.getChildText("name"));
        assertEquals(2, trips.size());

        // The selection is cleared first, so the selection afterwards comes only from the template
        // built from the saved names.
        edt(() -> {
            TripPanelToday.getInstance().clearSelectedTrips();
            TripPanelToday.getInstance().setTemplate(new MalObject(root.getChildText("name"), trips));
        });
        assertEquals(Set.of(A, B), selection());
        // Unselected rows keep their stripe colours, here gray for C and light gray for D.
        assertEquals(Map.of(A, SELECTED, B, SELECTED, C, Color.GRAY, D, Color.lightGray), rows());
    }

    /**
     * Another service's template for the same line and letter comes first and is passed over.
     */
    @Test
    @SuppressWarnings("unchecked")
    void ctrlASelectsTheTripsOfTheAutoLogOnTemplate() throws Exception {
        // This template names only A's 06:40 trip. If Ctrl+A took it, only A would be selected.
        Object other = JSONValue.parse("{\"service\": \"Kystruta\", \"name\": \"Kveld\", \"linenumber\": \"10\", \"letter\": \"A\", \"trips\": [\"06:40 Sorholm - Nordvik\"]}");
        // The client's threads read the same server data, so it is changed under the server's
        // lock.
        synchronized (ClientTestSupport.server()) {
            ((JSONArray) ClientTestSupport.server().getData().get("templates")).add(0, other);
        }
        key(KeyEvent.VK_A);
        // Three trips are selected, not the single one named by the inserted template, which shows
        // the auto log-on template was used.
        assertEquals(Set.of(A, B, C), selection());
        assertEquals(Map.of(A, SELECTED, B, SELECTED, C, SELECTED, D, Color.lightGray), rows());
    }

    /**
     * Puts today's trip into the state (is_active, is_queued or is_cancelled) for this vessel, or
     * frees it with null, then reads today's trips again as the client's timer does.
     */
    private static void set(String id, String flag) throws Exception {
        // Held while changing the trip so that a read by the client never sees a half-set state.
        synchronized (ClientTestSupport.server()) {
            JSONObject trip = ClientTestSupport.todaysTrip(id);
            for (String f : new String[] {"is_active", "is_queued", "is_cancelled"}) {
                // Only the flag passed in becomes true; null leaves all three false.
                trip.put(f, f.equals(flag));
            }
            // A free trip has no vessel. A taken one gets this vessel's MMSI as a Long.
            trip.put("vessel", flag == null ? null : Long.valueOf(ClientTestSupport.MMSI));
        }
        reload();
    }

    private static void reload() throws Exception {
        // The read result goes into the client's connected flag, as the client's own read would;
        // the list is then rebuilt on the Swing thread.
        StartRouteTrafficVesselClient.CONNECTED_TO_SERVER = ServerConnection.getInstance().readTodaysRouteTrafficTrips();
        edt(() -> ShiplogRouteTrafficVesselClientUI.getInstance().updateTodaysRouteTrafficList());
    }

    private static boolean is(String id, String flag) {
        try {
            // A missing or non-Boolean flag counts as false. Checked exceptions are wrapped so
            // that is can be used inside await conditions.
            return Boolean.TRUE.equals(ClientTestSupport.todaysTrip(id).get(flag));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server id of a row, from its identifier "admin#run#direction#line#trip#service".
     */
    private static String id(String identifier) {
        // For example, "7#1#0#10#3#Fjordlinja" splits into [7,1,0,10,3,Fjordlinja] and becomes
        // "7-1-10-3-0". The service is dropped and the direction moves to the end.
        String[] f = identifier.split("#");
        return f[0] + "-" + f[1] + "-" + f[3] + "-" + f[4] + "-" + f[2];
    }

    /**
     * The shown trip rows by server id, in list order, with their colours.
     */
    private static Map<String, Color> rows() {
        // The LinkedHashMap keeps component order; two rows with the same server id would collapse
        // into one entry.
        return onEdt(() -> {
            Map<String, Color> rows = new LinkedHashMap<>();
            for (TripPanel p : ClientTestSupport.find(TripPanelToday.getInstance(), TripPanel.class)) {
                rows.put(id(p.getIdentifier()), p.getBackground());
            }
            return rows;
        });
    }

    /**
     * Must run on the Swing thread; every caller reaches it from inside onEdt.
     */
    private static TripPanel row(String id) {
        for (TripPanel p : ClientTestSupport.find(TripPanelToday.getInstance(), TripPanel.class)) {
            if (id(p.getIdentifier()).equals(id)) {
                return p;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * The stop rows shown with the trip's row.
     */
    private static int stops(String id) {
        // Counts TripItem components in the row's parent container, which holds the row and its
        // stops.
        return onEdt(() -> ClientTestSupport.find(row(id).getParent(), TripItem.class).size());
    }

    private static Set<String> selection() {
        return onEdt(() -> {
            Set<String> ids = new HashSet<>();
            // Selected trips are keyed by row identifier and converted to server ids. A HashSet is
            // used because the tests compare the selection without order.
            TripPanelToday.getInstance().getSelectedTrips().keySet().forEach(k -> ids.add(id(k)));
            return ids;
        });
    }

    private static List<String> texts(Container c) {
        List<String> list = new ArrayList<>();
        ClientTestSupport.find(c, JLabel.class).forEach(l -> list.add(l.getText()));
        return list;
    }

    /**
     * The texts of the error dialog when it shows, which is then closed.
     */
    private static List<String> errorTexts() {
        ErrorDialog dialog = ErrorDialog.getInstance();
        // When the dialog is not showing, the list is empty, so a contains check fails.
        List<String> texts = dialog.isShowing() ? texts(dialog) : List.of();
        button(dialog, "OK").doClick();
        return texts;
    }

    private static void press(String text) {
        // Matches the exact text of a showing button in the main window.
        edt(() -> button(ShiplogRouteTrafficVesselClientUI.getInstance(), text).doClick());
    }

    /**
     * Clicks the row of today's trip as the mouse does.
     */
    private static void click(String id) {
        edt(() -> {
            TripPanel p = row(id);
            for (int type : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // A press and then a release at (5,5), with button 1, click count 1 and no
                // modifiers. The events go straight to the panel, so no real mouse or window focus
                // is needed.
                p.dispatchEvent(new MouseEvent(p, type, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : ClientTestSupport.find(c, AbstractButton.class)) {
            // Hidden buttons with the same text are skipped. The first showing match wins.
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Runs the action that TripPanelToday binds to Ctrl and the key.
     */
    private static void key(int code) {
        edt(() -> {
            TripPanelToday p = TripPanelToday.getInstance();
            // Looks up the name bound to Ctrl plus the key in the when-in-focused-window map and
            // runs that action directly, so the window does not need focus.
            Object name = p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(code, InputEvent.CTRL_DOWN_MASK));
            p.getActionMap().get(name).actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, null));
        });
    }

    private static ResetTripFrame resetTripFrame() {
        return onEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                // Checks every frame the application has created and picks the first
                // ResetTripFrame that is showing.
                if (f instanceof ResetTripFrame && f.isShowing()) {
                    return (ResetTripFrame) f;
                }
            }
            throw new AssertionError("no ResetTripFrame");
        });
    }

    private static void edt(Runnable r) {
        // The Runnable becomes a Callable that returns null.
        onEdt(Executors.callable(r));
    }

    /**
     * Runs the call on the Swing thread and returns its result; an assertion failing there fails
     * the test.
     */
    private static <T> T onEdt(Callable<T> c) {
        // Carries the result from the Swing thread back to the caller.
        AtomicReference<T> result = new AtomicReference<>();
        try {
            // invokeAndWait blocks until the call has run. It must not be called from the Swing
            // thread itself, which is why helpers such as row and button don't use onEdt.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    // Checked exceptions from the call are wrapped here, then unwrapped once more
                    // below.
                    throw new IllegalStateException(e);
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                // Errors, including AssertionError, are rethrown unchanged so that JUnit reports
                // them as test failures.
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }
}
