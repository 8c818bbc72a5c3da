package org.pritador.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds components, clicks buttons and types on the event thread and answers the modal dialogs they open,
 * so that no dialog stays open.
 */
public class SwingHelper {

    /** The message of the last option pane answered. */
    public static volatile Object message;

    /** The first component of a type, a button also by its text (null: any). */
    public static Component find(Container c, Class type, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            // A text is read only from a button, so give one only for button types or the cast
            // fails.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a button on the event thread and waits for what it runs, dialogs included. */
    public static void click(final AbstractButton b) throws Exception {
        // invokeAndWait throws when called on the event thread, so these helpers are for test
        // threads only.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Gives a showing field the focus, selects its text and types over it, key by key. */
    public static void type(final JTextComponent field, final String text) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds; if focus never comes, the keys are
        // still typed.
        for (int n = 0; n < 100 && !field.isFocusOwner(); n++) {
            field.requestFocusInWindow();
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.selectAll();
                for (int i = 0; i < text.length(); i++) {
                    // Key-typed events must carry VK_UNDEFINED as key code, or the KeyEvent
                    // constructor throws.
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, text.charAt(i)));
                }
            }
        });
    }

    /** Clicks a button that opens a file chooser dialog, and chooses the file. */
    public static void choose(AbstractButton b, final File file) throws Exception {
        // The answer starts before the click, because a modal dialog keeps click waiting until it
        // is closed.
        answer(new Answer() {
            public void to(JDialog d) {
                JFileChooser chooser = (JFileChooser) find(d.getContentPane(), JFileChooser.class, null);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        click(b);
    }

    /** Clicks a button that opens a message dialog, and closes the dialog; returns its message. */
    public static Object closeMessage(AbstractButton b) throws Exception {
        // Cleared so that a message from an earlier call is never returned.
        message = null;
        answer(new Answer() {
            public void to(JDialog d) {
                message = ((JOptionPane) find(d.getContentPane(), JOptionPane.class, null)).getMessage();
                d.dispose();
            }
        });
        click(b);
        return message;
    }

    /** What to do with a dialog. */
    interface Answer {
        void to(JDialog d);
    }

    /* Waits in the background for a dialog to show, then answers it on the event thread. */
    private static void answer(final Answer a) {
        Thread t = new Thread() {
            public void run() {
                // 200 looks 50 ms apart, about ten seconds; the first showing dialog of any kind
                // is answered.
                for (int n = 0; n < 200; n++) {
                    Window[] w = Window.getWindows();
                    for (int i = 0; i < w.length; i++) {
                        if (w[i] instanceof JDialog && w[i].isShowing()) {
                            final JDialog d = (JDialog) w[i];
                            // Swing components are touched on the event thread, and the modal
                            // dialog keeps that thread pumping while click waits.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    a.to(d);
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so one still waiting does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
