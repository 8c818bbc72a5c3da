/*
 * Launcher window for raster grid generation, with three buttons in a titled panel. The two "From"
 * buttons each create their generator frame on the first click, keep it in a field, and re-pack
 * and show that same instance on later clicks. Closing the window ends the JVM with status 0, and
 * the Exit button ends it with status 1.
 */
package org.pritador.seepsearch.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.pritador.awt.layout.VerticalFlowLayout;

public class StartFrame extends JFrame {
	JPanel contentPane;
	final JPanel jPanel1 = new JPanel();
	final GridLayout gridLayout1 = new GridLayout();
	final VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	Border border1;
	TitledBorder titledBorder1;
	final JButton btnFromQuery = new JButton();
	final JButton btnFromNav = new JButton();
	final JButton btnExit = new JButton();
	JFrame rovGridGeneratorFrame;
	JFrame varsGridGeneratorFrame;

public StartFrame() {
	super();
	// Window events must be enabled here, or processWindowEvent would not receive them when no
	// window listener is registered, and closing the window would not exit.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try {
		// An exception from jbInit is only printed, so the frame can still appear with only part
		// of its contents built.
		jbInit();
	} catch(Exception e) {
		e.printStackTrace();
	};
}
	private void jbInit() throws Exception {
    btnExit.setText("Exit");
    // A mouseClicked listener reacts only to real mouse clicks, so pressing the button from the
    // keyboard does not fire it, unlike the action listeners on the other two buttons.
    btnExit.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        btnExit_mouseClicked(e);
      }
    });
    contentPane = (JPanel) this.getContentPane();
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(border1,"Generate Grid From:");
    // A GridLayout with no arguments gives each component its own column in a single row, so the
    // one panel added fills the whole content pane.
    contentPane.setLayout(gridLayout1);
    this.setSize(new Dimension(250, 250));
    this.setTitle("Geogaphic Raster Grid Generator");
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel1.setBorder(titledBorder1);
    btnFromQuery.setToolTipText("");
    btnFromQuery.setText("From VARS Query");
    btnFromQuery.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnFromQuery_actionPerformed(e);
      }
    });
    btnFromNav.setText("From Navigation Files");
    btnFromNav.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnFromNav_actionPerformed(e);
      }
    });
    contentPane.add(jPanel1, null);
    jPanel1.add(btnFromQuery, null);
    jPanel1.add(btnFromNav, null);
    jPanel1.add(btnExit, null);
  }
	/**
	 * Shows the start window.
	 */
	public static void main(String[] args) {
		new StartFrame().setVisible(true);
	}

	/**
	 * Overridden so we can exit when window is closed
	 */
	protected void processWindowEvent(WindowEvent e) {
		// The superclass call comes first so that registered window listeners still get the event
		// before the JVM is stopped.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}
	void btnExit_mouseClicked(MouseEvent e) {
    // This exits with status 1, whereas closing the window exits with 0.
    System.exit(1);
  }
	void btnFromNav_actionPerformed(ActionEvent e) {
		// The frame is built once and reused, so it keeps its state between openings.
		if(rovGridGeneratorFrame == null) {
			rovGridGeneratorFrame = new RovGridGeneratorFrame();
		}
		// Packing on every show resets the frame to its preferred size, discarding any size the
		// user set.
		rovGridGeneratorFrame.pack();
		rovGridGeneratorFrame.setVisible(true);
  }
	void btnFromQuery_actionPerformed(ActionEvent e) {
		if(varsGridGeneratorFrame == null) {
			varsGridGeneratorFrame = new VarsGridGeneratorFrame();
		}
		varsGridGeneratorFrame.pack();
		varsGridGeneratorFrame.setVisible(true);
  }
}
