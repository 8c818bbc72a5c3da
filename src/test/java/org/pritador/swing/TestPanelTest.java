/*
 * Checks that clicking the panel's button replaces the text field's starting text with HelloWorld.
 */
package org.pritador.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class TestPanelTest {

    @Test
    public void buttonSetsHelloWorld() throws Exception {
        TestPanel panel = new TestPanel();
        JTextField field = (JTextField) SwingHelper.find(panel, JTextField.class, null);
        assertEquals("jTextField1", field.getText());
        // The click runs and finishes on the event thread before the next assertion reads the
        // field.
        SwingHelper.click((JButton) SwingHelper.find(panel, JButton.class, "jButton1"));
        assertEquals("HelloWorld", field.getText());
    }
}
