/*
 * Builds the vessel client's undecorated main window and keeps its trip list in step with the
 * trips ServerConnection last read. updateTodaysRouteTrafficList splits the service's trips into
 * this vessel's own list and per-vessel lists of trips that other vessels run or queue. The
 * vessel-switch button steps shownVessel through those other vessels. The action buttons take the
 * selected trips and show the wait frame, then run the server calls on a new thread. That thread
 * reads trips again, refreshes the panels and closes the wait frame after five seconds. A card
 * layout swaps the centre between TripPanelToday and a tomorrow card that has a cancel-reason box.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;

/**
 * Main window of the vessel client: today's trips (or tomorrow's) above a row of buttons for the
 * actions on the selected trips.
 */
public class ShiplogRouteTrafficVesselClientUI extends javax.swing.JFrame {

    /**
     * Created on the first getInstance call; the constructor is private, so every later call
     * returns the same window.
     */
    private static ShiplogRouteTrafficVesselClientUI theInstance;

    /**
     * The other vessel whose trips are shown, or null for this vessel's own list.
     */
    private Integer shownVessel = null;
    /**
     * Keyed by the value isQueuedBy returns for each trip; updateTodaysRouteTrafficList replaces
     * the whole map each time it runs.
     */
    private HashMap<Integer, Vector<TripInformation>> otherVessels = new HashMap<Integer, Vector<TripInformation>>();
    /**
     * Tracks which card jPanel1 shows; only jButton3ActionPerformed flips it.
     */
    private boolean tomorrowShown = false;

    public static ShiplogRouteTrafficVesselClientUI getInstance() {
        if (theInstance == null) {
            theInstance = new ShiplogRouteTrafficVesselClientUI();
        }
        return theInstance;
    }

    /**
     * Creates new form ShiplogRouteTrafficVesselClientUI
     */
    private ShiplogRouteTrafficVesselClientUI() {
        // initComponents must run first, because it creates jPanel1, gives it the CardLayout and
        // builds jPanel4 with the tomorrow panel.
        initComponents();
        // A CardLayout first shows the card added first, so the window opens on today's list;
        // jButton3ActionPerformed uses the names "today" and "tomorrow".
        jPanel1.add(TripPanelToday.getInstance(), "today");
        jPanel1.add(jPanel4, "tomorrow");
    }

    /**
     * @param state 0 = open, 1 = closed
     */
    public void setGateState(int state) {
        // Every value other than 0 gives the closed text, so 2 or -1 also show the gate as closed.
        jLabel1.setText(state == 0 ? "Port åpen" : "Port lukket");
    }

    /**
     * Fills today's list from the trips ServerConnection read last, or shows the error view when
     * that read failed. This vessel's list holds the trips no other vessel has taken; the trips
     * other vessels run or have queued are kept per vessel.
     */
    public void updateTodaysRouteTrafficList() {
        // The button handlers' worker threads call this method, so it reposts itself onto the
        // event thread before touching any Swing component.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> updateTodaysRouteTrafficList());
            return;
        }
        // The flag holds the result of the last read of today's trips; when it is false, the lists
        // are left as they were and only the error view shows.
        if (!StartRouteTrafficVesselClient.CONNECTED_TO_SERVER) {
            TripPanelToday.getInstance().setErrorView();
            return;
        }
        // Integer.parseInt throws NumberFormatException when the registry value is null or not a
        // number, and the list is then not updated.
        int mmsi = Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi"));
        Vector<TripInformation> list = new Vector<TripInformation>();
        HashMap<String, String> queuedTrips = new HashMap<String, String>();
        HashMap<Integer, Vector<TripInformation>> tripListOther = new HashMap<Integer, Vector<TripInformation>>();
        // The sorted map is looked up by this client's service name; with no entry for that
        // service, every list stays empty and the panel is filled with nothing.
        ArrayList<TripInformation> serviceList = ServerConnection.getInstance().getTodaysTripListSorted().get(Registry.getValueFromLocalRegistry("service"));
        if (serviceList != null) {
            for (TripInformation ti : serviceList) {
                // A trip goes to another vessel's list only when it is active or queued and
                // isQueuedBy is not this vessel's MMSI. With own MMSI 100, a trip queued by 200
                // goes under key 200. A trip that is neither active nor queued goes into the own
                // list whatever isQueuedBy holds.
                if ((ti.isActive() || ti.isInQueue()) && ti.isQueuedBy() != mmsi) {
                    tripListOther.computeIfAbsent(ti.isQueuedBy(), k -> new Vector<TripInformation>()).add(ti);
                } else {
                    list.add(ti);
                    if (ti.isInQueue()) {
                        // The map works as a set of identifiers: the values are null, and only
                        // queued trips in this vessel's own list are recorded.
                        queuedTrips.put(ti.getIdentifier(), null);
                    }
                }
            }
        }
        // Replacing the map instead of merging drops any vessel that no longer has active or
        // queued trips.
        otherVessels = tripListOther;
        // When the vessel being shown has dropped out, the view falls back to the own list rather
        // than pointing at a vessel with no entry.
        if (shownVessel != null && !otherVessels.containsKey(shownVessel)) {
            shownVessel = null;
        }
        jLabel2.setText(shownVessel == null ? "Eget fartøy" : "Fartøy " + shownVessel);
        // The flag tells the panel whether this vessel has queued trips of its own.
        TripPanelToday.getInstance().fillUpList(list, queuedTrips, !queuedTrips.isEmpty(), otherVessels, shownVessel);
    }

    /**
     * Fills today's list again from the trips already read.
     *
     * @param keepSelection false clears the selection first
     */
    public void refreshTodaysList(boolean keepSelection) {
        if (!keepSelection) {
            // The selection is cleared without a refresh, because updateTodaysRouteTrafficList
            // refreshes the panel right after.
            TripPanelToday.getInstance().clearSelectedTripsWithoutRefresh();
        }
        updateTodaysRouteTrafficList();
    }

    /**
     * Selects today's trips of the server's trip template of this client's service with the given
     * public line number and trip letter.
     */
    public void setAutoMalSelection(String publicLineNumber, String pattern) {
        String service = Registry.getValueFromLocalRegistry("service");
        // The first template whose service, public line number and trip letter all match wins;
        // when none match, the current selection is left unchanged.
        for (TripTemplate template : ServerConnection.getInstance().readTripTemplates()) {
            if (template.getService().equals(service) && publicLineNumber.equals(template.getPublicLineNumber()) && pattern.equals(template.getTripLetter())) {
                TripPanelToday.getInstance().setTemplate(new MalObject(template.getNameOfTemplate(), template.getTrips()));
                return;
            }
        }
    }

    /**
     * Today's trips whose identifiers are selected in TripPanelToday.
     */
    private Vector<TripInformation> getSelectedTodaysTrips() {
        Vector<TripInformation> trips = new Vector<TripInformation>();
        // The loop runs over the full list of today's trips rather than the per-service list, and
        // matches by identifier, so the result follows that list's order.
        for (TripInformation ti : ServerConnection.getInstance().getTodaysTripList()) {
            if (TripPanelToday.getInstance().getSelectedTrips().containsKey(ti.getIdentifier())) {
                trips.add(ti);
            }
        }
        return trips;
    }

    /**
     * Shows the wait frame at the client origin with its button disabled.
     */
    private WaitFrame showWaitFrame() {
        WaitFrame wf = WaitFrame.getInstance();
        wf.setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        // The button stays disabled until closeWaitFrame enables it again along with the result
        // message.
        wf.enableButton(false);
        wf.setMessage("Vennligst vent...");
        // The frame is placed at the client origin and then maximized, like the other frames this
        // window opens.
        wf.setExtendedState(JFrame.MAXIMIZED_BOTH);
        wf.setVisible(true);
        return wf;
    }

    /**
     * Shows the result for 5 seconds, then closes the wait frame.
     */
    private void closeWaitFrame(WaitFrame wf, String message) {
        // Called on the worker thread, so the five-second sleep blocks that thread and not the
        // event thread.
        wf.setMessage(message);
        wf.enableButton(true);
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wf.dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButton7 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jComboBox1 = new javax.swing.JComboBox<>();
        jButton8 = new javax.swing.JButton();
        jButton9 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jButton10 = new javax.swing.JButton();

        // The window ignores the close button; only code such as the exit frame can close it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Shiplog rutetrafikk"); // NOI18N
        setUndecorated(true);
        // Every resize lays the button row out again through formComponentResized.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()+6f));

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize()+6f));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Eget fartøy");

        jButton7.setFont(jButton7.getFont().deriveFont(jButton7.getFont().getSize()+6f));
        jButton7.setText("Bytt fartøy");
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton7)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jButton7))
                .addContainerGap())
        );

        jPanel1.setLayout(new java.awt.CardLayout());

        jComboBox1.setFont(jComboBox1.getFont().deriveFont(jComboBox1.getFont().getSize()+6f));
        // Each item's position is the reason code that jButton9ActionPerformed sends, from 0 for
        // the first item to 4 for the last.
        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Annen årsak", "Værforhold", "Teknisk feil", "Trafikale forhold", "Intern feil" }));

        jButton8.setFont(jButton8.getFont().deriveFont(jButton8.getFont().getSize()+6f));
        jButton8.setText("Velg alle");
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setFont(jButton9.getFont().deriveFont(jButton9.getFont().getSize()+6f));
        jButton9.setText("Innstill valgte");
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jComboBox1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton9)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBox1)
                    .addComponent(jButton8)
                    .addComponent(jButton9))
                .addContainerGap())
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The tomorrow card holds the shared TripPanelTomorrow with the reason row beneath it.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(TripPanelTomorrow.getInstance(), GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(TripPanelTomorrow.getInstance(), GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jButton1.setFont(jButton1.getFont().deriveFont(jButton1.getFont().getSize()+6f));
        jButton1.setText("Aktiver");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setFont(jButton2.getFont().deriveFont(jButton2.getFont().getSize()+6f));
        jButton2.setText("Logg av");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton10.setFont(jButton10.getFont().deriveFont(jButton10.getFont().getSize()+6f));
        jButton10.setText("Velg alle");
        jButton10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });

        jButton3.setFont(jButton3.getFont().deriveFont(jButton3.getFont().getSize()+6f));
        jButton3.setText("I morgen");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setFont(jButton4.getFont().deriveFont(jButton4.getFont().getSize()+6f));
        jButton4.setText("Avvik");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setFont(jButton5.getFont().deriveFont(jButton5.getFont().getSize()+6f));
        jButton5.setText("Vær");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setFont(jButton6.getFont().deriveFont(jButton6.getFont().getSize()+6f));
        jButton6.setText("Avslutt");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The centre card area starts at 500 pixels high and takes all spare height, while the top
        // bar and the button row keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Asks the server to let this vessel serve the selected trips, then reads today's trips again.
     * With nothing selected, no request is sent.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The selection is read on the event thread before the worker starts, so a change made
        // while the request runs does not alter what is sent.
        final Vector<TripInformation> trips = getSelectedTodaysTrips();
        final WaitFrame wf = showWaitFrame();
        new Thread(() -> {
            String message = "Operasjon feilet";
            try {
                // When connect returns false, no request is made and the message stays at the
                // failure text.
                if (ServerConnection.getInstance().connect()) {
                    // The selection is cleared once the connection is made, before the activation
                    // result is known, so a failed activation also leaves nothing selected.
                    TripPanelToday.getInstance().getSelectedTrips().clear();
                    if (ServerConnection.getInstance().activateRouteTrafficTrips(trips)) {
                        // The flag takes the result of this read, so if the read fails, the next
                        // list update shows the error view.
                        StartRouteTrafficVesselClient.CONNECTED_TO_SERVER = ServerConnection.getInstance().readTodaysRouteTrafficTrips();
                        // This call comes from the worker thread; the method reposts itself onto
                        // the event thread.
                        updateTodaysRouteTrafficList();
                        message = "Tur(er) aktivert";
                    }
                    ServerConnection.getInstance().disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success, failure or an exception alike, so the wait frame is always
            // closed.
            closeWaitFrame(wf, message);
        }).start();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // The last argument tells the reset frame whether another vessel's list is being shown
        // instead of the own list.
        ResetTripFrame rtf = new ResetTripFrame(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), getSelectedTodaysTrips(), shownVessel != null);
        rtf.setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        rtf.setExtendedState(JFrame.MAXIMIZED_BOTH);
        rtf.setVisible(true);
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Selects every active or queued trip of today's list.
     */
    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton10ActionPerformed
        TripPanelToday.getInstance().selectAllTrips();
    }//GEN-LAST:event_jButton10ActionPerformed

    /**
     * Switches between today's and tomorrow's trips. Tomorrow's are read each time they are shown.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        tomorrowShown = !tomorrowShown;
        ((java.awt.CardLayout) jPanel1.getLayout()).show(jPanel1, tomorrowShown ? "tomorrow" : "today");
        jButton3.setText(tomorrowShown ? "I dag" : "I morgen");
        // The buttons that act on today's list are disabled while tomorrow is shown; the
        // deviation, weather and exit buttons stay enabled.
        jButton1.setEnabled(!tomorrowShown);
        jButton2.setEnabled(!tomorrowShown);
        jButton10.setEnabled(!tomorrowShown);
        jButton7.setEnabled(!tomorrowShown);
        if (tomorrowShown) {
            // Tomorrow's list is only updated when switching to it, not when switching back to
            // today.
            TripPanelTomorrow.getInstance().update();
        }
    }//GEN-LAST:event_jButton3ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        DelayFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        DelayFrame.getInstance().setVisible(true);
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        AvailableWeatherStationsFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        AvailableWeatherStationsFrame.getInstance().setVisible(true);
    }//GEN-LAST:event_jButton5ActionPerformed

    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        // The exit frame updates its PA silence state before it is shown.
        ExitSystemFrame.getInstance().updateSilencePA();
        ExitSystemFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        ExitSystemFrame.getInstance().setExtendedState(JFrame.MAXIMIZED_BOTH);
        ExitSystemFrame.getInstance().setVisible(true);
    }//GEN-LAST:event_jButton6ActionPerformed

    /**
     * Shows the trips of the next vessel that runs or has queued trips today, and after the last
     * one this vessel's own list again.
     */
    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton7ActionPerformed
        TreeSet<Integer> vessels = new TreeSet<Integer>(otherVessels.keySet());
        // With other vessels {101, 205}, the own list (null) goes to 101, 101 goes to 205, and 205
        // goes back to null because higher finds nothing. When no other vessel has trips, null
        // stays null.
        shownVessel = shownVessel == null ? (vessels.isEmpty() ? null : vessels.first()) : vessels.higher(shownVessel);
        // A false argument clears the selection, so trips picked in one vessel's list are not
        // carried into the next.
        refreshTodaysList(false);
    }//GEN-LAST:event_jButton7ActionPerformed

    private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton8ActionPerformed
        // Selects every trip of tomorrow's panel; this button belongs to the tomorrow card.
        TripPanelTomorrow.getInstance().selectAllTrips();
    }//GEN-LAST:event_jButton8ActionPerformed

    /**
     * Cancels the selected trips of tomorrow with the chosen reason, then reads tomorrow's trips
     * again. With nothing selected, nothing is sent.
     */
    private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
        final HashMap<String, ShiplogSelectionObj> selected = TripPanelTomorrow.getInstance().getSelectedTrips();
        if (selected.isEmpty()) {
            return;
        }
        // The position in the list is the reason code, as in CancelStopFrame.
        final int reason = jComboBox1.getSelectedIndex();
        final WaitFrame wf = showWaitFrame();
        new Thread(() -> {
            String message = "Operasjon feilet";
            try {
                Vector<TripInformation> trips = new Vector<TripInformation>();
                // Tomorrow's trips are read fresh on the worker thread and matched by their
                // toString value, not by getIdentifier as today's trips are.
                Vector<TripInformation> tomorrow = ServerConnection.getInstance().readTripsForTomorrow();
                if (tomorrow != null) {
                    for (TripInformation ti : tomorrow) {
                        if (selected.containsKey(ti.toString())) {
                            trips.add(ti);
                        }
                    }
                }
                // Because of the && short-circuit, nothing is sent when none of the selected keys
                // matches a trip that was read, and the message stays at the failure text.
                if (!trips.isEmpty() && ServerConnection.getInstance().deactivateRouteTrafficTripsForTomorrow(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), reason, trips)) {
                    // Only a successful cancel clears the map that getSelectedTrips returned;
                    // after a failure, the same trips stay selected for another try.
                    selected.clear();
                    message = "Tur(er) innstilt";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tomorrow panel is updated on the event thread after success and after failure
            // alike, before the wait frame's five-second pause.
            SwingUtilities.invokeLater(() -> TripPanelTomorrow.getInstance().update());
            closeWaitFrame(wf, message);
        }).start();
    }//GEN-LAST:event_jButton9ActionPerformed

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // The button row is sized again, then validate and repaint make the new layout show.
        StaticFunctions.updateButtonPanel(jPanel2);
        validate();
        repaint();
    }//GEN-LAST:event_formComponentResized

    /**
     * Makes sure the button row is laid out once before the window first appears, even if no
     * resize event has come yet.
     */
    private boolean firstRun = true;

    @Override
    public void setVisible(boolean b) {
        if (b && firstRun) {
            firstRun = false;
            // The event argument is not used by formComponentResized, so null is passed.
            formComponentResized(null);
        }

        super.setVisible(b);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton10;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    private javax.swing.JComboBox<String> jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    // End of variables declaration//GEN-END:variables
}
