/*
 * Runs one singleton frame with five tabbed lists whose models hold the deviation entities
 * themselves. load fetches the trip history once and fills each model, and a shared renderer turns
 * every entity into a Norwegian text line. The buttons act on the selection in the shown tab: they
 * send the text typed in jTextField1 through ServerConnection, and done removes the entry if the
 * send succeeds. Showing the frame from hidden reloads it. update reloads the lists and pops the
 * frame up when any of the first four lists is non-empty.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.json.simple.JSONObject;

import no.callalia.shiplog.routetraffic.vesselclient.entities.EarlyDepartureEntity;
import no.callalia.shiplog.routetraffic.vesselclient.entities.NonRunTrip;
import no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageSpeed;
import no.callalia.shiplog.routetraffic.vesselclient.entities.WarningMessageTrase;
import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * The deviation window of the vessel for the last ServerConnection.daysDeviation days: arrival
 * delays and early departures that still lack a reason, non-run trips not yet reported, speed and
 * connection deviations not yet answered, and the stops of finished trips for registering counts
 * afterwards. Each list holds the entities themselves; the renderer turns them into text.
 */
public class DelayFrame extends javax.swing.JFrame {

    /**
     * getInstance has no locking. It builds the frame on the first call and returns that same
     * frame afterward, so the list contents and firstRun survive hiding and showing.
     */
    private static DelayFrame theInstance = null;

    public static DelayFrame getInstance() {
        if (theInstance == null) {
            theInstance = new DelayFrame();
        }
        return theInstance;
    }

    /**
     * Creates new form DelayFrame
     */
    private DelayFrame() {
        // Must run first: it creates jList1 to jList5, and lists() would hand out nulls before
        // that.
        initComponents();
        // One renderer is shared by all five lists. It passes describe(value) to the default
        // renderer, so the label shows text while the model keeps the entity object, which
        // selected() and done() depend on.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, describe(value), index, isSelected, cellHasFocus);
            }
        };
        // Each list gets an empty DefaultListModel. fill and done cast getModel() to that type, so
        // replacing a model with another kind would throw a ClassCastException there.
        for (JList<Object> list : lists()) {
            list.setModel(new DefaultListModel<Object>());
            list.setCellRenderer(renderer);
        }
    }

    /**
     * Reads the deviations again. Called hourly when "autocheckdev" is set; the window then shows
     * itself when something is waiting for an answer from the captain.
     */
    public void update() {
        load();
        int open = 0;
        // Counts only the first four lists, which hold entries needing an answer. Finished-trip
        // stops in jList5 never pop the window. For example, two delays and nothing else gives
        // open = 2, which shows the frame.
        for (int i = 0; i < 4; i++) {
            open += lists()[i].getModel().getSize();
        }
        if (open > 0 && !isVisible()) {
            setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            setExtendedState(MAXIMIZED_BOTH);
            // Calls display instead of setVisible, because setVisible on a hidden frame would run
            // load a second time.
            display(true);
        }
    }

    /**
     * Shows the stops of the finished trips again after a registration. PassengerSizePostFrame
     * writes the counts into the listed stop objects and queues them for the server, so the list
     * is redrawn from these objects rather than read from the server, which may not have them yet.
     */
    public void reloadTripsForVessel() {
        // The model is left as it is. The repaint makes the renderer describe each stop again, so
        // counts written into the stop objects appear.
        jList5.repaint();
    }

    private void load() {
        ServerConnection sc = ServerConnection.getInstance();
        long now = System.currentTimeMillis();
        // One fetch is shared by the three parsers below. 86400000 ms is one day, so a
        // daysDeviation of 3 covers now minus 259,200,000 ms up to now. The L keeps the product in
        // long; as int it would overflow from 25 days on.
        JSONObject history = sc.getTripHistory(now - 86400000L * ServerConnection.daysDeviation, now);

        // Delays and early departures are listed when they exceed the thresholds of the settings
        // (minutes for "visibledelays", seconds for "visibleearlydepartures", as the parsers read
        // them) and no reason is registered yet.
        ArrayList<Object> items = new ArrayList<>();
        HashMap<String, ArrivalDelayEntity> delays = sc.parseArrivalDelaysForVessel(history);
        // A null map from the parser leaves items empty, so fill still clears the old entries.
        if (delays != null) {
            for (ArrivalDelayEntity ade : delays.values()) {
                // The threshold is strict. With "visibledelays" at 5, the limit is 300,000 ms: a
                // 7-minute delay (420,000 ms) is listed and an exactly 5-minute one is not. A
                // missing key gives 0, so any positive delay counts.
                if (ade.getReason() == null && ade.getActualArrival() - ade.getScheduledArrival() > setting("visibledelays") * 60000L) {
                    items.add(ade);
                }
            }
            // Sorts by scheduled arrival, oldest first. The cast is needed because items is typed
            // as a list of Object.
            items.sort(Comparator.comparingLong(o -> ((ArrivalDelayEntity) o).getScheduledArrival()));
        }
        fill(jList1, items);

        items = new ArrayList<>();
        HashMap<String, EarlyDepartureEntity> early = sc.parseEarlyDeparturesForVessel(history);
        if (early != null) {
            for (EarlyDepartureEntity ede : early.values()) {
                // Here the setting is in seconds. With 30, the limit is 30,000 ms, so a departure
                // 45 s early (45,000 ms) is listed, although describe then shows it as "0 min"
                // because it divides by whole minutes.
                if (ede.getReason() == null && ede.getScheduledDeparture() - ede.getActualDeparture() > setting("visibleearlydepartures") * 1000L) {
                    items.add(ede);
                }
            }
            items.sort(Comparator.comparingLong(o -> ((EarlyDepartureEntity) o).getScheduledDeparture()));
        }
        fill(jList2, items);

        items = new ArrayList<>();
        // Any exception is printed and ends the loop. The list is then filled with whatever was
        // collected before the failure.
        try {
            for (NonRunTrip nrt : sc.readAllNonRunTrips()) {
                if (nrt.getComment() == null) {
                    items.add(nrt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fill(jList3, items);

        items = new ArrayList<>();
        try {
            // Speed and connection deviations share one try. If reading the speed list throws, the
            // connection list is not read at all.
            for (WarningMessageSpeed wms : sc.readAllSpeedDeviationRegistrations()) {
                if (wms.getReason() == null) {
                    items.add(wms);
                }
            }
            for (WarningMessageTrase wmt : sc.readAllConnectionDeviationRegistrations()) {
                if (wmt.getReason() == null) {
                    items.add(wmt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fill(jList4, items);

        // Every stop after the first of each finished trip, the trips in order of departure.
        items = new ArrayList<>();
        HashMap<String, TripInformation> finished = sc.parseFinishedTripsRegForVessel(history);
        if (finished != null) {
            ArrayList<TripInformation> trips = new ArrayList<>(finished.values());
            // Orders trips by the departure of their first stop. A trip with no stops would make
            // getFirst throw a NoSuchElementException here.
            trips.sort(Comparator.comparingLong(t -> t.getTripStops().getFirst().getDeparture()));
            for (TripInformation ti : trips) {
                // Skips each trip's first stop because every entry describes the stretch from the
                // previous stop to this one. A one-stop trip adds nothing. The entries are the
                // trip's own stop objects, which reloadTripsForVessel relies on.
                items.addAll(ti.getTripStops().subList(1, ti.getTripStops().size()));
            }
        }
        fill(jList5, items);
    }

    private static long setting(String key) {
        // A missing key gives 0. A stored value that is not a whole number throws a
        // NumberFormatException, which leaves load, and with it update or setVisible, without
        // finishing.
        return Registry.isKeyStoredInRegistry(key) ? Long.parseLong(Registry.getValueFromRegistry(key)) : 0;
    }

    private static void fill(JList<Object> list, ArrayList<Object> items) {
        DefaultListModel<Object> model = (DefaultListModel<Object>) list.getModel();
        // Clearing first makes each load replace the list. An entry removed by done returns on the
        // next load if the server still reports it without a reason.
        model.clear();
        for (Object o : items) {
            model.addElement(o);
        }
    }

    @SuppressWarnings("unchecked")
    private JList<Object>[] lists() {
        // The order matches the tab order, so indexes 0 to 3 are the answerable tabs that update
        // counts. The unchecked cast is needed because Java cannot create a generic array.
        return new JList[]{jList1, jList2, jList3, jList4, jList5};
    }

    private static String describe(Object o) {
        // New formatters are made on each call, because SimpleDateFormat keeps state. Both format
        // epoch milliseconds in the JVM's default time zone.
        SimpleDateFormat day = new SimpleDateFormat("dd.MM HH:mm");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        if (o instanceof ArrivalDelayEntity) {
            ArrivalDelayEntity a = (ArrivalDelayEntity) o;
            // The minutes are truncated by integer division, so 7 min 59 s late shows as "7 min
            // forsinket".
            return day.format(a.getScheduledArrival()) + " " + a.getPublicStop() + ": ankomst " + time.format(a.getActualArrival()) + ", " + (a.getActualArrival() - a.getScheduledArrival()) / 60000 + " min forsinket";
        } else if (o instanceof EarlyDepartureEntity) {
            EarlyDepartureEntity e = (EarlyDepartureEntity) o;
            return day.format(e.getScheduledDeparture()) + " " + e.getPublicStop() + ": avgang " + time.format(e.getActualDeparture()) + ", " + (e.getScheduledDeparture() - e.getActualDeparture()) / 60000 + " min for tidlig";
        } else if (o instanceof NonRunTrip) {
            LinkedList<TripStopInformation> stops = ((NonRunTrip) o).getTripStops();
            // Uses the first and last stop names of the non-run trip, so the trip needs at least
            // one stop.
            return day.format(stops.getFirst().getDeparture()) + " " + stops.getFirst().getPublicAreaName() + " - " + stops.getLast().getPublicAreaName() + " (linje " + ((NonRunTrip) o).getPublicLineNumber() + ")";
        } else if (o instanceof WarningMessageSpeed) {
            WarningMessageSpeed w = (WarningMessageSpeed) o;
            return day.format(w.getTimeStampOfMessage()) + " Fartsavvik " + w.getBay() + ": " + w.getSpeed() + " knop (tillatt " + w.getAlowedSpeed() + ")";
        } else if (o instanceof WarningMessageTrase) {
            WarningMessageTrase w = (WarningMessageTrase) o;
            return day.format(w.getTimeStampOfMessage()) + " Traséavvik " + w.getConnection();
        } else if (o instanceof TripStopInformation) {
            TripStopInformation s = (TripStopInformation) o;
            TripInformation ti = s.getTrip();
            // Names the stretch from the stop at getIndex() - 1 to this stop, so the index must be
            // at least 1 and match the stop's position in its trip. Counts of -1 show as "-".
            return new SimpleDateFormat("dd.MM ").format(ti.getTripStops().getFirst().getDeparture()) + ti.toStringWithPublicName() + ", strekning " + ti.getTripStops().get(s.getIndex() - 1).getPublicAreaName() + " - " + s.getPublicAreaName() + ": passasjerer " + count(s.getNumberOfPassengersOnBoardToBay()) + ", mannskap " + count(s.getNumberOfCrew());
        }
        // Any other type falls back to its toString, and null renders as "null".
        return String.valueOf(o);
    }

    private static String count(int value) {
        // -1 marks a count not registered yet and shows as "-". Any other value, including 0, is
        // printed as a number.
        return value == -1 ? "-" : "" + value;
    }

    /**
     * The entity selected in the list of the shown tab, or null.
     */
    @SuppressWarnings("unchecked")
    private Object selected() {
        // Works because every tab added in initComponents is a JScrollPane whose view is one of
        // the five lists. It returns null when nothing is selected in the shown tab.
        return ((JList<Object>) ((JScrollPane) jTabbedPane1.getSelectedComponent()).getViewport().getView()).getSelectedValue();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<>();
        jScrollPane2 = new javax.swing.JScrollPane();
        jList2 = new javax.swing.JList<>();
        jScrollPane3 = new javax.swing.JScrollPane();
        jList3 = new javax.swing.JList<>();
        jScrollPane4 = new javax.swing.JScrollPane();
        jList4 = new javax.swing.JList<>();
        jScrollPane5 = new javax.swing.JScrollPane();
        jList5 = new javax.swing.JList<>();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();

        setTitle("Avvik"); // NOI18N
        // Always on top with no window decorations, so the frame is hidden through the Lukk
        // button, which calls setVisible(false).
        setAlwaysOnTop(true);
        setUndecorated(true);
        // Each resize reruns formComponentResized to lay the button panel out again.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        // Every control's font is enlarged by 6 points from its default size.
        jTabbedPane1.setFont(jTabbedPane1.getFont().deriveFont(jTabbedPane1.getFont().getSize()+6f));

        jList1.setFont(jList1.getFont().deriveFont(jList1.getFont().getSize()+6f));
        jScrollPane1.setViewportView(jList1);
        // The tabs are added in the same order as lists(), which selected() and update rely on.
        jTabbedPane1.addTab("Forsinkelser", jScrollPane1);

        jList2.setFont(jList2.getFont().deriveFont(jList2.getFont().getSize()+6f));
        jScrollPane2.setViewportView(jList2);
        jTabbedPane1.addTab("Tidlige avganger", jScrollPane2);

        jList3.setFont(jList3.getFont().deriveFont(jList3.getFont().getSize()+6f));
        jScrollPane3.setViewportView(jList3);
        jTabbedPane1.addTab("Ikke kjørte turer", jScrollPane3);

        jList4.setFont(jList4.getFont().deriveFont(jList4.getFont().getSize()+6f));
        jScrollPane4.setViewportView(jList4);
        jTabbedPane1.addTab("Avviksmeldinger", jScrollPane4);

        jList5.setFont(jList5.getFont().deriveFont(jList5.getFont().getSize()+6f));
        jScrollPane5.setViewportView(jList5);
        jTabbedPane1.addTab("Etterregistrering", jScrollPane5);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()+6f));
        jLabel1.setText("Årsak / kommentar:");

        jTextField1.setFont(jTextField1.getFont().deriveFont(jTextField1.getFont().getSize()+6f));

        jButton1.setFont(jButton1.getFont().deriveFont(jButton1.getFont().getSize()+6f));
        jButton1.setText("Send årsak");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setFont(jButton2.getFont().deriveFont(jButton2.getFont().getSize()+6f));
        jButton2.setText("Kommentar");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setFont(jButton3.getFont().deriveFont(jButton3.getFont().getSize()+6f));
        jButton3.setText("Innstill");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setFont(jButton4.getFont().deriveFont(jButton4.getFont().getSize()+6f));
        jButton4.setText("Registrer");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setFont(jButton5.getFont().deriveFont(jButton5.getFont().getSize()+6f));
        jButton5.setText("Lukk");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The leading gap can grow without limit, which pushes the five buttons to the right edge.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 100, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton5))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField1))
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to its preferred layout. update and jButton4 later maximize the frames
        // they open.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends the typed reason for the selected delay (1112), early departure (1122), non-run trip
     * (1124) or deviation message. An answered entry leaves the list.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        Object o = selected();
        String reason = jTextField1.getText().trim();
        // Does nothing when nothing is selected or the text is empty after trimming.
        if (o == null || reason.isEmpty()) {
            return;
        }
        ServerConnection sc = ServerConnection.getInstance();
        // The vessel's MMSI comes from the registry. A missing or non-numeric value throws a
        // NumberFormatException before any send.
        int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
        boolean sent;
        if (o instanceof ArrivalDelayEntity) {
            ArrivalDelayEntity a = (ArrivalDelayEntity) o;
            sent = sc.createArrivalDelayReport(a.getService(), mmsi, a.getAdminCode(), a.getRunNo(), a.getLineNo(), a.getDirection(), a.getTripNo(), a.getIndex(), reason, a.getFirstDepartureOfTrip(), a.getLoggedOn(), a.getLoggedOff());
        } else if (o instanceof EarlyDepartureEntity) {
            EarlyDepartureEntity e = (EarlyDepartureEntity) o;
            sent = sc.createEarlyDepartureReport(e.getService(), mmsi, e.getAdminCode(), e.getRunNo(), e.getLineNo(), e.getDirection(), e.getTripNo(), e.getIndex(), reason, e.getFirstDepartureOfTrip(), e.getLoggedOn(), e.getLoggedOff());
        } else if (o instanceof NonRunTrip) {
            NonRunTrip n = (NonRunTrip) o;
            // The id is "admin-run-line-trip-direction", as in the trip history.
            String[] id = n.getId().split("-");
            sent = sc.createNonRunReport(n.getServiceName(), mmsi, id[0], id[1], id[2], id[4], id[3], reason, n.getTripStops().getFirst().getDeparture());
        } else if (o instanceof WarningMessageSpeed) {
            sent = sc.createSpeedDeviationMessageReport(reason, (WarningMessageSpeed) o);
        } else if (o instanceof WarningMessageTrase) {
            sent = sc.createConnectionDeviationMessageReport(reason, (WarningMessageTrase) o);
        } else {
            // A finished-trip stop from the last tab is ignored by this button.
            return;
        }
        done(sent, o);
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Sends the typed text as the comment (1123) to the selected stretch of a finished trip.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        Object o = selected();
        String comment = jTextField1.getText().trim();
        if (!(o instanceof TripStopInformation) || comment.isEmpty()) {
            return;
        }
        TripStopInformation s = (TripStopInformation) o;
        TripInformation ti = s.getTrip();
        // Sends the stop's index with the trip ids turned to text, the first stop's scheduled
        // departure and the trip's log times.
        boolean sent = ServerConnection.getInstance().createCommentReport(ti.getServiceName(), Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), "" + ti.getAdminCode(), "" + ti.getRunNo(), "" + ti.getLineNo(), "" + ti.getDirection(), "" + ti.getTripNo(), s.getIndex(), comment, ti.getTripStops().getFirst().getScheduledDeparture(), ti.getLoggedOn(), ti.getLoggedOff());
        if (sent) {
            // On success the stop stays listed, because several stretches of a trip can take
            // comments, and only its comment and the text field change.
            s.setComment(comment);
            jTextField1.setText("");
        } else {
            // done(false, o) only shows the error dialog and removes nothing.
            done(false, o);
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Marks the selected non-run trip as cancelled, with the typed reason, for the day of its
     * first departure.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        Object o = selected();
        String reason = jTextField1.getText().trim();
        if (!(o instanceof NonRunTrip) || reason.isEmpty()) {
            return;
        }
        NonRunTrip n = (NonRunTrip) o;
        // Formats the first departure as yyyy-MM-dd in the JVM's default time zone, for example
        // 2024-03-05.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(n.getTripStops().getFirst().getDeparture());
        // On success the trip leaves the non-run list. On failure the error dialog is shown.
        done(ServerConnection.getInstance().updateNonRunTripToCancelled(n.getId(), n.getServiceName(), date, reason, Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"))), o);
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Opens the count registration for the selected stop of a finished trip.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        Object o = selected();
        if (!(o instanceof TripStopInformation)) {
            return;
        }
        // PassengerSizePostFrame is reused and placed at the same origin as this frame.
        // setHeadings receives the stop before the frame is shown.
        PassengerSizePostFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        PassengerSizePostFrame.getInstance().setHeadings((TripStopInformation) o);
        PassengerSizePostFrame.getInstance().setExtendedState(MAXIMIZED_BOTH);
        PassengerSizePostFrame.getInstance().setVisible(true);
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        setVisible(false);
    }//GEN-LAST:event_jButton5ActionPerformed

    /**
     * A sent entry leaves its list and the text is cleared; a failure is shown to the user.
     */
    private void done(boolean sent, Object o) {
        if (sent) {
            // Tries all five models. The entity sits in only one of them, so removeElement does
            // nothing in the others and removes the first equal element where it is found.
            for (JList<Object> list : lists()) {
                ((DefaultListModel<Object>) list.getModel()).removeElement(o);
            }
            // The text is cleared only on success, so after a failure the user can send the same
            // text again.
            jTextField1.setText("");
        } else {
            JOptionPane.showMessageDialog(this, "Kunne ikke sende til server. Prøv igjen senere.", "Feilmelding", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // Lays the button panel out again for the new size, then validate and repaint apply the
        // change. The event argument is not read, which lets display pass null.
        StaticFunctions.updateButtonPanel(jPanel2);
        validate();
        repaint();
    }//GEN-LAST:event_formComponentResized

    /**
     * Ensures the first showing runs the resize handler once, with a null event, before the frame
     * appears.
     */
    private boolean firstRun = true;

    /**
     * Showing the window reads the deviations first.
     */
    @Override
    public void setVisible(boolean b) {
        // Reloads only on the change from hidden to visible. Calling setVisible(true) while
        // already shown, or hiding the frame, leaves the lists as they are.
        if (b && !isVisible()) {
            load();
        }
        display(b);
    }

    /**
     * Shows or hides the frame without reloading. update uses it right after its own load.
     */
    private void display(boolean b) {
        if (b && firstRun) {
            firstRun = false;
            formComponentResized(null);
        }
        super.setVisible(b);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JLabel jLabel1;
    /**
     * jList1 to jList5 back the tabs for delays, early departures, non-run trips, deviation
     * messages and finished-trip stops, in that order.
     */
    private javax.swing.JList<Object> jList1;
    private javax.swing.JList<Object> jList2;
    private javax.swing.JList<Object> jList3;
    private javax.swing.JList<Object> jList4;
    private javax.swing.JList<Object> jList5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JTabbedPane jTabbedPane1;
    /**
     * The one text field whose trimmed content every send button reads as reason or comment.
     */
    private javax.swing.JTextField jTextField1;
    // End of variables declaration//GEN-END:variables
}
