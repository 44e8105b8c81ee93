/*
 * Checks the dangerous-goods flow of trip rows in today's panel. start() copies dg.example.xml to
 * ~/dg.xml and, on the server, gives two of today's trips a UN 1203 class 3 item, one of them also
 * with reduced capacity, before it launches the client, so the first load already shows them. One
 * test adds two items in the goods window and checks the server's adr_list, the reason sent and
 * the row after the refresh. The other removes the only item and checks that the goods and the
 * reduced-capacity flag are cleared.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Dangerous goods: a trip row's goods button opens the goods window with the goods of ~/dg.xml
 * (the shipped example); confirming sends the chosen goods and the trip shows them after the
 * refresh.
 */
class DangerousGoodsTest {

    /**
     * Row identifiers as TripPanel.getIdentifier() gives them, matched in the tests with the
     * server trips 7-1-10-3-0 and 7-1-10-4-1.
     */
    private static final String TRIP_3 = "7#1#0#10#3#Fjordlinja";
    private static final String TRIP_4 = "7#1#1#10#4#Fjordlinja";

    @BeforeAll
    static void start() throws Exception {
        // No overrides, so the broker stays off.
        ClientTestSupport.setUp();
        Path home = Path.of(System.getProperty("user.home"));
        // REPLACE_EXISTING lets the copy succeed whatever is already in the home folder.
        Files.copy(Path.of("dg.example.xml"), home.resolve("dg.xml"), StandardCopyOption.REPLACE_EXISTING);
        // Trips 3 and 4 carry petrol when the client starts; trip 4 with reduced capacity
        for (String id : List.of("7-1-10-3-0", "7-1-10-4-1")) {
            JSONObject petrol = new JSONObject();
            petrol.put("un", "1203");
            petrol.put("class", "3");
            petrol.put("reduced_capacity", "false");
            ((JSONArray) ClientTestSupport.todaysTrip(id).get("adr_list")).add(petrol);
        }
        // Set on the server's object before the client starts, so its first download sees the
        // flag.
        ClientTestSupport.todaysTrip("7-1-10-4-1").put("is_reduced_capacity", true);
        StartRouteTrafficVesselClient.main(new String[0]);
    }

    @Test
    void chosenGoodsAreSentAndShownOnTheTrip() throws Exception {
        // A trip without goods keeps its goods button hidden.
        assertFalse(goodsButton("7#1#0#10#5#Fjordlinja").isVisible());
        DangerousGoodsFrame frame = open(TRIP_3);
        // The list holds only the seeded petrol item.
        assertEquals(1, ClientTestSupport.find(frame, JList.class).get(0).getModel().getSize());

        List<JComboBox> combos = ClientTestSupport.find(frame, JComboBox.class);
        List<JTextField> fields = ClientTestSupport.find(frame, JTextField.class).stream()
                .filter(f -> !(f.getParent() instanceof JComboBox)).collect(Collectors.toList());
        JCheckBox reduced = ClientTestSupport.find(frame, JCheckBox.class).get(0);
        // All steps run in one Swing task, in order; click() calls doClick directly because it is
        // already on the Swing thread here.
        SwingUtilities.invokeAndWait(() -> {
            // Gas from the map, with amount, place on deck and reduced capacity
            combos.get(0).setSelectedItem("1965");
            fields.get(0).setText("2");
            fields.get(1).setText("Bildekk 1");
            reduced.setSelected(true);
            click(frame, "Legg til");
            // A UN number the map does not hold
            combos.get(0).setSelectedItem("3077");
            fields.get(0).setText("");
            fields.get(1).setText("");
            reduced.setSelected(false);
            click(frame, "Legg til");
            click(frame, "Bekreft");
        });

        // The trip's goods change only after the client refreshes from the server, hence the 20 s
        // wait.
        ClientTestSupport.await(() -> goods(TRIP_3).size() == 3, 20);
        JSONObject sent = ClientTestSupport.todaysTrip("7-1-10-3-0");
        // Each item becomes un%class%reduced_capacity%location_on_deck%amount, so the whole list
        // is compared in one assertion.
        List<String> adr = ((List<?>) sent.get("adr_list")).stream().map(o -> (JSONObject) o).map(a -> a.get("un") + "%" + a.get("class") + "%"
                + a.get("reduced_capacity") + "%" + a.get("location_on_deck") + "%" + a.get("amount")).collect(Collectors.toList());
        assertEquals(List.of("1203%3%false%NA%-1", "1965%2%true%Bildekk 1%2", "3077%-1%false%NA%-1"), adr);
        // Checking reduced capacity also sends this reason on the trip.
        assertEquals("Spesialtransport", sent.get("reduced_capacity_reason"));

        // The window opened again lists the goods as read back from the server
        DangerousGoodsFrame again = open(TRIP_3);
        List<Object> rows = new ArrayList<>();
        // The model is read and the window disposed on the Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            ListModel<?> model = ClientTestSupport.find(again, JList.class).get(0).getModel();
            for (int i = 0; i < model.getSize(); i++) {
                rows.add(model.getElementAt(i));
            }
            again.dispose();
        });
        assertEquals(List.of("UN 1203, klasse 3", "UN 1965, klasse 2, antall 2, plassering Bildekk 1, redusert kapasitet", "UN 3077"), rows);
        assertTrue(trip(TRIP_3).isReducedCapacity());
        ClientTestSupport.await(() -> infoButton(TRIP_3).isVisible(), 10);
    }

    @Test
    void removingAllGoodsClearsThemAndTheReducedCapacity() throws Exception {
        DangerousGoodsFrame frame = open(TRIP_4);
        SwingUtilities.invokeAndWait(() -> {
            // Index 0 is the only item on trip 4.
            ClientTestSupport.find(frame, JList.class).get(0).setSelectedIndex(0);
            click(frame, "Fjern");
            click(frame, "Bekreft");
        });

        ClientTestSupport.await(() -> goods(TRIP_4).isEmpty(), 20);
        assertFalse(trip(TRIP_4).isReducedCapacity());
        // The server's list is empty too, not only the client's copy.
        assertTrue(((JSONArray) ClientTestSupport.todaysTrip("7-1-10-4-1").get("adr_list")).isEmpty());
        ClientTestSupport.await(() -> !goodsButton(TRIP_4).isVisible(), 10);
    }

    private static DangerousGoodsFrame open(String identifier) throws Exception {
        JButton button = goodsButton(identifier);
        assertTrue(button.isVisible());
        SwingUtilities.invokeAndWait(button::doClick);
        assertTrue(DangerousGoodsFrame.getInstance().isShowing());
        return DangerousGoodsFrame.getInstance();
    }

    /**
     * Calls doClick on the caller's thread; every use is inside invokeAndWait.
     */
    private static void click(DangerousGoodsFrame frame, String text) {
        ClientTestSupport.find(frame, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
    }

    private static TripInformation trip(String identifier) {
        return ServerConnection.getInstance().getTodaysTripList().stream().filter(t -> t.getIdentifier().equals(identifier)).findFirst().get();
    }

    private static List<DangerousGoods> goods(String identifier) {
        return trip(identifier).getDangerousGoods();
    }

    private static JButton goodsButton(String identifier) {
        return button(identifier, "dangerous");
    }

    private static JButton infoButton(String identifier) {
        return button(identifier, "info");
    }

    /**
     * The row's button whose icon has the name; the icons carry their resource name as description.
     */
    private static JButton button(String identifier, String icon) {
        TripPanel row = ClientTestSupport.find(TripPanelToday.getInstance(), TripPanel.class).stream()
                .filter(p -> p.getIdentifier().equals(identifier)).findFirst().get();
        return ClientTestSupport.find(row, JButton.class).stream().filter(b -> String.valueOf(b.getIcon()).contains(icon)).findFirst().get();
    }
}
