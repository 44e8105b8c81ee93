/*
 * Builds one row of a trip list as a Swing panel for the leg from stop number-1 to stop number of
 * a TripInformation, showing times, remark, ETA text and up to three action buttons for passenger
 * count, cancelling or reactivating the stop, and weather. The constructor reads the stop's state
 * and registry flags to pick colours, strikethrough, status text and which button panels show,
 * then sizes those panels and calls updateFonts for theme colours and the count label. updateFonts
 * is public and can be run again on an existing row. The button handlers pass this row's trip,
 * stop number and key to shared singleton frames, or for a cancelled stop run a reactivation
 * request on a background thread through ServerConnection. Registry keys "enablecount",
 * "brokerenable", "boardingalighting" and "vesselmmsi" steer the behaviour, and "brokerenable"
 * chooses Consumer or WeatherInputListener as the weather source.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import no.callalia.shiplog.routetraffic.vesselclient.network.DataPassengerUpdateContext;
import no.callalia.shiplog.routetraffic.vesselclient.network.ServerConnection;
import no.callalia.shiplog.routetraffic.vesselclient.network.WeatherInputListener;

public class TripItem extends javax.swing.JPanel {

    /**
     * Same value as number; passed to the count frames as the stop index for their headings.
     */
    private int stopNumber;
    /**
     * Replaced by the constructor's composed key; "NA" is left only if construction fails before
     * that line.
     */
    private String key = "NA";
    private TripInformation totalTrip;
    private TripStopInformation tsi;
    /**
     * Index of the arrival stop in totalTrip.getTripStops(); the departure stop is read at
     * number-1, so the constructor needs 1 <= number < size.
     */
    private int number;
    /**
     * Base size read from a fresh JLabel; updateFonts multiplies this value rather than the
     * current font size, so calling it again sets the same sizes instead of compounding them.
     */
    private int defaultFontSize;
    private JLabel etaLabel;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    /**
     * Second row of jPanel2 under the route text; removed from the panel when the stop has no
     * remark.
     */
    private JLabel stopRemarkLable;

    /**
     * otherVessel hides all three button panels and queued hides the count panel and turns the
     * label text black; both are applied after the state-based visibility rules so they win.
     */
    public TripItem(TripInformation totalTrip, TripStopInformation tsi, int number, boolean otherVessel, boolean queued) {
        // Must run first, because every later line sets properties on components created there.
        this.initComponents();
        // Zero insets let the multi-line HTML text use the whole fixed-size button area.
        this.jButton1.setMargin(new Insets(0, 0, 0, 0));
        this.jButton2.setMargin(new Insets(0, 0, 0, 0));
        this.jButton3.setMargin(new Insets(0, 0, 0, 0));
        this.totalTrip = totalTrip;
        this.tsi = tsi;
        this.number = number;
        // Identity of this stop row, built from the trip fields followed by the stop number, joined
        // by "-" so that multi-digit numbers cannot run together. updateFonts checks it against the
        // outgoing passenger queue, and the count frames receive it as the pressed button.
        this.key = totalTrip.getAdminCode() + "-" + totalTrip.getLineNo() + "-" + totalTrip.getDirection() + "-" + totalTrip.getRunNo() + "-" + totalTrip.getTripNo() + "-" + number;
        this.stopNumber = number;
        this.defaultFontSize = new JLabel().getFont().getSize();

        this.jLabel3.setText("" + number);

        // A missing key hides the count panel; Boolean.parseBoolean treats any value other than
        // "true" (in any letter case) as false.
        if (Registry.isKeyStoredInRegistry("enablecount")) {
            this.jPanel3.setVisible(Boolean.parseBoolean(Registry.getValueFromRegistry("enablecount")));
        } else {
            this.jPanel3.setVisible(false);
        }

        // A remark longer than 50 characters is cut to its first 50 plus "...", so a 60-character
        // remark becomes 53 characters shown.
        if (totalTrip.getTripStops().get(number).getRemark() != null) {
            String remark = totalTrip.getTripStops().get(number).getRemark();
            if (remark.length() > 50) {
                remark = remark.substring(0, 50) + "...";
            }
            this.stopRemarkLable.setText("  " + remark);
        } else {
            this.stopRemarkLable.setText("");
            // Index 1 is the remark label, added second in initComponents; the one-cell grid then
            // gives the route text the full height.
            this.jPanel2.remove(1);
            this.jPanel2.setLayout(new GridLayout(1, 1));
            this.stopRemarkLable.setVisible(false);
        }

        // Builds e.g. "08:15 A - 08:40 B" from the departure time and public area name of stop
        // number-1 and the arrival time and name of stop number.
        String strechDescription = this.getStringRepresentationOfDate(totalTrip.getTripStops().get(number - 1).getDeparture()) + " " + totalTrip.getTripStops().get(number - 1).getPublicAreaName() + " - " + this.getStringRepresentationOfDate(totalTrip.getTripStops().get(number).getArrival()) + " " + totalTrip.getTripStops().get(number).getPublicAreaName();
        // -1 means no estimate; otherwise the estimated arrival goes in brackets after the
        // scheduled one, e.g. "08:15 A - 08:40 [08:47] B".
        if (tsi.getEstimatedArrival() != -1) {
            strechDescription = this.getStringRepresentationOfDate(totalTrip.getTripStops().get(number - 1).getDeparture()) + " " + totalTrip.getTripStops().get(number - 1).getPublicAreaName() + " - " + this.getStringRepresentationOfDate(totalTrip.getTripStops().get(number).getArrival()) + " [" + this.getStringRepresentationOfDate(totalTrip.getTripStops().get(number).getEstimatedArrival()) + "] " + totalTrip.getTripStops().get(number).getPublicAreaName();
        }



        this.jLabel1.setText(" " + strechDescription.toUpperCase());

        // Darker blue used for cancelled, arrived and passed legs; the pending branch below
        // switches to a lighter blue.
        Color col = new Color(62, 91, 162);
        this.jPanel1.setBackground(col);
        this.jPanel2.setBackground(col);
        long time;
        int eta = tsi.getEta();

        // States are checked in order cancelled, arrived, passed, pending, so a cancelled stop
        // shows as cancelled even if it is also flagged arrived or passed.
        if (totalTrip.getTripStops().get(number).isCancelled()) {
            this.jButton1.setEnabled(false);
            // jButton2ActionPerformed compares its text with "Aktiver" to choose reactivation
            // instead of opening the cancel dialog.
            this.jButton2.setText("Aktiver");
            this.etaLabel.setText("");
            this.setOpaque(true);
            this.setBackground(Color.gray);
            // A font attribute map with STRIKETHROUGH_ON crosses out the route text; the arrived
            // and passed branches below repeat this.
            Hashtable ht = new Hashtable();

            ht.put(TextAttribute.STRIKETHROUGH,
                    TextAttribute.STRIKETHROUGH_ON);
            jLabel1.setFont(jLabel1.getFont().deriveFont(ht));

        } else if (tsi.isHasArrived()) {
            // Shows the actual arrival time as HH:mm via getDateAsString.
            this.etaLabel.setText(" Ankommet " + tsi.getAreaName() + " kl. " + this.getDateAsString(tsi.getArrival()));
            Hashtable ht = new Hashtable();

            ht.put(TextAttribute.STRIKETHROUGH,
                    TextAttribute.STRIKETHROUGH_ON);
            jLabel1.setFont(jLabel1.getFont().deriveFont(ht));
            this.jButton1.setEnabled(false);
            this.jButton2.setEnabled(false);
        } else if (tsi.isPassed()) {

            Hashtable ht = new Hashtable();

            ht.put(TextAttribute.STRIKETHROUGH,
                    TextAttribute.STRIKETHROUGH_ON);
            jLabel1.setFont(jLabel1.getFont().deriveFont(ht));
            this.etaLabel.setText(" Stoppet ikke ved anløp " + tsi.getAreaName());
            this.jButton1.setEnabled(false);
            this.jButton2.setEnabled(false);

        } else {
            col = new Color(99, 140, 182);
            this.jPanel1.setBackground(col);
            this.jPanel2.setBackground(col);

            // eta is in minutes and -1 means unknown; the clock time is now plus eta minutes, e.g.
            // eta 30 at 14:00 gives 14:30.
            if (eta != -1) {
                time = System.currentTimeMillis() + (eta * 60 * 1000);
                String etaString = "";
                // Below 60 minutes the singular "minutt" is used for eta 0 and 1 and "minutter"
                // from 2 up.
                if (eta < 60) {
                    if (eta < 2) {
                        etaString = "" + eta + " minutt";
                    } else {
                        etaString = "" + eta + " minutter";
                    }
                } else {
                    // From 60 minutes the value splits into hours and minutes, e.g. 125 gives
                    // minRest 5 and hourRest 2, so "2 timer og 5 minutter"; 61 gives "1 time og 1
                    // minutt".
                    int minRest = eta % 60;
                    int hourRest = (eta - minRest) / 60;
                    if (hourRest < 2) {
                        if (minRest < 2) {
                            etaString = hourRest + " time og " + minRest + " minutt";
                        } else {
                            etaString = hourRest + " time og " + minRest + " minutter";
                        }
                    } else {
                        if (minRest < 2) {
                            etaString = hourRest + " timer og " + minRest + " minutt";
                        } else {
                            etaString = hourRest + " timer og " + minRest + " minutter";
                        }
                    }
                }
                this.jLabel1.setText(this.jLabel1.getText());
                // Gives text such as "  ETA B er kl. 14:30, om 30 minutter".
                this.etaLabel.setText("  ETA " + tsi.getAreaName() + " er kl. " + this.getDateAsString(time) + ", om " + etaString);

            } else {
                this.etaLabel.setText("  ETA " + tsi.getAreaName() + " er ukjent");
            }

        }

        /**
         *
         * Trips with at most two stops and no cancellations hide the cancel stop button;
         * the weather button is hidden when no weather report exists for the stop
         */
        boolean tripContainsCancelledTrips = false;

        // Stops at the first cancelled stop, since one is enough to keep the longer-trip branch.
        for (TripStopInformation stop : totalTrip.getTripStops()) {
            if (stop.isCancelled()) {
                tripContainsCancelledTrips = true;
                break;
            }
        }


        // Both branches look up the arrival stop's area name in the weather-report map of the
        // source chosen by brokerenable; in this short-trip branch the cancel panel is hidden
        // whether or not a report exists.
        if (totalTrip.getTripStops().size() <= 2 && !tripContainsCancelledTrips) {
            boolean enableBroker = false;
            if (Registry.isKeyStoredInRegistry("brokerenable")) {
                enableBroker = Boolean.parseBoolean(Registry.getValueFromRegistry("brokerenable"));
            }

            if (enableBroker) {
                if (Consumer.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                    this.jPanel4.setVisible(false);
                } else {
                    this.jPanel4.setVisible(false);
                    this.jPanel5.setVisible(false);
                }
            } else {
                if (WeatherInputListener.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                    this.jPanel4.setVisible(false);
                } else {
                    this.jPanel4.setVisible(false);
                    this.jPanel5.setVisible(false);
                }
            }

        } else {
            boolean enableBroker = false;
            if (Registry.isKeyStoredInRegistry("brokerenable")) {
                enableBroker = Boolean.parseBoolean(Registry.getValueFromRegistry("brokerenable"));
            }
            if (enableBroker) {
                // Empty branch: with a report present the weather panel keeps its visibility.
                if (Consumer.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                } else {
                    this.jPanel5.setVisible(false);
                }
            } else {
                if (WeatherInputListener.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                } else {
                    this.jPanel5.setVisible(false);
                }
            }

        }


        // Runs after the weather rules, so a queued row never shows the count button even when
        // enablecount is true.
        if (queued == true) {
            this.jPanel3.setVisible(false);
        }
        if (otherVessel == true) {
            this.jPanel3.setVisible(false);
            this.jPanel4.setVisible(false);
            this.jPanel5.setVisible(false);
        }

        // Row width follows the screen width and its height matches the shared button height.
        this.setPreferredSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width, StaticFunctions.BTN_HEIGHT));

        int bWidth = StaticFunctions.BTN_WIDTH;
        int bHeight = StaticFunctions.BTN_HEIGHT;
        // jPanel6 is the empty left spacer, made square at the button height.
        this.jPanel6.setPreferredSize(new Dimension(bHeight, bHeight));

        // Visibility is read back here because it is the combined result of the registry, trip
        // state, queued and otherVessel rules above.
        boolean showPaxButton = jPanel3.isVisible();
        boolean showCancelStopButton = jPanel4.isVisible();
        boolean showWeatherButton = jPanel5.isVisible();

        // Only combinations with the count panel shown set sizes: count and cancel panels get
        // BTN_WIDTH x BTN_HEIGHT and the weather panel a square; other combinations keep the sizes
        // the layout derives from the 124x61 buttons.
        if (showPaxButton && !showCancelStopButton && !showWeatherButton) {
            jPanel3.setPreferredSize(new Dimension(bWidth, bHeight));
        } else if (showPaxButton && showCancelStopButton && !showWeatherButton) {
            jPanel3.setPreferredSize(new Dimension(bWidth, bHeight));
            jPanel4.setPreferredSize(new Dimension(bWidth, bHeight));
        } else if (showPaxButton && showCancelStopButton && showWeatherButton) {
            jPanel3.setPreferredSize(new Dimension(bWidth, bHeight));
            jPanel4.setPreferredSize(new Dimension(bWidth, bHeight));
            jPanel5.setPreferredSize(new Dimension(bHeight, bHeight));
        } else if (showPaxButton && !showCancelStopButton && showWeatherButton) {
            jPanel3.setPreferredSize(new Dimension(bWidth, bHeight));
            jPanel5.setPreferredSize(new Dimension(bHeight, bHeight));
        }

        // Must follow the visibility setup; the black text for queued rows comes after because
        // updateFonts sets theme colours that would overwrite it.
        this.updateFonts();
        if (queued == true) {
            this.setFontColor(Color.BLACK);
        }

    }

    /**
     * Loads the image from the classpath relative to StaticFunctions and scales it to 70% of each
     * side, e.g. 80x80 becomes 56x56.
     */
    private ImageIcon scale(String description, int w, int h) {

        ImageIcon original = new ImageIcon(StaticFunctions.class.getResource(description), description);

        //Do some disco magic to scale the image
        Image image = original.getImage();
        Image newimg = image.getScaledInstance((int) (w * 0.7f), (int) (h * 0.7f), java.awt.Image.SCALE_SMOOTH);
        original = new ImageIcon(newimg, description);
        return original;


    }

    /**
     * 24-hour HH:mm in the default time zone, the same output format getDateAsString builds by
     * hand.
     */
    private String getStringRepresentationOfDate(long millis) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(millis));
    }

    /**
     * Changes only the route, remark and stop-number labels; buttons and the ETA label keep their
     * colours.
     */
    public void setFontColor(Color color) {
        this.jLabel1.setForeground(color);
        this.stopRemarkLable.setForeground(color);
        this.jLabel3.setForeground(color);
    }

    /**
     * A later updateFonts call overwrites this text whenever number is a valid stop index.
     */
    public void setTextOnButton(String text) {
        this.jButton1.setText(text);

    }

    /**
     * Theme modes 0 and 2 give white text with the bright weather icon and mode 1 black text with
     * the dark icon; any other mode leaves colours and icon unchanged.
     */
    public void updateFonts() {
        int bHeight = StaticFunctions.BTN_HEIGHT;
        switch (StartRouteTrafficVesselClient.THEME_MODE) {
            case 0:
                this.jButton3.setIcon(scale("/images/weather_bright.png", bHeight, bHeight));
                this.jButton3.setForeground(Color.WHITE);
                this.jButton1.setForeground(Color.WHITE);
                this.jButton2.setForeground(Color.WHITE);
                this.jLabel1.setForeground(Color.WHITE);
                this.stopRemarkLable.setForeground(Color.WHITE);
                this.jLabel3.setForeground(Color.WHITE);
                break;
            case 1:
                this.jButton3.setIcon(scale("/images/weather_dark.png", bHeight, bHeight));
                this.jButton3.setForeground(Color.BLACK);
                this.jButton1.setForeground(Color.BLACK);
                this.jButton2.setForeground(Color.BLACK);
                this.jLabel1.setForeground(Color.BLACK);
                this.stopRemarkLable.setForeground(Color.BLACK);
                this.jLabel3.setForeground(Color.BLACK);
                break;
            case 2:
                this.jButton3.setIcon(scale("/images/weather_bright.png", bHeight, bHeight));
                this.jButton3.setForeground(Color.WHITE);
                this.jButton1.setForeground(Color.WHITE);
                this.jButton2.setForeground(Color.WHITE);
                this.jLabel1.setForeground(Color.WHITE);
                this.stopRemarkLable.setForeground(Color.WHITE);
                this.jLabel3.setForeground(Color.WHITE);
                break;
        }

        // Only the cancel button's font is divided by the DPI factor, e.g. at 144 DPI scaling is
        // 1.5 and its size becomes about 1.07 times the default; the labels are not scaled.
        float scaling = this.getScalingFactor();

        this.jButton2.setFont(this.jButton2.getFont().deriveFont(this.defaultFontSize * (1.6f / scaling)));


        this.jLabel1.setFont(this.jLabel1.getFont().deriveFont(this.defaultFontSize * (1.6f)));
        this.stopRemarkLable.setFont(this.stopRemarkLable.getFont().deriveFont(this.defaultFontSize * (1.2f)));
        this.jLabel3.setFont(this.jLabel3.getFont().deriveFont(this.defaultFontSize * (3.4f)));

        // Guards the stop lookup below so a number past the last stop leaves the count button as
        // it is.
        if (number < totalTrip.getTripStops().size()) {

            // An asterisk marks a count whose key is still in the outgoing passenger-update queue.
            boolean queued = DataPassengerUpdateContext.getInstance().isKeyInOutgoingQueue(key);
            String q = "";
            if (queued) {
                q = "*";
            }

            // -1 passengers shows "Antall ukjent" on two lines without the asterisk; -1 crew shows
            // only the passenger count at 3x size; otherwise "passengers/crew" at 2x, e.g.
            // "45/4*".
            if (totalTrip.getTripStops().get(number).getNumberOfPassengersOnBoardToBay() == -1) {
                this.jButton1.setFont(this.jLabel1.getFont().deriveFont(this.defaultFontSize * (1.6f)));
                this.jButton1.setText("<html>Antall<br/>ukjent</html>");

            } else if (totalTrip.getTripStops().get(number).getNumberOfCrew() == -1) {
                this.jButton1.setFont(this.jLabel1.getFont().deriveFont(this.defaultFontSize * (3f)));
                String text = "<html><center>" + totalTrip.getTripStops().get(number).getNumberOfPassengersOnBoardToBay() + q + "</center></html>";
                this.jButton1.setText(text);

            } else {
                this.jButton1.setFont(this.jLabel1.getFont().deriveFont(this.defaultFontSize * (2f)));
                String text = totalTrip.getTripStops().get(number).getNumberOfPassengersOnBoardToBay() + "/" + totalTrip.getTripStops().get(number).getNumberOfCrew() + q;
                this.jButton1.setText(text);

            }
        }

    }

    /**
     * Screen DPI divided by 96, so a 96 DPI screen gives 1.0 and 120 DPI gives 1.25.
     */
    public float getScalingFactor() {
        return Toolkit.getDefaultToolkit().getScreenResolution() / 96f;
    }

    /**
     * Zero-pads both fields from the local calendar, e.g. 9:05 gives "09:05".
     */
    private String getDateAsString(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        String hourS = "" + hour;
        String minS = "" + min;

        if (hour < 10) {
            hourS = "0" + hour;
        }

        if (min < 10) {
            minS = "0" + min;
        }
        return hourS + ":" + minS;
    }

    /**
     * The row is a BorderLayout with the main panel jPanel1 in the centre and the ETA label along
     * the bottom; the constructor replaces most texts set here.
     */
    private void initComponents() {
        this.etaLabel = new JLabel();
        this.jPanel1 = new JPanel();
        this.jLabel3 = new JLabel();
        this.jPanel2 = new JPanel();
        this.jLabel1 = new JLabel();
        this.stopRemarkLable = new JLabel();
        this.jPanel7 = new JPanel();
        this.jPanel4 = new JPanel();
        this.jButton2 = new JButton();
        this.jPanel3 = new JPanel();
        this.jButton1 = new JButton();
        this.jPanel5 = new JPanel();
        this.jButton3 = new JButton();
        this.jPanel6 = new JPanel();

        this.etaLabel.setFont(new Font("Arial", Font.PLAIN, 18));
        this.etaLabel.setForeground(new Color(255, 255, 255));
        this.etaLabel.setText("ETA Edøya: 5 min");

        this.setOpaque(false);
        // Resize events are forwarded to formComponentResized, whose body is empty.
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        this.setLayout(new BorderLayout());

        this.jPanel1.setOpaque(false);

        this.jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        this.jLabel3.setText("1");

        this.jPanel2.setOpaque(false);
        // Two-row grid with the route at index 0 and the remark at index 1; the constructor
        // depends on this order when it removes index 1.
        this.jPanel2.setLayout(new GridLayout(2, 1));

        this.jLabel1.setText("Kristiansund - Edøya");
        this.jPanel2.add(this.jLabel1);

        this.stopRemarkLable.setText("jLabel2");
        this.jPanel2.add(this.stopRemarkLable);

        this.jPanel7.setOpaque(false);

        this.jPanel4.setOpaque(false);
        this.jPanel4.setLayout(new BorderLayout());

        // The constructor changes this text to "Aktiver" for cancelled stops, which switches this
        // button's action.
        this.jButton2.setText("<html>Innstille<br/>anløp</html>");
        this.jButton2.setPreferredSize(new Dimension(124, 61));
        this.jButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.jButton2, BorderLayout.CENTER);
        this.jButton2.getAccessibleContext().setAccessibleName("<html><center>Innstille</center><br/><center>anløp</center></html>");

        this.jPanel3.setOpaque(false);
        this.jPanel3.setLayout(new BorderLayout());

        this.jButton1.setText("Antall");
        this.jButton1.setPreferredSize(new Dimension(124, 61));
        this.jButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.jButton1, BorderLayout.CENTER);

        this.jPanel5.setOpaque(false);
        this.jPanel5.setLayout(new BorderLayout());

        this.jButton3.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.jButton3, BorderLayout.CENTER);

        // Button panels sit left to right as weather, count, cancel, pushed to the right edge by
        // the leading container gap.
        GroupLayout jPanel7Layout = new GroupLayout(this.jPanel7);
        this.jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        jPanel7Layout.createSequentialGroup().addContainerGap(
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                                this.jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                this.jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                this.jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // All three button panels may stretch vertically to the row height.
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jPanel4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(this.jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jPanel3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE));

        this.jPanel6.setOpaque(false);

        GroupLayout jPanel6Layout = new GroupLayout(this.jPanel6);
        this.jPanel6.setLayout(jPanel6Layout);
        // Empty spacer with a default width of 17 pixels until the constructor sets its preferred
        // size.
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 17, Short.MAX_VALUE));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));

        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // jPanel1 lays out, left to right, the spacer, the stop number, the route and remark panel
        // (the only part that grows), and the button group.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(
                        this.jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        this.jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        this.jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                        this.jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                        this.jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                        this.jPanel2, GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE).addComponent(
                        this.jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        this.add(this.jPanel1, BorderLayout.CENTER);
        this.add(this.etaLabel, BorderLayout.SOUTH);
    }

    /**
     * The "boardingalighting" flag picks TripMetaFrame over PassengerSizeFrame; either shared
     * frame gets this row's trip, stop and key before being maximised and shown.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        boolean boardingAlighting = false;
        if (Registry.isKeyStoredInRegistry("boardingalighting")) {
            boardingAlighting = Boolean.parseBoolean(Registry.getValueFromRegistry("boardingalighting"));
        }

        if (boardingAlighting) {
            TripMetaFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            TripMetaFrame.getInstance().setHeadings(totalTrip, stopNumber);
            TripMetaFrame.getInstance().setPressedButton(key);
            TripMetaFrame.getInstance().setExtendedState(Frame.MAXIMIZED_BOTH);
            TripMetaFrame.getInstance().setVisible(true);
        } else {

            PassengerSizeFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            PassengerSizeFrame.getInstance().setHeadings(totalTrip, stopNumber);
            PassengerSizeFrame.getInstance().setPressedButton(key);
            PassengerSizeFrame.getInstance().setExtendedState(Frame.MAXIMIZED_BOTH);
            PassengerSizeFrame.getInstance().setVisible(true);
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        // Only rows built for a cancelled stop carry the "Aktiver" text, so this branch is the
        // reactivation path.
        if (this.jButton2.getText().equals("Aktiver")) {
            final WaitFrame wf = WaitFrame.getInstance();
            wf.setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            wf.enableButton(false);
            // getLocationOnScreen throws when the row is not showing; the warning is logged and
            // the location set just above stays.
            try {
                int x = (int) this.getLocationOnScreen().getX() + (this.getWidth() / 2);
                int y = (int) this.getLocationOnScreen().getY() + (this.getHeight() / 2);
                wf.setLocation(x - wf.getWidth() / 2, y - wf.getHeight() / 2);
            } catch (Exception e) {
                System.out.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + " Unable to set location");
            }
            wf.setExtendedState(Frame.MAXIMIZED_BOTH);
            wf.setVisible(true);

            // The server calls run on a new thread rather than the event thread: connect, clear
            // the selected trips, send cancelTripStop for this stop with the last flag false, then
            // reread today's trips, refresh the list and disconnect.
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    try {
                        wf.setMessage("Vennligst vent...");
                        if (ServerConnection.getInstance().connect()) {
                            TripPanelToday.getInstance().getSelectedTrips().clear();
                            if (ServerConnection.getInstance().cancelTripStop(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), 0, totalTrip, number, false)) {
                                try {
                                    // The result of rereading today's trips becomes the global
                                    // connected flag.
                                    StartRouteTrafficVesselClient.CONNECTED_TO_SERVER = ServerConnection.getInstance().readTodaysRouteTrafficTrips();
                                    ShiplogRouteTrafficVesselClientUI.getInstance().updateTodaysRouteTrafficList();

                                    if (ServerConnection.getInstance().disconnect()) {
                                        wf.setMessage("Operasjon ferdig");
                                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + ": Vessel deactivated sucessfully");
                                    } else {
                                        wf.setMessage("Operasjon ferdig");
                                        System.err.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ": Unable to disconnect from server");

                                    }
                                } catch (Exception e) {
                                    wf.setMessage("Operasjon ferdig");

                                }

                            } else {
                                System.err.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ": Unable to deactivate vessel");
                                wf.setMessage("Operasjon feilet");
                            }
                        } else {
                            System.err.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ": Unable to connect to server");
                            wf.setMessage("Operasjon feilet");
                        }
                        // The wait frame's button is enabled and the frame closes after five
                        // seconds; on an exception the frame stays open with its button enabled.
                        wf.enableButton(true);

                        Thread.sleep(5000);
                        wf.dispose();
                    } catch (Exception e) {
                        System.err.println("[WARNING] " + new Date(System.currentTimeMillis()).toString() + ": Error occured during deacivation");
                        wf.setMessage("Innstilling feilet");
                        wf.enableButton(true);
                    }
                }
            };
            Thread t = new Thread(run);
            t.start();
        } else {
            // Each press builds a new CancelStopFrame with the vessel MMSI parsed from the
            // registry and this row's trip, stop info and number.
            CancelStopFrame ctf = new CancelStopFrame(Integer.parseInt(Registry.getValueFromRegistry("vesselmmsi")), totalTrip, this.tsi, this.number);
            ctf.setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
            ctf.setExtendedState(Frame.MAXIMIZED_BOTH);
            ctf.setVisible(true);

        }


    }

    /**
     * The bay is set on the shared frame first; report data is passed only when the chosen source
     * has a report for the stop's area, and this method clears nothing otherwise.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        WeatherInformationFrame.getInstance().setLocation(StartRouteTrafficVesselClient.x, StartRouteTrafficVesselClient.y);
        WeatherInformationFrame.getInstance().setExtendedState(Frame.MAXIMIZED_BOTH);
        WeatherInformationFrame.getInstance().setBay(totalTrip.getTripStops().get(number));

        boolean enableBroker = false;
        if (Registry.isKeyStoredInRegistry("brokerenable")) {
            enableBroker = Boolean.parseBoolean(Registry.getValueFromRegistry("brokerenable"));
        }

        if (enableBroker) {
            if (Consumer.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                WeatherInformationFrame.getInstance().setDataFromBroker(Consumer.getInstance().getWeatherReports().get(totalTrip.getTripStops().get(number).getAreaName()));
            }
        } else {
            if (WeatherInputListener.getInstance().getWeatherReports().containsKey(totalTrip.getTripStops().get(number).getAreaName())) {
                WeatherInformationFrame.getInstance().setData(WeatherInputListener.getInstance().getWeatherReports().get(totalTrip.getTripStops().get(number).getAreaName()));
            }
        }
        
        WeatherInformationFrame.getInstance().setVisible(true);
    }

    private void formComponentResized(ComponentEvent evt) {

    }
}
