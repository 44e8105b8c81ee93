/*
 * Shows one trip as a single row: a label with the trip's text sits between a left slot holding an
 * info button and a right slot holding a dangerous-goods button. The constructor sizes the row to
 * the full screen width and one button height, and fits both icons inside that height. setTripData
 * must be called before getText or getIdentifier is used, because both read the stored trip
 * directly. The button handlers do nothing until a trip is set. reset undoes the font change and
 * the button hiding, so a row can be reused for another trip.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class TripPanel extends JPanel {

    /**
     * Trip shown by this row. It is null until setTripData is called, and both button handlers
     * check it before acting.
     */
    private TripInformation ti;
    /**
     * Captured after initComponents, so it holds the label's starting font. reset puts it back,
     * which stops font changes made by a list that reuses this panel from piling up.
     */
    private Font originalFont;
    
    public TripPanel() {
        initComponents();

        // Zero margins let the icon use the whole button area instead of being pushed in by the
        // default insets.
        jButton2.setMargin(new Insets(0, 0, 0, 0));
        jButton3.setMargin(new Insets(0, 0, 0, 0));
        int bHeight = StaticFunctions.BTN_HEIGHT;
        int bWidth =  StaticFunctions.BTN_WIDTH;
        // The preferred width is the whole screen width. The GroupLayout gives the label all width
        // the two fixed slots leave over.
        setPreferredSize(new Dimension(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width, bHeight));
        // The info button paints only its icon, with no background fill or border.
        jButton2.setOpaque(false);
        jButton2.setContentAreaFilled(false);
        jButton2.setBorderPainted(false);
        // These sizes replace the 74x74 set in initComponents. The left slot is a square of the
        // row height, and the right slot is BTN_WIDTH wide.
        jPanel2.setPreferredSize(new Dimension(bHeight, bHeight));
        jPanel4.setPreferredSize(new Dimension(bWidth, bHeight));
        // Icons are requested at the row height, and scale then shrinks them to 70% of that.
        jButton3.setIcon(scale("/images/dangerous.png", bHeight, bHeight));
        jButton2.setIcon(scale("/images/info.png", bHeight, bHeight));
        originalFont = jLabel1.getFont();
    }

    /**
     * Loads an image from the classpath and returns a smoothly scaled copy at 70% of w by h. The
     * path is also used as the icon's description.
     */
    private ImageIcon scale(String description, int w, int h) {

        // Resolved through the StaticFunctions class, so a path starting with '/' is taken from
        // the classpath root.
        ImageIcon original = new ImageIcon(StaticFunctions.class.getResource(description), description);

        Image image = original.getImage(); //transform it 
        // The float product is truncated by the cast. For example w = h = 60 gives 42x42, and 65
        // gives 45 (65 * 0.7 = 45.5).
        Image newimg = image.getScaledInstance((int) (w * 0.7f), (int) (h * 0.7f), java.awt.Image.SCALE_SMOOTH);
        original = new ImageIcon(newimg, description);
        return original;
    }

    /**
     * Restores the label font and shows both buttons again. It does not touch the label text,
     * background or border, which the caller sets again.
     */
    public void reset() {
        jLabel1.setFont(originalFont);
        jButton2.setVisible(true);
        jButton3.setVisible(true);
    }
    
    public void setTripData(TripInformation ti) {
        this.ti = ti;
        // The label shows toStringWithPublicNameAndArrival, while getText returns toString.
        // Lookups that use getText therefore key on a different string than the one displayed.
        this.jLabel1.setText(ti.toStringWithPublicNameAndArrival());
    }
    public TripInformation getTrip() {
        return ti;
    }
    public String getText() {
        return ti.toString();
    }
    
    public String getIdentifier() {
        return ti.getAdminCode()+"#"+ti.getRunNo()+"#"+ti.getDirection()+"#"+ti.getLineNo()+"#"+ti.getTripNo()+"#"+ti.getServiceName();
    }
    public void setIcon(Icon icon) {
        jLabel1.setIcon(icon);
    }
    public void disableButton() {
        jButton2.setVisible(false);
    }
    public void disableDangerButton() {
        jButton3.setVisible(false);
    }
    public void setFontOfPanel(Font font) {
        jLabel1.setFont(font);
    }
    public Font getFontOfPanel() {
        return jLabel1.getFont();
    }
    public void setForegroundOfPanel(Color color) {
        jLabel1.setForeground(color);
    }
    public Color getForegroundOfColor(Color color) {
        return jLabel1.getForeground();
    }
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new JPanel();
        jButton2 = new JButton();
        jLabel1 = new JLabel();
        jPanel4 = new JPanel();
        jButton3 = new JButton();

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(74, 74));
        jPanel2.setLayout(new BorderLayout());

        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton2, BorderLayout.CENTER);

        jLabel1.setText("jLabel1");

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new BorderLayout());

        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton3, BorderLayout.CENTER);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally: container gap, left button slot at its preferred size, the label
        // stretching up to Short.MAX_VALUE, right button slot at its preferred size, container
        // gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically the label fills the full row height with no gaps. The two button slots are
        // inset by container gaps above and below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Wraps this single trip in a Vector and hands it to the shared DangerousGoodsFrame with the
     * vessel MMSI read from the registry. Integer.parseInt throws NumberFormatException if that
     * stored value is not a whole number.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        if(ti != null) {
            Vector<TripInformation> til = new Vector<TripInformation>();
            til.add(ti);
            DangerousGoodsFrame.getInstance().setData(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), til);
            DangerousGoodsFrame.getInstance().setVisible(true);
        }
}//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Each click builds a new MessageFrame for this trip. It is placed at the application's stored
     * position and then maximised.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        if(ti != null) {
            MessageFrame ctf = new MessageFrame(ti);
            ctf.setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            ctf.setExtendedState(JFrame.MAXIMIZED_BOTH);
            ctf.setVisible(true);
        }
}//GEN-LAST:event_jButton2ActionPerformed

    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
    }//GEN-LAST:event_formComponentResized


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    // End of variables declaration//GEN-END:variables

}
