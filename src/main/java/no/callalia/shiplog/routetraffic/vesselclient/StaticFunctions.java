/*
 * Screen-relative sizing helpers for Swing panels and icons, plus an application restart. Button
 * and panel sizes are fractions of the screen size taken from Toolkit, and updateTripPanelHeight
 * changes the shared BTN_HEIGHT so later readers see the new value. The icon helpers reload the
 * image from the classpath resource named by the icon's description and scale it to 70% of a given
 * size. restartApplication waits, shuts down the WebView instance, starts run.bat through cmd.exe
 * and exits the JVM.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class StaticFunctions {

    /**
     * Fraction of screen height given to the bottom button panel by updateButtonPanel.
     */
    public static double BOTTOM_PANEL_HEIGHT = 0.12;

    /**
     * 12% of screen height, computed at class load; on a 1080-pixel screen, 1080 × 0.12 = 129.6,
     * truncated to 129. It is not final because updateTripPanelHeight replaces it.
     */
    public static int BTN_HEIGHT = (int) (Toolkit.getDefaultToolkit().getScreenSize().height * 0.12);
    /**
     * 13% of screen width, fixed at class load; 1920 × 0.13 = 249.6 gives 249.
     */
    public static final int BTN_WIDTH = (int) (Toolkit.getDefaultToolkit().getScreenSize().width * 0.13);
    
    /**
     * Taken from the look-and-feel defaults when the class loads, so it depends on the look and
     * feel installed at that moment.
     */
    public static Font DEFAULT_FONT = (Font) UIManager.getDefaults().get("Table.font");
    public static final String SUN_JAVA_COMMAND = "sun.java.command";

    public static void updateButtonPanel(JPanel panel) {
        int h = Toolkit.getDefaultToolkit().getScreenSize().height;
        // Keeps the panel's current width (0 before its first layout) and sets only the height.
        panel.setPreferredSize(new Dimension(panel.getWidth(), (int) (h * BOTTOM_PANEL_HEIGHT)));
        panel.setMinimumSize(new Dimension(panel.getWidth(), (int) (h * BOTTOM_PANEL_HEIGHT)));

        panel.validate();
        panel.repaint();
    }

    /**
     * percentage is a fraction, not 0–100: 0.1 on a 1080-pixel screen gives 108. It only affects
     * code that reads BTN_HEIGHT afterwards.
     */
    public static void updateTripPanelHeight(final double percentage) {
        BTN_HEIGHT = (int) (Toolkit.getDefaultToolkit().getScreenSize().height * percentage);
    }

    public static void scaleButtonIcon(JButton button, Dimension dim) {
        // A zero size happens before layout; skipping avoids scaling the icon to nothing.
        if (dim.width == 0 || dim.height == 0) {
            return;
        }

        if (button.getIcon() != null) {
            // The cast is outside the try, so an Icon that is not an ImageIcon throws
            // ClassCastException to the caller.
            ImageIcon userIcon = (ImageIcon) button.getIcon();
            if (userIcon.getDescription() != null) {
                try {
                    // The icon's description is used as a classpath resource path, and each call
                    // reloads that resource, so repeated rescaling never compounds blur. Any
                    // failure is printed and the old icon stays.
                    ImageIcon original = new ImageIcon(StaticFunctions.class.getResource(userIcon.getDescription()), userIcon.getDescription());
                    Image image = original.getImage();

                    // 70% of the target: a 200×100 button gets a 140×70 icon.
                    Image newimg = image.getScaledInstance((int) (dim.width * 0.7f), (int) (dim.height * 0.7f),  java.awt.Image.SCALE_SMOOTH);
                    original = new ImageIcon(newimg, userIcon.getDescription());
                    button.setIcon(original);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same reload-and-scale as scaleButtonIcon, with an explicit size and no zero-size check.
     */
    public static void scaleLabelIcon(JLabel button, int width, int height) {
        if (button.getIcon() != null) {
            ImageIcon userIcon = (ImageIcon) button.getIcon();
            if (userIcon.getDescription() != null) {
                try {
                    ImageIcon original = new ImageIcon(StaticFunctions.class.getResource(userIcon.getDescription()), userIcon.getDescription());
                    Image image = original.getImage();

                    Image newimg = image.getScaledInstance((int) (width * 0.7f), (int) (height * 0.7f),  java.awt.Image.SCALE_SMOOTH);
                    original = new ImageIcon(newimg, userIcon.getDescription());
                    button.setIcon(original);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stops a second restart within the same run; it is not cleared because a restart ends in
     * System.exit.
     */
    private static boolean restartInProgress = false;
    public static void restartApplication(final long time) throws IOException {
        try {

            if(restartInProgress) {
                System.out.println("Restart already in progress");
                return;
            }

            restartInProgress = true;

            // time is in milliseconds. The flag is already set, so calls made during this wait
            // return at once.
            Thread.sleep(time);

            try {
                // The current WebView is shut down before the new instance is launched.
                WebView.getInstance().shutDown();

                // Uses Windows cmd "start", which runs run.bat in a separate process; exec does
                // not wait for it.
                String command = "cmd.exe /c start run.bat";
                System.out.println("Running command: " + command);
                Runtime.getRuntime().exec(command);
                System.out.println("Done running command");

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Exits even if launching the batch file failed.
            System.exit(0);
        }
        catch (Exception e) {
            // Reached if the sleep is interrupted; then there is no exit, and the flag stays set
            // so later restarts are refused.
            System.out.println("Error while trying to restart the application");
            e.printStackTrace();
        }
    }



}
