/*
 * Lets the user enter passenger, crew and car counts for one stop of a running trip and stores
 * them. Only one frame exists, handed out by getInstance, so callers set the row key with
 * setPressedButton and the trip and stop with setHeadings before showing it. On Bekreft the fields
 * are read through value and passed to register, which checks the limits, writes the counts into
 * the TripStopInformation, queues them with DataPassengerUpdateContext and redraws the row in
 * TripPanelToday. The static helpers text and value map the -1 "no value" marker to and from an
 * empty field, and they work without the frame.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import no.callalia.shiplog.routetraffic.vesselclient.network.DataPassengerUpdateContext;

/**
 * Registration of passengers, crew and cars for a stop of the active trip while it runs. The
 * counts are queued for the server and shown on the stop row at once.
 */
public class PassengerSizeFrame extends javax.swing.JFrame {

    /**
     * Created on first use and kept afterwards, so the trip, stop and key from the last use stay
     * set until they are replaced.
     */
    private static PassengerSizeFrame theInstance = null;
    private TripInformation currentTrip;
    private int currentStopNumber;
    /**
     * Key of the stop row, under which the counts are queued.
     */
    private String keyOfButton;

    /**
     * Every call after the first returns the same frame, so it is reused for every stop and its
     * state must be set again before each show.
     */
    public static PassengerSizeFrame getInstance() {
        if (theInstance == null) {
            theInstance = new PassengerSizeFrame();
        }
        return theInstance;
    }

    /**
     * Creates new form PassengerSizeFrame. The crew and car fields are shown only when their
     * settings are "true", as in PassengerSizePostFrame.
     */
    private PassengerSizeFrame() {
        initComponents();
        // The settings are read only once, in the constructor; Boolean.parseBoolean gives false
        // for null or any text other than "true" (case ignored), which hides the row.
        jLabel4.setVisible(Boolean.parseBoolean(Registry.getValueFromRegistry("crewcount")));
        // Each field follows the visibility of its label, so a label and its field are always
        // shown or hidden together.
        jTextField2.setVisible(jLabel4.isVisible());
        jLabel5.setVisible(Boolean.parseBoolean(Registry.getValueFromRegistry("carcountonboard")));
        jTextField3.setVisible(jLabel5.isVisible());
        jLabel6.setVisible(Boolean.parseBoolean(Registry.getValueFromRegistry("carcount")));
        jTextField4.setVisible(jLabel6.isVisible());
    }

    /**
     * The same key is used by register, both to queue the counts and to find the row to redraw.
     */
    public void setPressedButton(String key) {
        keyOfButton = key;
    }

    /**
     * Shows the route and stretch of the stop and the counts it already has.
     */
    public void setHeadings(TripInformation trip, int stop) {
        // Kept so that jButton1ActionPerformed registers against this trip and stop.
        currentTrip = trip;
        currentStopNumber = stop;
        // stop must be a valid index of the stop list, and at least 1, because stretch also reads
        // stop - 1.
        TripStopInformation tsi = trip.getTripStops().get(stop);
        jLabel1.setText("Rute: " + trip.toStringWithPublicNameAndArrival());
        jLabel2.setText("Strekning: " + stretch(trip, stop));
        // A count of -1 opens as an empty field, so a stop with no registration starts blank.
        jTextField1.setText(text(tsi.getNumberOfPassengersOnBoardToBay()));
        jTextField2.setText(text(tsi.getNumberOfCrew()));
        jTextField3.setText(text(tsi.getNumberOfCars()));
        jTextField4.setText(text(tsi.getNumberOfCarsLeftAtBay()));
        jTextField1.requestFocus();
    }

    /**
     * Departure from the previous stop and arrival at this one, e.g. "08:15 A - 08:40 B".
     */
    static String stretch(TripInformation trip, int stop) {
        // A new formatter is built on each call and uses the default time zone; a departure of
        // 08:15 local time is shown as "08:15".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // With stop 0 this asks for index -1, and get throws, so the first stop cannot be shown
        // here.
        TripStopInformation from = trip.getTripStops().get(stop - 1);
        TripStopInformation to = trip.getTripStops().get(stop);
        return sdf.format(new Date(from.getDeparture())) + " " + from.getPublicAreaName() + " - " + sdf.format(new Date(to.getArrival())) + " " + to.getPublicAreaName();
    }

    /**
     * -1 means no value and is shown as an empty field.
     */
    static String text(int value) {
        // For example, 0 gives "0" and -1 gives "".
        return value == -1 ? "" : "" + value;
    }

    /**
     * An empty field gives -1, no value.
     */
    static int value(JTextField field) {
        // Trimming makes a field of only spaces count as empty. Text such as "12a" makes parseInt
        // throw NumberFormatException. A typed "-1" cannot be told apart from an empty field.
        String text = field.getText().trim();
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    /**
     * Checks the limits of PassengerSizePostFrame, writes the counts to the stop, queues them for
     * the server and redraws the stop row, which shows them with * until the server has them.
     * Returns false, after telling the user, when a count is too high.
     */
    static boolean register(java.awt.Component parent, TripInformation trip, int stop, String key, int passengers, int crew, int carsOnboard, int carsLeftAtBay) {
        // Both limits are checked before anything is written, so a rejected entry leaves the stop
        // and the queue unchanged. For example, 51 crew is rejected and 50 is accepted, and an
        // empty field (-1) always passes. Crew is checked first, so when both counts are too high
        // only the crew message appears.
        if (crew > 50) {
            JOptionPane.showMessageDialog(parent, "Antall mannskap er for høyt. Vennligst angi lavere antall.", "Feilmelding", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (passengers > 600) {
            JOptionPane.showMessageDialog(parent, "Antall passasjerer er for høyt. Vennligst angi lavere antall.", "Feilmelding", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The stop is written before the row is redrawn, so updateFonts sees the new counts.
        TripStopInformation tsi = trip.getTripStops().get(stop);
        tsi.setNumberOfPassengersOnBoardToBay(passengers);
        tsi.setNumberOfCrew(crew);
        tsi.setNumberOfCars(carsOnboard);
        tsi.setNumberOfCarsLeftAtBay(carsLeftAtBay);
        // The arguments go in a different order from the parameters of register: passengers, cars
        // left at bay, crew, then cars on board.
        DataPassengerUpdateContext.getInstance().addDataPacketToQueue(key, trip, stop, passengers, carsLeftAtBay, crew, carsOnboard);
        // When the key has no row in the map, only the redraw is skipped; the counts are still
        // stored and queued.
        TripItem row = TripPanelToday.getInstance().getActiveButtonMap().get(key);
        if (row != null) {
            row.updateFonts();
        }
        return true;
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
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jTextField3 = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jTextField4 = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // The frame has no border or title bar and stays above other windows, so it is normally
        // hidden through its two buttons.
        setTitle("Antall"); // NOI18N
        setAlwaysOnTop(true);
        setUndecorated(true);
        // Each resize reruns formComponentResized, which sets up the button panel again for the
        // new size.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        // Fonts are derived from the default size plus 12 points for the heading and the fields
        // and plus 6 points for the other labels and the buttons.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()+12f));
        jLabel1.setText("Rute:");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize()+6f));
        jLabel2.setText("Strekning:");

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getSize()+6f));
        jLabel3.setText("Passasjerer");

        jTextField1.setFont(jTextField1.getFont().deriveFont(jTextField1.getFont().getSize()+12f));

        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getSize()+6f));
        jLabel4.setText("Mannskap");

        jTextField2.setFont(jTextField2.getFont().deriveFont(jTextField2.getFont().getSize()+12f));

        jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getSize()+6f));
        jLabel5.setText("PBE");

        jTextField3.setFont(jTextField3.getFont().deriveFont(jTextField3.getFont().getSize()+12f));

        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getSize()+6f));
        jLabel6.setText("Resterende PBE");

        jTextField4.setFont(jTextField4.getFont().deriveFont(jTextField4.getFont().getSize()+12f));

        jButton1.setFont(jButton1.getFont().deriveFont(jButton1.getFont().getSize()+6f));
        jButton1.setText("Bekreft");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setFont(jButton2.getFont().deriveFont(jButton2.getFont().getSize()+6f));
        jButton2.setText("Avbryt");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The stretchable leading gap pushes both buttons to the right edge of the panel.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 300, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextField1)
                            .addComponent(jTextField2)
                            .addComponent(jTextField3)
                            .addComponent(jTextField4)))
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The two stretchable 18-point gaps take up any extra height, so the rows of labels and
        // fields stay grouped together.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, Short.MAX_VALUE)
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

        // pack sizes the frame to its preferred size, with the heading label at least 500 wide.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * As in PassengerSizePostFrame, the passenger field must be filled in and nothing happens
     * while it is empty; the other fields may be left empty. A field that is not a number is
     * printed and nothing is stored.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        try {
            // With an empty passenger field the click is ignored without a message and the frame
            // stays open.
            if (jTextField1.getText().trim().length() <= 0) {
                return;
            }
            // The frame is hidden only when register accepts the counts; on false, register has
            // already shown an error and the frame stays open so the user can correct the entry.
            if (register(this, currentTrip, currentStopNumber, keyOfButton, value(jTextField1), value(jTextField2), value(jTextField3), value(jTextField4))) {
                setVisible(false);
            }
        } catch (Exception e) {
            // A field that is not a number makes value throw before register runs, so nothing is
            // stored or queued and the frame stays open.
            e.printStackTrace();
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Nothing is saved, and the typed text stays in the fields until the next setHeadings
        // replaces it.
        setVisible(false);
    }//GEN-LAST:event_jButton2ActionPerformed

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // validate and repaint follow so that the changed button panel is laid out and drawn at
        // once.
        StaticFunctions.updateButtonPanel(jPanel2);
        validate();
        repaint();
    }//GEN-LAST:event_formComponentResized

    /**
     * Makes sure the resize handler runs once before the first show, even if no resize event has
     * arrived yet.
     */
    private boolean firstRun = true;

    @Override
    public void setVisible(boolean b) {
        if (b && firstRun) {
            firstRun = false;
            // The handler does not use its event, so null is passed.
            formComponentResized(null);
        }
        // Showing and hiding always end up here, whether or not this is the first show.
        super.setVisible(b);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextField jTextField3;
    private javax.swing.JTextField jTextField4;
    // End of variables declaration//GEN-END:variables
}
