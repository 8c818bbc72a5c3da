/*
 * Small AWT panel holding a button and a text field in a FlowLayout; clicking the button sets the
 * field text to HelloWorld. main shows the panel in a packed JFrame.
 */
package org.pritador.swing;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class TestPanel extends Panel {
	private JButton jButton1 = new JButton();
	private JTextField jTextField1 = new JTextField();

	public TestPanel() {
		super();
		initGUI();
	}

	private void initGUI() {
		
		this.setLayout(new FlowLayout());
		this.add(jButton1);
		this.add(jTextField1);
		jButton1.setText("jButton1");
		jTextField1.setText("jTextField1");
      jTextField1.setSize(new Dimension(150,20));
      // FlowLayout sizes each component from its preferred size, so the setSize call alone would
      // be overridden.
      jTextField1.setPreferredSize(new Dimension(150,20));
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				jButton1ActionPerformed(event);
			}

		});
	}

	public void jButton1ActionPerformed(ActionEvent event) {
		jTextField1.setText("HelloWorld");

	}

	public static void main(String[] args) {
      TestPanel panel = new TestPanel();
      JFrame frame = new JFrame();
      frame.getContentPane().add(panel);
      frame.pack();
      // The frame keeps its default close operation, which only hides the window, so closing it
      // does not end the JVM.
      frame.show();
	}
}
