/*
 * Shows three radio buttons: no filtering, a band set from the first text field, and a ceiling set
 * from the second. The chosen settings are written into one RovAltitudeFilter, which
 * getAltitudeFilter returns. That filter is created with the panel and is the same object on every
 * call, so a caller holding it sees later selections. Settings are copied into the filter only
 * when a radio button is clicked; editing a text field afterwards leaves the filter unchanged
 * until its button is clicked again.
 */
package org.pritador.seepsearch.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.pritador.awt.layout.VerticalFlowLayout;
import org.pritador.seepsearch.core.RovAltitudeFilter;

/**
 * Creates a {@link javax.swing.JPanel JPanel} that allows a user
 * to set parameter to create an RovAltitudeFilter. This panel is directly
 * connected to a {@link org.pritador.seepsearch.core.RovAltitudeFilter
 * RovAltitudeFilter}, which is returned by {@link #getAltitudeFilter()}.
 *
 * @see org.pritador.seepsearch.core.RovAltitudeFilter
 */
public class RovAltitudeFilterPanel extends JPanel {
    JPanel rbPanel = new JPanel();
    JPanel paramPanel = new JPanel();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JRadioButton rb1 = new JRadioButton();
    JRadioButton rb2 = new JRadioButton();
    JRadioButton rb3 = new JRadioButton();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JPanel p1 = new JPanel();
    JPanel p2 = new JPanel();
    JPanel p3 = new JPanel();
    JLabel lbl1 = new JLabel();
    JLabel lbl2a = new JLabel();
    JLabel lbl3a = new JLabel();
    JTextField tf2 = new JTextField();
    JLabel lbl2b = new JLabel();
    JTextField tf3 = new JTextField();
    JLabel lbl3b = new JLabel();

    /**
     * The RovAltitudeFilter that this panel is tied to.
     */
    private RovAltitudeFilter filter = new RovAltitudeFilter();


/**
 * Builds and initializes a new {@link
 * org.pritador.seepsearch.ui.RovAltitudeFilterPanel RovAltitudeFilterPanel} instance.
 * */
    public RovAltitudeFilterPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


/**
 * Does the work of arranging the components.
 * */
void jbInit() throws Exception {
    rbPanel.setLayout(verticalFlowLayout1);
    paramPanel.setLayout(verticalFlowLayout2);
    paramPanel.setPreferredSize(new Dimension(351, 83));
    lbl1.setHorizontalAlignment(SwingConstants.LEFT);
    lbl1.setHorizontalTextPosition(SwingConstants.LEFT);
    lbl1.setText("No Filter");
    lbl2a.setText("Use ROV altitudes within +/- ");
    lbl3a.setText("Use ROV altitudes less than ");
    p1.setPreferredSize(new Dimension(341, 21));
    p2.setPreferredSize(new Dimension(21, 21));
    p3.setPreferredSize(new Dimension(51, 21));
    tf2.setPreferredSize(new Dimension(35, 21));
    tf2.setText("30");
    tf2.setHorizontalAlignment(SwingConstants.RIGHT);
    // Accepts only digits, backspace and delete; any other key beeps and is swallowed, so a
    // decimal point or minus sign cannot be typed and the typed value stays a non-negative whole
    // number.
    tf2.addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if(!(Character.isDigit(c) ||
               c == KeyEvent.VK_BACK_SPACE ||
               c == KeyEvent.VK_DELETE) ) {
                getToolkit().beep();
                e.consume();
            }
        }
    });
    lbl2b.setToolTipText("");
    lbl2b.setText("meters of bottom.");
    tf3.setPreferredSize(new Dimension(35, 21));
    tf3.setText("30");
    tf3.setHorizontalAlignment(SwingConstants.RIGHT);
    // Uses the same keystroke filter as tf2, here for the ceiling value.
    tf3.addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if(!(Character.isDigit(c) ||
               c == KeyEvent.VK_BACK_SPACE ||
               c == KeyEvent.VK_DELETE) ) {
                getToolkit().beep();
                e.consume();
            }
        }
    });
    lbl3b.setText("meters.");
    rb1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            rb1_actionPerformed(e);
        }
    });
    rb2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            rb2_actionPerformed(e);
        }
    });
    rb3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            rb3_actionPerformed(e);
        }
    });
    this.add(rbPanel, null);
    rbPanel.add(rb1, null);
    rbPanel.add(rb2, null);
    rbPanel.add(rb3, null);
    this.add(paramPanel, null);
    paramPanel.add(p1, null);
    p1.add(lbl1, null);
    paramPanel.add(p2, null);
    p2.add(lbl2a, null);
    p2.add(tf2, null);
    p2.add(lbl2b, null);
    paramPanel.add(p3, null);
    p3.add(lbl3a, null);
    p3.add(tf3, null);
    p3.add(lbl3b, null);
    // Grouping makes the three buttons mutually exclusive, with rb1, the no-filter choice,
    // selected at start.
    buttonGroup1.add(rb1);
    buttonGroup1.add(rb2);
    buttonGroup1.add(rb3);
    rb1.setSelected(true);
}


void rb1_actionPerformed(ActionEvent e) {
        // NaN is the value this panel uses for an unset limit, as rb3 also does for the minimum.
        this.filter.setMaxAltitude(Double.NaN);
        this.filter.setMinAltitude(Double.NaN);
    }


    void rb2_actionPerformed(ActionEvent e) {
        // Max and min both receive the tf2 value; for example, 30 sets each to 30.0. An empty
        // field makes parseDouble throw NumberFormatException.
        this.filter.setMaxAltitude( Double.parseDouble(tf2.getText()) );
        this.filter.setMinAltitude( Double.parseDouble(tf2.getText()) );
    }


    void rb3_actionPerformed(ActionEvent e) {

        // Only the maximum comes from tf3; the minimum is left unset as NaN, the same way rb1 sets
        // it.
        this.filter.setMaxAltitude( Double.parseDouble(tf3.getText()) );
        this.filter.setMinAltitude( Double.NaN );

    }


/**
 * Gets the RovAltitudeFilter represented in this panel.
 *
 * @see RovAltitudeFilter
 * */
    public RovAltitudeFilter getAltitudeFilter() {
        // Returns the live filter, not a snapshot.
        return this.filter;
    }
}
