/*
 * Shows today's trips as a vertically scrolled column of rows in a single shared panel, and lets
 * the user select trips, save a selection as a template file and scroll by dragging. fillUpList
 * rebuilds the whole column from a trip list. It puts the active trip in a coloured block with its
 * stop items, and shows queued trips in their own colour. The selection map survives rebuilds, so
 * a trip stays highlighted while it remains in the list. Mouse handlers toggle selection on a
 * click and move the column on a drag. Each release records a time, which stops a rebuild from
 * undoing the user's scroll position for 60 seconds.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

import org.jdesktop.swingx.VerticalLayout;

public class TripPanelToday extends javax.swing.JPanel implements MouseMotionListener, MouseListener {

    /**
     * Inner column holding every row. It is moved up and down inside jPanel1 by changing its
     * bounds, so its y position is the scroll offset.
     */
    private final JPanel tripsPanel = new JPanel();
    /**
     * Real-time data of the first trip in the last list passed to fillUpList that had an active
     * object, or null when none had one.
     */
    private RealTimeRouteInformation activeTrip;
    /**
     * Column positions recorded on press and release of the mouse button.
     */
    private Point pointWhenPressed;
    private Point pointWhenReleased;
    /**
     * Screen position of the previous drag event. It is null between a release and the first drag
     * event after it, so that first event only records a position.
     */
    private Point prevLocation = null;
    /**
     * Set while a button is held, so drag events move the column only during a press.
     */
    private boolean mousePressed = false;
    /**
     * Set by any drag and cleared by the next release, so a release that ends a drag does not also
     * toggle a selection.
     */
    private boolean mouseDragged = false;
    /**
     * Copy of the isQueued flag from the last fill. When there is no active trip, it decides
     * whether the column is scrolled to the first queued row.
     */
    private boolean isBuffered;

    /**
     * Selected trips keyed by trip identifier. Each entry holds the background the row had before
     * selection, so deselecting can restore it.
     */
    private final HashMap<String, ShiplogSelectionObj> selectedList = new HashMap<String, ShiplogSelectionObj>();
    /**
     * Rows from the last fill, keyed by row text. Duplicate rows are left out. The map is replaced
     * as a whole under its own lock at the end of fillUpList.
     */
    private final HashMap<String, TripPanel> mapOfLabels = new HashMap<String, TripPanel>();
    /**
     * Row panels keyed by their position in the list, kept across fills. Mouse listeners are
     * attached only once, when a panel is first created, and a reused panel is reset before it is
     * filled again.
     */
    private final HashMap<Integer, TripPanel> mapOfReusableTripPanels = new HashMap<Integer, TripPanel>();
    /**
     * Stop items of the current active trip, keyed by a trip-and-stop key. The map is cleared at
     * the start of every fill.
     */
    private final HashMap<String, TripItem> activeButtonMap = new HashMap<String, TripItem>();

    /**
     * Background given to cancelled rows in the active and queued paths of fillUpList.
     * mouseReleased also accepts this colour as selectable.
     */
    public Color CancelledColor = new Color(193, 193, 193);
    // REGULAR THEME
    public static Color queueColor = Color.YELLOW.darker().darker();
    /**
     * Static and shared by all code that compares backgrounds. Selection and click handling decide
     * a row's state by comparing its colour with these values, so they must match what fillUpList
     * painted.
     */
    public static Color activeColor = Color.GREEN.darker().darker().darker();
    private final Border tripPanelBorder = BorderFactory.createStrokeBorder(new BasicStroke(0.5f), Color.GRAY.darker().darker());

    /**
     * Single instance, created lazily by getInstance.
     */
    private static TripPanelToday theInstance;

    /**
     * @return the shared instance
     */
    public static TripPanelToday getInstance() {
        // The panel is built on the first call, and later calls return that same object.
        if (theInstance == null) {
            theInstance = new TripPanelToday();
        }
        return theInstance;
    }

    /**
     * Creates new form TripPanelToday
     */
    private TripPanelToday() {
        // The generated components must exist first: jPanel1 and errorPanel are used by every
        // later method.
        initComponents();
        tripsPanel.setOpaque(false);
        tripsPanel.setLayout(new VerticalLayout());

        // The bindings are registered for WHEN_IN_FOCUSED_WINDOW, so the shortcuts fire whenever
        // the window containing this panel has focus, not only when this panel does. Ctrl+S always
        // saves under the name temp, so it overwrites the same presets file each time.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save");
        this.getActionMap().put("save", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any failure, including the file write, is logged rather than passed to the
                    // Swing dispatch thread.
                    saveCurrentSelectionAsTemplate("temp");
                } catch (Exception ex) {
                    Logger.getLogger(TripPanelToday.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), "quit");
        this.getActionMap().put("quit", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // WebView is shut down before the JVM exits.
                WebView.getInstance().shutDown();
                System.exit(0);
            }
        });
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), "restart");
        this.getActionMap().put("restart", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The restart runs on its own thread, so the event dispatch thread is not blocked
                // while it happens.
                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            StaticFunctions.restartApplication(0L);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                Thread t = new Thread(run);
                t.start();
            }
        });

        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "autoactivate");
        this.getActionMap().put("autoactivate", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Auto-selection of a template only happens when auto logon is enabled. It uses
                // the configured public line number and pattern.
                if (StartRouteTrafficVesselClient.getInstance().isEnableAutoLogon()) {
                    ShiplogRouteTrafficVesselClientUI.getInstance().setAutoMalSelection(StartRouteTrafficVesselClient.getInstance().getPublicLineNumber(), StartRouteTrafficVesselClient.getInstance().getPattern());
                }
            }
        });

        // Sets the static queue and active colours from the current theme before any row is
        // painted.
        updateThemeColors();

        // The extended queued view, where each queued trip also lists its stops, is read from the
        // registry. It stays off when the key is missing.
        if (Registry.isKeyStoredInRegistry("queueextendedview")) {
            viewExtendedQueued = Boolean.parseBoolean(Registry.getValueFromRegistry("queueextendedview"));
        }
    }

    /**
     * Selects every active or queued label that is not struck through, replacing any earlier
     * selection. Each label's colour before selection is stored so it can be restored; a label
     * that is already selected is judged by the colour stored at its selection.
     */
    public void selectAllTrips() {
        Iterator it = mapOfLabels.keySet().iterator();
        // A snapshot of the old selection is taken before clearing. It lets an already-selected
        // row, whose background is now the selection colour, be judged by its original colour.
        HashMap<String, ShiplogSelectionObj> previous = new HashMap<String, ShiplogSelectionObj>(selectedList);
        selectedList.clear();
        while (it.hasNext()) {
            TripPanel lab = mapOfLabels.get((String) it.next());
            Color before = previous.containsKey(lab.getIdentifier()) ? previous.get(lab.getIdentifier()).getDefaultColor() : lab.getBackground();
            Font f = lab.getFontOfPanel();
            Map attributes = f.getAttributes();
            boolean select = true;
            // Do not add dead trips to selection
            if (attributes.containsKey(TextAttribute.STRIKETHROUGH)
                    && attributes.get(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON) {
                select = false;
            }
            // Only active or queued trips are added to selection
            if (!(before.equals(TripPanelToday.queueColor)
                    || before.equals(TripPanelToday.activeColor))) {
                select = false;
            }
            if (select) {
                selectedList.put(lab.getIdentifier(), new ShiplogSelectionObj(lab, before));
                lab.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);
            }
        }
        try {
            // The refresh is asked for after the map is rebuilt, and any failure from it is only
            // printed.
            ShiplogRouteTrafficVesselClientUI.getInstance().refreshTodaysList(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the selection without refreshing the list or recolouring any row.
     */
    public void clearSelectedTripsWithoutRefresh() {
        selectedList.clear();
    }

    public void clearSelectedTrips() {
        // Clears the selection and asks the main UI to refresh today's list. Any exception from
        // the refresh is printed, not thrown.
        selectedList.clear();
        try {
            ShiplogRouteTrafficVesselClientUI.getInstance().refreshTodaysList(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live map itself, so changes made by callers change this panel's selection.
     */
    public HashMap<String, ShiplogSelectionObj> getSelectedTrips() {
        return selectedList;
    }

    public void updateThemeColors() {
        // Theme 0 uses darkened yellow and green, theme 1 the plain colours, and theme 2 fixed RGB
        // values. Any other mode leaves the current colours unchanged. Rows are only recoloured on
        // the next fill.
        switch (StartRouteTrafficVesselClient.THEME_MODE) {
            case 0:
                queueColor = Color.YELLOW.darker().darker();
                activeColor = Color.GREEN.darker().darker().darker();
                break;
            case 1:
                queueColor = Color.YELLOW;
                activeColor = Color.GREEN;
                break;
            case 2:
                queueColor = new Color(254, 254, 0);
                activeColor = new Color(0, 128, 0);
                break;
        }
    }

    public RealTimeRouteInformation getActiveTrip() {
        return activeTrip;
    }

    public HashMap<String, TripItem> getActiveButtonMap() {
        return activeButtonMap;
    }

    /**
     * Replaces the selection with the template's trips. Each name is trimmed and looked up among
     * the row texts in mapOfLabels.
     */
    public void setTemplate(MalObject mo) {
        try {
            TripPanel lab;
            selectedList.clear();
            for (int i = 0; i < mo.getTripList().size(); i++) {
                String trip = mo.getTripList().get(i).trim();
                if (mapOfLabels.containsKey(trip)) {
                    lab = mapOfLabels.get(trip);
                    // Unlike selectAllTrips, the row is not given the selection colour here. Its
                    // current background is stored as the colour to restore.
                    selectedList.put(lab.getIdentifier(), new ShiplogSelectionObj(lab, lab.getBackground()));
                } else {
                    // Names with no matching row are only logged and skipped, so a partly matching
                    // template still selects the rest.
                    System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to find trip in mal: " + trip);
                }

            }
            ShiplogRouteTrafficVesselClientUI.getInstance().refreshTodaysList(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Queued trips from the last fill, in list order, returned live by getQueuedTripList.
     */
    private final ArrayList<TripInformation> queuedTripList = new ArrayList<TripInformation>();
    /**
     * Loaded in the constructor from the registry. It decides whether queued trips also show their
     * stops, and how the column height is computed.
     */
    private boolean viewExtendedQueued = false;
    /**
     * Rebuilds the column. When vessel is given, list and queuedTrips are replaced by that
     * vessel's entry in tripListOther. The rows of that vessel then start with both buttons
     * disabled. Otherwise the caller's list and queued map are used as given.
     */
    public void fillUpList(Vector<TripInformation> list, HashMap<String, String> queuedTrips, boolean isQueued, HashMap<Integer, Vector<TripInformation>> tripListOther, Integer vessel) {
        if (vessel != null) {
            // The passed list and queue are discarded here. Every trip without an active object
            // counts as queued, and isQueued becomes true as soon as one such trip exists.
            list = tripListOther.get(vessel);
            queuedTrips = new HashMap<String, String>();
            for (TripInformation ti : list) {
                if (ti.getActiveObject() == null) {
                    isQueued = true;
                    queuedTrips.put(ti.getIdentifier(), null);
                }
            }
        }
        /*
         * GET ACTIVE TRIP
         */
        activeTrip = null;
        // Only the first trip with an active object is used. Any later ones are treated as
        // ordinary rows.
        for (TripInformation ti : list) {
            if (ti.getActiveObject() != null) {
                activeTrip = ti.getActiveObject();
                break;
            }
        }

        HashMap<String, TripPanel> mapOfLabelsCopy = new HashMap<String, TripPanel>();
        activeButtonMap.clear();
        isBuffered = isQueued;
        JPanel activePanel = new JPanel(new VerticalLayout());
        TripItem cati;
        TripPanel lab;
        TripPanel firsBufferedLab = new TripPanel();
        int key;
        int y = tripsPanel.getY();
        // Column height is one button height per row, plus one per stop of the active trip. For
        // example, 10 trips and an active trip with 6 stops give 16 button heights. In the
        // extended view it is instead the total stop count of all trips.
        int height = list.size() * StaticFunctions.BTN_HEIGHT;
        if (viewExtendedQueued) {
            int bufferedHeight = 0;
            for (TripInformation ti : list) {
                bufferedHeight += ti.getTripStops().size();
            }
            height = bufferedHeight * StaticFunctions.BTN_HEIGHT;
        } else {
            if (activeTrip != null) {
                height += activeTrip.getTrip().getTripStops().size() * StaticFunctions.BTN_HEIGHT;
            }
        }
        tripsPanel.removeAll();
        // The bounds are set to the full screen width for now. The final width and position are
        // set after all rows are added.
        tripsPanel.setBounds(0, y, Toolkit.getDefaultToolkit().getScreenSize().width, height);
        TripStopInformation tsi = null;
        TripStopInformation tripStop;
        boolean lastHasPassed;
        boolean firstBuffered = true;
        boolean grey = false;
        int scrollTo = -1;
        TripItem ati;
        cati = null;
        TripInformation ti = null;
        queuedTripList.clear();
        int countSelected = 0;
        // Each trip gets one iteration. The alternating background and the queued list are updated
        // even for trips that end up with no row.
        for (int i = 0; i < list.size(); i++) {
            ti = list.get(i);
            if (queuedTrips.containsKey(ti.getIdentifier())) {
                queuedTripList.add(ti);
            }
            Color fGround = Color.BLACK;
            Color fGroundOfPanel = Color.BLACK;
            Color bGround = Color.BLACK;
            Border border = tripPanelBorder;
            boolean disableButton = (vessel != null);
            boolean disableDangerButton = (vessel != null);
            // The first button stays enabled only if the trip has a long wait, reduced capacity,
            // external messages, an external cancel, or was self-created. The danger button needs
            // dangerous goods.
            if (!(list.get(i).isLongWait() || list.get(i).isReducedCapacity()
                    || !list.get(i).getExternalMessages().isEmpty()
                    || list.get(i).isExternalCancel() || list.get(i).isSelfCreated())) {
                disableButton = true;
            }
            if (list.get(i).getDangerousGoods().isEmpty()) {
                disableDangerButton = true;
            }
            boolean duplicate = false;

            boolean isActive = false;
            // Backgrounds alternate between gray and light gray per trip. Trips that are not shown
            // still flip the toggle, so two visible rows may share a shade.
            if (grey) {
                bGround = Color.lightGray;
                grey = false;
            } else {
                bGround = Color.GRAY;
                grey = true;
            }
            boolean currentIsBuffered = false;
            // A queued trip is painted in the queue colour, or in the selection colour if it is
            // selected. Only trips painted as selected add to countSelected.
            if (queuedTrips.containsKey(ti.getIdentifier())) {
                bGround = TripPanelToday.queueColor;
                currentIsBuffered = true;
                if (selectedList.containsKey(ti.getIdentifier())) {
                    bGround = StartRouteTrafficVesselClient.SELECTION_COLOR;
                    countSelected++;
                }
            }
            /*
             * Check if this is the active trip.
             */
            if (activeTrip != null) {
                boolean add = false;
                // A trip is compared with the active trip only when both are old or both are not
                // old. A mismatch marks the trip as a duplicate, and the queued and plain paths
                // below then skip its row.
                if (activeTrip.isOld() && list.get(i).isOld()) {
                    add = true;
                } else if (!activeTrip.isOld() && !list.get(i).isOld()) {
                    add = true;
                } else {
                    duplicate = true;
                }
                if (add) {
                    // A trip counts as active when admin code, line, run, direction and trip
                    // number all match. For example, A-12-3-1-7 equals A-12-3-1-7 even if the two
                    // trip objects are different.
                    String keyActive = activeTrip.getAdminCode() + "-" + activeTrip.getLineNo() + "-" + activeTrip.getRunNo() + "-" + activeTrip.getDirection() + "-" + activeTrip.getTripNo();
                    String keyMal = list.get(i).getAdminCode() + "-" + list.get(i).getLineNo() + "-" + list.get(i).getRunNo() + "-" + list.get(i).getDirection() + "-" + list.get(i).getTripNo();
                    if (keyActive.equals(keyMal)) {
                        isActive = true;
                        bGround = activeColor;
                        if (selectedList.containsKey(ti.getIdentifier())) {
                            bGround = StartRouteTrafficVesselClient.SELECTION_COLOR;
                            countSelected++;
                        }
                    }
                }
            } else {
                // With no active trip, queued mode keeps the queue or selection colour set above;
                // only the rows of the plain list are marked as selected here.
                if (!isQueued) {
                    if (selectedList.containsKey(ti.getIdentifier())) {
                        bGround = StartRouteTrafficVesselClient.SELECTION_COLOR;
                        countSelected++;
                    }
                }
            }
            // THIS IS ACTIVE TRIP
            if (isActive) {
                // The panel at row position i is reused when one exists. This holds even if a
                // different trip now sits at that position, which is why reset is called first.
                lab = mapOfReusableTripPanels.containsKey(Integer.valueOf(i)) ? mapOfReusableTripPanels.get(Integer.valueOf(i)) : new TripPanel();
                if (mapOfReusableTripPanels.containsKey(i)) {
                    lab.reset();
                } else {
                    lab.addMouseListener(this);
                    lab.addMouseMotionListener(this);
                    mapOfReusableTripPanels.put(i, lab);
                }
                switch (StartRouteTrafficVesselClient.THEME_MODE) {
                    case 0:
                        fGroundOfPanel = Color.WHITE;
                        break;
                    case 1:
                        fGroundOfPanel = Color.BLACK;
                        break;
                    case 2:
                        fGroundOfPanel = Color.WHITE;
                        break;
                }
                /*
                 * Create panel to hold active trip
                 */
                border = BorderFactory.createEmptyBorder();
                activePanel.setBackground(TripPanelToday.activeColor);
                activePanel.setBorder(border);
                /*
                 * then add trip info and set active color
                 */
                activePanel.add(lab);
                // Stop 0 is skipped. Every other stop becomes a stop item under the trip row, and
                // is also registered in activeButtonMap.
                Iterator it = activeTrip.getRealTimeStopInformation().keySet().iterator();
                lastHasPassed = false;
                while (it.hasNext()) {
                    key = (Integer) it.next();
                    tsi = activeTrip.getRealTimeStopInformation().get(key);
                    if (key == 0) {
                        continue;
                    }
                    ati = new TripItem(ti, tsi, key, vessel != null, false);
                    cati = ati;
                    // This unique key is the stop row's own key (TripItem), which the count queue
                    // uses too. activeButtonMap is cleared at the start of each fill, so it only
                    // holds stops of the current active trip.
                    String unique = activeTrip.getAdminCode() + "-" + activeTrip.getLineNo() + "-" + activeTrip.getDirection() + "-" + activeTrip.getRunNo() + "-" + activeTrip.getTripNo() + "-" + key;
                    activeButtonMap.put(unique, ati);
                    activePanel.add(ati);
                    // scrollTo ends as the last stop that follows a passed, arrived or left stop,
                    // or that has a bay passenger count other than -1. Either case may overwrite
                    // an earlier value.
                    if (lastHasPassed) {
                        scrollTo = key;
                        lastHasPassed = false;
                    }
                    if (list.get(i) != null && list.get(i).getTripStops() != null) {
                        if (list.get(i).getTripStops().size() > key) {
                            if (list.get(i).getTripStops().get(key) != null) {
                                tripStop = list.get(i).getTripStops().get(key);
                                if (tripStop.getNumberOfPassengersOnBoardToBay() != -1) {
                                    scrollTo = key;
                                }
                            }
                        }
                    }
                    if (tsi.isHasArrived() || tsi.isHasLeft() || tsi.isPassed()) {
                        lastHasPassed = true;
                    }
                }
                lab.setForeground(fGround);
                lab.setForegroundOfPanel(fGroundOfPanel);
                lab.setBackground(bGround);
                lab.setBorder(border);
                lab.setTripData(ti);
                if (disableButton) {
                    lab.disableButton();
                }
                if (disableDangerButton) {
                    lab.disableDangerButton();
                }
                if (!duplicate) {
                    // Rows are keyed by their text after setTripData, so lookups by trip name in
                    // setTemplate and selectAllTrips rely on that text.
                    mapOfLabelsCopy.put(lab.getText(), lab);
                }
                // The panel font is rebuilt from the component font at 1.6 times the panel font's
                // current size.
                lab.setFontOfPanel(lab.getFont().deriveFont(lab.getFontOfPanel().getSize() * 1.6f));
                if (queuedTrips.containsKey(ti.getIdentifier())) {
                    if (firstBuffered) {
                        firstBuffered = false;
                        firsBufferedLab = lab;
                    }
                }
                // A trip cancelled by the user gets a struck-through italic font and the cancelled
                // colour. selectAllTrips later uses the strikethrough to leave the row out.
                if (list.get(i).isCanceledByUser()) {
                    Map attributes = new HashMap();
                    attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                    Font newFont = lab.getFontOfPanel().deriveFont(attributes).deriveFont(Font.ITALIC);
                    lab.setFontOfPanel(newFont);
                    lab.setBackground(CancelledColor);
                }
                this.tripsPanel.add(activePanel);
                activePanel.addMouseListener(this);
                activePanel.addMouseMotionListener(this);
            } else {
                // When a queue or an active trip exists, only queued, non-duplicate trips get a
                // row. Plain trips are hidden in that case.
                if (isQueued || activeTrip != null) {
                    // KUN BUFFER
                    if (currentIsBuffered && !duplicate) {
                        lab = mapOfReusableTripPanels.containsKey(Integer.valueOf(i)) ? mapOfReusableTripPanels.get(Integer.valueOf(i)) : new TripPanel();
                        if (mapOfReusableTripPanels.containsKey(i)) {
                            lab.reset();
                        } else {
                            lab.addMouseListener(this);
                            lab.addMouseMotionListener(this);
                            mapOfReusableTripPanels.put(i, lab);
                        }
                        lab.setForeground(fGround);
                        lab.setForegroundOfPanel(fGroundOfPanel);
                        lab.setBackground(bGround);
                        lab.setBorder(border);
                        lab.setTripData(ti);
                        if (disableButton) {
                            lab.disableButton();
                        }
                        if (disableDangerButton) {
                            lab.disableDangerButton();
                        }
                        // The extended view wraps the row in a queue-coloured block with one item
                        // per stop, skipping stop 0. The block gets the mouse listeners so
                        // dragging on it scrolls too.
                        if (viewExtendedQueued) {
                            JPanel qPanel = new JPanel(new VerticalLayout());
                            border = BorderFactory.createEmptyBorder();
                            qPanel.setBackground(queueColor);
                            qPanel.setBorder(border);
                            qPanel.add(lab);
                            key = 0;
                            for (TripStopInformation stopInfo : ti.getTripStops()) {
                                if (key != 0) {
                                    ati = new TripItem(ti, stopInfo, key, vessel != null, true);
                                    qPanel.add(ati);
                                }
                                key++;
                            }
                            qPanel.addMouseListener(this);
                            qPanel.addMouseMotionListener(this);
                            tripsPanel.add(qPanel);
                        } else {
                            tripsPanel.add(lab);
                        }
                        if (!duplicate) {
                            mapOfLabelsCopy.put(lab.getText(), lab);
                        }
                        lab.setFontOfPanel(lab.getFont().deriveFont(lab.getFontOfPanel().getSize() * 1.6f));
                        if (list.get(i).isCanceledByUser()) {
                            Map attributes = new HashMap();
                            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                            Font newFont = lab.getFontOfPanel().deriveFont(attributes).deriveFont(Font.ITALIC);
                            lab.setFontOfPanel(newFont);
                            lab.setBackground(CancelledColor);
                        }
                        if (queuedTrips.containsKey(ti.getIdentifier())) {
                            if (firstBuffered) {
                                firstBuffered = false;
                                firsBufferedLab = lab;
                            }
                        }
                    }
                } else {
                    // In a plain list with no queue and no active trip, every non-duplicate trip
                    // gets a row. Cancelled rows here are struck through but keep their
                    // background.
                    if (!duplicate) {
                        lab = mapOfReusableTripPanels.containsKey(Integer.valueOf(i)) ? mapOfReusableTripPanels.get(Integer.valueOf(i)) : new TripPanel();
                        if (mapOfReusableTripPanels.containsKey(i)) {
                            lab.reset();
                        } else {
                            lab.addMouseListener(this);
                            lab.addMouseMotionListener(this);
                            mapOfReusableTripPanels.put(i, lab);
                        }
                        lab.setForeground(fGround);
                        lab.setForegroundOfPanel(fGroundOfPanel);
                        lab.setBackground(bGround);
                        lab.setBorder(border);
                        lab.setTripData(ti);
                        if (disableButton) {
                            lab.disableButton();
                        }
                        if (disableDangerButton) {
                            lab.disableDangerButton();
                        }
                        tripsPanel.add(lab);
                        if (!duplicate) {
                            mapOfLabelsCopy.put(lab.getText(), lab);
                        }
                        lab.setFontOfPanel(lab.getFont().deriveFont(lab.getFontOfPanel().getSize() * 1.6f));
                        if (list.get(i).isCanceledByUser()) {
                            Map attributes = new HashMap();
                            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                            Font newFont = lab.getFontOfPanel().deriveFont(attributes).deriveFont(Font.ITALIC);
                            lab.setFontOfPanel(newFont);
                        }
                        if (queuedTrips.containsKey(ti.getIdentifier())) {
                            if (firstBuffered) {
                                firstBuffered = false;
                                firsBufferedLab = lab;
                            }
                        }
                    }
                }
            }
        }
        /*
         * SELECTION UPDATE
         */
        if (countSelected == 0 && !selectedList.isEmpty()) {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " None is selected, but selected list contains old values. Clearing selected list (" + selectedList.size() + ").");
            selectedList.clear();
        }
        // The lock is on the map object, so any reader that also locks it sees either the old or
        // the new row set, never a half-built one.
        synchronized (mapOfLabels) {
            mapOfLabels.clear();
            mapOfLabels.putAll(mapOfLabelsCopy);
        }
        // Replaces whatever jPanel1 showed, such as the error panel or the waiting label, with the
        // column.
        jPanel1.removeAll();
        jPanel1.add(tripsPanel);

        if (activeTrip != null) {
            // With an active trip, the column is shifted so the active block is at the top. When
            // scrollTo is beyond the visible height, the column is shifted to that stop instead.
            int st = -activePanel.getY();
            if (cati != null && scrollTo != -1) {
                // scrollTo turns from a stop key into pixels. For example, key 5 with an item
                // height of 30 and BTN_HEIGHT of 40 gives 150 - 30 + 40 = 160, which is used only
                // if it exceeds jPanel1's height.
                scrollTo = (scrollTo * cati.getHeight() - cati.getHeight()) + StaticFunctions.BTN_HEIGHT;
                if (scrollTo > jPanel1.getHeight()) {
                    st = -scrollTo;
                }
            }
            // In the extended view, the position is left alone for 60000 ms after the last mouse
            // release, so a rebuild does not undo the user's scroll.
            if (viewExtendedQueued) {
                if (released == null) {
                    tripsPanel.setBounds(0, st, jPanel1.getWidth() - 2, height);
                } else if (released != null && System.currentTimeMillis() - released > 60000) {
                    tripsPanel.setBounds(0, st, jPanel1.getWidth() - 2, height);
                }
            } else {
                tripsPanel.setBounds(0, st, jPanel1.getWidth() - 2, height);
            }
        } else if (isBuffered) {
            // With only queued trips, the column is scrolled so the first queued row is at the
            // top. The extended view recomputes the height from every trip's stops.
            if (viewExtendedQueued) {
                int bufferedHeight = 0;
                for (TripInformation information : list) {
                    bufferedHeight += information.getTripStops().size() * StaticFunctions.BTN_HEIGHT;
                }
                if (released == null) {
                    tripsPanel.setBounds(0, -firsBufferedLab.getY(), jPanel1.getWidth() - 2, bufferedHeight);
                } else if (released != null && System.currentTimeMillis() - released > 60000) {
                    tripsPanel.setBounds(0, -firsBufferedLab.getY(), jPanel1.getWidth() - 2, bufferedHeight);
                }
            } else {
                tripsPanel.setBounds(0, -firsBufferedLab.getY(), jPanel1.getWidth() - 2, height);
            }
        }
        // y is the column position from before this fill. If the column would lie wholly above the
        // view, it is put back at the top.
        if (y + tripsPanel.getHeight() < 0) {
            y = 0;
            if (viewExtendedQueued) {
                if (released == null) {
                    tripsPanel.setBounds(0, y, jPanel1.getWidth() - 2, height);
                } else if (released != null && System.currentTimeMillis() - released > 60000) {
                    tripsPanel.setBounds(0, y, jPanel1.getWidth() - 2, height);
                }
            } else {
                tripsPanel.setBounds(0, y, jPanel1.getWidth() - 2, height);
            }
        }
        // The column is laid out and repainted once, after all rows and bounds are set.
        validate();
        repaint();
    }

    public void setErrorView() {
        // Replaces the trip column with the error panel, sized to fill jPanel1. The next
        // fillUpList puts the column back.
        jPanel1.removeAll();
        errorPanel.setBounds(0, 0, jPanel1.getWidth(), jPanel1.getHeight());
        jPanel1.add(errorPanel);
        jPanel1.validate();
        jPanel1.repaint();
    }

    public void saveCurrentSelectionAsTemplate(String name) throws Exception {
        // Only a non-empty selection can be saved. Otherwise a message dialog is shown and nothing
        // is written.
        if (!selectedList.isEmpty()) {
            // Selected identifiers are resolved against today's sorted trip list for the service
            // stored in the local registry. Identifiers not found there are dropped silently.
            ArrayList<TripInformation> serviceList = ServerConnection.getInstance().getTodaysTripListSorted().get(Registry.getValueFromLocalRegistry("service"));
            String aTripName;
            TripInformation ti = null;
            Iterator it = selectedList.keySet().iterator();
            Vector<TripInformation> til = new Vector<TripInformation>();
            while (it.hasNext()) {
                aTripName = (String) it.next();
                TripInformation toActivate = null;
                for (int i = 0; i < serviceList.size(); i++) {
                    if (aTripName.trim().equals(serviceList.get(i).getIdentifier())) {
                        toActivate = serviceList.get(i);
                        break;
                    }
                }

                if (toActivate != null) {
                    til.add(toActivate);
                }
            }
            // Trips are checked in their natural sort order, so the order in which they were
            // selected does not matter.
            Collections.sort(til);
            long start = 0;
            String nextStartArea = " -- ";
            boolean ok = true;
            for (int i = 0; i < til.size(); i++) {
                ti = til.get(i);
                // A trip may depart at most 20 minutes before the previous one arrives
                if (ti.getDepartureTime() < (start - 1200000L)) {
                    ok = false;
                    break;
                }
                start = ti.getTripStops().getLast().getArrival();

                // The marker string stands for no previous trip. After the first trip, each trip
                // must start in the area where the previous one's last stop ended.
                if (nextStartArea.equals(" -- ")) {
                    nextStartArea = ti.getTripStops().getLast().getAreaName();
                } else {
                    if (nextStartArea.equals(ti.getTripStops().getFirst().getAreaName())) {
                        nextStartArea = ti.getTripStops().getLast().getAreaName();
                    } else {
                        ok = false;
                        break;
                    }
                }
            }

            if (ok) {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Turaktivering gyldig, lagrer mal til fil...");
                StringBuilder sb = new StringBuilder();
                // The XML is built by hand from the template name and each trip's toString. It is
                // written in ISO-8859-1 to match its declared encoding.
                sb.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
                sb.append("<trips>");
                sb.append("<name>");
                sb.append(name);
                sb.append("</name>");

                for (int i = 0; i < til.size(); i++) {
                    sb.append("<trip>");
                    ti = til.get(i);
                    sb.append("<tripname>");
                    sb.append(ti.toString());

                    sb.append("</tripname>");
                    sb.append("</trip>");
                }
                sb.append("</trips>");
                // The presets folder under the user's home is created if missing. An existing file
                // with the same name is replaced.
                File malDir = new File(System.getProperty("user.home") + "/shiplog/tripactivation/presets");
                if (!malDir.exists()) {
                    malDir.mkdirs();
                }
                File file = new File(System.getProperty("user.home") + "/shiplog/tripactivation/presets/" + name + ".xml");
                // A write failure leaves the method through its throws clause, and the Ctrl+S
                // action logs it.
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                osw.write(sb.toString());
                osw.close();
            } else {
                ErrorDialog.getInstance().setHeading("Ugyldig kombinasjon");
                ErrorDialog.getInstance().setText("Tursammensetning ikke gyldig, vennligst sjekk at valgt kombinasjon.");
                ErrorDialog.getInstance().setVisible(true);
            }
        } else {
            ErrorDialog.getInstance().setHeading("Mangler turer");
            ErrorDialog.getInstance().setText("Velg minst en tur som skal legges i mal");
            ErrorDialog.getInstance().setVisible(true);
        }
    }

    private void tripsPanelDragged(MouseEvent evt) {

        // Dragging only moves the column while a button is pressed and a previous position is
        // known.
        if (mousePressed) {
            if (prevLocation != null) {
                int prevYOnScreen = (int) prevLocation.getY();
                int currentYOnScreen = evt.getLocationOnScreen().y;

                // If mouse current is outside drag window...
                if (evt.getLocationOnScreen().y < jPanel1.getLocationOnScreen().y) {
                    return;
                }
                if (evt.getLocationOnScreen().y > jPanel1.getLocationOnScreen().y + jPanel1.getHeight()) {
                    return;
                }
                // If tripsPanel is lower than the drag window, there is nothing to drag.
                if (jPanel1.getHeight() > tripsPanel.getHeight()) {
                    return;
                }

                // delta is the signed vertical move since the last event. For example, 300 to 310
                // moves the column down 10, and 310 to 300 moves it up 10. The x position is fixed
                // at 2.
                int delta = Math.abs(prevYOnScreen - currentYOnScreen);
                if (prevYOnScreen > currentYOnScreen) {
                    delta = 0 - delta;
                }
                Point p = new Point(2, tripsPanel.getLocation().y + delta);

                tripsPanel.setLocation(p);
                tripsPanel.validate();
                tripsPanel.repaint();
            }
            prevLocation = evt.getLocationOnScreen();
        }
    }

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
    public void mouseDragged(MouseEvent evt) {
        // The move is done before the flag is set, so the release that follows knows a drag
        // happened.
        tripsPanelDragged(evt);
        mouseDragged = true;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        mousePressed = true;
        // Records where the column was when the button went down.
        pointWhenPressed = tripsPanel.getLocation();
    }

    /**
     * Time of the last mouse release in milliseconds, or null before any release. fillUpList uses
     * it to hold the scroll position in the extended view.
     */
    private Long released = null;

    @Override
    public void mouseReleased(MouseEvent evt) {
        // Every release resets the drag tracking, even when the release ends a drag, so the next
        // drag starts fresh.
        released = System.currentTimeMillis();
        mousePressed = false;
        prevLocation = null;
        pointWhenReleased = tripsPanel.getLocation();
        // Only a release without a drag toggles selection, and only on a row panel. The active
        // block and the queued blocks are ignored.
        if (!mouseDragged) {
            if (evt.getSource() instanceof TripPanel) {
                TripPanel current = (TripPanel) evt.getSource();
                if (current.getBackground().equals(TripPanelToday.activeColor) || current.getBackground().equals(TripPanelToday.queueColor) || current.getBackground().equals(StartRouteTrafficVesselClient.SELECTION_COLOR) || current.getBackground().equals(CancelledColor)) {
                    // Deselecting restores the stored colour. Selecting stores the current colour
                    // first, then paints the selection colour.
                    if (selectedList.containsKey(current.getIdentifier())) {
                        current.setBackground(selectedList.get(current.getIdentifier()).getDefaultColor());
                        selectedList.remove(current.getIdentifier());
                    } else {
                        selectedList.put(current.getIdentifier(), new ShiplogSelectionObj(current, current.getBackground()));
                        current.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);

                    }
                    return;
                } else {
                    if (selectedList.containsKey(current.getIdentifier())) {
                        current.setBackground(selectedList.get(current.getIdentifier()).getDefaultColor());
                        selectedList.remove(current.getIdentifier());
                    } else {
                        selectedList.put(current.getIdentifier(), new ShiplogSelectionObj(current, current.getBackground()));
                        current.setBackground(StartRouteTrafficVesselClient.SELECTION_COLOR);
                    }
                }
            }
        } else {
            // The release that ends a drag only clears the flag, so the next plain click can
            // select again.
            mouseDragged = false;
        }
    }
    // Variables declaration - do not modify                     
    private javax.swing.JLabel errorLabel;
    /**
     * Shown in place of the trip column by setErrorView.
     */
    private javax.swing.JPanel errorPanel;
    private javax.swing.JLabel jLabel2;
    /**
     * Viewport for the trip column. It first shows the waiting label, and fillUpList and
     * setErrorView each replace its contents.
     */
    private javax.swing.JPanel jPanel1;
    // End of variables declaration                   

// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        errorPanel = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        // Both labels use the default font made two points larger and not bold.
        errorLabel.setFont(errorLabel.getFont().deriveFont(errorLabel.getFont().getStyle() & ~java.awt.Font.BOLD, errorLabel.getFont().getSize() + 2));
        errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        errorLabel.setText("<html><center>Ingen internettdekning!<center><center>Systemet oppdateres automatisk når tjener blir tilgjengelig.</center></html>\n");
        errorLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        errorLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        javax.swing.GroupLayout errorPanelLayout = new javax.swing.GroupLayout(errorPanel);
        errorPanel.setLayout(errorPanelLayout);
        errorPanelLayout.setHorizontalGroup(
                errorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(errorLabel));
        errorPanelLayout.setVerticalGroup(
                errorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(errorLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE));

        // Resizes of the viewport are routed to jPanel1ComponentResized, which currently does
        // nothing.
        jPanel1.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jPanel1ComponentResized(evt);
            }
        });

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() & ~java.awt.Font.BOLD, jLabel2.getFont().getSize() + 2));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Oppdaterer klient, vennligst vent...");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 543, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE));

        // The outer panel lets jPanel1 fill all available space in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }// </editor-fold>                        

    private void jPanel1ComponentResized(java.awt.event.ComponentEvent evt) {
    }

    /**
     * Returns the live list that each fillUpList clears and refills.
     */
    public ArrayList<TripInformation> getQueuedTripList() {
        return queuedTripList;
    }

}
