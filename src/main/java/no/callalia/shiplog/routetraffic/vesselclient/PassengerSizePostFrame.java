/*
 * Shows a borderless, always-on-top keypad window for entering passenger, crew and car counts for
 * one leg of a trip, and stores them on that leg's TripStopInformation. A caller gets the single
 * shared instance, calls setHeadings with the arriving stop, then shows the frame. Pressing one of
 * the value boxes makes it the keypad's target (selectedLabel) and empties it; digit buttons
 * append to it. Bekreft checks the numbers, writes them to the stop, queues a DataPacketTripUpdate
 * and refreshes DelayFrame before hiding. Registry flags read once in the constructor decide which
 * of the crew and car columns are shown.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import no.callalia.shiplog.routetraffic.vesselclient.entities.TripInformation;
import no.callalia.shiplog.routetraffic.vesselclient.entities.TripStopInformation;
import no.callalia.shiplog.routetraffic.vesselclient.network.DataPacketTripUpdate;
import no.callalia.shiplog.routetraffic.vesselclient.network.DataTripUpdateContext;

/**
 * A custom JFrame displaying buttons for registering a number of passengers for
 * a given trip from A to B.
 * 
 */
public class PassengerSizePostFrame extends JFrame {
	/**
	 * Created on the first getInstance call and then reused, so every caller shares one frame,
	 * including any digits already typed into its boxes.
	 */
	private static PassengerSizePostFrame theInstance = null;
	/**
	 * Set by setHeadings and read by the Bekreft handler, so setHeadings must run before Bekreft
	 * is pressed; otherwise this is still null.
	 */
	private TripInformation currentTrip;
	private int currentStopNumber;
	private String keyOfButton;
	/**
	 * Target of the keypad buttons; starts as the passenger box and changes only in the four
	 * mouse-pressed handlers.
	 */
	private JLabel selectedLabel;

	/**
	 * Builds the frame lazily on first use; later calls return that same object.
	 */
	public static PassengerSizePostFrame getInstance() {
		if (theInstance == null) {
			theInstance = new PassengerSizePostFrame();
		}
		return theInstance;
	}

	/**
	 * Constructor.
	 */
	private PassengerSizePostFrame() {
		initComponents();
		selectedLabel = jLabel1;
		// A missing registry key is treated like "false", so an optional column is hidden unless
		// its flag is stored as true.
		if (Registry.isKeyStoredInRegistry("carcount")) {
			boolean selected = Boolean.parseBoolean(Registry
					.getValueFromRegistry("carcount"));
			if (!selected) {
				// Indices are removed highest first (3, then 2, then 1) so that each remaining
				// index still points at its original column. For example, with all three flags
				// off, removing 3 leaves [Passasjerer, Mannskap, PBE], removing 2 leaves
				// [Passasjerer, Mannskap], and removing 1 leaves only Passasjerer. The same index
				// is removed from the heading panel and the value panel so that titles stay above
				// their boxes.
				jPanel8.remove(3);
				jPanel13.remove(3);
			}
		} else {
			jPanel8.remove(3);
			jPanel13.remove(3);
		}

		// Index 2 is the "PBE" heading in jPanel8 and jLabel9 in jPanel13.
		if (Registry.isKeyStoredInRegistry("carcountonboard")) {
			boolean selected = Boolean.parseBoolean(Registry
					.getValueFromRegistry("carcountonboard"));
			if (!selected) {
				jPanel8.remove(2);
				jPanel13.remove(2);
			}
		} else {
			jPanel8.remove(2);
			jPanel13.remove(2);
		}

		// Index 1 is the "Mannskap" heading in jPanel8 and jLabel8 in jPanel13.
		if (Registry.isKeyStoredInRegistry("crewcount")) {
			boolean selected = Boolean.parseBoolean(Registry
					.getValueFromRegistry("crewcount"));
			if (!selected) {
				jPanel8.remove(1);
				jPanel13.remove(1);
			}
		} else {
			jPanel8.remove(1);
			jPanel13.remove(1);
		}
	}

	public void setPressedButton(String key) {
		keyOfButton = key;
	}

	/**
	 * Fills the headings and value boxes for the leg that ends at the given stop. The stop's index
	 * must be at least 1, because the leg starts at the stop before it. Stored counts equal to -1
	 * are shown as empty boxes.
	 */
	public void setHeadings(TripStopInformation stop) {
		currentTrip = stop.getTrip();
		// Built from the previous stop's departure and name plus this stop's arrival and name. For
		// index 2 this gives something like "08:00 <stop 1 name> - 09:15 <stop 2 name>".
		String strechDescription = getStringRepresentationOfDate(
				currentTrip.getTripStops().get(
						stop.getIndex() - 1).getScheduledDeparture())
				+ " "
				+ currentTrip.getTripStops().get(
						stop.getIndex() - 1).getPublicAreaName()
				+ " - "
				+ getStringRepresentationOfDate(currentTrip
						.getTripStops().get(stop.getIndex())
						.getScheduledArrival())
				+ " "
				+ currentTrip.getTripStops().get(
						stop.getIndex()).getPublicAreaName();
		jLabel3.setText("Rute:" + currentTrip.toStringWithPublicName());
		jLabel4.setText("Strekning: " + strechDescription);
		// Puts focus on the passenger box but does not change selectedLabel; the keypad target
		// stays whichever box was last pressed.
		jLabel1.requestFocus();
		currentStopNumber = stop.getIndex();

		// -1 marks a count that has not been registered; it is the same value Bekreft sends for an
		// empty box.
		if (currentTrip.getTripStops().get(
				currentStopNumber).getNumberOfPassengersOnBoardToBay() != -1) {
			jLabel1.setText(""
					+ currentTrip.getTripStops().get(
							currentStopNumber).getNumberOfPassengersOnBoardToBay());
		} else {
			jLabel1.setText("");
		}

		if (currentTrip.getTripStops().get(
				currentStopNumber).getNumberOfCrew() != -1) {
			jLabel8.setText(""
					+ currentTrip.getTripStops().get(
							currentStopNumber).getNumberOfCrew());
		} else {
			jLabel8.setText("");
		}
		
		if (currentTrip.getTripStops().get(
				currentStopNumber).getNumberOfCarsOnboard() != -1) {
			jLabel9.setText(""
					+ currentTrip.getTripStops().get(
							currentStopNumber).getNumberOfCarsOnboard());
		} else {
			jLabel9.setText("");
		}


		if (currentTrip.getTripStops().get(
				currentStopNumber).getNumberOfCarsLeftAtBay() != -1) {
			jLabel11.setText(""
					+ currentTrip.getTripStops().get(
							currentStopNumber).getNumberOfCarsLeftAtBay());
		} else {
			jLabel11.setText("");
		}

	}

	/**
	 * Formats epoch milliseconds as HH:mm in the JVM's default time zone; only hour and minute are
	 * used, so the date part is dropped.
	 */
	private String getStringRepresentationOfDate(long millis) {

		Date d = new Date(millis);

		int hours = d.getHours();
		int min = d.getMinutes();

		String hoursString = "" + hours;
		String minString = "" + min;

		// Pads single digits with a zero; for example, 7 hours and 5 minutes becomes "07:05".
		if (hours < 10) {
			hoursString = "0" + hours;
		}

		if (min < 10) {
			minString = "0" + min;
		}

		return hoursString + ":" + minString;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel4 = new JPanel();
		jPanel1 = new JPanel();
		jButton1 = new JButton();
		jButton7 = new JButton();
		jButton4 = new JButton();
		jButton5 = new JButton();
		jButton6 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jButton8 = new JButton();
		jButton9 = new JButton();
		jButton10 = new JButton();
		jButton11 = new JButton();
		jPanel3 = new JPanel();
		jButton12 = new JButton();
		jButton13 = new JButton();
		jSeparator1 = new JSeparator();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jPanel8 = new JPanel();
		jLabel2 = new JLabel();
		jLabel7 = new JLabel();
		jLabel10 = new JLabel();
		jLabel6 = new JLabel();
		jPanel13 = new JPanel();
		jLabel1 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jLabel11 = new JLabel();

		// Undecorated means there is no title bar, so the frame can only be closed through its own
		// buttons.
		setAlwaysOnTop(true);
		setUndecorated(true);
		// Every resize, and the first showing through setVisible, re-runs the button-panel sizing
		// in formComponentResized.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});

		// A 4-by-3 grid filled row by row with the eleven buttons added below (1-9, 0, C), so the
		// last cell stays empty.
		jPanel1.setLayout(new GridLayout(4, 3, 5, 5));

		jButton1.setFont(jButton1.getFont().deriveFont(
				jButton1.getFont().getSize() + 18f));
		jButton1.setText("1");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton1);

		// The button field numbers do not follow the digits (jButton7 types "2", jButton4 types
		// "3" and so on); go by each button's text and its handler.
		jButton7.setFont(jButton7.getFont().deriveFont(
				jButton7.getFont().getSize() + 18f));
		jButton7.setText("2");
		jButton7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton7ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton7);

		jButton4.setFont(jButton4.getFont().deriveFont(
				jButton4.getFont().getSize() + 18f));
		jButton4.setText("3");
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton4);

		jButton5.setFont(jButton5.getFont().deriveFont(
				jButton5.getFont().getSize() + 18f));
		jButton5.setText("4");
		jButton5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton5ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton5);

		jButton6.setFont(jButton6.getFont().deriveFont(
				jButton6.getFont().getSize() + 18f));
		jButton6.setText("5");
		jButton6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton6ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton6);

		jButton2.setFont(jButton2.getFont().deriveFont(
				jButton2.getFont().getSize() + 18f));
		jButton2.setText("6");
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton2);

		jButton3.setFont(jButton3.getFont().deriveFont(
				jButton3.getFont().getSize() + 18f));
		jButton3.setText("7");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton3);

		jButton8.setFont(jButton8.getFont().deriveFont(
				jButton8.getFont().getSize() + 18f));
		jButton8.setText("8");
		jButton8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton8ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton8);

		jButton9.setFont(jButton9.getFont().deriveFont(
				jButton9.getFont().getSize() + 18f));
		jButton9.setText("9");
		jButton9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton9ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton9);

		jButton10.setFont(jButton10.getFont().deriveFont(
				jButton10.getFont().getSize() + 18f));
		jButton10.setText("0");
		jButton10.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton10ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton10);

		// "C" empties only the currently selected box.
		jButton11.setFont(jButton11.getFont().deriveFont(
				jButton11.getFont().getSize() + 18f));
		jButton11.setText("C");
		jButton11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton11ActionPerformed(evt);
			}
		});
		jPanel1.add(jButton11);

		// Bekreft commits the entered values; Avbryt (jButton13) hides the frame.
		jButton12.setFont(jButton12.getFont().deriveFont(
				jButton12.getFont().getSize() + 6f));
		jButton12.setText("Bekreft");
		jButton12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton12ActionPerformed(evt);
			}
		});

		jButton13.setFont(jButton13.getFont().deriveFont(
				jButton13.getFont().getSize() + 6f));
		jButton13.setText("Avbryt");
		jButton13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton13ActionPerformed(evt);
			}
		});

		// The leading container gap can grow up to Short.MAX_VALUE, which pushes both buttons to
		// the right edge of jPanel3.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout
				.setHorizontalGroup(jPanel3Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel3Layout
										.createSequentialGroup()
										.addContainerGap(-1, Short.MAX_VALUE)
										.addComponent(jButton12)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton13)));

		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel3Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								jPanel3Layout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addComponent(jButton12,
												GroupLayout.DEFAULT_SIZE, -1,
												Short.MAX_VALUE)
										.addComponent(jButton13,
												GroupLayout.DEFAULT_SIZE, -1,
												Short.MAX_VALUE))
						.addContainerGap()));

		jLabel3.setFont(jLabel3.getFont().deriveFont(
				jLabel3.getFont().getSize() + 12f));
		// Placeholder texts only; setHeadings replaces them before real use.
		jLabel3.setText("(08:00): KRISTIANSUND - TRONDHEIM");

		jLabel4.setFont(jLabel4.getFont().deriveFont(
				jLabel4.getFont().getSize() + 6f));
		jLabel4.setText("STREKNING: Kristiansund - Ringholmen");

		// With a nonzero row count, GridLayout ignores the column argument and creates one column
		// per component. The headings therefore spread in a single row and shrink to fewer columns
		// when the constructor removes some.
		jPanel8.setLayout(new GridLayout(1, 1, 10, 0));

		jLabel2.setFont(jLabel2.getFont().deriveFont(
				jLabel2.getFont().getSize() + 4f));
		jLabel2.setText("  Passasjerer");
		jPanel8.add(jLabel2);

		jLabel7.setFont(jLabel7.getFont().deriveFont(
				jLabel7.getFont().getSize() + 4f));
		jLabel7.setText("  Mannskap");
		jPanel8.add(jLabel7);

		jLabel10.setFont(jLabel10.getFont().deriveFont(
				jLabel10.getFont().getSize() + 4f));
		jLabel10.setText("  PBE");
		jPanel8.add(jLabel10);

		jLabel6.setFont(jLabel6.getFont().deriveFont(
				jLabel6.getFont().getSize() + 4f));
		jLabel6.setText("  Resterende PBE");
		jPanel8.add(jLabel6);

		jPanel13.setLayout(new GridLayout(1, 1, 10, 0));

		// The value boxes in jPanel13 follow the heading order: passengers, crew, cars on board,
		// remaining cars.
		jLabel1.setFont(jLabel1.getFont().deriveFont(
				jLabel1.getFont().getSize() + 18f));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		// The "0000" placeholder gives each box a four-digit size before first display; setVisible
		// then fixes that size and clears the text.
		jLabel1.setText("0000");
		// The passenger box starts highlighted because selectedLabel starts as jLabel1.
		jLabel1.setBorder(BorderFactory.createLineBorder(
				StartRouteTrafficVesselClient.SELECTION_COLOR, 5));
		jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jLabel1MouseClicked(evt);
			}

			public void mousePressed(java.awt.event.MouseEvent evt) {
				jLabel1MousePressed(evt);
			}
		});
		jPanel13.add(jLabel1);

		jLabel8.setFont(jLabel8.getFont().deriveFont(
				jLabel8.getFont().getSize() + 18f));
		jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel8.setText("0000");
		// Grey border marks an unselected box; the mouse-pressed handlers swap borders when the
		// selection changes.
		jLabel8.setBorder(BorderFactory.createLineBorder(Color.gray, 5));
		jLabel8.setOpaque(true);
		jLabel8.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jLabel8MouseClicked(evt);
			}

			public void mousePressed(java.awt.event.MouseEvent evt) {
				jLabel8MousePressed(evt);
			}
		});
		jPanel13.add(jLabel8);

		jLabel9.setFont(jLabel9.getFont().deriveFont(
				jLabel9.getFont().getSize() + 18f));
		jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9.setText("0000");
		jLabel9.setBorder(BorderFactory.createLineBorder(Color.gray, 5));
		jLabel9.setOpaque(true);
		jLabel9.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jLabel9MouseClicked(evt);
			}

			public void mousePressed(java.awt.event.MouseEvent evt) {
				jLabel9MousePressed(evt);
			}
		});
		jPanel13.add(jLabel9);

		jLabel11.setFont(jLabel11.getFont().deriveFont(
				jLabel11.getFont().getSize() + 18f));
		jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel11.setText("0000");
		jLabel11.setBorder(BorderFactory.createLineBorder(Color.gray, 5));
		jLabel11.setOpaque(true);
		jLabel11.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jLabel11MouseClicked(evt);
			}

			public void mousePressed(java.awt.event.MouseEvent evt) {
				jLabel11MousePressed(evt);
			}
		});
		jPanel13.add(jLabel11);

		// Horizontally every row fills the width between container gaps; the title label is
		// trailing-aligned.
		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout
				.setHorizontalGroup(jPanel4Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel4Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel4Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																jPanel1,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE)
														.addComponent(
																jPanel8,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE)
														.addComponent(
																jSeparator1,
																GroupLayout.Alignment.TRAILING)
														.addComponent(
																jPanel3,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE)
														.addComponent(
																jLabel3,
																GroupLayout.Alignment.TRAILING,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE)
														.addComponent(
																jLabel4,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE)
														.addComponent(
																jPanel13,
																GroupLayout.DEFAULT_SIZE,
																-1,
																Short.MAX_VALUE))
										.addContainerGap()));

		// Top to bottom: route title, leg text, a 2-pixel separator, column headings, value boxes,
		// keypad, and confirm/cancel buttons. Only the keypad takes extra height when the frame
		// grows.
		jPanel4Layout
				.setVerticalGroup(jPanel4Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								jPanel4Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jLabel3)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel4)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jSeparator1,
												GroupLayout.PREFERRED_SIZE, 2,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanel8,
												GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanel13,
												GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanel1,
												GroupLayout.DEFAULT_SIZE, -1,
												Short.MAX_VALUE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanel3,
												GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel4,
				GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel4,
				GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE));

		// Sizes the frame to the preferred sizes computed above, which include the "0000"
		// placeholders.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Each digit handler appends its digit to the selected box's text with no length limit;
	 * pressing 1 then 2 on an empty box gives "12".
	 */
	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "1";
		selectedLabel.setText(text);
	}

	private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "2";
		selectedLabel.setText(text);
	}

	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "3";
		selectedLabel.setText(text);
	}

	private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "4";
		selectedLabel.setText(text);
	}

	private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "5";
		selectedLabel.setText(text);
	}

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "6";
		selectedLabel.setText(text);
	}

	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "7";
		selectedLabel.setText(text);
	}

	private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "8";
		selectedLabel.setText(text);
	}

	private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "9";
		selectedLabel.setText(text);
	}

	private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {
		String text = selectedLabel.getText();
		text += "0";
		selectedLabel.setText(text);
	}

	/**
	 * Pressing a box also empties it, so this is the only way to clear a box without changing the
	 * selection.
	 */
	private void jButton11ActionPerformed(java.awt.event.ActionEvent evt) {
		selectedLabel.setText("");
	}

	/**
	 * Reads all four boxes, checks limits, stores the values on the current stop and queues an
	 * update. Any parse failure, for example a digit string beyond int range such as "9999999999",
	 * lands in the catch and leaves the frame open.
	 */
	private void jButton12ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// An empty passenger box makes the button do nothing; the other boxes may be empty.
			if (jLabel1.getText().length() <= 0) {
				return;
			}

			String numP = jLabel1.getText();
			// jLabel11 holds the remaining cars, jLabel9 the cars on board
			String numR = jLabel11.getText();
			String numPBE = jLabel9.getText();

			// Empty optional boxes become -1, the same "not registered" marker that setHeadings
			// shows as blank. A box hidden by the constructor is still read here, with whatever
			// text setHeadings last put in it.
			if (numR.length() == 0) {
				numR = "-1";
			}
			if (numPBE.length() == 0) {
				numPBE = "-1";
			}

			String numC = jLabel8.getText();
			if (numC.length() == 0) {
				numC = "-1";
			}
			// The boxes are cleared and the passenger box reselected before parsing; numP, numC,
			// numR and numPBE already hold the strings read above.
			jLabel1.setText("");
			jLabel9.setText("");
			jLabel1MousePressed(null);

			// Leading zeros are accepted, so "007" parses to 7.
			int numberOfPassengers = Integer.parseInt(numP);

			int numberOfCrew = Integer.parseInt(numC);

			// Crew is checked before passengers. An empty crew box (-1) passes this check.
			if (numberOfCrew > 50) {
				JOptionPane
						.showMessageDialog(
								PassengerSizePostFrame.getInstance(),
								"Antall mannskap er for høyt. Vennligst angi lavere antall.",
								"Feilmelding", JOptionPane.ERROR_MESSAGE);
				return;
			}

			int numberOfCarsLeftAtBay = Integer.parseInt(numR);

			int numberOfCars = Integer.parseInt(numPBE);

			// Up to 600 passengers are accepted; 601 or more shows the error dialog and changes
			// nothing on the stop.
			if (numberOfPassengers <= 600) {
				TripStopInformation tsi = currentTrip
						.getTripStops().get(currentStopNumber);
				// The previous passenger count is read before it is overwritten so that the update
				// packet can carry both the old and the new value.
				int prevValue = tsi.getNumberOfPassengersOnBoardToBay();

				tsi.setNumberOfPassengersOnBoardToBay(numberOfPassengers);
				tsi.setNumberOfCrew(numberOfCrew);
				tsi.setNumberOfCarsLeftAtBay(numberOfCarsLeftAtBay);
				tsi.setNumberOfCarsOnboard(numberOfCars);

				// The packet is built after all four setters, so it sees the updated stop; the
				// stop index is taken from tsi rather than from currentStopNumber.
				DataPacketTripUpdate packet = new DataPacketTripUpdate(
						currentTrip, tsi.getIndex(), prevValue);
				DataTripUpdateContext.getInstance().addDataPacketToQueue(packet);
				// The trip list in DelayFrame is reloaded only after the packet has been queued.
				DelayFrame.getInstance().reloadTripsForVessel();
				setVisible(false);

			} else {
				JOptionPane
						.showMessageDialog(
								PassengerSizePostFrame.getInstance(),
								"Antall passasjerer er for høyt. Vennligst angi lavere antall.",
								"Feilmelding", JOptionPane.ERROR_MESSAGE);
				return;
			}

		} catch (Exception e) {
			// Exceptions are only printed, and the frame stays visible with its boxes already
			// cleared.
			e.printStackTrace();
		}

	}

	/**
	 * Hides the frame without touching the stop and clears only the passenger box.
	 */
	private void jButton13ActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		jLabel1.setText("");
	}

	/**
	 * Appends one line of the form key#count to a text file named after the date argument, under
	 * shiplog/registration/passengers in the user's home directory. For example, key "A" and count
	 * 12 give "A#12".
	 */
	private void writePassengerHistoryToLogFile(String date, String key,
			int passCount) {
		try {
			// mkdirs also creates any missing parent folders; its result is not checked.
			File directory = new File(System.getProperty("user.home")
					+ "/shiplog/registration/passengers");

			if (!directory.exists()) {
				directory.mkdirs();
			}

			File aFile = new File(System.getProperty("user.home")
					+ "/shiplog/registration/passengers/" + date + ".txt");

			// Opened in append mode, so earlier lines in the same day's file are kept.
			BufferedWriter writer = new BufferedWriter(new FileWriter(aFile,
					true));

			writer.append(key + "#" + passCount);
			writer.newLine();

			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jLabel1MouseClicked(MouseEvent evt) {
	}

	/**
	 * Border width used when the selection changes; it matches the width of 5 given in
	 * initComponents.
	 */
	private int borderSize = 5;

	/**
	 * Selects the passenger box: it gets the selection colour, the other three turn grey, and its
	 * text is emptied. The event is unused, so the Bekreft handler can call this with null.
	 */
	private void jLabel1MousePressed(java.awt.event.MouseEvent evt) {
		jLabel9.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel8.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel1.setBorder(new LineBorder(StartRouteTrafficVesselClient.SELECTION_COLOR,
				borderSize));
		jLabel11.setBorder(new LineBorder(Color.GRAY, borderSize));

		// Pressing a box erases its previous value, so the user types the whole number again.
		selectedLabel = jLabel1;
		selectedLabel.setText("");
	}

	private void jLabel8MouseClicked(MouseEvent evt) {
	}

	/**
	 * Same selection pattern for the crew box.
	 */
	private void jLabel8MousePressed(java.awt.event.MouseEvent evt) {

		jLabel9.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel1.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel8.setBorder(new LineBorder(StartRouteTrafficVesselClient.SELECTION_COLOR,
				borderSize));
		jLabel11.setBorder(new LineBorder(Color.GRAY, borderSize));

		selectedLabel = jLabel8;
		selectedLabel.setText("");

	}

	private void jLabel9MouseClicked(MouseEvent evt) {
	}

	/**
	 * Same selection pattern for the cars-on-board box.
	 */
	private void jLabel9MousePressed(java.awt.event.MouseEvent evt) {
		jLabel1.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel8.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel9.setBorder(new LineBorder(StartRouteTrafficVesselClient.SELECTION_COLOR,
				borderSize));
		jLabel11.setBorder(new LineBorder(Color.GRAY, borderSize));

		selectedLabel = jLabel9;
		selectedLabel.setText("");
	}

	private void jLabel11MouseClicked(MouseEvent evt) {
	}

	/**
	 * Same selection pattern for the remaining-cars box.
	 */
	private void jLabel11MousePressed(java.awt.event.MouseEvent evt) {
		jLabel9.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel8.setBorder(new LineBorder(Color.GRAY, borderSize));
		jLabel11.setBorder(new LineBorder(StartRouteTrafficVesselClient.SELECTION_COLOR,
				borderSize));
		jLabel1.setBorder(new LineBorder(Color.GRAY, borderSize));

		selectedLabel = jLabel11;
		selectedLabel.setText("");
	}

	/**
	 * The evt argument is not used, so setVisible passes null. Re-validating after the button
	 * panel update makes the new sizes take effect.
	 */
	private void formComponentResized(java.awt.event.ComponentEvent evt) {
		StaticFunctions.updateButtonPanel(jPanel3);
		validate();
		repaint();
	}

	/**
	 * Lets setVisible run its one-time sizing only on the first showing.
	 */
	private boolean firstRun = true;

	// Variables declaration//GEN-BEGIN:variables
	private JButton jButton1;
	private JButton jButton10;
	private JButton jButton11;
	private JButton jButton12;
	private JButton jButton13;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JButton jButton6;
	private JButton jButton7;
	private JButton jButton8;
	private JButton jButton9;
	/**
	 * Passenger box; the only one that must be filled before Bekreft does anything.
	 */
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	/**
	 * Holds the value boxes in the same order as the headings in jPanel8.
	 */
	private JPanel jPanel13;
	private JPanel jPanel3;
	private JPanel jPanel4;
	/**
	 * Holds the column headings; entries are removed in the constructor depending on Registry
	 * flags.
	 */
	private JPanel jPanel8;
	private JSeparator jSeparator1;

	// End of variables declaration//GEN-END:variables

	public void setVisible(boolean b) {
		// On the first showing, each box's current bounds become its minimum and preferred size,
		// so a box keeps its four-digit width and height once its text is emptied.
		if (b && firstRun) {
			firstRun = false;

			jLabel1.setMinimumSize(new Dimension(jLabel1.getBounds().width,
					jLabel1.getBounds().height));
			jLabel1.setPreferredSize(new Dimension(jLabel1.getBounds().width,
					jLabel1.getBounds().height));

			// Clears the placeholder only if setHeadings has not already replaced it.
			if (jLabel1.getText().equals("0000")) {
				jLabel1.setText("");
			}

			jLabel8.setMinimumSize(new Dimension(jLabel8.getBounds().width,
					jLabel8.getBounds().height));
			jLabel8.setPreferredSize(new Dimension(jLabel8.getBounds().width,
					jLabel8.getBounds().height));

			if (jLabel8.getText().equals("0000")) {
				jLabel8.setText("");
			}

			jLabel11.setMinimumSize(new Dimension(jLabel11.getBounds().width,
					jLabel11.getBounds().height));
			jLabel11.setPreferredSize(new Dimension(jLabel11.getBounds().width,
					jLabel11.getBounds().height));

			if (jLabel11.getText().equals("0000")) {
				jLabel11.setText("");
			}

			jLabel9.setMinimumSize(new Dimension(jLabel9.getBounds().width,
					jLabel9.getBounds().height));
			jLabel9.setPreferredSize(new Dimension(jLabel9.getBounds().width,
					jLabel9.getBounds().height));

			if (jLabel9.getText().equals("0000")) {
				jLabel9.setText("");
			}

			// Runs the resize handling once before display, since no resize event may have
			// occurred yet.
			formComponentResized(null);
		}
		// Reached on every call, both to show and to hide the frame; only the block above is
		// limited to the first showing.
		super.setVisible(b);
	}

}
