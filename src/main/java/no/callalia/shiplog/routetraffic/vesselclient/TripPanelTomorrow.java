/*
 * Lists tomorrow's trips as a column of TripPanel rows, which the user scrolls by dragging and
 * selects by clicking. update shows a status label and fetches the list from the server on a
 * background thread. It then queues refresh on the event thread, which rebuilds the rows, reusing
 * TripPanel instances by row index. The selection map is keyed by each row's getText and remembers
 * the colour the row had before it was selected. Because that map survives refresh, rows that keep
 * their text stay highlighted after a reload. A single shared instance comes from getInstance, and
 * it binds Ctrl+Q to exit and Ctrl+R to restart.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

import org.jdesktop.swingx.VerticalLayout;

public class TripPanelTomorrow extends javax.swing.JPanel implements MouseMotionListener, MouseListener {

    /**
     * Selected rows keyed by TripPanel.getText, with each row's colour before selection so
     * deselecting can restore it. It is not cleared by refresh.
     */
    private final HashMap<String, ShiplogSelectionObj> selectedTripList = new HashMap<String, ShiplogSelectionObj>();
    /**
     * Row panels kept by list index across refreshes. Mouse listeners are attached only when a
     * panel is first created, so reuse does not add duplicate listeners. The map grows to the
     * longest list seen.
     */
    private final HashMap<Integer, TripPanel> mapOfReusableTripPanels = new HashMap<Integer, TripPanel>();
    /**
     * Rows of the current list keyed by getText. It is cleared on each refresh, and when two trips
     * share the same text the later row replaces the earlier. selectAllTrips walks it.
     */
    private final HashMap<String, TripPanel> mapOfTripPanels = new HashMap<String, TripPanel>();
    /**
     * Null before the first fetch and whenever readTripsForTomorrow returns null. refresh then
     * shows the error view.
     */
    private Vector<TripInformation> tripList = null;
    /**
     * Holds the rows stacked with VerticalLayout. It is placed inside backgroundPanel with
     * explicit bounds, and its y coordinate is the scroll offset.
     */
    private final JPanel tripsPanel = new JPanel();
    private final Border tripPanelBorder = BorderFactory.createStrokeBorder(new BasicStroke(0.5f), Color.GRAY.darker().darker());
    /**
     * Location of tripsPanel at mouse press and at release. If the two are equal, the gesture
     * counts as a click rather than a drag.
     */
    private Point pointWhenPressed;
    private Point pointWhenReleased;
    /**
     * Screen position of the last accepted drag event. It is null at the start of each drag, so
     * the first drag event only records a position.
     */
    private Point prevLocation = null;
    /**
     * Guards against starting a second fetch while one is still running.
     */
    private boolean isUpdating = false;
    private boolean mousePressed = false;
    private boolean mouseDragged = false;
    /**
     * Created on the first getInstance call.
     */
    private static TripPanelTomorrow theInstance;

    public static TripPanelTomorrow getInstance() {
        if (theInstance == null) {
            theInstance = new TripPanelTomorrow();
        }
        return theInstance;
    }

    private TripPanelTomorrow() {
        initComponents();
        tripsPanel.setOpaque(false);
        tripsPanel.setLayout(new org.jdesktop.swingx.VerticalLayout());
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work whichever component in the window has
        // focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), "quit");
        getActionMap().put("quit",
                new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), "restart");
        getActionMap().put("restart",
                new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The restart runs on its own thread so the event thread is not blocked. An
                // IOException is only printed.
                Runnable run = new Runnable() {
                    public void run() {
                        try {
                            StaticFunctions.restartApplication(0);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                Thread t = new Thread(run);
                t.start();

            }
        });

    }

    public boolean isUpdating() {
        return isUpdating;
    }

    /**
     * Returns at once if a fetch is already running. Otherwise it replaces the content with the
     * status label and fetches the list off the event thread.
     */
    public void update() {
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        backgroundPanel.removeAll();
        statusLabel.setBounds(0, 0, backgroundPanel.getWidth(), backgroundPanel.getHeight());
        backgroundPanel.add(statusLabel);
        backgroundPanel.validate();
        backgroundPanel.repaint();
        // The network read runs on the new thread, and refresh is queued with invokeLater because
        // it changes Swing components. The flag is cleared as soon as the refresh is queued, so a
        // new update can start before that refresh has run.
        Runnable run = () -> {
            tripList = ServerConnection.getInstance().readTripsForTomorrow();
            SwingUtilities.invokeLater(() -> {
                refresh();
            });
            isUpdating = false;
        };
        Thread update = new Thread(run);
        update.start();
    }

    /**
     * Rebuilds every row from tripList, or shows the error view if the list is null. It keeps the
     * current scroll offset unless that would leave the list entirely above view.
     */
    public void refresh() {
        if (tripList == null) {
            setErrorView();
            return;
        }
        mapOfTripPanels.clear();
        // Keeps the current scroll offset so a reload does not jump back to the top.
        int y = tripsPanel.getY();
        // The total height is rows times row height. For example 12 trips at a BTN_HEIGHT of 60
        // gives 720.
        int height = tripList.size() * StaticFunctions.BTN_HEIGHT;
        tripsPanel.removeAll();
        tripsPanel.setBounds(0, y, backgroundPanel.getWidth(), height);
        boolean grey = false;
        for (int i = 0; i < tripList.size(); i++) {
            // A panel already stored for this index is reset and reused. A new panel gets this
            // object as its mouse listener and is stored under that index.
            TripPanel tripPanel = mapOfReusableTripPanels.containsKey(i) ? mapOfReusableTripPanels.get(i) : new TripPanel();
            if (mapOfReusableTripPanels.containsKey(i)) {
                tripPanel.reset();
            } else {
                tripPanel.addMouseListener(this);
                tripPanel.addMouseMotionListener(this);
                mapOfReusableTripPanels.put(i, tripPanel);
            }
            TripInformation ti = tripList.get(i);
            tripPanel.setBorder(tripPanelBorder);
            tripPanel.setForegroundOfPanel(Color.BLACK);
            tripPanel.setTripData(ti);
            // Both buttons are hidden, so rows here act only as selectable lines.
            tripPanel.disableButton();
            tripPanel.disableDangerButton();
            tripPanel.setPreferredSize(new Dimension(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width, StaticFunctions.BTN_HEIGHT));
            // Background colours alternate starting with GRAY: row 0 is GRAY, row 1 lightGray, row
            // 2 GRAY, and so on. A selected row then overrides this.
            if (grey) {
                tripPanel.setBackground(Color.lightGray);
                grey = false;
            } else {
                tripPanel.setBackground(Color.GRAY);
                grey = true;
            }
            // The selection is matched by text, so a trip whose toString is unchanged after a
            // reload is highlighted again.
            if (selectedTripList.containsKey(tripPanel.getText())) {
                tripPanel.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);
            }
            // The label font becomes 1.6 times its size, for example 12 pt becomes 19.2 pt.
            // Because reset restored the original font first, a reused panel does not grow again
            // on each refresh.
            tripPanel.setFontOfPanel(tripPanel.getFont().deriveFont(tripPanel.getFontOfPanel().getSize() * 1.6f));
            tripsPanel.add(tripPanel);
            // A trip cancelled by the user is shown struck through and in italics.
            if (ti.isCanceledByUser()) {
                Map attributes = new HashMap();
                attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                Font newFont = tripPanel.getFontOfPanel().deriveFont(attributes).deriveFont(Font.ITALIC);
                tripPanel.setFontOfPanel(newFont);
            }
            mapOfTripPanels.put(tripPanel.getText(), tripPanel);
        }
        backgroundPanel.removeAll();
        backgroundPanel.add(tripsPanel);
        validate();
        repaint();
        // Sends the list back to the top if the kept offset leaves all of it above view. For
        // example y = -900 with a new height of 600 gives -300, which is below 0, so y becomes 0.
        if (y + tripsPanel.getHeight() < 0) {
            y = 0;
            tripsPanel.setBounds(0, y, backgroundPanel.getWidth(), height);
        }

    }

    /**
     * Replaces whatever backgroundPanel holds with the error panel, sized to fill it.
     */
    public void setErrorView() {
        backgroundPanel.removeAll();
        errorPanel.setBounds(0, 0, backgroundPanel.getWidth(), backgroundPanel.getHeight());
        backgroundPanel.add(errorPanel);
        backgroundPanel.validate();
        backgroundPanel.repaint();
    }

    /**
     * Replaces the old selection by every row. The colour a row had before it was selected is
     * stored first (kept for rows already selected), so deselecting it later restores it.
     */
    public void selectAllTrips() {
        // Iterates over the current rows only, so selected trips that are no longer listed are
        // dropped by retainAll.
        final Iterator it = mapOfTripPanels.keySet().iterator();
        selectedTripList.keySet().retainAll(mapOfTripPanels.keySet());
        while (it.hasNext()) {
            TripPanel lab = mapOfTripPanels.get((String) it.next());
            selectedTripList.putIfAbsent(lab.getText(), new ShiplogSelectionObj(lab, lab.getBackground()));
            lab.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);
        }
    }

    public HashMap<String, ShiplogSelectionObj> getSelectedTrips() {
        return selectedTripList;
    }

    /**
     * Moves tripsPanel vertically by the cursor's change in screen y since the last accepted
     * event. Events are ignored when the button is not pressed, when the cursor is outside
     * backgroundPanel vertically, or when the whole list already fits.
     */
    private void tripsPanelDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tripsPanelDragged
        if (mousePressed == false) {
            return;
        }
        if (prevLocation != null) {
            int prevYOnScreen = (int) prevLocation.getY();
            int currentYOnScreen = evt.getLocationOnScreen().y;
            if (evt.getLocationOnScreen().y < backgroundPanel.getLocationOnScreen().y) { // cursor above backpanel
                return;
            }
            if (evt.getLocationOnScreen().y > backgroundPanel.getLocationOnScreen().y + backgroundPanel.getHeight()) { // cursor below background panel
                return;
            }
            if (backgroundPanel.getHeight() > tripsPanel.getHeight()) {
                return;
            }
            // The signed delta equals current minus previous. For example previous 400 and current
            // 380 gives -20, so the list moves up 20 pixels.
            int delta = Math.abs(prevYOnScreen - currentYOnScreen);
            if (prevYOnScreen > currentYOnScreen) {
                delta = 0 - delta;
            }
            // The x coordinate is fixed at 2, so dragging never shifts the list sideways.
            Point p = new Point(2, tripsPanel.getLocation().y + delta);
            tripsPanel.setLocation(p);

            tripsPanel.validate();
            tripsPanel.repaint();
        }
        // Not reached for ignored events, so after the cursor comes back the next move covers the
        // whole distance since the last accepted event.
        prevLocation = evt.getLocationOnScreen();
    }//GEN-LAST:event_tripsPanelDragged

    @Override
    public void mouseMoved(MouseEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseDragged(java.awt.event.MouseEvent evt) {
        tripsPanelDragged(evt);
    }

    /**
     * Listeners are attached only to TripPanel rows, so this fires for presses on a row. It
     * records where the list was at that moment.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        mousePressed = true;
        pointWhenPressed = tripsPanel.getLocation();
    }

    /**
     * Ends the drag. If the list did not move, the release counts as a click and toggles that
     * row's selection.
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        mousePressed = false;
        prevLocation = null;
        pointWhenReleased = tripsPanel.getLocation();
        mouseDragged = pointWhenPressed.x != pointWhenReleased.x || pointWhenPressed.y != pointWhenReleased.y;
        if (!mouseDragged) {
            if (evt.getSource() instanceof TripPanel) {
                TripPanel current = (TripPanel) evt.getSource();
                // Deselecting restores the colour stored at selection time. Selecting stores the
                // current colour first, then paints the selection colour.
                if (selectedTripList.containsKey(current.getText())) { // already selected, thus unselect
                    current.setBackground(selectedTripList.get(current.getText()).getDefaultColor());
                    selectedTripList.remove(current.getText());
                } else {
                    selectedTripList.put(current.getText(), new ShiplogSelectionObj(current, current.getBackground()));
                    current.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        errorPanel = new JPanel();
        errorLabel = new JLabel();
        backgroundPanel = new JPanel();
        statusLabel = new JLabel();

        // The error and status labels drop bold and are 2 points larger than the default label
        // font.
        errorLabel.setFont(errorLabel.getFont().deriveFont(errorLabel.getFont().getStyle() & ~Font.BOLD, errorLabel.getFont().getSize()+2));
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        errorLabel.setText("<html><center>Nedlasting feilet!<center><center>Vennligst forsøk igjen senere.</center></html> ");
        errorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        errorLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

        GroupLayout errorPanelLayout = new GroupLayout(errorPanel);
        errorPanel.setLayout(errorPanelLayout);
        errorPanelLayout.setHorizontalGroup(
            errorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(errorLabel)
        );
        errorPanelLayout.setVerticalGroup(
            errorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(errorLabel)
        );

        backgroundPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                backgroundPanelComponentResized(evt);
            }
        });

        statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getStyle() & ~Font.BOLD, statusLabel.getFont().getSize()+2));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText("Oppdaterer klient, vennligst vent...");

        GroupLayout backgroundPanelLayout = new GroupLayout(backgroundPanel);
        backgroundPanel.setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
            backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
        );
        backgroundPanelLayout.setVerticalGroup(
            backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void backgroundPanelComponentResized(ComponentEvent evt) {//GEN-FIRST:event_backgroundPanelComponentResized
    }//GEN-LAST:event_backgroundPanelComponentResized

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel backgroundPanel;
    private JLabel errorLabel;
    private JPanel errorPanel;
    private JLabel statusLabel;
    // End of variables declaration//GEN-END:variables
}
